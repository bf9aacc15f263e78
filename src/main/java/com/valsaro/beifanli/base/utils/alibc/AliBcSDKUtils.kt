/*
 * Wraps the Alibc trade SDK in one process-wide object that starts the SDK lazily and then opens a
 * trade page, runs login authorization, or logs the user out. openTradePage, authorize and
 * initialize first store what they need in the shared InitCallbackImpl. Each then acts at once if
 * the SDK is initialized, or starts asyncInit, whose success callback reads that stored state to
 * choose the action. showAuthDialog and getAuthUrl drive a separate token-based authorization.
 */
package com.valsaro.beifanli.base.utils.alibc

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.alibaba.alibclogin.AlibcLogin
import com.alibaba.alibctriver.AlibcNavigateCenter
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard
import com.baichuan.nb_trade.AlibcTrade
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback
import com.baichuan.nb_trade.core.AlibcTradeSDK
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.minebex.config.HBConfigManager
import com.valsaro.minebex.net.ApiRequestListener
import com.valsaro.minebex.netlibrary.NetClient
import com.valsaro.minebex.utils.ToastUtils
import com.valsaro.beifanli.base.R
import com.valsaro.beifanli.base.dialog.PlatformAuthResultDialog
import com.valsaro.beifanli.base.model.buildBizParams
import com.valsaro.beifanli.base.model.buildShowParams
import com.valsaro.beifanli.base.model.buildTaokeParams
import com.valsaro.beifanli.base.model.createEmptyExtMap
import com.valsaro.beifanli.base.model.AliBcSDKModel
import com.valsaro.beifanli.base.model.TaobaoCallbackResponse
import com.valsaro.beifanli.base.request.AliBcRequestPermissionRequest
import com.valsaro.beifanli.base.request.RequestTaobaoCallbackRequest
import com.randy.alibcextend.auth.AuthCallback
import com.randy.alibcextend.auth.TopAuth
import com.tencent.bugly.crashreport.CrashReport
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URLEncoder

class AliBcSDKUtils private constructor() {

    @Volatile
    private var initialized = false // 是否已初始化SDK
    @Volatile
    private var initializing = false // 是否正在初始化SDK
    private val urlNavigator: AliBcUrlNavigator = AliBcUrlNavigator() // url导航器

    /**
     * The cached result of getAuthUrl; an empty value means the url has not been built yet.
     */
    private var authUrl = "" // 授权url
    /**
     * One instance is shared by every entry point, so when init finishes, the model and callback
     * from the most recent caller are the ones used.
     */
    private lateinit var initCallback: InitCallbackImpl

    /**
     * Runs once, because SingletonHolder creates the only instance; it registers the url
     * interceptor and starts the security guard.
     */
    init {
        // 配置navigate路由拦截
        AlibcNavigateCenter.registerNavigateUrl(urlNavigator)
        AlibcSecurityGuard.getInstance().init()
        initCallback = InitCallbackImpl()
    }

    companion object {
        private const val TAG = "AliBcSDKUtils"
        val HOST = "beifanlibc"
        val CART = "cart"
        val DETAIL = "detail"
        val LIVE_LIST = "liveList"
        val LIVE_ROOM = "liveRoom"

        /**
         * Chosen by host and passed to AlibcTrade.openByCode; a host that matches none of them
         * gets an empty template.
         */
        val DETAIL_TEMPLATE = "suite://bc.suite.basic/bc.template.detail" // 商品详情页
        val CART_TEMPLATE = "suite://bc.suite.basic/bc.template.cart" // 购物车
        val LIVE_LIST_TEMPLATE =
            "suite://bc.suite.live/bc.template.live.list" // 直播列表
        val LIVE_ROOM_TEMPLATE =
            "suite://bc.suite.live/baichuan.liveroom.template" // 直播间

        val CART_H5_URL =
            "https://m.shop.example/ctl/cart/middleware.html" // 购物车h5地址

        /**
         * Created along with the companion object, so touching any non-const companion member,
         * such as HOST, also builds the instance.
         */
        val instance = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = AliBcSDKUtils()
    }

    /**
     * A successful dialog passes the access token on to requestTaobaoCallback; an error shows the
     * SDK's message in a result dialog.
     */
    fun showAuthDialog(activity: Activity) {
        TopAuth.showAuthDialog(
            activity,
            R.drawable.app_icon,
            AppGlobals.getApplication().getString(R.string.app_name),
            "YOUR_APP_KEY",
            object : AuthCallback {
                override fun onSuccess(accessToken: String?, expireTime: String?) {
                    Log.d(
                        TAG,
                        "showAuthDialog onSuccess: expireTime = $expireTime"
                    )
                    requestTaobaoCallback(accessToken)
                }

                override fun onError(code: String?, msg: String?) {
                    Log.e(TAG, "showAuthDialog onError: $code")
                    showDialog(msg)
                }
            })
    }

