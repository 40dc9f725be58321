/*
 * Checks the national code typed in the dialog with AppConfig.isValidNationalCode. If it passes,
 * the dialog closes and Main is asked to fetch the bill ids for that code.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belsator.customer.Main;
import com.belsator.customer.R;
import app.util.AppUtils;

public class NationalCodeCheckClickListener implements View.OnClickListener {

    public final Main main;
    public final Dialog dialog;

    public NationalCodeCheckClickListener(Main main, Dialog dialog) {

        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final EditText nameEdit = (EditText) dialog.findViewById(R.id.edt_phone);
        // An invalid code shows an error and keeps the dialog open for correction.
        if (!AppConfig.isValidNationalCode(nameEdit.getText().toString())) {
            AppUtils.showError(main, "", "کد ملی وارد شده معتبر نمی باشد");
            return;
        }
        dialog.dismiss();
        Main.fetchBillIdsByNationalCode(main, nameEdit.getText().toString());
    }
}
