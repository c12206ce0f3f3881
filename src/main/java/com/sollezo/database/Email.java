package com.sollezo.database;

/**
 * One e-mail address of a contact, with its label such as "work" (null when the data has none).
 */
public class Email {
    public String address;
    public String type;

    public Email(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
