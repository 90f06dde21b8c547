package com.zalterel.android.game.raccoon;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * File helpers for the saved high score and the stage assets.
 */
public class UtilFile {

    public static boolean isExistFile(String path) {
        // False for a directory as well as for a missing path.
        return new File(path).isFile();
    }

    /** The whole file, or no bytes when it can't be read. */
    public static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            // The same empty array as an empty file, so callers cannot tell the two apart.
            return new byte[0];
        }
    }

    /** The asset's first size bytes; what the asset lacks stays 0. */
    public static byte[] readAssetsFile(String name, Context context, int size) {
        // Always size bytes long. A missing asset gives all zeros, with only a debug log.
        byte[] data = new byte[size];
        try (InputStream in = context.getAssets().open(name)) {
            int read = 0;
            while (read < size) {
                int n = in.read(data, read, size - read);
                // read returns -1 at the end of the asset, so the loop stops early and the rest
                // stays 0.
                if (n < 0)
                    break;
                read += n;
            }
        } catch (IOException e) {
            android.util.Log.d(GameView.TAG, "readAssetsFile " + name + ": " + e);
        }
        return data;
    }

    /** True when the directory exists afterwards. */
    public static boolean mkDir(File dir) {
        // Tests isDirectory first, because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void write(File file, byte[] data) throws IOException {
        // Replaces any previous content. The stream is closed even when write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