    /**
     * Sends the token to the server and reports the outcome. A transport error shows a failure
     * toast, a null body or success=false opens a dialog, and success=true shows a success toast.
     */
    fun requestTaobaoCallback(accessToken: String?) {
        val request = RequestTaobaoCallbackRequest().apply { withToken(accessToken) }
        request.setRequestListener(object : ApiRequestListener<TaobaoCallbackResponse> {
            override fun onSuccess(result: TaobaoCallbackResponse?) {
                handleCallbackResponse(result)
            }

            override fun onError(e: Exception?) {
                ToastUtils.showShort("授权失败")
            }

            override fun onComplete() {

            }

            private fun handleCallbackResponse(response: TaobaoCallbackResponse?) {
                if (response == null) {
                    showDialog("授权失败，请重试")
                    return
                }
                if (response.success) {
                    ToastUtils.showShort("授权成功")
                } else {
                    showDialog(response.message)
                }
            }
        })
        NetClient.enqueue(request)
    }

    private fun showDialog(message: String?) {
        // Shown on whichever activity is on top when the result arrives.
        PlatformAuthResultDialog(AppGlobals.getTopActivity(), message) { }.show()
    }

    /**
     * The model is set and the auth callback cleared, which sends a pending init success to the
     * trade branch, even if an earlier authorize call was waiting.
     */
    fun openTradePage(aliBcSDKModel: AliBcSDKModel) {
        initCallback.setModel(aliBcSDKModel)
        initCallback.clearAuthCallback()
        if (initialized) {
            openTradeByCode(aliBcSDKModel)
        } else {
            initSdk(initCallback)
        }
    }

    /**
     * Maps model.host to a template: "cart" gives CART_TEMPLATE and an unknown host gives an empty
     * string. Only the detail page also sends a click event with the item id.
     */
    private fun openTradeByCode(model: AliBcSDKModel) {
        val alibcShowParams = buildShowParams(model)
        //设置淘客参数
        val taoKeParams = buildTaokeParams(model)
        //设置自定义参数
        val trackParams = createEmptyExtMap(model)
        // 设置参数
        val alibcBizParams = buildBizParams(model)
        val template: String
        if (TextUtils.equals(model.host, DETAIL)) {
            val map: MutableMap<String, Any> = HashMap()
            map["e_name"] = "跳转新版商祥页_点击"
            map["item_id"] = alibcBizParams.id
            PageTracker.getInstance().sendGlobalEvent("event_click", map)
            template = DETAIL_TEMPLATE
        } else if (TextUtils.equals(model.host, CART)) {
            template = CART_TEMPLATE
        } else if (TextUtils.equals(model.host, LIVE_LIST)) {
            template = LIVE_LIST_TEMPLATE
        } else if (TextUtils.equals(model.host, LIVE_ROOM)) {
            template = LIVE_ROOM_TEMPLATE
        } else {
            template = ""
        }
        // Opened on the current top activity; results go to a new TradeCallback, which only logs
        // them.
        AlibcTrade.openByCode(
            AppGlobals.getTopActivity(),
            template,
            alibcBizParams,
            alibcShowParams,
            taoKeParams,
            trackParams,
            TradeCallback()
        )
    }

    /**
     * 授权
     */
    fun authorize(aliBcAuthCallback: AliBcAuthCallback, aliBcSDKModel: AliBcSDKModel) {
        initCallback.setAuthCallback(aliBcAuthCallback)
        initCallback.setModel(aliBcSDKModel)
        if (initialized) {
            loginIfNeeded(aliBcAuthCallback, aliBcSDKModel)
        } else {
            initSdk(initCallback)
        }
    }

    /**
     * Uses the SDK's own login state: an existing session reports onAuthorized at once, and
     * otherwise the login UI opens and its result arrives through AuthLoginCallback.
     */
    fun loginIfNeeded(
        aliBcAuthCallback: AliBcAuthCallback,
        aliBcSDKModel: AliBcSDKModel
    ) {
        // 判断是否登录过 (这个属性是SDK维护的状态)
        if (AlibcLogin.getInstance().isLogin) {
            aliBcAuthCallback.onAuthorized()
        } else {
            AlibcLogin.getInstance().showLogin(AuthLoginCallback(aliBcAuthCallback))
        }
    }

