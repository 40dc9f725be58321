/*
 * Binds NewsEntity items to news rows that show a date, title, body and optional image, reusing
 * each row's views through a holder kept in the row tag. Every row's container sends clicks to the
 * Context passed in, which must therefore implement View.OnClickListener. The container's tag
 * carries the whole NewsEntity so the listener knows which item was tapped. Picasso loads images
 * asynchronously from the NEWS_IMAGE address.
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
import com.belsator.customer.objects.NewsEntity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    public Context context;

    public ArrayList<NewsEntity> items = new ArrayList<NewsEntity>();

    public LayoutInflater inflater;

    public NewsAdapter(Context context,ArrayList<NewsEntity> items) {
        this.context = context;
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
        NewsViewHolder holder = null;

        if (row == null) {
            row = inflater.inflate(R.layout.listitem_news, null);
        }

        if (row.getTag() == null) {
            holder = new NewsViewHolder();

            holder.imageView = (android.widget.ImageView) row.findViewById(R.id.img);
            holder.dateView = (CTextView) row.findViewById(R.id.date);
            holder.titleView = (CTextView) row.findViewById(com.parse.R.id.title);
            holder.bodyView = (CTextView) row.findViewById(R.id.body);
            holder.containerView = (LinearLayout) row.findViewById(R.id.ln);

            // This cast throws ClassCastException on the first row if the Context passed to the
            // constructor is not a View.OnClickListener.
            holder.containerView.setOnClickListener((View.OnClickListener) context);

            row.setTag(holder);
        } else {
            holder = (NewsViewHolder) row.getTag();
        }

        // The tag is set on every bind, not only at setup, so a recycled row hands the listener
        // its current item.
        holder.containerView.setTag(items.get(position));
        holder.dateView.setText(items.get(position).NEWS_DATE);
        holder.titleView.setText(items.get(position).NEWS_TITLE);
        holder.bodyView.setText(items.get(position).NEWS_BODY);

        // A null or empty NEWS_IMAGE hides the image view. Otherwise the view is made visible
        // again, which matters when a recycled row was hidden by an earlier item.
        if (items.get(position).NEWS_IMAGE != null && !items.get(position).NEWS_IMAGE.equals("")){
            try{
                holder.imageView.setVisibility(android.view.View.VISIBLE);
                // Picasso fills the view later, off this call, and the null argument means no
                // completion callback runs.
                Picasso.with(context).load(items.get(position).NEWS_IMAGE).into(holder.imageView,null);
            }catch (Exception e){

            }

        }else
            holder.imageView.setVisibility(android.view.View.GONE);

        return row;
    }

    public static class NewsViewHolder {
        public android.widget.ImageView imageView;

        public CTextView dateView,titleView,bodyView;
        public LinearLayout containerView;
    }
}
