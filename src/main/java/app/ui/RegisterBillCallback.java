/*
 * Handles the reply to the SMS-code request. "OK" opens the activation dialog with the code and op
 * kept since the request; any other reply is shown as the error text.
 */
package app.ui;

import com.belsator.customer.Master;

import app.support.DataCallback;
import app.util.AppUtils;

public class RegisterBillCallback implements DataCallback {

    public final Master master;
    public final String code;
    public final int op;

    public RegisterBillCallback(Master master, String code, int op) {
        this.master = master;
        this.code = code;
        this.op = op;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        // Empty catch: the progress dialog may be null or already closed.
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // the service has texted the code to the mobile
        if (data.equals("OK"))
            Master.showActivationDialog(master, code, op);
        else
            AppUtils.showError(master, "", data);
    }
}
