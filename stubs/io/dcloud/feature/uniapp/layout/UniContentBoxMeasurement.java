// Host runtime stand-in.
package io.dcloud.feature.uniapp.layout;

public abstract class UniContentBoxMeasurement {
    protected float mMeasureWidth, mMeasureHeight;

    public abstract void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode);
    public abstract void layoutBefore();
    public abstract void layoutAfter(float computedWidth, float computedHeight);
    public float getMeasureHeight() { return mMeasureHeight; }
}
