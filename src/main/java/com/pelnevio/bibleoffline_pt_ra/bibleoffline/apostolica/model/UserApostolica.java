package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * An Apostolica subscription as stored under apostolica/&lt;uid&gt;: the store purchase, where it
 * was bought (tipo, e.g. "android"), whether it is active (ativado) and the device push token.
 * The same node is read back as UserApostolicaIOS.
 */
@IgnoreExtraProperties
public class UserApostolica {

    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
    public String tipo;
    public boolean ativado;
    public String tokenid;

    public UserApostolica() {
    }

    public UserApostolica(String orderId, String packageName, String productId, long purchaseTime,
                          int purchaseState, String purchaseToken, boolean autoRenewing, String tipo,
                          boolean ativado, String tokenid) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.tipo = tipo;
        this.ativado = ativado;
        this.tokenid = tokenid;
    }
}
