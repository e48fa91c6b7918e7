// Host runtime stand-in.
package io.dcloud.feature.uniapp.ui.action;

import java.util.Map;
import java.util.Set;

public class AbsComponentData {
    private String ref;
    private Map<String, Object> attrs, styles;
    private Set<String> events;

    public AbsComponentData(String ref, Map<String, Object> attrs, Map<String, Object> styles, Set<String> events) {
        this.ref = ref;
        this.attrs = attrs;
        this.styles = styles;
        this.events = events;
    }

    public String getRef() { return ref; }
    public Map<String, Object> getAttrs() { return attrs; }
    public Map<String, Object> getStyles() { return styles; }
    public Set<String> getEvents() { return events; }
}
