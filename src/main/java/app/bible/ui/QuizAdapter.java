/*
 * Shows QuizQuestion entries as cards with the question text and an "alternativa) " label, for
 * example "B) " when alternativa is "B". rcerta, alternativa and explicacao are stored as card
 * tags for other code to read back. Clicks and long clicks go, with the adapter position, to a
 * QuizListener kept in a static field. setListener must therefore be called before the first tap,
 * and the last listener set serves every QuizAdapter instance.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

import app.model.QuizQuestion;

import java.util.List;

public class QuizAdapter
        extends RecyclerView.Adapter<QuizAdapter.QuizHolder> {

    private List<QuizQuestion> questions;

    private SharedPreferences prefs;
    public Context context;
    /**
     * Being static, this listener is shared by every instance and outlives any single adapter.
     */
    private static QuizListener listener;

    public QuizAdapter(List<QuizQuestion> questions, Context context) {
        this.questions = questions;
        this.context = context;
        new BackupManager(this.context);
        String PREFERENCES = "Options";
        this.prefs = this.context.getSharedPreferences(PREFERENCES, 0);
        prefs.getString("versaob", this.context.getString(R.string.versaob));
        this.prefs.edit();
    }

    public class QuizHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView number;
        protected TextView title;
        protected CardView cardView;

        public QuizHolder(View itemView, Context context) {
            super(itemView);


            // The holder handles both click kinds on the whole row itself and forwards them to the
            // static listener.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            this.number = itemView.findViewById(R.id.perguntanumber);
            this.title = itemView.findViewById(R.id.perguntatitulo);
            this.cardView = itemView.findViewById(R.id.card_view);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while an update is
            // pending, and the listener receives it unchanged.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so Android also performs the
            // normal click on release and onItemClick runs after onItemLongClick.
            return false;
        }
    }

    @Override
    public void onBindViewHolder(final QuizHolder holder, int position) {
        final QuizQuestion question = questions.get(position);

        // Any exception while filling the row is caught and ignored.
        try {

            holder.title.setText(question.pergunta);

            holder.number.setText(question.alternativa + ") ");

            // These string resource ids serve only as unique tag keys. Readers must use the same
            // ids to get rcerta, alternativa and explicacao back.
            holder.cardView.setTag(R.string.about, question.rcerta);
            holder.cardView.setTag(R.string.action_settings, question.alternativa);
            holder.cardView.setTag(R.string.menu_church, question.explicacao);
        } catch (Exception e) {
        }

    }

    @Override
    public QuizHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_lista_jogos_perguntas, parent, false);
        return new QuizHolder(view, this.context);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public void setListener(QuizAdapter.QuizListener QuizListener) {
        QuizAdapter.listener = QuizListener;
    }

    public interface QuizListener {
        void onItemClick(int p, View v);

        void onItemLongClick(int p, View v);
    }

}
