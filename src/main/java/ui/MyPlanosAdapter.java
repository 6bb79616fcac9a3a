/*
 * Binds each started plan's CardItem to a row with its title, a progress bar and a percentage
 * text, both taken from menuIndex. A tap hands the item to CardAdapter.openPlan. Row ids come from
 * the item's tag, so a host that turns on stable ids keeps each row matched to its plan.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

import app.bible.ui.CardItem;

/**
 * "My plans": the plans started, each with the percentage of its days read (menuIndex). A tap
 * opens the plan like a card of the catalogue.
 */
public class MyPlanosAdapter extends RecyclerView.Adapter<MyPlanosAdapter.PlanoHolder> {

    private final List<CardItem> items;
    private final Context context;

    public MyPlanosAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static class PlanoHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ProgressBar progress;
        final TextView percent;

        PlanoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.plan_my_title);
            progress = view.findViewById(R.id.plan_my_progress);
            percent = view.findViewById(R.id.plan_my_percent);
        }
    }

    @Override
    public PlanoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanoHolder(LayoutInflater.from(context).inflate(R.layout.plan_my_plano_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanoHolder holder, int position) {
        final CardItem item = items.get(position);
        holder.title.setText(item.title);
        // The same menuIndex drives both the bar and the plan_porcentagem text: for example, 40
        // sets the bar to 40 and formats the text with 40.
        holder.progress.setProgress(item.menuIndex);
        holder.percent.setText(context.getString(R.string.plan_porcentagem, item.menuIndex));
        // The item is captured at bind time in a final local, so a tap opens the plan this row was
        // bound to.
        holder.itemView.setOnClickListener(v -> CardAdapter.openPlan(context, item));
    }

    @Override
    public long getItemId(int position) {
        // A tagged plan keeps the id tag.hashCode() wherever it moves in the list; an untagged one
        // takes its current position, for example 3.
        String tag = items.get(position).tag;
        return tag == null ? position : tag.hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
