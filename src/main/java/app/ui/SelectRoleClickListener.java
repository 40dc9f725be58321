/*
 * Turns the role dialog's radio buttons into an op code and asks Master.requestSmsCode for an SMS
 * code with it. Tenant is tested first, then attorney, and owner (1) is the fallback even when
 * nothing is checked, so checking only attorney gives 3.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.belsator.customer.Master;

public class SelectRoleClickListener implements View.OnClickListener {

    public final Master master;
    public final RadioButton owner, tenant, attorney;
    public final Dialog dialog;

    public SelectRoleClickListener(Master master, RadioButton owner, RadioButton tenant, RadioButton attorney, Dialog dialog) {
        this.master = master;
        this.owner = owner;
        this.tenant = tenant;
        this.attorney = attorney;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // owner 1, tenant 2, attorney 3
        int op = tenant.isChecked() ? 2 : attorney.isChecked() ? 3 : 1;
        dialog.dismiss();
        Master.requestSmsCode(master, op);
    }
}
