/*
 * Shows a permission settings screen where each row pairs an explanatory text, whose 《…》 part is a
 * tappable link to a help page, with a status label. onCreate binds the views, builds those links
 * and decides once whether status checks are skipped. onResume re-reads every permission, so the
 * labels stay current after the user returns from system settings. The click handlers open the
 * app's details page in system settings, the unknown-sources install screen, or routed pages, and
 * the static openAppDetailSettings can also be called from other contexts.
 */
package com.valsaro.beifanli.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.mine.R;

@PageTag("权限设置页")
public class SystemPermissionActivity extends BaseBeigouActivity {

    /**
     * Permission names passed to XXPermissions.isGranted in onResume to choose each row's label.
     */
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    /**
     * Each description must contain 《, because setClickableDesc links everything from the first 《
     * to the end of the string.
     */
    public static final String CAMERA_DESC = "实现您扫码用于购物、拍摄用于评价。关于《访问相机》";
    public static final String PHOTO_DESC = "实现您图片/视频的取用与上传。关于《访问相册》";
    public static final String LOCATION_DESC = "方便您在生活服务下的位置推荐。关于《位置信息》";
    public static final String CALENDAR_DESC = "提供购物或领取权益相关记录及提醒。关于《访问日历》";
    public static final String INSTALL_DESC = "实现应用自动更新及参与灰度测试。关于《获取安装应用权限》";

    /**
     * Both location permissions are passed to one isGranted call, so the location row is judged as
     * a group rather than per permission.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set to true in onResume once the calendar permission is seen as granted. It decides whether
     * onClickGoToAppDetailCalendar sends its tracking event.
     */
    private boolean calendarGranted;

    /**
     * Computed once in onCreate from two BdUtils checks. While it is true, onResume leaves every
     * row on "去设置" without querying any permission.
     */
    private boolean skipPermissionCheck;

    private TextView cameraStatus;
    private TextView photoStatus;
    private TextView locationStatus;
    private TextView calendarStatus;
    private TextView installStatus;

    private TextView cameraDesc;
    private TextView photoDesc;
    private TextView locationDesc;
    private TextView calendarDesc;
    private TextView installDesc;

    private LinearLayout installLayout;

