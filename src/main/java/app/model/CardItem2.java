package app.model;

/**
 * One card of a list screen (dictionary results, Apostolica studies, offers, characters, prayers,
 * chapter intros, songs). nota is the short label (initial letters or code) and starts empty;
 * subtitle null hides the subtitle; livro/cap/ver point at a verse; lida marks it read.
 */
public class CardItem2 {

    public String title;
    public String subtitle;
    public String verses;
    public String nota = "";
    public String livro;
    public int cap;
    public int ver;
    public boolean lida;

    public CardItem2() {
    }

    public String getTitle() {
        return title;
    }

    public String getNota() {
        return nota;
    }
}
