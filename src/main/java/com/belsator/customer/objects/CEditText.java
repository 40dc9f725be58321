/*
 * Text field that always uses the bundled vazir font. Both constructors replace the typeface with
 * font/vazir.ttf from the assets, loaded again for every instance.
 */
package com.belsator.customer.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CEditText extends EditText {

    public CEditText(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/vazir.ttf"));
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/vazir.ttf"));
    }
}
