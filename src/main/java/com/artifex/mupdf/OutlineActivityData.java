package com.artifex.mupdf;

/**
 * The outline state of the open document, kept across screens; set to null whenever another document is opened.
 */
public class OutlineActivityData {
    public static OutlineActivityData singleton;

    public static void set(OutlineActivityData data) {
        singleton = data;
    }
}
