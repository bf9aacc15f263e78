/*
 * Static helpers used across the app: bitmap decoding and view capture, dp/px conversion, screen
 * and bar sizes, clipboard and soft-keyboard calls, number, price and date formatting, AB-test
 * membership, and package signature checks. The methods are mostly independent of each other. The
 * only shared state is a reflected TextLine cache field, resolved once when the class loads, and
 * one shared yyyy-MM-dd formatter. Many helpers read the application through AppGlobals, so they
 * need it to be set up before they are called. Most date helpers take seconds and multiply by
 * 1000, but formatDate takes milliseconds directly.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.cdn.CDNFacade;
import com.valsaro.minebex.imageloader.okhttp.ImageConfig;
import com.valsaro.minebex.net.AbTest;
import com.valsaro.minebex.utils.url.UrlHandlerChain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Reflected handle to TextLine's private static sCached field. It is null when the lookup
     * failed, and clearTextLineCache then does nothing.
     */
    private static final Field cachedField;

    static {
        Field f = null;
        // The lookup runs once at class load. Any exception leaves f null, and only the stack
        // trace is printed.
        try {
            f = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            f.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedField = f;
    }

    /**
     * The result is 1 when the image already fits. Otherwise it is the smaller of the rounded
     * ratios. Example: a 4000x3000 image with a 1000x1000 request gives heightRatio 3 and
     * widthRatio 4, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value
            // this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Uses the top of the window's visible display frame. Only when that reports 0 does it read
     * the internal status_bar_height dimension by reflection. Any reflection failure is printed
     * and leaves the result at 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The static field holds a resource id; the value is turned into a String and then
                // parsed back into an int.
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Uses matches(), so only a whole string of "#" followed by exactly six hex digits passes. For
     * example, "#FFAA00" returns true, while "x#FFAA00zz" and "#FFAA00FF" return false.
     */
    public static boolean isHexColor(String color) {
        Pattern p = Pattern.compile("#[0-9a-fA-F]{6}");
        Matcher m = p.matcher(color);
        return m.matches();
    }

    /**
     * 读取Metdadata
     */
    public static String getMetaData(String key) {
        // Returns null for an empty key, for a key with no string value, and when the package
        // lookup fails.
        if (TextUtils.isEmpty(key))
            return null;
        try {
            PackageManager packageManager = AppGlobals.getApplication().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppGlobals.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成ViewPager中Fragment的tag
     */
    public static String makeSwitcherTag(int viewId, long id) {
        // Builds the same tag FragmentPagerAdapter gives its pages, so findFragmentByTag can
        // locate an existing page fragment by pager id and item id.
        return "android:switcher:" + viewId + ":" + id;
    }

    public static Bitmap decodeSampledBitmap(Context context, String path, int width, int height) throws IOException {
        boolean isContentUri = path.startsWith("content://");
        InputStream inputStream;
        if (isContentUri) {
            Uri uri = Uri.parse(path);
            inputStream = context.getContentResolver().openInputStream(uri);
        } else {
            if (path.startsWith("file://"))
                path = path.replace("file://", "");

            File file = new File(path);
            if (!file.exists())
                throw new FileNotFoundException("invalid image file");

            inputStream = new FileInputStream(file);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }

        // Passes -1 and the target pixel count to BitmapUtils' sizing rule, not to
        // calculateInSampleSize in this class. Example: width 1080 and height 1920 pass 2073600.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, -1, width * height);

        options.inJustDecodeBounds = false;
        // The bounds pass consumed and closed the first stream, so the same source is opened again
        // in the same way.
        if (!isContentUri) {
            inputStream = new FileInputStream(new File(path));
        } else {
            inputStream = context.getContentResolver().openInputStream(Uri.parse(path));
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return bitmap;
    }

    public static void copyToClipboard(Context context, String value, String title) {
        // ClipData exists from API 11. Older systems only get the text-only
        // android.text.ClipboardManager, and there the title is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(title, value);
            clipboardManager.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(value);
        }
    }

    public static View getToolbar(Activity activity) {
        // getIdentifier returns 0 when the package has no id named "toolbar", and the lookup then
        // finds no view.
        int toolbarId = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
        return activity.findViewById(toolbarId);
    }

    /**
     * THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing on AsyncTask's default
     * serial executor.
     */
    public static void executeOnThreadPool(AsyncTask asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static <T> void executeOnThreadPoolWithParams(AsyncTask asyncTask, T... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * A null Editable yields 0. Any other input follows parseIntSafe's rules.
     */
    public static final int getIntFromEditable(Editable e) {
        if (e == null)
            return 0;
        return parseIntSafe(e.toString());
    }

    public static final int getCentsFromEditable(Editable e) {
        return toCents(e.toString());
    }

    /**
     * Scales the decimal by 100 and truncates toward zero: "12.345" becomes 1234.5 and then 1234.
     * Blank input gives 0. Non-numeric text makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public static final int toCents(String f) {
        if (TextUtils.isEmpty(f.trim()))
            return 0;

        BigDecimal bd = new BigDecimal(f);
        return bd.multiply(new BigDecimal(100)).intValue();
    }

    /**
     * 将字符串转为int，默认值是0，不会抛出异常
     */
    public static final int parseIntSafe(String s) {
        // Blank input returns 0 early. The untrimmed string is what gets parsed, so " 12" fails to
        // parse and also returns 0.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim()))
            return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest. Example: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * AppGlobals.getApplication().getResources().getDisplayMetrics().density + .5f);
    }

    /**
     * for resource: dimen
     */
    public static int dimenToPx(Context context, int res) {
        // getDimensionPixelSize already returns pixels, so that value is returned as it is.
        return context.getResources().getDimensionPixelSize(res);
    }

    public static int pxToDp(Context context, float px) {
        // The inverse of dpToPx with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5,
        // which is 10 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the MD5 hex of the first signing certificate of the package named by
     * Consts.appPackageName. It returns "" when there are no signatures or when any exception
     * occurs, because exceptions are silently caught.
     */
    public static String getSignatureMd5() {
        String signature = "";
        try {
            PackageInfo packageInfo;
            Signature[] signs;
            PackageManager pm = AppGlobals.getApplication().getPackageManager();
            packageInfo = pm.getPackageInfo(Consts.appPackageName, PackageManager.GET_SIGNATURES);
            signs = packageInfo.signatures;
            if (signs.length > 0) {
                signature = SecurityUtils.md5Hex(signs[0].toByteArray());
                LogUtils.info("signature_check", "md5 sign:" + signature);
            }

        } catch (Exception e) {

        }
        return signature;
    }

    /**
     * Compares the application id the app was built with, or the app's package name when that is
     * empty, with Consts.appPackageName (the running package, set at start). An empty name or any
     * exception also yields true.
     */
    public static boolean isOfficialPackage() {
        try {
            String pkgName = com.valsaro.beifanli.BuildConfig.APPLICATION_ID;
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = AppGlobals.getApplication().getPackageName();
            }

            return TextUtils.isEmpty(pkgName) || TextUtils.equals(pkgName, Consts.appPackageName);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 校验签名是否匹配
     */
    public static boolean isSignatureValid() {
        // Returns true right away whenever LogUtils.enabled is set. Otherwise the digest must
        // equal Consts.jniStringW, and an empty digest from a failed lookup also counts as valid.
        if (LogUtils.enabled) {
            return true;
        }

        String sign = getSignatureMd5();

        if (TextUtils.equals(Consts.jniStringW, sign) || TextUtils.isEmpty(sign)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static final void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static final void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, the toggle does not hide a keyboard that was shown with
        // SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets every slot of TextLine's static cache array to null through reflection. If the field is
     * missing or the read fails, the method returns without doing anything.
     */
    public static void clearTextLineCache() {
        Field f = cachedField;
        if (f == null) {
            return;
        }
        Object cached = null;
        try {
            cached = f.get(null);
        } catch (Exception ignored) {
        }
        if (cached != null) {
            int len = Array.getLength(cached);
            for (int i = 0; i < len; i++) {
                Array.set(cached, i, null);
            }
        }
    }

    /**
     * 初始化三星剪贴板
     */
    public static void initSecClipboard(Context context) {
        // Calls the static getInstance(Context) of the named platform clipboard class by
        // reflection. When that class is absent, ClassNotFoundException is printed and nothing
        // else happens.
        try {
            Class clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = clazz.getDeclaredMethod("getInstance", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running processes. It returns null when the
        // service or the list is unavailable, or when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Copies the current HBConfigManager values into the image loader, its HTTPS setting and the
     * CDN switch. HTTPS is enabled only when getHttpDnsType() is exactly 1. Values are read once,
     * so later config changes need another call.
     */
    public static void initImageLoader() {
        HBConfigManager hbConfigManager = HBConfigManager.getInstance();
        ImageLoader.setUseWebP(hbConfigManager.isUseWebP());
        ImageConfig.setHttpsEnabled(hbConfigManager.getHttpDnsType()==1);
        ImageLoader.setWebpConfig(hbConfigManager.getWebpConfig());
        CDNFacade.getInstance().setEnabled(HBConfigManager.getInstance().isOpenHostSwitch());
    }

    public static int getScreenWidth(Context context) {
        // A null context yields 0 rather than throwing. The same holds for getScreenHeight.
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Deprecated
    public static int getIconResId() {
        return getIconResId(AppGlobals.getApplication());
    }

    public static int getIconResId(Context context) {
        // Resolves a drawable named "icon" in the context's own package, and returns 0 when there
        // is none.
        return context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    }

    /**
     * Exact multiples print as whole numbers, for example (30000, 10000, 1) gives "3". Other
     * values go through String.format with the default locale, for example (12345, 10000, 1) gives
     * "1.2".
     */
    public static String formatNumber(int val, int unitAmplifier, int places) {
        if ((val % unitAmplifier) == 0) {
            return String.valueOf(val / unitAmplifier);
        } else {
            return String.format("%." + places + "f", val / (double) unitAmplifier);
        }
    }

    public static String formatPriceCents(int minebexPrice) {
        // The division is done in float. Example: 1999 gives 19.99, printed as "19.99".
        return String.format("%.2f", minebexPrice / 100.0f);
    }

    /**
     * 格式化数值，最多保留两位小数，如4.2, 6.66, 4.11 ...
     * 超过两位小数，则四舍五入
     */
    public static String formatTrimmedNumber(int val, int unitAmplifier) {
        // Drops trailing zeros and then a bare dot from the two-place result. Example: (1001,
        // 1000) is formatted as "1.00", trimmed to "1." and then to "1". Only a "." separator is
        // searched for.
        String result = formatNumber(val, unitAmplifier, 2);
        int dot = result.indexOf(".");
        if (dot >= 0) {
            int len = result.length() - 1;
            while (result.charAt(len) == '0') {
                --len;
            }
            if (result.charAt(len) == '.') {
                --len;
            }
            result = result.substring(0,len + 1);
        }
        return result;
    }

    public static String formatCountWan(int count) {
        // Values below 100000 are printed as they are. Larger ones are divided by 10000 to one
        // place and suffixed, so 123456 becomes "12.3万".
        if (count < 100000) {
            return "" + count;
        }
        return formatNumber(count, 10000, 1) + "万";
    }

    public static String formatCountWan(int count, int minCount) {
        // Same as the single-argument form, but the caller chooses the threshold instead of
        // 100000.
        if (count < minCount) {
            return "" + count;
        }
        return formatNumber(count, 10000, 1) + "万";
    }

    public static String stripPriceRange(String price) {
        // Keeps the text before the first "-" only when that dash is not the first character.
        // "12.5-30" becomes "12.5", while "-5" and null come back unchanged.
        if (price != null) {
            int pos = price.indexOf("-");
            if (pos > 0) {
                price = price.substring(0, pos);
            }
        }
        return price;
    }

    public static Bitmap captureView(Context context, View view) {
        return captureViewScaled(context, view, true);
    }

    /**
     * 截取view上的所有内容
     * 需要缩放时宽度缩放为640像素
     */
    public static Bitmap captureViewScaled(Context context, View view, boolean needscale) {
        // Measures the view exactly at screen width and at most 900dp tall, and lays it out at the
        // origin. A view already on screen therefore gets its bounds replaced. With scaling, the
        // canvas is scaled so the width becomes 640. Example: 1080x1500 gives scale 0.5926 and a
        // 640x888 ARGB_8888 bitmap.
        if (view == null) return null;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(context), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(dpToPx(context, 900), View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        float scale = 1;
        if (needscale) {
            scale = 640f / view.getMeasuredWidth();
        }

        Bitmap bitmap = Bitmap.createBitmap((int) (scale * view.getMeasuredWidth()), (int) (scale * view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * One formatter shared by every formatDate(long) call. Unlike the helpers further down, that
     * overload takes milliseconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static String formatDate(long timestamp) {
        return dateFormat.format(timestamp);
    }

    public static String formatDate(long timestamp, String dateFormat) {
        // The parameter shadows the static field, so the caller's pattern is compiled on every
        // call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(timestamp);
    }

    public static String formatCountdown(long endTimestamp, long startTimestamp) {
        // Inputs are in seconds and are converted to milliseconds first. Minutes are not
        // zero-padded. Example: a gap of 90061 s is 1 day, 3661 s left, which is 1 hour and 1
        // minute, giving "1天1:1内评价返现".
        long time = (endTimestamp - startTimestamp) * 1000;
        long day = time / (24 * 3600 * 1000);
        long left = time % (24 * 3600 * 1000);
        long hour = left / (3600 * 1000);
        left = left % (3600 * 1000);
        return day + "天" + hour + ":" + (left / (60 * 1000)) + "内评价返现";
    }

    /**
     * timestamp is in seconds. The buckets are under 1 minute, under 1 hour (minutes), under 1 day
     * (hours), under 3 days (days), and otherwise formatMonthDay. A future timestamp gives a
     * negative delta and falls in the first bucket. Example: 7300 s ago gives "2小时前".
     */
    public static String formatRelativeTime(long timestamp) {
        long timestampSec = System.currentTimeMillis() / 1000;
        long delta = timestampSec - timestamp;

        if (delta < 60) {
            return "刚刚";
        } else if (delta < 3600) {
            delta = delta / 60;
            return ((int) delta) + "分钟前";
        } else if (delta < 86400) {
            delta = delta / 60 / 60;
            return ((int) delta) + "小时前";
        } else if (delta < 259200) { // 3天
            delta = delta / 24 / 60 / 60;
            return (int) delta + "天前";
        } else {
            return formatMonthDay(timestamp);
        }
    }

    public static String formatShortDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        // timestamp is a long, so the multiplication by 1000 is done in long arithmetic and cannot
        // overflow int. The same holds for the other second-based helpers.
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String formatDotDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String formatDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String formatDotDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String formatMonthDayTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static String formatYearMonth(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月");
        return sdf.format(new Date(timestamp*1000));
    }

    public static String formatCompactYearMonth(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
        return sdf.format(new Date(timestamp*1000));
    }

    public static String formatMonthDay(long timestamp) {
        // Uses the same pattern as formatMonthDayTime, so the time of day is included.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Compares year, month and day-of-month in the default time zone, ignoring the time of
        // day.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean sameDay =
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                        cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return sameDay;
    }


    /**
     * 根据时间戳返回与今天的偏移量
     *
     * @param timeStamp 时间戳（单位：秒）
     * @return 时间偏移量多少天
     */
    public static int getDayOffset(long timeStamp) {
        // Any timestamp from today's start onward gives 0. Earlier ones are moved up by 1 s,
        // truncated toward zero and then 1 is subtracted. Examples: 1 s before today's start gives
        // 1. Exactly 86400 s before gives 1, and 86401 s before gives 2.
        long xLong = timeStamp - getTodayStartSeconds();

        int offset = xLong >= 0 ? 0 : (int) ((xLong + 1) / (24 * 60 * 60)) - 1;

        return Math.abs(offset);
    }


    /**
     * 返回当日开始的时间戳（单位：秒）
     *
     * @return 当日开始的时间戳
     */
    public static int getTodayStartSeconds() {
        // Midnight of the current day in the default time zone, converted to seconds and narrowed
        // to int.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static boolean handleUrl(String url, Context context) {
        return UrlHandlerChain.getInstance().openUrl(url,context);
    }

    public static void logAnalyse(String msg) {
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();

        // The line has the form "[E]<formatted time> <msg>". It goes both to the Analyser instance,
        // whose setCurrentPage writes it to the analytics log, and to the error log under the
        // "analyse" tag.
        sb.append("[").append("E").append("]");
        sb.append(TimeUtils.formatMillis(now));
        sb.append(" ");
        sb.append(msg);
        Analyser.peekInstance().setCurrentPage(sb.toString());
        LogUtils.error("analyse", sb.toString());
    }

    //匹配括号中内容
    public static SpannableStringBuilder highlightParentheses(Context context, String str) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // The lazy .+? makes each pair of full-width parentheses its own match. So "（a）b（c）" gets
        // two coloured spans instead of one running from the first "（" to the last "）".
        Pattern p = Pattern.compile("（.+?）");
        Matcher m = p.matcher(str);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_main_99)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * @param price   待转换的价格字符串
     * @param modleg  是否使用特殊字体并加粗
     * @return 对字符串进行处理的Spannable Span
     */
    public static SpannableStringBuilder formatPriceSpan(Context context, String price, boolean modleg) {
        if (TextUtils.isEmpty(price)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(price);
        if (modleg) {
            builder.setSpan(new CustomTypefaceSpan("", TypefaceUtils.getTypeface(context.getResources(), 2)), 0, price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A "-" takes priority over "~" as the range separator. A separator at index 0 is ignored,
        // because only endFlag > 0 splits the price into two parts.
        int endFlag = price.indexOf("-");
        if (endFlag < 0) {
            endFlag = price.indexOf("~");
        }

        int len = 1;
        if (endFlag > 0) {
            len = 2;
        }
        // Each part gets a small span on its first character, a 16sp span from there up to a "."
        // or the part's end, and an 11sp span from the dot to the end. Trace for "￥12.50": 11sp on
        // [0,1), start moves to 1, 11sp on [1,2), 16sp on [1,3), and 11sp on [3,6).
        for (int i = 0; i < len; i++) {
            int start = 0;
            int end = price.length();
            if (endFlag > 0) {
                if (i != 0) {
                    start = endFlag + 1;
                    end = price.length();
                    // Shrinks the separator itself. For "￥10-20", endFlag is 3, so [3,4) is 11sp
                    // and the second part runs over [4,6).
                    builder.setSpan(new AbsoluteSizeSpan(11, true), endFlag, endFlag + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    end = endFlag;
                }
            }
            int anchor = price.indexOf("￥", start);
            // The ￥ is only checked to appear before end. The span is still placed at start, and
            // start moves past one character.
            if (anchor >= 0 && anchor < end) {
                builder.setSpan(new AbsoluteSizeSpan(11, true), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += 1;
            }
            //之更改￥后面的数字，小数点前后的字符大小
            builder.setSpan(new AbsoluteSizeSpan(11, true), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            anchor = price.indexOf(".", start);
            // A dot beyond this part's end belongs to the next part, so the 16sp span covers the
            // whole part. A missing dot (-1) also falls back to end in the else branch.
            if (anchor > end) {
                builder.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AbsoluteSizeSpan(16, true), start, anchor > 0 ? anchor : end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (anchor > 0 && anchor < end) {
                builder.setSpan(new AbsoluteSizeSpan(11, true), anchor, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static int getActionBarHeight(Context context) {
        int value = 0;
        TypedValue tv = new TypedValue();
        // Falls back to 44dp converted with the display metrics when the theme does not define
        // actionBarSize.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            value = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        }
        return value;
    }

    public static <T> T findViewByIdGeneric(View rootView, int resId) {
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) rootView.findViewById(resId);
    }

    public static <T> T findViewByIdGeneric(Activity rootView, int resId) {
        return (T) rootView.findViewById(resId);
    }

    public static int getResizedHeight(int w, int h) {
        // Scales the original size to the screen width. A non-positive width or height yields 0.
        return getResizedHeight(w, h, getScreenWidth(AppGlobals.getApplication()));
    }

    public static int getResizedHeight(int w, int h, int maxWidth) {
        return calcResizedHeight(w, h, maxWidth, 0);
    }

    /**
     * Only tests whose business matches the key and whose modes has exactly two entries are
     * checked. The user's bucket is uid % 100 when ab_test_mode is 0, and uid % ab_test_mode
     * otherwise. Both bounds are exclusive. Example: uid 12345 with mode 0 gives bucket 45, which
     * is in for [40,50] but not for [45,50]. A whitelist hit counts as in whatever the bucket.
     */
    public static boolean isInABTest(String businessABTestKey) {

        MinebexUserInfo userInfo = AccountManager.getUserInfo();
        List<AbTest> tests = HBConfigManager.getInstance().getBusinessAbTests();
        int userid = userInfo.mUId;
        if(tests != null){
            for(AbTest test : tests) {
                if (!businessABTestKey.equals(test.business)){
                    continue;
                }

                if (test.modes != null && test.modes.length == 2){
                    int mode_s = test.modes[0];
                    int mode_e = test.modes[1];
                    int userModule =  (test.ab_test_mode == 0 ? userid % 100 : userid % test.ab_test_mode);

                    if ((userModule > mode_s && userModule < mode_e)
                            || isUserInWhiteList(String.valueOf(userid),test.white_list)){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断当前uid是否在白名单中
     */
    public static boolean isUserInWhiteList(String uid, String whiteList) {

        boolean res = false;
        if (TextUtils.isEmpty(whiteList))
            return false;
        // Entries are compared exactly without trimming, so the list "1, 2" does not match uid
        // "2".
        String[] arr = whiteList.split(",");
        if (arr != null && arr.length > 0){
            for (String s : arr) {
                if (uid.equals(s)){
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    public static int parseIntOrZero(String stringValue) {
        return parseIntOrDefault(stringValue,0);
    }

    /**
     * 将string转换成int型，如果抛异常则返回默认值
     */
    public static int parseIntOrDefault(String stringValue,int defaultValue) {
        try {
            // Any exception yields the default, including null input. Surrounding whitespace is
            // not trimmed and makes the parse fail.
            return Integer.parseInt(stringValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 从View的当前context中查找Activity对象
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers until an Activity appears. It returns null when the chain
        // ends first, for example at an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * 获取宽度resize之后的高度，如果失败，返回默认值
     *
     * @param width 图片原始宽度
     * @param height 图片原始高度
     * @param maxWidth 目标最大宽度
     * @param defaultValue 未知错误时默认值
     */
    public static int calcResizedHeight(int width, int height, int maxWidth, int defaultValue) {
        if (width <= 0 || height <= 0) {
            return defaultValue;
        }
        // Keeps the aspect ratio at the given width. Example: 800x600 resized to width 1080 gives
        // 1080 * 0.75 = 810.
        return (int)(maxWidth * ((1.0f * height) / width));
    }

    /**
     * 获取分享渠道名称
     */
    public static String getShareChannelName(int channel) {
        // Maps a numeric share-channel code to its display name. Unknown codes return "".
        switch (channel) {
            case 2:
                return "微信好友";
            case 3:
                return "朋友圈";
            case 5:
                return "QQ";
            case 1:
                return "QQ空间";
            case 4:
                return "新浪微博";
            case 6:
                return "复制信息";
            case 11:
                return "保存图片";
            case 12:
                return "微信小程序";
            case 15:
                return "打开微信";
        }
        return "";
    }
}
