/*
 * A plain FrameLayout, so children added later, such as controls, draw above the map view added
 * first.
 */
package io.dcloud.feature.weex.map.google.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the map view and, above it, the controls and cover views.
 */
public class MapLayout extends FrameLayout {
    public MapLayout(Context context) {
        super(context);
    }
}
