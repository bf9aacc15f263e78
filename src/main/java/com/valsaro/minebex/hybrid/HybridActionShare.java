/*
 * Handles a page's share request. doAction reads the title, description, link, image and
 * mini-program fields from the JSON parameters, filling a blank title or link from the WebView or
 * the Weex activity. With one entry in "platforms" it shares straight to that platform; otherwise
 * it opens a share menu, and the clicked position picks the platform. For WeChat friends and
 * timeline it can switch to a detail image, a multi-image share or a local image file named in the
 * per-platform overrides. getShareBuilder turns the values into a ShareHelper builder and merges
 * the per-platform overrides when the override flag is set. The chosen platform is kept in
 * mPlatForm, which the override lookups and analytics read, and shareSuccess later reports it
 * through the stored callback.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.minebex.common.share.util.WxMultiImageShare;
import com.minebex.common.share.util.ShareHelper;
import com.minebex.common.share.view.ShareDialogAdapter;
import com.minebex.common.share.view.ShareMenuDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.model.ShareModel;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.beifanli.compat.weex.BdWXDevActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the hybrid action the bridge calls through doAction and as the share listener the
 * hosting activity notifies through shareSuccess once this instance is registered.
 */
@HyDefine(log = "2019年12月26日", maintainer = "alex.chen",
        desc = "分享")
@HyParamDefine(param = {
    @ParamsDefine(name = "is_multi_save", type = "Boolean", necessary = false, desc = "是否保存多图"),
    @ParamsDefine(name = "template_list", type = "Boolean", necessary = false, desc = "模板列表(is_multi_save为true是需要该字段)"),
    @ParamsDefine(name = "title", type = "String", necessary = false, desc = "标题(need when is_multi_save is false)"),
    @ParamsDefine(name = "desc", type = "String", necessary = false, desc = "描述(need when is_multi_save is false)"),
    @ParamsDefine(name = "image", type = "String", necessary = false, desc = "图片(need when is_multi_save is false)"),
    @ParamsDefine(name = "url", type = "String", necessary = false, desc = "分享链接(need when is_multi_save is false)"),
    @ParamsDefine(name = "mini_program_id", type = "String", necessary = false, desc = "小程序id(need when is_multi_save is false)"),
    @ParamsDefine(name = "mini_program_path", type = "String", necessary = false, desc = "小程序path(need when is_multi_save is false)"),
    @ParamsDefine(name = "showToast", type = "String", necessary = false, desc = "如果不传，默认为true(need when is_multi_save is false)"),
    @ParamsDefine(name = "multi_images_callback", type = "String", necessary = false, desc = "多图回调（1/true==true)(need when is_multi_save is false)"),
    @ParamsDefine(name = "saveimage_channel", type = "String", necessary = false, desc = "渠道(need when is_multi_save is false)"),
    @ParamsDefine(name = "image_base64_encoded", type = "String", necessary = false, desc = "图片base64数据(need when is_multi_save is false)"),
    @ParamsDefine(name = "detail_image", type = "String", necessary = false, desc = "图片分享, 分享到微信好友或朋友圈(need when is_multi_save is false)"),
    @ParamsDefine(name = "line_num", type = "Int", necessary = false, desc = "一行数(need when is_multi_save is false)"),
    @ParamsDefine(name = "bg_top_data", type = "Object", necessary = false, desc = "背景顶部数据(need when is_multi_save is false)"),
    @ParamsDefine(name = "tip", type = "String", necessary = false, desc = "设置header(need when is_multi_save is false)"),
    @ParamsDefine(name = "head_template", type = "Object", necessary = false, desc = "头部模板(need when is_multi_save is false)"),
    @ParamsDefine(name = "head_template_data", type = "Object", necessary = false, desc = "头部模板数据(need when is_multi_save is false)"),
    @ParamsDefine(name = "getMoneyHeader", type = "Object", necessary = false, desc = "金额头部(need when is_multi_save is false)"),
    @ParamsDefine(name = "title", type = "String", necessary = false, desc = "标题(need when is_multi_save is false)"),
    @ParamsDefine(name = "content", type = "String", necessary = false, desc = "内容(need when is_multi_save is false)"),})