    /**
     * Clears both stored fields so that a pending init success falls through to logoutUser. If the
     * SDK is already initialized it logs out directly, so either path ends in a logout request.
     */
    fun initialize() {
        initCallback.clearAuthCallback()
        initCallback.clearModel()
        if (initialized) {
            logoutUser()
        } else {
            initSdk(initCallback)
        }
    }

    private fun logoutUser() {
        AlibcLogin.getInstance().logout(LogoutCallback())
    }

    /**
     * On success, initialized is set before delegating so that later calls skip init. On failure
     * it is reset so the next call retries, and the code and message go to both Bugly and the
     * callback.
     */
    private fun initSdk(callback: InitCallbackImpl) {
        if (initializing) {
            return
        }
        initializing = true
        AlibcTradeSDK.asyncInit(
            AppGlobals.getApplication(),
            null,
            object : AlibcTradeInitCallback {
                override fun onSuccess() {
                    Log.i(TAG, "init onSuccess")
                    initialized = true
                    initializing = false
                    callback.onInitSuccess()
                }

                override fun onFailure(code: Int, msg: String) {
                    initialized = false
                    initializing = false
                    val error = "init onFailure:code $code" + "message $msg"
                    Log.e(TAG, error)
                    CrashReport.postCatchedException(Throwable(error))
                    callback.onInitFailure(error)
                }
            })
    }

    fun clearAuthUrl() {
        authUrl = ""
    }

    /**
     * Builds the url once and caches it until clearAuthUrl is called. It reads the query string of
     * the request's base url through BaseApiRequest's private getUrl, appends it to the redirect
     * base and encodes the result as redirect_uri. For example, a base url of x?a=1&b=2 with
     * callback c gives encode("c?a=1&b=2").
     */
    @Throws(
        UnsupportedEncodingException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getAuthUrl(): String {
        if (TextUtils.isEmpty(authUrl)) {
            val request = AliBcRequestPermissionRequest()
            // 使用反射获取父类的private方法 BaseApiRequest#封装出一个方法，获取公共的url （但是这个方法是私有方法，因此使用反射的方法进行调用）
            val clazz = request.javaClass.superclass
            // getDeclaredMethod searches only the direct superclass, so this needs
            // AliBcRequestPermissionRequest to extend BaseApiRequest directly.
            val method: Method? = clazz?.getDeclaredMethod("getUrl")
            method?.setAccessible(true)
            val baseUrl = method?.invoke(request) as String
            // Keeps the text between the first and second '?'; a url with no '?' makes index 1
            // throw.
            val endUrl = baseUrl.split("?")[1]
            val callbackUrl: String? =
                HBConfigManager.getInstance()
                    .getConfigValue("alibc_callback_url", String::class.java)
            // A non-empty alibc_callback_url config value overrides CART_H5_URL.
            val redirectUrl: String? = if (TextUtils.isEmpty(callbackUrl)) {
                CART_H5_URL
            } else {
                callbackUrl
            }
            authUrl =
                "https://oauth.m.taobao.com/authorize?response_type=code&client_id=YOUR_APP_KEY&redirect_uri=${
                    URLEncoder.encode("$redirectUrl?${endUrl}", "UTF-8")
                }"
        }
        return authUrl
    }

    inner class InitCallbackImpl() : AliBcInitCallback {
        private var authCallback: AliBcAuthCallback? = null
        private var model: AliBcSDKModel? = null

        /**
         * A model with no auth callback opens the trade page, and with both present loginIfNeeded
         * runs. Anything else, such as the cleared state left by initialize, logs out.
         */
        override fun onInitSuccess() {
            if (authCallback == null && model != null) {
                openTradeByCode(model!!)
                return
            }
            if (authCallback != null && model != null) {
                loginIfNeeded(authCallback!!, model!!)
            } else {
                logoutUser()
            }
        }

        fun setModel(aliBcSDKModel: AliBcSDKModel) {
            model = aliBcSDKModel
        }

        fun clearModel() {
            model = null
        }

        /**
         * Failures always go to Bugly but reach a caller only through authCallback, so a pending
         * trade request gets no notice.
         */
        override fun onInitFailure(message: String) {
            CrashReport.postCatchedException(Throwable("初始化失败，$message"))
            authCallback?.let {
                it.onAuthFailed("初始化失败，$message")
            }
        }

        override fun onInitError() {
            CrashReport.postCatchedException(Throwable("初始化失败，请退出应用后重试"))
            authCallback?.let {
                it.onAuthFailed("初始化失败，请退出应用后重试")
            }
        }

        fun setAuthCallback(aliBcAuthCallback: AliBcAuthCallback) {
            authCallback = aliBcAuthCallback
        }

        fun clearAuthCallback() {
            authCallback = null
        }
    }
}
