// Stand-in for the virtual-app engine (com.lh.magic), which is not available: where the engine keeps its files.
package com.lh.magic.os;

import android.content.Context;

import com.lh.magic.client.core.LibCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VirtualEnvironment {
    public static File getRootDirectory() {
        return LibCore.get().getContext().getDir("virtual", Context.MODE_PRIVATE);
    }

    /** A state file's whole text (UTF-8). */
    public static String readText(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }

    public static void writeText(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
