/*
 * Binds a list of gifts into RecyclerView rows and tracks the one row the user has activated as
 * the current selection. Every row uses one layout, chosen by the list type given to the
 * constructor. getItemViewType returns that type's ordinal, and onCreateViewHolder maps the
 * ordinal back to a layout. onBindViewHolder fills the image and sold-out marker, installs a click
 * handler that moves the activated state, and re-activates a recycled row when it is bound to the
 * selected gift again.
 */
package com.jaldelor.gifts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.ass.gift.IGetGifts$Gift;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.ImageFileUtil;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder>  {

    private final Logger logger = LoggerFactory.getLogger(GiftAdapter.class.getSimpleName());

    /**
     * The constructor stores the caller's list itself, so the owner can change it in place and
     * call notifyDataSetChanged, and getItemCount and onBindViewHolder see the new contents.
     */
    public ArrayList<IGetGifts$Gift> gifts = new ArrayList<>();
    private Activity activity; // used for access to the image loader

    /**
     * Decides the row layout for every position and does not change after construction.
     */
    private GiftListType listType = GiftListType.GIFT_TO_SEND;

    /**
     * The selected row view; recycling can rebind it to another gift, so the selected gift is
     * kept separately in selectedGift.
     */
    public View selectedView = null;

    /**
     * Compared by identity in onBindViewHolder, so a gift only regains the activated state if the
     * list still holds the very same object.
     */
    private IGetGifts$Gift selectedGift = null;

    public enum GiftListType {GIFT_TO_SEND, GIFT_RECEIVED};

    public GiftAdapter(Activity activity, ArrayList<IGetGifts$Gift> gifts, GiftListType listType){
        this.gifts = gifts;
        this.activity = activity;
        this.listType = listType;
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, int position) {

        final IGetGifts$Gift gift = gifts.get(position);

        ImageFileUtil.loadImage(activity, gift.url, holder.image);
        holder.message.setText(gift.description);
        holder.title.setText(gift.name);

        // The title and description are filled but hidden, so a row shows only the image and, when
        // the gift is used up, the sold-out indicator.
        holder.message.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);


        if (gift.isUsedUp()) {
            holder.soldOutIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutIndicator.setVisibility(View.GONE);
        }

        // The tag links the row view to its gift when the row is selected.
        holder.layout.setTag(gift);

        // The handler deactivates the previous view, activates the clicked one and reads the gift
        // back from the tag. The selection therefore follows whatever gift the view is bound to at
        // click time, not the one captured here.
        holder.layout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (selectedView != null)
                    selectedView.setActivated(false);
                view.setActivated(true);
                selectedView = view;
                selectedGift = (IGetGifts$Gift) view.getTag();
            }
        });

        // This runs only after something has been selected. A recycled view that held the
        // selection is cleared when it is bound to another gift, and selectedView moves to
        // whichever row now shows the selected gift.
        if (selectedView != null) {
            // restore activation status of the previously selected gift
            if (gift == selectedGift) {
                holder.layout.setActivated(true);
                selectedView = holder.layout;
            } else {
                holder.layout.setActivated(false);
            }
        }
    }


    /*
     * returns the currently selected gift
     */
    public IGetGifts$Gift getSelectedGift() {
        // Returns null until the first click has set selectedView.
        if (selectedView == null) {
            return null;
        }
        return selectedGift;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The view type is the list type's ordinal from getItemViewType; for example,
        // GIFT_RECEIVED (ordinal 1) inflates list_item_gift_received.
        switch( GiftListType.values()[i]) {
            case GIFT_TO_SEND:
                view = inflater.inflate(R.layout.list_item_gift_to_send, viewGroup, false);
                break;

            case GIFT_RECEIVED:
                view = inflater.inflate(R.layout.list_item_gift_received, viewGroup, false);
                break;

            default:
                logger.error("view holder not defined, wrong viewType");
                view = null;
        }


        return new GiftViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same value for every position, so the adapter only ever creates one kind of
        // row.
        return listType.ordinal();
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }


    /**
     * Looks up the row's child views once, when the holder is created, so later binds reuse them.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView image;
        public TextView title;
        public TextView message;
        public TextView soldOutIndicator;
        public View layout;

        public GiftViewHolder(View itemView) {
            super(itemView);
            image = (NetworkImageView) itemView.findViewById(R.id.list_item_gift_image);
            title = (TextView) itemView.findViewById(R.id.list_item_gift_title);
            message = (TextView) itemView.findViewById(R.id.list_item_gift_message);
            soldOutIndicator = (TextView) itemView.findViewById(R.id.list_item_gift_soldout_indicator);
            layout = itemView.findViewById(R.id.list_item_gift_layout);
        }

    }

}
