/*
 * Keeps one zip path and one target folder from construction. unzip then streams each entry
 * through a fixed buffer into a file with the same relative name under that folder.
 */
package com.zalratia.StandardsApp.helper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a target folder, creating folders as needed.
 */
public class ZipHelper {

    private static final String TAG = "ZipHelper";

    private String zipFile;
    private String targetDir;

    public ZipHelper(String zipFile, String targetDir) {
        this.zipFile = zipFile;
        this.targetDir = targetDir;
    }

    public void unzip() throws IOException {
        Log.d(TAG, "unzip " + this.zipFile + " into " + this.targetDir);
        // The target folder exists after this call, even when the archive has no entries.
        new File(this.targetDir).mkdirs();

        ZipInputStream input = new ZipInputStream(new FileInputStream(this.zipFile));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                // Names resolve against the target folder, so "a/b.txt" lands at
                // targetDir/a/b.txt.
                File file = new File(this.targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An archive may list a file without a directory entry for its folder, so the
                    // parent folder is created here.
                    file.getParentFile().mkdirs();
                    OutputStream output = new FileOutputStream(file);
                    try {
                        int count;
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so this loop copies exactly one file.
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                    } finally {
                        output.close();
                    }
                }
                // Skips any unread rest of the entry before getNextEntry is called.
                input.closeEntry();
            }
        } finally {
            // An IOException still propagates after the streams are closed; files already written
            // stay in place.
            input.close();
        }
    }
}
