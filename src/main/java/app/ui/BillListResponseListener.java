/*
 * Receives the bill ids for a national code as JSON, closes the progress dialog and shows the ids
 * in a dialog on the main screen.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.customer.Main;
import com.belsator.customer.objects.BillIdEntity;
import app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import app.support.DataCallback;

public class BillListResponseListener implements DataCallback {

    public final Main main;

    public BillListResponseListener(Main main) {

        this.main = main;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        // Failures are ignored, so a progress dialog that is missing or already closed does not
        // stop the list from being shown.
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception ee) {

        }
        try {
            Type listType = new TypeToken<ArrayList<BillIdEntity>>() {
            }.getType();
            ArrayList<BillIdEntity> mBillIds = new Gson().fromJson(data, listType);
            Main.showBillIdsDialog(main, mBillIds);
        } catch (Exception ee) {
            // Any failure to parse or show the list ends here.
            AppUtils.showError(main, "", "خطا در دریافت اطلاعات. لطفا مجدد سعی نمایید");
        }
    }
}
