package app.ui;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.belsator.customer.Master;

public class ConnectionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final Master master;
    public final Dialog dialog;


    public ConnectionToggleListener(Master master, Dialog dialog) {
        this.master = master;
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved under "connection" and set on full before loadMenuItems
        // runs, so the menu is rebuilt with the new value.
        master.preferences.edit().putBoolean("connection", isChecked).apply();
        dialog.dismiss();
        master.full = isChecked;
        Master.loadMenuItems(master);
    }
}
