/*
 * Sends the ReportOfficer request with the card holder's national code, the open bill id and the
 * encrypted service login, and shows a progress dialog. The reply handler closes both the progress
 * dialog and the dialog this listener belongs to, then shows the outcome.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.belsator.customer.Master;

import org.ksoap2.serialization.PropertyInfo;

import app.support.DataCallback;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Reports to the company a card holder who is not one of its officers.
 */
public class ReportOfficerClickListener implements View.OnClickListener {

    public final Master master;
    public final String nationalCode;
    public final Dialog dialog;

    public ReportOfficerClickListener(Master master, String nationalCode, Dialog dialog) {
        this.master = master;
        this.nationalCode = nationalCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The parameter names are the ones the service reads; billId is declared as Long while the
        // other values go as strings.
        ArrayList<PropertyInfo> parameterList = new ArrayList<>();
        parameterList.add(Master.property("NationalCode", nationalCode, String.class));
        parameterList.add(Master.property("billId", master.billId, Long.class));
        parameterList.add(Master.property("user", AppUtils.encrypt(AppConfig.username), String.class));
        parameterList.add(Master.property("pass", AppUtils.encrypt(AppConfig.servicePassword), String.class));
        master.service.execute2(master, "ReportOfficer", parameterList, new DataCallback() {
            @Override
            public void onDataReady(String data, Object user_data) {
                try {
                    AppUtils.progressDialog.dismiss();
                } catch (Exception e) {
                }
                // The report dialog closes on any reply, success or error, so reporting again
                // means opening it anew.
                dialog.dismiss();
                // A confirmation for "OK" reuses showError, the plain one-button message dialog;
                // other replies are shown as they arrive.
                if (data.equals("OK"))
                    AppUtils.showError(master, "", "گزارش شما ثبت گردید");
                else
                    AppUtils.showError(master, "", data);
            }
        });
        AppUtils.showProgress(master);
    }
}
