package com.sollezo.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the HTML tags that Html.fromHtml leaves out: table rows end a line, cells are set
 * apart by a tab, and a horizontal rule is a line break. Without it the cells of a row, and the
 * rows of a table, would run together.
 */
public class HtmlToTextViewTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            return;
        }

        if (tag.equalsIgnoreCase("tr") || tag.equalsIgnoreCase("hr")) {
            output.append("\n");
        } else if (tag.equalsIgnoreCase("td") || tag.equalsIgnoreCase("th")) {
            output.append("\t");
        }
    }
}
