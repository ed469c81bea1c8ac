/*
 * A TextView that draws its text in the asset font fonts/rooney_sans_italic.otf, whether it is
 * inflated from XML or built in code, since every constructor calls init.
 */
package com.lorbevel.srijanpublisher.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextviewRooneyItalic extends AppCompatTextView {
    public TextviewRooneyItalic(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    public TextviewRooneyItalic(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public TextviewRooneyItalic(Context context) {

        super(context);
        init();
    }

    private void init() {

        final Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/rooney_sans_italic.otf");
        // The BOLD style is applied on top of the italic face, and TextView simulates bold when
        // the face has no bold variant of its own.
        setTypeface(font, Typeface.BOLD);
    }

}
