package app.model;

import android.graphics.Typeface;
import android.text.Spanned;
import android.view.View;

/**
 * One row of the reader's verse list: a verse, or one of the extra rows (mark chapter read,
 * NVT link, ad, audio copyright, copyright) picked by the boolean flags.
 */
public class VerseModel {

    public String versiculo;
    public String texto = "";
    public Spanned textoHTML;
    public String rver;
    public String noti;
    public Spanned notiHTML;
    public String titulo = "";
    public String livro;
    public Integer cap;
    public String linguaBan;
    public String cores;
    public String anotacoes = "";
    public Integer notc;
    public String readkey;
    public String readtotalkey;
    public Boolean readchapter = false;

    public Typeface tyfontes;
    public Integer modo;
    public Float fonte;
    public int audiobar;
    public int visibilidade;
    public int corAccent;
    public int getBookmarkBack;
    public int getTextColor;
    public View tup;

    public boolean personagens;
    public boolean estudos;
    public boolean ofertas;
    public boolean copyright;
    public boolean read;
    public boolean nvt;
    public boolean publicidade;
    public boolean audiocopy;

    public VerseModel() {
    }
}
