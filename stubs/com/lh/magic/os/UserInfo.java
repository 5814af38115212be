// Stand-in for the virtual-app engine (com.lh.magic), which is not available: one virtual user.
package com.lh.magic.os;

public class UserInfo {
    public int id;
    public String name;
    public int flags;

    public UserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