    /**
     * SDK levels compared with SDK_INT in openAppDetailSettings to choose how the settings page is
     * opened.
     */
    private static final int SDK_APP_DETAILS = 9;
    private static final int SDK_LEGACY_DETAILS = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 5.0 至 7.x 上禁止截屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setCenterTitle("权限设置");
        // All status and description views are bound here because onResume writes to them without
        // null checks, and onResume always runs after onCreate.
        calendarDesc = findViewById(R.id.tv_calendar_desc);
        calendarStatus = findViewById(R.id.tv_calendar_status);
        setClickableDesc(calendarDesc, CALENDAR_DESC, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.open(SystemPermissionActivity.this, "https://help.example/permission/calendar.html");
            }
        });

        cameraStatus = findViewById(R.id.tv_camera_status);
        cameraDesc = findViewById(R.id.tv_camera_desc);
        setClickableDesc(cameraDesc, CAMERA_DESC, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.open(SystemPermissionActivity.this, "https://help.example/permission/camera.html");
            }
        });

        photoStatus = findViewById(R.id.tv_photo_status);
        photoDesc = findViewById(R.id.tv_photo_desc);
        setClickableDesc(photoDesc, PHOTO_DESC, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.open(SystemPermissionActivity.this, "https://help.example/permission/photo.html");
            }
        });

        locationStatus = findViewById(R.id.tv_location_status);
        locationDesc = findViewById(R.id.tv_location_desc);
        setClickableDesc(locationDesc, LOCATION_DESC, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.open(SystemPermissionActivity.this, "https://help.example/permission/location.html");
            }
        });

        installLayout = findViewById(R.id.ll_install);
        installStatus = findViewById(R.id.tv_install_status);
        installDesc = findViewById(R.id.tv_install_desc);
        setClickableDesc(installDesc, INSTALL_DESC, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.open(SystemPermissionActivity.this, "https://help.example/permission/install.html");
            }
        });

        // The install row is shown only on API 26+, the same condition onResume uses before
        // calling canRequestPackageInstalls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installLayout.setVisibility(View.VISIBLE);
            installDesc.setVisibility(View.VISIBLE);
        }else {
            installLayout.setVisibility(View.GONE);
            installDesc.setVisibility(View.GONE);
        }

        skipPermissionCheck = BdUtils.isVivoChannel() || BdUtils.isOppoChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every label is reset before its check, so a permission revoked in system settings while
        // this screen was paused shows "去设置" again on return.
        calendarStatus.setText("去设置");
        if (!skipPermissionCheck) {
            if (XXPermissions.isGranted(this, PERMISSION_WRITE_CALENDAR)) {
                calendarGranted = true;
                calendarStatus.setText("已开启");
            }
        }

        cameraStatus.setText("去设置");
        if (!skipPermissionCheck) {
            if (XXPermissions.isGranted(this, PERMISSION_CAMERA)) {
                cameraStatus.setText("已开启");
            }
        }

        photoStatus.setText("去设置");
        if (!skipPermissionCheck) {
            if (XXPermissions.isGranted(this, PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                photoStatus.setText("已开启");
            }
        }

        installStatus.setText("去设置");
        // The SDK guard is required because canRequestPackageInstalls, called inside
        // onCountDownFinish, exists only from API 26.
        if (!skipPermissionCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (onCountDownFinish()) {
                installStatus.setText("已开启");
            }
        }

        locationStatus.setText("去设置");
        if (!skipPermissionCheck) {
            if (XXPermissions.isGranted(this, LOCATION_PERMISSIONS)) {
                locationStatus.setText("已开启");
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.member_activity_system_permission;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }

    /**
     * Links the tail of desc starting at the first 《. For CAMERA_DESC the span runs from 《 through
     * 》 at the end of the string. If desc had no 《, indexOf would return -1 and setSpan would
     * reject the negative start.
     */
    private void setClickableDesc(final TextView tvWidget, final String desc, final View.OnClickListener listener) {
        SpannableString spannableString = new SpannableString(desc);
        int startIndex = desc.indexOf("《");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn without an underline and in a fixed blue instead of the
                // theme's link colour.
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#4A90E2"));
            }
        };
        spannableString.setSpan(clickableSpan, startIndex, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight removes the tint shown while the link is pressed.
        tvWidget.setMovementMethod(LinkMovementMethod.getInstance());
        tvWidget.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvWidget.setText(spannableString);
    }

    /**
     * 应用安装权限检测
     */
    private boolean onCountDownFinish() {
        // Reports whether this app may request package installs. It must only be called on API
        // 26+.
        return this.getPackageManager().canRequestPackageInstalls();
    }

    public void onClickGoToAppDetail(View view) {
        openAppDetailSettings(this);
    }

    public void onClickGoToAppDetailCalendar(View view) {
        // The tracking event is sent only while calendarGranted is still false, that is, when no
        // onResume has yet found the calendar permission granted.
        if (!calendarGranted) {
            PageTracker.getInstance().sendGlobalEvent("访问日历权限_去设置点击", null);
        }
        onClickGoToAppDetail(view);
    }

    public void onClickGoInstallApp(View view) {
        // Opens the per-app "install unknown apps" screen for this package, where the install
        // status shown in onResume can be changed.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    public void onClickGoPrivacyPolicy(View view) {
        Router.open(mContext, "hb/base/privacy_policy");
    }

    public void onClickShareSet(View view) {
        Router.open(mContext, "bfl/user/share_setting");
    }

    /**
     * 打开应用设置界面
     */
    public static void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9+ the standard application-details action is opened with a "package" URI. On API
        // 8 and below a settings component is targeted directly, with the package name sent as an
        // extra.
        if (Build.VERSION.SDK_INT >= SDK_APP_DETAILS) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= SDK_LEGACY_DETAILS) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }
}
