// Host runtime stand-in.
package io.dcloud.feature.weex.extend;

import java.util.Map;

public interface IDCCoverViewUpdate {
    void update(Map info);
}
