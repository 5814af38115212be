// Stand-in for the virtual-app engine (com.lh.magic), which is not available: the virtual users, each holding its own
// copies. Kept in <root>/users.json; user 0 always exists; a new user gets the lowest unused id.
package com.lh.magic.os;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.TreeMap;

public class VirtualUserManager {
    private static final VirtualUserManager INSTANCE = new VirtualUserManager();
    private final TreeMap<Integer, UserInfo> users = new TreeMap<>();
    private File loadedFile;

    public static VirtualUserManager get() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo(int userId) {
        load();
        return users.get(userId);
    }

    public synchronized UserInfo createUser(String name, int flags) {
        load();
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        UserInfo info = new UserInfo(id, name, flags);
        users.put(id, info);
        return save() ? info : null;
    }

    /** Name of the current virtual user; the app's own process runs as user 0. */
    public synchronized String getUserName() {
        load();
        UserInfo info = users.get(0);
        return info == null ? "" : info.name;
    }

    // (Re)reads the file when the engine root changed, i.e. a new process or app data.
    private void load() {
        File file = new File(VirtualEnvironment.getRootDirectory(), "users.json");
        if (file.equals(loadedFile)) {
            return;
        }
        loadedFile = file;
        users.clear();
        try {
            if (file.exists()) {
                JSONArray array = new JSONArray(VirtualEnvironment.readText(file));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    users.put(o.getInt("id"), new UserInfo(o.getInt("id"), o.getString("name"), o.getInt("flags")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!users.containsKey(0)) {
            users.put(0, new UserInfo(0, "1", 2));
        }
    }

    private boolean save() {
        try {
            JSONArray array = new JSONArray();
            for (UserInfo info : users.values()) {
                array.put(new JSONObject().put("id", info.id).put("name", info.name).put("flags", info.flags));
            }
            VirtualEnvironment.writeText(loadedFile, array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
