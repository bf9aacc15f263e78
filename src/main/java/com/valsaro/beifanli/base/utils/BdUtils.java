/*
 * Collects static helpers that an Android app calls from its screens. They cover dp, sp and
 * design-size conversion, price strings and spans built from integer cents, text with icon or
 * clickable spans, gallery image saving, clipboard access, color and number parsing, and analytics
 * tracking. Most helpers stand alone. The price builders share CENTS_PER_YUAN and dpToPxFloat, the
 * icon helpers share designSizeToPx and CenteredImageSpan, and the image saver picks a file path
 * or a MediaStore insert by API level. Several helpers read the process-wide context from AppEnv
 * instead of a passed one, so AppEnv must be ready before they run. Failures are mostly printed
 * and turned into a fallback such as null, -1, false or an empty string.
 */
package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.util.ShareConfig;
import com.valsaro.android.uranus.Uranus;
import com.valsaro.minebex.AppEnv;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.model2.IconPromotion;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.net.QueryBuilder;
import com.valsaro.minebex.utils.Base64Utils;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;
import com.valsaro.beifanli.base.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BdUtils {
    /**
     * Divisor handed to CommonUtils.formatTrimmedNumber, so every int price in this class is in
     * cents, for example 1999 for 19.99.
     */
    private static final int CENTS_PER_YUAN = 100;

    /**
     * Converts dp to pixels with this context's density, adding 0.5 before the int cast to round
     * to nearest. At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * Decodes percent-encoded text as UTF-8. Null comes back only if the charset is unsupported;
     * malformed input or a null param still throws from URLDecoder.
     */
    public static String urlDecode(String param) {
        String result = null;
        try {
            result = URLDecoder.decode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes Base64 into a string with the platform default charset. Any exception, including bad
     * input, is printed and becomes a null result.
     */
    public static String decodeBase64(String param){
        String result = null;
        try {
            result = new String(Base64Utils.decode(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * mkdirs also creates missing parent directories. Its boolean result is ignored, so callers
     * cannot tell whether the directory now exists.
     */
    public static void createCacheDir() {
        try {
            File dirs = new File(Consts.tmpDirPath);
            dirs.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createInstance runs before CookieManager is used, which older platforms need for cookie
     * sync. The two remove calls then drop every stored cookie, while setAcceptCookie(true) keeps
     * new cookies allowed afterwards.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    /**
     * Returns 0 whenever hasNavigationBar reports no bar. The context must therefore be an
     * Activity, for the same cast reason as in that method.
     */
    public static int getNavBarHeightIfShown(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        return getNavigationBarHeight(context);
    }

    /**
     * Tests only that the config_showNavigationBar resource id exists, then returns the platform's
     * navigation_bar_height dimension in pixels. A missing id yields 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Compares the full display height with the visible window frame; the gap left over must be at
     * least the navigation bar height. The context must be an Activity, since it is cast to reach
     * the decor view. Example: real height 2340, visible frame 2202 and bar height 126 give 138 >=
     * 126, so the result is true.
     */
    public static boolean hasNavigationBar(Context activity) {
        int screenHeight = 0;
        WindowManager windowManager = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

            if (d != null) {
                try {
                    // getRealMetrics is looked up by reflection. If that fails, screenHeight stays
                    // 0, the gap turns negative and the method returns false.
                    Class c = Class.forName("android.view.Display");
                    Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                    method.invoke(d, realDisplayMetrics);
                    screenHeight = realDisplayMetrics.heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Rect rect = new Rect();
        ((Activity)activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int actualHeight = screenHeight - rect.height();
        return actualHeight >= getNavigationBarHeight(activity);
    }

    /**
     * On API 17 and later this reads the real display metrics, which include system bar areas;
     * older versions defer to CommonUtils. A missing WindowManager yields 0.
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            }
        } else {
            screenWidth = CommonUtils.getScreenWidth(context);
        }
        return screenWidth;
    }

    /**
     * Works like getScreenWidth but reads heightPixels of the real metrics.
     */
    public static int getScreenHeight(Context context) {
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
            }
        } else {
            screenHeight = CommonUtils.getScreenHeight(context);
        }
        return screenHeight;
    }

    public static String formatPrice(double price) {
        return formatPriceWithDigits(price, 2);
    }

    public static String formatPrice(int price) {
        return formatPriceWithDigits(price, 2);
    }

    /**
     * Treats price as cents, divides by 100 and formats with digits forced decimal places. For
     * 1234 with 2 digits the pattern is ##0.00 and the result is 12.34. Zero short-circuits to
     * 0.00 whatever digits is.
     */
    public static String formatPriceWithDigits(double price, int digits) {
        if (price == 0) {
            return "0.00";
        }
        StringBuffer sb = new StringBuffer("##0.");
        for(int i=0;i<digits;i++) {
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df.format(price / 100);
    }

    /**
     * The size span covers only the number after the prefix, so the prefix keeps the TextView's
     * own size. A non-positive size falls back to 30, and the size goes through dpToPxFloat, so it
     * scales with density rather than with the user's font scale.
     */
    public static CharSequence buildPriceSpan(String prefix, int price, float spSize) {
        final String priceString = CommonUtils.formatTrimmedNumber(price, CENTS_PER_YUAN);
        final int endTxtRangeIndex = priceString.length();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(prefix + priceString);
        float dpSize = (spSize <= 0 ? 30f : spSize);
        spanBuilder.setSpan(new AbsoluteSizeSpan(dpToPxFloat(dpSize)), prefix.length(), prefix.length() + endTxtRangeIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    /**
     * ORs the strike flag into the existing paint flags, so anti-aliasing and any other flags
     * already set stay on.
     */
    public static void setStrikeThrough(TextView view) {
        int flags = view.getPaintFlags();
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        view.getPaint().setFlags(flags);
    }

    /**
     * The prefix is the yen sign, U+00A5.
     */
    public static CharSequence buildYenPriceSpan(int price, float sizeInSp) {
        return buildPriceSpan("\u00A5", price, sizeInSp);
    }

    public static CharSequence buildYenPrice(int price) {
        return concatPriceText("\u00A5", price);
    }

    public static CharSequence concatPriceText(String prefix, int price) {
        return prefix + CommonUtils.formatTrimmedNumber(price, CENTS_PER_YUAN);
    }

    /**
     * Splits at the first '.' of prefix plus number: the part between the prefix and the dot gets
     * integerSize, and the dot with its decimals gets decimalSize. If the text formats as ¥12.5,
     * splitPosition is 3, so characters 1..3 use the large size and 3..5 the small one. A price
     * with no dot gets integerSize on everything after the prefix, and the prefix itself always
     * keeps the view's size.
     */
    public static CharSequence buildTwoSizePriceSpan(String prefix, int price, float integerSize, float decimalSize) {
        final String priceString = prefix + CommonUtils.formatTrimmedNumber(price, CENTS_PER_YUAN);
        int splitPosition = priceString.indexOf(".");
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(priceString);

        if (splitPosition >= 0) {
            spanBuilder.setSpan(new AbsoluteSizeSpan(dpToPxFloat(integerSize)), prefix.length(),
                    splitPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.setSpan(new AbsoluteSizeSpan(dpToPxFloat(decimalSize)), splitPosition,
                    priceString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanBuilder.setSpan(new AbsoluteSizeSpan(dpToPxFloat(integerSize)), prefix.length(),
                    priceString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }

    /**
     * setFlags replaces every paint flag with strike-through plus anti-alias, whereas
     * setStrikeThrough adds to the existing flags. The text is prefix, then the yen sign, then the
     * cents price formatted by CommonUtils.
     */
    public static void setStrikePriceText(TextView textView, String prefix, int price) {
        StringBuffer buf = new StringBuffer();
        buf.append(prefix).append("\u00A5").append(CommonUtils.formatTrimmedNumber(price, CENTS_PER_YUAN));
        String formatedPrice = buf.toString();
        TextPaint priceTextPaint = textView.getPaint();
        priceTextPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.setText(new SpannableStringBuilder(formatedPrice));
    }

    /**
     * Gives the same output as setStrikePriceText for positive prices. Zero or negative prices
     * clear the text and leave the paint flags as they were.
     */
    public static void setStrikePriceOrBlank(TextView textView, String prefix, int price) {
        if (price <= 0) {
            textView.setText("");
            return;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(prefix).append("\u00A5").append(CommonUtils.formatTrimmedNumber(price, CENTS_PER_YUAN));
        String formatedPrice = buf.toString();
        TextPaint priceTextPaint = textView.getPaint();
        priceTextPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.setText(new SpannableStringBuilder(formatedPrice));
    }

    public static String routerUrl(String dest) {
        return HBRouter.URL_SCHEME + "://" + dest;
    }

    public static Class routerActivity(String dest) {
        return HBRouter.getActivityName(routerUrl(dest));
    }

    /**
     * 生成带签名的信任登录链接
     */
    public static String buildLoginTrustUrl(String url) {
        // This bare URL, with no query, is what gets returned when anything below throws.
        String trustedUrl = "https://api.shop.example/login/trust.html";
        try {
            QueryBuilder builder = new QueryBuilder();
            // The timestamp, in seconds, is appended to the target URL after '?' or '&', depending
            // on whether the URL already has a query. The same value is also sent on its own as
            // ts.
            long ts = System.currentTimeMillis() / 1000L;
            if (url.contains("?")) {
                url = url + "&ts=" + String.valueOf(ts);
            } else {
                url = url + "?ts=" + String.valueOf(ts);
            }
            String session = PreferenceUtils.getString(AppEnv.getContext(), "minebex_pref_session");
            String udid = DeviceInfo.getUdid(AppEnv.getContext());
            builder.putParam("ts", String.valueOf(ts));
            builder.putParam("t", url);
            builder.putParam("udid", udid);
            builder.putParam("session", session);
            builder.putParam("os", "Android");
            builder.putParam("version", DeviceInfo.getVersionName(AppEnv.getContext()));
            // The signature is computed over the query built before sign is added, so sign never
            // covers itself; the final URL is then rebuilt with sign included.
            String sign = builder.buildParams(true);
            builder.putParam("sign", SecurityUtils.md5WithNative(sign, true));
            trustedUrl = "https://api.shop.example/login/trust.html?" + builder.buildParams(false);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return trustedUrl;
    }

    /**
     * Shows the plain text at once. When an icon URL and positive sizes are given, the image
     * callback later swaps in text with the icon; in every other case only the plain text remains.
     */
    public static void setTextWithIcon(final TextView tv, final String text, String iconUrl, final int iconWidth, final int iconHeight) {
        if (TextUtils.isEmpty(iconUrl)) {
            tv.setText(text);
            return;
        }
        if (iconWidth > 0 && iconHeight > 0) {
            tv.setText(text);
            ImageLoader.with(AppEnv.getContext()).load(iconUrl).asBitmap().listener(new ImageLoaderListener() {

                @Override
                public void onLoadSuccessed(View v, String imageUri, Object info) {
                    Bitmap bitmap = (Bitmap) info;
                    Drawable drawable = new BitmapDrawable(null, bitmap);
                    // Bounds are given in design units and halved through designSizeToPx. The
                    // ImageSpan draws with these bounds, so they fix the icon's size on screen.
                    drawable.setBounds(0, 0, designSizeToPx(iconWidth), designSizeToPx(iconHeight));
                    ImageSpan imageSpan = new CenteredImageSpan(drawable);
                    // The first four characters, oval, are a placeholder that the ImageSpan
                    // covers, and the following space separates the icon from the text.
                    SpannableString spannable = new SpannableString("oval " + text);
                    spannable.setSpan(imageSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv.setText(spannable);
                }

                @Override
                public void onLoadStarted(View v) {

                }

                @Override
                public void onLoadFailed(View v, String imageUri, String reason) {
                    tv.setText(text);
                }

            }).start();
        } else {
            tv.setText(text);
        }
    }

    /**
     * Prepends one five-character placeholder per icon and loads each icon on its own. All
     * callbacks write into the same final SpannableString, so each success adds its span and
     * re-sets the whole text, and arrival order does not matter.
     */
    public static void setTextWithIcons(final TextView tv, final String text, final List<IconPromotion> iconPromotions) {
        if (iconPromotions == null || iconPromotions.isEmpty()) {
            tv.setText(text);
            return;
        }
        StringBuffer prefix = new StringBuffer();
        for (int i = 0; i < iconPromotions.size(); i++) {
            prefix.append("oval ");
        }
        // The view's text is not set here, so it keeps its previous content until the first icon
        // callback runs.
        final SpannableString spannable = new SpannableString(prefix.append(text));
        for (int i = 0; i < iconPromotions.size(); i++) {
            IconPromotion iconPromotion = iconPromotions.get(i);
            final int iconWidth = iconPromotion.mIconWidth;
            final int iconHeight = iconPromotion.mIconHeight;
            final int index = i;
            ImageLoader.with(AppEnv.getContext()).load(iconPromotion.mIcon).asBitmap().listener(new ImageLoaderListener() {

                @Override
                public void onLoadSuccessed(View v, String imageUri, Object info) {
                    Bitmap bitmap = (Bitmap) info;
                    Drawable drawable = new BitmapDrawable(null, bitmap);
                    drawable.setBounds(0, 0, designSizeToPx(iconWidth), designSizeToPx(iconHeight));
                    ImageSpan imageSpan = new CenteredImageSpan(drawable);
                    // Icon i covers characters i*5 to i*5+4. With two icons the text is "oval oval
                    // " plus text, and the spans are 0..4 and 5..9.
                    spannable.setSpan(imageSpan, index * 5, index * 5 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv.setText(spannable);
                }

                @Override
                public void onLoadStarted(View v) {

                }

                @Override
                public void onLoadFailed(View v, String imageUri, String reason) {
                    tv.setText(text);
                }

            }).start();
        }
    }

    public interface OnIconPromotionClickListener {
        boolean onIconPromotionClick(IconPromotion iconPromotion);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // When nothing has focus, a fresh View stands in so that reading the window token does not
        // throw on null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = activity.getCurrentFocus();
        if (currentView == null) {
            currentView = new View(activity);
        }
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    /**
     * 设计尺寸转像素大小
     **/
    public static int designSizeToPx(int size) {
        // Design sizes are twice dp, so 100 design units become 50 dp before CommonUtils converts
        // them to pixels.
        return CommonUtils.dpToPx(size / 2f);
    }

    /**
     * 根据计时时间获得不同的计时文案
     */
    public static String formatTimeLabel(long targetTime) {
        // targetTime is in seconds, as the * 1000 conversions show, and is compared with
        // TimeUtils' current time to pick a pattern. The same day gives only the hour, the
        // isNotTomorrow case adds month and day, and otherwise the label is 明天 plus the hour.
        final long currentTime = TimeUtils.getCurrentTime(0);
        if (TimeUtils.isSameDay(targetTime, currentTime))
            return formatTime(targetTime * 1000l, "", "", "HH点");
        else if (TimeUtils.isNotTomorrow(targetTime, currentTime))
            return formatTime(targetTime * 1000l, "MM月", "dd日", "HH点");
        return formatTime(targetTime * 1000l, "", "明天", "HH点");
    }

    /**
     * Concatenates the three parts into one SimpleDateFormat pattern, so non-ASCII units such as 月
     * appear literally. A new formatter is built per call with the default locale and time zone,
     * and it reads targetTime as milliseconds.
     */
    public static String formatTime(long targetTime, String sympol1, String sympol2, String sympol3) {
        SimpleDateFormat formatter = new SimpleDateFormat(sympol1 + sympol2 + sympol3);
        Date date = new Date(targetTime);
        return formatter.format(date);
    }


    /**
     * A negative request code means no result is delivered, just as with a plain startActivity.
     * overridePendingTransition must follow the start call for the zoom animation to apply.
     */
    public static void startActivityWithAnim(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, -1);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.hold);
    }

    /**
     * The file name is the current time in milliseconds plus .jpg.
     */
    public static boolean saveImage(Context context, Bitmap bmp) {
        final String fileName = String.valueOf(System.currentTimeMillis());
        return saveImageWithName(context, bmp, fileName);
    }

    /**
     * Below Android Q this writes a file under the public DCIM directory; on Q and later it
     * inserts through MediaStore instead. A null bitmap returns false before either path runs.
     */
    public static boolean saveImageWithName(final Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveImageToFile(context, bitmap, fileName);
        }
        return saveImageToMediaStore(context, bitmap, fileName);
    }

    /**
     * Inserts a pending row first so the image stays hidden from other apps until it is written.
     * It then streams a JPEG at quality 100 and clears IS_PENDING to publish the image. Any
     * exception deletes the row so no empty entry remains, and the stream is closed in finally.
     */
    public static boolean saveImageToMediaStore(Context context, Bitmap bitmap, String fileName) {
        Uri collection;

        // Uses the external images collection when shared storage is mounted and the internal
        // collection otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        ContentValues values = buildImageValues(context, fileName);
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            context.getContentResolver().delete(uri, null, null);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Writes to DCIM/<package>/<name>.jpg, creating parent directories when the file is new. The
     * bitmap is recycled after compressing, so callers must not draw it again.
     */
    private static boolean saveImageToFile(Context context, Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File targetFile = new File(dir, context.getPackageName() + File.separator + (TextUtils.isEmpty(fileName) ? System.currentTimeMillis() : fileName) + ".jpg");
        OutputStream fileOutputStream = null;
        boolean result = false;
        try {
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            result = success;
            //释放空间
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The media scan is requested whatever the write result was, and onImageScanned only logs
        // the path and uri it reports.
        MediaScannerConnection.scanFile(context,
                new String[]{targetFile.getAbsolutePath()}, new String[]{"image/*"},
                (path, uri) -> onImageScanned(path, uri));
        return result;
    }

    private static void onImageScanned(String path, Uri uri) {
        LogUtils.info("demo.user", "saveImgToAlbum: " + path + " " + uri);
    }

    /**
     * Builds column values for a Q+ MediaStore insert. The name falls back to the current time,
     * the image goes under DCIM/<package>, and IS_PENDING 1 keeps it hidden until
     * saveImageToMediaStore resets it.
     */
    public static ContentValues buildImageValues(Context context, String fileName) {
        String name = (TextUtils.isEmpty(fileName) ? String.valueOf(System.currentTimeMillis()) : fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * Unwrapping base contexts lets wrappers around an Activity still resolve. The loop returns
     * null once it reaches a context that is not a ContextWrapper, as happens when starting from
     * an Application.
     */
    public static Activity getActivity(Context context) {
        // 从Context中逐层查找所属的Activity
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Any exception from the start call, such as no matching activity, is printed and swallowed,
     * so the caller gets no signal.
     */
    public static void startActivityForResultSafe(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * http开头的交给广告处理链，否则按路由打开
     */
    public static void openRouterOrUrl(final Context context, final String target) {
        // The startsWith test also matches https, and the URL travels to the handler chain in
        // Ads.target. Empty or null targets do nothing.
        if (TextUtils.isEmpty(target)) {
            return;
        }
        if (target.startsWith("http")) {
            Ads ads = new Ads();
            ads.target = target;
            AdsHandlerChain.handle(ads, context);
        } else {
            HBRouter.open(context, target);
        }
    }

    @Deprecated
    public static void trackClickEvent(Object... values) {
        // Starts from the current page's params, so the values passed in overwrite any page key of
        // the same name. values are read as key, value pairs and an odd trailing key is dropped:
        // ('a', 1, 'b') sends only a=1 on event_click. Keys must be non-null, since toString is
        // called on them.
        Map<String, Object> params = new HashMap<>();
        PageInfo info = PageSessionTracker.getInstance().getCurrentPage();
        if (info != null) {
            params.putAll(info.params);
        }
        for (int i = 0; i < values.length; i += 2) {
            if (i + 1 < values.length) {
                params.put(values[i].toString(), values[i + 1]);
            }
        }
        Analyser.getInstance().onEventWithParams("event_click", params);
    }

    /**
     * Resolves the home Activity through the router path bd/mart/home, marks the intent with
     * logout=true and starts it from the top context held by AppEnv.
     */
    public static void logoutToHome() {
        Intent i = new Intent();
        i.setClass(AppEnv.appContext, BdUtils.routerActivity("bd/mart/home"));
        i.putExtra("logout", true);
        AppEnv.getTopContext().startActivity(i);
    }

    /**
     * Emails are stored as one ';'-separated preference string. An empty or missing value returns
     * null rather than an empty array.
     */
    public static String[] getUserEmails(Context context) {
        String emailStrings = PreferenceUtils.getString(context, "minebex_pref_user_email");
        if (TextUtils.isEmpty(emailStrings)) {
            return null;
        }
        return emailStrings.split(";");
    }

    /**
     * 判断字符串是否为手机号
     */
    public static boolean isPhoneNumber(String line) {
        // matches() needs the whole string to be exactly eleven digits, so spaces or a leading +
        // fail. line must not be null.
        Pattern p = Pattern.compile("\\d{11}");
        return p.matcher(line).matches();
    }

    /**
     * Keeps the stored list free of duplicates. With a;b stored, saving c gives a;b;c, while
     * saving a rebuilds a;b;, trims the trailing ';' and stores a;b again.
     */
    public static void saveUserEmail(Context context, String email) {
        String[] strings = getUserEmails(context);
        if (strings == null || strings.length == 0) {
            PreferenceUtils.putString(context, "minebex_pref_user_email", email);
        } else {
            StringBuilder builder = new StringBuilder();
            boolean matchSuccess = false;
            for (String tmp: strings) {
                builder.append(tmp);
                builder.append(";");
                if (TextUtils.equals(tmp, email)) {
                    matchSuccess = true;
                }
            }
            String emailAll = builder.toString();
            if (matchSuccess) {
                emailAll = emailAll.substring(0, emailAll.length() - 1);
            } else {
                emailAll = emailAll + email;
            }
            PreferenceUtils.putString(context, "minebex_pref_user_email", emailAll);
        }
    }

    public static boolean isNotEmpty(Collection collection) {
        if (collection != null && !collection.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Collection collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Empty or null text hides the view with GONE and leaves its old text in place.
     */
    public static void setTextOrHide(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    public static void setVisibleOrGone(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void setVisibleOrInvisible(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置用户协议与隐私政策的可点击文案
     */
    public static void setAgreementText(final Context context, TextView tv) {
        // The span offsets depend on this literal: the lead-in has 6 characters and the first
        // title 8, so 6..14 is the user agreement and 14 to the end is the privacy policy.
        // Changing any of the text means updating these indexes.
        String value = "已阅读并同意" +
                "《示例用户协议》" +
                "《示例隐私权政策》";
        SpannableString agreementSS = new SpannableString(value);
        agreementSS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //协议
                Router.open(context, "hb/base/user_agreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the underline while keeping the rest of the link styling; the separate
                // ForegroundColorSpan supplies the blue.
                ds.setUnderlineText(false);
            }
        }, 6, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementSS.setSpan(new ForegroundColorSpan(Color.parseColor("#4990E2")), 6, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        agreementSS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私
                Router.open(context, "hb/base/privacy_policy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 14, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementSS.setSpan(new ForegroundColorSpan(Color.parseColor("#4990E2")), 14, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(agreementSS);
        // A transparent highlight hides the press background, and LinkMovementMethod is what lets
        // the ClickableSpans receive taps.
        tv.setHighlightColor(context.getResources().getColor(R.color.transparent));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Splits seconds into zero-padded minutes and seconds, so 125 gives 02:05 followed by the
     * retry text. Minutes are not capped, so 6000 seconds gives 100:00. Negative input returns
     * null.
     */
    public static String formatCountdown(int countDownSecond) {
        if (countDownSecond < 0) {
            return null;
        }
        int minute = countDownSecond / 60;
        int second = countDownSecond % 60;
        return String.format("%02d:%02d后再试", minute, second);
    }

    /**
     * diff is in milliseconds and is split into days, hours, minutes and seconds with one decimal.
     * 90061500 ms gives 1 day, 1 hour, 1 minute and 1.5 seconds, shown as 1天01时01分1.5秒. The day
     * part is left out when it is zero.
     */
    public static String formatTimeLeft(long diff) {
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        float second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000f;
        StringBuilder timeLeft = new StringBuilder();
        if (days != 0) {
            timeLeft.append(days).append("天");
        }
        timeLeft.append(String.format("%02d", hours)).append("时").append(String.format("%02d", minutes)).append("分").append(String.format("%.1f", second)).append("秒");
        return timeLeft.toString();
    }

    /**
     * 检测Activity是否为已销毁的
     */
    public static boolean isActivityDead(Activity act) {
        // isDestroyed exists only from API 17, so older versions rely on the null and isFinishing
        // checks alone.
        return act == null || act.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed());
    }

    /**
     * 安全关闭dialog，避免Activity销毁引起的异常
     */
    public static void dismissDialogSafely(Activity activity, Dialog dialog) {
        // The dialog must be non-null; only the Activity is checked.
        if (isActivityDead(activity)) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * 安全展示dialog，避免Activity销毁引起的异常
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (isActivityDead(activity)) {
            return;
        }
        dialog.show();
    }

    /**
     * 检测请求是否为有效的活跃请求
     */
    public static boolean isRequestActive(BaseApiRequest request) {
        // Reads the request's isFinished field, and a null request counts as inactive.
        return request != null && !request.isFinished;
    }

    /**
     * 通用的空网络请求回调实现
     */
    public static ApiRequestListener<MineBexBaseModel> createDefaultListener() {
        // Every callback is a no-op. onSuccess routes through handleResult, which is not part of
        // the listener interface and does nothing here.
        ApiRequestListener<MineBexBaseModel> listener = new ApiRequestListener<MineBexBaseModel>() {
            @Override
            public void onSuccess(MineBexBaseModel result) {
                handleResult(result);
            }

            public void handleResult(MineBexBaseModel result) {
                // 默认空实现
            }

            @Override
            public void onError(Exception e) {
                // 默认空实现
            }

            @Override
            public void onComplete() {
                // 默认空实现
            }
        };
        return listener;
    }

    /**
     * 安全解析颜色字符串为颜色值，如果解析失败则返回默认值。
     *
     * @param colorStr 颜色字符串
     * @return 解析后的颜色值，如果解析失败则返回默认值
     */
    public static int parseColor(String colorStr) {
        // Empty input, or a string Color.parseColor rejects, leaves the default of -1.
        int defaultColor = -1;
        int color = defaultColor;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * Works like parseColor, but returns the caller's defaultColor instead of -1.
     */
    public static int parseColorOrDefault(String colorStr, int defaultColor) {
        int color = defaultColor;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    public static int parseColorWithFallback(String colorStr, String fallbackColorStr) {
        // The fallback string is parsed first through parseColor, so a bad fallback becomes -1. A
        // valid colorStr then replaces it.
        int color = parseColor(fallbackColorStr);
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * A view without layout params gets WRAP_CONTENT (-2) for both width and height. Otherwise
     * width and height are copied from its params into new MarginLayoutParams, and then all four
     * margins are set. Null views are ignored.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = null;
            if (layoutParams == null) {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }

            marginLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * API 23+ asks Settings directly, API 19 to 22 falls back to an AppOps check, and older
     * versions always report true.
     */
    public static boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(AppEnv.getContext()) ? true : false;
        } else if (Build.VERSION.SDK_INT >= 19) {
            return checkOverlayOp(AppEnv.getContext());
        } else {
            return true;
        }
    }

    /**
     * api 19 及以上、23 以下时判断悬浮窗权限
     */
    private static boolean checkOverlayOp(Context context) {
        // Calls checkOp by reflection with op code 24, the caller's uid and this package. Outside
        // an incoming IPC, Binder.getCallingUid returns this process's own uid. Only MODE_ALLOWED
        // counts as granted, and any failure is logged and reported as false.
        try {
            Object service = context.getSystemService(Context.APP_OPS_SERVICE);
            if (service == null) {
                return false;
            }

            Method checkOp = service.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (checkOp == null) {
                return false;
            }

            int flag = (int) checkOp.invoke(service, 24,
                    Binder.getCallingUid(), context.getPackageName());
            return flag == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            LogUtils.debug("shopapp", "permissions judge: -->" + e.toString());
        }
        return false;
    }

    // 复制文件
    public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
        // Returns false when the source is missing or not a regular file, when the destination
        // exists and overlay is false, or when the destination's parent directory cannot be created.
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return false;
        } else if (!srcFile.isFile()) {
            return false;
        } else {
            File destFile = new File(destFileName);
            if (destFile.exists()) {
                if (overlay) {
                    new File(destFileName).delete();
                } else {
                    return false;
                }
            } else if (!destFile.getParentFile().exists() &&
                    !destFile.getParentFile().mkdirs()) {
                return false;
            }

            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(destFile);
                byte[] buffer = new byte[2048];

                int temp;
                while ((temp = in.read(buffer)) != -1) {
                    out.write(buffer, 0, temp);
                }

                return true;
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (null != out) {
                        out.close();
                    }
                    if (null != in) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges the current page params with args, args winning on shared keys, and sends them as a
     * custom event. trackEventRaw does the same.
     */
    public static void trackEvent(String eventId, Map args) {
        Map<String, Object> params = new HashMap<>();
        PageInfo info = PageSessionTracker.getInstance().getCurrentPage();
        if (info != null) {
            params.putAll(info.params);
        }
        if (args != null) {
            params.putAll(args);
        }
        Analyser.getInstance().onEventWithParams(eventId, params);
    }

    public static void trackEventRaw(String eventId, Map args) {
        Map<String, Object> params = new HashMap<>();
        PageInfo info = PageSessionTracker.getInstance().getCurrentPage();
        if (info != null) {
            params.putAll(info.params);
        }
        if (args != null) {
            params.putAll(args);
        }
        Analyser.getInstance().onEventWithParams(eventId, params);
    }

    public static boolean isWeChatInstalled() {
        // A fresh IWXAPI is created for the configured app id on every call, and the install check
        // comes from it.
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(AppEnv.getContext(), ShareConfig.get().getWxAppId());
        return wxAPI.isWXAppInstalled();
    }

    /**
     * Enlarges the view's tap area by the given pixels on each side through a TouchDelegate on its
     * direct parent. Views without a View parent are left alone.
     */
    public static void expandTouchArea(View view, final int top, final int bottom,
                                       final int left, final int right) {
        if (view == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent == null || !(viewParent instanceof View)) {
            return;
        }
        final View parent = (View) viewParent;

        final View child = view;
        // Posting runs after the pending layout pass, so getHitRect returns the laid-out bounds. A
        // parent holds only one TouchDelegate, so a later call on any of its children replaces
        // this one. Example: hit rect 10,10,50,50 grown by 20 on each side becomes -10,-10,70,70.
        parent.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Rect delegateArea = new Rect();
                    child.setEnabled(true);
                    child.getHitRect(delegateArea);
                    // 扩大点击区域
                    delegateArea.top -= top;
                    delegateArea.bottom += bottom;
                    delegateArea.left -= left;
                    delegateArea.right += right;

                    TouchDelegate touchDelegate = new TouchDelegate(delegateArea, child);
                    if (View.class.isInstance(parent)) {
                        parent.setTouchDelegate(touchDelegate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the application context's density and rounds like dpToPx, so results ignore any
     * per-Activity configuration.
     */
    public static int dpToPxFloat(float dpSize) {
        float scale = AppEnv.getContext().getApplicationContext().getResources().getDisplayMetrics()
                .density;
        return (int) (dpSize * scale + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale. At density 3 and font scale 1.15, 14 sp gives
     * 14 * 3.45 + 0.5 = 48.8, which is cast to 48.
     */
    public static int spToPx(float spSize) {
        float scale = AppEnv.getContext().getApplicationContext().getResources().getDisplayMetrics()
                .scaledDensity;
        return (int) (spSize * scale + 0.5f);
    }

    /**
     * Returns the first item's text only when the primary clip is plain text or HTML. Every other
     * case, including an empty clip, returns an empty string, never null.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() >= 1) {
                ClipDescription description = clipboard.getPrimaryClipDescription();
                if (description == null) {
                    return "";
                }

                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {

                    ClipData.Item item = clipData.getItemAt(0);
                    if (item == null) {
                        return "";
                    }
                    CharSequence content = item.getText();
                    if (TextUtils.isEmpty(content)) {
                        return "";
                    }
                    return content.toString();
                }
            }
        }
        return "";
    }

    /**
     * Any Throwable from setPrimaryClip, including one caused by a null clipboard service, is
     * swallowed, so a failed copy is silent.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, text);
        try {
            clipboard.setPrimaryClip(clipData);
        } catch (Throwable throwable) {
        }
    }

    /**
     * -1 marks any failure, so a genuine "-1" input cannot be told apart from bad input.
     */
    public static int parseIntSafe(String s) {
        int i = -1;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static boolean isVivoChannel() {
        return Uranus.detectChannel() == Uranus.CHANNEL_VIVO;
    }

    public static boolean isOppoChannel(){
        return Uranus.detectChannel() == Uranus.CHANNEL_OPPO;
    }

    /**
     * Halves a design size with rounding, so 75 becomes 37.5 + 0.5 = 38.
     */
    public static int netSizeToDp(int size) {
        return (int) (size / 2f + 0.5f);
    }

    // The same helpers under the names other screens call them by.

    public static String buildRouterUrl(String dest) {
        return routerUrl(dest);
    }

    public static Class getActivityClass(String dest) {
        return routerActivity(dest);
    }

    public static int dp2px(float dp) {
        return dpToPxFloat(dp);
    }

    public static void showDialog(Activity activity, Dialog dialog) {
        showDialogSafely(activity, dialog);
    }

    public static void dismissDialog(Activity activity, Dialog dialog) {
        dismissDialogSafely(activity, dialog);
    }

    /* 图片的保存回调接口 */
    public interface OnBitmapSaveListener {
        public void onSaveSucceeded(String str);

        public void onSaveFailed();
    }

    /**
     * 图片居中的ImageSpan
     */
    public static class CenteredImageSpan extends ImageSpan {

        /**
         * The icon helpers use this span after setting the drawable's bounds; the bounds must be
         * set first, because draw reads their bottom as the icon height.
         */
        public CenteredImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            // Centers the drawable on the text's vertical middle instead of its baseline. ascent
            // is negative, so with y 100, ascent -30 and descent 8 the sum is 178 and the midpoint
            // 89, and a 40 px icon is drawn from 69 to 109.
            Drawable drawable = getDrawable();

            //获得文字的显示的矩形
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            //文字上下边界之和，即中点Y的两倍
            int centerY = y + metricsInt.descent + y + metricsInt.ascent;
            //let drawable Y = the center Y - drawable's height / 2;
            int transY = (centerY / 2) - drawable.getBounds().bottom / 2;
            // save and restore keep the translation from leaking into later drawing on the shared
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

    }
}
