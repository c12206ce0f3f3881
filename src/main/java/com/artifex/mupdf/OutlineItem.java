package com.artifex.mupdf;

/**
 * An entry of a document's table of contents. The cores that ship read no outlines: MEGMapImageCore answers null and
 * MuPDFCore none.
 */
public class OutlineItem {
}
