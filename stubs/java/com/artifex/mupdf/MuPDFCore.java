/*
 * STAND-IN for the native MuPDF renderer (the library "mupdf" that ApplicationManager loads through ReLinker), which
 * is not rebuilt here. It reads the page count (/Count) and each page's size (/MediaBox, turned by /Rotate) from the
 * PDF file itself, also inside compressed object streams, and draws every page as a plain white sheet with a grey
 * frame. It extracts no text, links, outline or form fields and raises no alerts.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import unnamed.PassClickResult;

public class MuPDFCore implements MEGMapsCoreInterface {
    public static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    public static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    public static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    public static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    public static final Pattern ROTATE = Pattern.compile("/Rotate\\s+(-?\\d+)");
    public static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    // US Letter, for a page whose size the file does not give
    public static final PointF DEFAULT_SIZE = new PointF(612, 792);

    public final List<PointF> pageSizes = new ArrayList<>();
    public int current;

    public MuPDFCore(String filename) throws Exception {
        if (openFile(filename) == 0) {
            throw new Exception("Failed to open " + filename);
        }
    }

    @Override
    public synchronized long openFile(String filename) {
        pageSizes.clear();
        try {
            byte[] data = Files.readAllBytes(new File(filename).toPath());
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                return 0;
            }
            text = text + inflateObjectStreams(data, text);

            // The root page tree holds the largest /Count; /MediaBox and /Rotate set there pass down to the pages.
            int count = 0;
            String inheritedBox = null;
            Matcher pages = PAGES.matcher(text);
            while (pages.find()) {
                String tree = dictionaryAround(text, pages.start());
                Matcher countMatcher = COUNT.matcher(tree);
                if (countMatcher.find() && Integer.parseInt(countMatcher.group(1)) > count) {
                    count = Integer.parseInt(countMatcher.group(1));
                    inheritedBox = tree;
                }
            }
            PointF inheritedSize = pageSize(inheritedBox, DEFAULT_SIZE);

            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                pageSizes.add(pageSize(dictionaryAround(text, page.start()), inheritedSize));
            }
            if (count == 0) {
                count = pageSizes.size();
            }
            while (pageSizes.size() > count) {
                pageSizes.remove(pageSizes.size() - 1);
            }
            while (pageSizes.size() < count) {
                pageSizes.add(inheritedSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return pageSizes.isEmpty() ? 0 : 1;
    }

    /**
     * The size a page dictionary gives, turned for /Rotate 90 or 270, or fallback without a /MediaBox.
     */
    public static PointF pageSize(String dictionary, PointF fallback) {
        if (dictionary == null) {
            return fallback;
        }
        Matcher box = MEDIA_BOX.matcher(dictionary);
        if (!box.find()) {
            return fallback;
        }
        float width = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
        float height = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        Matcher rotate = ROTATE.matcher(dictionary);
        if (rotate.find() && Integer.parseInt(rotate.group(1)) % 180 != 0) {
            return new PointF(height, width);
        }
        return new PointF(width, height);
    }

    /**
     * The << >> dictionary that encloses position at, nested ones included.
     */
    public static String dictionaryAround(String text, int at) {
        int depth = 0;
        int start = -1;
        for (int i = at; i > 0; i--) {
            if (text.startsWith(">>", i - 1)) {
                depth++;
                i--;
            } else if (text.startsWith("<<", i - 1)) {
                if (depth == 0) {
                    start = i - 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return "";
        }
        depth = 0;
        for (int i = start; i < text.length() - 1; i++) {
            if (text.startsWith("<<", i)) {
                depth++;
                i++;
            } else if (text.startsWith(">>", i)) {
                depth--;
                i++;
                if (depth == 0) {
                    return text.substring(start, i + 1);
                }
            }
        }
        return text.substring(start);
    }

    /**
     * The unpacked content of the Flate-compressed object streams, where newer files keep their page dictionaries.
     * The text is the file read byte for byte, so its indices are byte offsets.
     */
    public static String inflateObjectStreams(byte[] data, String text) {
        StringBuilder objects = new StringBuilder();
        Matcher objectStream = OBJECT_STREAM.matcher(text);
        while (objectStream.find()) {
            int streamAt = text.indexOf("stream", objectStream.end());
            int end = streamAt < 0 ? -1 : text.indexOf("endstream", streamAt);
            if (end < 0) {
                continue;
            }
            int begin = streamAt + "stream".length();
            if (text.charAt(begin) == '\r') {
                begin++;
            }
            if (text.charAt(begin) == '\n') {
                begin++;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data, begin, end - begin);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int read = inflater.inflate(buffer);
                    if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                // not Flate data: the stream adds nothing
            } finally {
                inflater.end();
            }
            objects.append('\n').append(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        }
        return objects.toString();
    }

    @Override
    public synchronized void onDestroy() {
        destroying();
    }

    @Override
    public int countPages() {
        return countPagesInternal();
    }

    @Override
    public int countPagesInternal() {
        return pageSizes.size();
    }

    @Override
    public void gotoPage(int page) {
        gotoPage(page, true);
    }

    @Override
    public void gotoPage(int page, boolean resetBitmap) {
        gotoPageInternal(Math.max(0, Math.min(page, pageSizes.size() - 1)));
    }

    @Override
    public void gotoPageInternal(int localActionPageNum) {
        current = localActionPageNum;
    }

    @Override
    public synchronized PointF getPageSize(int page) {
        gotoPage(page);
        return new PointF(getPageWidth(), getPageHeight());
    }

    @Override
    public float getPageWidth() {
        return pageSizes.get(current).x;
    }

    @Override
    public float getPageHeight() {
        return pageSizes.get(current).y;
    }

    /**
     * Fills the patch white and draws the page's edge where it falls inside the patch.
     */
    @Override
    public void drawPage(Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        // Unlike MuPDF, which renders the page's content into the patch, this stub draws no
        // content and never reads patchW or patchH. The canvas covers the whole bitmap, and the
        // frame is placed by shifting the page rectangle by patchX and patchY. For example, with
        // pageW 600 the stroke is max(2, 3) = 3, so a patch starting at x 100 has the frame's
        // right edge at 600 - 1.5 - 100 = 498.5.
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
        float stroke = Math.max(2f, pageW / 200f);
        frame.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2 - patchX, stroke / 2 - patchY, pageW - stroke / 2 - patchX, pageH - stroke / 2 - patchY, frame);
    }

    @Override
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        gotoPage(page);
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH);
        return bitmap;
    }

    @Override
    public synchronized Bitmap updatePage(BitmapHolder h, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bm = h.getBm();
        if (bm == null) {
            return null;
        }
        Bitmap copy = bm.copy(Bitmap.Config.ARGB_8888, true);
        updatePageInternal(copy, page, pageW, pageH, patchX, patchY, patchW, patchH);
        return copy;
    }

    @Override
    public synchronized void updatePageInternal(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        gotoPage(page);
        drawPage(bm, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    // Nothing below is read from the file: no text, links, outline, form fields, passwords or alerts.

    @Override
    public long openBuffer() {
        return 0;
    }

    @Override
    public void destroying() {
        // holds no native memory: the page sizes stay readable for drawings still under way
    }

    @Override
    public boolean needsPassword() {
        return needsPasswordInternal();
    }

    @Override
    public boolean needsPasswordInternal() {
        return false;
    }

    @Override
    public boolean authenticatePassword(String password) {
        return authenticatePasswordInternal(password);
    }

    @Override
    public boolean authenticatePasswordInternal(String password) {
        // Any password, a wrong one too, is accepted here, whereas MuPDF checks it against the
        // encrypted file and returns false on a mismatch.
        return true;
    }

    @Override
    public TextChar[][][][] text() {
        return new TextChar[0][][][];
    }

    @Override
    public TextWord[][] textLines(int page) {
        return new TextWord[0][];
    }

    @Override
    public byte[] html(int page) {
        return textAsHtml();
    }

    @Override
    public byte[] textAsHtml() {
        return new byte[0];
    }

    @Override
    public RectF[] searchPage(int page, String text) {
        return searchPage(text);
    }

    @Override
    public RectF[] searchPage(String text) {
        // No text is matched, whatever is asked, while MuPDF returns a box for each hit on the
        // page.
        return new RectF[0];
    }

    @Override
    public void addStrikeOutAnnotation(int page, RectF[] quads) {
        addStrikeOutAnnotationInternal(quads);
    }

    /**
     * The quads are dropped and the document stays unchanged, where MuPDF adds a strike-out
     * annotation to the page.
     */
    @Override
    public void addStrikeOutAnnotationInternal(RectF[] qv) {
    }

    @Override
    public LinkInfo[] getPageLinks(int page) {
        return getPageLinksInternal(page);
    }

    @Override
    public LinkInfo[] getPageLinksInternal(int page) {
        return new LinkInfo[0];
    }

    @Override
    public RectF[] getWidgetAreas(int page) {
        return getWidgetAreasInternal(page);
    }

    @Override
    public RectF[] getWidgetAreasInternal(int page) {
        return new RectF[0];
    }

    @Override
    public OutlineItem[] getOutline() {
        return getOutlineInternal();
    }

    @Override
    public OutlineItem[] getOutlineInternal() {
        return new OutlineItem[0];
    }

    @Override
    public boolean hasOutline() {
        return hasOutlineInternal();
    }

    @Override
    public boolean hasOutlineInternal() {
        return false;
    }

    @Override
    public boolean hasChanges() {
        return hasChangesInternal();
    }

    @Override
    public boolean hasChangesInternal() {
        return false;
    }

    @Override
    public void save() {
        saveInternal();
    }

    /**
     * Nothing is written back to the file, where MuPDF saves the document's changes.
     */
    @Override
    public void saveInternal() {
    }

    @Override
    public MuPDFAlert waitForAlert() {
        MuPDFAlertInternal alert = waitForAlertInternal();
        return alert != null ? alert.toAlert() : null;
    }

    @Override
    public MuPDFAlertInternal waitForAlertInternal() {
        return null;
    }

    @Override
    public void replyToAlert(MuPDFAlert alert) {
        replyToAlertInternal(new MuPDFAlertInternal(alert));
    }

    @Override
    public void replyToAlertInternal(MuPDFAlertInternal alert) {
    }

    @Override
    public void startAlerts() {
        startAlertsInternal();
    }

    @Override
    public void startAlertsInternal() {
    }

    @Override
    public void stopAlerts() {
        stopAlertsInternal();
    }

    @Override
    public void stopAlertsInternal() {
    }

    @Override
    public PassClickResult passClickEvent(int page, float x, float y) {
        return new PassClickResult(passClickEventInternal(page, x, y) != 0);
    }

    @Override
    public int passClickEventInternal(int page, float x, float y) {
        return 0;
    }

    @Override
    public boolean setFocusedWidgetText(int page, String text) {
        return setFocusedWidgetTextInternal(text) != 0;
    }

    @Override
    public int setFocusedWidgetTextInternal(String text) {
        return 0;
    }

    @Override
    public String getFocusedWidgetTextInternal() {
        return null;
    }

    @Override
    public int getFocusedWidgetTypeInternal() {
        return WidgetType.NONE.ordinal();
    }

    @Override
    public void setFocusedWidgetChoiceSelected(String[] selected) {
        setFocusedWidgetChoiceSelectedInternal(selected);
    }

    @Override
    public void setFocusedWidgetChoiceSelectedInternal(String[] selected) {
    }

    @Override
    public String[] getFocusedWidgetChoiceOptions() {
        return new String[0];
    }

    @Override
    public String[] getFocusedWidgetChoiceSelected() {
        return new String[0];
    }
}
