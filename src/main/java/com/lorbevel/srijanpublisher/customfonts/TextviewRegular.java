/*
 * A TextView that draws its text in the asset font fonts/roboto_regular.ttf, whether it is
 * inflated from XML or built in code, since every constructor calls init.
 */
package com.lorbevel.srijanpublisher.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextviewRegular extends AppCompatTextView {
    public TextviewRegular(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    public TextviewRegular(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public TextviewRegular(Context context) {

        super(context);
        init();
    }

    private void init() {

        final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto_regular.ttf");
        // The BOLD style is applied on top of the loaded face, and TextView simulates bold when
        // the face has no bold variant of its own.
        setTypeface(font, Typeface.BOLD);
    }

}
