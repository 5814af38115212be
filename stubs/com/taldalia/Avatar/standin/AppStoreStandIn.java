// Stands in for the app store (files.appstore.example, api.appstore.example), which can't be had here: the cloud app
// icon that DemoActivity shows and the APK of QQ阅读 (com.qq.reader) it downloads. The APK is made by the build from
// stubs/appstore/AndroidManifest.xml into the folder of the stand-in key store (target/standin/, see pom.xml).
package com.taldalia.Avatar.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public final class AppStoreStandIn {
    public static final String ICON_PATH = "/data/icon/he/z9/40d06fdf568176616acb4fa421e3fe70.png";
    public static final String APK_PATH = "/file/dl/83452";

    private AppStoreStandIn() {}

    /** Adds the icon and the APK to the stand-in server (starting it if this sandbox has not). */
    public static void register() {
        StandInServer.handle(ICON_PATH, exchange -> StandInServer.reply(exchange, 200, "image/png", icon()));
        StandInServer.handle(APK_PATH, exchange -> StandInServer.reply(exchange, 200,
                "application/vnd.android.package-archive", Files.readAllBytes(apk().toPath())));
    }

    /** The APK the build made. */
    public static File apk() {
        return new File(new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12")).getParentFile(),
                "com.qq.reader.apk");
    }

    /** A 96x96 PNG: a blue square with a white book. */
    public static byte[] icon() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRoundRect(0, 0, 96, 96, 20, 20);
        g.setColor(Color.WHITE);
        g.fillRect(24, 20, 48, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
