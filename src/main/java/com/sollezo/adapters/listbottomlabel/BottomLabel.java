/*
 * Pairs a bottom-label identifier with an int icon ID as an immutable value. Equality depends only
 * on the identifier's name.
 */
package com.sollezo.adapters.listbottomlabel;

import org.jetbrains.annotations.NotNull;

public class BottomLabel {

    public final ListViewBottomLabelUtils.BottomLabelIdentifier identifier;
    public final int labelIconID;

    public BottomLabel(final ListViewBottomLabelUtils.BottomLabelIdentifier identifier, final int labelIconID) {
        this.identifier = identifier;
        this.labelIconID = labelIconID;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        // The exact class check means subclass instances never compare equal.
        if (object == null || BottomLabel.class != object.getClass()) return false;

        final BottomLabel label = (BottomLabel) object;
        // Compares this identifier's toString() with the other label's toString(), which returns
        // its identifier's name(), ignoring case. The icon ID is not compared.
        return identifier.toString().equalsIgnoreCase(label.toString());
    }

    public ListViewBottomLabelUtils.BottomLabelIdentifier getIdentifier() {
        return identifier;
    }

    public int getLabelIconID() {
        return labelIconID;
    }

    @NotNull
    @Override
    public String toString() {
        return identifier.name();
    }

}
