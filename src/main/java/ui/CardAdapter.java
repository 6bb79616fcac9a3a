/*
 * Binds CardItem objects to plan cards. Each bind sets the texts, loads the picture named after
 * the item's id from the content server through Picasso, and sets a click handler that calls
 * openPlan. openPlan is static, so other screens can open a plan the same way. It picks the target
 * screen and its extras from the item's tag, checking "default" first, then the "apo_" and
 * "internet_" prefixes, and otherwise treating the code as a local plan.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem;

/**
 * Plan cards of the plans catalogue: picture, title, description and number of days. A tap opens
 * the plan by its code (tag): "default" the whole-Bible plan, "apo_*" an apostolica plan,
 * "internet_*" an online plan, any other code a local plan.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    /**
     * The list is kept as given, so a caller that changes it must notify the adapter.
     */
    private final List<CardItem> items;
    /**
     * This context formats strings and starts activities. Starting an activity without
     * FLAG_ACTIVITY_NEW_TASK needs an Activity context.
     */
    private final Context context;

    public CardAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Holds the card's views so they are looked up once per card, not on every bind.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView days;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.plan_card_image);
            title = view.findViewById(R.id.plan_card_title);
            description = view.findViewById(R.id.plan_card_description);
            days = view.findViewById(R.id.plan_card_days);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_card_item, parent, false);
        // In a horizontal list the cards keep their own width; in a vertical one they fill it.
        RecyclerView.LayoutManager manager = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
        // Only a horizontal LinearLayoutManager keeps the layout's own card width. Any other
        // manager, or a parent that is not a RecyclerView, makes the card fill the width.
        if (!(manager instanceof LinearLayoutManager) || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final CardItem item = items.get(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // sortOrder holds the number of days, so 30 is formatted into the plan_dias string.
        holder.days.setText(context.getString(R.string.plan_dias, item.sortOrder));
        // The picture URL is built from the item's id, for example the base URL plus "/drawable/"
        // + id + ".jpg". The grey gradient shows while it loads and when the load fails.
        Picasso.get().load(AppUtils.getBaseUrl() + "/drawable/" + item.id + ".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(holder.image);
        // The item is captured at bind time, so a tap opens the plan this card was last bound to.
        holder.itemView.setOnClickListener(v -> openPlan(context, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Opens the screen of the plan on the card, chosen by its code. */
    public static void openPlan(Context context, CardItem item) {
        // A null tag becomes "", which fails every check below and falls through to the local-plan
        // screen.
        String code = item.tag == null ? "" : item.tag;
        Intent intent;
        // Only the exact code "default" opens the whole-Bible plan.
        if (code.contentEquals("default")) {
            intent = new Intent(context, PlanoDefault.class);
            // If PlanoDefault is already in the task, the activities above it are closed instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (code.startsWith("apo_")) {
            intent = new Intent(context, PlanosApoActivityAnimation.class);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, item.title);
            // The image extra carries the plan code, the same value as EXTRA_PLANO.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, code);
        } else if (code.startsWith("internet_")) {
            intent = new Intent(context, BoasVindasAnimation.class);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, item.title);
            // Only online plans receive the description extra.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_DESCRICAO, item.description);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, code);
            // BoasVindasAnimation reads the number of days as text.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, String.valueOf(item.sortOrder));
            // The new screen opens without a transition animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else {
            // Every other code, including an empty one, opens ReflexaoTextoActivityAnimation with
            // title and image extras.
            intent = new Intent(context, ReflexaoTextoActivityAnimation.class);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, item.title);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, code);
        }
        context.startActivity(intent);
    }
}
