/*
 * Returns each package name, label and path it is given unchanged for any user id, so the string
 * delegate leaves them as they are.
 */
package com.taldalia.Avatar.lib.hook;

import com.lh.magic.client.hook.delegate.StringDelegate;

public class StringHook implements StringDelegate {
    @Override
    public String transformPackage(String originPackage, int userId) {
        return originPackage;
    }

    @Override
    public String transformLabel(String originLabel, int userId) {
        return originLabel;
    }

    @Override
    public String transformPath(String originPath, int userId) {
        return originPath;
    }
}
