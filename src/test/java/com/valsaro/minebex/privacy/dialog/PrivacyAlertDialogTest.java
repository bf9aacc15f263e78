/*
 * Shows the privacy update dialog on a BaseActivity host and checks its text, its links, and what
 * agreeing and refusing leave behind. setUp mirrors the app's start: globals, analytics, the
 * router with the two document routes, and a stored flag saying this is not a first install, and
 * only then builds the host. show puts a parsed policy into PrivacyManager, asks the dialog to
 * show, idles the looper so the fragment is added, and finds the fragment by its simple class
 * name. The listener records each callback in calls, so tests compare the order and count of
 * callbacks as one list.
 */
package com.valsaro.minebex.privacy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBExtraTypes;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.reporter.Reporter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.privacy.IPrivacyListener;
import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.minebex.privacy.bean.PrivacyPolicy;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAlertDialogTest {

    /**
     * An empty subclass so Robolectric can build a BaseActivity; its fragment manager hosts the
     * dialog.
     */
    public static class Host extends BaseActivity {
    }

    private static final String POLICY_URL = "https://h5.store.example/privacy.html";
    private static final String AGREEMENT_URL = "https://h5.store.example/agreement.html";
    /** The policy as the gateway answers it (rebate.privacy.policy.get's data). */
    private static final String POLICY_JSON = "{"
            + "\"privacyDialogUpdate\":{\"title\":\"隐私政策更新\","
            + "\"content\":\"请阅读<a href='" + POLICY_URL + "'>《隐私政策》</a>和<a href='" + AGREEMENT_URL + "'>《用户协议》</a>\","
            + "\"sureBtn\":\"同意并继续\",\"cancelBtn\":\"不同意\",\"denyTips\":\"需同意后才能使用\",\"version\":\"2\",\"md5\":\"a\"},"
            + "\"privacyWord\":{\"title\":\"隐私政策\",\"url\":\"" + POLICY_URL + "\",\"version\":\"2\",\"md5\":\"b\"},"
            + "\"userAgreement\":{\"title\":\"用户协议\",\"url\":\"" + AGREEMENT_URL + "\",\"version\":\"2\",\"md5\":\"c\"}}";

    private Application app;
    private Host host;
    /**
     * Callbacks in the order they fired, compared as a string such as [agree].
     */
    private final List<String> calls = new ArrayList<>();

    private final IPrivacyListener listener = new IPrivacyListener() {
        @Override
        public void onAgree() {
            calls.add("agree");
        }

        @Override
        public void onRefuse() {
            calls.add("refuse");
            // The handler ends the process (System.exit) right after: stop the test's click here.
            throw new RefusedHere();
        }

        @Override
        public void onDismiss() {
            calls.add("dismiss");
        }

        @Override
        public String getPolicyKey() {
            return null;
        }

        @Override
        public boolean isDialogShowing() {
            return false;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public String getTitle() {
            return null;
        }
    };

    /**
     * Thrown by onRefuse to unwind the click; the refuse test catches it.
     */
    private static class RefusedHere extends RuntimeException {
    }

    @Before
    public void setUp() {
        // What the app's start (ProcessTasks) sets up; until MineBexApp is the test application, the test does.
        app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        HBRouter.init();
        // The two routes as HBRouterMappingWeb maps them (that table waits on the web screens).
        HBRouter.map("hb/base/privacy_policy", PrivacyWebViewActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        HBRouter.map("hb/base/user_agreement", PrivacyWebViewActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        // Not a first install: the dialog shows the update section and asks the network nothing.
        PreferenceUtils.putBoolean(app, PrivacyManager.KEY_FIRST_INSTALL, false);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        // PrivacyManager is a singleton, so the policy is cleared for the next test.
        PrivacyManager.getInstance().setPrivacyPolicy(null);
    }

    private PrivacyAlertDialog show(String policyJson) throws Exception {
        PrivacyManager.getInstance().setPrivacyPolicy(
                policyJson == null ? null : GsonUtils.fromJson(policyJson, PrivacyPolicy.class));
        PrivacyAlertDialog.showPrivacyDialog(host, listener);
        shadowOf(Looper.getMainLooper()).idle();
        PrivacyAlertDialog dialog = (PrivacyAlertDialog) host.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAlertDialog.class.getSimpleName());
        assertNotNull(dialog);
        // The dialog has to exist and be showing, or the test fails here before any check of its
        // content.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void showsThePolicyAndItsLinksOpenTheDocuments() throws Exception {
        PrivacyAlertDialog dialog = show(POLICY_JSON);
        assertEquals("隐私政策更新", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        TextView content = dialog.getDialog().findViewById(R.id.tv_content);
        // The anchors are gone from the shown text, leaving only their link text.
        assertEquals("请阅读《隐私政策》和《用户协议》", content.getText().toString());
        assertEquals("同意并继续", ((TextView) dialog.getDialog().findViewById(R.id.tv_agree)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.getDialog().findViewById(R.id.tv_disagree)).getText().toString());

        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // One ClickableSpan per anchor; the test takes links[0] as the policy and links[1] as the
        // agreement, matching their order in the content.
        assertEquals(2, links.length);
        // Drops activities started earlier, such as the host, so the next read returns the one the
        // link started.
        shadowOf(app).clearNextStartedActivities();
        links[0].onClick(content);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), policy.getComponent().getClassName());
        // Each document link goes through the router: the intent targets PrivacyWebViewActivity
        // and carries the route under ROUTER_TARGET.
        assertEquals("hb/base/privacy_policy", policy.getStringExtra(HBRouter.ROUTER_TARGET));
        assertTrue(shownPage(policy).contains("<title>隐私政策</title>"));
        links[1].onClick(content);
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("hb/base/user_agreement", agreement.getStringExtra(HBRouter.ROUTER_TARGET));
        assertTrue(shownPage(agreement).contains("<title>用户协议</title>"));
    }

    @Test
    public void anotherWebLinkInTheTextOpensInTheWebScreen() throws Exception {
        String sdkList = "https://h5.store.example/sdk_list.html";
        // Inserts a third anchor before the agreement, so links[1] becomes the SDK list link.
        PrivacyAlertDialog dialog = show(POLICY_JSON.replace("和<a", "、<a href='" + sdkList + "'>《第三方SDK目录》</a>和<a"));
        TextView content = dialog.getDialog().findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        shadowOf(app).clearNextStartedActivities();

        links[1].onClick(content);

        Intent web = shadowOf(app).getNextStartedActivity();
        // A link that matches neither document opens the general WebViewActivity with the address
        // in its url extra.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(sdkList, web.getStringExtra("url"));
    }

    /** The document page the link opened: the copy the app carries (no download yet), shown and left open. */
    private static String shownPage(Intent link) throws InterruptedException {
        // Starts the page from the link's intent and polls up to 200 times with 20 ms sleeps,
        // until the web view received data through loadDataWithBaseURL or the page began
        // finishing; the page must stay open, and its loaded data is returned.
        PrivacyWebViewActivity page = Robolectric.buildActivity(PrivacyWebViewActivity.class, link).setup().get();
        ShadowWebView web = shadowOf(page.getWebView());
        for (int i = 0; i < 200 && web.getLastLoadDataWithBaseURL() == null && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(page.isFinishing());
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void agreeingRecordsConsentStartsTheSdksAndCloses() throws Exception {
        PrivacyAlertDialog dialog = show(POLICY_JSON);
        // Reading with a default of true means a false result proves the key is stored as false
        // before any click.
        assertFalse(PreferenceUtils.getBooleanOrDefault(app, PrivacyAlertDialog.KEY_CLICKED_CONFIRM_BTN, true));
        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[agree]", calls.toString());
        // Here the default is false, so true proves the agree click wrote the flag.
        assertTrue(PreferenceUtils.getBooleanOrDefault(app, PrivacyAlertDialog.KEY_CLICKED_CONFIRM_BTN, false));
        assertFalse(PreferenceUtils.getBooleanOrDefault(app, PrivacyManager.KEY_NEED_SHOW_DIALOG, true));
        assertFalse(PrivacyManager.isFirstInstall());
        // Agreeing leaves the Reporter enabled.
        assertTrue(Reporter.getInstance().isEnabled());
        // The dialog may be gone entirely or only hidden; either counts as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void refusingTellsTheListenerAndRecordsNoConsent() throws Exception {
        PrivacyAlertDialog dialog = show(POLICY_JSON);
        try {
            // The click reaches onRefuse, which throws RefusedHere, so the catch ends the click
            // there.
            dialog.getDialog().findViewById(R.id.tv_disagree).performClick();
        } catch (RefusedHere expected) {
            // the handler was on its way to the deny tip and System.exit
        }
        assertEquals("[refuse]", calls.toString());
        // A refusal records no consent and leaves the dialog up.
        assertFalse(PreferenceUtils.getBooleanOrDefault(app, PrivacyAlertDialog.KEY_CLICKED_CONFIRM_BTN, true));
        assertTrue(dialog.getDialog().isShowing());
    }
}
