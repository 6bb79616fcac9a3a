/*
 * Binds a list of Score entries to ranking rows. onCreateViewHolder inflates a row, and
 * ScoreHolder looks up its three text views once per row. onBindViewHolder then fills those views
 * for each position. The place number comes from the list position, not from the score, so the
 * list's order alone decides the ranking.
 */
package app.bible.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import java.util.List;

import app.model.Score;

/**
 * Rows of the quiz ranking, in list order (the caller puts the highest score first): place,
 * player and total points (pontuacaop). Only the part of the e-mail before "@" is shown.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ScoreHolder> {

    private final List<Score> scores;
    private final Context context;

    public RankingAdapter(List<Score> scores, Context context) {
        this.scores = scores;
        this.context = context;
    }

    @Override
    public ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cls_ranking_row, parent, false);
        return new ScoreHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreHolder holder, int position) {
        Score score = scores.get(position);
        // Positions start at 0, so the first entry shows place "1".
        holder.place.setText(String.valueOf(position + 1));
        // A null entry still takes up a place, with a blank name and "0" points.
        holder.name.setText(score != null ? displayName(score.email) : "");
        // The cast drops any fraction, so 12.9 points shows as "12".
        holder.points.setText(score != null ? String.valueOf((int) score.pontuacaop) : "0");
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty ranking instead of failing.
        return scores == null ? 0 : scores.size();
    }

    private static String displayName(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    static class ScoreHolder extends RecyclerView.ViewHolder {
        final TextView place;
        final TextView name;
        final TextView points;

        ScoreHolder(View itemView) {
            super(itemView);
            place = itemView.findViewById(R.id.cls_ranking_place);
            name = itemView.findViewById(R.id.cls_ranking_name);
            points = itemView.findViewById(R.id.cls_ranking_points);
        }
    }
}
