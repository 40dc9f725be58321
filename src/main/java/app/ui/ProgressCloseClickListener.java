/*
 * A click simply closes the dialog held from construction.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.belsator.customer.Main;

public class ProgressCloseClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public ProgressCloseClickListener(Main main, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
