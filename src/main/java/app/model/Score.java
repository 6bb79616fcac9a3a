package app.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A player's entry under jogos/users/&lt;uid&gt;: e-mail and total points (pontuacaon = -pontuacaop).
 */
@IgnoreExtraProperties
public class Score {

    public String email;
    public double pontuacaop;
    public double pontuacaon;

    public Score() {
    }
}
