package com.bt.platform.utils.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file at the location under the folder of the system property install.root, or null when
     * that property is unset or names no such file.
     */
    public static File getInstalledFile(String location) {
        String installRoot = System.getProperty("install.root");
        File file = new File(installRoot == null ? "" : installRoot, location);
        return installRoot != null && file.isFile() ? file : null;
    }

    /**
     * Whether the file is the folder or lies under it, by their canonical paths (false when these
     * can't be had).
     */
    public static boolean isWithin(File folder, File file) {
        try {
            return (file.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String readFileAsString(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    public static void writeToFile(String content, File file) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            w.write(content);
        } finally {
            w.close();
        }
    }

    /** Copies everything from in to out, then closes both. */
    public static void copyStreamContent(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

    /** Copies everything from in to out, then closes both. */
    public static void copyStreamContent(Reader in, Writer out) throws IOException {
        try {
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }
}
