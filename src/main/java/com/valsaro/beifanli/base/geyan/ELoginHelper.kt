/*
 * Drives a one-tap phone-number login or bind flow on top of the GYManager SDK. initSdk registers
 * GYReceiver for the SDK's broadcasts and then initialises the SDK, and release unregisters that
 * receiver. login stores one LoginListener and, if the SDK reports no valid pre-login result, runs
 * a pre-login first. It then registers a switch-number button and a page listener and starts
 * eAccountLogin with a themed page. The success and failure callbacks clear the stored listener
 * before reporting to it, so a later callback of the same flow finds none.
 */
package com.valsaro.beifanli.base.geyan

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.widget.Button
import android.widget.RelativeLayout
import com.minebex.common.analyse.Analyser
import com.cmic.sso.sdk.AuthRegisterViewConfig
import com.cmic.sso.sdk.utils.rglistener.CustomInterface
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.g.gysdk.cta.AuthPageListener
import com.g.gysdk.cta.ELoginThemeConfig
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.Router
import org.json.JSONObject

/**
 * Singleton state: listener, phoneNumber and webUrl are single fields, so a second login call
 * replaces the listener of one still in progress.
 */
object ELoginHelper {
    const val TAG = "ELoginHelper"

    /**
     * Written by GYReceiver.onGyUidReceived and passed unchanged as the phone argument of
     * onSuccess; it stays null until that callback has run.
     */
    var phoneNumber: String? = null

    /**
     * One instance shared by initSdk and release; Context.unregisterReceiver throws
     * IllegalArgumentException if this receiver was not registered on that context.
     */
    private val receiver = GYReceiver()

    /**
     * Set to true by GYReceiver after its early pre-login succeeds; Volatile so a write from an
     * SDK callback thread is visible to other threads.
     */
    @Volatile
    var preLoginValid: Boolean = false

    /**
     * The receiver is registered before init so it is in place for the broadcasts the SDK sends;
     * the exported flag argument exists only from Android 13 (TIRAMISU), hence the version branch.
     */
    fun initSdk(context: Context) {
        // The SDK delivers its callbacks as broadcasts with an action bound to the app id
        val filter = IntentFilter("com.getui.gy.action.GY_APP_ID")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        GYManager.getInstance().setDebug(true)
        GYManager.getInstance().setOnlyUseELogin(true)
        GYManager.getInstance().useStrictModel()
        GYManager.getInstance().init(context.applicationContext)
    }

    /**
     * Must get a context on which initSdk registered the receiver.
     */
    fun release(context: Context) {
        context.unregisterReceiver(receiver)
    }

    /**
     * onFailure gets either the SDK's errorCode or one of this helper's own codes, 30005 when the
     * pre-login fails and 30004 when a response cannot be read.
     */
    interface LoginListener {
        fun onSuccess(token: String, phone: String?)
        fun onFailure(code: Int)
        fun onSwitchPhone()
    }

    private var listener: LoginListener? = null
    /**
     * With a valid pre-login result the page opens at once; otherwise ePreLogin runs with 5000 as
     * its first argument and PreLoginCallback either opens the page or reports 30005. A null
     * listener lets the flow run but report nothing.
     */
    fun login(context: Context, isBindMode: Boolean, listener: LoginListener?) {
        // Stored before any SDK call because every callback reads it from this field.
        this.listener = listener
        if (GYManager.getInstance().isPreLoginResultValid) {
            startAccountLogin(context, isBindMode)
        } else {
            GYManager.getInstance().ePreLogin(5000, PreLoginCallback(context, isBindMode))
        }
    }

    /**
     * Each call registers a new switch button and a new page listener for the given mode before
     * eAccountLogin starts with the theme for the same mode and a LoginCallback.
     */
    private fun startAccountLogin(context: Context, isBindMode: Boolean) {
        addSwitchPhoneButton(context, isBindMode)
        GYManager.getInstance().setAuthPageListener(AuthPageEventListener(isBindMode, context))
        GYManager.getInstance().eAccountLogin(buildThemeConfig(isBindMode), LoginCallback())
    }

