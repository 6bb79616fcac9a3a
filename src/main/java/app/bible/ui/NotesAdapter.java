/*
 * Lists VersionInfo entries as note cards, and each card has three actions. Tapping the card
 * stores its book, chapter and verse in the "Options" preferences and opens the reading activity.
 * The copy icon puts the note text on the clipboard, and the share icon opens a four-entry share
 * dialog. Each row's values reach its click handlers through view tags set in onBindViewHolder,
 * not through the bound position. The constructor reads the "versaob" preference once into
 * version, which later builds the share links. It also creates the preferences editor, the backup
 * manager and the Facebook ShareDialog that all rows share.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.google.android.material.snackbar.Snackbar;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesAdapter
        extends RecyclerView.Adapter<NotesAdapter.NoteHolder> {
    private List<VersionInfo> notes;
    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor editor;
    public Context context;
    /**
     * When this is true and the list holds exactly one note, onBindViewHolder hides the action
     * icons.
     */
    Boolean singleItem = false;
    ShareDialog shareHelper;
    String version;

    public NotesAdapter(List<VersionInfo> versesi, Context context) {
        this.notes = versesi;
        this.context = context;
        CallbackManager.Factory.create();
        // ShareDialog needs an Activity, so this cast throws ClassCastException unless the adapter
        // is built with an Activity context.
        this.shareHelper = new ShareDialog((Activity) this.context);
        this.backupManager = new BackupManager(this.context);
        String mPreference = "Options";
        this.prefs = this.context.getSharedPreferences(mPreference, 0);
        // The default version comes from the versaob string resource when the preference is
        // missing.
        this.version = this.prefs.getString("versaob", this.context.getString(R.string.versaob));
        AppUtils.loadVersion(this.version, this.context);
        this.editor = this.prefs.edit();
    }


    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    @Override
    public void onBindViewHolder(final NoteHolder holder, int position) {
        final VersionInfo VersionInfo = this.notes.get(position);

        // code becomes the card title. title is parsed as HTML for the note body, so markup in it
        // is rendered.
        holder.title.setText(VersionInfo.code);
        holder.noteText.setText(Html.fromHtml(VersionInfo.title));

        // The card carries book name, chapter and verse as tags keyed by string resource ids. The
        // click handler reads them back from the clicked view, so it needs neither the list nor
        // the position.
        holder.cardView.setTag(R.string.livro, AppUtils.bookName(VersionInfo.iconResId));
        holder.cardView.setTag(R.string.capitulo, VersionInfo.flagResId);
        holder.cardView.setTag(R.string.versiculo, VersionInfo.progressValue);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotesAdapter.this.editor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                // The casts expect the chapter and verse tags to be Integer objects. A null tag
                // would throw when it is unboxed for putInt.
                NotesAdapter.this.editor.putInt("cap", (Integer) v.getTag(R.string.capitulo));
                NotesAdapter.this.editor.putInt("ver", (Integer) v.getTag(R.string.versiculo));
                NotesAdapter.this.editor.commit();
                NotesAdapter.this.backupManager.dataChanged();
                Intent intent;

                Integer escolheumenu;
                // A missing "escolheumenu" defaults to 1, which picks the drawer variant.
                escolheumenu = NotesAdapter.this.prefs.getInt("escolheumenu", 1);


                intent = new Intent(v.getContext(), YourAppMainActivity.class);
                if (escolheumenu == 1) {
                    intent = new Intent(v.getContext(), YourAppMainActivityDrawer.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
        // The copy tag holds the raw title string, so the clipboard receives the HTML source, not
        // the rendered text shown in noteText.
        holder.copyIcon.setTag(VersionInfo.title);

        holder.copyIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) NotesAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(v.getTag()));
                // A duration of 0 equals Snackbar.LENGTH_LONG.
                Snackbar.make(holder.itemView, NotesAdapter.this.context.getString(R.string.copiarm), 0).show();


            }
        });

        // The share icon gets its own copy of all four values, which its handler passes to
        // showShareDialog.
        holder.shareIcon.setTag(R.string.anotacoes_texto, VersionInfo.title);
        holder.shareIcon.setTag(R.string.livro, AppUtils.bookName(VersionInfo.iconResId));
        holder.shareIcon.setTag(R.string.capitulo, VersionInfo.flagResId);
        holder.shareIcon.setTag(R.string.versiculo, VersionInfo.progressValue);

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog(String.valueOf(v.getTag(R.string.anotacoes_texto)), String.valueOf(v.getTag(R.string.livro)), (Integer) v.getTag(R.string.capitulo), (Integer) v.getTag(R.string.versiculo));
            }
        });


        // Edit and erase are hidden with GONE on every bind, so they take no space in normal rows.
        holder.editIcon.setVisibility(View.GONE);
        holder.eraseIcon.setVisibility(View.GONE);
        // INVISIBLE keeps layout space, unlike GONE. In this case the edit and erase icons, which
        // were GONE, take up blank space again, and share and copy disappear but keep their space.
        if (getItemCount() == 1 && singleItem) {
            holder.eraseIcon.setVisibility(View.INVISIBLE);
            holder.shareIcon.setVisibility(View.INVISIBLE);
            holder.editIcon.setVisibility(View.INVISIBLE);
            holder.copyIcon.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnoteslayout, parent, false);
        return new NoteHolder(view, this.context);
    }


    /**
     * Same replace pattern as the other adapters: a private copy of newItems, then a full rebind.
     */
    public void replaceItems(List<VersionInfo> newItems) {
        this.notes = new ArrayList<>();
        this.notes.addAll(newItems);
        notifyDataSetChanged();
    }

    public void showShareDialog(final String anotacao, final String book, final int capitulo, final int versiculo) {
        final String chap = String.valueOf(capitulo);
        final String verse = String.valueOf(versiculo);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfos = this.context.getPackageManager().queryIntentActivities(shareIntent, 0);
        Collections.reverse(resInfos);
        // The labels and icons are parallel arrays whose index is the `which` value tested below:
        // 0 Facebook, 1 WhatsApp, 2 image share, 3 system chooser. Adding or reordering an entry
        // means updating both arrays and the checks together.
        String[] bookNamesArray = new String[]{"Facebook", "WhatsApp", this.context.getString(R.string.shareimagetext), this.context.getString(R.string.shareimageapps)};
        Integer[] imageId = new Integer[]{R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more};
        ShareAppsAdapter Appsadapter = new ShareAppsAdapter(this.context, bookNamesArray, imageId);
        final Dialog dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.share)).setAdapter(Appsadapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Facebook entry does nothing unless ShareDialog.canShow accepts link content.
                // The link ends in version, book, chapter and verse, for example ".../Genesis/1/3"
                // for book "Genesis", chapter 1, verse 3.
                if (which == 0) {
                    Log.i("Facebook", "Entrei no log do Facebook");
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2");

                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://bible.example/app/" + NotesAdapter.this.version + "/" + book + "/" + chap + "/" + verse)).setQuote(anotacao).build();
                        NotesAdapter.this.shareHelper.show(content);
                    }
                }
                // setPackage limits the send to the com.whatsapp package. Any exception from
                // startActivity, such as no matching app, is caught and ignored, so nothing
                // happens.
                if (which == 1) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, anotacao + "\n https://bible.example/app/" + NotesAdapter.this.version + "/" + book + "/" + chap + "/" + verse);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    try {
                        NotesAdapter.this.context.startActivity(shareIntent);
                    } catch (Exception e) {
                    }
                }
                // The image share receives only book, chapter and verse as strings, plus "sver"
                // set to "0". The note text is not passed.
                if (which == 2) {
                    Intent i = new Intent(NotesAdapter.this.context, ShareImageActivity.class);
                    i.putExtra("livrod", book);
                    i.putExtra("capd", chap);
                    i.putExtra("verd", verse);
                    i.putExtra("sver", "0");
                    NotesAdapter.this.context.startActivity(i);
                }

                // The generic chooser sends only the note text, without the link used by the first
                // two entries.
                if (which == 3) {
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.TEXT", anotacao);
                    try {
                        NotesAdapter.this.context.startActivity(Intent.createChooser(sendIntent, NotesAdapter.this.context.getString(R.string.share)));
                    } catch (Exception e2) {
                    }
                }
            }
        }).show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Caches the card views from cardnoteslayout so that binding does not look them up again.
     * noteText is the view with id nota.
     */
    public class NoteHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected ImageView editIcon;
        protected TextView noteText;
        protected ImageView shareIcon;
        protected ImageView copyIcon;
        protected ImageView eraseIcon;
        protected CardView cardView;

        public NoteHolder(View itemView, Context context) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_ko.R.id.title);
            this.noteText = (TextView) itemView.findViewById(R.id.nota);
            this.editIcon = (ImageView) itemView.findViewById(R.id.imageEdit);
            this.shareIcon = (ImageView) itemView.findViewById(R.id.imageShare);
            this.copyIcon = (ImageView) itemView.findViewById(R.id.imageCopy);
            this.eraseIcon = (ImageView) itemView.findViewById(R.id.imageErase);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
