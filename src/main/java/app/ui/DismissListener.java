/*
 * Closes the given dialog whenever the view this listener is attached to is clicked; the click
 * itself is not otherwise used.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.belsator.customer.Master;

public class DismissListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissListener(Master master, Dialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