    /**
     * Keeps context and mode so the deferred page launch gets the same arguments login received.
     */
    private class PreLoginCallback(private val context: Context, private val isBindMode: Boolean) : GyCallBack {
        override fun onSuccess(response: GYResponse?) {
            startAccountLogin(context, isBindMode)
        }

        override fun onFailed(response: GYResponse?) {
            // Pre-login failed
            val listener = ELoginHelper.listener
            ELoginHelper.listener = null
            listener?.onFailure(30005)
        }
    }

    /**
     * Builds a transparent 14sp text button, centred horizontally with a top margin of
     * BdUtils.dp2px(400f), and registers it under the key "text_button" with
     * SwitchPhoneClickListener handling its clicks.
     */
    private fun addSwitchPhoneButton(context: Context, isBindMode: Boolean) {
        val switchPhoneButton = Button(context)
        switchPhoneButton.text = "切换其他手机号"
        // Parsed as #AARRGGBB, so fully opaque; the same value colours the privacy clause links in
        // buildThemeConfig.
        val textColor = Color.parseColor("#FF51A2FF")
        switchPhoneButton.setTextColor(textColor)
        switchPhoneButton.setBackgroundColor(Color.TRANSPARENT)
        switchPhoneButton.textSize = 14f

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        layoutParams.setMargins(0, BdUtils.dp2px(400f), 0, 0)
        switchPhoneButton.layoutParams = layoutParams

        GYManager.getInstance()
            .addRegisterViewConfig(
                "text_button", AuthRegisterViewConfig.Builder()
                    .setView(switchPhoneButton)
                    .setRootViewId(0)
                    .setCustomInterface(SwitchPhoneClickListener(isBindMode))
                    .build()
            )
    }

    /**
     * Holds the url of the privacy clause clicked last: onPrivacyClick writes it and
     * onAuthWebActivityCreate opens it, so that click must come before the web page is created.
     */
    var webUrl: String? = ""
    /**
     * Sends page exposure and login button clicks to Analyser with labels chosen by isBindMode,
     * and routes privacy clause pages through Router.
     */
    private class AuthPageEventListener(private val isBindMode: Boolean, private val context: Context) : AuthPageListener {
        override fun onAuthActivityCreate(activity: Activity?) {
            // Exposure event "page_start" carries the mode's page label plus a nested source_kv
            // map naming the route.
            val map = HashMap<String, Any>()
            map["router"] = if (isBindMode) "一键绑定页_页面曝光" else "一键登录页_页面曝光"
            map["source_kv"] = hashMapOf(
                "router" to "bfl/user/login"
            )
            Analyser.getInstance().onEventWithParams("page_start", map)
        }
        override fun onAuthWebActivityCreate(activity: Activity?) {
            // Replace the SDK's web page with the app's own page for the clicked clause
            activity?.finish()
            Router.open(context, webUrl)
        }
        override fun onLoginButtonClick() {
            val map = HashMap<String, Any>()
            map["router"] = if (isBindMode) "一键绑定页_页面曝光" else "一键登录页_页面曝光"
            map["e_name"] = if (isBindMode) "一键绑定页_本机号码一键绑定_点击" else "一键登录页_本机号码一键登录_点击"
            Analyser.getInstance().onEventWithParams("event_click", map)
        }
        /**
         * Only the url is kept; the clause name is not used.
         */
        override fun onPrivacyClick(name: String?, url: String?) {
            webUrl = url
        }
        override fun onPrivacyCheckBoxClick(checked: Boolean) {
        }
    }
    /**
     * Logs the switch click, closes the auth page and calls onSwitchPhone; the stored listener is
     * left in place here.
     */
    private class SwitchPhoneClickListener(private val isBindMode: Boolean) : CustomInterface {
        override fun onClick(context: Context) {
            val map = HashMap<String, Any>()
            map["router"] = if (isBindMode) "一键绑定页_页面曝光" else "一键登录页_页面曝光"
            map["e_name"] = if (isBindMode) "一键绑定页_切换其他手机号_点击" else "一键登录页_切换其他手机号_点击"
            Analyser.getInstance().onEventWithParams("event_click", map)
            GYManager.getInstance().finishAuthActivity()
            listener?.onSwitchPhone()
        }
    }

