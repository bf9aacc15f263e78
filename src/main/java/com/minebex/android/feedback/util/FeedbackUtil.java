/*
 * Static helpers for the feedback screens, with no shared state beyond one private preferences
 * file. The screenshot flow runs through three of them: captureView draws the marked-up view into
 * a bitmap, saveBitmap writes it as a PNG under external storage and returns the file, and
 * submitIssue mails that file's path with the issue fields as HTML. The rest cover stored choices,
 * toasts, screen and pixel sizes, image loading, and the office Wi-Fi check that gates submitting.
 */
package com.minebex.android.feedback.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.minebex.android.feedback.mail.QqMailSender;
import com.minebex.android.feedback.model.KeyValueEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * 反馈工具的通用方法：存取选择、尺寸、图片、办公网判断和提交
 */
public class FeedbackUtil {
    private static final String PREFS_NAME = "minebex_feedback";
    /**
     * 办公室 Wi-Fi：反馈只在公司网络里提交
     */
    public static final String OFFICE_WIFI_SSID = "Example Wi-Fi";
    /**
     * 问题跟踪系统收取邮件建单的地址
     */
    public static final String ISSUE_MAIL_RECEIVER = "issues@tracker.example";

    public static String getString(String key, Context context) {
        // Returns null for a key that was never saved.
        return prefs(context).getString(key, null);
    }

    public static void saveString(String key, String value, Context context) {
        // apply writes to disk in the background, but a getString right after already returns the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller reads and writes the same
        // preferences file whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void showToast(Context context, String message) {
        // A null context or empty text shows nothing rather than an empty toast.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * 是否连着办公室 Wi-Fi（SSID 为 OFFICE_WIFI_SSID）
     */
    public static boolean isOfficeWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi switched off counts as not being on the office network.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        // The system reports a UTF-8 SSID in double quotes.
        return OFFICE_WIFI_SSID.equals(info.getSSID().replace("\"", ""));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; 0 when it is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5dp at density 3 is 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Decodes the image so that it is at most maxHeight pixels high, keeping its proportions;
     * null when the file is not an image.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded as an image leaves the sizes at 0 or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while halving again still leaves at least maxHeight rows: 4000
        // rows with maxHeight 900 try 2000 (size 2), then 1000 (size 4), then 500, which stops, so
        // about 1000 rows are decoded.
        while (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A maxHeight of 0 or less means no limit, and a sampled image already short enough is
        // returned as is.
        if (bitmap == null || maxHeight <= 0 || bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        // The width is scaled by the same ratio: 800x1000 scaled to 900 rows gives 720; the
        // minimum of 1 keeps very tall, narrow images valid.
        int width = Math.max(1, bitmap.getWidth() * maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
    }

    /**
     * 把 View 当前的样子（图片和涂鸦）画成一张图
     */
    public static Bitmap captureView(View view) {
        // A view not yet laid out has size 0, and createBitmap rejects zero sizes, so the bitmap
        // is at least 1x1.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // draw renders the view's own onDraw too, so strokes from PaintAbleImageView appear in the
        // capture.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 存为 PNG，放在外部存储的 feedback 目录；失败返回 null
     */
    public static File saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "feedback");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name carries the current milliseconds, so saves in different milliseconds never
        // overwrite each other.
        File file = new File(dir, "feedback_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed after both success and failure.
            FeedbackXmlUtil.closeQuietly(out);
        }
    }

    /**
     * 提交问题：问题单（项目、类型、指派人、标题、描述）为正文、截图为附件，发邮件给问题跟踪系统。
     */
    public static boolean submitIssue(String imagePath, String token, String title, String content,
                                      String projectId, String trackerId, KeyValueEntry handler) {
        // handler is dereferenced below and must not be null; a missing or nonexistent image path
        // returns false before anything is built or sent.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return false;
        }
        // The reporter's key identifies them to the tracker; the screenshot travels as the attachment.
        String issue = "<p>project_id: " + TextUtils.htmlEncode(projectId) + "</p>"
                + "<p>tracker_id: " + TextUtils.htmlEncode(trackerId) + "</p>"
                + "<p>assigned_to_id: " + TextUtils.htmlEncode(handler.key) + " (" + TextUtils.htmlEncode(handler.value) + ")</p>"
                + "<p>key: " + TextUtils.htmlEncode(token) + "</p>"
                + "<p>subject: " + TextUtils.htmlEncode(title) + "</p>"
                + "<p>" + TextUtils.htmlEncode(TextUtils.isEmpty(content) ? "" : content) + "</p>";
        // Every field is HTML-escaped so characters such as < and & stay literal in the body; the
        // title is also the mail subject, and the result is whatever sendMultipartMail reports.
        return QqMailSender.sendMultipartMail(new File(imagePath), ISSUE_MAIL_RECEIVER, title, issue);
    }
}
