/*
 * Stand-in for what the Telpo ID card reader reads off a card (the SDK is not served anywhere).
 */
package com.telpo.tps550.api.idcard;

public class IdentityMsg {

    private final String name;
    private final String no;
    private final String card_type;
    final byte[] photo;

    /** card_type "I" is a foreigner's card; photo is the card's encoded photo (1024 bytes). */
    public IdentityMsg(String name, String no, String card_type, byte[] photo) {
        this.name = name;
        this.no = no;
        this.card_type = card_type;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public String getCard_type() {
        return card_type;
    }
}
