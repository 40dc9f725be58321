/*
 * Binds OutageEntity items to outage rows showing start and end date and time, request number,
 * address, description and whether the outage was planned. Views are found once per row view and
 * kept in a holder in the row tag. Each bind overwrites all eight text views, so a reused row
 * keeps nothing from an earlier item. A null list counts as empty in the count methods.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.OutageEntity;

import java.util.ArrayList;

public class OutageAdapter extends BaseAdapter {

    public ArrayList<OutageEntity> items = new ArrayList<OutageEntity>();

    public LayoutInflater inflater;

    public OutageAdapter(Context context,ArrayList<OutageEntity> items) {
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
        OutageViewHolder holder = null;

        if (row == null) {
            row = inflater.inflate(R.layout.listitem_outage, null);
        }

        // A row view with no tag has not been set up, so the eight lookups happen only once per
        // row view.
        if (row.getTag() == null) {
            holder = new OutageViewHolder();

            holder.startDateView = (CTextView) row.findViewById(R.id.startDate);
            holder.endDateView = (CTextView) row.findViewById(R.id.endDate);
            holder.startTimeView = (CTextView) row.findViewById(R.id.startTime);
            holder.endTimeView = (CTextView) row.findViewById(R.id.endTime);
            holder.plannedView = (CTextView) row.findViewById(R.id.planned);
            holder.requestIdView = (CTextView) row.findViewById(R.id.id);
            holder.descriptionView = (CTextView) row.findViewById(R.id.desc);
            holder.addressView = (CTextView) row.findViewById(R.id.address);

            row.setTag(holder);
        } else {
            holder = (OutageViewHolder) row.getTag();
        }

        // The position must lie in 0 to getCount() minus 1, or items.get throws.
        OutageEntity currentItem = items.get(position);
        holder.startDateView.setText(currentItem.BeginDate);
        holder.endDateView.setText(currentItem.EndDate);
        holder.startTimeView.setText(currentItem.BeginTime);
        holder.endTimeView.setText(currentItem.EndTime);
        holder.requestIdView.setText(currentItem.RequestNumber);
        holder.addressView.setText(currentItem.Address);
        holder.descriptionView.setText(currentItem.Desciption);

        // IsPlanned picks between two fixed labels, the affirmative one when true and the negative
        // one otherwise; both branches set text, so a reused row never keeps a stale label.
        if(currentItem.IsPlanned)
            holder.plannedView.setText("بلی");
        else
            holder.plannedView.setText("خیر");

        return row;
    }

    public static class OutageViewHolder {
        public CTextView startDateView,endDateView,startTimeView,endTimeView,plannedView,requestIdView,descriptionView,addressView;
    }
}
