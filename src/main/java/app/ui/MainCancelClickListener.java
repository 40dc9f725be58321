/*
 * Closes the dialog it was built with when the view is clicked, and does nothing else.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.belsator.customer.Main;

public class MainCancelClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public MainCancelClickListener(Main main, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
