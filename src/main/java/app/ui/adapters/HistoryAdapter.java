/*
 * Binds payment history entries to list rows that show date, amount, channel label, reference code
 * and bank. The payment date string is parsed, moved forward one day and reformatted through
 * DateFormatter. The channel type string is parsed into an index into ServiceLabels.labels. A bad
 * date leaves the date blank, an unparseable channel falls back to index 0, and an index outside
 * the labels array gives an empty label.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.HistoryEntity;

import app.support.ServiceLabels;
import app.ui.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryAdapter extends BaseAdapter {
    public ArrayList<HistoryEntity> bills = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Each adapter builds its own ServiceLabels, and its labels array is indexed by channel type.
     */
    public ServiceLabels channelNames = new ServiceLabels();
    public HistoryAdapter(Context context, ArrayList<HistoryEntity> bills) {
        this.bills = bills;
        inflater = LayoutInflater.from(context);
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
        if (bills != null){
            return bills.get(i);
        }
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
    public static class HistoryHolder {
        public CTextView dateText,paymentText,channelText,referenceText,bankText;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_history, null);

        HistoryHolder holder;
        if (convertView.getTag() == null) {
            holder = new HistoryHolder();
            holder.dateText = (CTextView) convertView
                    .findViewById(R.id.date);
            holder.paymentText = (CTextView) convertView
                    .findViewById(R.id.payment);
            holder.channelText = (CTextView) convertView
                    .findViewById(R.id.channel);
            holder.referenceText = (CTextView) convertView
                    .findViewById(R.id.refrence);
            holder.bankText = (CTextView) convertView
                    .findViewById(R.id.bank);
            convertView.setTag(holder);
        } else
            holder = (HistoryHolder) convertView.getTag();

        String date="";
        try{
            // The Z is quoted, so it is matched as a literal character and the time is read in the
            // device's default time zone.
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";

            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            // The returned Date is discarded. Parsing leaves the parsed fields in the formatter's
            // own calendar, which the following lines read and change.
            inputFormat.parse(bills.get(i).getPAYMENT_DATE());

            // the parsed payment date is shown one day later
            inputFormat.getCalendar().add(Calendar.DATE,1);
            // The calendar after the one-day shift is passed as milliseconds. For example, a
            // payment on the last day of a month is shown as the first of the next month.
            DateFormatter df = new DateFormatter(inputFormat.getCalendar().getTimeInMillis());
            date = df.format();
        }catch (Exception ex){

        }
        // An unparseable or null payment date leaves date empty, so the row shows a blank date.
        holder.dateText.setText(date);
        holder.paymentText.setText(bills.get(i).getTOTAL_AMOUNT());
        int channelType = 0;
        try {
            // If CHANNEL_TYPE is null or not a number, channelType stays 0 and the row shows the
            // first label.
            channelType = Integer.parseInt(bills.get(i).getCHANNEL_TYPE());
        }catch (Exception ex){

        }
        try {
            // A negative index, or one past the end of labels, throws and is caught below, where
            // the text is cleared.
            holder.channelText.setText(channelNames.labels[channelType]);
        }catch (Exception ex){
            holder.channelText.setText("");
        }
        // The reference code and bank are shown exactly as they come from the entity.
        holder.referenceText.setText(bills.get(i).getREFERENCE_CODE());
        holder.bankText.setText(bills.get(i).getBANK());

        return convertView;

    }
}
