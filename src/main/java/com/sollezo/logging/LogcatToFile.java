/*
 * Keeps a lazily created shared instance that makes sure the event log directory exists and hands
 * out logcat.txt inside it, creating the file when it is missing; getLogcatFile returns null if
 * creation fails.
 */
package com.sollezo.logging;

import com.sollezo.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class LogcatToFile {
    public static LogcatToFile instance = null;

    public static LogcatToFile getInstance(){
        if(instance == null){
            instance = new LogcatToFile();
        }

        return instance;
    }

    public LogcatToFile(){
        createLogDirectory();
    }

    public final void createLogDirectory(){
        String logDirectoryPath = StorageUtils.getInstance().getEventLogFilePath();
        File directory = new File(logDirectoryPath);

        if(!directory.exists()){
            // mkdir creates only the last directory of the path, so its parent must already exist.
            directory.mkdir();
        }
    }

    public File getLogcatFile() {
        String logFilePath = StorageUtils.getInstance().getEventLogFilePath();

        File logcatFile = new File(logFilePath, "logcat.txt");
        try {
            if (!logcatFile.exists()) {
                logcatFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null return signals failure, and sendLogcatMail stops on it.
            logcatFile = null;
        }

        return logcatFile;
    }
}
