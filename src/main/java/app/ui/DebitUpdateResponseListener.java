/*
 * Merges the latest debit amounts from the service into the saved bill list and saves the list. It
 * then puts the bill and customer ids on the push installation and notifies about bills whose
 * debit has risen. Each bill's LastUpdate holds the previous debit, and the new debit is compared
 * with it before it is overwritten.
 */
package app.ui;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseInstallation;
import com.belsator.customer.Main;
import com.belsator.customer.objects.DebitAmount;
import app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import app.support.DataCallback;

public class DebitUpdateResponseListener implements DataCallback {

    public final Main main;

    public DebitUpdateResponseListener(Main main) {

        this.main = main;
    }

    @Override
    public void onDataReady(String data, Object user_data) {

        // Any exception here, such as a debit that is not a whole number, ends the method
        // silently. Bills changed in memory before the failure stay changed but are not saved.
        try {
            Type listDebit = new TypeToken<List<DebitAmount>>() {
            }.getType();
            List<DebitAmount> newDebits = new Gson().fromJson(data, listDebit);
            Log.d("custids1", data);
            Log.d("custids2", new Gson().toJson(newDebits));
            boolean refreshable = false;
            ArrayList<String> newBillId = new ArrayList<>();
            // Update stored debits and collect bills whose debit has grown
            for (int i = 0; i < newDebits.size(); i++) {
                // Every saved bill with a matching id is updated, so duplicate entries for one id
                // all get the new values.
                for (int j = 0; j < AppConfig.bills.size(); j++) {
                    if (AppConfig.bills.get(j).Bill.equals(newDebits.get(i).BillId)) {
                        // An empty LastUpdate means no debit was recorded yet, so the first value
                        // is stored without counting as new. For example, 12000 stored and 15000
                        // received flags the bill, while 15000 then 15000 does not.
                        if (!AppConfig.bills.get(j).LastUpdate.equals("")) {
                            if (Integer.parseInt(AppConfig.bills.get(j).LastUpdate) < Integer.parseInt(newDebits.get(i).Debit)) {
                                refreshable = true;
                                newBillId.add(AppConfig.bills.get(j).Bill);
                            }
                        }
                        AppConfig.bills.get(j).LastUpdate = newDebits.get(i).Debit;
                        AppConfig.bills.get(j).Custid = newDebits.get(i).Custid;
                    }
                }
            }
            main.prefsEditor.putString("bills", AppUtils.encode(new Gson().toJson(AppConfig.bills)));
            main.prefsEditor.commit();
            ArrayList<String> custIds = new ArrayList<>();
            ArrayList<String> billIds = new ArrayList<>();
            for (int m = 0; m < AppConfig.bills.size(); m++) {
                billIds.add(AppConfig.bills.get(m).Bill);
                if (AppConfig.bills.get(m).Custid != null) {
                    custIds.add(AppConfig.bills.get(m).Custid);
                }
            }
            // A failure while updating the installation is only printed, so the notification below
            // still runs.
            try {
                ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();


                // The ids are attached only when the device has a non-empty push token. billIds
                // holds every bill, and custIds holds only those with a known customer id.
                if (currentInstallation.getDeviceToken() != null && !currentInstallation.getDeviceToken().equals("")) {
                    currentInstallation.put("billIds", billIds);
                    currentInstallation.put("custIds", custIds);
                    currentInstallation.saveInBackground();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (refreshable) {
                String infoData = "";
                for (int z = 0; z < newBillId.size(); z++) {
                    // Each flagged bill id goes on its own line after the message text.
                    infoData = infoData + System.getProperty("line.separator") + newBillId.get(z);
                }
                main.showNotification("خدمات مشترکین", "مشترک گرامی برای انشعاب های زیر قبض جدیدی صادر شده است " + infoData);
            }

        } catch (Exception ex) {

        }

    }
}
