package com.youdao.crackingenglish.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies srcFile into destDir under the same name, replacing a file of that name, and keeps
     * its modification time. destDir is created when missing.
     */
    public static void copyFileToDirectory(File srcFile, File destDir) throws IOException {
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Destination '" + destDir + "' directory cannot be created");
        }
        File destFile = new File(destDir, srcFile.getName());
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        destFile.setLastModified(srcFile.lastModified());
    }
}
