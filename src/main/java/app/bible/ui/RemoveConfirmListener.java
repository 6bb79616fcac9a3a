/*
 * Deletes a confirmed bookmark: removes and commits the preference named by the view's tag,
 * signals backup, then drops the bound row from the adapter.
 */
package app.bible.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkClickListener clickListener;
    final View view;

    RemoveConfirmListener(BookmarkClickListener clickListener, View view) {

        this.clickListener = clickListener;
        this.view = view;
    }

    public void onClick(DialogInterface arg0, int arg1) {

        Log.v("Removi", String.valueOf(view.getTag()));


        clickListener.adapter.highlightEditor.remove(String.valueOf(view.getTag()));
        clickListener.adapter.highlightEditor.commit();
        clickListener.adapter.backupManager.dataChanged();


        // Preferences change first, so the stored bookmark is gone even if the list removal fails.
        clickListener.adapter.removeItem(clickListener.position);

    }
}
