/*
 * Keeps a single daily log file on external storage for each device and appends lines to it when
 * logging is turned on. The first call to getInstance loads the holder class, whose constructor
 * builds the file name from the prefix, the date, the brand and the model, and then resolves the
 * file. writeLog writes nothing until setWriteFlag(true) has been called, and after that it adds
 * one timestamped line per call. deleteAllFile removes the log directory together with everything
 * inside it.
 */
package com.gardazo.xpos;

import android.os.Build;
import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileConfig {
    private String logPrefix;
    private File logFile = null;
    private String logDirectory = "/DSLogs/";
    /**
     * The flag starts out false, so writeLog does nothing until a caller turns it on.
     */
    private boolean writeFlag;

    public void setWriteFlag(boolean _flag) {
        this.writeFlag = _flag;
    }

    public boolean getWriteFlag() {
        return this.writeFlag;
    }

    private static class InstanceHolder {
        /**
         * The JVM creates this instance on the first getInstance call, and it does so only once
         * even when several threads make that call.
         */
        private static LogFileConfig INSTANCE = new LogFileConfig();

        private InstanceHolder() {
        }
    }

    private LogFileConfig() {
        this.logPrefix = "ds_log";
        createLogFile(this.logDirectory, this.logPrefix);
    }

    public static LogFileConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void createLogFile(String directory, String logMark) {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String filename = null;
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        String dstr = formatter.format(currentTime);
        // The equals check is written so that a null mark cannot throw. With the constructor's
        // "ds_log", the name becomes ds_log_yyyy_MM_dd_<brand>_<model>.txt.
        if ("".equals(logMark) || logMark == null) {
            filename = dstr + "_" + brand + "_" + model + ".txt";
        } else {
            filename = logMark + "_" + dstr + "_" + brand + "_" + model + ".txt";
        }
        aq.ah("filename:" + filename);
        this.logFile = null;
        File file = getOrCreateFile(directory, filename);
        // logFile is left null when getOrCreateFile fails. Any later writeLog call then throws
        // when the stream is opened, the catch below handles it, and nothing is written.
        if ((this.logFile = file) == null) {
            aq.ah("检查手机是否有SD卡\n");
        }
    }

    public void writeLog(String message) {
        if (!this.writeFlag) {
            return;
        }
        try {
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = formatter.format(currentTime);
            // Each line has the form "yyyy-MM-dd HH:mm:ss--" + message + CRLF, so every call ends
            // its own line.
            String log = message + "\r\n";
            String temp = timeStamp + "--" + log;
            // Append mode adds to the end of the file instead of replacing it, and the stream is
            // opened and closed on every call.
            DataOutputStream d = new DataOutputStream(new FileOutputStream(this.logFile, true));
            // getBytes encodes with the platform's default charset.
            d.write(temp.getBytes());
            d.flush();
            d.close();
        } catch (Exception e) {
            aq.ah("检查手机是否有SD卡\n");
            e.printStackTrace();
        }
    }

    private File getOrCreateFile(String directory, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), directory + fileName);
        // This recursively removes the path named by the directory string itself, which is not
        // resolved under external storage. Its result is not checked.
        deleteContents(new File(directory));
        // The file is created only when its parent directory is missing. If the parent exists, the
        // path is returned as it is, whether or not the file exists.
        if (!dir.getParentFile().exists() && !dir.exists()) {
            dir.getParentFile().mkdirs();
            try {
                dir.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        aq.ah("文件路径：" + dir.getAbsolutePath());
        return dir;
    }

    private boolean deleteContents(File dir) {
        // Children are deleted depth-first before their parent, because File.delete fails on a
        // directory that is not empty. The first failure stops the walk and returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteContents(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public boolean deleteAllFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), this.logDirectory);
        // A directory that does not exist counts as already deleted. Otherwise its children are
        // removed, and then the directory itself, whose delete result is what gets returned.
        if (!dir.exists()) {
            return true;
        }
        String[] children = dir.list();
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteContents(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
