/*
 * Shows prayer entries as cards with a title and a done icon whose tint follows each item's lida
 * flag. onCreateViewHolder inflates the prayer-card layout, and onBindViewHolder sets the title,
 * stores the verses as tags and tints the icon. The item list is the one passed to the
 * constructor, held by reference, so the adapter must be notified after the caller changes that
 * list.
 */
package app.cards;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import app.model.CardItem2;

import java.util.List;

public class PrayerCardAdapter extends RecyclerView.Adapter<PrayerCardAdapter.PrayerCardViewHolder> {

    private List<CardItem2> items;
    public Context context;

    private SharedPreferences prefs;

    /**
     * Opens the "Options" preferences, reading "versaob" with the R.string.versaob resource as the
     * fallback.
     */
    public PrayerCardAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;

        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        String nomeversao = prefs.getString("versaob", this.context.getString(R.string.versaob));
        SharedPreferences.Editor editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(PrayerCardViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final CardItem2 mainitem = items.get(i);

        itemRowHolder.title.setText(mainitem.title);
        // Both tags hold the verses and are refreshed on every bind.
        itemRowHolder.cardView.setTag(R.string.livro, mainitem.verses);
        itemRowHolder.cardView.setTag(R.string.versiculo, mainitem.verses);

        // Both branches set a tint, so a recycled holder never keeps the previous item's colour:
        // primary_blue when lida is true, transparent_black otherwise. SRC_IN keeps the icon's
        // shape and replaces its colours with the tint.
        if (mainitem.lida) itemRowHolder.doneImage.setColorFilter(ContextCompat.getColor(itemRowHolder.cardView.getContext(), R.color.primary_blue), PorterDuff.Mode.SRC_IN);
        else itemRowHolder.doneImage.setColorFilter(ContextCompat.getColor(itemRowHolder.cardView.getContext(), R.color.transparent_black), PorterDuff.Mode.SRC_IN)
        ;


        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    @Override
    public PrayerCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardoracaolayout, viewGroup, false);
        return new PrayerCardViewHolder(v,context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the title, done image and card view once per inflated card.
     */
    public class PrayerCardViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected ImageView doneImage;
        protected CardView cardView;

        public PrayerCardViewHolder(View view, final Context context) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.doneImage = (ImageView) view.findViewById(R.id.imagedone);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }


}
