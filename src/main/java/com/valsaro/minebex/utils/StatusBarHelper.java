/*
 * Sets the status bar's appearance: transparency, a full-screen layout and dark icons. Dark icons
 * come from two paths, a reflective setExtraFlags call through MiuiWindowManager$LayoutParams and
 * the API 23 light status bar flag, and each returns false when it cannot apply. initStatusBar
 * records once, in static fields, whether the reflective path is used. setStatusBarStyle sets the
 * layout flags before applying the icon mode.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

  /**
   * Both fields last for the whole process and are shared by every activity.
   */
  public static boolean statusBarInitialized;
  public static boolean darkIconsEnabled;

  public static boolean setMiuiDarkMode(Activity activity, boolean isDarkMode) {
    if (activity != null) {
      Class<? extends Window> clazz = activity.getWindow().getClass();
      try {
        // The flag value is read by reflection; if the class, field or method is missing, the
        // exception is printed and false is returned.
        int darkModeFlag = 0;
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        // The flag is passed as the mask and either itself or 0 as the value, so only that bit is
        // set or cleared.
        extraFlagField.invoke(activity.getWindow(), isDarkMode ? darkModeFlag : 0, darkModeFlag);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static boolean setLightStatusBar(Activity activity) {
    if (activity == null) {
      return false;
    }

    boolean result = false;
    if (Build.VERSION.SDK_INT >= 23) {
      View decorView = activity.getWindow().getDecorView();
      int systemUiVisibility = decorView.getSystemUiVisibility();
      // OR keeps the existing visibility bits; below API 23 nothing changes and false is returned.
      systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(systemUiVisibility);
      result = true;
    }
    return result;
  }

  /**
   * 初始化浅色状态栏
   * 
   * @param activity
   */
  public static void initStatusBar(Activity activity) {
    // Later calls only reapply the reflective dark mode, and only if the first call enabled it.
    if (statusBarInitialized && darkIconsEnabled) {
      setMiuiDarkMode(activity, true);
    } else if (!statusBarInitialized) {
      // Below M, the first call just marks the state initialized, and darkIconsEnabled then stays
      // false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (DeviceInfo.isUranusEnabled()) {
          darkIconsEnabled = true;
          setMiuiDarkMode(activity, true);
        } else {
          darkIconsEnabled = false;
        }
      }
      statusBarInitialized = true;
    }
  }

  public static void applyStatusBarMode(Activity activity) {
    // The guard is KITKAT, but setLightStatusBar has an effect only from API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (DeviceInfo.isUranusEnabled()) {
        setMiuiDarkMode(activity, true);
        setLightStatusBar(activity);
      } else {
        setLightStatusBar(activity);
      }
    }
  }

  public static void setStatusBarStyle(Activity activity, boolean hideStatusBar, boolean isBlackIcon) {
    try {
      if (hideStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

          activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

          // This replaces all visibility bits, so it must run before applyStatusBarMode, which ORs
          // in the light flag afterwards; the reverse order would clear that flag.
          activity.getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          if (isBlackIcon) {
            // Below API 23, setLightStatusBar changes nothing, and a black-icon request here gets
            // a translucent dark bar color instead of transparent.
            activity.getWindow().setStatusBarColor(0x20111111);
          } else {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
          }
          activity.getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // KitKat only gets the translucent status flag, with no color or layout flags.
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        KeyboardHeightWatcher.attach(activity);
      }

      if (isBlackIcon) {
        applyStatusBarMode(activity);
      }
    } catch (Exception e) {
      // Any exception, including one from a null activity, is printed and swallowed.
      e.printStackTrace();
    }
  }

}
