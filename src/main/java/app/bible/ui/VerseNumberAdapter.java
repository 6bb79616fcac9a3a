/*
 * Shows the numbers 1 to count as tappable cells and colours the text by a theme mode. When
 * showRead is set, it marks read cells with one of two images and bolds the cell whose number
 * equals the stored "cap" value. The read flags come once, in the constructor, from "Options" keys
 * of the form "read_<book>_<n>", so later changes appear only in a new adapter. Taps pass the
 * 0-based position to the listener.
 */
package app.bible.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.ArrayList;
import java.util.List;

public class VerseNumberAdapter extends RecyclerView.Adapter<VerseNumberAdapter.VerseNumberHolder> {

    private List<String> numbers;
    private List<Boolean> verseRead;
    private Integer mode;
    private Integer currentChapter;
    private Boolean showRead;
    private OnVerseClickListener listener;
    private SharedPreferences prefs;

    public VerseNumberAdapter(int count, Integer mode, Boolean showRead, Context context, String book, OnVerseClickListener itemClickListener) {

        this.mode = mode;
        // The lists get capacity count. verseRead is filled only when showRead is true and is read
        // only under that same condition.
        numbers = new ArrayList<>(count);
        verseRead = new ArrayList<>(count);
        this.showRead = showRead;
        this.prefs = context.getSharedPreferences("Options", 0);
        this.currentChapter = prefs.getInt("cap", 1);
        // For example, count 3 with book "Gen" gives labels "1", "2", "3" and reads the keys
        // read_Gen_1 to read_Gen_3. A missing key counts as unread.
        for (int i = 0; i < count; ++i) {
            numbers.add(String.valueOf(i + 1));
            if (showRead) {
                boolean readed = prefs.getBoolean("read_" + book + "_" +  (i +1), false);
                if (readed)
                    verseRead.add(true);
                else
                    verseRead.add(false);
            }
        }
        listener = itemClickListener;
    }

    public interface OnVerseClickListener {
        void onItemClick(View view, int position);
    }

    private void handleClick(int position, View v) {
        listener.onItemClick(v, position);
    }

    @Override
    public void onBindViewHolder(final VerseNumberHolder holder, int position) {
        String verse = numbers.get(position);
        holder.text.setText(verse);
        // mode is unboxed for these comparisons, so it must not be null. Modes 1 and 15 get white
        // text, and every other mode gets biblia_texto.
        if(mode == 1 || mode == 15){
            holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.white));
        }
        else if(mode == 0) {
            holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.biblia_texto));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), R.color.biblia_texto));
        }

        if (showRead) {
            // Labels are position + 1, so a stored "cap" of 5 bolds position 4, labelled "5".
            if (currentChapter == (position + 1))
                holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);

            // Read cells in modes 1 and 15 show blackImage, and all other modes show image. Unread
            // cells hide both.
            if (verseRead.get(position)) {
                if(mode == 1 || mode == 15){
                    holder.blackImage.setVisibility(View.VISIBLE);
                }
                else {
                    holder.image.setVisibility(View.VISIBLE);
                }
            } else {
                holder.image.setVisibility(View.GONE);
                holder.blackImage.setVisibility(View.GONE);
            }
        }

        // The listener receives the bind-time position, which is the label minus one.
        holder.text.setOnClickListener(view -> handleClick(position, view));

    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public VerseNumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new VerseNumberHolder(view);
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class VerseNumberHolder extends RecyclerView.ViewHolder {
        protected TextView text;
        protected ImageView image;
        protected ImageView blackImage;

        public VerseNumberHolder(View v) {
            super(v);
            this.text = v.findViewById(com.pelnevio.bibleoffline_ko.R.id.text);
            this.image = v.findViewById(R.id.image);
            this.blackImage = v.findViewById(R.id.imageblack);
        }
    }
}
