package com.sollezo.scan;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.sollezo.LocalizationManager;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.provider.CachedFileProvider;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the selected scans as a JSON, XML or XLS file in the cache directory and shares it
 * through an e-mail.
 */
public class ScansExportManager {

    public static volatile ScansExportManager instance;

    /**
     * The export options available.
     */
    public static String JSON_OPTION = "JSON";
    public static String XML_OPTION = "XML";
    public static String XLS_OPTION = "XLS";

    public final WeakReference<Context> contextRef;

    /**
     * Creates the manager, keeping a weak reference to the context.
     *
     * @param context - context to be used
     */
    public ScansExportManager(final Context context) {
        // The weak reference lets the context be collected. After that, every contextRef.get()
        // below returns null.
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns instance method for the ScansExportManager.
     *
     * @param context - context to be used
     */
    public static com.sollezo.scan.ScansExportManager getInstance(final Context context) {
        // Only the first call's context is kept; contexts passed on later calls are ignored.
        if(instance == null) {
            synchronized (com.sollezo.scan.ScansExportManager.class) {
                if(instance == null) {
                    instance = new com.sollezo.scan.ScansExportManager(context);
                }
            }

        }
        return instance;
    }


// scan columns keys
    /**
     * The keys that are being extracted from the Scan object fields.
     */
    public static String[] scanExportKeys = {
                                                        "scan_timestamp",
                                                        "first_name",
                                                        "last_name",
                                                        "academic_degree",
                                                        "company_1",
                                                        "company_2",
                                                        "company_3",
                                                        "email",
                                                        "website",
                                                        "phone",
                                                        "fax",
                                                        "street",
                                                        "zip",
                                                        "city",
                                                        "country",
                                                        "category"
                                                };


// formatting
    /**
     * The root name: XML root tag and JSON array key.
     */
    public String rootName = "scans";


//////////////////////// EXPORT MAIN FUNCTIONS //////////////////////////////////

    /**
     * Returns the export column names - localized.
     *
     * @param columnKey - the key of the column, as it is in the Scan object
     * @return the export column name - localized
     */
    public final String getColumnTitle(String columnKey) {
        // The title key is the column key with a prefix, e.g. "email" gives "export_column_email".
        // The extra column uses "note".
        return LocalizationManager.getString("export_column_" + columnKey);
    }


    /**
     * Essentially a routine operation - returns the name of the file when exporting scans.
     *
     * @return the export filename, not including extension
     */
    public final String getFileNameBase() {
        // Spaces become underscores, e.g. "Annual Meeting" gives "Annual_Meeting".
        final String fileName = CurrentEventConfigurationProvider.getEventDisplayName().replace(" ", "_");
        fileName.trim();
        return fileName;
    }

// API to export activity
    /**
     * Centralized way to export the scans, file type chosen, scans that are selected.
     *
     * @param checkedOption - the option that was selected - json/xml/xls
     * @param scanIDs - the scan IDs that are to be exported
     */
    public void exportToFile(String checkedOption, ArrayList<String> scanIDs) {
        // Null or unknown IDs are dropped, so the file can hold fewer scans than were selected.
        final ArrayList<Scan> scans = loadScansByIds(scanIDs);

        final File scansFile;
        final String filename;

        // Options are matched by exact string against the three constants. Any other value returns
        // without writing or sending anything.
        if(checkedOption.equals(JSON_OPTION)) {
            filename = getFileNameBase() + ".json";
            scansFile = writeJsonFile(scans, filename);

        } else if(checkedOption.equals(XML_OPTION)) {
            filename = getFileNameBase() + ".xml";
            scansFile = writeXmlFile(scans, filename);

        } else if(checkedOption.equals(XLS_OPTION)) {
            filename = getFileNameBase() + ".xls";
            scansFile = writeXlsFile(scans, filename);

        }

        // unknown export option
        else {
            return;
        }

        // could not write file
        if(scansFile == null) {
            // The writer has already shown a toast for the failure.
            return;
        }

        final String authority = CachedFileProvider.getAuthority(contextRef.get());
        if(authority == null) {
            return;
        }

        // content URI of the file, served by the cached file provider
        ArrayList<Uri> fileUri = new ArrayList<>();
        // The URI path is the bare file name that was written to the cache directory, so the two
        // must stay in step.
        fileUri.add(Uri.parse("content://" + authority + "/" + filename));

        // send an e-mail
        final String subjectString = CurrentEventConfigurationProvider.getEventDisplayName() + " " + LocalizationManager.getString("scans");

        LoggingUtils.logEvent(contextRef.get(), null, "export", "send_email", "scan_export");
        ShareUtils.sendEmail(contextRef.get(), null, subjectString, null, fileUri);
    }


    /**
     * Method to load the scans from SQLite database, from scans IDs that are passed as argument.
     *
     * @param scanIDs - scan IDs to load scan objects for
     * @return the loaded scans
     */
    public final ArrayList<Scan> loadScansByIds(final ArrayList<String> scanIDs)
    {
        final ArrayList<Scan> scans = new ArrayList<>();
        for(String scanID : scanIDs) {
            if(scanID == null) {
                continue;
            }

            Scan scan = ScansQueries.getInstance(contextRef.get()).getScanFromID(scanID);
            if(scan == null) {
                continue;
            }

            scans.add(scan);
        }

        return scans;
    }



    /**
     * Method to loop through selected scans, and create a file out of all the scans.
     *
     * @param scans - scans to export
     * @param filename - file name to export to
     * @return the file exported, or null is there was an error
     */
    public final File writeJsonFile(final ArrayList<Scan> scans, final String filename)
    {
        try {
            // Each export of one format reuses the same file name. createNewFile leaves an
            // existing file in place, and the output stream then overwrites its contents.
            File jsonFile = new File(contextRef.get().getCacheDir() + File.separator + filename);
            jsonFile.createNewFile();

            JSONObject jsonScans = new JSONObject();

            JSONArray jsonScansArray = new JSONArray();
            for(Scan scan : scans) {
                JSONObject jsonScan = scanToJson(scan);

                // Put scan in array
                jsonScansArray.put(jsonScan);
            }

            // Put scans in object
            jsonScans.put(rootName, jsonScansArray);


            FileOutputStream jsonFileOutputStream = new FileOutputStream(jsonFile);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            jsonFileOutputStream.write(jsonScans.toString().getBytes());
            jsonFileOutputStream.close();

            return jsonFile;
        } catch (Exception e) {
            DialogUtils.showToast(contextRef.get(), "export_json_file_error", Toast.LENGTH_SHORT);
        }

        return null;
    }



    /**
     * Method to serialize a single scan into a JSON object.
     * If scan entry in the database has no data for an entry, no data will be written to JSON file.
     *
     * @param scan - scan to export for
     * @return JSON object exported for that scan.
     * @throws JSONException
     */
    public final JSONObject scanToJson(Scan scan) throws JSONException {
        // A null scan still gives an (empty) object, so it takes a slot in the array.
        JSONObject jsonScan = new JSONObject();

        if(scan == null) {
            return jsonScan;
        }

        // transform scan to JSON
        for (String key : this.scanExportKeys) {
            String data = scan.getTextForScanKey(key);
            // Empty values are omitted, so objects for different scans can carry different key
            // sets.
            if (TextUtils.isEmpty(data))
                continue;

            jsonScan.put(key, data);
        }

        // append scan note to JSON export
        final String noteShareText = ShareUtils.getNoteShareText(contextRef.get(), scan.getUuid());
        if(!TextUtils.isEmpty(noteShareText)) {
            jsonScan.put("note", noteShareText);
        }

        return jsonScan;
    }


    /**
     * Writes the scans into an XML file under a root tag.
     *
     * @param scans - scans to export
     * @param filename - the filename which is to be exported
     * @return the exported file, or null if there was an error
     */
    public final File writeXmlFile(final ArrayList<Scan> scans, final String filename)
    {
        Scan scan;

        try {
            File xmlFile = new File(contextRef.get().getCacheDir() + File.separator + filename);
            xmlFile.createNewFile();

            StringWriter stringWriter = new StringWriter();
            XmlSerializer xmlSerializer = Xml.newSerializer();

            // set XML serializer features and output
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.setOutput(stringWriter);

            // The declaration says UTF-8. The bytes written below use the platform default
            // charset, which must match it.
            xmlSerializer.startDocument("UTF-8", true);

            // create the scans tag here
            xmlSerializer.startTag("", rootName);

            // scan single tag
            for(int i = 0; i < scans.size(); i++) {
                scan = scans.get(i);

                // start scan tag
                xmlSerializer.startTag("", "scan");

                // serialize scan
                writeScanXml(xmlSerializer, scan);


                xmlSerializer.endTag("", "scan");
            }

            // close the scans tag
            xmlSerializer.endTag("", rootName);

            xmlSerializer.endDocument();


            // write the file
            FileOutputStream xmlFileOutputStream = new FileOutputStream(xmlFile);
            xmlFileOutputStream.write(stringWriter.toString().getBytes());
            xmlFileOutputStream.close();

            return xmlFile;
        } catch (Exception e) {
            DialogUtils.showToast(contextRef.get(), "export_xml_file_error", Toast.LENGTH_SHORT);
        }

        return null;
    }


    /**
     * Method to serialize a scan into XML file, tag.
     *
     * @param xmlSerializer - the serializer to serialize to
     * @param scan - the scan which is to be serialized
     * @throws IOException
     */
    public final void writeScanXml(XmlSerializer xmlSerializer, Scan scan) throws IOException {
        String text;
        // The scan must be non-null here, unlike in scanToJson, because getTextForScanKey is
        // called on it directly.
        for(String key : this.scanExportKeys) {
            text = scan.getTextForScanKey(key);
            if(TextUtils.isEmpty(text))
                continue;

            writeTextElement(xmlSerializer, key, text);
        }

        // append scan note to XML export
        final String noteShareText = ShareUtils.getNoteShareText(contextRef.get(), scan.getUuid());
        if(!TextUtils.isEmpty(noteShareText)) {
            writeTextElement(xmlSerializer, "note", noteShareText);
        }
    }


    /**
     * Writes an element for the XML file.
     *
     * @param xmlSerializer - serializer used to serialize the object
     * @param elementName - tag name
     * @param elementText - text of element
     * @throws IOException
     */
    public final void writeTextElement(XmlSerializer xmlSerializer, String elementName, String elementText) throws IOException
    {
        xmlSerializer.startTag("", elementName);
        xmlSerializer.text(elementText);
        xmlSerializer.endTag("", elementName);
    }


    /**
     * Method which creates the XLS file.
     * Spreadsheet is created, the first row is the default row and than the scans are added.
     *
     * @param scans - the scans which are to be included in the file
     * @param filename - the filename to export to
     * @return the created file, or null if there was an error
     */
    public final File writeXlsFile(ArrayList<Scan> scans, final String filename)
    {
        Scan scan;

        try {
            File xlsFile = new File(contextRef.get().getCacheDir() + File.separator + filename);
            xlsFile.createNewFile();

            // HSSF writes the binary .xls format, which allows 65,536 rows per sheet. With the
            // header row, at most 65,535 scans fit.
            Workbook wb = new HSSFWorkbook();

            Sheet sheet = wb.createSheet(LocalizationManager.getString("scans"));

            // create header row of the xls file
            writeHeaderRow(sheet);

            // create scan rows here
            Row row;
            for(int i = 0; i < scans.size(); i++) {
                scan = scans.get(i);

                // row 0 is the header row
                row = sheet.createRow(i + 1);
                writeScanRow(sheet, row, scan);
            }

            // write the file
            FileOutputStream xlsFileOutputStream = new FileOutputStream(xlsFile);
            wb.write(xlsFileOutputStream);
            xlsFileOutputStream.close();

            return xlsFile;
        }
        catch (Exception e) {
            DialogUtils.showToast(contextRef.get(), "export_xls_file_error", Toast.LENGTH_SHORT);
        }

        return null;
    }


    /**
     * Method which creates default columns (header) row for the XLS file.
     *
     * @param sheet - the sheet which is to get the new columns
     */
    public final void writeHeaderRow(final Sheet sheet) {
        // Columns follow scanExportKeys order, with the note last. With 16 keys the note sits at
        // index 16, and writeScanRow must use the same layout.
        Row row = sheet.createRow(0);

        int col = 0;
        for(String key : this.scanExportKeys) {
            row.createCell(col).setCellValue(getColumnTitle(key));

            // column width in units of 1/256 of a character
            sheet.setColumnWidth(col, 75 * 100);

            // 75 * 100 = 7500 units, or about 29 characters per column.
            col++;
        }

        // scan note is added as last item in XLS
        row.createCell(col).setCellValue(getColumnTitle("note"));

        // column width in units of 1/256 of a character
        sheet.setColumnWidth(col, 75 * 100);
    }


    /**
     * Method which creates a new scan row in the XLS file.
     *
     * @param sheet the sheet which is to get the scan
     * @param row the row that contains the scan
     * @param scan the scan which is to be included in the XLS file
     */
    public final void writeScanRow(Sheet sheet, Row row, Scan scan) {
        String text;
        int col = 0;
        Cell cell;
        // Unlike the JSON and XML exports, every key gets a cell even when its value is empty.
        // This keeps the cells aligned with the header titles.
        for(String key : this.scanExportKeys) {
            // set the text that is to be included
            text = scan.getTextForScanKey(key);

            cell = row.createCell(col);
            cell.setCellValue(text);

            // column width in units of 1/256 of a character
            sheet.setColumnWidth(col, 75 * 100);

            col++;
        }

        // append scan note to XLS export
        final String noteShareText = ShareUtils.getNoteShareText(contextRef.get(), scan.getUuid());
        // The note cell is created only when a note exists, so that column may be blank for some
        // rows.
        if(!TextUtils.isEmpty(noteShareText)) {
            row.createCell(col).setCellValue(noteShareText);

            // column width in units of 1/256 of a character
            sheet.setColumnWidth(col, 75 * 100);
        }
    }

}
