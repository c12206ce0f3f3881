/*
 * Signs in as an attendee who already has two badge scans on the server, opens the scans list by
 * deep link, and exercises scanning and the list. The first test drives ScannerActivity, where
 * app.scan puts a QR text before the camera. A foreign URL gives no result, while an event badge
 * shows the contact, is stored on the server under the attendee's uuid, and opens its details in
 * MainActivity. The second test checks the list order, sets a category and filters by it, exports
 * every scan as JSON, XML and XLS through a mail intent, and deletes one scan.
 */
package com.sollezo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sollezo.host.ChatServer;
import com.sollezo.host.ProvidersRunner;
import com.sollezo.host.RunningApp;
import com.sollezo.main.MainActivity;
import com.sollezo.main.ScannerActivity;
import com.sollezo.scan.database.ScansQueries;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Badge scanning and the scan list, logged in as Anna Becker (her badges 1002 and 1003 are on the server already). */
@RunWith(ProvidersRunner.class)
public class ScansTest {
    @Rule public final RunningApp app = new RunningApp();

    /**
     * The chat server is started before the login because a signed-in attendee's chat connects;
     * the deep link then opens the scans list once the event and terms prompts are passed.
     */
    private void openScansAsAnna() throws Exception {
        ChatServer.start();   // a signed-in attendee's chat connects
        app.launchAndConsent().tap("Log in")
                .type("edtTxtEmailOrUsername", "anna.becker@example.com").type("edtTxtPassword", "summit2030")
                .tap("#btnLoginWithEmailAndPassword").tap("Berlin").tap("I accept")
                .launch("meg-events://scans/collection");
    }

    @Test
    public void aScannedBadgeIsStoredSentAndOpensWithTheDetailsFromTheServer() throws Exception {
        openScansAsAnna();
        app.tap("Scan");
        // Tapping Scan leaves the scans list for a separate activity.
        assertEquals(ScannerActivity.class, app.top.getClass());
        app.assertShows("Scan the badge of an attendee to save their contact details.", "Start scanning");

        // A leading # taps a view by its id, here the agreement switch, instead of by its shown
        // text.
        app.tap("#agree_switch").tap("Start scanning");
        app.scan("https://example.com/not-a-badge");   // only the event's badges are accepted
        // With no View button, the URL produced no contact.
        assertFalse(app.shows("View"));

        app.scan("sollezo_badge_1001");
        app.assertShows("Jonas Hartmann", "Hartmann Robotics AG", "View");
        // The server's scans map is keyed first by the scanning attendee's uuid and then by badge
        // id, so this shows the scan was sent and not only stored on the device.
        assertTrue(app.server.state.scans.get("5d0c1a2e-0001-4a7e-9c11-000000000001").containsKey("sollezo_badge_1001"));

        app.tap("View");
        assertEquals(MainActivity.class, app.top.getClass());
        app.assertShows("Jonas Hartmann", "Research", "Category", "New contact");
    }

    @Test
    public void theScanListCategorisesDeletesAndExportsJsonXmlAndXls() throws Exception {
        openScansAsAnna();
        String shown = String.join("\n", app.texts());   // newest first, under the day they were scanned
        // (?s) lets .* cross the joined line breaks; the pattern fixes the order as the later
        // day's heading and its scan, then the earlier day's heading and its scan.
        assertTrue(shown, shown.matches("(?s).*May 15, 2030.*Tom Evans.*Evans & Co.*May 14, 2030.*Maria Rossi.*"));
        // The list's etag is expected to be set once the list has loaded.
        assertTrue(ScansManager.getInstance(app.app()).getScansListEtag() != null);

        // The first Edit enters edit mode on the list and the second edits the chosen scan; the
        // category picked as Client is stored in lower case.
        app.tap("Edit").tap("Tom Evans").tap("Edit").tap("Client").tap("OK");
        // Read back from the local database by badge id.
        assertEquals("client", ScansQueries.getInstance(app.app()).getScanFromID("sollezo_badge_1003").getCategory());
        // Filtering by Client keeps only the scan just marked.
        app.tap("All categories").tap("Client");
        app.assertShows("Tom Evans");
        assertFalse(app.shows("Maria Rossi"));
        // Resets the filter so the exports below cover both scans.
        app.tap("Client").tap("All categories");

        String json = export("JSON");
        // The checks pick fields from both scans, so all of them must be in the export.
        assertTrue(json, json.contains("\"first_name\":\"Maria\"") && json.contains("\"last_name\":\"Evans\"") && json.contains("\"category\":\"client\""));
        String xml = export("XML");
        // The ampersand in the company name must be escaped as &amp; in the XML.
        assertTrue(xml, xml.contains("<scans>") && xml.contains("<city>Milan</city>") && xml.contains("<company_1>Evans &amp; Co</company_1>"));
        // XLS is a binary workbook, so it is read through attachment() and not through export(),
        // which decodes text.
        app.tap("Export").tap("Select all").tap("Export").tap("XLS");
        try (InputStream in = attachment(); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheet("Scans");
            // Row 0 holds the headers; the first name is in column 1 and the last name in column
            // 2.
            assertEquals("First name", sheet.getRow(0).getCell(1).getStringCellValue());
            Set<String> lastNames = new HashSet<>();
            // Rows 1 to getLastRowNum, inclusive, are the data rows; a set makes the check
            // independent of row order.
            for (int row = 1; row <= sheet.getLastRowNum(); row++) lastNames.add(sheet.getRow(row).getCell(2).getStringCellValue());
            assertEquals(Set.of("Rossi", "Evans"), lastNames);
        }

        // Enters delete mode, picks the scan, then confirms twice.
        app.tap("Delete").tap("Maria Rossi").tap("Delete").tap("Yes");
        assertFalse(app.shows("Maria Rossi"));
        app.assertShows("Tom Evans");
    }

    /** Exports every scan in this format; the text of the file attached to the mail. */
    private String export(String format) throws Exception {
        // Select all and Export open the format choice, where the format is tapped by its shown
        // name.
        app.tap("Export").tap("Select all").tap("Export").tap(format);
        try (InputStream in = attachment()) {
            // Decoded as UTF-8, which suits the JSON and XML text only.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private InputStream attachment() throws Exception {
        // Takes the next intent the app started; an export must be a send with the event's subject
        // and the file as its stream extra.
        Intent mail = app.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Tech Summit 2030 Scans", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri is opened through the content resolver, as a mail app would read it.
        return app.app().getContentResolver().openInputStream(file);
    }
}
