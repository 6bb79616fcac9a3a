/*
 * Shows plan cards from CardItem data with an icon, a title, a description and a background image
 * that Picasso fetches from the base URL. Binding stores routing data in view tags. The title
 * carries the item tag, and the description carries the slug for tags containing "apo_" or the id
 * otherwise. Each holder's click listener reads those tags at tap time to open the main screen for
 * "default", PlanosApoActivityAnimation for apo_ tags, or ReflexaoTextoActivityAnimation for
 * anything else.
 */
package app.bible.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlanCardAdapter extends RecyclerView.Adapter<PlanCardAdapter.CardHolder> {

    private List<CardItem> items ;
    public Context context;
    /**
     * Set in the constructor and prefixed to every image URL built in onBindViewHolder.
     */
    String baseUrl = "";

    public static class CardHolder extends RecyclerView.ViewHolder {

        protected ImageView background;
        protected ImageView gradient;
        protected ImageView icon;
        protected TextView title;
        protected TextView description;

        /**
         * The listener is attached once per holder and reads the tags on each tap, so it follows
         * whichever item was bound last.
         */
        public CardHolder(View view, Context context) {
            super(view);
            background = (ImageView) view.findViewById(R.id.image_fundo);
            gradient = (ImageView) view.findViewById(R.id.image_degrade);
            icon = (ImageView) view.findViewById(R.id.image_icon);
            title = (TextView) view.findViewById(R.id.string_titulo);
            description = (TextView) view.findViewById(R.id.string_descricao);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Log.v("Cliquei 3 ", getAdapterPosition() + " - " );
                    // The title tag is the item's tag, set at bind; a null tag throws here.
                    if(title.getTag().toString().contentEquals("default")){
                        SharedPreferences meusPlanos = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
                        // escolheumenu defaults to 1 when unset, which selects the drawer variant
                        // of the main screen.
                        Integer escolhido = meusPlanos.getInt("escolheumenu", 1);
                        Intent mainIntent = new Intent(context, YourAppMainActivity.class);
                        if(escolhido == 1){
                            mainIntent = new Intent(context, YourAppMainActivityDrawer.class);
                        }
                        // CLEAR_TOP finishes any activities above an existing main screen in the
                        // task instead of stacking a new one on top.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("classw","plano");
                        context.startActivity(mainIntent);

                    }else if(title.getTag().toString().contains("apo_")){
                        Intent intent = new Intent(context, PlanosApoActivityAnimation.class );
                        View sharedView=v.findViewById(R.id.card_view);
                        // Requires the context given to the adapter to be an Activity; card_view
                        // is shared under the transition name imagemprincipal.
                        Activity activity = (Activity)context;
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "imagemprincipal");
                        intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                        intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, title.getText());
                        // For apo_ cards this tag holds the slug set in onBindViewHolder.
                        intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, description.getTag().toString());
                        ContextCompat.startActivity(activity, intent, activityOptions.toBundle());

                    }else{
                        // Any exception from the cast or the launch is caught and ignored, so the
                        // tap then does nothing.
                        try{
                            Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class );
                            View sharedView=v.findViewById(R.id.card_view);
                            Activity activity = (Activity)context;
                            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "imagemprincipal");
                            intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO, title.getTag().toString());
                            intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, title.getText());
                            intent.putExtra( ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, description.getTag().toString());
                            ContextCompat.startActivity(activity, intent, activityOptions.toBundle());
                        }catch(Exception error){

                        }
                    }
                }
            });
        }
    }

    /**
     * The list is held by reference, whereas updateItems copies its input.
     */
    public PlanCardAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
        baseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public CardHolder onCreateViewHolder ( ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from (viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        // The adapter's context, not the parent's, is passed, so taps launch from the context
        // given at construction.
        return new CardHolder(layoutView, context);
    }

    @Override
    public void onBindViewHolder (CardHolder viewHolder, int i) {
        CardItem item = items.get(i);
        // The gradient view gets the item's background drawable; the background view receives the
        // downloaded image below.
        viewHolder.gradient.setImageDrawable(item.background);
        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.title.setText(item.title);
        viewHolder.title.setTag(item.tag);
        viewHolder.description.setText(item.description);
        viewHolder.description.setTag(item.id);
        // item.tag must be non-null. Tags containing apo_ switch the description tag to the slug
        // and load from the planos folder, so slug "p1" loads baseUrl +
        // "/res/drawable/planos/p1.jpg". The grey drawable shows while loading and on failure.
        if( item.tag.contains("apo_") ){
            viewHolder.description.setTag(item.slug);
            Picasso.get()
                    .load(baseUrl + "/res/drawable/planos/" + item.slug + ".jpg")
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(viewHolder.background);
        }else{
            // For id "12" this loads baseUrl + "/drawable/12.jpg".
            Picasso.get().load(baseUrl + "/drawable/" + item.id + ".jpg")
                        .placeholder(R.drawable.degrade_bgrey)
                        .error(R.drawable.degrade_bgrey)
                        .into(viewHolder.background);
        }
    }

    /**
     * Copying into a new list keeps later changes to newItems out of the adapter;
     * notifyDataSetChanged then rebinds every row.
     */
    public void updateItems(List<CardItem> newItems) {
        items = new ArrayList<>();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount () {
        return items.size();
    }
}
