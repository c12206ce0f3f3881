/*
 * Checks small Utils helpers under Robolectric with a bare Application. It covers splitting comma
 * and space lists, numeric checks, taking the last segment after a slash, resolving integer
 * resources by name, and reading strings and booleans from JSON.
 */
package com.sollezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollezo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Configuration lists, localisation keys, file names and JSON reads rest on these rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // MultiEventsApplication is not in the compile set yet
public class UtilsTest {

    @Test
    public void listsDropBlanksAndTrim() {
        // Entries are trimmed and blank ones dropped, and null input gives an empty list, not
        // null.
        assertEquals(Arrays.asList("sollezo", "globit"), Utils.getListFromCommaSeparatedString(" sollezo, ,globit "));
        // Runs of spaces and a trailing tab act as separators, with no empty entries left.
        assertEquals(Arrays.asList("a1", "b2"), Utils.getListFromSpaceSeparatedString(" a1  b2\t"));
        assertEquals(Collections.emptyList(), Utils.getListFromCommaSeparatedString(null));
    }

    @Test
    public void numbersNamesAndLastSegments() {
        // A minus sign and a decimal point are accepted; trailing letters and the empty string are
        // not.
        assertTrue(Utils.isNumeric("-12.5"));
        assertFalse(Utils.isNumeric("12a"));
        assertFalse(Utils.isNumeric(""));
        // Gives the text after the last slash, or the whole string when there is no slash.
        assertEquals("pdf", Utils.splitAndGetLast("application/pdf"));
        assertEquals("a.pdf", Utils.splitAndGetLast("https://host/files/a.pdf"));
        assertEquals("plain", Utils.splitAndGetLast("plain"));
        // Looks up the resource id by its name, and an unknown name gives 0.
        assertEquals(R.integer.abc_config_activityDefaultDur, Utils.getResourcesInteger("abc_config_activityDefaultDur"));
        assertEquals(0, Utils.getResourcesInteger("noSuchIntegerDefault"));
    }

    @Test
    public void jsonNullsAndMissingKeysGiveNoValue() throws Exception {
        JSONObject json = new JSONObject("{\"uuid\": null, \"email_opted_out\": true}");
        // A JSON null reads as Java null, the same as a missing key, and not as text.
        assertNull(Utils.getStringFromJSON(json, "uuid"));
        assertNull(Utils.getStringFromJSON(json, "first_name"));
        assertTrue(Utils.getBooleanFromJSON(json, "email_opted_out"));
        // A missing boolean key reads as false.
        assertFalse(Utils.getBooleanFromJSON(json, "missing"));
    }
}
