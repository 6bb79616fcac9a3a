/*
 * Shows a list of CardItem2 entries as cards with a title and a note, and opens
 * IntroCapituloAPOActivity when a card is tapped. onCreateViewHolder inflates the study-card
 * layout, and onBindViewHolder fills the texts and stores the item's verses on the card as a view
 * tag. The click handler reads that tag back to build the launch intent. Counting and binding both
 * read items, so data should be swapped through setItems, which also refreshes the list.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity;

import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class ChapterCardAdapter extends RecyclerView.Adapter<ChapterCardAdapter.ChapterCardViewHolder> {

    /**
     * Kept by reference from the constructor, so edits the caller makes to that list show here
     * only after a notify call; setItems keeps its own copy instead.
     */
    private List<CardItem2> items;

    public Context context;

    private SharedPreferences prefs;

    /**
     * Opens the "Options" preferences file and reads the "versaob" key, falling back to the
     * R.string.versaob resource when the key is absent.
     */
    public ChapterCardAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;

        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String nomeversao = prefs.getString("versaob", this.context.getString(R.string.versaob));
        SharedPreferences.Editor editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(ChapterCardViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final CardItem2 mainitem = items.get(i);

        itemRowHolder.title.setText(mainitem.title);
        itemRowHolder.note.setText(mainitem.nota);
        // Both tags hold the verses, and the click handler reads only the livro one, so the
        // launched screen receives verses under the "livro" extra. Tags are set on every bind
        // because RecyclerView reuses holders for other positions.
        itemRowHolder.cardView.setTag(R.string.livro, mainitem.verses);
        itemRowHolder.cardView.setTag(R.string.versiculo, mainitem.verses);

        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vaitexto = new Intent(view.getContext(), IntroCapituloAPOActivity.class);
                // String.valueOf turns a missing tag into the text "null" instead of throwing.
                vaitexto.putExtra("livro", String.valueOf(view.getTag(R.string.livro)));
                // NEW_TASK is required when startActivity is called on a context that is not an
                // activity, which the view's context may be.
                vaitexto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(vaitexto);
            }
        });


    }

    @Override
    public ChapterCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new ChapterCardViewHolder(v,context);
    }

    /**
     * Copies the given list into a fresh ArrayList, so later edits by the caller do not reach the
     * adapter, then redraws every row; a null argument makes addAll throw.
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
     * Looks up the title, note and card views once per inflated card, so binding does not search
     * the layout again.
     */
    public class ChapterCardViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView note;
        protected CardView cardView;

        public ChapterCardViewHolder(View view, final Context context) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.note = (TextView) view.findViewById(R.id.nota);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }



}
