/*
 * Builds a bottom-sheet dialog for sharing a product. restoreArguments reads the item fields from
 * a Bundle. startShare checks that there are images and requests share copy from the server. On
 * success, bindShareData fills the image strip, profit row, benefit row and copy button, then
 * shows the dialog. Preview, sending to a WeChat friend, posting to Moments and saving to the
 * album all run through generatePosterThen first. It asks for storage permissions, renders a
 * poster from the server's weex data using the first checked image, and hands back a local URL
 * that replaces that image in the list used. shareData stays null until the request succeeds, and
 * the actions that need it return early or report a poster failure until then.
 */
package com.valsaro.beifanli.home.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.util.ShareHelper;
import com.bumptech.glide.Glide;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.hybrid.HybridActionGenerateWeexSnapshot;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.base.BdWxFriendsMultiImageShare;
import com.valsaro.beifanli.base.BdWxMultiImageShare;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.SaveMultiImgsSuccessDialog;
import com.valsaro.beifanli.base.MediaDownloadHelper;
import com.valsaro.beifanli.base.model.PdtShareModel;
import com.valsaro.beifanli.base.model.ShareImgModel;
import com.valsaro.beifanli.base.request.PdtShareGetRequest;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.PdtShareAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分享
 */
public class PdtDetailShareDialog implements View.OnClickListener {

    /**
     * The shareScenario value that makes the friend button send a link card directly instead of a
     * generated poster.
     */
    private final static String webScenario = "web";
    private final static String imageScenario = "image";

    private Context context;
    private Dialog dialog;

    private String platformSource;
    private String itemId;
    private String taobaoCode;
    private String clickUrl;
    /**
     * Read from the Bundle with a default of 0 and passed unchanged to the share request, together
     * with the two price fields below.
     */
    private int shareProfit;
    private int itemPrice;
    private int itemDiscountPrice;
    private String coupon;
    /**
     * Image URLs passed in by the caller. startShare does nothing but toast when this is null or
     * empty. The list later replaces shareData.itemImages and is the base list for image previews.
     */
    private ArrayList<String> itemImages;

    private RecyclerView materialRecycler;
    private LinearLayout moneyLayout;
    private TextView moneyText;
    private RelativeLayout middleLayout;
    private ImageView middleLeftImage;
    private TextView middleDescText;
    private TextView weixinText;
    private TextView timelineText;
    private TextView savePicText;
    private TextView copyText;
    private PdtShareAdapter shareAdapter;

    /**
     * The server response, null until a successful request. Its weexData map is updated with
     * itemPicUrl each time a poster is generated.
     */
    private PdtShareModel.PdtShareData shareData;

