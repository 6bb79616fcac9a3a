package entity;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A prayer request as stored under oracao/&lt;uid&gt;/&lt;key&gt;: the text, who sent it (e-mail,
 * name), when (data, the time in milliseconds negated, so an ascending sort gives the newest
 * first), whether it was read, the sender's push token, and whether it was answered.
 */
@IgnoreExtraProperties
public class PrayerRecord {

    public String oracao;
    public String email;
    public String nome;
    public long data;
    public boolean lida;
    public String token;
    public boolean respondida;

    public PrayerRecord() {
    }

    public PrayerRecord(String oracao, String email, String nome, long data, boolean lida,
                        String token, boolean respondida) {
        this.oracao = oracao;
        this.email = email;
        this.nome = nome;
        this.data = data;
        this.lida = lida;
        this.token = token;
        this.respondida = respondida;
    }
}