@HyResultDefine(resp = {})
public class HybridActionShare implements HybridAction, LifeCycle.OnShareListener {

    // Boolean parameter key. When it is true, getShareBuilder merges the per-platform overrides
    // into the share content, and the overrides are not used for the local-image path or for
    // analytics.
    public static final String KEY_OF_OVERRIDE_PARAMS = "share_of_override_params";
    // Callback of the latest doAction call. While it is null the instance has not yet registered
    // as a listener; shareSuccess and the local-image failure both report through it.
    private HybridActionCallback mCallback;
    // Platform name of the current share. It is set before any builder is made, because
    // getOverridesModel, checkPlatformOverrides and getAnalyseKvs all look up the overrides entry
    // under this name.
    private String mPlatForm;
    private Context mContext;

    // Parameters of the latest call. They are read again later for multi_images, multi_title,
    // platform_overrides and for the original "image" when a link share is forced.
    JSONObject mParams;
    // Image URL to share; for WeChat shares detail_image replaces it.
    String mImage;
    Bitmap mBitmap = null;
    // Set to true, with mBitmap cleared, when detail_image is used. The builder receives it as its
    // setForceWeixin value.
    boolean isShareBitmap = false;
    @Override
    public void doAction(JSONObject param, final WebView webview, Context context, final HybridActionCallback callback) {
        // If BdUtils reports the activity as dead, the call ends here and the callback is never
        // invoked.
        if(context != null && context instanceof Activity){
            if (BdUtils.isActivityDead((Activity) context)) {
                return;
            }
        }
        mContext = context;
        mParams = param;
        // Registers with the host only on the first call, while mCallback is still null, so
        // repeated calls do not add the listener again.
        if (mCallback == null && context instanceof LifeCycleListener) {
            ((LifeCycleListener) context).addListener(this);
        }
        mCallback = callback;
        // optString yields an empty string for a missing key. A missing title then falls back to
        // the WebView page title or the Weex activity's top bar title; in any other host it stays
        // empty.
        String title = param.optString("title");
        if (TextUtils.isEmpty(title)) {
            if (context instanceof WebViewActivity) {
                title = webview.getTitle();
            } else if (context instanceof BdWXDevActivity) {
                title = ((BdWXDevActivity) context).getTopbarTitle();
            }
        }
        String desc = param.optString("desc");
        if (TextUtils.isEmpty(desc)) {
            // A missing description falls back to the app's summary string resource.
            desc = context.getString(R.string.summary);
        }
        //分享图片
        mImage = param.optString("image");
        String url = param.optString("url");
        String miniProgramId = param.optString("mini_program_id");
        String miniProgramPath = param.optString("mini_program_path");
        // A missing mini_program_type reads as 0.
        int miniProgramType = param.optInt("mini_program_type");
        // A missing link falls back to the WebView's current URL or the Weex activity's fallback
        // URL.
        if (TextUtils.isEmpty(url)) {
            if (context instanceof WebViewActivity) {
                url = webview.getUrl();
            } else if (context instanceof BdWXDevActivity) {
                url = ((BdWXDevActivity) context).getFallbackUrl();
            }
        }

        String toast = param.optString("showToast");
        // The toast flag is on when showToast is absent or exactly "true"; "false", "1" or any
        // other text turns it off. The flag is passed to the builder's setUseDefaultImage.
        boolean useToast = TextUtils.isEmpty(toast) || toast.equals("true");
        JSONArray isAdd = param.optJSONArray("platforms");
        if (isAdd == null) {
            isAdd = new JSONArray();
        }
        // Joins the platforms array with underscores: ["weixin","timeline"] gives
        // "weixin_timeline" and ["qq"] gives "qq". An entry that getString rejects is dropped
        // along with its separator. The menu receives this string, and with a single entry the
        // string is the platform name itself.
        String platforms = "";
        for (int i = 0; i < isAdd.length(); i++) {
            try {
                platforms += isAdd.getString(i);
                if (i < isAdd.length() - 1) {
                    platforms += "_";
                }
            } catch (JSONException e) {

            }
        }

        String detailImage = param.optString("detail_image");

        // With the override flag set, the local platformOverrides is null. checkPlatformOverrides
        // is then false and getAnalyseKvs returns null, so the overrides reach the share only
        // through getShareBuilder, which reads them from mParams.
        boolean mIsOverrideParams = param.optBoolean(KEY_OF_OVERRIDE_PARAMS, false);
        final JSONObject platformOverrides;
        if (mIsOverrideParams) {
            platformOverrides = null;
        } else {
            platformOverrides = param.optJSONObject("platform_overrides");
        }
        final boolean showToast = useToast;
        // Exactly one platform: the menu is skipped and the share goes straight to that platform
        // by name.
        if(isAdd.length() == 1){
            mPlatForm = platforms;
            List<String> shareImages = getMultiImageUrls();
            String multi_title = mParams.optString("multi_title");

            // For WeChat friends or timeline the checks run in this order. A detail_image replaces
            // the image and sets the bitmap flag. Failing that, multi_images hands off to the
            // multi-image share and the call ends here. Failing that, an overrides entry for the
            // platform switches to a local image file.
            if (TextUtils.equals(mPlatForm, "timeline")
                    || TextUtils.equals(mPlatForm, "weixin")) {
                if (!TextUtils.isEmpty(detailImage)) {
                    mImage = detailImage;
                    isShareBitmap = true;
                    mBitmap = null;
                } else if (shareImages.size() > 0) {
                    showMultiImages(context, shareImages, multi_title);
                    return;
                } else {
                    if (checkPlatformOverrides(platformOverrides)) {
                        // The bitmap flag and bitmap are passed as false and null here, because
                        // loadBitmapForLocalUrl sets them itself from the local file.
                        ShareHelper.ShareBuilder builder = getShareBuilder(mIsOverrideParams, desc, url, mImage, title, showToast, false, null, miniProgramId, miniProgramPath, miniProgramType);
                        loadBitmapForLocalUrl(platformOverrides, builder, 0, true);
                        return;
                    }
                }
            }
            ShareHelper.ShareBuilder builder = getShareBuilder(mIsOverrideParams, desc, url, mImage, title, showToast, isShareBitmap, mBitmap, miniProgramId, miniProgramPath, miniProgramType);
            // Reached for non-WeChat platforms, for a detail_image, and when no overrides entry
            // exists. The analytics map is the platform's override entry as strings, or null.
            builder.build().shareByName((Activity)context, mPlatForm, 0, getAnalyseKvs(platformOverrides));
            return;
        }

        // Final copies so that the dialog's click listener can capture these values.
        final String finalDesc = desc;
        final String finalUrl = url;
        final String finalTitle = title;
        final String finalMiniProgramId = miniProgramId;
        final String finalMiniProgramPath = miniProgramPath;
        final int finalMiniProgramType = miniProgramType;
        ShareMenuDialog dialog = new ShareMenuDialog();
        // If the top activity is finishing, the call gives up without showing the menu and without
        // invoking the callback.
        if (AppGlobals.getTopActivity().isFinishing()) {
            return;
        }
        // 显示分享面板
        dialog.showShareDialog(context,
                platforms
                , new ShareDialogAdapter.OnShareDialogListener() {
                    @Override
                    public void onShareDialogClick(int position) {
                        // Maps the clicked menu position to a platform name: 1 qzone, 2 weixin, 3
                        // and 9 timeline, 4 weibo, 5 qq, 6 copy, 11 saveimage. Any other position
                        // leaves mPlatForm as it was, and doShare also receives the position
                        // itself.
                        switch (position) {
                            case 1:
                                mPlatForm = "qzone";
                                break;
                            case 2:
                                mPlatForm = "weixin";
                                // WeChat friends: detail_image takes priority over a local
                                // override image. Unlike the timeline case, multi_images is not
                                // checked here.
                                if (!TextUtils.isEmpty(detailImage)) {
                                    mImage = detailImage;
                                    isShareBitmap = true;
                                    mBitmap = null;
                                } else if (checkPlatformOverrides(platformOverrides)) {
                                    // When an overrides entry exists, the local file is shared
                                    // through loadBitmapForLocalUrl instead of the generic build
                                    // below.
                                    ShareHelper.ShareBuilder builder = getShareBuilder(mIsOverrideParams, finalDesc, finalUrl, mImage, finalTitle, showToast, false, null, finalMiniProgramId, finalMiniProgramPath, finalMiniProgramType);
                                    loadBitmapForLocalUrl(platformOverrides, builder, position, false);
                                    return;
                                }
                                break;
                            case 3:
                            case 9:
                                mPlatForm = "timeline";
                                List<String> shareImages = getMultiImageUrls();
                                String multi_title = mParams.optString("multi_title");

                                // Same order as the single-platform branch: detail_image first,
                                // then multi_images, then a local override image.
                                if (!TextUtils.isEmpty(detailImage)) {
                                    mImage = detailImage;
                                    isShareBitmap = true;
                                    mBitmap = null;
                                } else if (shareImages.size() > 0) {
                                    showMultiImages(context, shareImages, multi_title);
                                    return;
                                } else {
                                    if (checkPlatformOverrides(platformOverrides)) {
                                        ShareHelper.ShareBuilder builder = getShareBuilder(mIsOverrideParams, finalDesc, finalUrl, mImage, finalTitle, showToast, false, null, finalMiniProgramId, finalMiniProgramPath, finalMiniProgramType);
                                        loadBitmapForLocalUrl(platformOverrides, builder, position, false);
                                        return;
                                    }
                                }
                                break;
                            case 4:
                                mPlatForm = "weibo";
                                break;
                            case 5:
                                mPlatForm = "qq";
                                break;
                            case 6:
                                mPlatForm = "copy";
                                break;
                            case 11:
                                mPlatForm = "saveimage";
                                break;

                            default:
                                break;
                        }

                        // Builds from the current field values, so a detail_image chosen above is
                        // shared with the bitmap flag set.
                        ShareHelper.ShareBuilder builder = getShareBuilder(mIsOverrideParams, finalDesc, finalUrl, mImage, finalTitle, showToast, isShareBitmap, mBitmap, finalMiniProgramId, finalMiniProgramPath, finalMiniProgramType);
                        // doShare receives the clicked position; mPlatForm only selects the
                        // override and analytics entry here.
                        builder.build().doShare((Activity) context, position, 0, getAnalyseKvs(platformOverrides));
                    }

                    @Override
                    public void onShareDialogDismiss() {
                    }
                });

    }

