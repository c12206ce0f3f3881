package com.artifex.mupdf;

/**
 * An alert a document raises while it is shown (a script's message box), with the reply given to it.
 */
public class MuPDFAlert {
    public String title;
    public String message;
    public boolean accepted;
}
