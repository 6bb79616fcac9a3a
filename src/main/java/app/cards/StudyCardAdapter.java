/*
 * Shows CardItem2 entries as title-and-note cards and opens EstudosInsideActivity for the tapped
 * one. onBindViewHolder fills the text views and stores the item's verses as a tag on the card,
 * and the click handler passes that tag on as the "item" extra. Counting and binding both read
 * items, and setItems replaces it with a copy before refreshing every row.
 */
package app.cards;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;

import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class StudyCardAdapter extends RecyclerView.Adapter<StudyCardAdapter.StudyCardViewHolder> {

    /**
     * The constructor keeps the caller's list by reference, while setItems stores a private copy.
     */
    private List<CardItem2> items;
    public Context context;

    private SharedPreferences prefs;

    /**
     * Opens the "Options" preferences and reads "versaob", falling back to the R.string.versaob
     * resource.
     */
    public StudyCardAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;

        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String nomeversao = prefs.getString("versaob", this.context.getString(R.string.versaob));
        SharedPreferences.Editor editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(StudyCardViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final CardItem2 mainitem = items.get(i);

        itemRowHolder.title.setText(mainitem.title);
        itemRowHolder.note.setText(mainitem.nota);
        // Both tags get the verses, but only the livro tag is read on click. They are reset on
        // every bind because holders are reused for other positions.
        itemRowHolder.cardView.setTag(R.string.livro, mainitem.verses);
        itemRowHolder.cardView.setTag(R.string.versiculo, mainitem.verses);

        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent estudosInside = new Intent(view.getContext(), EstudosInsideActivity.class);
                // String.valueOf gives "null" for a missing tag instead of throwing, and NEW_TASK
                // lets the start work from a context that is not an activity.
                estudosInside.putExtra("item", String.valueOf(view.getTag(R.string.livro)));
                estudosInside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(estudosInside);
            }
        });


    }

    @Override
    public StudyCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new StudyCardViewHolder(v,context);
    }

    /**
     * Copies the list into a new ArrayList, so the caller's later edits do not reach the adapter,
     * then redraws every row; a null list makes addAll throw.
     */
    public void setItems(List<CardItem2> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title, note and card views of the inflated card.
     */
    public class StudyCardViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView note;
        protected CardView cardView;

        public StudyCardViewHolder(View view, final Context context) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.note = (TextView) view.findViewById(R.id.nota);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

}
