/*
 * Archives a directory tree into a zip file and extracts a zip file, reading and writing in chunks
 * of BUFFER_SIZE bytes in both directions. zip first flattens the tree into absolute file paths
 * with the recursive populateFilesList, then copies each file into its own entry. unzip creates
 * the target directory, resolves each entry name against the filesystem root and refuses any entry
 * that lands outside the target. All state is static, and each call opens and closes its own
 * streams.
 */
package com.torrerix.lib.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {
    private static final String TAG = "ZipManager";

    /**
     * Chunk size in bytes; each call allocates one buffer of this size and reuses it for every
     * file or entry.
     */
    private static int BUFFER_SIZE = 1024;

    public static void zip(File _source, String _zipFile) throws IOException {
        List<String> files = populateFilesList(_source);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (String fileName : files) {
                FileInputStream fi = new FileInputStream(fileName);
                BufferedInputStream bis = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(fileName.substring(files.lastIndexOf("/") + 1));
                    zos.putNextEntry(entry);
                    int count;
                    while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    bis.close();
                }
            }
        } finally {
            zos.close();
        }
    }

    /**
     * Walks depth-first, adding files by absolute path and descending into directories, so empty
     * directories add nothing and never get an entry.
     */
    private static List<String> populateFilesList(File _directory) throws IOException {
        final List<String> files = new ArrayList<>();
        for (File file : _directory.listFiles()) {
            if (file.isFile()) {
                files.add(file.getAbsolutePath());
            } else {
                files.addAll(populateFilesList(file));
            }
        }
        return files;
    }

    /**
     * Every IOException is printed and swallowed, so the caller gets no error signal and a failed
     * run can leave earlier entries already written.
     */
    public static void unzip(String _zipFile, String _targetLocation) {
        File directory = new File(_targetLocation);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        final byte[] buffer = new byte[BUFFER_SIZE];

        ZipInputStream zipIn = null;
        try {
            // The canonical form with a trailing separator stops the prefix test below from
            // accepting a sibling such as /data/games2 when the target is /data/games.
            String targetPath = directory.getCanonicalPath();
            if (!targetPath.endsWith(File.separator)) {
                targetPath = targetPath + File.separator;
            }
            FileInputStream fileInputStream = new FileInputStream(_zipFile);
            zipIn = new ZipInputStream(fileInputStream);
            ZipEntry ze = zipIn.getNextEntry();
            while (ze != null) {
                String filename = ze.getName();
                // Entries hold absolute paths, so they are restored from the root
                // and must resolve to a location inside the target directory
                File newFile = new File(File.separator + filename);
                if (!newFile.getCanonicalPath().startsWith(targetPath)) {
                    zipIn.close();
                    throw new IOException("Zip entry outside target directory: " + filename);
                }
                // Parent directories are created per entry, because an entry can sit in folders
                // that have no entries of their own.
                new File(newFile.getParent()).mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                int len;
                // read returns data for the current entry only, so this loop copies exactly one
                // entry before moving to the next.
                while ((len = zipIn.read(buffer)) > 0) {
                    bufferedOutputStream.write(buffer, 0, len);
                }
                bufferedOutputStream.close();
                zipIn.closeEntry();
                ze = zipIn.getNextEntry();
            }
            zipIn.closeEntry();
            zipIn.close();
            fileInputStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
