/*
 * Shows a list of KeyValue pairs as clickable text rows. Each row displays the key and carries the
 * value as the text view's tag, so the one shared click listener can read the tapped value from
 * the clicked view. Rows are reused through a holder stored in the row tag, and a null list counts
 * as empty in the count methods.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;

import app.support.KeyValue;

import java.util.ArrayList;

public class ClickableTextAdapter extends BaseAdapter {

    public ArrayList<KeyValue> items = new ArrayList<KeyValue>();
    public LayoutInflater inflater;
    public View.OnClickListener clickListener;

    public ClickableTextAdapter(Context context, ArrayList<KeyValue> items, View.OnClickListener listener) {
        this.items = items;
        clickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ClickableTextHolder holder = null;

        if (row == null) {
            row = inflater.inflate(R.layout.listitem_tozi, null);
        }

        // Testing the tag rather than convertView means each row view is set up once, and the
        // listener is attached only at that moment.
        if (row.getTag() == null) {
            holder = new ClickableTextHolder();

            holder.textView = row.findViewById(R.id.txttozi);
            holder.textView.setOnClickListener(clickListener);

            row.setTag(holder);
        } else {
            holder = (ClickableTextHolder) row.getTag();
        }

        holder.textView.setText(items.get(position).key);
        // The tag is overwritten on every bind so that a reused row reports its current item's
        // value when clicked.
        holder.textView.setTag(items.get(position).value);

        return row;
    }

    public static class ClickableTextHolder {
        public CTextView textView;
    }
}
