package model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One quiz question as stored under jogos/temas/&lt;lang&gt;/&lt;theme&gt;/&lt;mode&gt;/&lt;"001".."016"&gt;:
 * the question (titulo), the four choices a to d, the right letter (rcerta) and the verse that
 * explains it (explicacao, "&lt;bookCode&gt;|&lt;chapter&gt;|&lt;verse or v1-v2&gt;"). perguntaid is the
 * node key, filled in by the reader.
 */
@IgnoreExtraProperties
public class TriviaQuestion {

    public String titulo;
    public String a;
    public String b;
    public String c;
    public String d;
    public String rcerta;
    public String explicacao;
    public String perguntaid;

    public TriviaQuestion() {
    }
}
