/*
 * Shows CardItem2 entries as title-and-note cards and sends each tap to one of two screens.
 * Binding stores the item's verses and its note as tags on the card. The click handler checks
 * whether the note tag contains "RP": if so it opens InboxDetailActivity with the item's title and
 * verses, and otherwise it opens PersonagensInsideActivity with the verses. Rows come from items,
 * which setItems replaces with a copy before refreshing the whole list.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;

import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class CharacterCardAdapter extends RecyclerView.Adapter<CharacterCardAdapter.CharacterCardViewHolder> {

    /**
     * Held by reference from the constructor; setItems swaps in a private copy.
     */
    private List<CardItem2> items;
    public Context context;

    private SharedPreferences prefs;

    /**
     * Loads the "Options" preferences, with R.string.versaob as the fallback for the "versaob"
     * key.
     */
    public CharacterCardAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;

        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String nomeversao = prefs.getString("versaob", this.context.getString(R.string.versaob));
        SharedPreferences.Editor editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(CharacterCardViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final CardItem2 item = items.get(i);

        itemRowHolder.title.setText(item.title);
        itemRowHolder.note.setText(item.nota);
        // Tags are set again on each bind because holders are reused. The livro tag feeds the
        // character screen, and the versiculo tag, which holds the note, decides the route.
        itemRowHolder.cardView.setTag(R.string.livro, item.verses);
        itemRowHolder.cardView.setTag(R.string.versiculo, item.nota);

        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note must be non-null, because toString is called on the tag directly. The
                // match is a case-sensitive substring test, so a note of "xRPx" goes to the inbox
                // screen and "rp" goes to the character screen.
                if (view.getTag(R.string.versiculo).toString().contains("RP")) {

                    Intent inbox = new Intent(view.getContext(), InboxDetailActivity.class);
                    // This branch reads title and verses from the captured item rather than from
                    // tags, and sends "detail" as the tipo extra.
                    inbox.putExtra("titulo", item.title);
                    inbox.putExtra("conteudo", item.verses);
                    inbox.putExtra("tipo", "detail");
                    // CLEAR_TOP finishes any activities above an existing InboxDetailActivity in
                    // the task instead of stacking another copy on top.
                    inbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    view.getContext().startActivity(inbox);

                } else {
                    Intent personagensAPO = new Intent(view.getContext(), PersonagensInsideActivity.class);
                    personagensAPO.putExtra("item", String.valueOf(view.getTag(R.string.livro)));
                    personagensAPO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(personagensAPO);
                }
            }
        });


    }

    @Override
    public CharacterCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new CharacterCardViewHolder(v,context);
    }

    /**
     * Copies the list into a new ArrayList and redraws all rows, so later edits to the caller's
     * list do not affect the adapter.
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
     * Caches the title, note and card views found in the inflated layout.
     */
    public class CharacterCardViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView note;
        protected CardView cardView;

        public CharacterCardViewHolder(View view, final Context context) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.note = (TextView) view.findViewById(R.id.nota);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

}
