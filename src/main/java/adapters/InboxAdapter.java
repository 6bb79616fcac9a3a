/*
 * Shows each InboxItem as a row inflated from dev_inbox_item with its titulo and conteudo. A tap
 * starts InboxDetailActivity from the given activity, with the item's three fields as extras.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;

import java.util.List;

import model.InboxItem;

/**
 * Inbox rows (title and the start of the content). A tap opens InboxDetailActivity with the
 * message's titulo, conteudo and tipo.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxHolder> {

    /**
     * Must not be null: getItemCount calls size on it directly.
     */
    private final List<InboxItem> items;
    private final Activity activity;

    public InboxAdapter(List<InboxItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public InboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity rather than the parent's context, so rows take the activity's
        // theme.
        View view = LayoutInflater.from(activity).inflate(R.layout.dev_inbox_item, parent, false);
        return new InboxHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxHolder holder, int position) {
        // The item is captured once for the listener, so a tap sends the data bound at this
        // position.
        final InboxItem item = items.get(position);
        holder.title.setText(item.titulo);
        holder.content.setText(item.conteudo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InboxDetailActivity.class);
                intent.putExtra("titulo", item.titulo);
                intent.putExtra("conteudo", item.conteudo);
                intent.putExtra("tipo", item.tipo);
                // Started from the activity, so the new screen joins the current task without a
                // NEW_TASK flag.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class InboxHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        InboxHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.dev_inbox_title);
            content = itemView.findViewById(R.id.dev_inbox_content);
        }
    }
}