    /**
     * Views and the dialog are built at once, but the dialog is only shown after restoreArguments
     * and startShare have fetched and bound the share data.
     */
    public PdtDetailShareDialog(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The view is inflated without a parent, so the root's XML layout params are dropped. That
        // is why width and height are set explicitly when the content view is added below.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_pdtdetail_share, null);
        materialRecycler = root.findViewById(R.id.recycler_material);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        materialRecycler.setLayoutManager(layoutManager);
        shareAdapter = new PdtShareAdapter(context);
        shareAdapter.setOnImageItemClickListener(new PdtShareAdapter.OnImageItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Tapping an image renders the poster first, so the preview shows the poster in
                // place of the first checked image.
                generatePosterThen(new WeexImgChangedListener() {
                    @Override
                    public void onUrlReady(String weexImageUrl) {
                        // A copy is built so that putting the poster in does not change itemImages
                        // itself.
                        ArrayList<String> displayUrls = new ArrayList<>();
                        for (String url : itemImages) {
                            displayUrls.add(url);
                        }
                        // A checked image's id is its index in itemImages (set in bindShareData).
                        // For example, if image 2 is the first checked one, displayUrls[2] becomes
                        // the poster's local URL. Ids outside the list are skipped.
                        if (shareAdapter.getCheckedImgs() != null && shareAdapter.getCheckedImgs().get(0) != null) {
                            if (shareAdapter.getCheckedImgs().get(0).id >= 0 && shareAdapter.getCheckedImgs().get(0).id < displayUrls.size()) {
                                displayUrls.set(shareAdapter.getCheckedImgs().get(0).id, weexImageUrl);
                            }
                        }
                        // The preview opens at the tapped position, which may differ from the
                        // position the poster replaced.
                        openImagePreview(displayUrls, position);
                    }
                });
            }
        });
        materialRecycler.setAdapter(shareAdapter);

        moneyLayout = root.findViewById(R.id.ll_money);
        moneyText = root.findViewById(R.id.tv_money);

        middleLayout = root.findViewById(R.id.rl_middle);
        middleLeftImage = root.findViewById(R.id.iv_middle_left);
        middleDescText = root.findViewById(R.id.tv_middle_desc);

        weixinText = root.findViewById(R.id.tv_weixin);
        timelineText = root.findViewById(R.id.tv_timeline);
        savePicText = root.findViewById(R.id.tv_save_pic);
        copyText = root.findViewById(R.id.tv_copy);

        weixinText.setOnClickListener(this);
        timelineText.setOnClickListener(this);
        savePicText.setOnClickListener(this);
        copyText.setOnClickListener(this);

        dialog = new Dialog(context, R.style.dialog_dim);
        // The dialog spans the full screen width and wraps its content height.
        dialog.setContentView(root, new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchored to the bottom of the screen, using the share library's window animation.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.minebex.common.share.R.style.WindowDialogAnimation);
        }
    }

    /**
     * Returns silently when there is no top activity. Otherwise it opens the picture preview route
     * with the URL list and start index, then applies a fade-in transition on the top activity.
     */
    private void openImagePreview(ArrayList<String> imgUrls, int index) {
        if (AppGlobals.getTopActivity() == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("urls", imgUrls);
        bundle.putInt("index", index);
        Router.openRoute(context, "bfl/compat/picture_preview", bundle);
        AppGlobals.getTopActivity().overridePendingTransition(R.anim.alpha_in, 0);
    }

    /**
     * 响应点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weixin) {
            // Needs the server data and at least one checked image.
            if (shareData == null || shareAdapter.getCheckedUrls().size() <= 0)
                return;
            // The recommendation text goes to the clipboard first so the user can paste it into
            // WeChat.
            if (!TextUtils.isEmpty(shareData.shareWeixinText)) {
                CommonUtils.copyToClipboard(AppGlobals.getApplication(), shareData.shareWeixinText, "");
                ToastUtil.show(context, "推荐语已复制到粘贴板");
            }

            final String imageUrl = shareAdapter.getCheckedUrls().get(0);
            // In the web scenario, with title, subtitle, QR target and image all non-empty, a link
            // card is sent at once with no poster. In every other case the poster path below is
            // used.
            if (webScenario.equals(shareData.shareScenario) && !TextUtils.isEmpty(shareData.title)
                    && !TextUtils.isEmpty(shareData.subtitle) && !TextUtils.isEmpty(shareData.qrCodeTarget)
                    && !TextUtils.isEmpty(imageUrl)) {
                ShareHelper.ShareBuilder builder = new ShareHelper.ShareBuilder();
                builder.setTitle(shareData.title)
                        .setDescription(shareData.subtitle)
                        .setLink(shareData.qrCodeTarget)
                        .setImageUrl(imageUrl);
                ShareHelper model = builder.build();
                model.shareByName(context, "weixin", 0, null);
                // Only this branch closes the dialog here. In the poster branch, shareToFriends
                // closes it after the asynchronous render.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                generatePosterThen(new WeexImgChangedListener() {
                    @Override
                    public void onUrlReady(String weexImageUrl) {
                        shareToFriends(weexImageUrl);
                    }
                });
            }
            // Tracked on click, before the asynchronous poster render finishes or fails.
            trackShareClick("分享页面分享好友点击");
        } else if (v.getId() == R.id.tv_timeline) {
            generatePosterThen(new WeexImgChangedListener() {
                @Override
                public void onUrlReady(String weexImageUrl) {
                    shareToTimeline(weexImageUrl);
                }
            });
            trackShareClick("分享页面朋友圈点击");
        } else if (v.getId() == R.id.tv_save_pic) {
            generatePosterThen(new WeexImgChangedListener() {
                @Override
                public void onUrlReady(String weexImageUrl) {
                    saveImagesToAlbum(weexImageUrl);
                }
            });
            trackShareClick("分享页面保存图片点击");
        } else if (v.getId() == R.id.tv_copy) {
            // Copying needs itemDetailContent from the server. Without it the click is ignored and
            // the dialog stays open.
            if (shareData == null || TextUtils.isEmpty(shareData.itemDetailContent)) {
                return;
            }
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), shareData.itemDetailContent, "");
            // The toast and the tracking event name below both depend on whether platformSource is
            // "taobao".
            ToastUtil.showOnUiThread(TextUtils.equals("taobao", platformSource) ? "淘口令已复制" : "商品链接已复制");
            if (dialog != null) {
                dialog.dismiss();
            }
            Map<String, Object> data = new HashMap<>();
            data.put("iid", itemId);
            PageTracker.getInstance().sendEvent("分享页面" + (TextUtils.equals("taobao", platformSource) ? "仅复制淘口令" : "仅复制商品链接") + "点击", data);
        }
    }

    /**
     * Receives the local URL of the rendered poster image.
     */
    public interface WeexImgChangedListener {
        void onUrlReady(String weexImageUrl);
    }

    /**
     * 分享图片到微信朋友
     */
    void shareToFriends(String weexImgUrl) {
        // Called with the poster URL after generatePosterThen succeeds.
        ArrayList<String> selectImgUrl = shareAdapter.getCheckedUrls();
        if (selectImgUrl == null || selectImgUrl.isEmpty()) {
            ToastUtils.showShort("请选择图片");
            return;
        }
        // The poster takes the place of the first checked image, and any other checked images are
        // sent with it.
        selectImgUrl.set(0, weexImgUrl);
        // A single image goes through the share builder forced to WeChat. Several images go
        // through the multi-image helper with empty text.
        if (selectImgUrl.size() == 1) {
            Activity activity = BdUtils.getActivity(context);
            ShareHelper.ShareBuilder builder = new ShareHelper.ShareBuilder();
            builder.setForceWeixin(true)
                    .setImageUrl(selectImgUrl.get(0))
                    .setListener(new Platform.OnShareListener() {
                        @Override
                        public void onShareResult(boolean isSuccess, String platform, ShareModel shareModel, String reason) {

                        }
                    });
            ShareHelper model = builder.build();
            model.shareByName(activity, "weixin", 0, null);
        } else {
            BdWxFriendsMultiImageShare.shareToWxFriends(context, selectImgUrl, "", new BdWxFriendsMultiImageShare.Callback() {
                @Override
                public void onShared() {

                }

                @Override
                public void onFailed() {
                    ToastUtils.showShort("分享失败");
                }
            });
        }
        // The dialog is closed as soon as sharing is started, without waiting for its result.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 分享图片到微信朋友圈
     */
    void shareToTimeline(String weexImgUrl) {
        List<String> selectImgUrl = shareAdapter.getCheckedUrls();
        if (selectImgUrl == null || selectImgUrl.isEmpty()) {
            ToastUtils.showShort("请选择图片");
            return;
        }
        // The Moments recommendation text is copied to the clipboard before the images are
        // handled.
        if (!TextUtils.isEmpty(shareData.shareTimelineText)) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), shareData.shareTimelineText, "");
            ToastUtil.showOnUiThread("推荐语已复制到粘贴板");
        }
        selectImgUrl.set(0, weexImgUrl);
        // A single image goes straight to Moments. Its callbacks only clear the top activity's
        // loading dialog, and also show a toast on failure.
        if (selectImgUrl.size() == 1) {
            BdWxMultiImageShare.shareToWxTimeline(context, selectImgUrl, "", new BdWxMultiImageShare.Callback() {
                @Override
                public void onShared() {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailed() {
                    ToastUtil.showOnUiThread("分享失败请重试");
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                }
            });
        } else {
            // Several images are saved to the album instead, with a loading dialog shown while
            // saving. Then SaveMultiImgsSuccessDialog is shown with the tracking name and itemId.
            MediaDownloadHelper.saveImages(AppGlobals.getTopActivity(), selectImgUrl, new BaseSaveFileHelper.SaveFileStateListener() {
                @Override
                public void onSaveStart() {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).showLoadingDialog("正在保存...");
                    }
                }

                @Override
                public void onSaveFinish(boolean success) {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                    if (!success) {
                        ToastUtil.showOnUiThread("保存失败");
                        return;
                    }
                    SaveMultiImgsSuccessDialog successDialog = new SaveMultiImgsSuccessDialog(context);
                    successDialog.setShareInfo("商详分享页面前往朋友圈点击", itemId);
                    successDialog.showAndReport();
                }
            });
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 保存至相册
     */
    void saveImagesToAlbum(String weexImgUrl) {
        List<String> selectImgUrls = shareAdapter.getCheckedUrls();
        if (selectImgUrls == null || selectImgUrls.isEmpty()) {
            ToastUtils.showShort("请选择图片");
            return;
        }
        // The poster replaces the first checked image, and all the checked images are saved
        // through the top activity.
        selectImgUrls.set(0, weexImgUrl);
        MediaDownloadHelper.saveImages(AppGlobals.getTopActivity(), selectImgUrls);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取初始化的参数
     *
     * @param bundle bundle
     */
    public void restoreArguments(Bundle bundle) {
        // A null bundle leaves every field unchanged.
        if (bundle == null)
            return;
        platformSource = bundle.getString("platformSource");
        // A missing itemId becomes an empty string. The int fields default to 0, and the other
        // strings and the image list may be null.
        itemId = bundle.getString("itemId", "");
        taobaoCode = bundle.getString("taobaoCode");
        shareProfit = bundle.getInt("shareProfit", 0);
        clickUrl = bundle.getString("clickUrl");
        itemPrice = bundle.getInt("itemPrice", 0);
        itemDiscountPrice = bundle.getInt("itemDiscountPrice", 0);
        coupon = bundle.getString("coupon");
        itemImages = bundle.getStringArrayList("itemImages");
    }

    /**
     * 开始分享过程
     */
    public void startShare() {
        // With no images the request is never made, so the dialog never appears.
        if (itemImages == null || itemImages.size() <= 0) {
            ToastUtil.show(context, "暂无分享图片，请重试");
            return;
        }
        // 请求分享信息
        requestShareData();
    }

    /**
     * 请求分享文案、图片等
     */
    private void requestShareData() {
        PdtShareGetRequest request = new PdtShareGetRequest()
                .withItemId(itemId)
                .withShareProfit(shareProfit)
                .withPlatformSource(platformSource)
                .withTaobaoCode(taobaoCode)
                .withClickUrl(clickUrl)
                .withItemPrice(itemPrice)
                .withDiscountPrice(itemDiscountPrice)
                .withCoupon(coupon);
        request.setRequestListener(new ApiRequestListener<PdtShareModel>() {
            @Override
            public void onSuccess(PdtShareModel result) {
                handleResult(result);
            }

            @Override
            public void onError(Exception e) {
                // On failure the exception text is shown as a toast and the dialog stays hidden.
                ToastUtil.show(context, e.toString());
            }

            @Override
            public void onComplete() {

            }

            public void handleResult(PdtShareModel result) {
                // Only a response with success true and non-null data is bound, and only binding
                // shows the dialog.
                if (result != null && result.success && result.data != null)
                    bindShareData(result.data);
            }
        });
        ApiDispatcher.dispatch(request);
    }

    /**
     * 绑定分享信息
     *
     * @param data data
     */
    private void bindShareData(PdtShareModel.PdtShareData data) {
        if (data == null)
            return;
        shareData = data;
        // The image list passed in by the caller replaces whatever the server returned.
        shareData.itemImages = itemImages;

        // 物料
        if (shareData.itemImages != null && shareData.itemImages.size() > 0) {
            ArrayList<ShareImgModel> modelArrayList = new ArrayList<>();
            for (int i = 0; i < shareData.itemImages.size(); i++) {
                ShareImgModel model = new ShareImgModel();
                model.url = shareData.itemImages.get(i);
                model.isCheck = false;
                // The id is the index in itemImages. The preview uses it to put the poster back in
                // place, and tracking reports it as a position.
                model.id = i;
                modelArrayList.add(model);
            }
            // The first image is pre-checked, so every share action has a default selection.
            modelArrayList.get(0).isCheck = true;
            shareAdapter.setData(modelArrayList);
            materialRecycler.setVisibility(View.VISIBLE);
        } else {
            materialRecycler.setVisibility(View.GONE);
        }

        // 余额
        if (!TextUtils.isEmpty(shareData.shareProfitDesc)) {
            // The profit description is rendered as HTML. The row is hidden when the description
            // is empty.
            moneyText.setText(Html.fromHtml(shareData.shareProfitDesc));
            moneyLayout.setVisibility(View.VISIBLE);
        } else {
            moneyLayout.setVisibility(View.GONE);
        }

        // 提示
        if (!TextUtils.isEmpty(shareData.benefitIcon)) {
            // The icon is loaded only when given, and the row's visibility depends on benefitDesc
            // alone.
            Glide.with(context).load(shareData.benefitIcon).into(middleLeftImage);
        }
        if (!TextUtils.isEmpty(shareData.benefitDesc)) {
            middleDescText.setText(Html.fromHtml(shareData.benefitDesc));
            middleLayout.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.GONE);
        }

        // copy
        if (TextUtils.equals("taobao", platformSource)) {
            Drawable copyDrawable = context.getResources().getDrawable(R.drawable.ic_kouling);
            // setCompoundDrawables does not size the drawable itself, so its bounds are set to its
            // minimum size first.
            copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
            copyText.setCompoundDrawables(null, copyDrawable, null, null);
            copyText.setText("仅复制淘口令");
        } else {
            Drawable copyDrawable = context.getResources().getDrawable(R.drawable.ic_copy);
            copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
            copyText.setCompoundDrawables(null, copyDrawable, null, null);
            copyText.setText("仅复制商品链接");
        }
        // This is the only place the dialog is shown, once all views hold the fetched data.
        if (dialog != null)
            dialog.show();
    }

    /**
     * 分享页面点击事件统计
     */
    private void trackShareClick(String trackName) {
        // Builds a comma-separated list of the checked image ids, for example ids 0 and 2 give
        // "0,2". With no checked images it stays empty. The builder itself is put into the event
        // map.
        StringBuilder sb = new StringBuilder();
        ArrayList<ShareImgModel> imgModels = shareAdapter.getCheckedImgs();
        if (imgModels != null) {
            for (int i = 0; i < imgModels.size(); i++) {
                if (i == imgModels.size() - 1) {
                    sb.append(imgModels.get(i).id);
                } else {
                    sb.append(imgModels.get(i).id + ",");
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("iid", itemId);
        data.put("position", sb);
        PageTracker.getInstance().sendEvent(trackName, data);
    }

    /**
     * Does nothing at all unless the top activity implements PermissionCheckListener. Otherwise it
     * asks for write and read external storage, and renders the poster only once these are
     * granted.
     */
    private void generatePosterThen(final WeexImgChangedListener simpleWeexImgChangeListener) {
        if (AppGlobals.getTopActivity() != null && AppGlobals.getTopActivity() instanceof PermissionCheckListener) {
            ((PermissionCheckListener) AppGlobals.getTopActivity()).requestPermissions(new PermissionListener() {
                @Override
                public void execute() {
                    // The poster needs weexData and weexSource from the server.
                    if (shareData == null || shareData.weexData == null || shareData.weexSource == null) {
                        ToastUtil.showOnUiThread("生成海报图失败");
                        return;
                    }
                    if (shareAdapter.getCheckedUrls() == null || shareAdapter.getCheckedUrls().isEmpty()) {
                        ToastUtil.showOnUiThread("未选择二维码图片");
                        return;
                    }
                    // Writes the first checked image into the shared weexData map, replacing the
                    // value from any earlier render.
                    shareData.weexData.put("itemPicUrl", shareAdapter.getCheckedUrls().get(0));
                    try {
                        // A loading dialog is shown before rendering. It is dismissed in the
                        // callback, or in the catch block if building the parameters throws.
                        if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                            ((BaseActivity) AppGlobals.getTopActivity()).showLoadingDialog();
                        }
                        HybridActionGenerateWeexSnapshot snapshot = new HybridActionGenerateWeexSnapshot();
                        JSONObject params = new JSONObject();
                        // The parameters take the form {"weex_data": {...}, "weex_source": {"url":
                        // ...}}.
                        params.put("weex_data", new JSONObject(shareData.weexData));
                        JSONObject weexSource = new JSONObject();
                        weexSource.put("url", shareData.weexSource.url);
                        params.put("weex_source", weexSource);
                        snapshot.doAction(params, null, AppGlobals.getTopActivity(), new HybridActionCallback() {
                            @Override
                            public void actionDidFinish(HybridActionError error, Object result) {
                                if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                                    ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();

                                }
                                if (result instanceof JSONObject) {
                                    // The rendered file's path comes back as local_url. An empty
                                    // value counts as a failure.
                                    String localUrl = ((JSONObject) result).optString("local_url");
                                    if (!TextUtils.isEmpty(localUrl)) {
                                        if (simpleWeexImgChangeListener != null) {
                                            simpleWeexImgChangeListener.onUrlReady(localUrl);
                                        }
                                    } else {
                                        ToastUtil.showOnUiThread("生成海报图失败");
                                    }
                                } else if (error != null) {
                                    // The error message is added to the toast only when
                                    // LogUtils.enabled is set. If neither a JSON result nor an
                                    // error arrives, nothing is shown.
                                    ToastUtil.showOnUiThread("生成海报图失败" + (LogUtils.enabled ? ":" + error.message : ""));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                            ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                        }
                        ToastUtil.showOnUiThread("生成海报图失败");
                    }
                }

                @Override
                public void showDenied() {
                    // Denial and "never ask again" both show the same dialog explaining why
                    // storage access is needed.
                    PermissionsHelper.showPermissionDialog(AppGlobals.getTopActivity(), R.string.pdt_detail_share_open_storage);
                }

                @Override
                public void showNeverAsk() {
                    PermissionsHelper.showPermissionDialog(AppGlobals.getTopActivity(), R.string.pdt_detail_share_open_storage);
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
}
