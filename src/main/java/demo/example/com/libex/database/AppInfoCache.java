/*
 * A mutable record with public fields and no methods; callers fill and read it directly.
 */
package demo.example.com.libex.database;

/**
 * One row of the appInfo table: the custom name and icon of a copy (key "pkg_user").
 */
public class AppInfoCache {
    public String appName;
    public String pkgName;
    public String iconPath;
    public int userId;
}
