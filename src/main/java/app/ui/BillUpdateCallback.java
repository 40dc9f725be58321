/*
 * Handles the service's reply to the mobile check for a bill. Any reply other than "OK" is shown
 * as an error. On "OK" the matching saved bill is marked active, the list is saved, the dialog is
 * closed and Master.requestCustomerInfoForEdit is started.
 */
package app.ui;

import android.app.Dialog;

import com.belsator.customer.Master;
import com.google.gson.Gson;

import app.support.DataCallback;
import app.util.AppUtils;

public class BillUpdateCallback implements DataCallback {

    public final Master master;
    public final Dialog dialog;

    public BillUpdateCallback(Master master, Dialog dialog) {
        this.master = master;
        this.dialog = dialog;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        // Empty catch: the static progress dialog may be null or already closed, and that must not
        // stop the reply from being handled.
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception e) {
        }
        if (!data.equals("OK")) {
            AppUtils.showError(master, "", data);
            return;
        }
        // the mobile is now verified for this bill
        for (int i = 0; i < AppConfig.bills.size(); i++) {
            // Every entry whose Bill equals master.billId is marked, so duplicates saved under
            // other names all become active.
            if (AppConfig.bills.get(i).Bill.equals(master.billId))
                AppConfig.bills.get(i).IsActive = true;
        }
        // Saved as Base64 of the Gson JSON, the form Main.onCreate decodes on the next start;
        // commit writes it synchronously.
        master.preferencesEditor.putString("bills", AppUtils.encode(new Gson().toJson(AppConfig.bills)));
        master.preferencesEditor.commit();
        dialog.dismiss();
        Master.requestCustomerInfoForEdit(master);
    }
}
