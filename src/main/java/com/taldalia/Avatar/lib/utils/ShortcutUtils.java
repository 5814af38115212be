/*
 * Adds and removes home-screen shortcuts for cloned apps through launcher INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts. createShortcut builds each shortcut from the item's label, an
 * icon from drawableToBitmap and an intent from createLaunchIntent. That intent targets
 * ShortcutHandleActivity and carries the real launch intent, user id and package name. On two
 * manufacturers it first shows a permission tip dialog, whose confirm button calls createShortcut
 * again with tips off. The static skipTip flag carries the checkbox state to that click, which
 * stores "showTip" so the tip stops appearing.
 */
package com.taldalia.Avatar.lib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.common.util.DialogUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.ShortcutHandleActivity;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.SharedDataUtils;

import demo.example.com.libex.log.LogUtil2;

public class ShortcutUtils {

    /**
     * These are launcher broadcast actions, so the shortcut only appears if the launcher handles
     * them.
     */
    private static final String INSTALL_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static boolean skipTip = false;                            //避免多次提示

    // 快捷方式
    public static Intent createLaunchIntent(Context context, ApkItem item) {
        Intent shortcutIntent = null;
        // Returns null when the package manager has no launcher entry for the package.
        Intent originIntent = context.getPackageManager().getLaunchIntentForPackage(item.mPackageName);
        if (originIntent != null) {
            shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The shortcut opens this app's ShortcutHandleActivity, not the target app; the
            // original intent rides along both as a Parcelable extra and as a URI string.
            shortcutIntent.setClassName(context.getApplicationInfo().packageName, ShortcutHandleActivity.class.getName());
            shortcutIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            shortcutIntent.putExtra("_VA_|_appName_", item.mLabel);
            shortcutIntent.putExtra("_VA_|_intent_", originIntent);
            shortcutIntent.putExtra("_VA_|_uri_", originIntent.toUri(0));
            shortcutIntent.putExtra("_VA_|_user_id_", item.userID);
            LogUtil2.logDebug("ShortcutUtils _user_id_" + item.userID);
            shortcutIntent.putExtra("_VA_|_packagename_", item.mPackageName);
        }
        return shortcutIntent;
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable, boolean zoom) {
        LogUtil2.logDebug("drawableToBitMap zoom>>>" + zoom);
        Bitmap bitmap;
        // A null drawable falls back to the bundled icon_hot_h resource, converted the same way.
        if (drawable == null) {
            bitmap = drawableToBitmap(context, context.getResources().getDrawable(R.drawable.icon_hot_h), false);
        } else {
            if (drawable instanceof BitmapDrawable) {
                LogUtil2.logDebug("drawableToBitMap>>>SIZE>>" + ((BitmapDrawable) drawable).getBitmap().getByteCount());
                LogUtil2.logDebug("drawableToBitMap>>>Height>>" + ((BitmapDrawable) drawable).getBitmap().getHeight());
            }
            // Small bitmaps are reused as they are. A 96x96 ARGB_8888 bitmap is 96*96*4 = 36,864
            // bytes, under the 307,200-byte limit, so it is kept. A 512x512 one is 1,048,576
            // bytes, so it is redrawn at 256x256.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getByteCount() < 300 * 1024) {
                LogUtil2.logDebug("drawableToBitMap>>>bitmapDrawable.getBitmap()");
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = drawToBitmap(scaleDrawable(drawable, 256, 256));
            }
        }

