/*
 * Lists dictionary entries as cards with a title, an optional subtitle and a letter badge drawn
 * from the note text, and opens DicionarioInsideActivity on a tap. Binding writes the word (the
 * title) and its text (the verses) onto the card as tags. The static openDictionary reads both
 * back, so it needs no reference to the adapter or the item. Rows come from items, which setItems
 * replaces with a copy before refreshing.
 */
package app.cards;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;

import app.bible.ui.LetterDrawable;
import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class DictionaryCardAdapter extends RecyclerView.Adapter<DictionaryCardAdapter.DictionaryCardViewHolder> {

    private List<CardItem2> items;
    public Context context;

    private SharedPreferences prefs;

    public DictionaryCardAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;

        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String nomeversao = prefs.getString("versaob", this.context.getString(R.string.versaob));
        SharedPreferences.Editor editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(DictionaryCardViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final CardItem2 mainitem = items.get(i);

        itemRowHolder.title.setText(mainitem.title);
        // The badge is a LetterDrawable built from the note, tinted with the icon_colors colour
        // and set as the background of the ImageView whose id is nota.
        itemRowHolder.background.setBackground(new LetterDrawable(mainitem.nota, ContextCompat.getColor(context, R.color.icon_colors)));

        // Items that have a subtitle get a bold title and a visible subtitle view.
        if (mainitem.subtitle != null) {
            itemRowHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            itemRowHolder.subtitle.setText(mainitem.subtitle);
            itemRowHolder.subtitle.setVisibility(View.VISIBLE);
        }

        // Here the livro tag holds the title, which openDictionary sends as the "palavra" extra;
        // the versiculo tag holds the verses, sent as "texto".
        itemRowHolder.cardView.setTag(R.string.livro, mainitem.title);
        itemRowHolder.cardView.setTag(R.string.versiculo, mainitem.verses);

        // The lambda passes the tapped card to openDictionary, which reads the two tags set just
        // above.
        itemRowHolder.cardView.setOnClickListener((v)->openDictionary(v));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DictionaryCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardtemaslayout, viewGroup, false);
        return new DictionaryCardViewHolder(v,context);
    }

    /**
     * Copies the list into a new ArrayList, so the caller's later edits do not reach the adapter,
     * then redraws all rows.
     */
    public void setItems(List<CardItem2> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The background ImageView is looked up by the id nota and receives the letter badge during
     * binding.
     */
    public class DictionaryCardViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView subtitle;
        protected ImageView background;
        protected CardView cardView;

        public DictionaryCardViewHolder(View view, final Context context) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.title);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle);
            this.background = (ImageView) view.findViewById(R.id.nota);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }

    }

    /**
     * Static, so it depends only on the tapped view. It logs the text tag, then starts
     * DicionarioInsideActivity with the title as "palavra" and the verses as "texto".
     * String.valueOf turns a missing tag into "null", and NEW_TASK allows the start from a context
     * that is not an activity.
     */
    private static void openDictionary(View view) {
        Log.v("Cliquei Card", String.valueOf(view.getTag(R.string.versiculo)));
        Intent openDictionary = new Intent(view.getContext(), DicionarioInsideActivity.class)
                .putExtra("palavra", String.valueOf(view.getTag(R.string.livro)))
                .putExtra("texto", String.valueOf(view.getTag(R.string.versiculo)));
        openDictionary.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(openDictionary);
    }

}
