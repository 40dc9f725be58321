/*
 * On click, dismisses the dialog passed in at construction and takes no other action.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.belsator.customer.Master;

public class MasterDismissClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public MasterDismissClickListener(Master master, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