        return bitmap;
    }

    private static Bitmap drawToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 at 2 bytes per pixel; any transparency keeps ARGB_8888 so
        // alpha survives.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Drawable scaleDrawable(Drawable resizeImage, int newWidth, int newHeight) {
        int width = resizeImage.getIntrinsicWidth();
        int height = resizeImage.getIntrinsicHeight();
        Bitmap oldBitmap = drawToBitmap(resizeImage);
        Matrix matrix = new Matrix();
        // The factors map the intrinsic size onto the target, so aspect ratio is not kept: 512x384
        // to 256x256 gives 0.5 and about 0.667.
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true turns on bilinear filtering while the matrix scales the whole source
        // bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(newBitmap);
    }

    public static void createShortcut(final Context context, final ApkItem item, boolean showtips) {
        LogUtil2.logDebug("ShortcutUtils createShortcut>>>>>" + item.mLabel);
        // With showtips set and needsTip true, only the dialog is shown here, and the shortcut is
        // sent after the user confirms.
        if (showtips && needsTip(context)) {
            showAddIconTip(context, item);
        } else {
            if (!AppConfig.isTipShown()) {
                GmToast.showToastWithDuration(context, context.getResources().getString(R.string.add_shortcut) + item.mLabel, Toast.LENGTH_SHORT);
            }
            Intent shortcutIntent = new Intent(INSTALL_ACTION);
            // "duplicate" set to true lets the launcher add another shortcut even when one with
            // the same name exists.
            shortcutIntent.putExtra("duplicate", true);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.mLabel);
            Drawable drawable = item.getIconDrawable(context);

            // The first call only picks between a bitmap icon and the icon_logo resource; the icon
            // actually stored comes from a second conversion.
            if (drawableToBitmap(context, drawable, true) != null) {
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawableToBitmap(context, drawable, false));
            } else {
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, R.drawable.icon_logo));
            }
            Intent launchIntent = createLaunchIntent(context, item);
            LogUtil2.logDebug("ShortcutUtils createShortcut Intent>>>>>" + launchIntent);
            if (launchIntent != null) {
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            }

            // This is an ordinary broadcast, so whether a shortcut appears depends on the
            // launcher.
            context.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * 如果是手机厂商的定制系统(华为，vivo)需要提示权限设置
     */
    private static boolean needsTip(Context context) {
        // A tip is needed only on the two listed manufacturers, and only while "showTip" is unset
        // (default -1); once it is stored as 1, this returns false.
        return (Build.MANUFACTURER.equalsIgnoreCase("huawei")
                || Build.MANUFACTURER.equalsIgnoreCase("vivo"))
                && SharedDataUtils.getIntOrDefault(context, "showTip", -1) == -1;
    }

    public static void deleteShortcut(Context context, ApkItem item) {
        LogUtil2.logDebug("ShortcutUtils deleteShortCut >>" + item.mLabel);
        // The name, "duplicate" flag and launch intent mirror those built by createShortcut for
        // the same item.
        Intent shortcut = new Intent(UNINSTALL_ACTION);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.mLabel);
        Intent intent = createLaunchIntent(context, item);
        shortcut.putExtra("duplicate", true);
        LogUtil2.logDebug("ShortcutUtils deleteShortCut intent>>" + intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    //提示权限设置
    private static void showAddIconTip(final Context context, final ApkItem item) {
        LogUtil2.logDebug("showAddIconTip>>>>>" + item.mLabel);
        // Each dialog shows the box unticked, so its state starts unticked too.
        skipTip = false;
        // Passes the title, a manufacturer-specific message, the confirm label, the checkbox label
        // and an unticked default to DialogUtils.
        DialogUtils.showConfirmDialog(context,
                "友情提示",
                Build.MANUFACTURER.equalsIgnoreCase("huawei") ?
                        "华为手机用户添加分身到桌面需要开启权限：\n打开设置-->进入权限管理-->进入权限分页-->找到【创建桌面快捷方式】将【多开神器】设为允许"
                        : "vivo手机用户添加分身到桌面需要开启权限：\n打开i管家-->进入软件管理-->进入桌面快捷方式管理-->点击【多开神器】-->选择允许",
                "我知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With showtips false, the tip check is skipped, so the shortcut is sent
                        // at once instead of reopening the dialog.
                        createShortcut(context, item, false);
                        // A ticked checkbox stores showTip=1 after the shortcut is sent, and
                        // needsTip returns false from then on.
                        if (skipTip) {
                            SharedDataUtils.putInt(context, "showTip", 1);
                        }
                    }
                },
                "不再提示",
                false,
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // skipTip is static, so two dialogs open at once would share this one
                        // value.
                        skipTip = isChecked;
                    }
                });
    }
}
