package com.sollezo.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.artifex.mupdf.MuPDFFragment;
import com.sollezo.PDFActivity;
import com.sollezo.fragments.ImageFragment;
import com.sollezo.fragments.VideoFragment;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Scanner;

/** Documents: the password lock, a PDF in the app and full screen, another type outside, an image, a video, and a shared selection. */
@RunWith(ProvidersRunner.class)
public class DocumentsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void unlockTheDocumentsThenOpenAPdfInTheAppAndFullScreenATextOutsideAnImageAndAVideo() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept");
        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION").tap("Documents");
        app.type("Password", "DOCS2030").tap("OK");   // the documents password is not case sensitive
        app.assertShows("Event guide", "Programme", "1 pages, PDF, 679 Bytes");

        app.tap("Event guide");   // downloaded from the stand-in server, then handed to a viewer app
        Intent view = app.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        try (Scanner text = new Scanner(app.app().getContentResolver().openInputStream(view.getData()), "UTF-8")) {
            assertTrue(text.useDelimiter("\\A").next().startsWith("Tech Summit 2030 - Event guide"));
        }

        app.tap("Programme").assertShows("1/1");
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof MuPDFFragment);
        app.tap("More options").tap("Full screen");
        assertTrue(app.top instanceof PDFActivity);
        app.back();

        app.launch("meg-events://documents/doc-02");
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof ImageFragment);
        app.launch("meg-events://documents/doc-03");
        assertTrue(FragmentUtils.getLastFragmentFromStack(app.top) instanceof VideoFragment);
    }

    @Test
    public void shareTwoSelectedDocumentsDownloadsThemThenSharesThemAgainOnceTheyAreThere() throws Exception {
        app.launchAndConsent().tap("Berlin").tap("I accept");
        app.tap("Open").tap("PROGRAMME").tap("EXHIBITION").tap("Documents").type("Password", "docs2030").tap("OK");
        for (int round = 0; round < 2; round++) {   // the second time, both files are there already
            app.longTap("Event guide").tap("Programme").assertShows("2 selected");   // a long press starts the selection, a tap adds to it
            app.tap("#share");   // the action shown as an icon in the selection bar
            Intent mail = app.nextStartedIntent();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }
}
