/*
 * TextView whose every constructor ends in init, which loads a font file from assets and applies
 * it, so every way of creating the view gets the same typeface.
 */
package com.evvario.process.task.manager.typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView using the Roboto Thin font
public class Thin extends TextView {
    public Thin(Context context) {
        super(context);
        init();
    }

    public Thin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Thin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    /**
     * Creates a new Typeface from assets for each view instance.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "Roboto-Thin.ttf");
        setTypeface(tf);
    }


}
