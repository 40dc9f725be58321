/*
 * Serves as a reply handler that ignores the data and only closes the shared progress dialog,
 * swallowing any failure such as no dialog being open.
 */
package app.ui;

import com.belsator.customer.Main;
import app.util.AppUtils;
import app.support.DataCallback;

public class ProgressDismissResponseListener implements DataCallback {

    public ProgressDismissResponseListener(Main main) {

    }

    @Override
    public void onDataReady(String data, Object user_data) {
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
