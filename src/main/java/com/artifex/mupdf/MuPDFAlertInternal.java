package com.artifex.mupdf;

/**
 * The core's own form of an alert; it carries the same values as MuPDFAlert and converts both ways.
 */
public class MuPDFAlertInternal {
    public final String title;
    public final String message;
    public final boolean accepted;

    public MuPDFAlertInternal(MuPDFAlert alert) {
        title = alert.title;
        message = alert.message;
        accepted = alert.accepted;
    }

    public MuPDFAlert toAlert() {
        MuPDFAlert alert = new MuPDFAlert();
        alert.title = title;
        alert.message = message;
        alert.accepted = accepted;
        return alert;
    }
}
