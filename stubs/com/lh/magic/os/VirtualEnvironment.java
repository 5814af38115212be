// Stand-in for the virtual-app engine (com.lh.magic), which is not available: where the engine keeps its files.
package com.lh.magic.os;

import android.content.Context;

import com.lh.magic.client.core.LibCore;

import java.io.File;

public class VirtualEnvironment {
    public static File getRootDirectory() {
        return LibCore.get().getContext().getDir("virtual", Context.MODE_PRIVATE);
    }
}
