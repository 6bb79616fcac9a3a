package app.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A church event as stored under eventos/&lt;key&gt;. dataini and datafim are in milliseconds; freq
 * is 0 for a single event and 1 for a weekly one.
 */
@IgnoreExtraProperties
public class Place {

    public String nome;
    public String desc;
    public String uid;
    public String endereco;
    public long dataini;
    public long datafim;
    public String place_name;
    public String url_image;
    public String place_id;
    public Integer freq;

    public Place() {
    }

    public Place(String nome, String desc, String uid, String endereco, long dataini, long datafim,
                 String place_name, String url_image, String place_id, Integer freq) {
        this.nome = nome;
        this.desc = desc;
        this.uid = uid;
        this.endereco = endereco;
        this.dataini = dataini;
        this.datafim = datafim;
        this.place_name = place_name;
        this.url_image = url_image;
        this.place_id = place_id;
        this.freq = freq;
    }
}
