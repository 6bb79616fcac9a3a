package app.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A quiz theme, read from jogos/temas/&lt;lang&gt;/&lt;id&gt; (the node key equals id). pontuacaop
 * (the user's points in the theme), pontuacaopT (the user's total) and perguntalast (last answered
 * question key) are filled in locally.
 */
@IgnoreExtraProperties
public class GameTheme {

    public String id;
    public String titulo;
    public String descricao;
    public String imagem;
    public double pontuacaop;
    public double pontuacaopT;
    public String perguntalast;

    public GameTheme() {
    }
}
