/*
 * Lists ItemData entries inflated from item_niv_01. Each row has a name, an icon whose visibility
 * comes from startPosition, and a progress bar whose value is endPosition and whose visibility is
 * count. Short and long presses on a row end in the same VersionClickListener call with the row
 * position, and the long-press flag is discarded.
 */
package app.bible.ui;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

public class VersionAdapter2 extends RecyclerView.Adapter<VersionAdapter2.VersionHolder> {
    public List<ItemData> items;

    /**
     * Only read at bind to set a row's activated state; filling it is left to callers.
     */
    public SparseBooleanArray selectedItems;

    private VersionClickListener listener;

    /**
     * Rejecting a null list up front keeps getItemCount from throwing later.
     */
    public VersionAdapter2 (List<ItemData> modelData, VersionClickListener listenerX) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listenerX;
        this.items = modelData;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public VersionAdapter2.VersionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_niv_01, parent, false);
        return new VersionHolder(view);
    }

    @Override
    public void onBindViewHolder(VersionHolder holder, int position) {
        final ItemData item = items.get(position);
        holder.title.setText(String.valueOf(item.title));
        // startPosition and count go directly to setVisibility, so they must carry View.VISIBLE,
        // INVISIBLE or GONE.
        holder.icon.setVisibility(item.startPosition);
        holder.icon.setImageDrawable(item.normalIcon);
        // ProgressBar clamps values outside the bar's range.
        holder.progress.setProgress(item.endPosition);
        holder.progress.setVisibility(item.count);
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Rebound on every bind; the pos passed in is the holder's position at click time, not at
        // bind time.
        holder.setListener(new VersionHolder.ClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                listener.onItemClick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface VersionClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Forwards both click kinds to the listener set in onBindViewHolder, which is attached before
     * the row can be tapped.
     */
    public static final class VersionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView title;
        public ImageView icon;
        public ProgressBar progress;
        private ClickListener listener;

        public VersionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_name);
            icon = (ImageView) itemView.findViewById(R.id.img_name);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public interface ClickListener{
            public void onItemClick(View v, int pos, boolean isLongClick);
        }

        public void setListener(ClickListener listner){
            this.listener = listner;
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemClick(v, getPosition(), true);
            // Returning true consumes the long press, so onClick is not also called.
            return true;
        }
    }
}
