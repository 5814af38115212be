/*
 * Reads and writes text files and creates folders at paths under the external storage root, which
 * externalDir holds. Each path argument is appended to that root as-is, so callers pass paths that
 * start with a separator. Failures are printed rather than thrown, and each file method closes its
 * reader or writer in finally.
 */
package com.common.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {
    /**
     * Read once, when the class loads.
     */
    public static String externalDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * Replaces the contents of strings with the file's lines and returns the list size. If the
     * file cannot be opened, the list is left untouched and the return is its earlier size. If a
     * read fails partway, the lines read so far are kept.
     */
    public static int readLines(String path, ArrayList<String> strings) {
        BufferedReader bufferedReader = null;
        File file;
        try {
            file = new File(externalDir + path);
            bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            strings.clear();
            while ((line = bufferedReader.readLine()) != null) {
                strings.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strings.size();
    }

    /**
     * mkdir creates only the last folder of the path, so its parent must already exist.
     */
    public static void createDir(String path) {
        File folder = new File(externalDir + path);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Append mode adds the line plus a newline. Overwrite mode replaces the file with the line and
     * adds no newline.
     */
    public static void writeFile(String path, String line, boolean append) {
        FileWriter fileWriter = null;
        File log;
        try {
            log = new File(externalDir + path);
            fileWriter = new FileWriter(log, append);
            if (append) {
                fileWriter.append(line).append("\n");
            } else {
                fileWriter.write(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
