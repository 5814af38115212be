/*
 * Runs the main screen: a grid of plugin app items, each tied to a package name and a user ID,
 * plus placeholder slots for up to three configured default packages and a "More" tile. On the
 * first resume it checks permissions. A background thread then loads plugin items into
 * installedItems and posts updateData to the main thread, which splits them into displayItems
 * according to AppConfig mode flags. A tap opens, creates or adds an item, and a long press enters
 * a select mode whose bottom bar can add a desktop shortcut, delete the item, or open a panel to
 * change its icon from a camera shot or gallery pick that is cropped and rounded. A broadcast
 * receiver reloads the grid whenever a plugin is added or removed.
 */
package com.taldalia.Avatar.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.DeviceUtils;
import com.common.util.DialogUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.MyApp;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.lib.utils.LoadingUtils;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.lib.utils.ShortcutUtils;
import com.taldalia.Avatar.untils.AddAppUtils;
import com.taldalia.Avatar.untils.AppExitUtils;
import com.taldalia.Avatar.untils.AppInitializer;
import com.taldalia.Avatar.untils.CollectUtils;
import com.taldalia.Avatar.untils.ConnectionChecker;
import com.taldalia.Avatar.untils.DemoStateUtils;
import com.taldalia.Avatar.untils.DuoKaiUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.taldalia.Avatar.untils.SystemReporter;
import com.taldalia.Avatar.view.AppBigView;
import com.taldalia.Avatar.view.AppGridView;
import com.taldalia.Avatar.view.BottomZoneItemView;
import com.taldalia.Avatar.view.MenuItemView;
import com.taldalia.Avatar.view.MenuView;
import com.taldalia.Avatar.view.banner.BannerView;
import com.taldalia.Avatar.view.changeApp.ChangeAppInfoView;
import com.taldalia.Avatar.view.changeApp.ChangeIconData;
import com.taldalia.Avatar.view.changeApp.PicturePicView;

