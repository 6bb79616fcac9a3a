/*
 * Shows CardItem2 results as cards with a title, an optional subtitle and a letter icon, and sends
 * a tap to one of two places depending on the activity that hosts the view. Inside a host whose
 * class name contains "dicionario", the tapped book, chapter and verse are written to the
 * "Options" preferences, a backup is requested, and the main reading activity opens in its drawer
 * or plain form. In any other host, the card's title and verses tags are passed as extras to
 * TemasInsideActivity. The constructor creates the preferences, the editor and the backup manager
 * once, and every click uses those same objects.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasInsideActivity;

import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class DictionaryResultAdapter
        extends RecyclerView.Adapter<DictionaryResultAdapter.DictionaryResultHolder> {

    private List<CardItem2> items;

    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor editor;
    public Context context;

    public DictionaryResultAdapter(List<CardItem2> items, Context context) {
        this.items = items;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        String mPreference = "Options";
        // Mode 0 is Context.MODE_PRIVATE. The "Options" file is the one the reading activities
        // share through the "livro", "cap" and "ver" keys.
        this.prefs = this.context.getSharedPreferences(mPreference, 0);
        prefs.getString("versaob", this.context.getString(R.string.versaob));
        this.editor = this.prefs.edit();
    }

    private void openResult(CardItem2 item, View view) {
        Intent intent;
        // getClass().toString() returns "class " followed by the fully qualified name. The
        // case-sensitive substring test therefore also matches on package names.
        if (view.getContext().getClass().toString().contains("dicionario")) {

            editor.putString("livro", item.livro);
            editor.putInt("cap", item.cap);
            editor.putInt("ver", item.ver);
            // commit() writes synchronously before dataChanged() asks the backup service to
            // schedule a backup and before the next activity starts.
            editor.commit();
            backupManager.dataChanged();

            Integer escolheumenu;
            // A missing key defaults to 1, so the drawer variant opens unless another value was
            // stored.
            escolheumenu = prefs.getInt("escolheumenu", 1);


            intent = new Intent(view.getContext(), YourAppMainActivity.class);
            if (escolheumenu == 1) {
                intent = new Intent(view.getContext(), YourAppMainActivityDrawer.class);
            }
            view.getContext().startActivity(intent);

        } else {
            intent = new Intent(view.getContext(), TemasInsideActivity.class);
            // Concatenating with "" turns a missing tag into the string "null" rather than a null
            // extra.
            intent.putExtra("palavra", view.getTag(R.string.livro) + "");
            intent.putExtra("verses", view.getTag(R.string.versiculo) + "");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            view.getContext().startActivity(intent);
        }
    }


    @Override
    public void onBindViewHolder(final DictionaryResultHolder holder, int position) {
        final CardItem2 CardItem2 = items.get(position);

        holder.title.setText(CardItem2.title);

        // A new drawable is built on every bind from the item's nota text, in the icon_colors
        // colour.
        LetterDrawable drawable = new LetterDrawable(CardItem2.nota, ContextCompat.getColor(context, R.color.icon_colors));
        holder.noteIcon.setBackground(drawable);

        // Only a non-null subtitle changes the row: the title becomes bold and the subtitle view
        // becomes visible.
        if (CardItem2.subtitle != null) {
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.subtitle.setText(CardItem2.subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // These tags are what openResult's non-dictionary branch reads back from the clicked view.
        holder.cardView.setTag(R.string.livro, CardItem2.title);
        holder.cardView.setTag(R.string.versiculo, CardItem2.verses);
        holder.cardView.setOnClickListener(view -> openResult(CardItem2, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DictionaryResultHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView subtitle;
        protected ImageView noteIcon;
        protected CardView cardView;

        public DictionaryResultHolder(View itemView, Context context) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_ko.R.id.title);
            this.subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            this.noteIcon = (ImageView) itemView.findViewById(R.id.nota);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    @Override
    public DictionaryResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardtemaslayout, parent, false);
        return new DictionaryResultHolder(view, this.context);
    }


    /**
     * Copies newItems into a fresh list, so later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged then rebinds every visible row.
     */
    public void replaceItems(List<CardItem2> newItems) {
        items = new ArrayList<>();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
