package com.evbetra.earl;

/**
 * Text construct of an Atom entry (content, summary). For type "xhtml" the value is the markup
 * inside the wrapping div; for "text" and "html" it is the element's text, entities resolved.
 */
public class AtomText {

    public final String type;
    public final String value;

    public AtomText(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
