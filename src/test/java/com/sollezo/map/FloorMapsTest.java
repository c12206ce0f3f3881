/*
 * Opens an exhibitor's location on the floor maps, then finds a booth on another floor by search,
 * and goes back to the first floor to tap a booth. Hall 1 is expected on the image core and Hall 2
 * on MuPDFCore, so the test checks which core is loaded after each floor change.
 */
package com.sollezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.artifex.mupdf.MEGMapImageCore;
import com.artifex.mupdf.MuPDFCore;
import com.sollezo.R;
import com.sollezo.host.AppHost;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Floor maps: an image floor (MEGMapImageCore) and a PDF floor (the MuPDFCore stand-in), booth search and taps. */
@RunWith(ProvidersRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloorMapsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void locateAnExhibitorThenSearchABoothOnThePdfFloorThenTapABoothToOpenIt() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept").tap("Nimbus Cloud GmbH").tap("Location");
        app.assertShows("Tech Summit floor plans", "Hall 1", "A10", "B20");
        assertTrue(map().pdfViewer.core instanceof MEGMapImageCore);
        // centred on booth A10, whose centre is at (0.2, 0.63) of the floor
        View page = map().pdfViewer.readerView.getSelectedView();
        // Centred means the booth's x on the page (its left plus 0.2 of its width) equals half the
        // reader's width within 2 px; with a 700 px page whose left is 220, that is 220 + 140 =
        // 360 for a 720 px reader.
        assertEquals(map().pdfViewer.readerView.getWidth() / 2f, page.getLeft() + 0.2f * page.getWidth(), 2);

        app.tap("#search_icon").type("search_src_text", "Pixel");
        app.assertShows("PixelForge Studio", "Hall 2, Booth D12");
        app.tap("PixelForge Studio");
        app.assertShows("Hall 2", "C05", "D12");
        assertTrue(map().pdfViewer.core instanceof MuPDFCore);

        app.tap("#bottomActionBarSpinner").tap("Hall 1");
        assertTrue(map().pdfViewer.core instanceof MEGMapImageCore);
        assertTrue(AppHost.step("tapat=180,341"));   // booth B20, whose centre is at (0.5, 0.63) of the floor
        app.settle();
        app.assertShows("Quantum Labs AG", "Hall 1 / B20");
        app.tap("#labelTop");
        app.assertShows("Exhibitors", "Quantum Labs AG", "Location");
    }

    /**
     * The map fragment sits in the mapModeContainer of the last fragment on the stack, which must
     * be a MapParentViewFragment or the cast fails.
     */
    private MapViewFragment map() {
        MapParentViewFragment parent = (MapParentViewFragment) FragmentUtils.getLastFragmentFromStack(app.top);
        return (MapViewFragment) parent.getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
    }
}
