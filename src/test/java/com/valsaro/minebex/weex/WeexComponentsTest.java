/*
 * Creates the app's custom Weex components on a WXSDKInstance bound to a plain Activity, as a
 * page's script would, and checks the Android views that host them. setUp initialises the engine,
 * registers three tags and puts the instance's root view on screen. create idles the main looper
 * after each component, so view work posted during creation has run before a test reads its view.
 * Methods are sent with WXComponent.invoke and a JSONArray of arguments.
 */
package com.valsaro.minebex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.WXEditText;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.keyboard.BeidaiInputComponent;
import com.valsaro.minebex.keyboard.KeyboardEditText;
import com.valsaro.minebex.weex.component.BBWXEditText;
import com.valsaro.minebex.weex.component.MarqueeText;
import com.valsaro.minebex.weex.component.MarqueeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's components as a page's script makes them: created for their tag, given props, called by method. */
@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {
    /**
     * Fresh instance for each test, built in setUp.
     */
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        // As the app's start does.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        WXSDKEngine.initialize(RuntimeEnvironment.getApplication(), new InitConfig.Builder().build());
        WXSDKEngine.registerComponent("marquee-text", MarqueeText.class);
        WXSDKEngine.registerComponent("bb-input", BBWXEditText.class);
        WXSDKEngine.registerComponent("bd-input", BeidaiInputComponent.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        // Root div is created before its root view becomes the activity's content.
        instance.createComponent("div", null, null, null);
        // The page's view on screen, as a host's onViewCreated puts it.
        activity.setContentView(instance.getRootView());
    }

    /**
     * The null parent and null styles leave only the tag and attributes. Idling the main looper
     * flushes posted layout and setter work.
     */
    private WXComponent create(String tag, Map<String, Object> attrs) {
        WXComponent component = instance.createComponent(tag, null, attrs, null);
        shadowOf(Looper.getMainLooper()).idle();
        return component;
    }

    @Test
    public void marqueeTextTakesValueColourAndFontSize() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("value", "rolling text");
        attrs.put("color", "#ff0000");
        // Given as a string, as page attributes arrive.
        attrs.put("fontSize", "30");
        MarqueeView view = (MarqueeView) create("marquee-text", attrs).getHostView();
        assertEquals("rolling text", view.getText().toString());
        assertEquals(Color.RED, view.getCurrentTextColor());
        // 30 of the page's 750 units, as scaled pixels on this screen.
        int expected = (int) (30f * instance.getContext().getResources().getDisplayMetrics().widthPixels / 750);
        // Example: on a 320 px wide screen, 30 * 320 / 750 = 12.8, truncated to 12. The view's px
        // size divided by scaledDensity must be within 1 of that.
        assertEquals(expected, view.getTextSize() * 1f / instance.getContext().getResources().getDisplayMetrics().scaledDensity, 1);
    }

    @Test
    public void marqueeTextKeepsBlackWhenColourIsMissing() {
        Map<String, Object> attrs = new HashMap<>();
        // The key is present but null, unlike an absent key, and must still leave the default
        // black.
        attrs.put("color", null);
        MarqueeView view = (MarqueeView) create("marquee-text", attrs).getHostView();
        assertEquals(Color.BLACK, view.getCurrentTextColor());
    }

    @Test
    public void bbInputMethodsSetClearAndMask() {
        WXComponent input = create("bb-input", null);
        WXEditText editText = (WXEditText) input.getHostView();
        JSONArray args = new JSONArray();
        args.add("abc");
        input.invoke("setText", args);
        assertEquals("abc", editText.getText().toString());
        // The cursor ends up after the set text, at 3, the length of "abc".
        assertEquals(3, editText.getSelectionStart());
        JSONArray mask = new JSONArray();
        // An argument of false makes show apply the password mask.
        mask.add(false);
        input.invoke("show", mask);
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        input.invoke("clear", new JSONArray());
        assertEquals("", editText.getText().toString());
    }

    @Test
    public void setTextLongerThanMaxlengthPutsTheCursorAfterTheKeptText() {
        WXComponent bb = create("bb-input", null);
        // The SDK's maxlength attribute sets this filter.
        ((WXEditText) bb.getHostView()).setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("maxlength", 4);
        WXComponent bd = create("bd-input", attrs);
        JSONArray args = new JSONArray();
        args.add("13800138000");
        bb.invoke("setText", args);
        bd.invoke("setText", args);
        assertEquals("1380", ((WXEditText) bb.getHostView()).getText().toString());
        assertEquals(4, ((WXEditText) bb.getHostView()).getSelectionStart());
        // "13800138000" has 11 characters. Only "1380" is kept, so both cursors must sit at 4
        // rather than 11.
        assertEquals(4, ((KeyboardEditText) bd.getHostView()).getSelectionStart());
    }

    @Test
    public void bdInputShowsItsKeyboardOnAutofocusAndHidesItOnBlur() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("type", "decimal");
        attrs.put("value", "12");
        attrs.put("autofocus", true);
        WXComponent input = create("bd-input", attrs);
        KeyboardEditText editText = (KeyboardEditText) input.getHostView();
        assertEquals("12", editText.getText().toString());

        // Advances the main looper clock 100 ms so delayed work from autofocus runs before the
        // keyboard is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(editText.isShowKeyboard());

        input.invoke("blur", new JSONArray());
        // One 16 ms step is enough for the blur to hide the keyboard.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertFalse(editText.isShowKeyboard());
    }
}
