/*
 * Holds one share request and sends it to a platform chosen by a numeric channel code, logging
 * analytics events along the way. ShareBuilder.build fills in defaults, merges the static global
 * query parameters into the link, and copies its fields into a ShareModel that the new helper
 * keeps. shareByName turns a channel name into its code and calls doShare. doShare adjusts the
 * model, creates the Platform and wires its result and re-share callbacks. It then shares at once,
 * or only after loading the image from imageUrl. setGlobalParams must run before build for its
 * parameters to reach the link, and getChannelName and the is...Channel checks translate codes
 * back.
 */
package com.minebex.common.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.R;
import com.minebex.common.share.ShareModel;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.platform.ShareManager;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoaderListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ShareHelper {
    private ShareModel shareParams;
    private Platform.OnShareListener shareListener;
    /**
     * Working bitmaps owned by composeLabeledImage; they live in fields so that recycleBitmaps can
     * free the previous set before a new one is made.
     */
    private Bitmap canvasBitmap, labelBitmap;
    private Bitmap scaledBitmap;
    private Bitmap rawLabelBitmap;
    private String source;
    /**
     * Static, so every ShareBuilder.build in the process reads the same map; it stays null until
     * setGlobalParams is first given a non-null map.
     */
    private static Map<String, String> globalParams;

    public void setShareParams(ShareModel shareParams) {
        this.shareParams = shareParams;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Platform.OnShareListener getShareListener() {
        return this.shareListener;
    }

    public void setShareListener(Platform.OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Fits imgBitmap inside a white 100x100 square, keeping its aspect ratio and centring it, then
     * draws the share_label drawable scaled to 40x20 at (60, 80), the bottom-right corner. Returns
     * null for null input. The result is the canvasBitmap field itself, so the next call or
     * recycleBitmaps recycles it.
     */
    private Bitmap composeLabeledImage(Context ctx, Bitmap imgBitmap) {
        if (imgBitmap == null)
            return null;
        // Frees the bitmaps from the previous call first, so a bitmap returned earlier must not be
        // used after this.
        recycleBitmaps();
        int canvasSize = 100;
        canvasBitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        int color = Color.parseColor("#FFFFFF");
        canvasBitmap.eraseColor(color);
        rawLabelBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_label);
        labelBitmap = Bitmap.createScaledBitmap(rawLabelBitmap, canvasSize * 2 / 5, canvasSize / 5, true);
        int imgWidth = imgBitmap.getWidth();
        int imgHeight = imgBitmap.getHeight();
        int effectiveWidth = 0, effectiveHeight = 0;
        // Integer math on the longer side: a 300x150 image gives 100 wide and 150*100/300 = 50
        // high, and is drawn at (0, 25).
        if (imgWidth > imgHeight) {
            effectiveWidth = 100;
            effectiveHeight = imgHeight * canvasSize / imgWidth;
        } else if (imgWidth < imgHeight) {
            effectiveHeight = 100;
            effectiveWidth = imgWidth * canvasSize / imgHeight;
        } else {
            effectiveHeight = effectiveWidth = canvasSize;
        }
        scaledBitmap = Bitmap.createScaledBitmap(imgBitmap, effectiveWidth, effectiveHeight, true);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(scaledBitmap,
                (canvasSize - effectiveWidth) / 2,
                (canvasSize - effectiveHeight) / 2,
                null);
        canvas.drawBitmap(labelBitmap, canvasSize * 3 / 5, canvasSize * 4 / 5, null);
        canvas.save();
        canvas.restore();
        return canvasBitmap;
    }
    /**
     * Recycles whichever of the four working bitmaps exist; the fields keep their references, so
     * nothing obtained from composeLabeledImage may be drawn afterwards.
     */
    public void recycleBitmaps() {
        if (canvasBitmap != null)
            canvasBitmap.recycle();
        if (labelBitmap != null)
            labelBitmap.recycle();
        if (scaledBitmap != null)
            scaledBitmap.recycle();
        if (rawLabelBitmap != null)
            rawLabelBitmap.recycle();
    }


    /**
     * Builds a new Throwable that prefixes e's message and reuses e's cause and stack trace, then
     * posts it to Bugly as a caught exception. Any error while reporting is swallowed, so the
     * share path that called this keeps going to its toast.
     */
    private void reportError(Exception e) {
        try {
            Throwable t = new Throwable("分享失败了：" + e.getMessage(), e.getCause());
            t.setStackTrace(e.getStackTrace());
            CrashReport.postCatchedException(t);
        } catch (Exception e1) {
        }
    }

    /**
     * Maps a channel name to the code doShare expects, for example "timeline" to 3 and "openwx" to
     * 15. Matching is exact and case-sensitive; a null or unknown name returns without sharing or
     * logging anything.
     */
    public void shareByName(final Context context, String type, final int platformType, final Map extras) {

        int main = -1;
        if (TextUtils.equals(type, "timeline")) {
            main = 3;
        } else if (TextUtils.equals(type, "weixin")) {
            main = 2;
        } else if (TextUtils.equals(type, "qzone")) {
            main = 1;
        } else if (TextUtils.equals(type, "qq")) {
            main = 5;
        } else if (TextUtils.equals(type, "weibo")) {
            main = 4;
        } else if (TextUtils.equals(type, "copy")) {
            main = 6;
        } else if (TextUtils.equals(type, "home")) {
            main = 7;
        } else if (TextUtils.equals(type, "sms")) {
            main = 8;
        } else if (TextUtils.equals(type, "erweima")) {
            main = 13;
        } else if (TextUtils.equals(type, "saveimage")) {
            main = 11;
        } else if (TextUtils.equals(type, "miniprogram")) {
            main = 12;
        } else if (TextUtils.equals(type, "openwx")) {
            main = 15;
        }
        if (main == -1) {
            return;
        }
        doShare(context, main, platformType, extras);
    }

    /**
     * Does nothing when no model was set. The model is changed in place with platformType, extras
     * and routePath, so later calls on the same helper start from these values.
     */
    public void doShare(final Context context, int main, final int platformType, final Map extras) {
        if (shareParams == null) {
            return;
        }
        shareParams.platformType = platformType;
        shareParams.extras = extras;
        shareParams.routePath = source;
        // With a bitmap present, code 3 becomes 9, which getChannelName still reports as timeline.
        // For code 2, a bitmap marks the share as an image share; when silent is set, the bitmap
        // is dropped instead, so no image is passed.
        if (shareParams.bitmap != null && main == 3) {
            main = 9;
        } else if (shareParams.bitmap != null && main == 2) {
            if (!shareParams.silent) {
                shareParams.imageShare = true;
            } else {
                shareParams.bitmap = null;
            }
        }
        // The listener and callback below are attached only when a platform was returned for this
        // code.
        final Platform platform = ShareManager.createPlatform(main);
        if (platform != null) {
            // Logs a "share" event with status 0 on success and 1 on failure, along with channel,
            // title, url, the extras and the current page router when one exists. It then passes
            // the result on to the caller's shareListener, if any.
            platform.setOnShareListener(new Platform.OnShareListener() {
                @Override
                public void onShareResult(boolean success, String channel, ShareModel shareModel, String msg) {
                    Map par = new HashMap();
                    par.put("status", !success ? 1 : 0);
                    par.put("target_platform", channel);
                    par.put("title", shareModel.title);
                    par.put("url", shareModel.url);
                    par.put("kvs", extras);
                    if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                        par.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
                    }
                    Analyser.peekInstance().onEventWithParams("share", par);
                    if (shareListener != null) shareListener.onShareResult(success, channel, shareModel, msg);
                }
            });
            // Lets the platform start a follow-up share on another code. The silent flag is stored
            // and extras gain share_img_type=saveimage, before doShare runs again from the top.
            // Because of this, the click and share events below are logged a second time for the
            // new code.
            platform.setShareCallBack(new Platform.ShareCallBack() {
                @Override
                public void onResult(Context context, int channel, boolean silent) {
                    shareParams.silent = silent;
                    if(extras != null) {
                        extras.put("share_img_type", "saveimage");
                    }
                    doShare(context, channel, platformType, extras);
                }
            });
        }
        // These codes share at once without an image. Other codes share at once only when
        // imagePath or bitmap is already set; otherwise the image is first loaded from imageUrl.
        if (main == 1 || main == 11 || main == 15 || main == 5 || main == 6 || main == 7 || main == 8) {
            try {
                platform.share(context, shareParams);
            } catch (Exception e) {
                reportError(e);
                ShareUtils.showToast(context, "分享失败");
            }
        } else if (!TextUtils.isEmpty(shareParams.imagePath)) {
            try {
                platform.share(context, shareParams);
            } catch (Exception e) {
                reportError(e);
                ShareUtils.showToast(context, "分享失败");
            }
        } else if (shareParams.bitmap != null) {
            try {
                platform.share(context, shareParams);
            } catch (Exception e) {
                reportError(e);
                ShareUtils.showToast(context, "分享失败");
            }
        } else {
            // Asynchronous: platform.share runs later in onLoadSuccessed, after doShare has
            // returned, and only when the loaded object is a Bitmap. The loaded bitmap is stored
            // on the model, so a later doShare on this helper takes the bitmap branch.
            ImageLoader.with(context).load(shareParams.imageUrl).listener(new ImageLoaderListener() {
                @Override
                public void onLoadStarted(View view) {

                }

                @Override
                public void onLoadSuccessed(View view, String s, Object o) {
                    if (o != null && o instanceof Bitmap) {
                        try {
                            shareParams.bitmap = (Bitmap) o;
                            platform.share(context, shareParams);
                        } catch (Exception e) {
                            reportError(e);
                            ShareUtils.showToast(context, "分享失败");
                        }
                    }
                }

                @Override
                public void onLoadFailed(View view, String s, String err) {
                    Log.e("ShareServer", s +" "+ err);
                    // A failed load shows the failure toast and logs a "share" event with status
                    // 1, always tagged weixin whatever the code.
                    ShareUtils.showToast(context, "分享失败");
                    Map par = new HashMap();
                    par.put("status", 1);
                    par.put("target_platform", "weixin");
                    par.put("title", shareParams.title);
                    par.put("url", shareParams.url);
                    par.put("kvs", extras);
                    if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                        par.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
                    }
                    Analyser.peekInstance().onEventWithParams("share", par);
                }
            }).fetch();
        }
        // Display titles per code for the click event. Code 7 maps to an empty string, so, like
        // codes with no entry, it logs no click event.
        Map<Integer, String> maps = new HashMap<>();
        maps.put(1, "QQ空间");
        maps.put(2, "微信好友");
        maps.put(3, "朋友圈");
        maps.put(9, "朋友圈图片");
        maps.put(10, "朋友圈");
        maps.put(4, "新浪微博");
        maps.put(5, "QQ好友");
        maps.put(6, "复制信息");
        maps.put(7, "");
        maps.put(8, "短信");
        maps.put(13, "二维码");
        maps.put(11, "保存图片");
        maps.put(12, "小程序");
        maps.put(15, "打开微信");

        // The click event needs non-empty extras and a non-empty title for this code.
        if (extras != null && extras.size() > 0 && !TextUtils.isEmpty(maps.get(main))) {
            Map click = new HashMap();
            if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                click.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
            }
            click.put("e_name", "分享浮层");
            click.put("title", maps.get(main));
            click.put("kvs", extras);
            Analyser.peekInstance().onEventWithParams("event_click", click);
        }
        //分享行为数据埋点
        Map par = new HashMap();
        // Page router, tab and url are added only when a current page exists; tab and url are
        // added only when present in its params.
        if (PageSessionTracker.getInstance().getCurrentPage() != null) {
            par.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
            Map m = PageSessionTracker.getInstance().getCurrentPage().params;
            if (m != null && m.get("tab") != null) {
                par.put("tab", m.get("tab"));
            }
            if (m != null && m.get("url") != null) {
                par.put("url", m.get("url"));
            }
        }
        par.put("e_name", "调用分享组件");
        par.put("share_link", shareParams.url);
        // Uses the code after the swap above, so code 9 is logged as timeline.
        par.put("channel", getChannelName(main));
        if (extras != null && !extras.isEmpty()) {
            par.put("kvs", extras);
        }
        Analyser.peekInstance().onEventWithParams("event_share", par);
    }

    /**
     * Replaces every global link parameter with the entries of params. Null is ignored and keeps
     * the previous set, while an empty map clears it.
     */
    public static void setGlobalParams(Map<String, String> params) {
        if (params == null) {
            return;
        }

        if (globalParams == null) {
            globalParams = new HashMap<>();
        }
        globalParams.clear();
        globalParams.putAll(params);
    }

    /**
     * Collects share settings through chained setters, and nothing is checked until build. Several
     * fields land in ShareModel fields with other names: hideTitle becomes silent, qrSource
     * becomes imagePath, forceWeixin becomes imageShare. These setters therefore steer doShare's
     * branch choice.
     */
    public static class ShareBuilder {
        private String name;
        private String title;
        private String description;
        private String imageUrl;
        private String link;
        private boolean useDefaultImage;
        private Bitmap image;
        private String sourceTag;
        private String qrSource;
        private Platform.OnShareListener listener;
        private boolean hideTitle;
        private boolean forceWeixin;
        private String pageTitle;
        private String pageUrl;
        private String pageId;
        private int pageType;
        private SaveImageCallback saveImageCallback;
        private String pageExtra;
        private ShareImageCallback shareImageCallback;
        private List<String> imageUrls;
        private boolean clickOnly;
        private List<Bitmap> imageList;
        private JSONObject extraJson;
        private String pageKey;

        public ShareBuilder() {
        }

        public ShareBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareBuilder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public ShareBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareBuilder setUseDefaultImage(boolean useDefaultImage) {
            this.useDefaultImage = useDefaultImage;
            return this;
        }

        public ShareBuilder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public ShareBuilder setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
            return this;
        }

        public ShareBuilder setUnused(String useR) {
            return this;
        }

        public ShareBuilder setQrSource(String qrSource) {
            this.qrSource = qrSource;
            return this;
        }

        public ShareBuilder setListener(Platform.OnShareListener listener) {
            this.listener = listener;
            return this;
        }

        public ShareBuilder setHideTitle(boolean hideTitle) {
            this.hideTitle = hideTitle;
            return this;
        }

        public ShareBuilder setForceWeixin(boolean forceWeixin) {
            this.forceWeixin = forceWeixin;
            return this;
        }

        public ShareBuilder setPageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        public ShareBuilder setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public ShareBuilder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public ShareBuilder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public ShareBuilder setSaveImageCallback(SaveImageCallback saveImageCallback) {
            this.saveImageCallback = saveImageCallback;
            return this;
        }

        public ShareBuilder setPageExtra(String pageExtra) {
            this.pageExtra = pageExtra;
            return this;
        }

        public ShareBuilder setShareImageCallback(ShareImageCallback shareImageCallback) {
            this.shareImageCallback = shareImageCallback;
            return this;
        }

        public ShareBuilder setImageUrls(List<String> imgUrls) {
            this.imageUrls = imgUrls;
            return this;
        }

        public ShareBuilder setClickOnly(boolean clickOnly) {
            this.clickOnly = clickOnly;
            return this;
        }

        public ShareBuilder setImageList(List<Bitmap> imageList) {
            this.imageList = imageList;
            return this;
        }

        public ShareBuilder setExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public ShareHelper build() {
            // Null or empty text fields fall back to fixed defaults, so the model always has an
            // image url, title, description and link.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "http://img.example/image/app_share_pic.png";
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例商城-母婴正品特卖";
            }
            if (TextUtils.isEmpty(description)) {
                description = "示例商城（shop.example），中国最大的母婴特卖网站！";
            }
            if (TextUtils.isEmpty(link)) {
                link = "http://m.shop.example";
            }

            // Rebuilds the link from its own query parameters, then appends each global parameter
            // whose name the link lacks, so the link wins on clashes. Example: ?a=1 with globals
            // a=2 and b=3 gives ?a=1&b=3. A name repeated in the link keeps only its first value.
            // Any exception leaves the link as it was.
            if (globalParams != null && !globalParams.isEmpty()) {
                try {
                    Uri uri = Uri.parse(link);
                    Set<String> paramsNames = uri.getQueryParameterNames();
                    Uri.Builder newUri = uri.buildUpon().clearQuery();
                    if (paramsNames != null && !paramsNames.isEmpty()) {
                        for (String name : paramsNames) {
                            newUri.appendQueryParameter(name, uri.getQueryParameter(name));
                        }
                    }
                    for (String globalParamName : globalParams.keySet()) {
                        if (paramsNames != null && !paramsNames.contains(globalParamName)) {
                            newUri.appendQueryParameter(globalParamName, globalParams.get(globalParamName));
                        }
                    }
                    link = newUri.build().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each build creates a fresh helper and model, so no state from a previous build is
            // shared except globalParams.
            ShareHelper r = new ShareHelper();
            ShareModel shareParams = new ShareModel();
            shareParams.channel = name;
            shareParams.title = title;
            shareParams.description = description;
            shareParams.imageUrl = imageUrl;
            shareParams.url = link;
            shareParams.saveRequired = useDefaultImage;
            shareParams.copyTip = sourceTag;
            shareParams.bitmap = image;
            shareParams.imagePath = qrSource;
            shareParams.imageShare = forceWeixin;
            shareParams.silent = hideTitle;
            shareParams.extra = pageTitle;
            shareParams.miniProgramUserName = pageUrl;
            shareParams.miniProgramPath = pageId;
            shareParams.miniProgramType = pageType;
            shareParams.saveCallback = saveImageCallback;
            shareParams.imageCallback = shareImageCallback;
            shareParams.channels = pageExtra;
            shareParams.imageUrls = imageUrls;
            shareParams.multiPicture = clickOnly;
            shareParams.bitmaps = imageList;
            shareParams.pictureHeader = extraJson;
            r.setShareListener(listener);
            r.setShareParams(shareParams);
            r.setSource(pageKey);
            return r;
        }
    }

    /**
     * Turns a code back into its name, reversing shareByName, with 9 and 10 also reported as
     * timeline. Unknown codes give an empty string.
     */
    public static String getChannelName(int channel) {
        String channelName = "";
        if (channel == 1) {
            channelName = "qzone";
        } else if (channel == 2) {
            channelName = "weixin";
        } else if (channel == 3 || channel == 10 || channel == 9) {
            channelName = "timeline";
        } else if (channel == 4) {
            channelName = "weibo";
        } else if (channel == 5) {
            channelName = "qq";
        } else if (channel == 6) {
            channelName = "copy";
        } else if (channel == 7) {
            channelName = "home";
        } else if (channel == 8) {
            channelName = "sms";
        } else if (channel == 13) {
            channelName = "erweima";
        } else if (channel == 11) {
            channelName = "saveimage";
        } else if (channel == 12) {
            channelName = "miniprogram";
        } else if (channel == 15) {
            channelName = "openwx";
        }

        return channelName;
    }

    public static boolean isWeixinChannel(int channel) {
        return channel == 2;
    }

    public static boolean isMiniProgramChannel(int channel) {
        return channel == 12;
    }

    /**
     * Codes 3, 9 and 10 all count as timeline, matching getChannelName.
     */
    public static boolean isTimelineChannel(int channel) {
        return channel == 3 || channel == 9 || channel == 10;
    }

    public static boolean isSaveImageChannel(int channel) {
        return channel == 11;
    }

    public static boolean isCopyChannel(int channel) {
        return channel == 6;
    }
}
