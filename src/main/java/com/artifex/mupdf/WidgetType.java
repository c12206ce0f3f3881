package com.artifex.mupdf;

/**
 * Kind of the form field that has the focus. The core reports it as an ordinal, so the order is fixed: 0 is no field.
 */
public enum WidgetType {
    NONE,
    TEXT,
    LISTBOX,
    COMBOBOX
}
