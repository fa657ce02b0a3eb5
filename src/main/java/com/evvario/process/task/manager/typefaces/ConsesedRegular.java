/*
 * TextView whose every constructor ends in init, which loads a font file from the app's assets and
 * applies it, so views inflated from XML and views built in code look the same.
 */
package com.evvario.process.task.manager.typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView using the Roboto Condensed Regular font
public class ConsesedRegular extends TextView {
    public ConsesedRegular(Context context) {
        super(context);
        init();
    }

    public ConsesedRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConsesedRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    /**
     * Creates a new Typeface from assets for each view instance.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "RobotoCondensed-Regular.ttf");
        setTypeface(tf);
    }


}
