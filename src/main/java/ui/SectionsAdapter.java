/*
 * Binds each ItemData to a card_progresso_secao row and forwards taps, with the row's current
 * position, to the listener given at construction. The bar value comes from parsing the summary
 * string, not from a numeric field. A null list shows no rows. Section rows and book rows share
 * one holder layout; only the title weight differs.
 */
package ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

import app.bible.ui.ItemData;

/**
 * Rows of the reading progress: one per section, then one per book. Each shows the name
 * (title), the percentage read (summary, "NN%") as text and bar, and the chapters read of the
 * total (label). Section rows carry no book code (description) and are shown in bold.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionHolder> {

    private final List<ItemData> items;
    private final ItemClickListener listener;

    public SectionsAdapter(List<ItemData> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_progresso_secao, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, int position) {
        ItemData item = items.get(position);
        holder.title.setText(item.title);
        // The weight is set on every bind, not only for sections, because a recycled holder would
        // otherwise keep the weight of the row it showed before.
        holder.title.setTypeface(null, item.description == null ? Typeface.BOLD : Typeface.NORMAL);
        holder.percent.setText(item.summary);
        holder.chapters.setText(item.label);
        // The bar takes the number in the summary, so "75%" sets it to 75; text that does not
        // parse leaves the bar at 0.
        holder.bar.setProgress(percentOf(item.summary));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so that a moved row reports where it is now;
                // taps that give NO_POSITION are ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    /**
     * Removes every percent sign and the surrounding blanks before parsing, so " 42 % " gives 42.
     * A null summary, empty text or "4.5%" throws, and the catch turns that into 0.
     */
    private static int percentOf(String summary) {
        try {
            return Integer.parseInt(summary.replace("%", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView percent;
        final TextView chapters;
        final ProgressBar bar;

        SectionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.progresso_secao_titulo);
            percent = itemView.findViewById(R.id.progresso_secao_percentual);
            chapters = itemView.findViewById(R.id.progresso_secao_capitulos);
            bar = itemView.findViewById(R.id.progresso_secao_barra);
        }
    }
}
