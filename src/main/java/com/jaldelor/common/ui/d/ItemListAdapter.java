package com.jaldelor.common.ui.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows are built by ViewHolders from a HolderFactory. Each holder picks a
 * layout per item and is kept in its view's tag.
 */
public class ItemListAdapter<T> extends ArrayAdapter<T>
{
    protected List<T> items;
    protected LayoutInflater inflater;
    protected HolderFactory holderFactory;

    public ItemListAdapter(Context context, List<T> data, HolderFactory holderFactory)
    {
        // Resource id 0 is passed because getView() inflates the holder-chosen layouts itself.
        super(context, 0, data);
        this.items = data;
        inflater = LayoutInflater.from(context);
        this.holderFactory = holderFactory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        T item = items.get(position);
        ViewHolder holder;
        View view = convertView;

        // Stays -1 when the recycled view's layout still fits. Otherwise it holds the layout just
        // inflated, which is recorded on the holder after binding.
        int layoutNoLongerMatch = -1;

        if (null == convertView) {
            holder = holderFactory.createHolder();
            int layout = holder.getLayoutId(item);
            layoutNoLongerMatch = layout;
            view = inflater.inflate(layout, parent, false);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            // Views built here always carry their ViewHolder in the tag.
            holder = (ViewHolder) convertView.getTag();
            final int changed = holder.getLayoutIfChanged(item);
            if (changed != -1) {
                layoutNoLongerMatch = changed;
                // create a new holder since our previous viewholder isn't usable with this layout
                holder = holderFactory.createHolder();
                view = inflater.inflate(changed, parent, false);
                // attach a view to this holder since our previous holder was a different viewtype
                holder.bindViews(view);
                view.setTag(holder);
            }
        }

        holder.bind(position, item);

        // Let the holder know what it's current view type actually is so it can test
        // during getLayoutIfChanged() about whether it's current handles that type
        if (-1 != layoutNoLongerMatch) holder.setCurrentLayout(layoutNoLongerMatch);

        return view;
    }

}