    // True only when platformOverrides holds an object under mPlatForm. A null platformOverrides
    // throws inside the try and ends as false, which is how the override-flag case always gets
    // false.
    private boolean checkPlatformOverrides(final JSONObject platformOverrides) {
        try {
            JSONObject info = platformOverrides.optJSONObject(mPlatForm);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Starts from the given values and overlays the current platform's override entry only when
    // overrideParams is set. Image precedence: image_url replaces the image and sets the bitmap
    // flag, and image_base64_encoded supplies the bitmap. force_link_share then restores the
    // original "image" parameter and clears both, so it wins over both. Non-empty desc, url and
    // title from the entry replace the base values.
    private ShareHelper.ShareBuilder getShareBuilder(boolean overrideParams, String desc, String url, String shareImages, String title, boolean showToast, boolean isShareBitmap, Bitmap mBitmap, String miniProgramId, String miniProgramPath, int miniProgramType) {
        ShareHelper.ShareBuilder builder = new ShareHelper.ShareBuilder();

        String content = desc;
        String linkUrl = url;
        String imageUrl = shareImages;
        String linkTitle = title;

        if (overrideParams) {
            ShareModel shareModel = getOverridesModel(mPlatForm);
            if (!TextUtils.isEmpty(shareModel.imageUrl)) {
                imageUrl = shareModel.imageUrl;
                isShareBitmap = true;
                mBitmap = null;
            }

            if (!TextUtils.isEmpty(shareModel.dataUrl)) {

                // getOverridesModel has already stripped any data-URI header. If BitmapFactory
                // cannot decode the bytes, mBitmap becomes null and the flag is left as it was.
                byte[] bitmapArray = Base64.decode(shareModel.dataUrl, Base64.DEFAULT);
                if (bitmapArray != null) {
                    mBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    if (mBitmap != null) {
                        isShareBitmap = true;
                    }
                }
            }

            // For weixin this defaults to true unless the entry sets force_link_share to false, so
            // WeChat friends share the link with the original image parameter by default.
            if (shareModel.forceLinkShare) {
                imageUrl = mParams.optString("image");
                isShareBitmap = false;
                mBitmap = null;
            }

            if (!TextUtils.isEmpty(shareModel.desc)) {
                content = shareModel.desc;
            }
            if (!TextUtils.isEmpty(shareModel.url)) {
                linkUrl = shareModel.url;
            }
            if (!TextUtils.isEmpty(shareModel.title)) {
                linkTitle = shareModel.title;
            }
        }

        builder.setDescription(content).setLink(linkUrl).setImageUrl(imageUrl).setTitle(linkTitle).setUseDefaultImage(showToast).setForceWeixin(isShareBitmap).setImage(mBitmap).setPageUrl(miniProgramId).setPageId(miniProgramPath).setPageType(miniProgramType);
        return builder;
    }

    // Reads one platform's overrides entry from mParams. A missing parameter set, a blank name, a
    // missing platform_overrides or a missing entry each return a default-constructed model.
    private ShareModel getOverridesModel(String name) {
        ShareModel shareModel = new ShareModel();
        if (mParams == null || TextUtils.isEmpty(name)) {
            return shareModel;
        }

        JSONObject platformOverrides = mParams.optJSONObject("platform_overrides");
        if (platformOverrides == null) {
            return shareModel;
        }

        JSONObject platformInfo = platformOverrides.optJSONObject(name);
        if (platformInfo == null) {
            return shareModel;
        }

        String title = platformInfo.optString("title");
        String desc = platformInfo.optString("desc");
        String url = platformInfo.optString("url");
        String imageUrl = platformInfo.optString("image_url");
        String imageBase64 = platformInfo.optString("image_base64_encoded");
        // force_link_share defaults to true only for weixin and to false for every other platform.
        boolean forceLinkShare = platformInfo.optBoolean("force_link_share", TextUtils.equals(name, "weixin"));
        if (!TextUtils.isEmpty(imageBase64)) {
            // Strips a leading header such as "data:image/png;base64," so that only the Base64
            // payload reaches Base64.decode.
            imageBase64 = imageBase64.replaceAll("^data:image/(jpeg|jpg|png|gif|bmp|vnd.microsoft.icon);base64,","");
        }
        return new ShareModel(title, desc, url, imageUrl, forceLinkShare, imageBase64);
    }

    /**
     * 加载来自本地的图片
     *
     * @param platformOverrides Hybrid 传递过来的 JSONObject
     * @param builder           ShareHelper.ShareBuilder 分享数据
     * @param position          分享面板中点击的位置
     * @param singlePlatform    面板上是否只有一个分享平台，我用它来决定执行哪个分享方法
     */
    private void loadBitmapForLocalUrl(final JSONObject platformOverrides, final ShareHelper.ShareBuilder builder, final int position, final boolean singlePlatform) {
        // Callers run this only after checkPlatformOverrides has returned true, so
        // platformOverrides is non-null and the entry exists at this point.
        JSONObject info = platformOverrides.optJSONObject(mPlatForm);
        if (info == null) {
            return;
        }
        String url = info.optString("local_url");

        Log.e("zyy", "url：" + url);
        // The file at local_url must exist. It is decoded at full size and shared with the
        // force-WeChat flag: by platform name on the single-platform path, or by menu position
        // otherwise. A blank or absent path reports a failure to the page instead of sharing.
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            builder.setForceWeixin(true).setImage(BitmapFactory.decodeFile(url));
            if (singlePlatform) {
                builder.build().shareByName((Activity)mContext, mPlatForm, 0, getAnalyseKvs(platformOverrides));
            } else {
                builder.build().doShare((Activity) mContext, position, 0, getAnalyseKvs(platformOverrides));
            }
        } else {
            mCallback.actionDidFinish(HybridActionError.getFailedError(), "图片路径未命中");
        }
    }

    // Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
    // outHeight. The second pass decodes using the sample size calculateInSampleSize picks for an
    // 80 by 80 target.
    public static Bitmap decodeBitmapFromResource(String pathName) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // 调用 calculateInSampleSize 计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 80, 80);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(pathName, options);

        return src;
    }

