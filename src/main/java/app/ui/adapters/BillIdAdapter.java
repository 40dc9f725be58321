/*
 * Fills a list with saved bill identifiers, where each row shows the bill number, its title and a
 * delete icon. A delete first asks for confirmation, then removes the entry from the list, writes
 * the whole remaining list to default shared preferences under "bills" as encoded JSON, and
 * redraws. The constructor keeps the caller's list reference, so removals are visible to any other
 * holder of that list.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belsator.customer.R;
import com.belsator.customer.objects.BillIdEntity;
import com.belsator.customer.objects.CTextView;

import app.support.DialogResult;
import app.support.DialogResultListener;
import app.util.AppUtils;

import java.util.ArrayList;

public class BillIdAdapter extends BaseAdapter {
    /**
     * The empty initializer is replaced by the constructor argument, which may be null; getCount
     * then reports 0.
     */
    public ArrayList<BillIdEntity> bills = new ArrayList<>();
    public LayoutInflater inflater;
    public Context context;
    public SharedPreferences sp;
    public SharedPreferences.Editor spe;
    public BillIdAdapter(Context context, ArrayList<BillIdEntity> bills) {
        this.context=context;
        this.bills = bills;
        inflater = LayoutInflater.from(context);
        // A single editor is created here and reused for every delete.
        sp= PreferenceManager.getDefaultSharedPreferences(context);
        spe=sp.edit();
    }

    @Override
    public int getCount() {
        if (bills != null)
            return bills.size();
        else
            return 0;

    }

    @Override
    public Object getItem(int i) {
        // Returns only the Bill string of the entity, not the BillIdEntity itself.
        if (bills != null)
            return bills.get(i).Bill;
        else
            return null;

    }

    @Override
    public long getItemId(int i) {
        if (bills != null)
            return i;
        else
            return 0;
    }
    public static class BillIdHolder {
        public CTextView billText;
        public CTextView titleText;
        public ImageView deleteIcon;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_billid, null);

        BillIdHolder holder;
        // A recycled row already carries its holder in the tag, so the view lookups run once per
        // row view.
        if (convertView.getTag() == null) {
            holder = new BillIdHolder();
            holder.billText = (CTextView) convertView
                    .findViewById(R.id.txt);
            // The title view is found through the com.parse R class, so that id must exist in
            // listitem_billid.
            holder.titleText = (CTextView) convertView
                    .findViewById(com.parse.R.id.title);
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(R.id.imgdel);
            convertView.setTag(holder);
        } else
            holder = (BillIdHolder) convertView.getTag();

        holder.billText.setText(bills.get(i).Bill);
        holder.titleText.setText(bills.get(i).Title);
        // The position is reset on every bind because recycled rows would otherwise keep the
        // position of their previous item.
        holder.deleteIcon.setTag(i);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                AppUtils.showConfirm(context, "\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u062d\u0630\u0641 \u0634\u0648\u062f\u061f", new DialogResultListener() {
                    @Override
                    public void onResult(DialogResult result) {
                        if (result==DialogResult.YES) {
                            // the clicked row's position is kept in the icon's tag
                            int idx=(int)view.getTag();
                            // The entry is removed by index: with three bills, deleting position 1
                            // leaves the former positions 0 and 2.
                            bills.remove(idx);
                            String billsString = new Gson().toJson(bills);
                            // The full list is rewritten rather than a single entry, and it is
                            // stored through AppUtils.encode, so readers of "bills" must decode it
                            // the same way.
                            spe.putString("bills", AppUtils.encode(billsString));
                            // commit writes synchronously on the UI thread before the list is
                            // redrawn.
                            spe.commit();
                            // Rebinding gives every delete icon its new position, which keeps
                            // later deletes aimed at the right entry.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        return convertView;

    }
}
