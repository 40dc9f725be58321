/*
 * Handles the customer rank reply. It closes the progress dialog, then picks a case from how the
 * reply text begins.
 */
package app.ui;

import com.google.gson.Gson;
import com.belsator.customer.Master;
import com.belsator.customer.objects.CustomerRankEntity;
import app.util.AppUtils;
import app.support.DataCallback;

public class CustomerRankResponseListener implements DataCallback {

    public final Master master;

    public CustomerRankResponseListener(Master master) {
        this.master = master;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        CustomerRankEntity rankEntity = null;
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception ee) {

        }
        // A reply starting with Error shows a connection error. One starting with OK is parsed as
        // JSON with the OK text removed, so OK{...} becomes {...}. Anything else also shows an
        // error.
        if (data.startsWith("Error")) {
            AppUtils.showError(master, "", "خطا در ارتباط رخ داده است. لطفا بعدا سعی نمایید");
            return;
        }

        if (data.startsWith("OK")) {
            try {
                rankEntity = new Gson().fromJson(data.replace("OK", ""), CustomerRankEntity.class);
            } catch (Exception ee) {
                AppUtils.showError(master, "", "خطا در ارتباط رخ داده است. لطفا مجدد سعی نمایید");
            }
            // A parse failure has already shown an error and left rankEntity null, so the rank is
            // shown only on success.
            if (rankEntity != null)
                master.showCustomerRank(rankEntity);
        } else {
            AppUtils.showError(master, "", "خطا در ارتباط رخ داده است. لطفا مجدد سعی نمایید");
        }
    }
}
