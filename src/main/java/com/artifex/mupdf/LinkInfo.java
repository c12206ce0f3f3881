package com.artifex.mupdf;

import android.graphics.RectF;

/**
 * The area of a link on a page, in page units. The cores that ship find no links: MEGMapImageCore answers null and
 * MuPDFCore none.
 */
public class LinkInfo extends RectF {
}
