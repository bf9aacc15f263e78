/*
 * Builds a product share screen: it sends the item details from the launching intent in a share
 * request, then fills the image strip, the editable material text and an assembled comment from
 * the response. The comment is rebuilt by refreshCommentContent whenever a bonus checkbox toggles.
 * Every share, save and first-time preview goes through generateSnapshotThen, which asks for
 * storage permission, renders a poster snapshot, swaps it in as the first image and only then runs
 * the chosen action. pdtShareData and localUrl are the shared state; both stay empty until the
 * response and the snapshot arrive, so the action methods check for that first.
 */
package com.valsaro.beifanli.compat.share.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.hybrid.HybridActionGenerateWeexSnapshot;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PermissionsHelper;
import com.valsaro.minebex.views.EmptyView;
import com.valsaro.beifanli.base.BdWxFriendsMultiImageShare;
import com.valsaro.beifanli.base.BdWxMultiImageShare;
import com.valsaro.beifanli.base.PermissionListener;
import com.valsaro.beifanli.base.SaveMultiImgsSuccessDialog;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.MediaDownloadHelper;
import com.valsaro.beifanli.base.model.PdtShareModel;
import com.valsaro.beifanli.base.model.ShareImgModel;
import com.valsaro.beifanli.base.request.PdtShareGetRequest;
import com.valsaro.beifanli.base.utils.BaseSaveFileHelper;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.adapter.ShareImgAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every action row, so onClick tells them apart by
 * view id.
 */
@PageTag("商详分享页面")
public class ShareActivity extends BaseBeigouActivity implements View.OnClickListener {

    private TextView topTipText;
    private TextView picSelectedText;
    private RecyclerView picRecycler;
    private ShareImgAdapter imgAdapter;
    private EditText materialEdit;
    private TextView commentCopyText;
    private TextView commentText;
    private LinearLayout pdtUrlLayout;
    private CheckBox pdtUrlCheck;
    private TextView pdtUrlText;
    private LinearLayout appUrlLayout;
    private CheckBox appUrlCheck;
    private LinearLayout inviteCodeLayout;
    private CheckBox inviteCodeCheck;
    private TextView moneyText;
    private RelativeLayout middleLayout;
    private ImageView middleLeftImage;
    private TextView middleDescText;
    private TextView weixinText;
    private TextView timelineText;
    private TextView savePicText;
    private TextView copyText;
    private EmptyView emptyView;

    /**
     * Launch parameters, read once in onCreate and passed unchanged to PdtShareGetRequest on every
     * load or retry; the int extras fall back to 0 when missing and the string extras stay null.
     */
    private String platformSource;
    private String itemId;
    private String taobaoCode;
    private String coupon;
    private int itemPrice;
    private int itemDiscountPrice;
    private int shareProfit;
    private String clickUrl;

