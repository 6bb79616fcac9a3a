package app.menu;

import android.graphics.drawable.Drawable;

/**
 * One card of the Apostolica menu (app.cards.MainMenuAdapter): the base name of its background
 * image (loaded from the content server's /res/drawable/geral/&lt;image_fundo&gt;.jpg), its icon and
 * its title.
 */
public class MenuItem2 {

    public String image_fundo;
    public Drawable image_icon;
    public String string_titulo;

    public MenuItem2() {
    }
}
