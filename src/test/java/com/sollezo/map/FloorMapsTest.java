package com.sollezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdf.MEGMapImageCore;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.ReaderView;
import com.sollezo.R;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Floor maps: an image floor (MEGMapImageCore) and a PDF floor (the MuPDFCore stand-in), booth search and taps. */
@RunWith(ProvidersRunner.class)
public class FloorMapsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void locateAnExhibitorThenSearchABoothOnThePdfFloorThenTapABoothToOpenIt() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept").tap("Nimbus Cloud GmbH").tap("Location");
        app.assertShows("Tech Summit floor plans", "Hall 1", "A10", "B20");
        assertTrue(map().pdfViewer.core instanceof MEGMapImageCore);
        // centred on booth A10, whose centre is at (0.2, 0.63) of the floor
        View page = map().pdfViewer.readerView.getSelectedView();
        assertEquals(map().pdfViewer.readerView.getWidth() / 2f, page.getLeft() + 0.2f * page.getWidth(), 2);

        app.tap("#search_icon").type("search_src_text", "Pixel");
        app.assertShows("PixelForge Studio", "Hall 2, Booth D12");
        app.tap("PixelForge Studio");
        app.assertShows("Hall 2", "C05", "D12");
        assertTrue(map().pdfViewer.core instanceof MuPDFCore);

        app.tap("#bottomActionBarSpinner").tap("Hall 1");
        assertTrue(map().pdfViewer.core instanceof MEGMapImageCore);
        tapMap(0.5f, 0.63f);   // booth B20
        app.assertShows("Quantum Labs AG", "Hall 1 / B20");
        app.tap("#labelTop");
        app.assertShows("Exhibitors", "Quantum Labs AG", "Location");
    }

    private MapViewFragment map() {
        MapParentViewFragment parent = (MapParentViewFragment) FragmentUtils.getLastFragmentFromStack(app.top);
        return (MapViewFragment) parent.getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
    }

    /** A finger tap on the shown floor, at a point given as fractions of the floor. */
    private void tapMap(float fx, float fy) throws Exception {
        ReaderView reader = map().pdfViewer.readerView;
        View page = reader.getSelectedView();
        float x = page.getLeft() + fx * page.getWidth(), y = page.getTop() + fy * page.getHeight();
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }
}
