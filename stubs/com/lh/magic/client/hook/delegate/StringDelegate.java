// Stand-in for the virtual-app engine (com.lh.magic), which is not available: rewrites package names, labels and paths seen by a copy.
package com.lh.magic.client.hook.delegate;

public interface StringDelegate {
    String transformPackage(String originPackage, int userId);

    String transformLabel(String originLabel, int userId);

    String transformPath(String originPath, int userId);
}
