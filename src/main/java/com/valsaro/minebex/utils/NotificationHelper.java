/*
 * Builds and posts status-bar notifications through one NotificationCompat.Builder held by each
 * instance. Each public notify method either wraps an Intent into an activity PendingIntent and
 * forwards to its PendingIntent twin, or takes the PendingIntent directly. It then runs
 * configureBuilder for the common fields, adds its own style, layout or actions, builds, and posts
 * through notifyNow under the instance's single notifyId. Because the builder is reused, settings
 * a method adds (style, custom content, actions, a hidden timestamp) stay in place for later posts
 * from the same instance. On Android O and above, the first instance created in the process
 * registers a shared default channel, and every builder targets that channel.
 */
package com.valsaro.minebex.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valsaro.minebex.base.R;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * Same as the one-argument form, except that every later post from this instance reuses
     * notifyId, so each post replaces the previous notification that has that id.
     */
    @SuppressLint("NewApi")
    public NotificationHelper(Context c, int notifyId) {
        this(c);
        this.notifyId = notifyId;
    }

    /**
     * Gets the system NotificationManager and creates the builder bound to the default channel id.
     * With this form notifyId stays 0.
     */
    @SuppressLint("NewApi")
    public NotificationHelper(Context c) {
        notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder per instance; every notify method mutates and rebuilds this same object.
        builder = new NotificationCompat.Builder(c, defaultChannelId);
        this.context = c;
        // The static field guards creation, so the channel is registered once per process on O and
        // above. Below O channels do not exist and NotificationCompat ignores the builder's
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (defaultChannel == null) {
                defaultChannel = createChannel(defaultChannelId, "默认", NotificationManager.IMPORTANCE_DEFAULT);
            }

        }
    }

    /**
     * @param contentIntent
     * @param contentTitle  标题（null代表使用默认）
     * @param titleColor    标题文字的颜色（null代表使用默认）
     * @param contentText   内容（必填）
     * @param smallIconRes  小图标（必填）
     * @param largeIcon     大图标（null代表使用smallIcon作为largeIcon）
     * @param tickerText    通知提示（null代表不提示）
     */
    public void configureBuilder(PendingIntent contentIntent, String contentTitle, Integer titleColor, String contentText,
                                 int smallIconRes, Bitmap largeIcon, String tickerText,
                                 boolean useDefaultSound, boolean useDefaultVibrate, boolean useDefaultLights) {
        // Called first by every notify method. The values it sets are overwritten on each call,
        // but settings it never touches (style, actions, custom content, showWhen) carry over from
        // earlier posts.
        builder.setContentIntent(contentIntent);
        // A non-null titleColor needs a non-null contentTitle, because the span is laid over a
        // SpannableString of it. The span covers the whole title, from index 0 to its length.
        if (titleColor != null) {
            SpannableString ss = new SpannableString(contentTitle);
            ss.setSpan(new ForegroundColorSpan(titleColor), 0, contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setContentTitle(ss);
        } else {
            builder.setContentTitle(contentTitle);
        }
        builder.setContentText(contentText);
        builder.setSmallIcon(smallIconRes);

        // Either icon ends up stretched to 96 by 96 pixels. Without a largeIcon, smallIconRes must
        // decode to a bitmap through BitmapFactory, because loadScaledIcon reads its size
        // directly.
        if (largeIcon != null) {
            builder.setLargeIcon(scaleToIconSize(largeIcon));
        } else {
            builder.setLargeIcon(loadScaledIcon(smallIconRes));
        }

        // A null tickerText leaves whatever ticker the shared builder already held from an earlier
        // call.
        if (tickerText != null) {
            builder.setTicker(tickerText);
        }
        // Every call stamps the current time, makes a tap dismiss the notification and asks for
        // the highest priority; updateProgress later overrides auto-cancel.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        // Defaults form a bitmask. Sound plus vibrate gives DEFAULT_SOUND | DEFAULT_VIBRATE = 1 |
        // 2 = 3, and all false sets 0, so no default from an earlier call lingers.
        int defaults = 0;
        if (useDefaultSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (useDefaultVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (useDefaultLights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        builder.setOnlyAlertOnce(false);
    }

    /**
     * Plain notification with sound and vibration, no lights and no ticker. It uses the default
     * title color, and the large icon is derived from smallIconRes.
     */
    public void notifyIntent(Intent completionIntent, String contentTitle, String contentText,
                             int smallIconRes) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        configureBuilder(completionPendingIntent, contentTitle,null, contentText, smallIconRes,
                null,null, true, true, false);
        Notification n = builder.build();
        notifyNow(n);
    }

    /**
     * Wraps the intent and delegates, so the colored path is shared with callers that already hold
     * a PendingIntent.
     */
    public void notifyIntentColored(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                             int smallIconRes) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        notifyPendingColored(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes);
    }

    public void notifyPendingColored(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                             int smallIconRes) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                null, null, true, true, false);
        // Hides the timestamp. The flag stays on the shared builder for later posts, because
        // configureBuilder does not reset it.
        builder.setShowWhen(false);
        notifyNow(builder.build());
    }

    public void notifyIntentWithResIcon(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                        int smallIconRes, int largeIconRes, String tickerText) {
        // A resource that fails to decode yields null, and configureBuilder then falls back to the
        // scaled small icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
        notifyIntentWithBitmap(completionIntent, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    public void notifyPendingWithResIcon(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                        int smallIconRes, int largeIconRes, String tickerText) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
        // Decodes the large icon here; configureBuilder then stretches it to 96 by 96.
        notifyPendingWithBitmap(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    public void notifyIntentWithBitmap(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                       int smallIconRes, Bitmap largeIcon, String tickerText) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        notifyPendingWithBitmap(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    /**
     * Same sound and vibration settings as notifyIntent, but with a caller-supplied large icon and
     * ticker, and with the timestamp hidden.
     */
    public void notifyPendingWithBitmap(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                       int smallIconRes, Bitmap largeIcon, String tickerText) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        builder.setShowWhen(false);
        Notification n = builder.build();
        notifyNow(n);
    }

    public void updateProgressIntent(int progress, Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                     String finishText, int smallIconRes, Bitmap largeIcon) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        updateProgress(progress, completionPendingIntent, contentTitle, titleColor, contentText, finishText, smallIconRes, largeIcon);
    }

    /**
     * Posts or refreshes a progress notification under notifyId, so repeated calls update one
     * entry in place instead of stacking.
     */
    public void updateProgress(int progress, PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                     String finishText, int smallIconRes, Bitmap largeIcon) {
        // Sound, vibration and lights are all off so frequent progress updates stay silent.
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, null, false, false, false);
        builder.setOnlyAlertOnce(true);
        // Anything below 100 counts as running; 100 or more counts as finished. Example: progress
        // 42 shows contentText with a 42-of-100 bar, is ongoing, cannot be swiped away and does
        // nothing on tap. Progress 100 shows finishText, removes the bar through setProgress(0, 0,
        // false), becomes auto-cancel and opens completionPendingIntent on tap.
        builder.setContentText(progress < 100 ? contentText : finishText);
        builder.setProgress(progress < 100 ? 100 : 0, progress < 100 ? progress : 0, false);
        builder.setAutoCancel(progress >= 100);
        builder.setOngoing(progress < 100);
        // Clears the content intent that configureBuilder set, so a tap does nothing until the
        // work reaches 100.
        builder.setContentIntent(progress < 100 ? null : completionPendingIntent);
        Notification n = builder.build();
        notifyNow(n);
    }

    @TargetApi(16)
    public void notifyIntentBigPicture(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                       int smallIconRes, Bitmap largeIcon, Bitmap bigPictureBitmap,
                                       String tickerText) {
        // Wraps the intent and hands off to the PendingIntent form.
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        notifyPendingBigPicture(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes, largeIcon, bigPictureBitmap, tickerText);
    }
    public void notifyPendingBigPicture(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                       int smallIconRes, Bitmap largeIcon, Bitmap bigPictureBitmap,
                                       String tickerText) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        // Passes the picture to both bigPicture and bigLargeIcon, so the expanded view uses it for
        // the large-icon slot as well. The collapsed view keeps largeIcon or the scaled small
        // icon.
        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
        bigPicture.bigPicture(bigPictureBitmap);
        bigPicture.bigLargeIcon(bigPictureBitmap);
        builder.setStyle(bigPicture);
        Notification n = builder.build();
        notifyNow(n);
    }

    @TargetApi(16)
    public void notifyIntentBigText(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                    int smallIconRes, Bitmap largeIcon, String tickerText) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        notifyPendingBigText(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    public void notifyPendingBigText(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                    int smallIconRes, Bitmap largeIcon, String tickerText) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        // The expanded view shows contentText in full rather than the single collapsed line.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(contentText);
        builder.setStyle(bigText);
        Notification n = builder.build();
        notifyNow(n);

    }

    @TargetApi(16)
    public void notifyIntentInbox(Intent completionIntent, ArrayList<String> messages, String contentTitle, Integer titleColor, String contentText,
                                    int smallIconRes, Bitmap largeIcon, String tickerText) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        notifyPendingInbox(completionPendingIntent, messages, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    public void notifyPendingInbox(PendingIntent completionPendingIntent, ArrayList<String> messages, String contentTitle, Integer titleColor, String contentText,
                                  int smallIconRes, Bitmap largeIcon, String tickerText) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        // messages must be non-null; each entry becomes one line of the expanded view.
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        for (String msg : messages) {
            inbox.addLine(msg);
        }
        // The summary puts the count in front of the title, so three messages with title T give
        // "[3条]T".
        inbox.setSummaryText("[" + messages.size() + "条]" + contentTitle);
        builder.setStyle(inbox);
        Notification n = builder.build();
        notifyNow(n);

    }

    public void notifyIntentRemoteViews(Intent completionIntent, RemoteViews remoteViews, String contentTitle, Integer titleColor, String contentText,
                                    int smallIconRes, Bitmap largeIcon, String tickerText) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        // Wraps the intent and hands off to the PendingIntent form.
        notifyPendingRemoteViews(completionPendingIntent, remoteViews, contentTitle, titleColor, contentText, smallIconRes, largeIcon, tickerText);
    }

    public void notifyPendingRemoteViews(PendingIntent completionPendingIntent, RemoteViews remoteViews, String contentTitle, Integer titleColor, String contentText,
                                  int smallIconRes, Bitmap largeIcon, String tickerText) {
        configureBuilder(completionPendingIntent, contentTitle, titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        // The caller's RemoteViews replace the standard collapsed layout; the fields
        // configureBuilder set still travel with the notification.
        builder.setContent(remoteViews);
        Notification n = builder.build();
        notifyNow(n);

    }

    /**
     * 自定义样式
     */
    @SuppressWarnings("deprecation")
    public void notifyIntentCustomLayout(Intent completionIntent, String contentTitle, String contentText,
                                  int smallIconRes) {
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        // Wraps the intent and hands off to the PendingIntent form.
        notifyPendingCustomLayout(completionPendingIntent, contentTitle, contentText, smallIconRes);
    }

    @SuppressWarnings("deprecation")
    public void notifyPendingCustomLayout(PendingIntent completionPendingIntent, String contentTitle, String contentText,
                                         int smallIconRes) {
        configureBuilder(completionPendingIntent, contentTitle, null, contentText, smallIconRes,
                null, null, true, true, false);

        // Fills the bundled notification_remote_layout with the small icon, title and text, then
        // installs it as the custom content.
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_remote_layout);
        contentViews.setImageViewResource(R.id.image, smallIconRes);
        contentViews.setTextViewText(R.id.title, contentTitle);
        contentViews.setTextViewText(R.id.text, contentText);

        builder.setContent(contentViews);
        Notification n = builder.build();
        notifyNow(n);
    }

    @SuppressWarnings("deprecation")
    public void notifyPendingCustomLayoutWithImage(PendingIntent completionPendingIntent, String contentTitle, String contentText,
                                               int smallIconRes, Bitmap img, String when) {
        // img serves both as the large icon and as the layout image; when img is null the layout
        // falls back to smallIconRes.
        configureBuilder(completionPendingIntent, contentTitle, null, contentText, smallIconRes,
                img, null, true, true, false);

        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_remote_layout);
        if (img != null) {
            contentViews.setImageViewBitmap(R.id.image, img);
        } else {
            contentViews.setImageViewResource(R.id.image, smallIconRes);
        }
        contentViews.setTextViewText(R.id.title, contentTitle);
        contentViews.setTextViewText(R.id.text, contentText);
        // The when text is written only if given; otherwise that view is left as the layout
        // defines it.
        if (when != null) {
            contentViews.setTextViewText(R.id.when, when);
        }

        builder.setContent(contentViews);
        Notification n = builder.build();
        notifyNow(n);
    }

    public void notifyIntentWithActions(Intent completionIntent, String contentTitle, Integer titleColor, String contentText,
                                       int smallIconRes, Bitmap largeIcon, String tickerText,
                                       Intent buttonLeftIntent, int buttonLeftRes, String buttonLeftText,
                                       Intent buttonRightIntent, int buttonRightRes, String buttonRightText) {
        // Turns the main intent and both button intents into separate activity PendingIntents,
        // each with its own request code from buildActivityIntent.
        PendingIntent completionPendingIntent = buildActivityIntent(completionIntent);
        PendingIntent buttonLeftPendingIntent = buildActivityIntent(buttonLeftIntent);
        PendingIntent buttonRightPendingIntent = buildActivityIntent(buttonRightIntent);
        notifyPendingWithActions(
                completionPendingIntent, contentTitle,  titleColor, contentText, smallIconRes, largeIcon, tickerText,
                buttonLeftPendingIntent, buttonLeftRes, buttonLeftText,
                buttonRightPendingIntent, buttonRightRes, buttonRightText);
    }
    public void notifyPendingWithActions(PendingIntent completionPendingIntent, String contentTitle, Integer titleColor, String contentText,
                                        int smallIconRes, Bitmap largeIcon, String tickerText,
                                        PendingIntent buttonLeftPendingIntent, int buttonLeftRes, String buttonLeftText,
                                        PendingIntent buttonRightPendingIntent, int buttonRightRes, String buttonRightText) {
        configureBuilder(completionPendingIntent, contentTitle,titleColor, contentText, smallIconRes,
                largeIcon, tickerText, true, true, false);
        // Adding left before right sets their order on screen. Actions accumulate on the shared
        // builder, so a second call on the same instance adds two more.
        builder.addAction(buttonLeftRes, buttonLeftText, buttonLeftPendingIntent);
        builder.addAction(buttonRightRes, buttonRightText, buttonRightPendingIntent);
        Notification n = builder.build();
        notifyNow(n);
    }

    private static int requestSequence;

    /**
     * Adds a per-process sequence number to the uptime in milliseconds, truncated to an int, and
     * uses the sum as the request code, so consecutive intents get different codes and do not
     * collapse into one PendingIntent. FLAG_UPDATE_CURRENT then makes a matching existing
     * PendingIntent take the new extras.
     */
    private PendingIntent buildActivityIntent(Intent intent) {
        int requestId = (int) SystemClock.uptimeMillis() + requestSequence++;
        return PendingIntent.getActivity(context, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }



    /**
     * Stretches to exactly 96 by 96 pixels with separate x and y factors, so aspect ratio is not
     * kept. For example, a 192 by 96 source scales by 0.5 and 1.0.
     */
    private Bitmap scaleToIconSize(Bitmap b) {
        int srcWidth = b.getWidth();
        int srcHeight = b.getHeight();
        int width = 96;
        int height = 96;
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), matrix, true);
        return newBitmap;
    }

    private int getIconRes(int iconRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.minebex_logo_red;
        }

        return iconRes;
    }

    /**
     * Same 96 by 96 stretch as scaleToIconSize, applied to a bitmap decoded from the resource. If
     * BitmapFactory cannot decode the resource it returns null, and the size read then throws.
     */
    private Bitmap loadScaledIcon(int iconRes) {
        Bitmap bmpSrc = BitmapFactory.decodeResource(context.getResources(), iconRes);
        int srcWidth = bmpSrc.getWidth();
        int srcHeight = bmpSrc.getHeight();
        int width = 96;
        int height = 96;
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
                bmpSrc.getHeight(), matrix, true);
        return newBitmap;
    }

    private Notification tuneNotificationViews(Notification n) {
        Resources r = context.getResources();
        String packageName = android.R.class.getPackage().getName();
        // hide right_icon
        int id = r.getIdentifier("right_icon", "id", packageName);
        if (id != 0) {
            if (n.contentView != null) {
                n.contentView.setViewVisibility(id, View.GONE);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                if (n.headsUpContentView != null) {
                    n.headsUpContentView.setViewVisibility(id, View.GONE);
                }
                if (n.bigContentView != null) {
                    n.bigContentView.setViewVisibility(id, View.GONE);
                }
            }
        }
        // set text to two lines(@android:id/text)
        id = r.getIdentifier("text", "id", packageName);
        if (id != 0) {
            if (n.contentView != null) {
                n.contentView.setBoolean(id, "setSingleLine", false);
                n.contentView.setInt(id, "setMaxLines", 2);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                if (n.headsUpContentView != null) {
                    n.headsUpContentView.setBoolean(id, "setSingleLine", false);
                    n.headsUpContentView.setInt(id, "setMaxLines", 2);
                }
                if (n.bigContentView != null) {
                    n.bigContentView.setBoolean(id, "setSingleLine", false);
                    n.bigContentView.setInt(id, "setMaxLines", 2);
                }
            }
        }
        // remove padding(@android:id/line1)
        id = r.getIdentifier("line1", "id", packageName);
        if (id != 0) {
            if (Build.VERSION.SDK_INT >= 16 && n.contentView != null) {
                n.contentView.setViewPadding(id, 0, 0, 0, 0);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                if (n.headsUpContentView != null) {
                    n.headsUpContentView.setViewPadding(id, 0, 0, 0, 0);
                }
                if (n.bigContentView != null) {
                    n.bigContentView.setViewPadding(id, 0, 0, 0, 0);
                }
            }
        }
        // gravity to VCENTER(@id/notification_main_column)
        id = r.getIdentifier("notification_main_column", "id", packageName);
        if (id != 0) {
            if (n.contentView != null) {
                n.contentView.setInt(id, "setGravity", Gravity.CENTER_VERTICAL);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                if (n.headsUpContentView != null) {
                    n.headsUpContentView.setInt(id, "setGravity", Gravity.CENTER_VERTICAL);
                }
                if (n.bigContentView != null) {
                    n.bigContentView.setInt(id, "setGravity", Gravity.CENTER_VERTICAL);
                }
            }
        }

        return n;
    }

    /**
     * Obtained once in the constructor; every post and cancel goes through it.
     */
    private NotificationManager notificationManager;
    // Builder for the notification
    private NotificationCompat.Builder builder;

    /**
     * Id that every notifyNow post uses; it is 0 unless given to the two-argument constructor.
     */
    private int notifyId;
    private Context context;

    /**
     * All helper posts go through here with notifyId, so each new post replaces whatever this
     * instance showed before.
     */
    private void notifyNow(Notification notification) {
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Cancels by the id passed in, not by notifyId.
     */
    public void cancelNotification(int notifyId) {
        notificationManager.cancel(notifyId);
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }
    /**
     * Static so the default channel is registered once per process; only whether it is null is
     * ever checked.
     */
    private static NotificationChannel defaultChannel;
    private static final String defaultChannelId = "default";
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * Exposes the shared builder; changes made through it carry into every later post from this
     * instance.
     */
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }
    public NotificationManager getManager() {
        return notificationManager;
    }

    /**
     * Posts an already built notification under any id, bypassing notifyId and the builder; it
     * does nothing if the manager is null.
     */
    public void postWithId(final int notificationId, final Notification notification) {
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }
}
