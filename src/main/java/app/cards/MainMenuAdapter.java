/*
 * Shows the main menu as image cards and maps each tap, by its adapter position, to a screen.
 * Binding loads a background photo from a base URL with Picasso and sets the item's icon and
 * title. The click listener, attached once per holder, reads the "escolheumenu" preference to
 * choose between the drawer home activity and the plain one. The link from position to screen
 * lives in the holder, not in the MenuItem2 data, so the items passed in must be ordered to match
 * positions 0 to 9.
 */
package app.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;

import app.menu.MenuItem2;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    private List<MenuItem2> items;
    public Context context;
    /**
     * Fetched once in the constructor from AppUtils.getBaseUrl and reused for every image path.
     */
    String baseUrl = "";

    public MainMenuAdapter(List<MenuItem2> items, Context context) {
        this.items = items;
        this.context = context;
        baseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(MainMenuViewHolder itemRowHolder, int i) {

        //get mainitem based on your position in list
        final MenuItem2 mainitem = items.get(i);

        // Builds baseUrl + "/res/drawable/geral/" + image_fundo + ".jpg", so baseUrl "B" with
        // image_fundo "x" gives "B/res/drawable/geral/x.jpg". degrade_brown shows while the image
        // loads and if the load fails, and calling into on a recycled ImageView replaces any
        // earlier Picasso request for that view.
        Picasso.get().load(baseUrl  + "/res/drawable/geral/" + mainitem.image_fundo + ".jpg")
                .placeholder(R.drawable.degrade_brown)
                .error(R.drawable.degrade_brown)
                .into(itemRowHolder.background);

        // The icon is already a Drawable on the item, so it is set directly without loading.
        itemRowHolder.icon.setImageDrawable(mainitem.image_icon);
        itemRowHolder.title.setText(mainitem.string_titulo);
    }

    @Override
    public MainMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.apostolica_card_main_layout, viewGroup, false);
        // Passes the adapter's context so the holder's click listener can read preferences and
        // start activities with it.
        return new MainMenuViewHolder(v,context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Static nested class, so it keeps no reference to the adapter and uses the context given to
     * its constructor.
     */
    public static class MainMenuViewHolder extends RecyclerView.ViewHolder {
        protected ImageView background;
        protected ImageView icon;
        protected TextView title;

        public MainMenuViewHolder(View view, final Context context) {
            super(view);

            this.background = (ImageView) view.findViewById(R.id.image_fundo);
            this.icon = (ImageView) view.findViewById(R.id.image_icon);
            this.title = (TextView) view.findViewById(R.id.string_titulo);

            // Attached once per holder, so the position is read at click time with
            // getAdapterPosition; a value captured at bind time would go stale as holders are
            // reused. An unbound holder returns NO_POSITION (-1), which matches no branch, so that
            // click does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    Log.v("Cliquei 3 ", position + " - ");


                SharedPreferences preferencia =    context.getSharedPreferences("Options", Context.MODE_PRIVATE);
                // When the key is absent it defaults to 1, and 1 picks the drawer version of the
                // home screen in positions 0 and 7.
                Integer vamenu = preferencia.getInt("escolheumenu", 1);  // Pegar o arquivo de configurações - 1 - DRAWER

                // Every branch adds CLEAR_TOP, so if the target screen is already in the back
                // stack, the activities above it are closed instead of a copy being stacked.
                // Positions above 9 match no branch.
                if (position == 0) {
                    Intent intent = new Intent(context, YourAppMainActivity.class);
                    if (vamenu == 1) intent = new Intent(context, YourAppMainActivityDrawer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                else if (position == 1) {Intent intent = new Intent(context, IntroducaoAPOActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); context.startActivity(intent);}
                else if (position == 2) {Intent intent = new Intent(context, IntroCapituloAPOMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 3) {Intent intent = new Intent(context, EstudosMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 4) {Intent intent = new Intent(context, DicionarioMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 5) {Intent intent = new Intent(context, OfertasMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 6) {Intent intent = new Intent(context, PersonagensMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 7) {Intent intent = new Intent(context, YourAppMainActivity.class);
                    // Same home-screen choice as position 0, but this branch also adds the
                    // "classw" extra with the value "newplanoapo".
                    if (vamenu == 1) intent = new Intent(context, YourAppMainActivityDrawer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("classw", "newplanoapo");
                    context.startActivity(intent);
                }
                else if (position == 8) {Intent intent = new Intent(context, OracaoAPOActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}
                else if (position == 9) {Intent intent = new Intent(context, RPraiseMainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);context.startActivity(intent);}


                } });
        }
    }




}
