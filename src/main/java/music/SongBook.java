package music;

import java.util.ArrayList;
import java.util.List;

/**
 * One songbook of the Renascer Praise list (renascerpraise.json, read with Gson by
 * RPraiseMainActivity): its songs, each with a title and lyrics.
 */
public class SongBook {

    public List<Song> musicas = new ArrayList<>();

    public SongBook() {
    }

    public static class Song {
        public String titulo;
        public String letra;

        public Song() {
        }
    }
}
