/*
 * Presents a single image file as a one-page document behind MEGMapsCoreInterface, and draws
 * pieces of it into bitmaps. openFile reads only the image bounds to set pageWidth and pageHeight,
 * then builds a BitmapRegionDecoder on a separate thread. drawPage polls until that decoder exists
 * or has failed, maps the requested patch to image pixels, decodes it subsampled and stretches it
 * into the target bitmap. The text, link, widget, outline, alert and annotation hooks return null,
 * false or 0, or do nothing, so the public wrappers around them give empty results. Most public
 * methods synchronize on the instance, so rendering and page queries run one at a time.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import unnamed.PassClickResult;
import unnamed.PassClickResultChoice;
import unnamed.PassClickResultText;

public class MEGMapImageCore implements MEGMapsCoreInterface{
    /**
     * Handle returned by openFile: non-zero once the bounds were read, and cleared by onDestroy.
     */
    public long         globals;
    /**
     * Cached page count; -1 means countPages has not asked countPagesInternal yet, and gotoPage
     * clamps against whatever value is cached.
     */
    public int          numPages = -1;
    /**
     * Image size in pixels from the bounds pass in openFile; drawing treats these values as the
     * page size.
     */
    public float        pageWidth;
    public float        pageHeight;
    /**
     * Written by the thread that openFile starts, without holding the monitor; null until that
     * thread finishes, and it stays null if creation failed.
     */
    public BitmapRegionDecoder bitmapDecoder;
    /**
     * Volatile so the polling loop in drawPage sees the failure flag that the decoder thread sets.
     */
    public volatile boolean bitmapDecoderFailed;


    public static boolean javascriptSupported() {
        return false;
    }

    @Override
    public synchronized void onDestroy() {
        // destroying does nothing here; zeroing globals marks the core as closed.
        destroying();
        globals = 0;
    }

    @Override
    public int countPages() {
        // Lazy cache checked without the lock: the first call stores the synchronized count, which
        // for an image is always 1.
        if (numPages < 0)
            numPages = countPagesSynchronized();

        return numPages;
    }

    public synchronized int countPagesSynchronized() {
        return countPagesInternal();
    }

    public MEGMapImageCore(String filename)
    throws Exception
    {
            globals = openFile(filename);
            // openFile returns 0 when the file could not be opened or read, and it has already
            // deleted the file in that case.
            if (globals == 0) {
                    throw new Exception("Failed to open "+filename);
            }
    }

    @Override
    public void startAlerts() {
        startAlertsInternal();
    }

    @Override
    public void stopAlerts() {
        stopAlertsInternal();
    }
    
    @Override
    public void drawPage(Bitmap bm,
            int pageW, int pageH,
            int patchX, int patchY,
            int patchW, int patchH) {
        // Holds the monitor for the whole draw, so other synchronized calls wait until the patch
        // is painted.
        synchronized (this) {
            try {
            	// wait until the background thread has created the decoder
            	while (true) {
            		synchronized(this) {
            			if (bitmapDecoder == null && !bitmapDecoderFailed) {
    				       // The timed wait releases this monitor, also when it is held
    				       // re-entrantly. The decoder thread sets the field without notify, so
    				       // the 500 ms timeout is what rechecks it. If the decoder could not be
    				       // created, decodeRegion below throws and the caller gets no bitmap.
    				       wait(500);
            			} else {
            				break;
            			}
            		}
            	}
            } catch(Exception ex) {
            	ex.printStackTrace();
            }
            
			// Subsampling factor from image size against requested page size; for example, an
			// image 4000 high and 3000 wide drawn at pageH 1000 and pageW 800 gives 4, so the
			// decoder returns a quarter-size region.
			int sampleSize = computeSampleSize(pageHeight, pageWidth, pageH, pageW);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
        	Rect region = new Rect();
        	// Patch coordinates are in view pixels, and multiplying by pageHeight/pageH turns them
        	// into image pixels. With pageHeight 4000 and pageH 1000 the factor is 4, so patchX
        	// 100 and patchW 256 give left 400 and right 1424. The same height-based factor is
        	// applied to both axes.
        	region.left = (int)(patchX*(pageHeight/pageH));
        	region.top = (int)(patchY*(pageHeight/pageH));
        	region.right = (int)((patchX+patchW)*(pageHeight/pageH));
        	region.bottom = (int)((patchY+patchH)*(pageHeight/pageH));
        	// decodeRegion crops the image to region and shrinks it by inSampleSize, so a
        	// 1024x1024 region at sample size 4 comes back at about 256x256.
        	Bitmap region_bitmap = bitmapDecoder.decodeRegion(region, options);
        	
        	Canvas canvas = new Canvas(bm);
        	Paint paint = new Paint();
        	Rect src = new Rect();
        	src.top = 0;
        	src.left = 0;
        	src.right = region_bitmap.getWidth();
        	src.bottom = region_bitmap.getHeight();
        	Rect dst = new Rect();
        	dst.top = 0;
        	dst.left = 0;
        	dst.right = bm.getWidth();
        	dst.bottom = bm.getHeight();
        	// Stretches the decoded region over the whole target bitmap, which covers the gap
        	// between the subsampled size and the patch size.
        	canvas.drawBitmap(region_bitmap, src, dst, paint);
        	// The temporary region bitmap is freed at once, leaving the pixels only in bm.
        	region_bitmap.recycle();
        }
    }

    @Override
    public synchronized void updatePageInternal(Bitmap bm, int page,
                                                int pageW, int pageH,
                                                int patchX, int patchY,
                                                int patchW, int patchH) {
    	// Runs the same crop, decode and stretch as drawPage but does not wait for the decoder, so
    	// the decoder must already exist; the page argument is not used.
    	int sampleSize = computeSampleSize(pageHeight, pageWidth, pageH, pageW);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

    	Rect region = new Rect();
    	region.left = (int)(patchX*(pageHeight/pageH));
    	region.top = (int)(patchY*(pageHeight/pageH));
    	region.right = (int)((patchX+patchW)*(pageHeight/pageH));
    	region.bottom = (int)((patchY+patchH)*(pageHeight/pageH));
    	Bitmap region_bitmap = bitmapDecoder.decodeRegion(region, options);
    	
    	Canvas canvas = new Canvas(bm);
    	Paint paint = new Paint();
    	Rect src = new Rect();
    	src.top = 0;
    	src.left = 0;
    	src.right = region_bitmap.getWidth();
    	src.bottom = region_bitmap.getHeight();
    	Rect dst = new Rect();
    	dst.top = 0;
    	dst.left = 0;
    	dst.right = bm.getWidth();
    	dst.bottom = bm.getHeight();
    	canvas.drawBitmap(region_bitmap, src, dst, paint);
    	region_bitmap.recycle();
    }

    @Override
    public MuPDFAlert waitForAlert() {
        // waitForAlertInternal returns null here, so this returns null at once instead of
        // blocking.
        MuPDFAlertInternal alert = waitForAlertInternal();
        return alert != null ? alert.toAlert() : null;
    }

    @Override
    public void replyToAlert(MuPDFAlert alert) {
        replyToAlertInternal(new MuPDFAlertInternal(alert));
    }

    @Override
    public void gotoPage(int page) {
        gotoPage(page, true);
    }

    @Override
    public void gotoPage(int page, boolean resetBitmap) {
        // Clamps the page into 0..numPages-1 against the cached count; gotoPageInternal then
        // ignores the page for an image.
        if (page > numPages-1)
            page = numPages-1;
        else if (page < 0)
            page = 0;
        gotoPageInternal(page);
        // Reads back the dimensions that openFile stored, so these assignments leave pageWidth and
        // pageHeight unchanged.
        this.pageHeight = getPageHeight();
        this.pageWidth = getPageWidth();
        
        // For a square image the method runs once more with resetBitmap false, which stops the
        // recursion.
        if (pageWidth == pageHeight && resetBitmap)
        	gotoPage(page, false);
    }
    
    @Override
    public synchronized PointF getPageSize(int page) {
        // Every page reports the full image size in pixels.
        gotoPage(page);
        return new PointF(pageWidth, pageHeight);
    }

    @Override
    public synchronized void addStrikeOutAnnotation(int page, RectF quads[]) {
        gotoPage(page);
        addStrikeOutAnnotationInternal(quads);
    }

    @Override
    public synchronized boolean authenticatePassword(String password) {
        return authenticatePasswordInternal(password);
    }

    @Override
    public synchronized RectF[] searchPage(int page, String text) {
        gotoPage(page);
        return searchPage(text);
    }

    @Override
    public synchronized TextWord[][] textLines(int page) {
        gotoPage(page);
        // text() returns null in this class, so the early return below is taken.
        TextChar[][][][] chars = text();
        ArrayList<TextWord[]> lns = new ArrayList<TextWord[]>();

        // An image map has no text layer
        if (chars == null) {
            return new TextWord[0][];
        }

        // Within each line, runs of non-space characters become words and each space ends one, so
        // "ab  c" yields the words "ab" and "c"; empty words and lines with no words are dropped.
        for (TextChar[][][] bl : chars) {
            for (TextChar[][] ln : bl) {
                ArrayList<TextWord> wds = new ArrayList<TextWord>();
                TextWord wd = new TextWord();

                for (TextChar[] sp : ln)
                    for (TextChar ch : sp) {
                        if (ch.c != ' ') {
                            wd.Add(ch);
                        } else if (wd.w.length() > 0) {
                            wds.add(wd);
                            wd = new TextWord();
                        }
                    }
                if (wd.w.length() > 0)
                    wds.add(wd);
                if (wds.size() > 0)
                    lns.add(wds.toArray(new TextWord[wds.size()]));
            }
        }
        return lns.toArray(new TextWord[lns.size()][]);
    }

    @Override
    public synchronized byte[] html(int page) {
        gotoPage(page);
        return textAsHtml();
    }

    @Override
    public synchronized LinkInfo [] getPageLinks(int page) {
        return getPageLinksInternal(page);
    }

    @Override
    public synchronized RectF [] getWidgetAreas(int page) {
        return getWidgetAreasInternal(page);
    }

    @Override
    public synchronized Bitmap drawPage(int page, int pageW, int pageH,
            int patchX, int patchY, int patchW, int patchH) {
        gotoPage(page);
        try {
            // The patch bitmap is exactly patchW by patchH; any exception while creating or
            // drawing it, including a decoder that was never created, makes the result null.
            Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_4444);
            drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized Bitmap updatePage(BitmapHolder h, int page,
            int pageW, int pageH,
            int patchX, int patchY,
            int patchW, int patchH) {
        // Returns null when the holder is empty; otherwise h keeps its own bitmap and the caller
        // gets a new one.
        Bitmap bm = h.getBm();
        if (bm == null)
                    return null;
        // the copy is drawn into, so it has to be mutable
        Bitmap rbm = bm.copy(Bitmap.Config.ARGB_4444, true);
        updatePageInternal(rbm, page, pageW, pageH,
                    patchX, patchY, patchW, patchH);
        return rbm;
    }

    @Override
    public synchronized OutlineItem [] getOutline() {
        return getOutlineInternal();
    }

    @Override
    public synchronized boolean hasOutline() {
        return hasOutlineInternal();
    }

    @Override
    public synchronized boolean needsPassword() {
        return needsPasswordInternal();
    }

    @Override
    public synchronized boolean hasChanges() {
        return hasChangesInternal();
    }

    @Override
    public synchronized void save() {
        saveInternal();
    }

    @Override
    public synchronized void setFocusedWidgetChoiceSelected(String [] selected) {
        setFocusedWidgetChoiceSelectedInternal(selected);
    }

    @Override
    public synchronized PassClickResult passClickEvent(int page, float x, float y) {
        // passClickEventInternal returns 0 here, so the result flag is false.
        boolean result = passClickEventInternal(page, x, y) != 0;

        // The focused widget type is an ordinal into WidgetType, and getFocusedWidgetTypeInternal
        // returns 0 here, so the first constant decides which result is built. Text widgets carry
        // the focused text, list and combo boxes carry their options and selection, and any other
        // type carries only the flag.
        switch (WidgetType.values()[getFocusedWidgetTypeInternal()]) {
        case TEXT:
            return new PassClickResultText(result, getFocusedWidgetTextInternal());

        case LISTBOX:
        case COMBOBOX:
            return new PassClickResultChoice(result, getFocusedWidgetChoiceOptions(), getFocusedWidgetChoiceSelected());
        }

        return new PassClickResult(result);
    }

    @Override
    public synchronized boolean setFocusedWidgetText(int page, String text) {
        boolean success;
        gotoPage(page);
        // setFocusedWidgetTextInternal returns 0 here, so this reports false.
        success = setFocusedWidgetTextInternal(text) != 0;
        return success;
    }

    @Override
    public long openBuffer() {
        return 0;
    }

    @Override
    public void gotoPageInternal(int localActionPageNum) {}

    @Override
    public float getPageWidth() {
        return pageWidth;
    }

    @Override
    public float getPageHeight() {
        return pageHeight;
    }

    @Override
    public void destroying() {}

    @Override
    public int countPagesInternal() {
        // An image is a single page; countPages caches this 1.
        return 1;
    }

    @Override
    public boolean hasOutlineInternal() {
        return false;
    }

    @Override
    public boolean needsPasswordInternal() {
        return false;
    }

    @Override
    public boolean authenticatePasswordInternal(String password) {
        // No password exists, so every password is accepted.
        return true;
    }

    @Override
    public TextChar[][][][] text() {
        return null;
    }

    @Override
    public byte[] textAsHtml() {
        return null;
    }

    @Override
    public void addStrikeOutAnnotationInternal(RectF[] qv) {}

    @Override
    public RectF[] searchPage(String text) {
        return null;
    }

    @Override
    public LinkInfo [] getPageLinksInternal(int page) {
        return null;
    }

    @Override
    public RectF [] getWidgetAreasInternal(int page) {
        return null;
    }

    @Override
    public OutlineItem [] getOutlineInternal() {
        return null;
    }

    @Override
    public boolean hasChangesInternal() {
        return false;
    }

    @Override
    public void saveInternal() {}

    @Override
    public MuPDFAlertInternal waitForAlertInternal() {
        return null;
    }

    @Override
    public void replyToAlertInternal(MuPDFAlertInternal alert) {}

    @Override
    public void startAlertsInternal() {}

    @Override
    public void stopAlertsInternal() {}

    @Override
    public int passClickEventInternal(int page, float x, float y) {
        return 0;
    }

    @Override
    public void setFocusedWidgetChoiceSelectedInternal(String [] selected) {}

    @Override
    public String [] getFocusedWidgetChoiceSelected() {
        return null;
    }

    @Override
    public String [] getFocusedWidgetChoiceOptions() {
        return null;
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
        // passClickEvent uses this 0 as the WidgetType ordinal.
        return 0;
    }
    
    @Override
    public synchronized long openFile(final String filename) {
    	// A decoder from an earlier open is recycled before the new file replaces it.
    	if (bitmapDecoder != null) {
    		bitmapDecoder.recycle();
    	}
    	
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		File file = new File(filename);
		
		try {
			// If the stream cannot be opened or read, the file is deleted and 0 is returned, which
			// makes the constructor throw.
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		} catch(Exception ex) {
			ex.printStackTrace();
			file.delete();
			return 0;
		}
		
		// get image resolution
		this.pageHeight = options.outHeight;
		this.pageWidth = options.outWidth;
    	final String path = filename;
    	final File myfile = file;
    	
    	Thread thread = new Thread() {
    		@Override
    		public void run() {
    			try {
					// The region decoder is built off the calling thread, and drawPage polls until
					// it appears.
					bitmapDecoder = BitmapRegionDecoder.newInstance(path, false);
				} catch (Exception e) {
					e.printStackTrace();
					// The flag ends the wait in drawPage, and the file is deleted just as on the
					// bounds failure path.
					bitmapDecoderFailed = true;
					if (myfile != null) {
						myfile.delete();
					}
				}
    		}
    	};
    	
    	thread.start();

        // Returns a non-zero handle at once, before the decoder exists; a file that could not be
        // read returns 0 above.
        return 1;
    }
    
    public static int computeSampleSize(float height, float width, float reqHeight, float reqWidth) {
		int inSampleSize = 1;
		// Subsamples only when the image exceeds the request on at least one axis; otherwise the
		// factor stays 1, which means full resolution.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round(height / reqHeight);
			final int widthRatio = Math.round(width / reqWidth);

			// Use the ratio of the shorter side
			if (width > height) {
				// The ratio can round to 0: a height of 1000 at reqHeight 3000 with a width of
				// 5000 at reqWidth 1000 gives heightRatio 0, and BitmapFactory treats any sample
				// size up to 1 as 1.
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}

		return inSampleSize;
	}
}
