/*
 * Deletes a confirmed note by removing the preference entry whose key is the delete button's tag.
 * It then drops the row from the adapter's list and refreshes the rows from that position onward.
 */
package app.bible.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

/**
 * Remove a nota salva quando a exclusão é confirmada.
 */
class NoteDeleteConfirmListener implements DialogInterface.OnClickListener {
    final NoteDeleteClickListener clickListener;
    final View view;

    NoteDeleteConfirmListener(NoteDeleteClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v("Removi", String.valueOf(view.getTag()));
        // remove data
        clickListener.adapter.prefsEditor.remove(String.valueOf(view.getTag()));
        clickListener.adapter.prefsEditor.commit();
        clickListener.adapter.backupManager.dataChanged();
        // The same holder position drives the list removal and both notifications.
        clickListener.adapter.items.remove(clickListener.holder.getAdapterPosition());
        clickListener.adapter.notifyItemRemoved(clickListener.holder.getAdapterPosition());
        // Rebinding from the removed position through the end refreshes the rows whose positions
        // shifted down by one.
        clickListener.adapter.notifyItemRangeChanged(clickListener.holder.getAdapterPosition(), clickListener.adapter.getItemCount());
    }
}
