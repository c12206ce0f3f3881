package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;

import unnamed.FocusedPageHolder;
import unnamed.PassClickResult;
import unnamed.PassClickResultChoice;
import unnamed.PassClickResultText;

/**
 * A page drawn by a document core (a PDF or an image map).
 */
public class MuPDFPageView extends PageView {
    public final MEGMapsCoreInterface core;
    public Runnable changeReporter;

    public MuPDFPageView(Context context, MEGMapsCoreInterface core) {
        super(context);
        this.core = core;
    }

    /**
     * Run after a tap changed the document, so that every page can be drawn again.
     */
    public void setChangeReporter(Runnable reporter) {
        changeReporter = reporter;
    }

    @Override
    public Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchW, int patchH) {
        return core.drawPage(page, sizeX, sizeY, patchX, patchY, patchW, patchH);
    }

    /**
     * Hands a tap at (x, y) in this view to the core in page units. A text or choice field that takes it holds the
     * focus on this page.
     */
    public void passClickEvent(float x, float y) {
        if (size == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        PassClickResult result = core.passClickEvent(page, x * size.x / getWidth(), y * size.y / getHeight());
        if (result == null) {
            return;
        }
        if (result instanceof PassClickResultText || result instanceof PassClickResultChoice) {
            FocusedPageHolder.set(new FocusedPageHolder(page));
        }
        if (result.changed && changeReporter != null) {
            changeReporter.run();
        }
    }
}
