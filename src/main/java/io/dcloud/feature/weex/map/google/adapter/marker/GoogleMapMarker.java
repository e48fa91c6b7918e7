/*
 * Draws one page marker as up to three Google markers at the same position: the icon marker, an
 * optional callout marker and an optional label marker, each with a bitmap built here. The
 * constructor creates them all at once, and setPosition, remove and the callout visibility methods
 * keep the parts together. A callout is either text drawn from the callout data or a custom one
 * that holds a transparent bitmap until setCalloutView renders a view into it.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

/**
 * One page marker: its Google marker, and its callout and label drawn as two more markers.
 */
public class GoogleMapMarker implements IUniMarker {
    private IGoogleMapMaker maker;
    private String id;
    private Marker marker;
    private Marker labelMarker;
    private Callout callout;
    /** How far the icon reaches above the position, in px; the callout sits on top of that. */
    private float iconTop;

    public static class Callout {
        Marker marker;
        /**
         * True when display is ALWAYS; such a callout starts visible, and hideMarkerCallout leaves
         * it shown.
         */
        boolean always;
        boolean custom;

        public boolean isAlwaysDisPlay() {
            return always;
        }
    }

    public GoogleMapMarker(IGoogleMapMaker maker, String id, JSONObject item) {
        this.maker = maker;
        this.id = id;
        GoogleMap map = maker.getGoogleMapView().getGoogleMap();
        LatLng latLng = MapResourceUtils.crateLatLng(item);
        float vp = maker.getInstance().getInstanceViewPortWidthWithFloat();
        // The icon is loaded at the item's width and height converted to px; when it fails to
        // load, the default Google marker is used.
        Bitmap icon = MapResourceUtils.loadBitmap(item.getString("iconPath"),
                WXViewUtils.getRealPxByWidth2(UniUtils.getFloat(item.get("width")), vp),
                WXViewUtils.getRealPxByWidth2(UniUtils.getFloat(item.get("height")), vp));
        JSONObject anchor = item.getJSONObject("anchor");
        // The anchor defaults to bottom centre (0.5, 1), so the foot of the icon stands on the
        // position.
        float ax = anchor != null && anchor.containsKey("x") ? anchor.getFloatValue("x") : 0.5f;
        float ay = anchor != null && anchor.containsKey("y") ? anchor.getFloatValue("y") : 1f;
        MarkerOptions options = new MarkerOptions().position(latLng).title(item.getString("title"))
                .icon(icon != null ? BitmapDescriptorFactory.fromBitmap(icon) : BitmapDescriptorFactory.defaultMarker())
                .rotation(item.getFloatValue("rotate")).anchor(ax, ay)
                .alpha(item.containsKey("alpha") ? item.getFloatValue("alpha") : 1f)
                .zIndex(item.getFloatValue("zIndex"));
        marker = map.addMarker(options);
        // The default marker is about 27 x 43 dp.
        iconTop = ay * (icon != null ? icon.getHeight() : 43 * maker.getGoogleMapView().getResources().getDisplayMetrics().density);

        Object custom = item.get("customCallout");
        // A customCallout that is itself an object supplies the display setting, otherwise the
        // callout object does; a customCallout that is not an object still marks the callout as
        // custom.
        JSONObject c = custom instanceof JSONObject ? (JSONObject) custom : item.getJSONObject("callout");
        if (c != null || custom != null) {
            callout = new Callout();
            callout.custom = custom != null;
            callout.always = c != null && "ALWAYS".equals(c.getString("display"));
            callout.marker = map.addMarker(new MarkerOptions().position(latLng).zIndex(options.getZIndex()).visible(callout.always));
            // A custom callout gets a transparent placeholder until its cover view is drawn; a
            // text callout defaults to a white background.
            setCalloutBitmap(callout.custom ? maker.getGoogleMapView().getTransparentBitmap() : textBitmap(c, "#FFFFFF"));
        }
        JSONObject label = item.getJSONObject("label");
        if (label != null) {
            Bitmap b = textBitmap(label, null);
            labelMarker = map.addMarker(new MarkerOptions().position(latLng).zIndex(options.getZIndex())
                    .icon(BitmapDescriptorFactory.fromBitmap(b))
                    .anchor(0.5f - px(label.get("anchorX"), 0) / b.getWidth(), -px(label.get("anchorY"), 0) / b.getHeight()));
        }
    }

