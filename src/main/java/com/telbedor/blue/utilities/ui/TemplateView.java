/*
 * Builds the ad frame's one child when constructed, then lets setStyles and setNativeAd change it
 * independently, so either may run first or run again. setStyles needs a non-null styles object,
 * since it reads the colour from it at once.
 */
package com.telbedor.blue.utilities.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Frame that shows a native ad's headline in a TextView it creates itself, so it needs no layout
 * of its own.
 */
public class TemplateView extends FrameLayout {

    private final TextView headlineView;

    public TemplateView(Context context) {
        // Code-built views pass no attributes to the two-argument constructor, so both paths add
        // the same headline child.
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        addView(headlineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        ColorDrawable mainBackground = styles.getMainBackgroundColor();
        // A style without a colour keeps whatever background the frame already had, even one set
        // by an earlier call.
        if (mainBackground != null) {
            setBackground(mainBackground);
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
    }
}
