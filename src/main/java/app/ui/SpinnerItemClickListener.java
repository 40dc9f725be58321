/*
 * Copies the text of the tapped list item into the bill id field on the main screen and closes the
 * picker dialog. The item's toString result is what appears in the field.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.belsator.customer.Main;

public class SpinnerItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    public final Main main;
    public final Dialog dialog;

    public SpinnerItemClickListener(Main main, Dialog dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        main.billIdField.setText(parent.getItemAtPosition(position).toString());

        dialog.dismiss();
    }
}
