package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view: ads are not rebuilt here. It is a plain grey bar
 * where the banner would be, and loads nothing.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing, unlike Google's AdView, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
