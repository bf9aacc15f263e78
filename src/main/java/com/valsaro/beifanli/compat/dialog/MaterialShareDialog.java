/*
 * A bottom-anchored share sheet for a material item, offering send-to-friends, send-to-timeline
 * and save-images actions plus a cancel button. A caller constructs it, calls bindData to supply
 * the images, copy texts, poster inputs and tracking ids, then calls show. Each action button
 * first checks whether a poster can be rendered from weexSource's url and weexData. If so,
 * generateSnapshotThen renders it through a hybrid action and writes the local path into slot 0 of
 * imgUrls before the chosen action runs. The image list is the caller's own list, and it is
 * changed in place.
 */
package com.valsaro.beifanli.compat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.beifanli.base.BdWxFriendsMultiImageShare;
import com.valsaro.beifanli.base.BdWxMultiImageShare;
import com.valsaro.beifanli.base.MediaDownloadHelper;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.SaveMultiImgsSuccessDialog;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class MaterialShareDialog implements View.OnClickListener {
    private TextView moneyText;
    private TextView weixinText, timelineText, savePicText, cancelText;
    private TextView middleDescView;
    private Dialog dialog;
    private Context context;
    /**
     * Public, unlike the other fields. Together with a weexSource that has a non-empty "url", a
     * non-null value here turns on poster rendering before each action.
     */
    public JSONObject weexData;
    private JSONObject weexSource;
    /**
     * Kept by reference from bindData, so replacing slot 0 with a rendered poster path also
     * changes the caller's list.
     */
    private ArrayList<String> imgUrls;
    private String copyText;
    private String shareProfitDesc;
    private String middleIconUrl;
    private String middleDesc;
    /**
     * Holds the last "local_url" returned by the snapshot action, or an empty string when that
     * field was absent.
     */
    private String localUrl;//生成的本地路径
    private String materialId;
    private String friendsCopyText;
    private String timelineCopyText;
    private RelativeLayout middleLayout;
    private ImageView middleIcon;
    private String tab;
    private String iid;
    private String video;
    /**
     * Only passed on to the video download in saveImages. No other action uses it.
     */
    private HybridActionCallback shareCallback;

    public MaterialShareDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Inflates the sheet and wires the four buttons to this listener. The dialog is given the full
     * screen width and wrap-content height, and its window is pinned to the bottom with the share
     * library's window animation.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_material_share, null);
        moneyText = (TextView) view.findViewById(R.id.tv_money);
        middleLayout = (RelativeLayout) view.findViewById(R.id.rl_middle);
        middleIcon = (ImageView) view.findViewById(R.id.iv_middle_left);
        middleDescView = (TextView) view.findViewById(R.id.tv_middle_desc);
        weixinText = (TextView) view.findViewById(R.id.tv_weixin);
        timelineText = (TextView) view.findViewById(R.id.tv_timeline);
        savePicText = (TextView) view.findViewById(R.id.tv_save_pic);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        weixinText.setOnClickListener(this);
        timelineText.setOnClickListener(this);
        savePicText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        dialog = new Dialog(context, R.style.dialog_dim);
        dialog.setContentView(view, new ViewGroup.LayoutParams(CommonUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.minebex.common.share.R.style.WindowDialogAnimation);
        }
    }

    /**
     * Must run before any button is tapped. Otherwise imgUrls is null, and every action returns
     * early without dismissing the dialog. The profit and middle texts are rendered as HTML, and
     * an empty value hides its view.
     */
    public void bindData(JSONObject weexData, JSONObject weexSource, ArrayList<String> imgUrls, String copyText,
                         String shareProfitDesc, String middleIconUrl, String middleDesc, String materialId,
                         String friendsCopyText, String timelineCopyText, String tab, String iid, String video,
                         HybridActionCallback callback) {
        this.weexData = weexData;
        this.weexSource = weexSource;
        this.imgUrls = imgUrls;
        this.copyText = copyText;
        this.shareProfitDesc = shareProfitDesc;
        this.middleIconUrl = middleIconUrl;
        this.middleDesc = middleDesc;
        this.materialId = materialId;
        this.friendsCopyText = friendsCopyText;
        this.timelineCopyText = timelineCopyText;
        this.tab = tab;
        this.iid = iid;
        this.video = video;
        this.shareCallback = callback;

        if (!TextUtils.isEmpty(shareProfitDesc)) {
            moneyText.setText(Html.fromHtml(shareProfitDesc));
            moneyText.setVisibility(View.VISIBLE);
        } else {
            moneyText.setVisibility(View.GONE);
        }
        // When the URL is empty the icon is not cleared, so an image loaded by an earlier bindData
        // call stays in place.
        if (!TextUtils.isEmpty(middleIconUrl)) {
            Glide.with(context).load(middleIconUrl).into(middleIcon);
        }
        // Only the description decides whether the middle row shows. An icon URL with no
        // description still loads, but its row stays hidden.
        if (!TextUtils.isEmpty(middleDesc)) {
            middleDescView.setText(Html.fromHtml(middleDesc));
            middleLayout.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Lets generateSnapshotThen run the chosen action after the poster attempt, whether or not
     * that attempt succeeded.
     */
    public interface WeexImgChangedListener{
        void onChanged();
    }

    /**
     * The three action branches share one rule: render a poster first only when weexSource has a
     * non-empty "url" and weexData is set. Tracking fires right after the action is started or
     * queued, so it is sent even if the poster step later never calls back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weixin) {
            if (weexSource != null && !TextUtils.isEmpty(weexSource.optString("url")) && weexData != null) {
                generateSnapshotThen(new WeexImgChangedListener() {
                    @Override
                    public void onChanged() {
                        shareToWeixin();
                    }
                });
            } else {
                shareToWeixin();
            }
            // Sends one of three fixed channel labels, one per button.
            trackShareClick("分享好友");
        } else if (v.getId() == R.id.tv_timeline) {
            if (weexSource != null && !TextUtils.isEmpty(weexSource.optString("url")) && weexData != null) {
                generateSnapshotThen(new WeexImgChangedListener() {
                    @Override
                    public void onChanged() {
                        shareToTimeline();
                    }
                });
            } else {
                shareToTimeline();
            }
            trackShareClick("分享朋友圈");
        } else if (v.getId() == R.id.tv_save_pic) {
            if (weexSource != null && !TextUtils.isEmpty(weexSource.optString("url")) && weexData != null) {
                generateSnapshotThen(new WeexImgChangedListener() {
                    @Override
                    public void onChanged() {
                        saveImages();
                    }
                });
            } else {
                saveImages();
            }
            trackShareClick("保存图片");
        } else if (v.getId() == R.id.tv_cancel) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The friends copy text goes to the clipboard before sharing. One image goes through the share
     * library as an image-only share on the "weixin" platform. Two or more go through
     * BdWxFriendsMultiImageShare, which shows a toast only on failure.
     */
    void shareToWeixin() {
        // Returns without dismissing, so the sheet stays open when there is nothing to share.
        if (imgUrls == null || imgUrls.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(friendsCopyText)) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), friendsCopyText, "");
            ToastUtil.show(context, "文案已复制");
        }
        if (imgUrls.size() == 1) {
            Activity activity = BdUtils.getActivity(context);
            ShareHelper.ShareBuilder shareBuilder = new ShareHelper.ShareBuilder();
            shareBuilder.setForceWeixin(true);
            shareBuilder.setImageUrl(imgUrls.get(0));
            // The result listener is empty, so the outcome of a single-image share is not
            // reported.
            shareBuilder.setListener(new Platform.OnShareListener() {
                @Override
                public void onShareResult(boolean isSuccess, String platform, ShareModel shareModel, String errMsg) {
                }
            });
            shareBuilder.build().shareByName(activity, "weixin", 0, null);
        } else {
            BdWxFriendsMultiImageShare.shareToWxFriends(context, imgUrls, "", new BdWxFriendsMultiImageShare.Callback() {
                @Override
                public void onShared() {
                }

                @Override
                public void onFailed() {
                    ToastUtil.show(context, "分享失败");
                }
            });
        }

        // The dismiss runs as soon as the share has been started, not after it completes.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike shareToWeixin, a single image goes through BdWxMultiImageShare. With two or more
     * images, they are all saved to the device and SaveMultiImgsSuccessDialog is shown, rather
     * than being shared directly.
     */
    void shareToTimeline() {
        if (imgUrls == null || imgUrls.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(timelineCopyText)) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), timelineCopyText, "");
            ToastUtil.show(context, "文案已复制");
        }
        if (imgUrls.size() == 1) {
            BdWxMultiImageShare.shareToWxTimeline(context, imgUrls, "", new BdWxMultiImageShare.Callback() {
                @Override
                public void onShared() {
                    // Both callbacks close the top activity's loading dialog when that activity is
                    // a BaseActivity. The failure path also shows a retry toast.
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailed() {
                    ToastUtil.show(context, "分享失败请重试");
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                }
            });
        } else {
            // The loading dialog is opened in onSaveStart and closed in onSaveFinish. Both target
            // the activity that is on top at the time of each callback.
            MediaDownloadHelper.saveImages(AppGlobals.getTopActivity(), imgUrls, new BaseSaveFileHelper.SaveFileStateListener() {
                @Override
                public void onSaveStart() {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).showLoadingDialog("正在保存...");
                    }
                }

                @Override
                public void onSaveFinish(boolean isSaveSuccess) {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                    // Shown only when the save succeeded; a failed save shows a retry toast instead.
                    if (isSaveSuccess) {
                        new SaveMultiImgsSuccessDialog(context).showAndReport();
                    } else {
                        ToastUtil.show(context, "保存失败请重试");
                    }
                }
            });
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Copies the general copyText rather than a channel-specific one, saves every image, then
     * passes the video value and the hybrid callback to the video download helper. The dialog
     * closes without waiting for either task.
     */
    void saveImages() {
        if (imgUrls == null || imgUrls.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(copyText)) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), copyText, "");
            ToastUtil.show(context, "文案已复制");
        }
        MediaDownloadHelper.saveImages(AppGlobals.getTopActivity(), imgUrls);
        MediaDownloadHelper.downloadVideo(context, shareCallback, video);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void trackShareClick(String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        // Empty or null ids are sent as empty strings, so the event map always carries all four
        // keys.
        params.put("id", !TextUtils.isEmpty(materialId) ? materialId : "");
        params.put("tab", !TextUtils.isEmpty(tab) ? tab : "");
        params.put("iid", !TextUtils.isEmpty(iid) ? iid : "");
        PageTracker.getInstance().sendEvent("素材圈分享面板分享点击", params);
    }

    /**
     * Asks the top activity for storage read and write permission, then runs the hybrid snapshot
     * action and hands the result to listener. When the top activity is missing or isn't a
     * PermissionCheckListener, the method returns and listener is never called, so the tapped
     * action does not run.
     */
    private void generateSnapshotThen(final WeexImgChangedListener listener) {
        if (AppGlobals.getTopActivity() == null || !(AppGlobals.getTopActivity() instanceof PermissionCheckListener)) {
            return;
        }
        ((PermissionCheckListener) AppGlobals.getTopActivity()).checkPermissions(new PermissionListener() {
            @Override
            public void execute() {
                // These are checked again because the permission callback may run later, after the
                // fields have changed.
                if (weexData == null || weexSource == null) {
                    ToastUtil.show(context, "生成海报图失败");
                    return;
                }
                try {
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).showLoadingDialog();
                    }
                    // The snapshot action receives the poster data under "weex_data" and the page
                    // source under "weex_source".
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("weex_data", weexData);
                    jsonObject.put("weex_source", weexSource);
                    new HybridActionGenerateWeexSnapshot().doAction(jsonObject, null, AppGlobals.getTopActivity(), new HybridActionCallback() {
                        @Override
                        public void actionDidFinish(HybridActionError err, Object data) {
                            if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                                ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                            }
                            // A non-empty "local_url" replaces the first entry. For example, a
                            // list [remote1, remote2] becomes [localPath, remote2], so the action
                            // shares the rendered poster in place of remote1.
                            if (data instanceof JSONObject) {
                                localUrl = ((JSONObject) data).optString("local_url");
                                if (!TextUtils.isEmpty(localUrl)) {
                                    if (imgUrls != null) {
                                        if (imgUrls.isEmpty()) {
                                            imgUrls.add(localUrl);
                                        } else {
                                            imgUrls.set(0, localUrl);
                                        }
                                    }
                                } else {
                                    ToastUtil.show(context, "生成海报图失败");
                                }
                            } else if (err != null) {
                                // The error message is appended only when LogUtils.enabled is set.
                                // Otherwise just the generic failure toast is shown.
                                ToastUtil.show(context, "生成海报图失败" + (LogUtils.enabled ? ":" + err.message : ""));
                            }
                            // Runs after success and after failure alike. On failure the action
                            // proceeds with the unchanged image list.
                            if (null != listener) {
                                listener.onChanged();
                            }
                        }
                    });

                } catch (JSONException e) {
                    // This catch handles only the JSONObject.put failures. It closes the loading
                    // dialog opened above, and the listener is not called on this path.
                    e.printStackTrace();
                    if (AppGlobals.getTopActivity() instanceof BaseActivity) {
                        ((BaseActivity) AppGlobals.getTopActivity()).dismissLoadingDialog();
                    }
                    ToastUtil.show(context, "生成海报图失败");
                }
            }

            // Denied and never-ask outcomes both show the same storage permission explanation
            // dialog, and the pending action is dropped.
            @Override
            public void showDenied() {
                PermissionsHelper.showPermissionDialog(AppGlobals.getTopActivity(), R.string.bs_string_permission_storage_share_pdt);
            }

            @Override
            public void showNeverAsk() {
                PermissionsHelper.showPermissionDialog(AppGlobals.getTopActivity(), R.string.bs_string_permission_storage_share_pdt);

            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
