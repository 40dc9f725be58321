/*
 * Handles the confirm button of a dialog that names a bill id. It checks the name field, asks the
 * service to open the service page for the id typed on the main screen, then stores the id and its
 * name in the shared bill list. The request and the local save happen in the same click, so the
 * bill is kept whatever the service answers. ProgressDismissResponseListener closes the progress
 * dialog when the reply arrives.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belsator.customer.Main;
import com.belsator.customer.R;
import com.belsator.customer.objects.BillIdEntity;
import app.util.AppUtils;
import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;

public class AddBillClickListener implements View.OnClickListener {

    public final Main main;
    public final Dialog dialog;

    public AddBillClickListener(Main main, Dialog dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final EditText nameEdit = (EditText) dialog.findViewById(R.id.edt_phone);
        // An empty name stops the click with an error and leaves the dialog open so the user can
        // type one.
        if (nameEdit.getText().length() == 0) {
            AppUtils.showError(main, "", "لطفا یک نام برای این شناسه قبض وارد نمایید.");
            return;
        }

        // Open the service page for the entered bill id
        String billId = main.billIdField.getText().toString();
        // Requires AppConfig.currentInfo to be set already. The id must be stored in it before its
        // JSON is built for the info parameter below.
        AppConfig.currentInfo.Bill_Identifier = billId;

        final ArrayList<PropertyInfo> parameterList = new ArrayList<>();

        PropertyInfo parameter = new PropertyInfo();
        parameter.name = "user";
        parameter.setValue(AppUtils.encrypt(AppConfig.username));
        parameter.type = String.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
        parameter.name = "pass";
        parameter.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        parameter.type = String.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
        parameter.name = "info";
        parameter.setValue(new Gson().toJson(AppConfig.currentInfo));
        parameter.type = String.class;
        parameterList.add(parameter);

        main.serviceClient.execute2(main, "openServicePage", parameterList, new ProgressDismissResponseListener(main));
        AppUtils.showProgress(main);

        BillIdEntity bill = new BillIdEntity();
        bill.Bill = main.billIdField.getText().toString();
        bill.Title = nameEdit.getText().toString();
        // There is no duplicate check, so adding the same id twice gives two entries. The whole
        // list is then saved again as encoded JSON under the key bills.
        AppConfig.bills.add(bill);
        main.prefsEditor.putString("bills", AppUtils.encode(new Gson().toJson(AppConfig.bills)));
        main.prefsEditor.commit();
        dialog.dismiss();
    }
}
