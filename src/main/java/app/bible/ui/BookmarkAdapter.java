/*
 * Shows saved verse bookmarks as cards and wires each card's actions: opening the verse, copying,
 * sharing and deleting. onCreateViewHolder inflates one card layout per row, and onBindViewHolder
 * fills it from a VerseReference and stores what each button needs as view tags, so the click
 * handlers read those tags at click time instead of going back to the list. Opening a verse and
 * deleting one both write through the shared "Options" preferences editor and then signal the
 * BackupManager. Deleting goes through BookmarkClickListener and RemoveConfirmListener, which call
 * back into removeItem with the position captured at bind time.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an Activity: the constructor, the share dialog and the card click all cast it to
     * Activity.
     */
    final Context context;
    /**
     * Items are read back as VerseReference in onBindViewHolder; the caller's list is kept, not
     * copied, so removeItem shrinks it in place.
     */
    private List<Object> books;
    ViewGroup viewGroup;
    String versionName;
    ShareDialog shareIntentHelper;
    private SharedPreferences preferences;
    /**
     * Editor over the "Options" preferences, shared by the card-click handler and
     * RemoveConfirmListener; each commits right after its edits.
     */
    SharedPreferences.Editor highlightEditor;
    /**
     * Told after every commit through highlightEditor so the backup service can schedule a new
     * backup.
     */
    BackupManager backupManager;

    public BookmarkAdapter(final Context context, List<Object> columns, ViewGroup viewGroup) {

        this.context = context;
        this.books = columns;
        this.viewGroup = viewGroup;
        com.facebook.CallbackManager.Factory.create();
        // One dialog instance, reused for every Facebook share made from showShareDialog.
        shareIntentHelper = new ShareDialog((Activity) context);
        backupManager = new BackupManager(context);
        preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Falls back to the string resource; also the first path segment of the link built in
        // showShareDialog.
        versionName = preferences.getString("versaob", context.getString(R.string.versaob));
        AppUtils.applyVersion(versionName, context);
        highlightEditor = preferences.edit();
        boolean no_ads = preferences.getBoolean("compra_noads", false);
        String MarkerAmarelo = preferences.getString("MarkerAmarelo", context.getString(R.string.amarelo));
        String MarkerVermelho = preferences.getString("MarkerVermelho", context.getString(R.string.vermelho));
        String MarkerVerde = preferences.getString("MarkerVerde", context.getString(R.string.verde));
        String MarkerAzul = preferences.getString("MarkerAzul", context.getString(R.string.azul));
        String MarkerLaranja = preferences.getString("MarkerLaranja", context.getString(R.string.laranja));
        String MarkerRosa = preferences.getString("MarkerRosa", context.getString(R.string.rosa));
        String MarkerRoxo = preferences.getString("MarkerRoxo", context.getString(R.string.roxo));

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0, 8, 16 and so on report type 1, all others 0; for example position 9 gives
        // 0. onCreateViewHolder builds the same card for both.
        int TYPE = 0;
        if ((position % 8) == 0) {
            TYPE = 1;
        }
        return TYPE;
    }

    /**
     * Callers pass the position captured when the row was bound.
     */
    public void removeItem(int position1) {
        try {
            books.remove(position1);
            notifyItemRemoved(position1);
            // Rebinding every later row recreates its click listeners with shifted positions;
            // without it, after deleting row 2 the former row 3 would still remove position 3.
            notifyItemRangeChanged(position1, books.size());//Refresh
        } catch (Exception ex) {
            // If the remove fails, for example with a position past the end, the whole list is
            // redrawn instead.
            notifyDataSetChanged();
            ex.printStackTrace();
        }
    }

    /**
     * The chosen app gets post as plain text, except a Facebook package, which gets a link built
     * from versionName, book, chaper and vero with post as the quote.
     */
    public void showShareDialog(String post, String book, Integer chaper, Integer vero) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

        // Reverses the package manager's order before the list reaches the chooser.
        Collections.reverse(matches);
        Log.v("Share", matches.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.share));
        // The list becomes an Object array, so the click handler casts each picked item back to
        // ResolveInfo.
        final AppChooserAdapter adapter = new AppChooserAdapter((Activity) context, R.layout.list_action, matches.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                Log.v("Share", info.activityInfo.packageName);
                // A substring test, so any package whose name contains "facebook" takes this
                // branch.
                if (info.activityInfo.packageName.contains("facebook")) {
                    // Facebook gets a link to the verse instead of plain text.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // When canShow is false this branch does nothing and no share happens.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("https://bible-app.example/app/" + versionName + "/" + book + "/" + String.valueOf(chaper) + "/" + String.valueOf(vero)))
                                .setQuote(post)
                                .build();

                        shareIntentHelper.show(content);

                    }
                } else {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // Targets the picked activity by package and class name, so no system chooser
                    // appears.
                    email.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    email.setType("text/plain");
                    email.putExtra(Intent.EXTRA_TEXT, post);
                    ((Activity) context).startActivity(email);
                }

            }
        });

        // Inicia o AlertDialog

        builder.create().show();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final int viewType = getItemViewType(position);


        try {

            // onCreateViewHolder always builds a BookmarkViewHolder. An item that is not a
            // VerseReference throws here, and the catch leaves the row unfilled.
            BookmarkAdapter.BookmarkViewHolder bookmarkGridHolder = (BookmarkAdapter.BookmarkViewHolder) holder;
            final VerseReference book = (VerseReference) books.get(position);

            bookmarkGridHolder.titleView.setText(book.getBook());
            // The text is parsed as HTML, so markup in it renders rather than showing as tags.
            bookmarkGridHolder.noteView.setText(Html.fromHtml(book.getText()));
            bookmarkGridHolder.typeLabel.setText(book.getReference());
            bookmarkGridHolder.colorMarker.setBackgroundTintList(ColorStateList.valueOf(book.getColor()));

            // These tags carry what the click handler saves: the book name looked up from
            // getChapter, then getVerse and getEndVerse.
            bookmarkGridHolder.cardView.setTag(R.string.livro, AppUtils.getBookName(book.getChapter()));
            bookmarkGridHolder.cardView.setTag(R.string.capitulo, book.getVerse());
            bookmarkGridHolder.cardView.setTag(R.string.versiculo, book.getEndVerse());

            bookmarkGridHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception, such as a missing or non-Integer tag, is swallowed and
                    // nothing opens.
                    try {
                        highlightEditor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                        highlightEditor.putInt("cap", (Integer) v.getTag(R.string.capitulo));
                        highlightEditor.putInt("ver", (Integer) v.getTag(R.string.versiculo));

                        // commit writes synchronously, so the values are stored before the next
                        // activity starts.
                        highlightEditor.commit();
                        backupManager.dataChanged();
                        // A stored value of 1, also the default, opens the drawer activity; any
                        // other value opens YourAppMainActivity.
                        Integer escolheumenu = preferences.getInt("escolheumenu", 1);
                        final Intent intent = new Intent(context, YourAppMainActivity.class);
                        final Intent intentdrawer = new Intent(context, YourAppMainActivityDrawer.class);
                        final Intent intent_docking = escolheumenu == 1 ? intentdrawer : intent;
                        ((Activity) context).startActivity(intent_docking);
                    } catch (Exception ex) {
                    }
                }
            });


            // Copied text is "book. text", fixed in the tag at bind time.
            bookmarkGridHolder.copyImage.setTag(book.getBook() + ". " + book.getText());
            bookmarkGridHolder.copyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    //noinspection deprecation
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(String.valueOf(view.getTag()));

                    Snackbar.make(holder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();

                }
            });

            // Key format is note_chapter_verse_endVerse; RemoveConfirmListener removes the
            // preference stored under exactly this string.
            bookmarkGridHolder.eraseImage.setTag(book.getNote() + "_" + book.getChapter() + "_" + book.getVerse() + "_" + book.getEndVerse());
            // A fresh listener on each bind keeps the position current after removeItem rebinds
            // later rows.
            bookmarkGridHolder.eraseImage.setOnClickListener(new BookmarkClickListener(this, position));


            bookmarkGridHolder.shareImage.setTag(R.string.anotacoes_texto, book.getBook() + ". " + book.getText());
            bookmarkGridHolder.shareImage.setTag(R.string.livro, AppUtils.getBookName(book.getChapter()));
            bookmarkGridHolder.shareImage.setTag(R.string.capitulo, book.getVerse());
            bookmarkGridHolder.shareImage.setTag(R.string.versiculo, book.getEndVerse());

            bookmarkGridHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The Integer casts rely on the tags set during bind; a tag of another type
                    // would throw here, outside the bind's try.
                    showShareDialog(String.valueOf(v.getTag(R.string.anotacoes_texto)), String.valueOf(v.getTag(R.string.livro)), (Integer) v.getTag(R.string.capitulo), (Integer) v.getTag(R.string.versiculo));


                }
            });

        } catch (Exception ex) {
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardbookmarklayout, parent, false);

        return new BookmarkAdapter.BookmarkViewHolder(view);

    }


    /**
     * The view holder for each bookmark list item.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private FloatingActionButton colorMarker;

        private TextView titleView;
        private TextView noteView;
        private TextView typeLabel;
        private ImageView shareImage;
        private ImageView copyImage;
        private ImageView eraseImage;

        protected CardView cardView;

        /**
         * Instantiates a new view holder with the specified view.
         *
         * @param view the item view
         */
        BookmarkViewHolder(View view) {
            super(view);
            colorMarker = (FloatingActionButton) view.findViewById(R.id.colorMarker);
            titleView = (TextView) view.findViewById(com.pelnevio.bibleoffline_ko.R.id.title);
            noteView = (TextView) view.findViewById(R.id.nota);
            typeLabel = (TextView) view.findViewById(R.id.typeLabel);
            shareImage = (ImageView) view.findViewById(R.id.imageShare);
            copyImage = (ImageView) view.findViewById(R.id.imageCopy);
            eraseImage = (ImageView) view.findViewById(R.id.imageErase);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }


    }


}
