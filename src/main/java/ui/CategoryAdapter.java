/*
 * Binds each CardItem's title into a row inflated from plan_category_item, and reports a tap as
 * that row's position through an optional listener set after construction. The list is kept as
 * passed in, so the row count and titles follow the caller's list.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

import app.bible.ui.CardItem;

/**
 * The category names of the plans catalogue; a tap tells the listener which category was picked.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    public interface OnCategoryClickListener {
        void onCategorySelected(int which);
    }

    private final List<CardItem> items;
    private final Context context;
    private OnCategoryClickListener listener;

    public CategoryAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Taps read this field when they happen, so a listener set or replaced after binding still
     * applies; while it is null, taps do nothing.
     */
    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView title;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.plan_category_title);
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.plan_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        holder.title.setText(items.get(position).title);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows can
            // move; NO_POSITION, as during a removal, is skipped.
            int which = holder.getAdapterPosition();
            if (listener != null && which != RecyclerView.NO_POSITION) {
                listener.onCategorySelected(which);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
