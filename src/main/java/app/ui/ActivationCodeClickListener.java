/*
 * Checks the activation code typed into the dialog against the code held since the dialog was
 * opened.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belsator.customer.Master;
import com.belsator.customer.R;

import app.util.AppUtils;

public class ActivationCodeClickListener implements View.OnClickListener {

    public final Master master;
    public final Dialog dialog;
    public final String code;
    public final int op;

    public ActivationCodeClickListener(Master master, Dialog dialog, String code, int op) {
        this.master = master;
        this.dialog = dialog;
        this.code = code;
        this.op = op;
    }

    @Override
    public void onClick(View v) {
        // String.equals compares exactly, so extra spaces or any other digits fail; on a mismatch
        // the dialog stays open for another try.
        if (((EditText) dialog.findViewById(R.id.edt_code)).getText().toString().equals(code))
            Master.updatePhone(master, op, dialog);
        else
            AppUtils.showError(master, "", "کد فعال سازی وارد شده صحیح نمی باشد");
    }
}
