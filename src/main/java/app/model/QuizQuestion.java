package app.model;

/**
 * One answer choice of a quiz question as the answer list shows it: the choice text (pergunta),
 * its letter (alternativa), the right letter (rcerta), the verse reference (explicacao) and the
 * question number.
 */
public class QuizQuestion {

    public String pergunta;
    public String alternativa;
    public String explicacao;
    public String rcerta;
    public String perguntaNumero;

    public QuizQuestion() {
    }
}
