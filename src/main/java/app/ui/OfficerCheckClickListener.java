/*
 * Checks whether a national code typed in a dialog belongs to a registered officer by sending a
 * CheckOfficer request. From the reply it shows either the officer's details or a not-found result
 * on the master screen. The shared request info in AppConfig is updated before it is serialized.
 * The progress dialog opened after the call is the first thing the reply handler closes.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.customer.Master;
import com.belsator.customer.R;
import com.belsator.customer.objects.OfficerEntity;
import app.util.AppUtils;
import org.ksoap2.serialization.PropertyInfo;
import app.support.DataCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OfficerCheckClickListener implements View.OnClickListener {

    public final Master master;
    public final Dialog dialog;

    public OfficerCheckClickListener(Master master, Dialog dialog) {


        this.master = master;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final EditText phoneEdit = (EditText) dialog.findViewById(R.id.edt_phone);
        // Only a minimum of ten characters is enforced here; the check-digit test is not applied.
        if (phoneEdit.getText().length() < 10) {
            AppUtils.showError(master, "", "کد ملی مامور را به صورت کامل وارد نمایید");
            return;
        }
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name = "CheckOfficer";

        final ArrayList<PropertyInfo> parameterList = new ArrayList<>();

        PropertyInfo parameter = new PropertyInfo();
        parameter.name = "NationalCode";
        parameter.setValue(phoneEdit.getText().toString());
        // Declared to the SOAP layer as Long, although the value is the raw text of the field.
        parameter.type = Long.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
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


        master.service.execute2(master, "CheckOfficer", parameterList, new DataCallback() {
            @Override
            public void onDataReady(String data, Object user_data) {
                try {
                    AppUtils.progressDialog.dismiss();
                } catch (Exception ee) {

                }
                // NO_USER means no officer matched. The dialog closes, and the detail screen is
                // told the lookup failed, with no entity.
                if (data.equals("NO_USER")) {
                    dialog.dismiss();
                    Master.showOfficerDetail(master, false, phoneEdit.getText().toString(), null);
                } else {
                    try {
                        Type listType = new TypeToken<ArrayList<OfficerEntity>>() {
                        }.getType();
                        // Only the first officer in the returned array is shown. An empty array
                        // makes get(0) throw, which, like a parse failure, shows an error and
                        // leaves the dialog open for another try.
                        ArrayList<OfficerEntity> mOfficers = new Gson().fromJson(data, listType);

                        Master.showOfficerDetail(master, true, phoneEdit.getText().toString(), mOfficers.get(0));
                        dialog.dismiss();
                    } catch (Exception ee) {
                        AppUtils.showError(master, "", "خطا در درخواست رخ داده است. لطفا مجددا سعی نمایید.");
                    }
                }
            }
        });
        AppUtils.showProgress(master);


    }

}
