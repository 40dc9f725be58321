/*
 * Reads the service reply as a whole number and shows a payment warning when it is 50000 or more;
 * for example "62000" warns and "49999" does not.
 */
package app.ui;

import com.belsator.customer.Master;
import app.util.AppUtils;
import app.support.DataCallback;

public class AmountLimitResponseListener implements DataCallback {

    public final Master master;

    public AmountLimitResponseListener(Master master) {

        this.master = master;
    }

    @Override
    public void onDataReady(String data, Object user_data) {
        // A reply that is not a plain integer throws. The exception is printed and nothing is
        // shown to the user.
        try {
            if (Integer.parseInt(data) >= 50000) {
                AppUtils.showError(master, "", "مشترک گرامی با توجه به اتمام مهلت پرداخت، جهت جلوگیری از قطع انشعاب برق خود نسبت به پرداخت بدهی برق خود در اسرع وقت از طریق منوی پرداخت، تسویه حساب نمایید.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
