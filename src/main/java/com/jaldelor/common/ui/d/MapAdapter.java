package com.jaldelor.common.ui.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;

/**
 * Adapter over a LinkedHashMap whose insertion order fixes the row order. Rows are built by
 * ViewHolders the same way as in ItemListAdapter.
 */
public class MapAdapter<T> extends BaseAdapter {
    protected LinkedHashMap<String, T> map;
    protected LayoutInflater inflater;
    protected HolderFactory holderFactory;

    public MapAdapter(Context context, LinkedHashMap<String, T> map, HolderFactory holderFactory) {
        this.map = map;
        inflater = LayoutInflater.from(context);
        this.holderFactory = holderFactory;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies every key into an array on each call, so one lookup costs time linear in the map
        // size. Positions follow insertion order: keys a, b, c inserted in that order put b at
        // position 1.
        String key = map.keySet().toArray(new String[map.size()])[position];
        return map.get(key);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever entries are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = (T) getItem(position);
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