import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainPageActivity extends Activity implements View.OnClickListener, AppGridView.ItemListener, MenuView.ItemListener
    , ChangeAppInfoView.ChangeAppListener, PicturePicView.PicturePicListener {
    /**
     * Request codes let onActivityResult tell the three chained steps apart: camera capture or
     * gallery pick first, then the crop that produces the final bitmap.
     */
    private  static final  int REQUEST_CAMERA = 1001;
    private  static final  int REQUEST_PICK = 1002;
    private  static final  int REQUEST_CROP = 1003;
    /**
     * Parallel to the label array built in initMenu: position 0 is the FAQ entry and 1 is About,
     * and onMenuItemClick switches on those same positions, so adding an icon needs a matching
     * label and case.
     */
    private static final int[] MENU_ICONS = new int[]{
            R.drawable.icon_help, R.drawable.icon_about
    };
    private LinearLayout bottomAddLayout;
    private LinearLayout addMainLayout;
    private LinearLayout addSecondLayout;
    private ImageView addMainIcon;
    private ImageView addSecondIcon;
    /**
     * The exact list handed to appGridView.setData. Every refresh clears and refills it in place,
     * so the grid keeps pointing at the same object.
     */
    private ArrayList<ApkItem> displayItems;
    /**
     * Items whose package matches none of the default packages. Each refresh rebuilds it, and the
     * items go after the default groups.
     */
    private ArrayList<ApkItem> otherItems;
    /**
     * True while a long-pressed item is being edited. It changes how taps, back presses and the
     * title back icon behave.
     */
    private boolean inSelectMode = false;
    private BannerView topBanner;
    private ChangeAppInfoView changeAppInfoView;
    private PicturePicView picturePicView;
    private ArrayList<ChangeIconData> iconSelectData;
    /**
     * Holds the image the cropper reads. startCamera sets it to the capture target, and
     * onActivityResult sets it to the picked image before doCrop runs.
     */
    private Uri cropUri;
    private ArrayList<PackageUtils.ResolveEntry> pictureData;
    private GoogleApiClient apiClient;
    private String thirdAppPkg;
    private String mainAppName;
    private String secondAppName;
    private String thirdAppName;
    private ArrayList<ApkItem> secondAppItems;
    private ArrayList<ApkItem> thirdAppItems;
    private ArrayList<ApkItem> mainAppItems;
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView titleBackIcon;
    private ImageView titleMoreIcon;
    private AppGridView appGridView;
    private LinearLayout footerLayout;
    private TextView tipText1;
    private TextView tipText2;
    private TextView helpText;
    private TextView addAppText;
    private ArrayList<ApkItem> installedItems;
    /**
     * Built when the activity object is created on the main thread, so its posts run on the UI
     * thread. The loader thread relies on that to call updateData safely.
     */
    private Handler handler = new Handler();
    private ImageView addAppIcon;
    private Context context;
    private RelativeLayout notifyHelpLayout;
    /**
     * Package name to list of items, rebuilt from DuoKaiUtils.loadMap on every duo-kai refresh.
     */
    private HashMap<String, ArrayList<ApkItem>> duoKaiMap;
    private String mainAppPkg;
    private String secondAppPkg;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private PluginChangeReceiver addRemoveReceiver = new PluginChangeReceiver();
    private ApkItem selectedItem;
    /**
     * Cached "More" tile, created once by addMoreItem and added again on every refresh.
     */
    private ApkItem moreItem;
    private PackageInfo mainPackageInfo;
    private PackageInfo secondPackageInfo;
    private PackageInfo thirdPackageInfo;
    private RelativeLayout menuViewLayout;
    private MenuView menuView;
    private View bottomMenuLayout;
    private TextView bottomZoneTitle;
    private BottomZoneItemView addDeskItem;
    private BottomZoneItemView changeAppItem;
    private BottomZoneItemView deleteItem;
    /**
     * Set after the first startLoad so that later resumes only run the update and enable checks.
     * Loading after a permission grant comes from onRequestPermissionsResult, not from onResume.
     */
    private boolean systemInitialized = false;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the one startLoad passes to requestPermissions. Other codes are ignored
        // here.
        if(requestCode == 100){
            boolean result = true;
            // An empty result array means the request was cancelled, and it counts as a denial.
            if (grantResults.length > 0) {
                int index = 0;

                // index tracks the permission that matches each grant result, for logging only.
                // The loop stops at the first denial.
                for(int grantResult : grantResults) {
                    LogUtil2.logDebug("SplashActivity onRequestPermissionsResult " + permissions[index] + ">>grantResult>>" + grantResult);
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }

                    ++index;
                }
            } else {
                result = false;
            }

            LogUtil2.logDebug("SplashActivity onRequestPermissionsResult result>>" + result);
            // Loading continues only if every requested permission was granted, location included.
            // Otherwise the user is told and the activity closes.
            if (result) {
                startLoadInner();
            } else {
                GmToast.showToastWithDuration(this, "需要开通所有权限！", Toast.LENGTH_SHORT);
                finish();
            }

        }
    }

    @Override
    public void onAppSelected(PackageUtils.ResolveEntry resolveEntry) {
        ResolveInfo resolveInfo = resolveEntry.resolveInfo;
        Intent intent = new Intent();
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        intent.setComponent(new ComponentName(packageName, className));
        // Camera entries go through startCamera, which sets the output file. Other entries get a
        // gallery pick over external images, and the result comes back under REQUEST_PICK.
        if (resolveEntry.isCamera) {
            this.startCamera(intent);
        } else {
            intent.setAction("android.intent.action.PICK");
            intent.setType("image/*");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(intent, REQUEST_PICK);
        }

        // The picker closes right after launching, whichever branch ran.
        this.picturePicView.setVisibility(View.GONE);
    }

    @Override
    public void onAddPicture() {
        this.picturePicView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.changeAppInfoView.getWindowToken(), 0);
        }

    }

    @Override
    public void onBackgroundClick() {
        this.picturePicView.setVisibility(View.GONE);
        this.appGridView.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logDebug("TRACE onActivityResult requestCode>>" + requestCode +";resultCode>>" + resultCode);
        // Cancelled or failed results are dropped in every step, so a cancelled crop leaves the
        // panel's image unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                // After a camera shot, cropUri already points at the file startCamera chose, so
                // cropping can start at once.
                case REQUEST_CAMERA:
                    this.doCrop();
                    break;
                case REQUEST_PICK:
                    // Gallery results carry the chosen image as the Intent data. It replaces
                    // cropUri before cropping.
                    this.cropUri = data.getData();
                    this.doCrop();
                    break;
                case REQUEST_CROP:
                    // With return-data set, the cropped image arrives as a Bitmap under "data". If
                    // there are no extras or no bitmap, nothing changes.
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = extras.getParcelable("data");
                        // Rounds the crop's corners before the panel shows it as the new icon.
                        photo = getRoundedBitmap(photo);
                        this.changeAppInfoView.setCameraBmp(photo);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Sends cropUri to the system cropper as a square crop whose result bitmap is returned inline
     * under REQUEST_CROP.
     */
    private void doCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up the cropper gets a content Uri and needs read access to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);
            intent.setDataAndType(this.cropUri, "image/*");
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A Uri with no file path behind it is handed to the cropper as it is.
            String path = getPathFromUri(this, this.cropUri);
            // Between API 19 and 23 a document Uri is turned into a file Uri when getPathFromUri
            // can resolve a real path.
            intent.setDataAndType(path != null ? Uri.fromFile(new File(path)) : this.cropUri, "image/*");
        } else {
            intent.setDataAndType(this.cropUri, "image/*");
        }

        intent.putExtra("crop", "true");
        // Output size is 60 dp in pixels, for example 180 px at density 3.0. The same value for
        // aspectX and aspectY gives a 1:1 ratio.
        int width = dp2px(context, 60);
        LogUtil2.logDebug("TRACE doCrop width>>" + width);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", width);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", width);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        // Asks the cropper to put the bitmap in the result extras. onActivityResult reads it from
        // the "data" key.
        intent.putExtra("return-data", true);

        try {
            LogUtil2.logDebug("MainPageActivity startActivityForResult(intent, REQ_CROP_FROM_CAMERA);" );
            this.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            // Fall back to the first activity that can handle the crop intent
            List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent, 0);
            // With no activity able to handle the crop, the method returns silently and the icon
            // stays unchanged.
            if(list.size() == 0) {
                return;
            }

            // Copies the crop intent with every extra and pins it to the first matching activity
            // for a second try.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            try {
                this.startActivityForResult(i, REQUEST_CROP);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 60 dp gives
     * 90.0 + 0.5, which truncates to 90.
     */
    private int dp2px(Context ctx, int value) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int)(value * density + 0.5F);
    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size as the input. Pixels outside a rounded
     * rectangle with a 45 px corner radius become transparent.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = -12434878;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts from fully transparent pixels, so the corners stay clear after masking.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle only serves as a mask. With SRC_IN, each source pixel is kept only
        // where this shape was drawn, so the paint colour itself never shows.
        canvas.drawRoundRect(rectF, 45.0F, 45.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same full-size rect, so the image is copied without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Tries to resolve a file-system path for a picked image Uri. Returns null below API 19, for a
     * null Uri, or when no rule matches.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        Uri contentUri = null;
        LogUtil2.logDebug("getPath>>>>>>>>>>" + uri);
        if(uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(DocumentsContract.isDocumentUri(context, uri)) {
                // External-storage document ids look like "primary:DCIM/a.jpg", which maps to the
                // storage root plus "/DCIM/a.jpg". A non-primary volume falls through to the
                // generic content-scheme query.
                if(isExternalStorageUri(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    if("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else {
                    if(isDownloadsUri(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // Download document ids are numeric. The id is appended to the public
                        // downloads Uri, and that row's "_data" column gives the path.
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
                        return queryDataColumn(context, contentUri, null, null);
                    }

                    // Media document ids look like "image:42": the prefix picks the image, video
                    // or audio collection, and the number becomes the "_id=?" selection argument.
                    if(isMediaUri(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        String[] split = docId.split(":");
                        String type = split[0];
                        if("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }

                        return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                }
            }

            // Non-document content Uris are queried directly for "_data". Google Photos Uris
            // instead return their last path segment.
            if("content".equalsIgnoreCase(uri.getScheme())) {
                return isPhotosUri(uri)?uri.getLastPathSegment():queryDataColumn(context, uri, null, null);
            }

            // A file Uri already holds the path.
            if("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Returns the "_data" column of the first matching row, or null when the query yields no
     * cursor, no rows, or no such column.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        String[] columns = new String[]{"_data"};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);
            if(cursor == null) {
                return null;
            }

            // A provider with no "_data" column gives no path.
            int columnIndex = cursor.getColumnIndex("_data");
            if(cursor.moveToFirst() && columnIndex >= 0) {
                filePath = cursor.getString(columnIndex);
                return filePath;
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return filePath;
    }

    /**
     * Each of these checks compares only the Uri authority with the authority of a known Android
     * or Google Photos provider.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isPhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * The timestamp makes each capture file name unique, so an older temporary image is never
     * reused.
     */
    private void startCamera(Intent intent) {
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "tmp_avatar_" + System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        this.cropUri = Uri.fromFile(file);
        // From API 24 a file Uri cannot be handed to another app, so a FileProvider content Uri is
        // used. Its authority string must match the provider declared for this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.cropUri = FileProvider.getUriForFile(this, "com.taldalia.Avatar", file);
            // The "output" extra tells the camera app where to write the full image. doCrop later
            // reads that image through cropUri.
            intent.putExtra("output", this.cropUri);
        } else {
            intent.putExtra("output", this.cropUri);
        }

        // If no camera activity exists, the failure is logged and no result arrives, so the flow
        // stops quietly.
        try {
            intent.putExtra("return-data", true);
            this.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.logDebug("MainPageActivity onResume>>>>>>>>>>>>>>>>>>>>>>");
        LogUtil2.logDebug("MainPageActivity onResume mInitSystem>>" + systemInitialized);
        // The first resume loads everything. Later resumes only repeat the update check and the
        // enable check.
        if(!this.systemInitialized) {
            this.startLoad();
            systemInitialized = true;
        } else {
            LogUtil2.logDebug("MainPageActivity onResume>> UpdateUtils.startGetUpdateInfo(t>>>>>>>>>>>>>>>>>>>>");
            AppExitUtils.checkUpdate(context, true);
            this.checkFreeEnable();
        }

        // Analytics sessions start in onResume and end in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
        CollectUtils.tellSystemIfNeed(this);
        SystemReporter.report(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterAddRemoveReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The app-indexing client connects before the view action starts. onStop ends that action
        // before disconnecting.
        this.apiClient.connect();
        AppIndex.AppIndexApi.start(this.apiClient, this.createAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(this.apiClient, this.createAppIndexAction());
        this.apiClient.disconnect();
    }

    /**
     * From API 23, READ_PHONE_STATE and READ_EXTERNAL_STORAGE are checked before loading. The
     * request also asks for coarse location, and onRequestPermissionsResult requires all three
     * grants.
     */
    private void startLoad() {
        LogUtil2.logDebug("MainPageActivity startLoad>>>");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(this.hasPermission("android.permission.READ_PHONE_STATE") && this.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                this.startLoadInner();
            } else {
                LogUtil2.logDebug("MainPageActivity requestPermissions>>>");
                this.requestPermissions(new String[]{
                        "android.permission.READ_PHONE_STATE"
                        , "android.permission.READ_EXTERNAL_STORAGE"
                        , "android.permission.ACCESS_COARSE_LOCATION"
                }, 100);
            }
        } else {
            this.startLoadInner();
        }

    }

    /**
     * Prepares the plugin manager, runs the update and enable checks, then scans plugin apps on a
     * worker thread named "ApkScanner".
     */
    private void startLoadInner() {
        LogUtil2.logDebug("MainPageActivity startLoadInner>>");
        MyApp.getInstance().initManagerIfNeed();

        AppExitUtils.checkUpdate(this.context, true);
        this.checkFreeEnable();
        // installedItems is cleared and refilled on this thread, under the activity's lock that
        // reloadPluginItems and the UI rebuild (updateData) also hold, so the rebuild never reads
        // it half filled.
        new Thread(new Runnable() {
            public void run() {
                Log.d("TRACE_EE", " MainPageActivity PluginUtils.preDoForUpdate(mContext);");
                // Pending plugin updates are applied before the list is read, so the scan sees
                // their results.
                PluginUtils.doPendingUpdate(context);
                Log.d("TRACE_EE", "MainPageActivity mInsRealApkItemList.clear();;");
                synchronized (MainPageActivity.this) {
                    installedItems.clear();
                    if(!AppConfig.isPayEnabled()) {
                        // The default packages' PackageInfo is loaded only when pay mode is off.
                        // Otherwise those fields stay null and addMainPluginItems adds no
                        // placeholders.
                        loadPackageInfos();
                    }

                    Log.d("TRACE_EE", "MainPageActivity PluginUtils.getPluginApps(mContext, mInsRealApkItemList);");
                    PluginUtils.loadPluginApps(context, installedItems);
                }
                LogUtil2.logDebug("MainPageActivity startLoadInner mInsApkItemList>>" + installedItems.size());
                // With auto-install on, the stored "first" flag (default 1) decides whether the
                // configured default packages are made into plugins once. The flag is then set to
                // 0.
                boolean needCreateDefault = AppConfig.isAutoInstall();
                Log.d("TRACE_EE", "MainPageActivity needCreateDefault >> " + needCreateDefault);
                if(needCreateDefault) {
                    int first = SharedDataUtils.getIntOrDefault(context.getApplicationContext(), "first", 1);
                    if(first == 1) {
                        installDefaultApps();
                        SharedDataUtils.putInt(getApplicationContext(), "first", 0);
                    } else {
                        reloadPluginItems();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateData();
                            }
                        });
                    }
                }

                // Whatever branch ran, the flag is cleared, the list is reloaded, and a rebuild is
                // posted, so a freshly installed default app shows up in this pass.
                SharedDataUtils.putInt(getApplicationContext(), "first", 0);
                LogUtil2.logDebug("MainPageActivity startLoadInner SharedData.putInt>>");
                Log.d("TRACE_EE", "forceUpdate();");
                reloadPluginItems();
                Log.d("TRACE_EE", "H.post(this::updateData);;");
                handler.post(new Runnable() {
                    public void run() {
                        updateData();
                    }
                });
                Log.d("TRACE_EE", "initIconSelData();");
                // Icon choices are gathered last, after the grid rebuild is already queued.
                initIconSelectData();
                Log.d("TRACE_EE", "EDD>>>>>>>>>");
            }
        }
                , "ApkScanner").start();
    }

    /**
     * Stores whether each default package is installed on the device. In dan-kai mode the main and
     * second names are also registered with PluginUtils.
     */
    private void loadPackageInfos() {
        this.mainPackageInfo = PackageUtils.findPackageInfo(this.context, this.mainAppPkg, true);
        this.secondPackageInfo = PackageUtils.findPackageInfo(this.context, this.secondAppPkg, false);
        this.thirdPackageInfo = PackageUtils.findPackageInfo(this.context, this.thirdAppPkg, false);
        if(AppConfig.isDanKai()) {
            PluginUtils.setSpecialPackage(this.mainAppName, this.mainAppPkg);
            PluginUtils.setSecondPackage(this.secondAppName, this.secondAppPkg);
        }

    }

    /**
     * Makes plugins from the default packages that are installed on the device: three in duo-kai
     * mode, otherwise two.
     */
    private void installDefaultApps() {
        ArrayList pkgList = new ArrayList();
        if(AppConfig.isDuoKai()) {
            pkgList.add(this.mainAppPkg);
            pkgList.add(this.secondAppPkg);
            pkgList.add(this.thirdAppPkg);
        } else {
            pkgList.add(this.mainAppPkg);
            pkgList.add(this.secondAppPkg);
        }

        List packageList = PackageUtils.getPackagesByName(this.context, pkgList, false);
        LogUtil2.logDebug("MainPageActivity startLoadInner installDefaultApp>>" + packageList.size());
        Iterator iterator = packageList.iterator();

        while(iterator.hasNext()) {
            PackageInfo info = (PackageInfo)iterator.next();

            // Each package is wrapped on its own, so a failure on one is logged and the others are
            // still created.
            try {
                LogUtil2.logDebug("MainPageActivity startLoadInner installPackage>>" + info.packageName);
                String pluginName = "默认应用";
                String sourceDir = info.applicationInfo.sourceDir;
                PluginUtils.createPlugin(this.context, pluginName, info.packageName, sourceDir, info.versionName, true, false, false, false, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only when AppConfig allows it, a connection check can shut the app down. A check error is
     * only logged, and the app keeps running.
     */
    private void checkFreeEnable() {
        LogUtil2.logDebug("MainPageActivity CheckFreeEnEnable>>");
        if(AppConfig.isRootAllowed()) {
            ConnectionChecker.checkConnection(this.context, new ConnectionChecker.ConnectionCheckListener() {
                @Override
                public void onCheckErr(String err) {
                    LogUtil2.logDebug("MainPageActivity CheckFreeEnEnable onCheckErr>>" + err);
                }

                @Override
                public void onCheckEnable(boolean enable) {
                    LogUtil2.logDebug("MainPageActivity CheckFreeEnEnable onCheckEnable>>" + enable);
                    if(!enable) {
                        GmToast.showToastWithDuration(context, "版本已过期", 1);
                        // The 500 ms delay lets the toast appear before System.exit ends the
                        // process.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        }, 500L);
                    }

                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.menuViewLayout.getVisibility() == View.VISIBLE) {
                this.menuViewLayout.setVisibility(View.GONE);
                return true;
            }

            if(this.inSelectMode) {
                if(this.picturePicView.getVisibility() != View.GONE) {
                    this.picturePicView.setVisibility(View.GONE);
                    return true;
                } else {
                    this.exitSelectMode();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * installedItems keeps the list object that AppConfig.getApkList returns. The reload methods
     * clear and refill that object rather than replacing it.
     */
    private void initLists() {
        this.mainAppItems = new ArrayList();
        this.otherItems = new ArrayList();
        this.secondAppItems = new ArrayList();
        this.thirdAppItems = new ArrayList();
        this.installedItems = AppConfig.getApkList();
        this.displayItems = new ArrayList();
        this.mainAppItems = new ArrayList();
        this.secondAppItems = new ArrayList();
    }

    /**
     * Labels and package names of the three default apps come from string resources. They are
     * compared against each item's mPackageName during grouping.
     */
    private void loadStrings() {
        this.mainAppName = this.getResources().getString(R.string.main_app_name);
        this.mainAppPkg = this.getResources().getString(R.string.main_app_pkg);
        this.secondAppName = this.getResources().getString(R.string.second_app_name);
        this.secondAppPkg = this.getResources().getString(R.string.second_app_pkg);
        this.thirdAppName = this.getResources().getString(R.string.third_app_name);
        this.thirdAppPkg = this.getResources().getString(R.string.third_app_pkg);
    }

    private void initAddButton() {
        this.addAppIcon = (ImageView)this.findViewById(R.id.AddAppIcon);
        this.addAppIcon.setOnClickListener(this);
        this.addAppText = (TextView)this.findViewById(R.id.AddAppText);
    }

    /**
     * Finds and wires the title bar, grid, bottom edit bar, change-app panel, picture picker, menu
     * and help banner, then the add controls chosen by open type.
     */
    private void initTitleAndGrid() {
        this.titleLayout = (LinearLayout)this.findViewById(R.id.TitleLay);
        this.titleText = (TextView)this.findViewById(R.id.TitleText);
        this.titleBackIcon = (ImageView)this.findViewById(R.id.TitleBackIcon);
        this.titleBackIcon.setOnClickListener(this);
        this.titleMoreIcon = (ImageView)this.findViewById(R.id.TitleMoreIcon);
        this.titleMoreIcon.setOnClickListener(this);
        DeviceUtils.setStatusBarColor(this, R.color.TitleBarColor);
        this.appGridView = (AppGridView)this.findViewById(R.id.AppGridView);
        this.helpText = (TextView) this.findViewById(R.id.HelpF);
        int makeFlag = SharedDataUtils.getIntOrDefault(this.getApplicationContext(), "make", -1);
        // The footer tip is added up front only after the user has started an add ("make" is 1)
        // and only if no footer exists yet. updateFooterTip keeps to the same single-footer rule.
        if(makeFlag == 1 && this.appGridView.getFooterViewsCount() == 0) {
            this.helpText.setVisibility(View.GONE);
            this.footerLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.view_grid_bottom, null);
            this.tipText1 = (TextView)this.footerLayout.findViewById(R.id.TipText1);
            this.tipText2 = (TextView)this.footerLayout.findViewById(R.id.TipText2);
            this.appGridView.addFooterView(this.footerLayout);
        }

        this.appGridView.setItemClickListener(this);
        this.bottomMenuLayout = this.findViewById(R.id.BottomMenuLay);
        this.bottomMenuLayout.setOnClickListener(this);
        this.bottomZoneTitle = (TextView)this.findViewById(R.id.BottomZoneTitle);
        this.addDeskItem = (BottomZoneItemView)this.findViewById(R.id.AddDeskTop);
        this.deleteItem = (BottomZoneItemView)this.findViewById(R.id.DeleteLay);
        this.changeAppItem = (BottomZoneItemView)this.findViewById(R.id.ChangeApp);
        this.addDeskItem.setup(R.drawable.bg_btn_shortcut, R.drawable.btn_shortcut_d, R.string.add_desk, this);
        this.deleteItem.setup(R.drawable.bg_btn_delete, R.drawable.bg_btn_delete, R.string.delete, this);
        this.changeAppItem.setup(R.drawable.bg_btn_magic, R.drawable.btn_magic_d, R.string.change_app, this);
        this.changeAppInfoView = (ChangeAppInfoView)this.findViewById(R.id.ChangeAppLay);
        this.changeAppInfoView.setListener(this);
        this.picturePicView = (PicturePicView)this.findViewById(R.id.PicturePicView);
        this.picturePicView.setListener(this);
        this.menuViewLayout = (RelativeLayout)this.findViewById(R.id.MenuViewLay);
        this.menuViewLayout.setOnClickListener(this);
        this.menuView = (MenuView)this.findViewById(R.id.MenuView);
        this.initMenu();
        this.notifyHelpLayout = (RelativeLayout)this.findViewById(R.id.NotifyHelp);
        this.notifyHelpLayout.setOnClickListener(this);
        // The help banner stays hidden once the user has dismissed it, which stores "notify" as 1
        // in onClick.
        int notifyHelpIsClick = SharedDataUtils.getIntOrDefault(this.getApplicationContext(), "notify", -1);
        if(notifyHelpIsClick == 1) {
            this.notifyHelpLayout.setVisibility(View.GONE);
        }

        this.topBanner = (BannerView) this.findViewById(R.id.TopBanner);
        this.topBanner.setVisibility(View.GONE);
        DeviceUtils.setStatusBarStyle(this, false, true, this.getResources().getColor(R.color.TitleBarColor));

        // Open type 0 uses one add button. Other types use a bottom bar with separate buttons for
        // the main and second apps.
        if(AppConfig.getOpenType() == 0) {
            this.initAddButton();
        } else {
            this.initAddLayout();
        }

    }

    private void initMenu() {
        String[] labels = new String[]{this.getResources().getString(R.string.faq), this.getResources().getString(R.string.about)};
        ArrayList items = new ArrayList();

        for(int i = 0; i < MENU_ICONS.length; ++i) {
            // The MenuData id is the loop index, which is the position onMenuItemClick receives.
            MenuItemView.MenuData data = new MenuItemView.MenuData(i);
            data.iconRes = MENU_ICONS[i];
            data.label = labels[i];
            items.add(data);
        }

        this.menuView.setMenuData(items);
        this.menuView.setItemClickListener(this);
    }

    /**
     * With the check flag on, the two-button add bar is shown, and debug mode hides its icons.
     * With the flag off, the bar is hidden and the footer tip takes its place.
     */
    private void initAddLayout() {
        this.bottomAddLayout = (LinearLayout)this.findViewById(R.id.BottomAddLay);
        this.addMainLayout = (LinearLayout)this.findViewById(R.id.AddMainLay);
        this.addSecondLayout = (LinearLayout)this.findViewById(R.id.AddSecondLay);
        this.addMainLayout.setOnClickListener(this);
        this.addSecondLayout.setOnClickListener(this);
        if(AppConfig.isCheckEnabled()) {
            this.bottomAddLayout.setVisibility(View.VISIBLE);
            this.addMainIcon = (ImageView)this.findViewById(R.id.AddMainIcon);
            this.addSecondIcon = (ImageView)this.findViewById(R.id.AddSecondIcon);
            if(AppConfig.isDebugMode()) {
                this.addMainIcon.setVisibility(View.GONE);
                this.addSecondIcon.setVisibility(View.GONE);
            }
        } else {
            this.bottomAddLayout.setVisibility(View.GONE);
            this.updateFooterTip();
        }

    }

    /**
     * Views are wired before the strings and lists are loaded. Nothing in this path reads those
     * fields until updateData runs later.
     */
    private void initViews() {
        this.setContentView(AppConfig.getMainLayout());
        this.initTitleAndGrid();
        this.loadStrings();
        this.initLists();
    }

    private void enterSelectMode(AppBigView itemView) {
        // A null view, such as the one the title back icon passes, or a view without data leaves
        // select mode off.
        if(itemView != null && itemView.getData() != null) {
            this.selectedItem = itemView.getData();
            // The add controls are hidden while editing so that only the bottom edit bar is
            // active.
            if(AppConfig.isDuoKai()) {
                this.addAppIcon.setVisibility(View.GONE);
                if(this.addAppText != null) {
                    this.addAppText.setVisibility(View.GONE);
                }
            } else {
                this.bottomAddLayout.setVisibility(View.GONE);
            }

            // Which edit buttons are enabled depends on the item's state.
            this.updateBottomButtons(itemView);
            String appName = itemView.getAppName();
            String prefix = this.context.getResources().getString(R.string.ModifyApp);
            this.bottomMenuLayout.setVisibility(View.VISIBLE);
            this.bottomZoneTitle.setText(prefix + "【" + appName + "】");
            this.inSelectMode = true;
            this.appGridView.refresh();
        }
    }

    /**
     * Clears the selection, hides the edit bar and the change-app panel, and brings back the add
     * controls for the current mode.
     */
    private void exitSelectMode() {
        this.selectedItem = null;
        this.changeAppInfoView.setVisibility(View.GONE);
        this.bottomMenuLayout.setVisibility(View.GONE);
        // In duo-kai mode the add button returns only when notify mode is off. In the other mode
        // the add bar returns only when the check flag is on.
        if(AppConfig.isDuoKai()) {
            if(!AppConfig.isNotifyEnabled()) {
                this.addAppIcon.setVisibility(View.VISIBLE);
                if(this.addAppText != null) {
                    this.addAppText.setVisibility(View.VISIBLE);
                }
            }
        } else if(AppConfig.isCheckEnabled()) {
            this.bottomAddLayout.setVisibility(View.VISIBLE);
        }

        // Resets every shown item's mSelect to -1. onItemClick ignores items in that state.
        Iterator iterator = this.displayItems.iterator();

        while(iterator.hasNext()) {
            ApkItem item = (ApkItem)iterator.next();
            item.mSelect = -1;
        }

        this.inSelectMode = false;
        this.appGridView.refresh();
    }

    private void onAddAppClicked() {
        // Stores "make" as 1 so that later launches add the footer tip at startup, then updates
        // the footer on the UI thread before the add flow starts.
        SharedDataUtils.putInt(this.getApplicationContext(), "make", 1);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                updateFooterTip();
            }
        });
        AddAppUtils.startAdd(this.context);
    }

    /**
     * Synchronized on the activity, the same lock held by reloadPluginItems and by the loader
     * thread while it fills installedItems, so the grid never reads a half-filled list.
     */
    private synchronized void updateData() {
        Log.d("TRACE_EE", "updateData();");
        DialogUtils.dismissLoading();
        if(AppConfig.isDuoKai()) {
            this.refreshDuoKaiList();
        } else {
            this.refreshDefaultList();
        }

    }

    /**
     * Non-duo-kai layout: the main app's items, then the second app's items, then everything else,
     * and the "More" tile unless notify mode is on.
     */
    private void refreshDefaultList() {
        this.displayItems.clear();
        this.otherItems.clear();
        this.mainAppItems.clear();
        this.secondAppItems.clear();
        String mainPkg = this.context.getResources().getString(R.string.main_app_pkg);
        String secondPkg = this.context.getResources().getString(R.string.second_app_pkg);
        Iterator iterator = this.installedItems.iterator();

        while(iterator.hasNext()) {
            ApkItem item = (ApkItem)iterator.next();
            if(item.mPackageName.equals(mainPkg)) {
                this.mainAppItems.add(item);
            } else if(item.mPackageName.equals(secondPkg)) {
                this.secondAppItems.add(item);
            } else {
                this.otherItems.add(item);
            }
        }

        // Order matters: each add method appends to displayItems, and that order becomes the grid
        // order.
        this.addMainPluginItems();
        this.addSecondPluginItems();
        this.addOtherItems();
        if(!AppConfig.isNotifyEnabled()) {
            this.addMoreItem();
        }

        this.appGridView.setData(this.displayItems);
        this.appGridView.refresh();
    }

    /**
     * Duo-kai layout: pay mode groups items by the DuoKaiUtils map, otherwise the three default
     * apps get their placeholder slots.
     */
    private void refreshDuoKaiList() {
        this.displayItems.clear();
        this.otherItems.clear();
        if(AppConfig.isPayEnabled()) {
            this.loadDuoKaiItems();
        } else {
            this.loadNormalItems();
        }

        this.appGridView.setData(this.displayItems);
        this.appGridView.refresh();
    }

    private void addShortcutToDesk() {
        LogUtil2.logDebug("addShotIconToDesk>>>>>" + this.displayItems.size());
        ShortcutUtils.createShortcut(this.context, this.selectedItem, true);
    }

    /**
     * State 0 is a real clone: its package and user are marked through uninstallForUser. State 1 is
     * a placeholder: only its slot count changes. Slot counts are kept only for open type 0.
     */
    private void deleteSelected() {
        if(this.selectedItem != null) {
            if(this.selectedItem.mRealState == 0) {
                LogUtil2.logDebug("deleteForSel DELL>>>[" + this.selectedItem.userID + "]" + this.selectedItem.mPackageName);
                PluginUtils.uninstallForUser(this.selectedItem.mPackageName, this.selectedItem.userID);
                if(AppConfig.getOpenType() == 0) {
                    this.recountDefaultItem(this.selectedItem);
                }
            } else if(this.selectedItem.mRealState == 1) {
                if(AppConfig.getOpenType() == 0) {
                    this.recountDefaultItem(this.selectedItem);
                }
            }

            // The grid rebuild is posted rather than run inline, so it runs after onClick has
            // called exitSelectMode.
            this.reloadPluginItems();
            this.handler.post(new Runnable() {
                public void run() {
                    updateData();
                }
            });
        }

    }

    /**
     * Used by the two-button add bar: the app must be installed on the device, otherwise a
     * formatted "need install" toast names it.
     */
    private void installPluginApp(String pName, String pkg) {
        SharedDataUtils.putInt(this.getApplicationContext(), "make", 1);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                updateFooterTip();
            }
        });
        // The plugin is built from the installed package's apk path and version name.
        PackageInfo info = PackageUtils.findPackageInfo(this.context, pkg, false);
        if(info == null) {
            String warnMsg = String.format(this.getResources().getString(R.string.need_install), new Object[]{pName});
            GmToast.showToast(this.context, warnMsg);
        } else {
            PluginUtils.createPlugin(this.context, pName, info.packageName, info.applicationInfo.sourceDir, info.versionName, true, true, false, false, 0);
        }

    }

    /**
     * Shared by a long press and the title back icon: it leaves select mode if active, otherwise
     * enters it for the given view.
     */
    private void onSelectToggle(AppBigView itemView) {
        if(this.inSelectMode) {
            this.exitSelectMode();
        } else {
            this.enterSelectMode(itemView);
        }

    }

    /**
     * State 0 enables shortcut, change and delete. State 1 enables only delete. Any other state,
     * such as the "More" tile's 2, enables nothing.
     */
    private void updateBottomButtons(AppBigView itemView) {
        if(itemView.getData().mRealState == 0) {
            this.addDeskItem.setEnabled(true);
            this.changeAppItem.setEnabled(true);
            this.deleteItem.setEnabled(true);
        } else if(itemView.getData().mRealState == 1) {
            this.addDeskItem.setEnabled(false);
            this.changeAppItem.setEnabled(false);
            this.deleteItem.setEnabled(true);
        } else {
            this.addDeskItem.setEnabled(false);
            this.changeAppItem.setEnabled(false);
            this.deleteItem.setEnabled(false);
        }

    }

    private void showChangeAppPanel() {
        this.bottomMenuLayout.setVisibility(View.GONE);
        this.changeAppInfoView.setVisibility(View.VISIBLE);
        this.changeAppInfoView.setData(this.selectedItem);
    }

    /**
     * Groups items by the three default package names, appends each group followed by its
     * placeholder slots, then appends the remaining items.
     */
    private void loadNormalItems() {
        this.mainAppItems.clear();
        this.secondAppItems.clear();
        this.thirdAppItems.clear();
        Iterator iterator = this.installedItems.iterator();

        while(iterator.hasNext()) {
            ApkItem item = (ApkItem)iterator.next();
            if(item.mPackageName.equals(this.mainAppPkg)) {
                this.mainAppItems.add(item);
            } else if(item.mPackageName.equals(this.secondAppPkg)) {
                this.secondAppItems.add(item);
            } else if(item.mPackageName.equals(this.thirdAppPkg)) {
                this.thirdAppItems.add(item);
            } else {
                this.otherItems.add(item);
            }
        }

        this.addMainDefault();
        this.addSecondDefault();
        this.addThirdDefault();
        this.addOtherItems();
    }

    /**
     * Items whose package is a key of the map are filed into that key's list. All other items are
     * shown after the grouped ones.
     */
    private void loadDuoKaiItems() {
        this.duoKaiMap = DuoKaiUtils.loadMap(this.context);
        Iterator iterator = this.installedItems.iterator();

        while(iterator.hasNext()) {
            ApkItem apkItem = (ApkItem)iterator.next();
            Log.d("TRACE_EN", "updateDuoKaiEN mInsRealApkItemList apkItem>>" + apkItem.mPackageName);
            boolean doAdd = true;
            if(this.duoKaiMap.containsKey(apkItem.mPackageName)) {
                doAdd = false;
                DuoKaiUtils.addItem(this.duoKaiMap, apkItem.mPackageName, apkItem);
            }

            if(doAdd) {
                this.otherItems.add(apkItem);
            }
        }

        Iterator keys = DuoKaiUtils.getKeys().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            // Keys are visited in DuoKaiUtils.getKeys order. A list [A] shows A, and a list [A, B,
            // C] shows only B and C. An empty list shows nothing.
            ArrayList items = this.duoKaiMap.get(key);
            // A single entry is shown as is; otherwise the first entry is skipped
            if(items.size() != 0) if(items.size() == 1) {
                ((ArrayList)this.displayItems).add(items.get(0));
            } else for(int i = 1; i < items.size(); ++i) {
                ((ArrayList)this.displayItems).add(items.get(i));
            }
        }

        this.displayItems.addAll(this.otherItems);
    }

    /**
     * Only the three default packages keep a slot count. Deleting any other item leaves the stored
     * counts unchanged.
     */
    private void recountDefaultItem(ApkItem apkItem) {
        if(apkItem.mPackageName.equals(this.mainAppPkg)) {
            this.recountShowDefault(apkItem, this.mainAppItems, "count_m");
        } else if(apkItem.mPackageName.equals(this.secondAppPkg)) {
            this.recountShowDefault(apkItem, this.secondAppItems, "count_s");
        } else if(apkItem.mPackageName.equals(this.thirdAppPkg)) {
            this.recountShowDefault(apkItem, this.thirdAppItems, "count_t");
        }

    }

    // Updates the stored number of placeholder slots shown for a default app after one of its items is deleted
    private void recountShowDefault(ApkItem apkItem, ArrayList<ApkItem> items, String countKey) {
        // The stored count defaults to 3. A stored 0 means no more placeholder slots, and it is
        // never changed here.
        int showCount = SharedDataUtils.getIntOrDefault(this.getApplicationContext(), countKey, 3);
        LogUtil2.logDebug("recountShowDefault>>>[" + apkItem.mPackageName + "]count>>" + showCount);
        if(showCount != 0) {
            if(apkItem.mRealState == 0) {
                // Deleting a real clone lowers the count by one but never below 1. For example, 3
                // becomes 2 and 1 stays 1.
                showCount = Math.max(showCount - 1, 1);
            } else if(apkItem.mRealState == 1) {
                // items holds only the package's real clones, so the last one has the highest user
                // ID among the clones shown.
                int realCount = items.size();
                LogUtil2.logDebug("recountShowDefault putInt>>>[" + apkItem.mPackageName + "]realCount>>" + realCount);
                if(realCount > 0) {
                    int realId = ((ApkItem)items.get(realCount - 1)).userID;
                    LogUtil2.logDebug("recountShowDefault putInt>>>[" + apkItem.mPackageName + "]apkItem.userID >>" + apkItem.userID);
                    LogUtil2.logDebug("recountShowDefault putInt>>>[" + apkItem.mPackageName + "]apkItem.realId >>" + realId);
                    // The count drops to 0 only when real clones already fill the count and the
                    // deleted placeholder is the slot just after the last clone. For example, a
                    // count of 2 with clones at user IDs 0 and 1 and the placeholder at 2 stores
                    // 0. realId is a local copy, so the increment changes nothing else.
                    if(realCount >= showCount && apkItem.userID == ++realId) {
                        showCount = 0;
                    } else {
                        showCount = Math.max(showCount - 1, 1);
                    }
                } else {
                    // With no real clones, each deleted placeholder lowers the count by one, and
                    // it can reach 0.
                    --showCount;
                }
            }

            LogUtil2.logDebug("recountShowDefault putInt>>>[" + apkItem.mPackageName + "]count>>" + showCount);
            SharedDataUtils.putInt(this.getApplicationContext(), countKey, showCount);
        }
    }

    /**
     * Appends one unselectable placeholder whose user ID follows the list's last user ID, or -1
     * for an empty list. The callers shown only call it when the list is empty.
     */
    private void addAppItem(String title, String pkg, int loadIcon, ArrayList<ApkItem> list) {
        int actualCount = list.size();
        if(actualCount > 0) {
            ApkItem last = list.get(actualCount - 1);
            ApkItem item = PluginUtils.createItem(this.context, title, loadIcon, pkg, last.userID + 1);
            item.mCanSelect = false;
            this.displayItems.add(item);
        } else {
            ApkItem item = PluginUtils.createItem(this.context, title, loadIcon, pkg, -1);
            item.mCanSelect = false;
            this.displayItems.add(item);
        }

    }

    // Adds locked placeholder items for a default app after its existing clones
    private void addDefaultSlots(String pluginName, String countKey, String pkgName, int icon, ArrayList<ApkItem> pluginApks) {
        int index = 0;
        // In notify mode, slots fill the app up to three entries. One clone at user ID 0 adds
        // slots 1 and 2, three or more clones add none, and no clones adds slots 0, 1 and 2.
        if(AppConfig.isNotifyEnabled()) {
            int size = pluginApks.size();
            if(size > 0) {
                ApkItem last = pluginApks.get(size - 1);

                for(; index < 3 - size; ++index) {
                    ApkItem item = PluginUtils.createItem(this.context, pluginName, icon, pkgName, last.userID + 1 + index);
                    this.displayItems.add(item);
                }
            } else {
                for(; index < 3; ++index) {
                    ApkItem item = PluginUtils.createItem(this.context, pluginName, icon, pkgName, index);
                    this.displayItems.add(item);
                }
            }
        } else {
            // Otherwise the stored count, capped at 3, sets the number of slots. A count of 0 adds
            // none.
            int showCount = Math.min(3, SharedDataUtils.getIntOrDefault(this.getApplicationContext(), countKey, 3));
            int size = pluginApks.size();
            if(showCount > 0) {
                if(size > 0) {
                    ApkItem last = pluginApks.get(size - 1);
                    // At least one slot follows existing clones. With a count of 3 and the last
                    // clone at user ID 0, max is 2, giving slots 1 and 2. A last clone at user ID
                    // 4 gives max(1, -2) = 1, a single slot at user ID 5.
                    int max = Math.max(1, showCount - (last.userID + 1));

                    for(; index < max; ++index) {
                        ApkItem item = PluginUtils.createItem(this.context, pluginName, icon, pkgName, last.userID + 1 + index);
                        this.displayItems.add(item);
                    }
                } else {
                    for(int i = 0; i < showCount; ++i) {
                        ApkItem item = PluginUtils.createItem(this.context, pluginName, icon, pkgName, i);
                        this.displayItems.add(item);
                    }
                }
            }
        }

    }

    /**
     * Each add-default method appends the app's real clones first, then its placeholder slots,
     * using that app's own count key and lock icon.
     */
    private void addMainDefault() {
        this.displayItems.addAll(this.mainAppItems);
        this.addDefaultSlots(this.mainAppName, "count_m", this.mainAppPkg, R.drawable.icon_lock_main, this.mainAppItems);
    }

    private void addSecondDefault() {
        this.displayItems.addAll(this.secondAppItems);
        this.addDefaultSlots(this.secondAppName, "count_s", this.secondAppPkg, R.drawable.icon_lock_second, this.secondAppItems);
    }

    private void addThirdDefault() {
        this.displayItems.addAll(this.thirdAppItems);
        this.addDefaultSlots(this.thirdAppName, "count_t", this.thirdAppPkg, R.drawable.icon_lock_third, this.thirdAppItems);
    }

    private void addMainPluginItems() {
        this.displayItems.addAll(this.mainAppItems);
        // A placeholder appears only when the app is installed on the device and has no clones
        // yet. mainPackageInfo is null in pay mode.
        if(this.mainPackageInfo != null && this.mainAppItems.size() == 0) {
            this.addAppItem(this.mainAppName, this.mainAppPkg, R.drawable.icon_lock_main, this.mainAppItems);
        }

    }

    private void addSecondPluginItems() {
        this.displayItems.addAll(this.secondAppItems);
        if(this.secondPackageInfo != null && this.secondAppItems.size() == 0) {
            this.addAppItem(this.secondAppName, this.secondAppPkg, R.drawable.icon_lock_second, this.secondAppItems);
        }

    }

    private void addOtherItems() {
        this.displayItems.addAll(this.otherItems);
    }

    /**
     * The tile has state 2, so a tap starts the add flow, and it cannot be selected.
     */
    private void addMoreItem() {
        if(this.moreItem == null) {
            this.moreItem = PluginUtils.getItem(this.context, "More", -1, 2);
            this.moreItem.mRealState = 2;
        }

        this.moreItem.mCanSelect = false;
        this.displayItems.add(this.moreItem);
    }

    /**
     * Synchronized with updateData so that clearing and refilling installedItems never interleaves
     * with a grid rebuild.
     */
    private synchronized void reloadPluginItems() {
        this.installedItems.clear();
        PluginUtils.loadPluginApps(this.context, this.installedItems);
    }

    /**
     * Offers every launchable package that has an icon as an icon choice in the change-app panel,
     * then loads the picture sources.
     */
    private void initIconSelectData() {
        LogUtil2.logDebug("MainPageActivity initIconSelData>>>>");
        this.iconSelectData = new ArrayList();
        List triPkgs = PackageUtils.getLaunchablePackages(this.context, false);
        Iterator iterator = triPkgs.iterator();

        while(iterator.hasNext()) {
            PackageInfo info = (PackageInfo)iterator.next();
            ChangeIconData data = new ChangeIconData();
            data.isCustom = false;
            data.isCamera = false;
            data.packageName = info.packageName;
            // Packages with no icon are skipped.
            if(data.getIcon(this.context) != null) {
                this.iconSelectData.add(data);
            }
        }

        this.changeAppInfoView.setIconData(this.iconSelectData);
        this.initPictureData();
    }

    private void initPictureData() {
        this.pictureData = PackageUtils.getImageResolveList(this.context, false);
        this.picturePicView.setData(this.pictureData);
    }

    /**
     * The first call adds the footer. When both the duo-kai and check flags are off, it shows the
     * short "click add" line only. Later calls switch to the tip_add1 text and show the second
     * line.
     */
    private void updateFooterTip() {
        this.helpText.setVisibility(View.GONE);
        if(this.appGridView.getFooterViewsCount() == 0) {
            this.footerLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.view_grid_bottom, null);
            this.tipText1 = (TextView)this.footerLayout.findViewById(R.id.TipText1);
            this.tipText2 = (TextView)this.footerLayout.findViewById(R.id.TipText2);
            this.appGridView.addFooterView(this.footerLayout);
            if(!AppConfig.isDuoKai() && !AppConfig.isCheckEnabled()) {
                this.tipText1.setText(this.context.getResources().getString(R.string.click_add));
                this.tipText2.setVisibility(View.GONE);
            }
        } else if(this.footerLayout != null) {
            this.tipText1.setText(this.context.getResources().getString(R.string.tip_add1));
            this.tipText2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMenuItemClick(final int pos) {
        this.menuViewLayout.setVisibility(View.GONE);
        switch(pos) {
            case 0:
                Intent intent = new Intent(this.context, HtmlWebView.class);
                // TITLE is passed as a string resource id, an int, not as text.
                intent.putExtra("TITLE", R.string.faq);
                intent.putExtra("URL",SystemReporter.getFaqUrl());
                this.context.startActivity(intent);
                break;
            case 1:
                AddAppUtils.showAbout(this.context);
                break;
            default:
                break;
        }

    }

    /**
     * A placeholder tap makes a plugin of the real installed package, labelled with the item's
     * mRealName. If that package is missing, a toast names it instead.
     */
    private void launchOrInstall(ApkItem apkItem) {
        PackageInfo info = PackageUtils.findPackageInfo(this.context, apkItem.mPackageName, false);
        if(info == null) {
            String warnMsg = String.format(this.getResources().getString(R.string.need_install), new Object[]{apkItem.mRealName});
            GmToast.showToast(this.context, warnMsg);
        } else {
            PluginUtils.createPlugin(this.context, apkItem.mRealName, info.packageName, info.applicationInfo.sourceDir, info.versionName, true, true, false, false, 0);
        }

        // "make" is stored whether or not creation started, so the footer tip updates either way.
        SharedDataUtils.putInt(this.getApplicationContext(), "make", 1);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                updateFooterTip();
            }
        });
    }

    /**
     * needRecreate decides the launch. State 1 shows an updating toast and launches after 10
     * seconds, state 0 launches at once, and any other value reports the app as deleted.
     */
    private void openItem(final ApkItem apkItem) {
        int recreateState = LoadingUtils.needRecreate(this.context, apkItem);
        if(recreateState == 1) {
            GmToast.showLongToast(this.context, apkItem.mLabel + " " + this.getResources().getString(R.string.updating));
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    LoadingUtils.launch(context, apkItem);
                }
            }, 10000L);
        } else if(recreateState == 0) {
            LoadingUtils.launch(this.context, apkItem);
        } else {
            GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
        }

        // The open is recorded with name, package and user ID in every case, including the deleted
        // one.
        CollectUtils.saveOpenOnce(this.context, apkItem.mRealName, apkItem.mPackageName, apkItem.userID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.logDebug("MainPageActivity onCreate>>");
        LogUtil2.logVerbose("AppApplication onCreate>>>>>>>com.taldalia.Avatar_V1.1.3.9");
        LogUtil2.logVerbose("AppApplication onCreate>>>>>>>2017-12-21 14:37:49");
        // context must be set before initViews, because the init methods inflate layouts and read
        // resources through it.
        this.context = this;
        AppInitializer.setup(this);
        this.initViews();
        com.umeng.analytics.MobclickAgent.setScenarioType(this.context, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        this.registerAddRemoveReceiver();
        // The client is built here because onStart, which runs after onCreate, connects it.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build();
    }

    /**
     * Listens for the plugin add and remove actions that PluginChangeReceiver handles.
     */
    public void registerAddRemoveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldalia.Avatar.lib.add");
        filter.addAction("com.taldalia.Avatar.lib.remove");
        this.registerReceiver(this.addRemoveReceiver, filter);
    }

    public void unregisterAddRemoveReceiver() {
        this.unregisterReceiver(this.addRemoveReceiver);
    }

    public void resetDemoState() {
        // Reads the stored demo state (default 2) into AppConfig.openMode. In notify mode the add
        // controls are hidden right away.
        int demoState = SharedDataUtils.getIntOrDefault(this.context, "SharedData", 2);
        LogUtil2.logDebug("MainPageActivity resetDemoState demoState>>" + demoState);
        AppConfig.openMode = demoState;
        if(AppConfig.isNotifyEnabled()) {
            if(this.addAppIcon != null) {
                this.addAppIcon.setVisibility(View.GONE);
            }

            if(this.addAppText != null) {
                this.addAppText.setVisibility(View.GONE);
            }
        }

        if(AppConfig.isSupported(this.context)) {
            DemoStateUtils.startTimeout(this.context, new DemoStateUtils.TimeoutListener() {
                @Override
                public void onTimeout(int demoState) {
                    LogUtil2.logDebug("MainPageActivity resetDemoState onTimeout>>" + demoState);
                    // On timeout the new state and the time are stored, and the add controls come
                    // back unless the new mode is notify.
                    AppConfig.openMode = demoState;
                    SharedDataUtils.putInt(context, "SharedData", demoState);
                    SharedDataUtils.putLong(context, "DemoStateGet", System.currentTimeMillis());
                    if(!AppConfig.isNotifyEnabled()) {
                        if(addAppIcon != null) {
                            addAppIcon.setVisibility(View.VISIBLE);
                        }

                        if(addAppText != null) {
                            addAppText.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        if(view.equals(this.titleMoreIcon)) {
            int visibility = this.menuViewLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            this.menuViewLayout.setVisibility(visibility);
        } else if(view.equals(this.titleBackIcon)) {
            // A null view exits select mode when it is active and does nothing otherwise.
            this.onSelectToggle(null);
        } else if(view.equals(this.addDeskItem)) {
            this.addShortcutToDesk();
            this.exitSelectMode();
        } else if(view.equals(this.deleteItem)) {
            this.deleteSelected();
            this.exitSelectMode();
        } else if(view.equals(this.menuViewLayout)) {
            this.menuViewLayout.setVisibility(View.GONE);
        } else if(view.equals(this.bottomMenuLayout)) {
            this.exitSelectMode();
        } else if(view.equals(this.changeAppItem)) {
            this.showChangeAppPanel();
        } else if(view.equals(this.notifyHelpLayout)) {
            this.notifyHelpLayout.setVisibility(View.GONE);
            SharedDataUtils.putInt(this.getApplicationContext(), "notify", 1);
        } else if(!AppConfig.isDuoKai()) {
            if(view.equals(this.addMainLayout)) {
                this.installPluginApp(this.getResources().getString(R.string.main_app_name), this.getResources().getString(R.string.main_app_pkg));
            }

            // These two checks are separate ifs, but one view can match at most one of them.
            if(view.equals(this.addSecondLayout)) {
                this.installPluginApp(this.getResources().getString(R.string.second_app_name), this.getResources().getString(R.string.second_app_pkg));
            }
        } else if(view.equals(this.addAppIcon)) {
            this.onAddAppClicked();
        }

    }

    @Override
    public void onItemClick(View view) {
        if(view instanceof AppBigView) {
            ApkItem apkItem = ((AppBigView)view).getData();
            // In select mode the "More" tile, unselectable items, and items whose mSelect is -1
            // are ignored. Any other item toggles its selection.
            if(this.inSelectMode) {
                if(apkItem.mRealState != 2) {
                    if(apkItem.mSelect == -1) {
                        return;
                    }

                    if(!apkItem.mCanSelect) {
                        return;
                    }

                    ((AppBigView)view).toggleSelect();
                }
            } else if(apkItem.mRealState == 1) {
                // Outside select mode: a placeholder (state 1) creates a plugin, a real clone
                // (state 0) opens, and the "More" tile (state 2) starts the add flow.
                this.launchOrInstall(apkItem);
            } else if(apkItem.mRealState == 0) {
                this.openItem(apkItem);
            } else if(apkItem.mRealState == 2) {
                this.onAddAppClicked();
            }
        }

    }

    @Override
    public void onItemLongClick(View view) {
        if(view instanceof AppBigView) {
            ApkItem apkItem = ((AppBigView)view).getData();
            // Only selectable items enter select mode, so placeholders and the "More" tile never
            // do.
            if(apkItem != null && apkItem.mCanSelect) {
                this.onSelectToggle((AppBigView)view);
            }
        }

    }

    @Override
    public void onDismiss() {
        this.exitSelectMode();
    }

    /**
     * Builds a completed view action for this page. onStart and onStop each build one with the
     * same name and Uri to start and end indexing.
     */
    public Action createAppIndexAction() {
        Thing thing = (new Thing.Builder()).setName("MainPage Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return (new Action.Builder(Action.TYPE_VIEW))
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    /**
     * Inner, non-static class, so it can reload the activity's lists. Registered without a
     * handler, onReceive runs on the main thread, where updateData may touch views.
     */
    public class PluginChangeReceiver extends BroadcastReceiver {
        public PluginChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An add broadcast reports success through "result" and names the app through "label".
            // The list is reloaded even when creation failed.
            if(intent.getAction().equals("com.taldalia.Avatar.lib.add")) {
                String name = intent.getStringExtra("label");
                boolean result = intent.getBooleanExtra("result", false);
                if(result) {
                    GmToast.showToast(context, name + " " + context.getResources().getString(R.string.make_success));
                }

                reloadPluginItems();
                updateData();
                // Also refreshes AddMultiActivity's adapter so that it shows the new plugin.
                AddMultiActivity.refreshAdapter();
            } else if(intent.getAction().equals("com.taldalia.Avatar.lib.remove")) {
                // A remove broadcast only reloads the list and rebuilds the grid.
                reloadPluginItems();
                updateData();
            }

        }
    }
}
