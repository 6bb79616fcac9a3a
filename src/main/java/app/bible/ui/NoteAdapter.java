/*
 * Shows saved verse notes as cards in a RecyclerView, and each card can open its verse or copy,
 * share, edit or delete the note. Every note lives in the "Options" SharedPreferences under a key
 * "anotacoes_<iconResId>_<flagResId>_<progressValue>". Binding writes those values into view tags
 * so the click handlers can later rebuild the key or the navigation target. Editing goes through
 * showNoteDialog, sharing through shareNote, and deletion through NoteDeleteClickListener and
 * NoteDeleteConfirmListener, which reach directly into this adapter's list, editor and
 * BackupManager. Each preference write commits and then calls BackupManager.dataChanged.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    /**
     * Backing list: replaceItems swaps in a copy, edits change items in place, and deletions
     * remove from it directly.
     */
    List<VersionInfo> items;
    public Context context;
	private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
     BackupManager backupManager;
    /**
     * Shared by showNoteDialog and its save handler, so it always holds the editor of the most
     * recently opened dialog.
     */
    EditText noteText;
    ViewGroup parent;
    /**
     * Read once in the constructor and later used as the first path segment of the link built for
     * link shares.
     */
    String version;
    AlertDialog dialog;
    ShareDialog shareHelper;
    /**
     * When true and the list holds exactly one item, onBindViewHolder hides all four action
     * buttons of that card.
     */
    Boolean hideActions= false;

    /**
     * The context must be an Activity, because it is cast to one for the ShareDialog, for starting
     * activities and for the app chooser.
     */
    public NoteAdapter(List<VersionInfo> items, Context context, ViewGroup parent, Boolean hideActions) {
        this.items = items;
        this.context = context;
        this.parent = parent;
        CallbackManager.Factory.create();
        shareHelper = new ShareDialog(((Activity) context));
        backupManager = new BackupManager(context);
         // The version falls back to a string resource when no "versaob" value is stored, and it
         // is applied at once through AppUtils.applyVersion.
         prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = prefs.getString("versaob", this.context.getString(R.string.versaob)); //carrega o valor
        AppUtils.applyVersion(version, this.context);
        prefsEditor = prefs.edit();
        this.hideActions=hideActions;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder viewHolder, int i) {
        // item.code fills the title view and item.title holds the note text, while iconResId,
        // flagResId and progressValue go into the livro, capitulo and versiculo tags.
        final VersionInfo item = items.get(i);
        viewHolder.titleView.setText(item.code);
        viewHolder.noteView.setText(item.title);
        viewHolder.cardView.setTag(R.string.livro, AppUtils.getBookName(item.iconResId.intValue()));
        viewHolder.cardView.setTag(R.string.capitulo, item.flagResId);
        viewHolder.cardView.setTag(R.string.versiculo, item.progressValue);
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card stores the book name from AppUtils.getBookName, not the raw number,
                // along with chapter and verse; commit writes synchronously before the next
                // activity starts.
                prefsEditor.putString("livro", String.valueOf(view.getTag(R.string.livro)));
                prefsEditor.putInt("cap", (Integer) view.getTag(R.string.capitulo));
                prefsEditor.putInt("ver", (Integer) view.getTag(R.string.versiculo));
                prefsEditor.commit();
                backupManager.dataChanged();

                // escolheumenu defaults to 1, which selects YourAppMainActivityDrawer; any other
                // stored value keeps YourAppMainActivity.
                Integer escolheumenu = prefs.getInt("escolheumenu", 1);


                Intent intent = new Intent(context, YourAppMainActivity.class);
                if (escolheumenu == 1) {
                    intent = new Intent(context, YourAppMainActivityDrawer.class);

                }
                ((Activity) context).startActivity(intent);
            }
        });
        // The listener reads the tag at click time, so it copies the text from the latest bind
        // even after the holder has been reused for another item.
        viewHolder.copyButton.setTag(item.title);
        viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copia o texto para o sistema
                clipboard.setText(String.valueOf(view.getTag()));
                Snackbar.make(viewHolder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();

            }
        });
        // The key format matches the one in showNoteDialog. For example, iconResId 1, flagResId 3
        // and progressValue 16 give "anotacoes_1_3_16", and NoteDeleteConfirmListener removes
        // exactly that key.
        viewHolder.deleteButton.setTag("anotacoes_" + item.iconResId + "_" + item.flagResId + "_" + item.progressValue);

        viewHolder.deleteButton.setOnClickListener(new NoteDeleteClickListener(this, viewHolder));
        // Sharing tags the book name for the link path, while the edit button below keeps the raw
        // iconResId because it must rebuild the preference key.
        viewHolder.shareButton.setTag(R.string.anotacoes_texto, item.title);
        viewHolder.shareButton.setTag(R.string.livro, AppUtils.getBookName(item.iconResId.intValue()));
        viewHolder.shareButton.setTag(R.string.capitulo, item.flagResId);
        viewHolder.shareButton.setTag(R.string.versiculo, item.progressValue);
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNote(String.valueOf(view.getTag(R.string.anotacoes_texto)), String.valueOf(view.getTag(R.string.livro)), (Integer) view.getTag(R.string.capitulo), (Integer) view.getTag(R.string.versiculo));
            }
        });
        viewHolder.editButton.setTag(R.string.anotacoes_texto, item.title);
        viewHolder.editButton.setTag(R.string.livro, item.iconResId);
        viewHolder.editButton.setTag(R.string.capitulo, item.flagResId);
        viewHolder.editButton.setTag(R.string.versiculo, item.progressValue);
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position is read at click time, so the save handler updates the row
                // the holder currently occupies.
                showNoteDialog(context.getString(R.string.anotacoes), context.getString(R.string.eanotacoes), (Integer) view.getTag(R.string.livro), (Integer) view.getTag(R.string.capitulo), (Integer) view.getTag(R.string.versiculo), view, viewHolder.getAdapterPosition());

            }
        });
        Log.v("NOTAS", "itemcount "+getItemCount());
        Log.v("NOTAS", "zerou "+hideActions);
        // The buttons are hidden only when hideActions is set and the list has exactly one item.
        if(getItemCount()==1 && hideActions) {
            viewHolder.editButton.setVisibility(View.INVISIBLE);
            viewHolder.copyButton.setVisibility(View.INVISIBLE);
            viewHolder.shareButton.setVisibility(View.INVISIBLE);
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardnoteslayout, viewGroup, false);

        return new NoteViewHolder(itemView, context);
    }

    /**
     * Opens an edit dialog prefilled with the note stored for livro, cap and vers; a missing key
     * shows an empty editor.
     */
    protected void showNoteDialog(String title, String message, final int livro, final int cap, final int vers, View convertView, final int position) {

        String anotacao = prefs.getString("anotacoes_" + livro + "_" + cap + "_" + vers, "");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Of the dialog's buttons, only save and cancel stay visible here, and delete, copy and
        // share are removed from the layout with GONE.
        final View layout = inflater.inflate(com.pelnevio.bibleoffline_ko.R.layout.custom_dialog,
                (ViewGroup) convertView.findViewById(R.id.layout_root));
        Button btncancel = (Button) layout.findViewById(R.id.btncancel);

        ImageView btnsave = (ImageView) layout.findViewById(R.id.btnsave);
        btnsave.setColorFilter(AppUtils.getThemeColor(context, R.attr.colorAccent));
        ImageView btndelete = (ImageView) layout.findViewById(R.id.btndelete);
        btndelete.setVisibility(View.GONE);
        ImageView btncopy = (ImageView) layout.findViewById(R.id.btncopy);
        btncopy.setVisibility(View.GONE);
        ImageView btnshare = (ImageView) layout.findViewById(R.id.btnshare);
        btnshare.setVisibility(View.GONE);
        btncancel.setVisibility(View.VISIBLE);


        noteText = (EditText) layout.findViewById(R.id.txtanotacoes);

        noteText.setText(anotacao);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(layout);
        // Kept in a field so the cancel and save handlers, which are created before show, can
        // close this dialog.
        dialog = builder.create();
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // save preference
                prefsEditor.putString("anotacoes_" + livro + "_" + cap + "_" + vers, noteText.getText().toString());
                prefsEditor.commit();
                backupManager.dataChanged();


                dialog.cancel();
                // The in-memory item is updated too, so the card shows the new text without a
                // reload from preferences; the item is passed as the change payload.
                VersionInfo item = items.get(position);
                item.title = noteText.getText().toString();
                notifyItemChanged(position, item);
            }

        });


        dialog.show();

    }


    /**
     * Copies the given list, so later deletions change only the adapter's own list, then rebinds
     * every row.
     */
    public void replaceItems(List<VersionInfo> items) {
        this.items = new ArrayList<VersionInfo>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Builds its own chooser of apps that accept plain-text ACTION_SEND instead of using the
     * system chooser, then shares to the app picked.
     */
    public void shareNote(final String text, final String book , final Integer chapter, final Integer verse) {

        Intent shareTextIntent = new Intent(Intent.ACTION_SEND);

        shareTextIntent.setType("text/plain");

        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(shareTextIntent, 0);

        // Reverses the order returned by the package manager before the apps are listed.
        Collections.reverse(activityList);
        Log.v("Share", activityList.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.share));
        final AppChooserAdapter adapter = new AppChooserAdapter((Activity) context, R.layout.list_action, activityList.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                final ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                Log.v("Share", info.activityInfo.packageName);

                // A package whose name contains "facebook" gets a link share through ShareDialog,
                // with the note as its quote; if ShareDialog cannot show link content, nothing is
                // shared.
                if (info.activityInfo.packageName.contains("facebook")) {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // The link path is version, book name, chapter and verse; for example,
                        // chapter 3, verse 16 ends the URL with "/3/16".
                        final String siteUrl = "https://notes-site.example/app/";
                        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(siteUrl + version + "/" + book + "/" + String.valueOf(chapter) + "/" + String.valueOf(verse)))
                                .setQuote(text)
                                .build();
                        shareHelper.show(shareContent);


                    }
                } else {
                    // Every other app gets an explicit intent aimed at the chosen activity, and it
                    // carries only the note text.
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    ((Activity) context).startActivity(intent);
                }
            }

        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Looks up the card's child views once per holder, so binding does not search the view tree
     * each time.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView noteView;
        protected ImageView editButton;
        protected ImageView shareButton;
        protected ImageView copyButton;
        protected ImageView deleteButton;
        protected CardView cardView;

        public NoteViewHolder(View itemView, Context activity) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_ko.R.id.title);
            noteView = (TextView) itemView.findViewById(R.id.nota);
            editButton = (ImageView) itemView.findViewById(R.id.imageEdit);
            shareButton = (ImageView) itemView.findViewById(R.id.imageShare);
            copyButton = (ImageView) itemView.findViewById(R.id.imageCopy);
            deleteButton = (ImageView) itemView.findViewById(R.id.imageErase);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
