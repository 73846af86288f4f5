/*
 * Gzip compression and decompression for byte arrays, files and paths, all of which delegate to
 * the two stream methods that copy in 1024-byte chunks. The stream compressor closes the output it
 * is given but not the input. The stream decompressor closes the input but not the output, so
 * callers close what remains.
 */
package com.ralnebex.redpacketsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {
    public static final int BUFFER = 1024;
    public static final String EXT = ".gz";

    public GZipUtil() {
    }

    /**
     * Works entirely in memory, and the result is taken before the byte array streams are closed.
     */
    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compress(bais, baos);
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    /**
     * Exceptions are printed and swallowed, so the caller cannot tell whether the .gz file was
     * written.
     */
    public static void compress(String file, boolean delete) {
        File targetFile = new File(file);

        try {
            compress(targetFile, delete);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception leaves the method before the delete step, so the source is removed only after
     * its .gz copy has been written.
     */
    public static byte[] compress(File file, boolean delete) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compress(fis, baos);
        byte[] output = baos.toByteArray();
        fis.close();
        baos.flush();
        baos.close();
        // the compressed copy is written beside the file, as file.gz
        FileOutputStream fos = new FileOutputStream(file.getPath() + EXT);
        fos.write(output);
        fos.close();
        if (delete) {
            file.delete();
        }
        return output;
    }

    /**
     * Unlike the File overload, this one writes nothing to disk and returns null on any failure.
     */
    public static byte[] compress(String path) {
        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compress(fis, baos);
            byte[] output = baos.toByteArray();
            baos.flush();
            fis.close();
            baos.close();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void compress(InputStream is, OutputStream os) throws Exception {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        byte[] data = new byte[BUFFER];

        int count;
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }

        // finish writes the gzip trailer that completes the output; close then also closes os.
        gos.finish();
        gos.close();
    }

    /**
     * Throws when data is not valid gzip, since GZIPInputStream reads and checks the header on
     * construction.
     */
    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        decompress(bais, baos);
        data = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return data;
    }

    public static void decompress(File file) throws Exception {
        // The .gz source is deleted after decompression by default.
        decompress(file, true);
    }

    public static void decompress(File file, boolean delete) throws Exception {
        // Every ".gz" in the path is removed, not only a suffix: "a.gz.bak.gz" is written to
        // "a.bak". A path without one would be written over itself, so it is refused.
        if (!file.getPath().contains(EXT)) {
            throw new IllegalArgumentException(file.getPath() + " has no .gz to remove");
        }
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getPath().replace(EXT, ""));
            decompress(fis, fos);
            fos.flush();
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }
        // Exceptions propagate before this point, so the source is deleted only after a complete
        // decompression.
        if (delete) {
            file.delete();
        }

    }

    public static void decompress(InputStream is, OutputStream os) throws Exception {
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] data = new byte[BUFFER];

        int count;
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }

        gis.close();
    }

    public static void decompress(String path)  throws Exception{
        // Like the File overload, this deletes the .gz source by default.
        decompress(path, true);
    }

    public static void decompress(String path, boolean delete) throws Exception{
        File file = new File(path);
        decompress(file, delete);
    }
}
