/*
 * Feeds URLs to the shared UrlHandlerChain from a bare Robolectric activity and reads what each
 * handler starts from the activity's shadow. dispatchUrl returns whether some handler claimed the
 * URL. openUrl also opens unclaimed web pages in the web view. A handler can claim a URL without
 * starting anything, as with the chat link that only shows a toast, so tests check the started
 * intent and the return value separately.
 */
package com.valsaro.minebex.utils.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.minebex.android.hbrouter.HBExtraTypes;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.compat.activity.SplashActivity;
import com.valsaro.beifanli.compat.webview.PersistWebViewActivity;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.UriUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * UrlHandlerChain hands a URL to the router first, then to its built-in handlers in order: site
 * pages, app downloads, phone/mail links, QQ chats, and the app another scheme belongs to; the app
 * links it and the app's helpers send out open the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlHandlerChainTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // as the app's start (ProcessTasks) sets it
        UriUtils.setScheme("beigou");
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Takes the oldest intent the activity has started and removes it from the shadow's queue;
     * null when nothing was started.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aRouteOpensThroughTheRouterBeforeAnyHandler() {
        // Registers a route for the path so the router, which is asked first, claims the minebex
        // URL; the query's id reaches the activity as a string extra.
        HBRouter.map("test/url/target", ListActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        assertTrue(UrlHandlerChain.getInstance().dispatchUrl("minebex://test/url/target?id=3", activity, null, null));
        Intent started = next();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("id"));
    }

    @Test
    public void siteLinksOpenTheirNativeScreenOtherPagesTheWebView() {
        UrlHandlerChain chain = UrlHandlerChain.getInstance();
        // The number in the path becomes the int extra iid (123), and sid=9 in the fragment
        // becomes vid.
        assertTrue(chain.dispatchUrl("https://www.babyshop.example/detail/123.html#sid=9", activity, null, null));
        Intent detail = next();
        // The native screen is reached through the app's own scheme URI, not a named component.
        assertEquals(Uri.parse("minebex://oversea_item_detail"), detail.getData());
        assertEquals(123, detail.getIntExtra("iid", 0));
        assertEquals(9, detail.getIntExtra("vid", 0));

        assertTrue(chain.dispatchUrl("https://www.babyshop.example/martshow/77.html", activity, null, null));
        Intent brand = next();
        assertEquals(Uri.parse("minebex://brand"), brand.getData());
        assertEquals(77, brand.getIntExtra("event_id", 0));

        String page = "https://m.babyshop.example/help/faq.html";
        // A site page with no native screen is not claimed by dispatchUrl; openUrl then sends it
        // to the web view with the full URL as the url extra.
        assertFalse(chain.dispatchUrl(page, activity, null, null));
        assertTrue(chain.openUrl(page, activity));
        Intent web = next();
        assertEquals(Uri.parse("minebex://webview"), web.getData());
        assertEquals(page, web.getStringExtra("url"));
    }

    @Test
    public void appLinksOpenTheirScreens() {
        // a web link through the app's router goes out as the web view's app link
        assertTrue(Router.open(activity, "https://m.babyshop.example/help/faq.html"));
        PackageManager pm = activity.getPackageManager();
        // Resolves the intent the router started against the app's manifest to confirm it lands on
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), pm.resolveActivity(next(), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        assertEquals(PersistWebViewActivity.class.getName(), pm.resolveActivity(
                IntentHelper.getPersistWebviewIntent(activity), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // WeChat's default target (WXEntryActivity) opens the app through its launcher
        Intent wechat = new Intent(Intent.ACTION_VIEW, Uri.parse("beidianapp://bd/mart/home")).setPackage(activity.getPackageName());
        assertEquals(SplashActivity.class.getName(), pm.resolveActivity(wechat, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void appDownloadsGoToTheBrowserAndPhoneLinksToTheirApps() {
        UrlHandlerChain chain = UrlHandlerChain.getInstance();
        String apk = "https://dl.store.example/release/app.apk";
        // An .apk link is passed on as a plain ACTION_VIEW of the same URI, not opened in the app.
        assertTrue(chain.dispatchUrl(apk, activity, null, null));
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(apk), download.getData());

        // tel: becomes a dial intent and mailto: a send-to intent that keeps the mailto URI.
        assertTrue(chain.dispatchUrl("tel:10086", activity, null, null));
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        assertTrue(chain.dispatchUrl("mailto:help@shop.example", activity, null, null));
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void aQqChatWithoutQqInstalledNamesTheContactInAToast() {
        // Claimed although no activity starts: with no app to take the chat, the contact number
        // 80012 is shown in a toast.
        assertTrue(UrlHandlerChain.getInstance().dispatchUrl("mqqwpa://im/chat?chat_type=crm&uin=80012", activity, null, null));
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("80012"));
    }

    @Test
    public void anotherAppsSchemeOpensThatAppOnlyWhenOneIsInstalled() {
        String url = "weixin://dl/business/?t=abc";
        // With nothing installed for the scheme, no handler claims the URL and nothing starts.
        assertFalse(UrlHandlerChain.getInstance().dispatchUrl(url, activity, null, null));
        assertNull(next());

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        // Adds an activity with a VIEW/DEFAULT filter for the scheme to the shadow package
        // manager, so the URL now resolves and is started unchanged.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        assertTrue(UrlHandlerChain.getInstance().dispatchUrl(url, activity, null, null));
        assertEquals(Uri.parse(url), next().getData());
    }
}