    /**
     * Only the title and the login button text depend on isBindMode; every other call fixes the
     * page's layout, colours, fonts and resource names, with the numbers passed straight to the
     * SDK.
     */
    private fun buildThemeConfig(isBindMode: Boolean): ELoginThemeConfig {
        val builder = ELoginThemeConfig.Builder()
        val title = if (isBindMode) "绑定手机号" else "一键登录"
        val loginButtonContent = if (isBindMode) "同意协议并绑定" else "同意协议并登录"

        val config = builder.setAuthBGImgPath("gy_login_bg")
            .setStatusBar(Color.WHITE, Color.WHITE, true)
            .setAuthNavLayout(Color.WHITE, 49, true, false)
            .setAuthNavTextView(title, Color.BLACK, 17, false, "服务条款", Color.BLACK, 17)
            .setAuthNavTextViewTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
            .setAuthNavReturnImgView("gy_left_black", 24, 24, false, 12)

            .setLogoImgView("img_logo", 105, 116, false, 125, 0, 0)
            .setNumberView(Color.BLACK, 24, 245, 0, 0)
            .setNumberViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))

            .setSwitchView("", -0xc68c01, 14, false, 249, 0, 0)
            .setSwitchViewTypeface(Typeface.DEFAULT)

            .setLogBtnLayout("login_btn_normal", 268, 40, 324, 0, 0)
            .setLogBtnTextView(loginButtonContent, Color.WHITE, 16)

            .setSloganView(-0x575758, 10, 382, 0, 0)
            .setSloganViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))

            .setPrivacyLayout(256, 0, 18, 0)
            .setPrivacyCheckBox("ic_common_select_normal", "ic_common_select_selected", false, 18, 18)

            .setPrivacyClauseView(-0x575758, Color.parseColor("#FF51A2FF"), 13)
            .setPrivacyTextView("登录即认可", "和", "、", "并使⽤用本机号码登录")
            .setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.DEFAULT)
            .setPrivacyClauseText("", "", "贝省用户协议", "hb/base/user_agreement", "贝省用户隐私政策", "hb/base/privacy_policy")
        // The toast text is set through config while build() is called on builder, so it reaches
        // the result only if the chained setters return that same builder.
        config.setPrivacyUnCheckedToastText("请同意服务条款")
        return builder.build()
    }

    /**
     * Both outcomes close the auth page first, then take and clear the stored listener, then
     * report to it.
     */
    private class LoginCallback : GyCallBack {
        override fun onSuccess(response: GYResponse?) {
            Log.d(TAG, "response:$response")
            GYManager.getInstance().finishAuthActivity()
            val listener = ELoginHelper.listener
            ELoginHelper.listener = null
            try {
                // msg is read as JSON holding data.token and data.expiredTime; unparsable msg or a
                // missing field throws into the catch and becomes 30004. expiredTime is only
                // logged.
                val dataJSONObject = JSONObject(response?.msg).getJSONObject("data")
                val token = dataJSONObject.getString("token")
                val expiredTime = dataJSONObject.getLong("expiredTime")
                Log.d(TAG, "expiredTime:$expiredTime")
                // phoneNumber may still be null if no gyUid has arrived.
                listener?.onSuccess(token, phoneNumber)
            } catch (e: Exception) {
                e.printStackTrace()
                // Response could not be parsed
                listener?.onFailure(30004)
            }
        }

        override fun onFailed(response: GYResponse?) {
            Log.d(TAG, "response:$response")
            GYManager.getInstance().finishAuthActivity()
            val listener = ELoginHelper.listener
            ELoginHelper.listener = null
            try {
                // msg is read as JSON with an integer errorCode, passed on unchanged; anything
                // else ends in 30004.
                val json = JSONObject(response?.msg)
                val errorCode = json.getInt("errorCode")
                listener?.onFailure(errorCode)
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onFailure(30004)
            }
        }
    }
}
