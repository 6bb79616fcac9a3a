package model;

/**
 * One inbox message, read from inbox/&lt;key&gt; in the Realtime Database. aatimen is the sending
 * time in unix seconds, negated, so that ordering by it lists the latest first; tipo names the
 * screen the message opens (see InboxDetailActivity). key is taken from the snapshot.
 */
public class InboxItem {

    public String key;
    public String titulo;
    public String conteudo;
    public String tipo;
    public long aatimen;

    public InboxItem() {
    }
}
