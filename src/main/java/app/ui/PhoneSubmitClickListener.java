/*
 * Stores the number typed in edt_phone as AppConfig.currentInfo.Mobile_Number as it stands, with
 * no check here, so it may be empty. It then closes this dialog and opens the owner confirmation
 * dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belsator.customer.Master;
import com.belsator.customer.R;

public class PhoneSubmitClickListener implements View.OnClickListener {

    public final Master master;
    public final Dialog dialog;

    public PhoneSubmitClickListener(Master master, Dialog dialog) {
        this.master = master;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppConfig.currentInfo.Mobile_Number = ((EditText) dialog.findViewById(R.id.edt_phone)).getText().toString();
        dialog.dismiss();
        Master.showOwnerConfirmDialog(master);
    }
}
