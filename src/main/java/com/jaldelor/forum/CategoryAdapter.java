/*
 * Binds a list of forum categories to rows that show each category's name and icon. One click
 * listener is shared by all rows.
 */
package com.jaldelor.forum;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.forum.IGetCategories$Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

	//Click Listener
	private ClickListener clickListener;

	/**
	 * Held by reference, not copied, so the caller's later changes to the list show up here.
	 */
	protected ArrayList<IGetCategories$Category> categories;

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public ImageView imageView;
		public View layoutView;

		public CategoryViewHolder(View view) {
			super(view);
			titleText = view.findViewById(R.id.list_item_forum_category_title);
			imageView = view.findViewById(R.id.list_item_forum_category_image);
			layoutView = view.findViewById(R.id.list_item_forum_category_layout);
		}
	}

	public CategoryAdapter(ArrayList<IGetCategories$Category> categories, ClickListener clickListener) {
		this.categories = categories;
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		IGetCategories$Category category = categories.get(position);
		holder.titleText.setText(category.title);
		// -1 means no icon; in that case the ImageView is cleared.
		if (category.getResourceIconId() != -1) {
			holder.imageView.setImageResource(category.getResourceIconId());
		} else {
			holder.imageView.setImageDrawable(null);
		}
		// The category stored in the row's tag lets the shared clickListener tell which row was
		// tapped.
		holder.layoutView.setTag(category);
		holder.layoutView.setOnClickListener(clickListener);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_forum_category, parent, false));
	}
}
