// Stands in for the app's own server (www.payservice.example), which can't be had here, for what the About page
// reaches: the version check (AppExitUtils.checkVersion: POST /fs_client_api/client/version/check, a JSON body with
// pkgName and versionName, answer {code, msg: UpdateInfo}), the APK it names, and the FAQ / privacy / conditions
// pages (SystemReporter). The server's latest version is the one register() is given; the APK served for it is the
// app's own package that the build makes with aapt (target/resources.ap_).
package com.taldalia.Avatar.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

public final class AboutStandIn {
    public static final String CHECK_PATH = "/fs_client_api/client/version/check";
    public static final String APK_PATH = "/download/Avatar.apk";
    public static final String APK_URL = "https://www.payservice.example" + APK_PATH;

    private AboutStandIn() {}

    /** Serves the check (answering serverVersion as the latest), the APK and the pages (starting the server if needed). */
    public static void register(final String serverVersion) {
        StandInServer.handle(CHECK_PATH, exchange -> {
            JsonObject req;
            try {
                req = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
            } catch (RuntimeException e) {
                req = new JsonObject();
            }
            String json = !req.has("pkgName") || !req.has("versionName")
                    ? "{\"code\":1,\"msg\":\"参数错误\"}"
                    : "{\"code\":0,\"msg\":{\"packageName\":\"com.taldalia.Avatar\",\"appName\":\"Avatar\","
                    + "\"title\":\"V" + serverVersion + "\",\"content\":\"修复了一些问题\","
                    + "\"versionName\":\"" + serverVersion + "\",\"downloadUrl\":\"" + APK_URL + "\"}}";
            StandInServer.reply(exchange, 200, "application/json;charset=utf-8", json);
        });
        StandInServer.handle(APK_PATH, exchange -> StandInServer.reply(exchange, 200,
                "application/vnd.android.package-archive", Files.readAllBytes(apk().toPath())));
        StandInServer.handle("/html/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/html/".length());
            boolean known = name.equals("faq.html") || name.equals("privacy.html") || name.equals("conditions.html");
            StandInServer.reply(exchange, known ? 200 : 404, "text/html;charset=utf-8", known
                    ? "<html><head><title>" + name + "</title></head><body><p>" + name + "</p></body></html>" : "");
        });
    }

    /** The APK served: the app's resource package made by aapt, next to the stand-in key store's folder. */
    public static File apk() {
        return new File(new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12"))
                .getAbsoluteFile().getParentFile().getParentFile(), "resources.ap_");
    }
}
