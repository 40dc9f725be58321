/*
 * Shows each FeedbackForm as a row with its title and a nested list of messages. Each message is
 * inflated as its own sub-view, with an icon chosen by its FeedbackType. Row views are reused
 * through a holder in the row tag, but the message sub-views are rebuilt on every bind because
 * their number varies per item. Exceptions while building the message list are caught, so the row
 * keeps only the entries added before the failure.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;

import com.google.gson.Gson;
import app.support.FeedbackForm;
import app.menu.FeedbackType;

import java.util.ArrayList;

public class WhatsNewAdapter extends BaseAdapter {
    public ArrayList<FeedbackForm> items = new ArrayList<FeedbackForm>();

    public LayoutInflater inflater;

    public WhatsNewAdapter(Context context,ArrayList<FeedbackForm> items) {
        new Gson();
        this.items = items;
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
        return items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        WhatsNewViewHolder holder = null;

        if (row == null) {
            row = inflater.inflate(R.layout.listitem_whatsnew, null);
        }

        if (row.getTag() == null) {
            holder = new WhatsNewViewHolder();

            holder.versionNameView = (CTextView) row.findViewById(R.id.version_name);

            holder.descContainerView = (LinearLayout) row.findViewById(R.id.ln_desc);

            row.setTag(holder);
        } else {
            holder = (WhatsNewViewHolder) row.getTag();
        }

        FeedbackForm currentItem = items.get(position);
        // The title is set outside the try, so it still shows when building the message list
        // fails.
        holder.versionNameView.setText(currentItem.title);

        try{
            // a recycled row still holds the previous item's entries
            holder.descContainerView.removeAllViews();
            // A form with three messages gets three listitem_desc views appended in list order; a
            // null messages list throws after removeAllViews has run, so the row shows no entries.
            for (int i = 0; i < currentItem.messages.size(); i++) {
                View itemView = inflater.inflate(R.layout.listitem_desc, null);
                CTextView whatsDescView = (CTextView) itemView.findViewById(R.id.desc);
                android.widget.ImageView desriptionImg = (android.widget.ImageView) itemView.findViewById(R.id.img);

                whatsDescView.setText(currentItem.messages.get(i).message);

                // A type other than BUG, FEATURE or SETTING leaves the layout's default image,
                // since each sub-view is freshly inflated.
                if(currentItem.messages.get(i).type == FeedbackType.BUG)
                    desriptionImg.setImageResource(R.drawable.bug);
                else if(currentItem.messages.get(i).type == FeedbackType.FEATURE)
                    desriptionImg.setImageResource(R.drawable.star);
                else if(currentItem.messages.get(i).type == FeedbackType.SETTING)
                    desriptionImg.setImageResource(R.drawable.wheel);

                holder.descContainerView.addView(itemView);
            }
        }catch (Exception ex){
            ex.getMessage();
        }

        return row;
    }

    public static class WhatsNewViewHolder {
        public CTextView versionNameView;
        /**
         * This container is cleared and refilled on every bind, unlike the holder's views, which
         * are found once per row.
         */
        public LinearLayout descContainerView;
    }
}
