package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belsator.customer.Main;
import com.belsator.customer.R;
import com.belsator.customer.objects.BillIdEntity;
import e.d.a.b.c.n.q;
import k.b.e.i_2;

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
        // Only the title is required here; the bill id text is not checked.
        if (nameEdit.getText().length() == 0) {
            q.a(main, "", "لطفا یک نام برای این شناسه قبض وارد نمایید.");
            return;
        }

        // Open the service page for the entered bill id
        String billId = main.billIdField.getText().toString();
        // Set before currentInfo is serialized into the "info" parameter.
        AppConfig.currentInfo.Bill_Identifier = billId;

        final ArrayList<i_2> parameterList = new ArrayList<>();

        i_2 parameter = new i_2();
        parameter.b = "user";
        parameter.e = q.d(AppConfig.username);
        parameter.f = String.class;
        parameterList.add(parameter);

        parameter = new i_2();
        parameter.b = "pass";
        parameter.e = q.d(AppConfig.servicePassword);
        parameter.f = String.class;
        parameterList.add(parameter);

        parameter = new i_2();
        parameter.b = "info";
        parameter.e = new Gson().toJson(AppConfig.currentInfo);
        parameter.f = String.class;
        parameterList.add(parameter);

        // The reply only dismisses progress; the bill is saved below whatever the service returns.
        main.serviceClient.callService(main, "openServicePage", parameterList, new ProgressDismissResponseListener(main));
        q.c(main);

        BillIdEntity bill = new BillIdEntity();
        bill.Bill = main.billIdField.getText().toString();
        bill.Title = nameEdit.getText().toString();
        // Appended even if the same bill id is already in the list.
        AppConfig.bills.add(bill);
        // The whole list is rewritten under "bills" and committed synchronously, the same key the
        // debit update writes.
        main.prefsEditor.putString("bills", q.e(new Gson().toJson(AppConfig.bills)));
        main.prefsEditor.commit();
        dialog.dismiss();
    }
}
