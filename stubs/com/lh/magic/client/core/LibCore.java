// Stand-in for the virtual-app engine (com.lh.magic), which is not available. It runs in the app's own process and keeps
// real bookkeeping: which packages it holds (APK path, version) and which virtual users have a copy of each, persisted in
// <root>/packages.json plus <root>/data/system/users/<id>.xml (the <packagename> lists PluginUtils.doPendingUpdate reads).
// Observers hear of every install and removal. A copy cannot really run twice, so launching one opens the host app.
package com.lh.magic.client.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lh.magic.client.hook.delegate.ActivityDelegate;
import com.lh.magic.client.hook.delegate.ServerRequestDelegate;
import com.lh.magic.client.hook.delegate.StringDelegate;
import com.lh.magic.client.hook.delegate.TaskDescriptionDelegate;
import com.lh.magic.os.VirtualEnvironment;
import com.lh.magic.remote.InstallResult;
import com.lh.magic.remote.InstalledAppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LibCore {
    private static final LibCore INSTANCE = new LibCore();

    public interface Initializer {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();
    }

    public static abstract class PackageObserver {
        public void onPackageInstalled(String pkg) {
        }

        public void onPackageUninstalled(String pkg) {
        }

        public void onPackageInstalledAsUser(int userId, String pkg) {
        }

        public void onPackageUninstalledAsUser(int userId, String pkg) {
        }
    }

    private static class HeldPackage {
        String apkPath;
        String versionName;
        int versionCode;
        TreeSet<Integer> users = new TreeSet<>();
    }

    private Context baseContext;
    private File loadedFile;
    private final LinkedHashMap<String, HeldPackage> packages = new LinkedHashMap<>();
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private final CopyOnWriteArrayList<PackageObserver> observers = new CopyOnWriteArrayList<>();
    private final Set<String> visiblePackages = new HashSet<>();
    private ActivityDelegate componentDelegate;
    private StringDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;
    private ServerRequestDelegate serverDelegate;

    public static LibCore get() {
        return INSTANCE;
    }

    /** A new process: keeps the base context; state is read from the files on first use. */
    public void attachBaseContext(Context base) {
        synchronized (this) {
            baseContext = base;
            loadedFile = null;
        }
        running.clear();
    }

    /** The app's context (the base context until the application is attached to it). */
    public Context getContext() {
        Context app = baseContext.getApplicationContext();
        return app != null ? app : baseContext;
    }

    /** There is only the app's own process; it also plays the engine's server process. */
    public void initialize(Initializer initializer) {
        initializer.onMainProcess();
        initializer.onServerProcess();
    }

    public void setComponentDelegate(ActivityDelegate delegate) {
        componentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(StringDelegate delegate) {
        phoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    public void setServerDelegate(ServerRequestDelegate delegate) {
        serverDelegate = delegate;
    }

    public synchronized void addVisiblePackage(String pkg) {
        visiblePackages.add(pkg);
    }

    public PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public void registerObserver(PackageObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(PackageObserver observer) {
        observers.remove(observer);
    }

    public synchronized boolean isAppInstalled(String pkg) {
        load();
        return packages.containsKey(pkg);
    }

    /** flags are ignored: the info is given when any user holds the package. */
    public synchronized InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        load();
        HeldPackage held = packages.get(pkg);
        return held == null ? null : toInfo(pkg, held);
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        load();
        List<InstalledAppInfo> list = new ArrayList<>();
        for (String pkg : packages.keySet()) {
            list.add(toInfo(pkg, packages.get(pkg)));
        }
        return list;
    }

    public synchronized boolean isPluginReady(String pkg, int userId) {
        return hasCopy(pkg, userId) && running.contains(pkg + ":" + userId);
    }

    /** Null when that user has no copy; else the host app's launch intent. */
    public synchronized Intent getLaunchIntent(String pkg, int userId) {
        if (!hasCopy(pkg, userId)) {
            return null;
        }
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        }
        return intent;
    }

    /**
     * Flags: 4 update if held, 8 update if the APK is newer, 32 use the APK in place (always so here).
     */
    public InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        PackageInfo info = readArchive(apkPath);
        if (info == null) {
            result.error = "cannot read " + apkPath;
            return result;
        }
        String pkg = info.packageName;
        result.packageName = pkg;
        boolean fresh;
        synchronized (this) {
            load();
            HeldPackage held = packages.get(pkg);
            fresh = held == null;
            if (fresh) {
                held = new HeldPackage();
                held.users.add(0);
                packages.put(pkg, held);
            } else if ((flags & 4) != 0 || ((flags & 8) != 0 && info.versionCode > held.versionCode)) {
                result.isUpdate = true;
            } else {
                result.isSuccess = true;
                return result;
            }
            held.apkPath = apkPath;
            held.versionName = info.versionName;
            held.versionCode = info.versionCode;
            save();
        }
        result.isSuccess = true;
        if (fresh) {
            notifyObservers(pkg, 0, true, true);
        }
        return result;
    }

    public boolean installPackageAsUser(int userId, String pkg) {
        synchronized (this) {
            load();
            HeldPackage held = packages.get(pkg);
            if (held == null) {
                return false;
            }
            if (!held.users.add(userId)) {
                return true;
            }
            save();
        }
        notifyObservers(pkg, userId, true, false);
        return true;
    }

    /** Removes that user's copy at once; the package goes when no copy is left. */
    public boolean setPackageState(String pkg, int userId) {
        boolean last;
        synchronized (this) {
            load();
            HeldPackage held = packages.get(pkg);
            if (held == null || !held.users.remove(userId)) {
                return false;
            }
            last = held.users.isEmpty();
            if (last) {
                packages.remove(pkg);
            }
            running.remove(pkg + ":" + userId);
            save();
        }
        notifyObservers(pkg, userId, false, last);
        return true;
    }

    public void optimizePackage(String pkg) throws IOException {
        // Nothing to optimize: the APK is used in place.
    }

    /** Used by ActivityManagerClient: opens the host app for a user holding a copy. */
    public int launchCopy(Intent intent, int userId) {
        if (intent == null) {
            return -1;
        }
        String pkg = intent.getPackage();
        ComponentName component = intent.getComponent();
        if (pkg == null && component != null) {
            pkg = component.getPackageName();
        }
        if (!hasCopy(pkg, userId)) {
            return -1;
        }
        Intent start = new Intent(intent);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(start);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
        running.add(pkg + ":" + userId);
        return 0;
    }

    /** Used by ActivityManagerClient's service. */
    public boolean isCopyRunning(String pkg, int userId) {
        return running.contains(pkg + ":" + userId);
    }

    private synchronized boolean hasCopy(String pkg, int userId) {
        load();
        HeldPackage held = packages.get(pkg);
        return held != null && held.users.contains(userId);
    }

    private InstalledAppInfo toInfo(String pkg, HeldPackage held) {
        int[] users = new int[held.users.size()];
        int i = 0;
        for (int u : held.users) {
            users[i++] = u;
        }
        ApplicationInfo appInfo;
        try {
            appInfo = getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = readArchive(held.apkPath);
            appInfo = info == null ? null : info.applicationInfo;
        }
        return new InstalledAppInfo(pkg, held.apkPath, users, appInfo);
    }

    // The APK's PackageInfo; when the file cannot be parsed, the host package installed from that path.
    private PackageInfo readArchive(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return info;
        }
        for (PackageInfo host : pm.getInstalledPackages(0)) {
            if (host.applicationInfo != null && (apkPath.equals(host.applicationInfo.sourceDir)
                    || apkPath.equals(host.applicationInfo.publicSourceDir))) {
                return host;
            }
        }
        return null;
    }

    private void notifyObservers(final String pkg, final int userId, final boolean installed, final boolean whole) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PackageObserver o : observers) {
                    if (installed) {
                        if (whole) {
                            o.onPackageInstalled(pkg);
                        }
                        o.onPackageInstalledAsUser(userId, pkg);
                    } else {
                        o.onPackageUninstalledAsUser(userId, pkg);
                        if (whole) {
                            o.onPackageUninstalled(pkg);
                        }
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // (Re)reads the state when the engine root changed, i.e. a new process or app data.
    private void load() {
        File file = new File(VirtualEnvironment.getRootDirectory(), "packages.json");
        if (file.equals(loadedFile)) {
            return;
        }
        loadedFile = file;
        packages.clear();
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(VirtualEnvironment.readText(file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                HeldPackage held = new HeldPackage();
                held.apkPath = o.optString("apkPath", null);
                held.versionName = o.optString("versionName", null);
                held.versionCode = o.optInt("versionCode");
                JSONArray users = o.getJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    held.users.add(users.getInt(j));
                }
                packages.put(o.getString("pkg"), held);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            LinkedHashMap<Integer, StringBuilder> userFiles = new LinkedHashMap<>();
            for (String pkg : packages.keySet()) {
                HeldPackage held = packages.get(pkg);
                JSONArray users = new JSONArray();
                for (int u : held.users) {
                    users.put(u);
                    StringBuilder sb = userFiles.get(u);
                    if (sb == null) {
                        sb = new StringBuilder();
                        userFiles.put(u, sb);
                    }
                    sb.append("<packagename>").append(pkg).append("</packagename>\n");
                }
                array.put(new JSONObject().put("pkg", pkg).put("apkPath", held.apkPath)
                        .put("versionName", held.versionName).put("versionCode", held.versionCode).put("users", users));
            }
            VirtualEnvironment.writeText(loadedFile, array.toString());

            File usersDir = new File(loadedFile.getParentFile(), "data/system/users");
            usersDir.mkdirs();
            File[] old = usersDir.listFiles();
            if (old != null) {
                for (File f : old) {
                    if (f.getName().matches("\\d+\\.xml")) {
                        f.delete();
                    }
                }
            }
            for (Integer u : userFiles.keySet()) {
                VirtualEnvironment.writeText(new File(usersDir, u + ".xml"), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<user id=\""
                        + u + "\">\n" + userFiles.get(u) + "</user>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
