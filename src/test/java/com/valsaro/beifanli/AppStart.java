package com.valsaro.beifanli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.beifanli.compat.activity.IntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): boots the app from its manifest under Robolectric, with the
 * backend replacement on loopback and the app pointed at it, launches the launcher activity and,
 * for each screen the app reaches, prints the activity and its visible texts and saves a PNG under
 * target/screens. -Dopen=URL opens that URL through the app's router after the start. Where a
 * screen waits for the user (the privacy dialog, the introduction), the host clicks what a user would
 * (agree; 立即体验 on the last page).
 * Run: mvn -B test -Dtest=AppStart [-Dopen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 8;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        // Frames come as the host's clock moves (settle moves it), not on their own: a screen that
        // redraws every frame (the home page's marquee) would otherwise keep the looper busy for good.
        ShadowChoreographer.setPaused(true);
        String base = backend.LocalBackend.start();
        backend.LocalBackend.pointApp(app);
        System.out.println("[host] backend at " + base + " (https through its proxy, its certificate in the host's trust store "
                + System.getProperty("javax.net.ssl.trustStore") + "), application " + app.getClass().getName());
        dir.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = follow(next);
        String url = System.getProperty("open");
        if (url != null && !url.isEmpty() && top != null) {
            System.out.println("[host] open " + url);
            Class<?> router = Class.forName("com.valsaro.beifanli.base.utils.Router");
            Object opened = router.getMethod("open", Context.class, String.class).invoke(null, top, url);
            System.out.println("[host] router handled it: " + opened);
            follow(nextStarted(top));
        }
    }

    /** Starts each screen the previous one asks for, until none is asked for. */
    private Activity follow(Intent next) throws Exception {
        Activity last = null;
        while (next != null && count < MAX_SCREENS) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            Activity activity;
            try {
                activity = controller.setup().get();
                settle();
            } catch (Throwable e) {
                // a screen the host cannot show: said, closed (its window off the screen), then the next one asked for
                System.out.println("[host] " + cls.getName() + " cannot start here: " + e);
                controller.get().finish();
                View decor = controller.get().getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    controller.get().getWindowManager().removeViewImmediate(decor);
                }
                next = last == null ? null : nextStarted(last);
                continue;
            }
            show(activity);
            agreeIfAsked(activity);
            startIfIntroduced(activity);
            last = activity;
            next = nextStarted(activity);
        }
        return last;
    }

    private Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            settle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            ResolveInfo target = intent == null || intent.getComponent() != null ? null
                    : app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (target != null) {   // an implicit intent (a minebex:// link) goes where the system would send it
                intent.setClassName(app, target.activityInfo.name);
            }
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The privacy consent dialog, when the app shows it: printed, then agreed to. */
    private void agreeIfAsked(Activity activity) throws Exception {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                print(f.getClass().getSimpleName() + " over " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                int agree = app.getResources().getIdentifier("tv_agree", "id", app.getPackageName());
                View button = agree == 0 ? null : dialog.findViewById(agree);
                if (button != null) {
                    System.out.println("[host] clicks agree");
                    button.performClick();
                    settle();
                }
            }
        }
    }

    /** The introduction, on a first start: swiped to its last page, then 立即体验 clicked. */
    private void startIfIntroduced(Activity activity) throws Exception {
        if (activity instanceof IntroduceActivity) {
            ViewPager pager = activity.findViewById(com.valsaro.beifanli.compat.R.id.vpMain);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle();
            TextView start = activity.findViewById(com.valsaro.beifanli.compat.R.id.tvStart);
            System.out.println("[host] swipes to page " + pager.getAdapter().getCount() + ", clicks " + start.getText());
            start.performClick();
            settle();
        }
    }

    private void show(Activity activity) throws Exception {
        print(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    private void print(String name, View root) throws Exception {
        count++;
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen " + count + "] " + name);
        System.out.println("  texts: " + texts);
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d_%s.png", count, name.substring(name.lastIndexOf('.') + 1).replace(' ', '_')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
