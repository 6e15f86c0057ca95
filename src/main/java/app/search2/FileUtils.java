package app.search2;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * File helpers of the speech data: the data folder, the saved index list, and clearing old
 * index files.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Context.getDataDir exists from API level 24 on.
     */
    public static File getDataDir(Context context) {
        return context.getDataDir();
    }

    /** A speech data folder is usable when it is a readable, writable folder whose lucene entry, if any, is a folder. */
    public static boolean isIndexDirValid(String path) {
        File dir = new File(path);
        File lucene = new File(dir, "lucene");
        return dir.isDirectory() && dir.canRead() && dir.canWrite() && (!lucene.exists() || lucene.isDirectory());
    }

    /**
     * Reads the whole file as UTF-8 and gives null when it cannot be read.
     */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's contents. A write error is only printed, so the caller is not told.
     */
    public static void writeText(String path, String text) {
        try {
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the files in dir whose names end with suffix, except the one named keepName. */
    public static void deleteFiles(String dir, String suffix, String keepName) {
        // listFiles gives null when dir is missing or is not a folder, and then nothing is
        // deleted. Subfolders are left alone.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix) && !file.getName().equals(keepName)) {
                file.delete();
            }
        }
    }

    /** Deletes path and, for a folder, what it holds whose names end with suffix, except keepName. */
    public static void deleteFile(String path, String suffix, String keepName) {
        File file = new File(path);
        // The kept name is checked at every level, so a folder with that name keeps everything it
        // holds.
        if (file.getName().equals(keepName)) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath(), suffix, keepName);
            }
        }
        // File.delete fails on a non-empty folder, so a folder goes only when everything in it was
        // deleted. Files not ending with suffix stay.
        if (file.isDirectory() || file.getName().endsWith(suffix)) {
            file.delete();
        }
    }

    /** Appends to out every k-item combination of items, in order. */
    public static void combine(ArrayList<String[]> out, String[] items, int k) {
        // E.g. items {a,b,c} with k 2 adds {a,b}, {a,c} and {b,c}. k 0 adds one empty array, and k
        // above items.length adds none.
        combine(out, items, k, 0, new String[k], 0);
    }

    private static void combine(ArrayList<String[]> out, String[] items, int k, int start, String[] picked, int count) {
        if (count == k) {
            // picked is reused by every call, so each result must be a copy.
            out.add(picked.clone());
            return;
        }
        // The loop stops where too few items remain to fill the k - count slots left.
        for (int i = start; i <= items.length - (k - count); i++) {
            picked[count] = items[i];
            combine(out, items, k, i + 1, picked, count + 1);
        }
    }
}
