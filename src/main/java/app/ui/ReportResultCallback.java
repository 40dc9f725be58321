package app.ui;

import com.belsator.customer.Master;

import app.support.DataCallback;
import app.util.AppUtils;

public class ReportResultCallback implements DataCallback {

    public final Master master;

    public ReportResultCallback(Master master) {
        this.master = master;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // the meter readings (KV) of the bill fill the cost calculation dialog
        Master.showPaymentDialog(master, data);
    }
}
