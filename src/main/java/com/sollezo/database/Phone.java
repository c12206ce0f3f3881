package com.sollezo.database;

/**
 * One phone number of a contact, with its label such as "phone" or "fax" (null when the data has
 * none).
 */
public class Phone {
    public String number;
    public String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