    /**
     * Payload of the last successful response; null until bindShareData runs, which is why
     * refreshCommentContent, the copy button and previewImage return early on null.
     */
    private PdtShareModel.PdtShareData pdtShareData;
    /**
     * Local path of the last generated poster snapshot; set on each snapshot result, and may be
     * empty when the result lacks "local_url". Once non-empty, previewImage reuses it instead of
     * rendering again.
     */
    private String localUrl;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platformSource = getIntent().getStringExtra("platformSource");
        itemId = getIntent().getStringExtra("itemId");
        taobaoCode = getIntent().getStringExtra("taobaoCode");
        shareProfit = getIntent().getIntExtra("shareProfit", 0);
        clickUrl = getIntent().getStringExtra("clickUrl");
        itemPrice = getIntent().getIntExtra("itemPrice", 0);
        itemDiscountPrice = getIntent().getIntExtra("itemDiscountPrice", 0);
        coupon = getIntent().getStringExtra("coupon");
        setCenterTitle("创建分享");
        // Views must be bound before loadShareData, because its callbacks write straight into
        // emptyView and the other views.
        bindViews();
        loadShareData();
    }

    private void bindViews() {
        topTipText = (TextView) findViewById(R.id.tv_top_tip);
        picSelectedText = (TextView) findViewById(R.id.tv_pic_selected);
        picRecycler = (RecyclerView) findViewById(R.id.rcv_pic);
        materialEdit = (EditText) findViewById(R.id.et_material);
        commentCopyText = (TextView) findViewById(R.id.tv_comment_copy);
        commentText = (TextView) findViewById(R.id.tv_comment);
        pdtUrlLayout = (LinearLayout) findViewById(R.id.ll_pdt_url);
        pdtUrlCheck = (CheckBox) findViewById(R.id.cb_pdt_url);
        pdtUrlText = (TextView) findViewById(R.id.tv_pdt_url);
        appUrlLayout = (LinearLayout) findViewById(R.id.ll_app_url);
        appUrlCheck = (CheckBox) findViewById(R.id.cb_app_url);
        inviteCodeLayout = (LinearLayout) findViewById(R.id.ll_invite_code);
        inviteCodeCheck = (CheckBox) findViewById(R.id.cb_invite_code);
        moneyText = (TextView) findViewById(R.id.tv_money);
        middleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
        middleLeftImage = (ImageView) findViewById(R.id.iv_middle_left);
        middleDescText = (TextView) findViewById(R.id.tv_middle_desc);
        weixinText = (TextView) findViewById(R.id.tv_weixin);
        timelineText = (TextView) findViewById(R.id.tv_timeline);
        savePicText = (TextView) findViewById(R.id.tv_save_pic);
        copyText = (TextView) findViewById(R.id.tv_copy);
        // The adapter starts empty; bindShareData fills it once the response arrives.
        imgAdapter = new ShareImgAdapter(ShareActivity.this, new ArrayList<ShareImgModel>());
        imgAdapter.setItemClickListener(new ShareImgAdapter.OnImageItemClickListener() {
            @Override
            public void onImageClicked(int position) {
                previewImage(position);
            }

            @Override
            public void onCheckedCountChanged(int checkedCount) {
                // Keeps the "selected" label in step with the adapter's checked count;
                // bindShareData sets it to 1 directly because it pre-checks only the first image.
                picSelectedText.setText("(已选择" + checkedCount + "张图片）");
            }
        });
        picRecycler.setLayoutManager(new LinearLayoutManager(AppGlobals.getApplication(), LinearLayoutManager.HORIZONTAL, false));
        picRecycler.setAdapter(imgAdapter);
        commentCopyText.setOnClickListener(this);
        pdtUrlLayout.setOnClickListener(this);
        appUrlLayout.setOnClickListener(this);
        inviteCodeLayout.setOnClickListener(this);
        weixinText.setOnClickListener(this);
        timelineText.setOnClickListener(this);
        savePicText.setOnClickListener(this);
        copyText.setOnClickListener(this);
        // Lets the comment TextView scroll its own text; the touch listener below keeps the parent
        // from taking those drags.
        commentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While the field's text can scroll, the parent is told not to intercept the gesture, so
        // drags move the text instead of the page; interception is given back on ACTION_UP.
        // Returning false leaves the normal EditText touch handling (cursor, selection, scrolling)
        // in place.
        materialEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canScrollEditText(materialEdit)) {
                    materialEdit.getParent().requestDisallowInterceptTouchEvent(true); // 通知其父控件不拦截滑动事件
                    if (event.getAction() == MotionEvent.ACTION_UP) { // 手指离开时要恢复拦截
                        materialEdit.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });

        commentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canScrollTextView(commentText)) {
                    commentText.getParent().requestDisallowInterceptTouchEvent(true);
                    // 手指离开时要恢复拦截
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        commentText.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        emptyView = (EmptyView) findViewById(R.id.emptyView);
    }

    /**
     * Builds a fresh request from the intent fields each time, so the empty view's retry simply
     * calls this method again.
     */
    private void loadShareData() {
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
            public void onComplete() {
                // onComplete dismisses the loading dialog shown after queuing, whichever of
                // success or error fired.
                dismissLoadingDialog();
            }

            public void handleResult(PdtShareModel result) {
                // Only a non-null, successful result with data counts; anything else shows the
                // failed state with a retry button instead of binding.
                if (result != null && result.success && result.data != null) {
                    bindShareData(result.data);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.resetAsFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadShareData();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // Network or parse errors show the exception text as a toast and then offer the
                // same retry as a failed result.
                ToastUtil.show(ShareActivity.this, e.toString());
                emptyView.resetAsFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadShareData();
                    }
                });
            }
        });
        addRequestToQueue(request);
        // The loading dialog is shown after the request is queued and closed by onComplete.
        showLoadingDialog();
    }

    private void bindShareData(PdtShareModel.PdtShareData data) {
        if (data == null) return;
        // Images come from the launching intent, not the response, and overwrite data.itemImages;
        // the first one is also written into weexData as "itemPicUrl" so the snapshot poster uses
        // it.
        ArrayList<String> itemImages = getIntent().getStringArrayListExtra("itemImages");
        data.itemImages = itemImages;
        if (itemImages != null && itemImages.size() > 0) {
            if (data.weexData != null) {
                data.weexData.put("itemPicUrl", itemImages.get(0));
            }
        }

        pdtShareData = data;
        topTipText.setText(data.topTipsText);
        if (data.itemImages != null && data.itemImages.size() > 0) {
            ArrayList<ShareImgModel> models = new ArrayList<>();
            for (int i = 0; i < data.itemImages.size(); i++) {
                ShareImgModel model = new ShareImgModel();
                model.url = data.itemImages.get(i);
                model.isCheck = false;
                models.add(model);
            }
            // Only the first image starts checked, so a share with no taps sends that single
            // image, which generateSnapshotThen later swaps for the poster.
            models.get(0).isCheck = true;
            imgAdapter.addItems(models);
            imgAdapter.notifyDataSetChanged();
            picSelectedText.setText("(已选择1张图片）");
            picRecycler.setVisibility(View.VISIBLE);
        } else {
            picSelectedText.setText("");
            picRecycler.setVisibility(View.GONE);
        }

        materialEdit.setText(data.shareTimelineText);
        // Defaults: product link on, app link and invite code off. With these, the comment is
        // commentContent, a newline, then itemDetailContent.
        pdtUrlCheck.setChecked(true);
        appUrlCheck.setChecked(false);
        inviteCodeCheck.setChecked(false);
        refreshCommentContent();

        // Only platformSource "taobao" gets the token wording and icon; any other value, null
        // included, gets the product-link wording.
        if (TextUtils.equals("taobao", platformSource)) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_kouling);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its intrinsic minimum first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            copyText.setCompoundDrawables(null, drawable, null, null);
            copyText.setText("仅复制口令");
            pdtUrlText.setText("淘口令");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_copy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            copyText.setCompoundDrawables(null, drawable, null, null);
            copyText.setText("仅复制商品链接");
            pdtUrlText.setText("商品链接");
        }
        // The profit and benefit descriptions are treated as HTML; an empty value hides the
        // matching row instead of showing blank text.
        if (!TextUtils.isEmpty(data.shareProfitDesc)) {
            moneyText.setText(Html.fromHtml(data.shareProfitDesc));
            moneyText.setVisibility(View.VISIBLE);
        } else {
            moneyText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.benefitIcon)) {
            Glide.with(this).load(data.benefitIcon).into(middleLeftImage);
        }
        if (!TextUtils.isEmpty(data.benefitDesc)) {
            middleDescText.setText(Html.fromHtml(data.benefitDesc));
            middleLayout.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Assembles the comment in a fixed order: commentContent, then profitContent if either bonus
     * box is checked, then app link, invite code and finally item detail, each checked part ending
     * in a newline except the last. Example: app link checked, invite off, product link on gives
     * commentContent, profitContent, appDownloadUrl, itemDetailContent on four lines.
     */
    private void refreshCommentContent() {
        if (pdtShareData == null) return;
        StringBuilder comment = new StringBuilder();
        comment.append(pdtShareData.commentContent).append("\n");

        // profitContent is added once even when both bonus boxes are checked.
        boolean hasBonus = appUrlCheck.isChecked() || inviteCodeCheck.isChecked();
        if (hasBonus) {
            String bonus = pdtShareData.profitContent;
            comment.append(bonus).append("\n");
        }

        if (appUrlCheck.isChecked()) {
            comment.append(pdtShareData.appDownloadUrl).append("\n");
        }
        if (inviteCodeCheck.isChecked()) {
            comment.append(pdtShareData.inviteCode).append("\n");
        }
        // Only pdtUrlCheck decides whether itemDetailContent is added; no onClick branch matches
        // ll_pdt_url, so it keeps the value bindShareData set.
        if (pdtUrlCheck.isChecked()) {
            comment.append(pdtShareData.itemDetailContent);
        }
        commentText.setText(comment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment_copy) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), commentText.getText().toString(), "");
            ToastUtil.show(ShareActivity.this, "文案已复制到剪切板");
        } else if (v.getId() == R.id.ll_app_url) {
            // Each toggle rebuilds the whole comment from pdtShareData, so the comment text always
            // matches the current checkbox states.
            appUrlCheck.setChecked(!appUrlCheck.isChecked());
            refreshCommentContent();
        } else if (v.getId() == R.id.ll_invite_code) {
            inviteCodeCheck.setChecked(!inviteCodeCheck.isChecked());
            refreshCommentContent();
        } else if (v.getId() == R.id.tv_weixin) {
            // WeChat, timeline and save all render the poster first; the action runs in the
            // snapshot callback so it sees the poster path in the adapter's first slot.
            generateSnapshotThen(new WeexImgChangedListener() {
                @Override
                public void onChanged() {
                    onCountDownFinish();
                }
            });
        } else if (v.getId() == R.id.tv_timeline) {
            generateSnapshotThen(new WeexImgChangedListener() {
                @Override
                public void onChanged() {
                    shareToTimeline();
                }
            });
        } else if (v.getId() == R.id.tv_save_pic) {
            generateSnapshotThen(new WeexImgChangedListener() {
                @Override
                public void onChanged() {
                    saveImages();
                }
            });
        } else if (v.getId() == R.id.tv_copy) {
            // Copies only itemDetailContent, ignoring the checkboxes and any edits.
            if (pdtShareData == null) return;
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), pdtShareData.itemDetailContent, "");
            showToast("复制成功");
        }
    }

    /**
     * Shares the checked images to WeChat friends after copying the assembled comment to the
     * clipboard; one image goes through ShareHelper with WeChat forced, two or more go through
     * BdWxFriendsMultiImageShare, and none only shows the "select images" toast.
     */
    void onCountDownFinish() {
        List<String> checkedUrls = imgAdapter.getCheckedUrls();
        if (checkedUrls != null && !checkedUrls.isEmpty()) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), commentText.getText().toString(), "");
            ToastUtil.show(ShareActivity.this, "文案已复制");
            if (checkedUrls.size() == 1) {
                Activity activity = BdUtils.getActivity(mContext);
                ShareHelper.ShareBuilder builder = new ShareHelper.ShareBuilder();
                builder.setForceWeixin(true);
                builder.setImageUrl(checkedUrls.get(0));
                builder.setListener(new Platform.OnShareListener() {
                    @Override
                    public void onShareResult(boolean success, String platform, ShareModel shareModel, String errorMsg) {

                    }
                });
                // The image URL set above is what gets shared; the listener ignores the result, so
                // a failed single-image share shows nothing.
                builder.build().shareByName(activity, "weixin", 0, null);
            } else {
                BdWxFriendsMultiImageShare.shareToWxFriends(mContext, checkedUrls, "", new BdWxFriendsMultiImageShare.Callback() {
                    @Override
                    public void onShared() {
                    }

                    @Override
                    public void onFailed() {
                        showToast("分享失败");
                    }
                });
            }
        } else {
            showToast("请选择图片");
        }
    }

    /**
     * Copies the material text before checking the selection, so the clipboard changes even when
     * no image is checked and only the toast follows.
     */
    void saveImages() {
        CommonUtils.copyToClipboard(AppGlobals.getApplication(), materialEdit.getText().toString(), "");
        List<String> checkedUrls = imgAdapter.getCheckedUrls();
        if (checkedUrls != null && !checkedUrls.isEmpty()) {
            MediaDownloadHelper.saveImages(ShareActivity.this, checkedUrls);
        } else {
            showToast("请选择图片");
        }
    }

    /**
     * Shares to the WeChat timeline after copying the editable material text, not the comment; one
     * image is shared directly, while several are saved to the device and a dialog is shown
     * instead of sharing.
     */
    void shareToTimeline() {
        List<String> checkedUrls = imgAdapter.getCheckedUrls();
        if (checkedUrls != null && !checkedUrls.isEmpty()) {
            CommonUtils.copyToClipboard(AppGlobals.getApplication(), materialEdit.getText().toString(), "");
            ToastUtil.show(ShareActivity.this, "文案已复制");
            if (checkedUrls.size() == 1) {
                BdWxMultiImageShare.shareToWxTimeline(ShareActivity.this, checkedUrls, "", new BdWxMultiImageShare.Callback() {
                    @Override
                    public void onShared() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.show(ShareActivity.this, "分享失败请重试");
                        dismissLoadingDialog();
                    }
                });
            } else {
                // Saving shows "saving" at start; on finish it closes the dialog and shows
                // SaveMultiImgsSuccessDialog, or a retry toast when saving failed.
                MediaDownloadHelper.saveImages(ShareActivity.this, checkedUrls, new BaseSaveFileHelper.SaveFileStateListener() {
                    @Override
                    public void onSaveStart() {
                        showLoadingDialog("正在保存...");
                    }

                    @Override
                    public void onSaveFinish(boolean saveSuccess) {
                        dismissLoadingDialog();
                        if (!saveSuccess) {
                            ToastUtil.show(ShareActivity.this, "保存失败请重试");
                            return;
                        }
                        new SaveMultiImgsSuccessDialog(ShareActivity.this).showAndReport();
                    }
                });
            }
        } else {
            showToast("请选择图片");
        }
    }

    /**
     * Opens the full-screen preview at the tapped position; the first image is replaced by the
     * poster, reusing localUrl when it exists and rendering it otherwise, so position 0 always
     * previews the poster.
     */
    private void previewImage(final int position) {
        if (pdtShareData == null || pdtShareData.itemImages == null) {
            return;
        }
        if (!TextUtils.isEmpty(localUrl)) {
            pdtShareData.itemImages.set(0, localUrl);
            openPicturePreview(pdtShareData.itemImages, position);
            return;
        }
        generateSnapshotThen(new WeexImgChangedListener() {
            @Override
            public void onChanged() {
                openPicturePreview(pdtShareData.itemImages, position);
            }
        });
    }

    /**
     * The preview route reads the list under "urls" and the start position under "index"; the
     * fade-in animation is applied right after the route opens.
     */
    private void openPicturePreview(ArrayList<String> urls, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("urls", urls);
        bundle.putInt("index", position);
        Router.open(mContext, "bfl/compat/picture_preview", bundle);
        overridePendingTransition(R.anim.alpha_in, 0);
    }

    /**
     * Asks for storage read and write permission, then renders the poster from weexData and
     * weexSource through the hybrid snapshot action. The listener runs after every finished
     * snapshot action, success or failure, but not when data is missing, a JSONException occurs or
     * permission is refused, where only a toast or permission dialog appears.
     */
    private void generateSnapshotThen(final WeexImgChangedListener listener) {
        requestPermissions(new PermissionListener() {
            @Override
            public void execute() {
                // Without the response, its weexData or weexSource the poster cannot be built, so
                // the action is dropped after a toast.
                if (pdtShareData == null || pdtShareData.weexData == null
                        || pdtShareData.weexSource == null) {
                    ToastUtil.show(ShareActivity.this, "生成海报图失败");
                    return;
                }
                try {
                    showLoadingDialog();
                    // Builds the action input as {"weex_data": ..., "weex_source": {"url": ...}}.
                    JSONObject input = new JSONObject();
                    input.put("weex_data", new JSONObject(pdtShareData.weexData));
                    JSONObject weexSource = new JSONObject();
                    weexSource.put("url", pdtShareData.weexSource.url);
                    input.put("weex_source", weexSource);
                    // The action runs against the current top activity and reports back through
                    // actionDidFinish, which closes the dialog shown above.
                    new HybridActionGenerateWeexSnapshot().doAction(input, null, AppGlobals.getTopActivity(), new HybridActionCallback() {
                        @Override
                        public void actionDidFinish(HybridActionError actionError, Object output) {
                            dismissLoadingDialog();
                            if (output instanceof JSONObject) {
                                JSONObject result = (JSONObject) output;
                                // optString yields an empty string when "local_url" is absent, so
                                // a missing key counts as a failure and shows the toast.
                                localUrl = result.optString("local_url");
                                if (!TextUtils.isEmpty(localUrl)) {
                                    if (pdtShareData.itemImages != null && pdtShareData.itemImages.size() > 0) {
                                        // The poster replaces slot 0 in both the preview list and
                                        // the adapter's first item, so later shares and previews
                                        // use the local file instead of the first item image.
                                        pdtShareData.itemImages.set(0, localUrl);
                                    }
                                    if (imgAdapter.getData() != null && imgAdapter.getData().size() > 0 &&
                                            imgAdapter.getData().get(0) != null) {
                                        imgAdapter.getData().get(0).url = localUrl;
                                    }
                                } else {
                                    ToastUtil.show(ShareActivity.this, "生成海报图失败");
                                }
                            } else if (actionError != null) {
                                // The error message is appended only when logging is enabled;
                                // otherwise just the fixed failure text shows.
                                ToastUtil.show(ShareActivity.this, "生成海报图失败" + (LogUtils.enabled ? ":" + actionError.message : ""));
                            }
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtil.show(ShareActivity.this, "生成海报图失败");
                }
            }

            @Override
            public void showDenied() {
                // Refusal and "never ask again" lead to the same explanation dialog; the pending
                // action is not run.
                PermissionsHelper.showPermissionDialog(ShareActivity.this, R.string.bs_string_permission_storage_share_pdt);
            }

            @Override
            public void showNeverAsk() {
                PermissionsHelper.showPermissionDialog(ShareActivity.this, R.string.bs_string_permission_storage_share_pdt);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected boolean useToolBarHelper() {
        return true;
    }

    /**
     * Returns whether the text can scroll: range is layout height minus visible height inside the
     * compound padding. Example: layout 600, view 340, padding 20 and 20 gives visible 300 and
     * range 300; at scrollY 0, 0 < 299 is true. If the text is shorter, such as layout 200, the
     * range is -100 and both tests fail.
     */
    private boolean canScrollEditText(EditText editText) {
        int scrollY = editText.getScrollY();
        // 滚动距离
        int scrollRange = editText.getLayout().getHeight() -
                (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());// 滚动范围
        // Text that exactly fills the box gives range 0 and counts as not scrollable.
        if (scrollRange == 0) {
            return false;
        }
        // True at any offset inside a positive range, so the parent is blocked for the whole drag,
        // even at the top or bottom edge.
        return (scrollY > 0 || scrollY < scrollRange - 1);
    }

    /**
     * Same range test as canScrollEditText, used for the read-only comment view.
     */
    private boolean canScrollTextView(TextView textView) {
        int scrollY = textView.getScrollY(); //滚动距离
        int scrollRange = textView.getLayout().getHeight() -
                (textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom());// 滚动范围
        if (scrollRange == 0) {
            return false;
        }
        return (scrollY > 0 || scrollY < scrollRange - 1);
    }

    @Override
    protected boolean enableSwipeBack() {
        return false; //禁用滑动返回
    }

    /**
     * Runs once the snapshot attempt has finished, and lets each action run after the poster path
     * has been written into the image lists.
     */
    public interface WeexImgChangedListener {
        void onChanged();
    }
}
