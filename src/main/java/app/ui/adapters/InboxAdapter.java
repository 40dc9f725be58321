/*
 * Shows inbox messages loaded from the app database, in bold when unread, and routes a row tap by
 * the message content type. LINK opens its URL, PAY_BILL opens the payment page with encoded bill
 * and pay ids, and SERVICE_PAGE starts Master with the bill id. The delete icon asks for
 * confirmation and passes the message to InboxDeleteConfirmListener. The listener given to the
 * constructor must be an InboxAdapterListener, because both click handlers cast it and use its
 * activity. The overridden notifyDataSetChanged reloads the whole list from the database before
 * redrawing.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsator.customer.InboxActivity.InboxAdapterListener;
import com.belsator.customer.Master;
import com.belsator.customer.R;
import com.belsator.customer.database.AppDatabase;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.InboxModel;

import app.ui.AppConfig;
import app.ui.InboxDeleteConfirmListener;
import app.support.Named;
import app.util.AppUtils;

import java.util.List;

public class InboxAdapter extends BaseAdapter {
    public List<InboxModel> inboxItems;
    public LayoutInflater inflater;
    public Context context;
    /**
     * It is stored under the Named type but cast to InboxAdapterListener on every click, so any
     * other implementation fails with ClassCastException.
     */
    public Named listener;
    public Typeface typeface;
    public InboxAdapter(Context context, Named listener) {
        this.context=context;
        // The query runs synchronously on the thread that creates the adapter.
        this.inboxItems = AppDatabase.getInstance().inboxDao().getInbox();
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // The font is loaded from assets once and shared by every row.
        typeface=Typeface.createFromAsset(context.getAssets(),"font/vazir.ttf");
    }

    @Override
    public int getCount() {
        if (inboxItems != null)
            return inboxItems.size();
        else
            return 0;

    }

    @Override
    public Object getItem(int i) {
        if (inboxItems != null)
            return inboxItems.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        if (inboxItems != null)
            return i;
        else
            return 0;
    }
    public static class InboxHolder {
        public CTextView titleText;
        public CTextView messageText;
        public ImageView deleteIcon;
        public LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_inbox, null);

        InboxHolder holder;
        if (convertView.getTag() == null) {
            holder = new InboxHolder();
            holder.titleText = (CTextView) convertView
                    .findViewById(com.parse.R.id.title);
            holder.messageText = (CTextView) convertView
                    .findViewById(R.id.message);
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(R.id.delete);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.ln);
            convertView.setTag(holder);
        } else
            holder = (InboxHolder) convertView.getTag();

        // The item is read by position from the list as it stands at bind time.
        InboxModel item = inboxItems.get(position);

        holder.messageText.setText(item.alert);
        holder.titleText.setText(item.title);
        // Both branches set a style because rows are recycled, and a row reused from an unread
        // message must lose its bold style.
        if (!item.isRead){
            holder.titleText.setTextAppearance(context,R.style.boldText);
            holder.messageText.setTextAppearance(context,R.style.boldText);
        }
        else {
            holder.titleText.setTextAppearance(context,R.style.normalText);
            holder.messageText.setTextAppearance(context,R.style.normalText);
        }

        // setTextAppearance can replace the typeface with the style's own, so the asset font is
        // applied after it. Reversing the order would lose the custom font.
        holder.messageText.setTypeface(typeface, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        holder.titleText.setTypeface(typeface, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The item is fetched again at click time, after notifyDataSetChanged may have
                // reloaded the list.
                InboxModel item = inboxItems.get(position);
                InboxAdapterListener inboxAdapterListener=(InboxAdapterListener)listener;
                // open the message's content according to its type
                String type = item.getContent().type;
                // A null type, or any type other than these three, makes the tap do nothing.
                if (type != null) {
                    if (type.equals("LINK")) {
                        // Errors here, such as having no app to view the URL, are swallowed
                        // silently.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getContent().url));
                            inboxAdapterListener.activity.startActivity(intent);
                        } catch (Exception ex) {}
                    } else if (type.equals("PAY_BILL")) {
                        try {
                            // Uri.encode escapes the bill and pay ids before they are placed in
                            // the query string.
                            String url = "http://" + AppConfig.serverAddress + "/androidservices/Pardakht.html?billid="
                                    + Uri.encode(item.getContent().billId) + "&payid=" + Uri.encode(item.getContent().payId) + "&bank=samankish";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            inboxAdapterListener.activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (type.equals("SERVICE_PAGE")) {
                        // This is an explicit intent to Master, which carries the bill id as the
                        // "billid" extra.
                        Intent intent = new Intent(inboxAdapterListener.activity, Master.class);
                        intent.putExtra("billid", item.getContent().billId);
                        inboxAdapterListener.activity.startActivity(intent);
                    }
                }
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final InboxModel item = inboxItems.get(position);
                InboxAdapterListener inboxAdapterListener=(InboxAdapterListener)listener;
                // The confirmation listener receives both the adapter listener and the item, so
                // the delete can act on that specific message.
                AppUtils.showConfirm(inboxAdapterListener.activity, "\u067e\u06cc\u0627\u0645 \u0627\u0632 \u0635\u0646\u062f\u0648\u0642 \u062d\u0630\u0641 \u0634\u0648\u062f\u061f", new InboxDeleteConfirmListener(inboxAdapterListener,item));

            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is replaced before calling super, so the redraw binds rows against fresh
        // database contents.
        this.inboxItems = AppDatabase.getInstance().inboxDao().getInbox();
        super.notifyDataSetChanged();
    }
}
