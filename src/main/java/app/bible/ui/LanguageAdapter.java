/*
 * Shows ItemData rows with a name, an icon and a progress bar, reusing the item's int fields as
 * view settings: startPosition and count as visibility flags, endPosition as progress. Taps and
 * long presses on a row both reach the LanguageClickListener with the row position, and whether
 * the press was long is dropped.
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

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder>{
    public List<ItemData> items;

    /**
     * Positions set true here render their row activated; this class only reads it.
     */
    public SparseBooleanArray selectedItems;

    private LanguageClickListener listener;

    /**
     * The null check keeps getItemCount and onBindViewHolder from failing later; listenerX
     * receives every row's clicks.
     */
    public LanguageAdapter (List<ItemData> modelData, LanguageClickListener listenerX) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listenerX;
        this.items = modelData;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public LanguageAdapter.LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intem_lang_03, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        final ItemData item = items.get(position);
        holder.title.setText(String.valueOf(item.title));
        // Passed straight to setVisibility, so startPosition must hold View.VISIBLE, INVISIBLE or
        // GONE; count below follows the same rule.
        holder.icon.setVisibility(item.startPosition);
        holder.icon.setImageDrawable(item.normalIcon);
        // ProgressBar clamps the value to its range, so an endPosition above the max shows a full
        // bar.
        holder.progress.setProgress(item.endPosition);
        holder.progress.setVisibility(item.count);
        holder.itemView.setActivated(selectedItems.get(position, false));

        // A fresh callback is attached on each bind so a recycled holder reports to this adapter's
        // listener.
        holder.setListener(new LanguageHolder.ClickListener() {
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

    public interface LanguageClickListener {
        public void onItemClick(View view, int position);
    }

    public static final class LanguageHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView title;
        public ImageView icon;
        public ProgressBar progress;
        private ClickListener listener;

        public LanguageHolder(View itemView) {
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
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }
}
