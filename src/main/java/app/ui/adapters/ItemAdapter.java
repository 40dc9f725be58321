/*
 * Binds menu items to card rows that show a label and an icon, and starts a slide animation on
 * each card as it is bound. The direction alternates by row position. Both animations are loaded
 * once in the constructor, and the same two Animation objects are started on every card.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;

import app.support.MenuItem;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
    public ArrayList<MenuItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Loaded from R.anim.rtl1 and R.anim.ltr1 once and reused for every row rather than created
     * per bind.
     */
    public Animation rtlAnimation,ltrAnimation;
    public ItemAdapter(Context context, ArrayList<MenuItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        rtlAnimation = AnimationUtils.loadAnimation(context, R.anim.rtl1);
        ltrAnimation = AnimationUtils.loadAnimation(context,R.anim.ltr1);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;

    }

    @Override
    public Object getItem(int i) {
        if (items != null)
            return items.get(i);
        else
            return null;

    }

    @Override
    public long getItemId(int i) {
        // Returns the item's own index field instead of its position, so ids follow the items
        // rather than their place in the list.
        if (items != null)
            return items.get(i).index;
        else
            return 0;
    }
    public static class ItemHolder {
        public CTextView titleText;
        public ImageView iconView;
        public CardView cardView;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_item, null);

        ItemHolder holder;
        if (convertView.getTag() == null) {
            holder = new ItemHolder();
            holder.titleText = (CTextView) convertView
                    .findViewById(R.id.txt);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.img);
            // The animation runs on this card view rather than on the whole row.
            holder.cardView = (CardView) convertView.findViewById(R.id.ln);
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        // Position 0 gets ltrAnimation, 1 gets rtlAnimation, 2 gets ltrAnimation again, and so on.
        holder.titleText.setText(items.get(i).label);
        holder.iconView.setImageDrawable(items.get(i).icon);
        // odd rows slide in from the other side
        if (i%2==1)
            holder.cardView.startAnimation(rtlAnimation);
        else
            holder.cardView.startAnimation(ltrAnimation);
        // The animation has already started by the time the row is returned, so every bind replays
        // it, including a recycled row scrolling back into view.
        return convertView;

    }
}
