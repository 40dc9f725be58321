/*
 * Closes the shared AppUtils message dialog on click and reports no result.
 */
package app.support;

import android.view.View;

import app.util.AppUtils;

public final class DismissClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        AppUtils.messageDialog.dismiss();
    }
}
