/*
 * Binds each PlaceCard of a list, by position, into a card view inflated from card_igreja.
 * onCreateViewHolder builds a CardHolder that looks up its five views once, and onBindViewHolder
 * fills them from the card and sets a click handler that reads the holder's position only when the
 * tap happens.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

import app.model.PlaceCard;

/**
 * Cards of the churches (and events) list: icon, title, subtitle, extra line and address. A tap
 * reports the card's position to the listener, which the map uses to move to the marker added
 * at the same position.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    private final List<PlaceCard> cards;
    private final Context context;
    /**
     * May be null: taps are then ignored.
     */
    private final ItemClickListener listener;

    public CardAdapter(List<PlaceCard> cards, Context context, ItemClickListener listener) {
        this.cards = cards;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_igreja, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        PlaceCard card = cards.get(position);
        holder.title.setText(card.getTitle());
        showOrHide(holder.subtitle, card.getSubtitle());
        showOrHide(holder.extra, card.getExtra());
        showOrHide(holder.address, card.getAddress());
        // A zero resource id means no icon, so setImageResource is skipped and the view keeps
        // whatever image it already holds.
        if (card.getIconRes() != 0) {
            holder.icon.setImageResource(card.getIconRes());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after items move; NO_POSITION (for example while the row is being
                // removed) sends nothing.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    /**
     * The text is always set, even when hidden, so a recycled row never shows an earlier card's
     * text; null or "" gives GONE, so the line takes no space.
     */
    private static void showOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return cards == null ? 0 : cards.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final TextView extra;
        final TextView address;

        CardHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.card_igreja_icon);
            title = itemView.findViewById(R.id.card_igreja_title);
            subtitle = itemView.findViewById(R.id.card_igreja_subtitle);
            extra = itemView.findViewById(R.id.card_igreja_extra);
            address = itemView.findViewById(R.id.card_igreja_address);
        }
    }
}
