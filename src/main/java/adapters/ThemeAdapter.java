package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GamePerguntasActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.GameTheme;

/**
 * Quiz themes of the game menu: title, description, the user's points in the theme and how many
 * of its questions were answered. "Ranked" plays for the ranking (answers and points are saved,
 * and the game resumes after the last answered question); "training" plays the training
 * questions from the first one, with nothing saved.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    /** Questions of a theme: 4 stages of 4. */
    private static final int QUESTIONS = 16;

    private final List<GameTheme> themes;
    private final Context context;

    public ThemeAdapter(List<GameTheme> themes, Context context) {
        this.themes = themes;
        this.context = context;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_jogos_tema, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        final GameTheme theme = themes.get(position);
        holder.title.setText(theme.titulo);
        holder.description.setText(theme.descricao);
        holder.points.setText(String.format("%d %s", (int) theme.pontuacaop, context.getString(R.string.tab_jogos_result)));
        holder.answered.setText(context.getString(R.string.cgp_jogo_respondidas, answered(theme), QUESTIONS));
        if (theme.imagem != null && !theme.imagem.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(theme.imagem).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(theme, "perguntasrank");
            }
        });
        holder.training.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(theme, "perguntastreino");
            }
        });
    }

    /** The number in the last answered key ("000" when none, "016" when all were answered). */
    private static int answered(GameTheme theme) {
        try {
            return Integer.parseInt(theme.perguntalast);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Starts the questions. perguntainicial is the index of the last answered question (the game
     * goes on with the next one), -1 to start from the first. A ranked theme already answered to
     * the end is played again from the first question, its points counted anew.
     */
    private void play(GameTheme theme, String mode) {
        Intent intent = new Intent(context, GamePerguntasActivity.class);
        intent.putExtra("tipo", theme.id);
        intent.putExtra("modojogo", mode);
        if ("perguntasrank".equals(mode)) {
            int last = answered(theme);
            int total = (int) theme.pontuacaopT;
            int local = (int) theme.pontuacaop;
            if (last >= QUESTIONS) {
                last = 0;
                total = total - local;
                local = 0;
            }
            intent.putExtra("totalpontos", total);
            intent.putExtra("totalpontoslocal", local);
            intent.putExtra("perguntainicial", last - 1);
        } else {
            intent.putExtra("totalpontos", 0);
            intent.putExtra("totalpontoslocal", 0);
            intent.putExtra("perguntainicial", -1);
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView points;
        final TextView answered;
        final Button rank;
        final Button training;

        ThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.jogos_tema_imagem);
            title = itemView.findViewById(R.id.jogos_tema_titulo);
            description = itemView.findViewById(R.id.jogos_tema_descricao);
            points = itemView.findViewById(R.id.jogos_tema_pontos);
            answered = itemView.findViewById(R.id.jogos_tema_respondidas);
            rank = itemView.findViewById(R.id.jogos_tema_rank);
            training = itemView.findViewById(R.id.jogos_tema_treino);
        }
    }
}
