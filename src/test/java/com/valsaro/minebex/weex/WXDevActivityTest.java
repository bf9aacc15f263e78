/*
 * Runs WXDevActivity and BdWXDevActivity under Robolectric against a local backend, repeating the
 * app's startup in setUp before each test. Each test starts a page with a url extra and sometimes
 * a fallback_url extra. It then polls with AppHost.waitFor, because bundle loading, rendering and
 * finishing happen after setup() returns. Navbar and scroll module methods are sent through the
 * Weex bridge manager with the page instance's id, as the page's script would send them.
 * File-chooser tests answer the page's started-for-result intent through the activity shadow.
 */
package com.valsaro.minebex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.minebex.common.analyse.Analyser;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXVContainer;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.beifanli.compat.weex.BdWXDevActivity;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.minebex.weex.utils.NavBarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Weex page screen: it renders the url's bundle under its nav bar, which the page's navbar
 * module then titles and fills with buttons; app_ parameters of the url set the bar; a bundle that
 * cannot be had leaves a retry view, or the fallback page (in the web screen) when there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class WXDevActivityTest {
    /**
     * Application returned by AppHost.start, used as the context for every Intent the tests build.
     */
    private Application app;
    /**
     * Backend root URL; every bundle and fallback URL is this plus a path, so tests stay
     * independent of the host and port.
     */
    private String base;

    @Before
    public void setUp() {
        app = AppHost.start();
        base = backend.LocalBackend.start();
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        // The app_create action registers the app's Weex components and modules, which later pages
        // need in order to render.
        MineBexActionManager.invoke("beibeiaction://minebex/app_create");
        HBRouter.init();
    }

    /**
     * Adds fallback_url only when one is given, so a null leaves the extra absent rather than
     * null. setup() runs create, start and resume, so loading has begun before the page is
     * returned.
     */
    private WXDevActivity open(String url, String fallback) {
        Intent intent = new Intent(app, WXDevActivity.class).putExtra("url", url);
        if (fallback != null) {
            intent.putExtra("fallback_url", fallback);
        }
        return Robolectric.buildActivity(WXDevActivity.class, intent).setup().get();
    }

    /**
     * Packs the varargs into a JSONArray in the same order, which is the module method's parameter
     * order. A JSCallback may be one of them. The instance id routes the call to this page's own
     * instance.
     */
    private static void call(WXDevActivity page, String method, Object... args) {
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            list.add(arg);
        }
        WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(page.getWXInstance().getInstanceId(), "navbar", method, list);
    }

    @Test
    public void pageRendersUnderItsNavBarWhichTheNavbarModuleSets() {
        final WXDevActivity page = open(base + "/weex/goods/detail.js", null);
        final EmptyView loading = page.findViewById(R.id.lv_lodingview);
        // The loading view goes GONE only once the render has finished, so waiting here keeps the
        // later checks from racing it.
        assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.GONE));
        assertNotNull(page.getWXInstance().getRootComponent());
        // Exactly one child, the rendered root's view, sits in the container.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fl_container)).getChildCount());
        HBTopbar bar = page.findViewById(R.id.weex_top_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The left icon is present before any module call, so the bar has content even before the
        // script titles it.
        assertNotNull(bar.getTopbarView(Layout.LEFT, HBTopbar.LEFT_ICON));

        JSONObject title = new JSONObject();
        title.put("text", "商品详情");
        call(page, "setTitle", title);
        JSONObject share = new JSONObject();
        share.put("text", "分享");
        JSONArray buttons = new JSONArray();
        buttons.add(share);
        final List<Object> clicks = new ArrayList<>();
        // Both callback paths append to clicks, so the test passes whichever one the module uses
        // for a button press.
        call(page, "setRightButtons", buttons, new JSCallback() {
            public void invoke(Object data) {
                clicks.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                clicks.add(data);
            }
        });

        assertEquals("商品详情", ((TextView) bar.getTopbarView(Layout.MIDDLE, HBTopbar.TITLE)).getText().toString());
        TextView shareButton = textIn(bar, "分享");
        shareButton.performClick();
        // The payload's index is the button's position in the array given to setRightButtons; the
        // share button is first, so 0.
        assertEquals(0, ((JSONObject) clicks.get(0)).getIntValue("index"));

        // No varargs, so hide receives an empty argument array.
        call(page, "hide");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void scrollModuleTakesThePagesListBackToTheTop() {
        final WXDevActivity page = open(base + "/weex/goods/list.js", null);
        assertTrue(AppHost.waitFor(() -> page.getWXInstance().getRootComponent() != null));
        // Forty rows make the list longer than the screen, so it can be scrolled away from its
        // top.
        WXVContainer list = (WXVContainer) page.getWXInstance().createComponent("list", null, null, null);
        for (int i = 0; i < 40; i++) {
            page.getWXInstance().createComponent("text", list, java.util.Collections.singletonMap("value", "row " + i), null);
        }
        final ViewGroup container = page.findViewById(R.id.fl_container);
        // Polls until the RecyclerView is attached under the container, since list views are
        // created asynchronously.
        assertTrue(AppHost.waitFor(() -> NavBarUtils.getListView(container) != null));
        final RecyclerView rows = NavBarUtils.getListView(container);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 40));
        rows.scrollToPosition(35);
        final LinearLayoutManager manager = (LinearLayoutManager) rows.getLayoutManager();
        // Confirms the list really left the top, so the later check for position 0 proves the
        // module moved it.
        assertTrue(AppHost.waitFor(() -> manager.findFirstVisibleItemPosition() > 0));

        JSONObject top = new JSONObject();
        // Non-animated, so the scroll completes without waiting out an animation.
        top.put("animated", false);
        JSONArray args = new JSONArray();
        args.add(top);
        WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(page.getWXInstance().getInstanceId(), "scroll", "pageScrollToTop", args);

        assertTrue(AppHost.waitFor(() -> manager.findFirstVisibleItemPosition() == 0));
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the given
     * text, or null. contentEquals compares characters, so styled text matches too. The loop's
     * instanceof test skips views that are not groups.
     */
    private static TextView textIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void appNavigationBarHiddenInTheUrlHidesTheBar() {
        WXDevActivity page = open(base + "/weex/goods/detail.js?app_navigationBarHidden=1", null);
        // Checked right after setup with no wait: the url parameter is read while the page is
        // created.
        assertEquals(View.GONE, page.findViewById(R.id.weex_top_bar).getVisibility());
    }

    @Test
    public void unservedBundleLeavesARetryViewOrOpensTheFallback() {
        // The .txt path yields no bundle. The retry view shows that state by gaining a click
        // listener, which is why the wait is on that.
        final WXDevActivity page = open(base + "/weex/goods/detail.txt", null);
        final EmptyView loading = page.findViewById(R.id.lv_lodingview);
        assertTrue(AppHost.waitFor(loading::hasOnClickListeners));
        assertEquals(View.VISIBLE, loading.getVisibility());

        final WXDevActivity withFallback = open(base + "/weex/goods/detail.txt", base + "/h5/help/index.html");
        // The same failing url with a fallback makes the page finish instead of staying on its
        // retry view.
        assertTrue(AppHost.waitFor(withFallback::isFinishing));
    }

    @Test
    public void theAppShellsWeexPageOpensItsFallbackInTheWebScreen() {
        Intent intent = new Intent(app, BdWXDevActivity.class).putExtra("url", base + "/weex/goods/detail.txt")
                .putExtra("fallback_url", base + "/h5/help/index.html");
        BdWXDevActivity page = Robolectric.buildActivity(BdWXDevActivity.class, intent).setup().get();

        assertTrue(AppHost.waitFor(page::isFinishing));
        Intent web = AppHost.next(page);
        // The page's next started intent must target the web screen and carry the fallback as its
        // url extra.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/h5/help/index.html", web.getStringExtra("url"));
    }

    @Test
    public void pageAnswersACancelledFileChooserWithNull() {
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<WXDevActivity> screen = Robolectric.buildActivity(WXDevActivity.class,
                new Intent(app, WXDevActivity.class).putExtra("url", base + "/weex/goods/detail.js")).setup();
        List<Uri> answers = new ArrayList<>();
        screen.get().openFileChooser(answers::add);
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
        shadowOf(screen.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // One answer, and that answer is null: a cancelled pick still calls the callback exactly
        // once.
        assertEquals(java.util.Collections.singletonList(null), answers);
        screen.pause().stop().destroy();
    }

    @Test
    public void theAppShellsWeexPageAnswersItsFileChooserWithThePickedImage() throws Exception {
        Intent intent = new Intent(app, BdWXDevActivity.class).putExtra("url", base + "/weex/goods/detail.js");
        BdWXDevActivity page = Robolectric.buildActivity(BdWXDevActivity.class, intent).setup().get();
        List<Uri> answers = new ArrayList<>();
        page.openFileChooser(answers::add);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a real 64x48 PNG into the cache dir, so the Uri sent back points at an existing
        // image file.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, answers.size());
        // The answered Uri must resolve to a file on disk.
        assertTrue(new File(answers.get(0).getPath()).isFile());
    }
}
