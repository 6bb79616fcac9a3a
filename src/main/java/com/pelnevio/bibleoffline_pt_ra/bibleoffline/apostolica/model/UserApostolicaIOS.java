package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * The subscription node apostolica/&lt;uid&gt; as read to check it: where it was granted (tipo),
 * whether it is active, and its expiration date in milliseconds.
 */
@IgnoreExtraProperties
public class UserApostolicaIOS {

    public String tipo;
    public boolean ativado;
    public long expirationDateMs;

    public UserApostolicaIOS() {
    }
}
