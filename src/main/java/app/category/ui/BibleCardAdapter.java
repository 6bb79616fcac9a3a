package app.category.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.CheckViewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.VerseModel;

import app.bible.ui.AppUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BibleCardAdapter extends RecyclerView.Adapter<BibleCardAdapter.CardViewHolder> {
    /**
     * Static, so every adapter instance shares one listener and the most recent setListener call
     * replaces it for all of them.
     */
    private static ItemListener listener;

    /**
     * Held by reference as passed to the constructor; markChapterRead changes the readchapter
     * field of items inside it in place.
     */
    private List<VerseModel> items;


    public Context context;
    /**
     * The "Options" preference file, opened once in the constructor and used both to read and to
     * write read-progress and note keys.
     */
    private SharedPreferences prefs;

    /**
     * A single editor created in the constructor and reused for every write; changes only land
     * when commit is called.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Read once from "espac" (default 5) and applied as the bottom padding of every plain verse
     * card, so later changes to that preference are not seen by this adapter.
     */
    private Integer bottomPadding;
    private final Executor executor = Executors.newSingleThreadExecutor();




    /**
     * Maps a version code to the page for that translation; codes not listed do nothing. "msgpt"
     * opens an in-app activity with tipo=prefacio instead of a browser. Any exception from
     * startActivity, such as no app being able to handle the link, is swallowed.
     */
    private void openBibleSite(String version) {
        try {
            if (version.contentEquals("kja")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.bibliakingjames.com.br/"));
                context.startActivity(browserIntent);
            }
            if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.almeidarecebida.org/"));
                context.startActivity(browserIntent);
            }
            if (version.contentEquals("ntlh") || version.contentEquals("arc") || version.contentEquals("naa") || version.contentEquals("ara") ||
                    version.contentEquals("rc69")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.sbb.com.br/ofertar"));
                context.startActivity(browserIntent);
            }
            if (version.contentEquals("acf")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://biblias.com.br/sobre"));
                context.startActivity(browserIntent);
            }
            if (version.contentEquals("msgpt")) {
                Intent browserIntent = new Intent(context,
                        IntroducaoMsgActivity.class);
                browserIntent.putExtra("tipo", "prefacio");
                context.startActivity(browserIntent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the "ara" code has a shop link; every other code does nothing.
     */
    private void openShopLink(String version) {
        if (version.contentEquals("ara")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://bibliafalada.comprasegura.net.br"));
            context.startActivity(browserIntent);
        }
    }

    /**
     * Reads any saved note under "anotacoes_<bookIndex>_<cap>_<verse>" (book index 0, chapter 3,
     * verse "16" gives "anotacoes_0_3_16") and passes it, with the verse text, to the notes
     * editor. The context must be an Activity because of the casts below.
     */
    private void openNotes(String livro, Integer cap, String versiculo, String texto) {
        // Note Edit
        String anotacao = prefs.getString("anotacoes_" + AppUtils.getBookIndex(livro) + "_" + cap + "_" + versiculo, "");
        Intent intent = new Intent(context, AnotacoesNew.class);
        intent.putExtra("livrod", livro);
        intent.putExtra("capd", cap);
        intent.putExtra("verd", versiculo);
        intent.putExtra("shareText", texto);
        intent.putExtra("shareText1", versiculo);
        intent.putExtra("shareText3", anotacao);
        Log.v("NotesDebug", ((Activity) context).getLocalClassName());
        // When the host screen is NewPlanoTexto, the editor is started for a result with that
        // screen's request code so the plan screen is told when editing ends; everywhere else it
        // is a plain start.
        if (((Activity) context).getLocalClassName().contains("NewPlanoTexto")) {
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "all365day");
            ((android.app.Activity) context).startActivityForResult(intent, NewPlanoTexto.Companion.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    private void onCopyrightClick(VerseModel verse, View view) {
        openBibleSite(verse.linguaBan);
    }

    private void onAudioCopyClick(VerseModel verse, View view) {
        openShopLink(verse.linguaBan);
    }

    /**
     * The analytics event is best effort; if logging fails, the link still opens.
     */
    private void onNvtClick(VerseModel verse, View view) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("clickNVT", bundle);
        } catch (Exception ignored) {
        }
        AppUtils.openNvtLink(context, verse.readkey, verse.titulo);
    }

    /**
     * The card and its button run the same toggle, so tapping either marks the chapter read or
     * unread.
     */
    private void onReadButtonClick(CardViewHolder holder, VerseModel verse, int i, View view) {
        markChapterRead(holder.inviteButton, verse.cap, verse.livro, verse.linguaBan, verse.readkey, verse.readtotalkey, verse.readchapter, i);
    }

    private void onReadTextClick(CardViewHolder holder, VerseModel verse, int i, View view) {
        markChapterRead(holder.inviteButton, verse.cap, verse.livro, verse.linguaBan, verse.readkey, verse.readtotalkey, verse.readchapter, i);
    }

    private void onNotesClick(VerseModel verse, View view) {
        openNotes(verse.livro, verse.cap, verse.versiculo, verse.texto);
    }


    /**
     * The toggle is decided by the stored value under readkey, not by the readchap argument. It
     * flips that flag, updates the item at index i, relabels the button, recounts the book's read
     * chapters, and opens CheckViewActivity only when the chapter has just become read.
     */
    private void markChapterRead(Button button, Integer cap, String livro, String linguaBan, String readkey, String readtotalkey, Boolean readchap, int i) {
        Boolean readc = prefs.getBoolean(readkey, false);
        String[] livrosN = AppUtils.getBookNames(linguaBan, context);
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, livro + "_" + cap);
            bundle.putString("versionsid", linguaBan);
            mFirebaseAnalytics.logEvent("readchapter", bundle);
        } catch (Exception ignored) {
        }
        Boolean nowRead;
        // Previously read, so this tap clears it.
        if (readc) {
            VerseModel verseModel = items.get(i);
            nowRead = false;
            verseModel.readchapter = nowRead;

            prefsEditor.putBoolean(readkey, false);
            android.util.Log.v("Read", readkey);

            // Same label onBindViewHolder shows for a chapter that is not read.
            button.setText(context.getString(R.string.progress_lido));
        } else {
            VerseModel verseModel = items.get(i);
            nowRead = true;
            verseModel.readchapter = nowRead;
            android.util.Log.v("Read", readkey);
            prefsEditor.putBoolean(readkey, true);

            // Same label onBindViewHolder shows for a chapter that is read.
            button.setText(context.getString(R.string.progress_naolido));
        }
        // Committing before the recount matters: the loop below reads through prefs, which only
        // reflects the new flag once it has been committed.
        prefsEditor.commit();
        // READ TOTAL
        int total = 0;
        // Counts keys "read_<livro>_1" through "read_<livro>_<chapterCount>". For a three-chapter
        // book with chapters 1 and 3 marked, total is 2. The chapter just toggled is only counted
        // if readkey follows this same key form.
        for (int x = 1; x <= AppUtils.getChapterCount(livro); x++) {
            android.util.Log.v("Read - ", "read_" + livro + "_" + x);
            if (prefs.getBoolean("read_" + livro + "_" + x, false)) {
                total += 1;
            }
        }
        prefsEditor.putInt(readtotalkey, total);
        prefsEditor.commit();
        if (nowRead) {
            Intent intent = new Intent(context,
                    CheckViewActivity.class);
            // The display name comes from the localized book list for this version, indexed by the
            // book's position.
            intent.putExtra("livro", livrosN[AppUtils.getBookIndex(livro)]);
            intent.putExtra("cap", cap);
            intent.putExtra("readtotal", total);
            context.startActivity(intent);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        if (items.get(pos).copyright)
            return 2;
        if (items.get(pos).audiocopy)
            return 6;
        if (items.get(pos).read)
            return 3;
        if (items.get(pos).nvt)
            return 4;
        if (items.get(pos).publicidade)
            return 5;
        return 1;
    }

    /**
     * Every special type binds its few views and returns, so only plain verse cards reach the long
     * section below. Any exception is swallowed, which leaves the rest of that card unbound.
     */
    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        final VerseModel verse = items.get(position);
        try {

            if (verse.copyright) {
                holder.verseText.setText(verse.textoHTML);
                // The source page opened on tap is chosen from the item's linguaBan code.
                holder.card.setOnClickListener(valu -> onCopyrightClick(verse, valu));
                if (verse.texto == "") {
                    holder.card.setVisibility(View.INVISIBLE);
                }
                return;
            }

            if (verse.audiocopy) {
                holder.verseText.setText(verse.textoHTML);
                holder.card.setOnClickListener(valu -> onAudioCopyClick(verse, valu));
                if (verse.texto == "") {
                    holder.card.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // The NVT card shows the item's own text on its button, at the verse font size.
            if (verse.nvt) {
                holder.inviteButton.setText(verse.texto);
                holder.inviteButton.setTextSize(verse.fonte);
                holder.inviteButton.setOnClickListener(valu -> onNvtClick(verse, valu));
                return;
            }

            // The label is set from the item's readchapter flag. The bound position is captured by
            // both lambdas and later used by markChapterRead to update the item at that index.
            if (verse.read) {
                if (verse.readchapter) {
                    holder.inviteButton.setText(context.getString(R.string.progress_naolido));
                } else {
                    holder.inviteButton.setText(context.getString(R.string.progress_lido));
                }
                holder.card.setOnClickListener(valu -> onReadButtonClick(holder, verse, position, valu));
                holder.inviteButton.setOnClickListener(valu -> onReadTextClick(holder, verse, position, valu));
                return;
            }

            // Study screens pause and hide the ad. Otherwise a fresh request is loaded on every
            // bind, including when a holder is reused.
            if (verse.publicidade) {
                AdRequest adRequest = new AdRequest.Builder().build();
                if (verse.estudos) {

                    holder.adView.pause();

                    holder.adView.setVisibility(View.GONE);

                } else {
                    holder.adView.loadAd(adRequest);
                    holder.adView.setVisibility(View.VISIBLE);
                }
                return;
            }

            holder.verseText.setText(verse.notiHTML);

            // visibilidade is a View visibility constant applied to the layout, note icon, verse
            // and title. The icon and title are set again further down from the note and title
            // fields.
            holder.cardLayout.setVisibility(verse.visibilidade);
            holder.cardLayout.setPadding(0, 0, 0, bottomPadding);
            holder.editIcon.setVisibility(verse.visibilidade);
            holder.verseText.setVisibility(verse.visibilidade);
            holder.titleText.setVisibility(verse.visibilidade);
            holder.audioBar.setBackgroundColor(verse.corAccent);

            holder.audioBar.setVisibility(verse.audiobar);

            // The verse TextView's id becomes its adapter position, so position 7 gives id 7.
            holder.verseText.setId(position);
            holder.verseText.setTypeface(verse.tyfontes);

            // Only the "apostolica" version, at position 0, with at least one of personagens,
            // ofertas or estudos set, shows the shared tup view. Every other case hides the
            // container.
            if (verse.linguaBan.contentEquals("apostolica")) {
                if (position == 0) {
                    if (verse.personagens || verse.ofertas || verse.estudos) {

                        // Detach the shared view from any previous parent before adding it here
                        if (verse.tup.getParent() != null) {
                            ((ViewGroup) verse.tup.getParent()).removeView(verse.tup);
                        }

                        // A View can have only one parent, hence the detach above before adding it
                        // to this holder.
                        holder.apostolicLayout.addView(verse.tup);
                        holder.apostolicLayout.setVisibility(View.VISIBLE);

                    } else {
                        holder.apostolicLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.apostolicLayout.setVisibility(View.GONE);
                }

            } else {
                holder.apostolicLayout.setVisibility(View.GONE);
            }
            // TEXT_DIRECTION_ANY_RTL lays the text out right to left when it contains any strong
            // right-to-left character.
            if (Build.VERSION.SDK_INT >= 18) {
                holder.verseText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

            }
            holder.verseText.setTextSize(verse.fonte);

            holder.verseText.setBackgroundColor(verse.getBookmarkBack);
            holder.verseText.setTextColor(verse.getTextColor);
            // Hyphenation needs API 23 and is only turned on for very large fonts, 55 and up.
            if (Build.VERSION.SDK_INT >= 23 && verse.fonte >= 55) {
                holder.verseText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            }

            // A verse with a note gets an accent-tinted edit icon that opens the notes editor with
            // the saved note.
            if (verse.anotacoes != "") {
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setTag(position);
                holder.editIcon.setColorFilter(verse.corAccent);
                holder.editIcon.setOnClickListener(value -> onNotesClick(verse, value));

            } else {
                holder.editIcon.setVisibility(View.GONE);
            }


            if (verse.titulo != "") {

                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(Html.fromHtml(verse.titulo));
                // The title is drawn 3 units larger than the verse, so a font of 18 gives a title
                // of 18 + 3 = 21.
                holder.titleText.setTextSize(verse.fonte + 3);
                holder.titleText.setTypeface(verse.tyfontes);

                // Modes 1 and 15 get white titles and every other mode gets black.
                if (verse.modo == 1 || verse.modo == 15) {
                    holder.titleText.setTextColor(Color.WHITE);

                } else {
                    holder.titleText.setTextColor(Color.BLACK);
                }
                // Pixel padding of 50 above and below separates the title from the neighbouring
                // verses.
                holder.titleText.setPadding(0, 50, 0, 50);

            } else {

                holder.titleText.setVisibility(View.GONE);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The view-type code from getItemViewType selects the layout, and unknown codes fall back to
     * the plain verse card. Every layout uses the same holder, so lookups for views a layout lacks
     * are null. Binding stays safe only because each type touches just its own views.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView;
        switch (i) {

            case 1:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew, viewGroup, false);
                break;
            case 2:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew_copy, viewGroup, false);
                break;
            case 3:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew_read, viewGroup, false);
                break;
            case 4:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew_nvt, viewGroup, false);
                break;
            case 5:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew_ad_medium, viewGroup, false);
                break;
            case 6:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew_copyaudio, viewGroup, false);
                break;

            default:
                layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_mainnew, viewGroup, false);

        }

        return new CardViewHolder(layoutView, context);
    }

    /**
     * The preference file, the single editor and the padding value are all set up here once for
     * the adapter's lifetime.
     */
    public BibleCardAdapter(List<VerseModel> items, Context context) {
        this.items = items;
        this.context = context;
        new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.bottomPadding = prefs.getInt("espac", 5);

    }

    /**
     * Writes the static field, so it changes the listener for every instance.
     */
    public void setListener(ItemListener listener) {

        this.listener = listener;
    }

    /**
     * An inner class, so holders can reach the adapter's static listener. Each holder registers
     * itself as the click, long-click and touch handler of its whole item view.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, View.OnTouchListener {
        public TextView verseText;
        public TextView titleText;
        public LinearLayout cardLayout;
        public LinearLayout apostolicLayout;
        public ImageView editIcon;
        public Button inviteButton;
        public CardView card;
        public View audioBar;
        public AdView adView;

        public CardViewHolder(View itemLayoutView, Context context) {
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            itemLayoutView.setOnTouchListener(this);


            verseText = itemLayoutView.findViewById(R.id.mainnewverse);
            titleText = itemLayoutView.findViewById(R.id.mainnewtitulo);
            cardLayout = itemLayoutView.findViewById(R.id.mainnewlinear);
            apostolicLayout = itemLayoutView.findViewById(R.id.apostolicalinear);
            editIcon = itemLayoutView.findViewById(R.id.imageEdit);
            inviteButton = itemLayoutView.findViewById(R.id.btnappinvite);
            card = itemLayoutView.findViewById(R.id.mainnewcard);
            audioBar = itemLayoutView.findViewById(R.id.audioBar);
            adView = itemLayoutView.findViewById(R.id.cardad);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed or before the layout is updated, so listeners may receive -1.
            listener.onItemClick(getAdapterPosition(), v);

        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);

            // Returning false reports the long click as not consumed.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            listener.onItemTouch(getAdapterPosition(), v, event);

            // Returning false lets the item view process the touch itself, which is what still
            // produces the click and long-click callbacks above.
            return false;
        }


    }

    /**
     * Receives positions from getAdapterPosition, which index into the same list this adapter
     * renders.
     */
    public interface ItemListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);

        void onItemTouch(int position, View v, MotionEvent event);
    }


}
