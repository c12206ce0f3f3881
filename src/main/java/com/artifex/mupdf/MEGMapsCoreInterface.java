package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import unnamed.PassClickResult;

/**
 * What a document core offers the viewer: the page count and sizes, drawing whole pages or patches of them, and the
 * text, link, outline, form and alert calls. The Internal methods are the raw calls the public ones wrap. It is
 * implemented by MEGMapImageCore (image maps) and MuPDFCore (PDF files).
 */
public interface MEGMapsCoreInterface {
    void onDestroy();

    int countPages();

    void startAlerts();

    void stopAlerts();

    void drawPage(Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH);

    void updatePageInternal(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH);

    MuPDFAlert waitForAlert();

    void replyToAlert(MuPDFAlert alert);

    void gotoPage(int page);

    void gotoPage(int page, boolean resetBitmap);

    PointF getPageSize(int page);

    void addStrikeOutAnnotation(int page, RectF[] quads);

    boolean authenticatePassword(String password);

    RectF[] searchPage(int page, String text);

    TextWord[][] textLines(int page);

    byte[] html(int page);

    LinkInfo[] getPageLinks(int page);

    RectF[] getWidgetAreas(int page);

    /**
     * Returns a new bitmap of patchW x patchH holding the part of the page that starts at (patchX, patchY) when the
     * whole page is drawn at pageW x pageH.
     */
    Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH);

    Bitmap updatePage(BitmapHolder h, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH);

    OutlineItem[] getOutline();

    boolean hasOutline();

    boolean needsPassword();

    boolean hasChanges();

    void save();

    void setFocusedWidgetChoiceSelected(String[] selected);

    PassClickResult passClickEvent(int page, float x, float y);

    boolean setFocusedWidgetText(int page, String text);

    long openBuffer();

    void gotoPageInternal(int localActionPageNum);

    float getPageWidth();

    float getPageHeight();

    void destroying();

    int countPagesInternal();

    boolean hasOutlineInternal();

    boolean needsPasswordInternal();

    boolean authenticatePasswordInternal(String password);

    TextChar[][][][] text();

    byte[] textAsHtml();

    void addStrikeOutAnnotationInternal(RectF[] qv);

    RectF[] searchPage(String text);

    LinkInfo[] getPageLinksInternal(int page);

    RectF[] getWidgetAreasInternal(int page);

    OutlineItem[] getOutlineInternal();

    boolean hasChangesInternal();

    void saveInternal();

    MuPDFAlertInternal waitForAlertInternal();

    void replyToAlertInternal(MuPDFAlertInternal alert);

    void startAlertsInternal();

    void stopAlertsInternal();

    int passClickEventInternal(int page, float x, float y);

    void setFocusedWidgetChoiceSelectedInternal(String[] selected);

    String[] getFocusedWidgetChoiceSelected();

    String[] getFocusedWidgetChoiceOptions();

    int setFocusedWidgetTextInternal(String text);

    String getFocusedWidgetTextInternal();

    int getFocusedWidgetTypeInternal();

    /**
     * Returns a non-zero handle when the file could be opened, 0 otherwise.
     */
    long openFile(String filename);
}
