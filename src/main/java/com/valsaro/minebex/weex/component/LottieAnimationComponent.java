/*
 * Hosts a Lottie animation view in a Weex component. The properties and script methods drive
 * looping, progress, playback and the animation source. The animation JSON is either given inline
 * through jsonStr or fetched from a url through the network client. In both cases it is parsed
 * into a JSONObject and set on the view. The script methods reuse the property setters, so both
 * entry points behave the same, and every path returns early while there is no host view.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.netlibrary.RequestDeliver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LottieAnimationComponent extends WXComponent<LottieAnimationView> {
    public LottieAnimationComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected LottieAnimationView initComponentHostView(Context context) {
        return new LottieAnimationView(context);
    }

    @Override
    protected void onHostViewInitialized(LottieAnimationView host) {
        super.onHostViewInitialized(host);
    }


    @Override
    protected boolean setProperty(String key, Object param) {
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "loop")
    public void loop(boolean loop) {
        if (getHostView() == null) {
            return;
        }
        getHostView().loop(loop);
    }


    @WXComponentProp(name = "progress")
    public void progress(float progress) {
        if (getHostView() == null) {
            return;
        }
        getHostView().setProgress(progress);
    }


    /**
     * An overload of progress that handles autoPlay. Passing false does not stop an animation that
     * is already running.
     */
    @WXComponentProp(name = "autoPlay")
    public void progress(boolean autoPlay) {
        if (getHostView() == null) {
            return;
        }
        if (autoPlay) {
            getHostView().playAnimation();
        }
    }


    @WXComponentProp(name = "jsonStr")
    public void animation(String json) {
        if (getHostView() == null) {
            return;
        }
        JSONObject object;
        try {
            // Invalid JSON is printed and ignored, so any animation already set stays in place.
            object = new JSONObject(json);
            getHostView().setAnimationFromJson(object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "url")
    public void url(String url) {
        if (getHostView() == null) {
            return;
        }
        // An empty or null url is ignored, so only a non-empty url starts a request.
        if (!TextUtils.isEmpty(url)) {
            setUrl(url);
        }
    }


    @JSMethod
    public void setLoop(boolean loop) {
        loop(loop);
    }

    @JSMethod
    public void setProgress(float progress) {
        progress(progress);
    }

    @JSMethod
    public void setJsonStr(String json) {
        animation(json);
    }

    @JSMethod
    public void play() {
        if (getHostView() == null) {
            return;
        }
        getHostView().playAnimation();
    }

    @JSMethod
    public void stop() {
        if (getHostView() == null) {
            return;
        }
        getHostView().cancelAnimation();
    }

    /**
     * Builds a request for the url and fetches the animation JSON from it.
     */
    private void setUrl(String url) {
        NetRequest netRequest = new NetRequest();
        netRequest.url(url);
        netRequest.cacheTime(-1);
        netRequest.addCallback(new RequestDeliver() {
            @Override
            public void deliverResponse(Response response, String s) {
                // Empty bodies are skipped. Parse failures and failures while setting the
                // animation are printed and dropped. The host view is looked up again when the
                // response is delivered.
                if (!TextUtils.isEmpty(s)) {

                    try {
                        JSONObject object = new JSONObject(s);
                        getHostView().setAnimationFromJson(object.toString(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void deliverError(Exception e) {
                // A network failure is only printed, and the view keeps its current animation.
                e.printStackTrace();
            }
        });
        // The request goes to the network client, and the result arrives only through the
        // callbacks above.
        NetClient.enqueue2(netRequest);
    }

}
