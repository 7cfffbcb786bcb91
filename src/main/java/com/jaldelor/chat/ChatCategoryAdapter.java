/*
 * Shows chat categories in a RecyclerView. A null entry in the shared list is drawn as a loading
 * row, and any other entry is drawn as a category row with its name and optional icon.
 * getItemViewType picks the layout from the entry, onCreateViewHolder inflates it, and the holder
 * tells the two apart by whether a title view exists. Tapping a category row opens ChatRoomSearch
 * with the whole list and the tapped position, so setRecyclerView must be called before any tap,
 * because the click handler asks the RecyclerView for that position.
 */
package com.jaldelor.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatCategory;

import java.util.ArrayList;

public class ChatCategoryAdapter extends RecyclerView.Adapter<ChatCategoryAdapter.CategoryViewHolder>
{
	public class CategoryViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener
	{
		public TextView titleView;
		public TextView userCountView;
		public ImageView userCountIconView;
		public ImageView categoryIconView;
		/**
		 * True when the inflated layout has no title view, which is how the loading layout is
		 * recognised; onBindViewHolder then skips binding.
		 */
		public boolean isLoading = false;

		public CategoryViewHolder(View itemView)
		{
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.chatrooms_title);
			if (titleView == null)
			{
				isLoading = true;
			}
			else
			{
				isLoading = false;

				userCountView = (TextView) itemView.findViewById(R.id.chatrooms_user_count);
				userCountIconView = (ImageView) itemView.findViewById(R.id.chatrooms_user_count_icon);
				categoryIconView = (ImageView) itemView.findViewById(R.id.chatrooms_category_icon);

				// Only category rows get this listener, so tapping a loading row does nothing.
				itemView.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// Needs recyclerView set through setRecyclerView; the tapped row's adapter position is
			// the index into categories.
			int position = recyclerView.getChildAdapterPosition(v);
			IGetRoomList$ChatCategory category = categories.get(position);

			Intent intent = ChatRoomSearch.createIntent(v.getContext(), categories, position);

			v.getContext().startActivity(intent);
		}
	}

	private ArrayList<IGetRoomList$ChatCategory> categories;
	protected RecyclerView recyclerView;

	public ChatCategoryAdapter(ArrayList<IGetRoomList$ChatCategory> categories)
	{
		this.categories = categories;
	}

	public void setRecyclerView(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Stays null for any view type other than 0 or 1; getItemViewType only returns those two.
		CategoryViewHolder vh = null;
		View view;

		switch (viewType)
		{
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
				vh = new CategoryViewHolder(view);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_category, parent, false);
				vh = new CategoryViewHolder(view);
				break;
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final CategoryViewHolder holder, int position) {
		if (holder.isLoading)
		{
			return;
		}

		final IGetRoomList$ChatCategory category = categories.get(position);

		holder.titleView.setText(category.name);

		// User count and its icon are hidden for every category row.
		holder.userCountView.setVisibility(View.GONE);
		holder.userCountIconView.setVisibility(View.GONE);

		// An iconRes of 0 means the category has no icon; INVISIBLE, unlike GONE, keeps the space
		// the icon would take in the layout.
		if (category.iconRes != 0)
		{
			holder.categoryIconView.setVisibility(View.VISIBLE);
			holder.categoryIconView.setImageResource(category.iconRes);
		}
		else
			holder.categoryIconView.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		IGetRoomList$ChatCategory category = categories.get(position);

		// Null entries are placeholders that get the loading layout (type 0).
		if(category == null)
		{
			return 0;
		}

		return 1;
	}
}
