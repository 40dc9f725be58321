/*
 * Click handler that closes the shared AppUtils message dialog and then reports OK to an optional
 * listener.
 */
package app.support;

import android.view.View;

import app.util.AppUtils;

public final class OkClickListener implements View.OnClickListener {
    public final DialogResultListener listener;

    public OkClickListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        AppUtils.messageDialog.dismiss();
        if (listener != null)
            listener.onResult(DialogResult.OK);
    }
}
