/*
 * Adapter for a list of category names with one highlighted row: the row at selectedPos is drawn
 * white and the others in the inactive color. Taps are passed to the ClickListener with the row's
 * adapter position. The selection moves by index through setSelectedPosition or by category id
 * through setSelectedCategory. Both repaint the old and new rows and smooth-scroll the owning list
 * to the new one.
 */
package com.telvinor.android.newarch.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.newarch.general.customViews.TakeawayTextView;
import com.telvinor.android.newarch.general.view.ClickListener;
import com.telvinor.android.repositories.menu.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private List<Category> categories;
    private RecyclerView categoryRecyclerView;
    private ClickListener clickListener;
    private Context context;
    /**
     * Starts at 0, so the first category shows as selected before any selection call.
     */
    private int selectedPos = 0;

    public CategoryAdapter(Context context, ClickListener clickListener, RecyclerView categoryRecyclerView, List<Category> categories) {
        this.context = context;
        this.categoryRecyclerView = categoryRecyclerView;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    public void setItems(List<Category> categories) {
        this.categories = categories;
        // Only the list is replaced; selectedPos keeps its index even if the new list is shorter.
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.categoryName.setText(categories.get(position).getName());
        holder.categoryName.setTextColor(ContextCompat.getColor(context, selectedPos == position ? R.color.white : R.color.category_not_active));

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public List<Category> getItems() {
        return categories;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TakeawayTextView categoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(com.vietnammm.android.R.id.categoryName);
            itemView.setOnClickListener(v -> {
                // The position may be RecyclerView.NO_POSITION (-1) while the layout is changing;
                // it is forwarded unchanged.
                clickListener.onClick(v, ViewHolder.this.getAdapterPosition(), false);
            });
        }
    }

    public void setSelectedPosition(int position) {
        // A value of -1 or the current position is ignored, so there is no redundant repaint or
        // scroll.
        if (position == -1 || position == selectedPos) {
            return;
        }
        // The old row is notified before the index changes so it repaints in the inactive color;
        // the new row then repaints white.
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
        categoryRecyclerView.smoothScrollToPosition(selectedPos);
    }

    public void setSelectedCategory(Category category) {
        // Unlike setSelectedPosition, there is no same-position check, so a matching call still
        // repaints and scrolls.
        if (category == null) {
            return;
        }
        notifyItemChanged(selectedPos);
        // Every item is scanned by id: if several share an id, the last match wins, and if none
        // match, selectedPos stays as it was and that row is scrolled to again.
        for (Category item : categories) {
            if (item.getId().equals(category.getId())) {
                selectedPos = categories.indexOf(item);
            }
        }
        notifyItemChanged(selectedPos);
        categoryRecyclerView.smoothScrollToPosition(selectedPos);
    }


}
