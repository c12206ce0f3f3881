package com.sollezo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convenience class with most methods needed for IO Operations.
 */
public class FileUtils {

    /***
     * Copies a asset to a new destination folder
     *
     * @param context           - Used to access assets
     * @param fileNameWithPath- The name of the file in the assets
     * @param destinationFolder - The path to where the copied file should be stored
     * @return the new copied file
     * @throws IOException
     */
    public static File copyAsset(Context context, String fileNameWithPath, File destinationFolder) throws IOException {
        // Only the last name segment of the asset path is kept, so "fonts/sub/a.ttf" is written to
        // destinationFolder/a.ttf and any existing file with that name is overwritten.
        File fileToWrite = null;

        String assetFileName = new File(fileNameWithPath).getName();

        fileToWrite = new File(destinationFolder, assetFileName);
        InputStream myInput;
        FileOutputStream myOutput = null;

        myInput = context.getAssets().open(fileNameWithPath);

        try {
            myOutput = new FileOutputStream(fileToWrite);


            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 only at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while ((length = myInput.read(buffer, 0, buffer.length)) >= 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } finally {
            IOUtils.closeQuietly(myOutput);
            IOUtils.closeQuietly(myInput);
        }

        return fileToWrite;

    }

    /**
     * Recursively copies all the files/folders.
     *
     * @param src  The location of the files you want to copy
     * @param dest The location where you want the files copied to
     */
    public static boolean copyFolder(File src, File dest) {
        //check if source is a directory (folder), if it is create it and recursivly copy all contents
        if (src.isDirectory()) {
            //if directory not exists, create it
            if (!dest.exists()) {
                // mkdir creates only the last level, so the parent of dest must already exist;
                // otherwise false is returned before anything is copied.
                if (!dest.mkdir())
                    return false;
            }

            //list all the directory contents
            String[] files = Objects.requireNonNull(src.list());

            //iterate through the files and start recursive copy
            boolean copied = true;
            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                // Each child keeps its name, so the destination mirrors the source tree level by
                // level.
                File destFile = new File(dest, file);
                //recursive copy
                copied &= copyFolder(srcFile, destFile);
            }
            if (!copied)
                return false;

        } else {
            //if file, then copy it
            InputStream in = null;
            OutputStream out = null;
            try {
                //use bytes stream to support all file types
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();

            } catch (Exception e) {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
                e.printStackTrace();
                // Any exception while copying a single file, including a missing source, is
                // reported as false.
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes a file or folder
     *
     * @param dir The file or folder
     * @return If it was successful or not
     */
    public static boolean deleteFile(File dir) {
        // Rename first, then delete the renamed file
        File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        // The entry is first renamed to its absolute path plus the current time in milliseconds,
        // so only the renamed entry is deleted. File.delete does not remove a directory that still
        // has contents, so such a directory ends up renamed, still present, and false is returned.
        if (dir.renameTo(to)) {
            return to.delete();
        } else {
            return false;
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * A null or missing entry is a no-op, and failed deletes are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return;
        if (!fileOrDirectory.exists())
            return;

        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null && Objects.requireNonNull(fileOrDirectory.listFiles()).length > 0)
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Will download an app package archive with the given name and store it on the local file system.
     *
     * @param packageArchiveName The name of the file to be downloaded
     * @return If successful or not
     */
    public static boolean downloadAppPackage(Context context, String packageArchiveName) {
        // Only the last name segment of the URL becomes the local file name, so two archives with
        // the same name end up in the same file.
        String fileName = FilenameUtils.getName(packageArchiveName);
        File f = new File(StorageUtils.getInstance().getAppContentStoragePath());
        File outputFile = new File(f, fileName);

        CustomHttpUrlFetcher fetcher = null;
        InputStream inputStream = null;
        OutputStream output = null;
        try {
            // A previous copy is removed first so the download always starts from an empty file.
            if (outputFile.exists())
                deleteRecursive(outputFile);

            // Only spaces are encoded, as %20; every other character is passed on as given.
            GlideUrl glideUrl = UrlUtils.getUrlWithHeaders(context, packageArchiveName.replaceAll(" ", "%20"));

            fetcher = new CustomHttpUrlFetcher(glideUrl);

            inputStream = fetcher.loadData().getInputStream();

            output = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024]; // this is the downloader buffer

            int byteCount;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, byteCount);
            }

            output.flush();
            output.close();
            inputStream.close();

            return true;
        } catch (Exception e) {
            // On any failure the fetcher is cleaned up and false is returned. Bytes already
            // written to outputFile stay on disk.
            e.printStackTrace();
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(inputStream);

            if (fetcher != null) {
                fetcher.cleanup();
            }

            return false;
        }
    }

    public static void downloadPdfFile(Activity activity, boolean isPdf, String url, String fileName) {

        String lastPart;
        // The last URL segment is used both as the document name and as the last part.
        String documentName = lastPart = Utils.splitAndGetLast(url);

        DocumentUtils.openDocument(activity, isPdf, null, documentName, url, lastPart, fileName);

    }

    /**
     * Uses decimal units (1000, not 1024). 0 and -1 give null. Example: 1536000 gives "1.54 MB".
     * Formatting uses the default locale, so the decimal separator may be a comma. Other negative
     * values fall into the Bytes branch, e.g. "-5 Bytes".
     */
    public static String getFileSize(long size) {
        if (size == 0 || size == -1)
            return null;

        double k = size / 1000.0;
        double m = k / 1000.0;
        double g = m / 1000.0;
        double t = g / 1000.0;
        String fileSize = "";

        if (size < 1000) {
            fileSize = size + " Bytes";
        } else if (size >= 1000 && size < 1000000) {
            fileSize = String.format("%.2f", k) + " KB";
        } else if (size >= 1000000 && size < 1000000000) {
            fileSize = String.format("%.2f", m) + " MB";
        } else if (size >= 1000000000 && size < 1000000000000L) {
            fileSize = String.format("%.2f", g) + " GB";
        } else if (size >= 1000000000000L) {
            fileSize = String.format("%.2f", t) + " TB";
        }

        return fileSize;
    }

    /**
     * A null or missing file, or an empty file, gives an empty object; content that is not valid
     * JSON throws JSONException.
     */
    public static JSONObject getJSONObjectFromJSONFile(File jsonFile) throws IOException, JSONException {
        JSONObject jo = new JSONObject();
        if (jsonFile == null)
            return jo;

        if (!jsonFile.exists())
            return jo;

        BufferedReader reader = null;
        FileInputStream fis = null;
        fis = new FileInputStream(jsonFile);
        reader = new BufferedReader(new InputStreamReader(fis));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        fis.close();
        // This guard is needed because parsing an empty string throws JSONException.
        if (sb.length() > 0)
            jo = new JSONObject(sb.toString());

        return jo;
    }

    /**
     * Returns the contents of a folder as String ArrayList
     *
     * @param path The path of the folder
     * @return The names of the files in the folder
     */
    public static ArrayList<String> getListOfFilesInDirectory(String path) {

        ArrayList<String> tFileList = new ArrayList<String>();

        File tDirectory = new File(path);

        // If path exists it must be a directory. For a regular file listFiles gives null and
        // requireNonNull throws NullPointerException.
        if (tDirectory.exists()) {

            // Get all files from a directory.
            File[] tFileArray = Objects.requireNonNull(tDirectory.listFiles());

            for (File tFile : tFileArray) {
                tFileList.add(tFile.getName());
            }
        }

        System.out.println("Available files: " + tFileList + ", in path: " + path);

        return tFileList;
    }

    /**
     * Loads localizations.json file into a JSONObject.
     *
     * @param file The path of the file
     * @return The JSONObject containing the localizations
     */
    public static JSONObject getLocalizationsFromFile(File file) {
        // Any failure, whether the file is missing, unreadable, empty or holds invalid JSON, gives
        // null rather than an exception.
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file.getPath());

            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            fis.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(fis);
            return null;
        }
    }

    public static Uri getUriFromFile(Activity activityContext, File file) {
        if (file == null)
            return null;

        if (activityContext == null)
            return null;

        if (activityContext.getApplicationContext() == null)
            return null;

        // The authority is the package name plus ".provider.CustomFileProvider" and must match the
        // provider declared for this app. getUriForFile throws IllegalArgumentException for a file
        // outside that provider's configured paths.
        return FileProvider.getUriForFile(activityContext, activityContext.getApplicationContext().getPackageName() + ".provider.CustomFileProvider", file);
    }

    public static boolean unGzip(File input, File outputFile) {
        System.out.println(String.format("Ungzipping %s to dir %s.", input.getAbsolutePath(), outputFile.getAbsolutePath()));
        FileInputStream fileIn = null;
        FileOutputStream out = null;
        try {
           // outputFile is the target directory. The last three characters of the input name are
           // dropped, so "data.json.gz" becomes "data.json". A name shorter than three characters
           // throws, and false is returned.
           final File outFile = new File(outputFile, input.getName().substring(0, input.getName().length() - 3));
            fileIn = new FileInputStream(input);
            final GZIPInputStream in = new GZIPInputStream(fileIn);
            out = new FileOutputStream(outFile);

            IOUtils.copy(in,out);

            in.close();
            out.close();

            return true;
        } catch (Exception e) {
            IOUtils.closeQuietly(fileIn);
            IOUtils.closeQuietly(out);
            return false;
        }
    }

    /**
     * Extracts a tar archive into the given output directory.
     *
     * @param inputFile the input .tar file
     * @param outputDir the output directory file.
     * @return If successful or not
     */
    public static boolean unTar(final File inputFile, final File outputDir) {

        System.out.println(String.format("Untaring %s to dir %s.", inputFile.getAbsolutePath(), outputDir.getAbsolutePath()));

        InputStream is = null;
        OutputStream outputFileStream = null;
        try {
            is = new FileInputStream(inputFile);
            final TarArchiveInputStream debInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream("tar", is);
            // Canonical paths resolve ".." and symbolic links, so every entry is compared against
            // the real output directory.
            final String canonicalOutputDir = outputDir.getCanonicalPath();
            TarArchiveEntry entry = null;
            while ((entry = (TarArchiveEntry) debInputStream.getNextEntry()) != null) {
                final File outputFile = new File(outputDir, entry.getName());
                final String canonicalOutputFile = outputFile.getCanonicalPath();
                // An entry must be the directory itself or lie under it. The trailing separator
                // ensures that "/out" does not accept "/out2/x". An entry such as "../x" throws,
                // unTar returns false, and entries written before it remain on disk.
                if (!canonicalOutputFile.equals(canonicalOutputDir)
                        && !canonicalOutputFile.startsWith(canonicalOutputDir.endsWith(File.separator) ? canonicalOutputDir : canonicalOutputDir + File.separator)) {
                    throw new IllegalStateException(String.format("Entry %s is outside of the output directory %s.", entry.getName(), outputDir.getAbsolutePath()));
                }
                if (entry.isDirectory()) {
                    System.out.println(String.format("Attempting to write output directory %s.", outputFile.getAbsolutePath()));
                    if (!outputFile.exists()) {
                        System.out.println(String.format("Attempting to create output directory %s.", outputFile.getAbsolutePath()));
                        // mkdirs also creates any missing intermediate directories.
                        if (!outputFile.mkdirs()) {
                            throw new IllegalStateException(String.format("Couldn't create directory %s.", outputFile.getAbsolutePath()));
                        }
                    }
                } else {
                    System.out.println(String.format("Creating output file %s.", outputFile.getAbsolutePath()));
                    // No parent directories are created for file entries, so their folder must
                    // already exist or be created by an earlier directory entry.
                    outputFileStream = new FileOutputStream(outputFile);
                    // The tar stream only yields bytes up to the end of the current entry, so the
                    // next getNextEntry continues at the following header.
                    IOUtils.copy(debInputStream, outputFileStream);
                    outputFileStream.close();
                }
            }
            debInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(outputFileStream);
            IOUtils.closeQuietly(is);
            return false;
        }
        return true;
    }

}