    // Returns a power of two. When either side exceeds the target, the size doubles while both
    // half-dimensions divided by the current size stay above the target. Example: height 400 and
    // width 300 with an 80 by 80 target give halves 200 and 150. At 1 both exceed 80, so the size
    // becomes 2; at 2 the width half gives 75, so it stops at 2. An image no larger than the
    // target keeps 1.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 宽高的一半都仍大于目标值时，将采样率按 2 的倍数增大
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Builds the analytics map from every key of the current platform's override entry, reading
    // each value with optString. Returns null when there are no overrides or no entry for
    // mPlatForm.
    private Map<String, String> getAnalyseKvs(JSONObject platformOverrides) {
        if (platformOverrides == null) {
            return null;
        }
        JSONObject info = platformOverrides.optJSONObject(mPlatForm);
        if (info == null) {
            return null;
        }
        Iterator iterator = info.keys();
        Map<String, String> kvs = new HashMap<>();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = info.optString(key);
            kvs.put(key, value);
        }
        return kvs;
    }

    /**
     * 读取多图分享的图片地址
     */

    private List<String> getMultiImageUrls() {
        // A missing array gives an empty list, and an entry that getString rejects is skipped.
        JSONArray multiImages = mParams.optJSONArray("multi_images");
        List<String> shareImgs = new ArrayList<String>();
        if (multiImages == null) {
            return shareImgs;
        }
        for (int i = 0; i < multiImages.length(); i++) {
            try {
                shareImgs.add(multiImages.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareImgs;
    }

    private void showMultiImages(final Context context, final List<String> shareImgs, final String linkTitle) {
        // Passes the URLs and multi_title to WxMultiImageShare. onPrepare shows a short toast, and
        // count changes are ignored.
        WxMultiImageShare.shareMultiImage(context, shareImgs, linkTitle, new WxMultiImageShare.Callback() {
            @Override
            public void onPrepare() {
                ToastUtils.showShort("分享失败请重试");
            }

            @Override
            public void onCountChanged(int count) {

            }
        });
    }

    // Called by the host once this instance is registered. When both a callback and a platform
    // exist, it finishes the action with the platform name as the result.
    @Override
    public void shareSuccess(boolean success) {
        if (mCallback != null && mPlatForm != null) {
            mCallback.actionDidFinish(null, mPlatForm);
        }
    }
}
