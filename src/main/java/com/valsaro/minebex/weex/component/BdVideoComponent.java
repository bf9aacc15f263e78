/*
 * Exposes a VideoView to Weex scripts. While the host view is being created, status and
 * panel-toggle listeners are attached that fire the onStatusChange and onTogglePane events. The
 * src, poster, playSound and playStatus properties go straight to the view. Script methods control
 * play status, fullscreen and playback position, and return the position through a callback. Every
 * call checks that the host view exists, so calls made before it exists do nothing. The nested
 * model describes a success flag and a position for Gson.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.video.VideoView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class BdVideoComponent extends WXComponent<VideoView> {

    public BdVideoComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected VideoView initComponentHostView(Context context) {
        VideoView videoView = new VideoView(context);
        videoView.setStatusListener(new VideoView.StatusListener() {
            @Override
            public void onStatus(String status) {
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("status", status);
                fireEvent("onStatusChange", params);
            }
        });

        videoView.setTogglePanelListener(new VideoView.TogglePanelListener() {
            @Override
            public void onToggleStatus(String status) {
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                // The panel state is sent under the key "display", not "status".
                params.put("display", status);
                fireEvent("onTogglePane", params);
            }
        });
        return videoView;
    }


    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        if (getHostView() != null) {
            getHostView().setVideoUrl(src);

            // The ratio is height divided by width. For example, 300 high and 600 wide gives 0.5.
            // If either dimension is still zero, the ratio stays 1, which avoids a division by
            // zero.
            float ratio = 1;
            if (getLayoutWidth() != 0 && getLayoutHeight() != 0) {
                ratio = getLayoutHeight() / getLayoutWidth();
            }
            getHostView().setVideoRatio(ratio);
        }
    }


    @WXComponentProp(name = "poster")
    public void setPoster(String poster) {
        if (getHostView() != null) {
            getHostView().setFirstFrame(poster);
        }
    }


    @WXComponentProp(name = "playSound")
    public void setPlaySound(boolean playSound) {
        if (getHostView() != null) {
            // The flag is inverted: playSound true means sound-off is false.
            getHostView().setSoundOff(!playSound);
        }
    }


    @WXComponentProp(name = "playStatus")
    public void setPlayStatus(String status) {
        if (getHostView() != null) {
            getHostView().setPlayStatus(status);
        }
    }

    @JSMethod
    public void setVideoStatus(String status) {
        // A script alias for the playStatus property setter, so both paths reach the same view
        // call.
        setPlayStatus(status);
    }


    @JSMethod
    public void fullScreen(boolean status) {
        if (getHostView() != null) {
            // true or false is passed through as the requested fullscreen state.
            getHostView().switchFullScreenStatus(status);
        }

    }


    @JSMethod
    public void setProcess(String position) {
        if (getHostView() != null) {
            getHostView().setProcess(position);
        }
    }

    @JSMethod
    public void getProcess(JSCallback callback) {
        // Without a host view the callback is never invoked, so the script gets no reply.
        if (getHostView() != null) {
            String process = getHostView().getProcess();
            Map<String, Object> params = new HashMap<>();
            params.put("success", true);
            // The position is returned exactly as the string the view reports.
            params.put("process", process);
            callback.invoke(params);
        }
    }


    /**
     * A Gson-mapped model with success and position. Neither field is read in this component.
     */
    public static class BdVideoModel extends MineBexBaseModel {


        @SuppressWarnings("unused")
        @SerializedName("success")
        public boolean isSuccess;

        @SuppressWarnings("unused")
        @SerializedName("position")
        public int position;

    }

}
