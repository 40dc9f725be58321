package app.ui;

import com.belsator.customer.Main;
import e.d.a.b.c.n.q;
import app.support.DataCallback;

public class ProgressDismissResponseListener implements DataCallback {

    /**
     * The main argument is not kept; the reply is never read.
     */
    public ProgressDismissResponseListener(Main main) {

    }

    @Override
    public void onDataReady(String data, Object user_data) {
        // Only dismisses progress, and any failure while doing so is ignored.
        try {
            q.i.dismiss();
        } catch (Exception e) {

        }
    }
}