    private float px(Object value, float def) {
        // def is returned unconverted, so callers pass a px value; textBitmap's default font size
        // is itself px(28, 0), that is 28 viewport units.
        return value == null ? def : WXViewUtils.getRealPxByWidth(UniUtils.getFloat(value), maker.getInstance().getInstanceViewPortWidthWithFloat());
    }

    /**
     * The text (lines split at "\n") in its color and font size, padded, on a rounded background
     * when there is one.
     */
    private Bitmap textBitmap(JSONObject o, String defBgColor) {
        String content = o.getString("content");
        // A null content is drawn as one empty line, so the bitmap still has the padding and one
        // line's height.
        String[] lines = (content == null ? "" : content).split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(px(o.get("fontSize"), px(28, 0)));
        paint.setColor(MapResourceUtils.getColor(o.containsKey("color") ? o.getString("color") : "#000000"));
        float pad = px(o.get("padding"), 0);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float w = 0;
        for (String line : lines) {
            w = Math.max(w, paint.measureText(line));
        }
        // The width is the widest line plus padding on both sides, and the height is the line
        // count times the line height plus padding; the floor of 1 keeps createBitmap from getting
        // a zero size.
        Bitmap b = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(w + 2 * pad)),
                Math.max(1, (int) Math.ceil(lineHeight * lines.length + 2 * pad)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        String bg = o.containsKey("bgColor") ? o.getString("bgColor") : defBgColor;
        if (bg != null) {
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(MapResourceUtils.getColor(bg));
            float r = px(o.get("borderRadius"), 0);
            canvas.drawRoundRect(new RectF(0, 0, b.getWidth(), b.getHeight()), r, r, bgPaint);
        }
        for (int i = 0; i < lines.length; i++) {
            // Each baseline lies the padding plus the ascent's depth below the top, one line
            // height lower per line: pad 5, ascent -20 and lineHeight 25 put the lines at 25 and
            // 50.
            canvas.drawText(lines[i], pad, pad - fm.ascent + i * lineHeight, paint);
        }
        return b;
    }

    private void setCalloutBitmap(Bitmap b) {
        callout.marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
        // An anchor y above 1 lifts the callout's bottom edge by iconTop: with iconTop 80 and a 40
        // px bitmap the anchor is 3, so the callout sits on top of the icon.
        callout.marker.setAnchor(0.5f, 1 + iconTop / b.getHeight());
    }

    /**
     * Draws the custom callout from a cover view's child and shows it.
     */
    void setCalloutView(View view) {
        // Measuring and laying out by hand lets the view draw without being attached; its layout
        // params' width and height set both the measure and the bitmap size.
        int w = view.getLayoutParams().width, h = view.getLayoutParams().height;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        setCalloutBitmap(b);
        showCallout();
    }

    boolean isCustomCallout() {
        return callout != null && callout.custom;
    }

    Marker getCalloutMarker() {
        return callout != null ? callout.marker : null;
    }

    Marker getLabelMarker() {
        return labelMarker;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Marker getMarker() {
        return marker;
    }

    public Callout getCallout() {
        return callout;
    }

    public boolean isCalloutShown() {
        return callout != null && callout.marker.isVisible();
    }

    public void showCallout() {
        if (callout != null) {
            callout.marker.setVisible(true);
        }
    }

    public void hideCallout() {
        if (callout != null) {
            callout.marker.setVisible(false);
        }
    }

    public void setPosition(LatLng latLng) {
        marker.setPosition(latLng);
        if (callout != null) {
            callout.marker.setPosition(latLng);
        }
        if (labelMarker != null) {
            labelMarker.setPosition(latLng);
        }
    }

    @Override
    public void remove() {
        marker.remove();
        if (callout != null) {
            callout.marker.remove();
        }
        if (labelMarker != null) {
            labelMarker.remove();
        }
    }
}
