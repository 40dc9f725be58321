/*
 * Label drawn in the bundled font/vazir.ttf, loaded from the assets for each instance.
 */
package com.belsator.customer.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CTextView extends TextView {

    public CTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/vazir.ttf"));
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reusing the style from the attributes keeps a bold or italic textStyle set in XML. The
        // one-argument constructor takes the font as it is.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/vazir.ttf"),
                getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
