/*
 * Binds a list of strings into a RecyclerView, one TextHolder per row, showing each as white 18sp
 * text on a background that changes colour from position 39 on. Taps are passed to the listener
 * given to the constructor, together with the row position. The adapter keeps a reference to the
 * caller's list rather than a copy.
 */
package app.bible.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

public class BookListAdapter2 extends RecyclerView.Adapter<TextHolder> {
    private OnItemClickListener clickListener;
    private List<String> items;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BookListAdapter2(List<String> items, Integer color2, OnItemClickListener itemClickListener) {
        this.items = items;
        this.clickListener = itemClickListener;
    }

    private void handleClick(int position, View v) {
        // The listener is called without a null check, so the constructor must receive a non-null
        // listener.
        this.clickListener.onItemClick(v, position);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, int position) {
        String book = this.items.get(position);

        holder.text.setText(book);
        holder.text.setTextSize(18.0f);
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.white));

        // Rows 0 to 38 get biblia_texto and rows 39 and above get icon_colors. Both branches set a
        // background, so a recycled holder never keeps the colour of the row it showed before.
        if(position>=39){
            holder.text.setBackgroundResource(R.color.icon_colors);
        }else{
            holder.text.setBackgroundResource(R.color.biblia_texto);
        }

        // The lambda captures the position from bind time, so a tap reports the row that was last
        // bound to this holder.
        holder.text.setOnClickListener(view -> handleClick(position, view));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new TextHolder(view);
    }
}
