/*
 * Shows and edits the signed-in user's profile. It fetches the profile in onCreate and again on
 * every PrivacyEvent, fills the avatar, nickname and WeChat rows, and copies nick, avatar and
 * phone into the stored account. The nickname and WeChat rows open one edit route, carrying the
 * current values. The clear row asks for confirmation and then sends a clear request. The avatar
 * flow runs storage permission, a source dialog, gallery or camera, crop, upload, then an update
 * request, and the uploading flag blocks a second start meanwhile.
 */
package com.valsaro.beifanli.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.minebex.android.hbview.dialog.HBAlertDialog;
import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.crop.BdPhotoCropActivity;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.views.CircleImageView;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageUploadHelper;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.R2;
import com.valsaro.beifanli.mine.dialog.PersonalInfoPicturePickDialog;
import com.valsaro.beifanli.mine.misc.PrivacyEvent;
import com.valsaro.beifanli.mine.model.UserInfo;
import com.valsaro.beifanli.mine.request.UserInfoGetRequest;
import com.valsaro.beifanli.mine.request.UserInfoUpdateRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

@PageTag("个人资料")
public class PersonalInfoActivity extends BaseBeigouActivity implements View.OnClickListener {

    /**
     * Request codes sent to startActivityForResult and matched in onActivityResult. The crop step
     * uses the literal 69 instead of one of these.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_PICK = 1002;
    public static final int REQUEST_EDIT_IMAGE = 1003;

    /**
     * The only image type defined. When imgType equals it, the avatar view, the crop size and the
     * avatar update fields are chosen.
     */
    public static final int IMG_TYPE_AVATAR = 1;

    @BindView(R2.id.hb_topBar)
    HBTopbar mHbTopBar;
    @BindView(R2.id.rl_avatar)
    RelativeLayout mRLAvatar;
    @BindView(R2.id.iv_avatar)
    CircleImageView mIvAvatar;
    @BindView(R2.id.rl_nickname)
    RelativeLayout mRlNickname;
    @BindView(R2.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R2.id.rl_wet_chat_id)
    RelativeLayout mRlWetChatId;
    @BindView(R2.id.tv_wet_chat_id)
    TextView mTvWetChatId;
    @BindView(R2.id.tv_clean_personal_info)
    TextView mTvCleanPersonalInfo;


    /**
     * These hold the last non-empty values from the server and are forwarded to the edit page. An
     * empty server value leaves the previous value in place.
     */
    private String nickname;
    private String wechatId;
    private String avatarUrl;
    private String qrcode;
    /**
     * Set true just before an upload starts. It is cleared when the upload fails or when the
     * follow-up update request completes, and while it is true, avatar taps only show a toast.
     */
    private boolean uploading;

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so crop size and update fields still
     * match if the activity is recreated mid-flow.
     */
    private int imgType;
    /**
     * Created on the first upload and then reused, so its listener is attached only once. It is
     * released and nulled in onDestroy.
     */
    private ImageUploadHelper imageUploadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHbTopBar.setTitle("个人资料");
        TextView tvMidden = mHbTopBar.getTopbarView(Layout.MIDDLE, 1);
        tvMidden.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Lets a posted PrivacyEvent reach onEventMainThread, which reloads the profile.
        EventBus.getDefault().register(this);
        bindClickListeners();
        loadUserInfo();

        // A fresh launch has no saved state, so imgType stays 0 until the avatar row is tapped.
        if (savedInstanceState == null) {
            return;
        }

        imgType = savedInstanceState.getInt("current_img_type");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_personal_info;
    }

    private void bindClickListeners() {
        mRLAvatar.setOnClickListener(this);
        mRlNickname.setOnClickListener(this);
        mRlWetChatId.setOnClickListener(this);
        mTvCleanPersonalInfo.setOnClickListener(this);
    }

    /**
     * Each view and field is only overwritten when the server value is non-empty. The stored
     * account, however, always takes nick, avatar and phone exactly as returned, empty or null
     * values included.
     */
    private void fillUserInfo(UserInfo.UserInfoData data) {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.avatar)) {
            ImageLoader.with(this).load(data.avatar).placeholder(R.drawable.img_default_head).into(mIvAvatar);
        }
        if (!TextUtils.isEmpty(data.nick)) {
            nickname = data.nick;
            mTvNickname.setText(nickname);
        }
        if (!TextUtils.isEmpty(data.wxNo)) {
            wechatId = data.wxNo;
            mTvWetChatId.setText(wechatId);
        }
        if (!TextUtils.isEmpty(data.qrcode)) {
            qrcode = data.qrcode;
        }
        MinebexUserInfo currentUser = AccountManager.getUserInfo();
        currentUser.mNick = data.nick;
        currentUser.mAvatar = data.avatar;
        currentUser.mTelephone = data.phone;
        AccountManager.saveUserInfo(currentUser);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the bound rows. Any other view falls through and
        // nothing happens.
        if (v == mRlNickname) {
            Bundle bundle = new Bundle();
            // Both edit rows open the same route and are told apart by edit_type. The WeChat case
            // also passes the QR code.
            bundle.putString("edit_type", "nick");
            bundle.putString("content", nickname);
            Router.open(mContext, "beifanli://bfl/user/profile_edit", bundle);
        } else if (v == mRLAvatar) {
            // Stops a second pick, crop and upload chain from starting while one is still running.
            if (uploading) {
                ToastUtil.show(PersonalInfoActivity.this, "上传中，请稍后...");
                return;
            }
            // imgType must be set before the chain starts, because crop size, update fields and
            // the target view all read it later.
            setAvatarImgType(v);
            requestStoragePermission();
        } else if (v == mRlWetChatId) {
            Bundle bundle = new Bundle();
            bundle.putString("edit_type", "wechat");
            bundle.putString("content", wechatId);
            bundle.putString("qrcode", qrcode);
            Router.open(mContext, "beifanli://bfl/user/profile_edit", bundle);
        } else if (v == mTvCleanPersonalInfo) {
            new HBAlertDialog.Builder(PersonalInfoActivity.this).setMessage2("").setTitle2("清除信息后将不能恢复，是否确认清除个人信息？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfoUpdateRequest request = new UserInfoUpdateRequest();
                            request.setUpdateType(0); // 删除用户信息
                            showLoadingDialog("删除中...");
                            request.setRequestListener(new ApiRequestListener<CommonData>() {
                                @Override
                                public void onSuccess(CommonData res) {
                                    // The server message is shown either way, and the page closes
                                    // only when the server reports success.
                                    if (res != null) {
                                        ToastUtil.show(PersonalInfoActivity.this, res.message);
                                        if (res.success) {
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onError(Exception e) {
                                    ToastUtil.show(mContext, e.toString());
                                }
                            });
                            // The confirmation dialog closes right after the request is queued.
                            // The loading dialog covers the wait, and onComplete removes it.
                            addRequestToQueue(request);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Only the granted callback is handled. When storage permission is refused, the chain stops
     * with no message.
     */
    private void requestStoragePermission() {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        onCountDownFinish();
                    }

                });
    }

    /**
     * openCamera runs only from the granted callback.
     */
    private void requestCameraPermission() {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        openCamera();
                    }

                });
    }

    /**
     * Runs once storage permission is granted. It prepares the cache directory and then offers
     * gallery or camera as the image source.
     */
    void onCountDownFinish() {
        BdUtils.createCacheDir();

        final PersonalInfoPicturePickDialog dialog = new PersonalInfoPicturePickDialog(this).initView();
        dialog.setAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result comes back as REQUEST_PICK, with the chosen image URI in the
                // result data.
                Intent intent = new Intent("android.intent.action.PICK", null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK);
                dialog.dismiss();
            }
        });
        dialog.setCameraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once. Capture starts only after camera permission is
                // granted.
                requestCameraPermission();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera was told to write to tmpDirPath/avatar.jpg in openCamera. The same
                // file is rebuilt here through the file provider and sent to crop, so the returned
                // intent is not read.
                File file = new File(Consts.tmpDirPath, "avatar.jpg");
                Uri uri = CommonFileProvider.getUriForFile(this, file);
                startCrop(uri);
                break;
            case REQUEST_PICK:
                // If the picker returns no URI, crop cannot start and a toast is shown instead.
                if (data.getData() != null) {
                    startCrop(data.getData());
                } else {
                    ToastUtil.show(PersonalInfoActivity.this, "无法剪切选择图片");
                }
                break;
            case REQUEST_EDIT_IMAGE:
                // Uploads the file at the img_path extra directly, with no crop step.
                String path = data.getStringExtra("img_path");
                uploadImage(path);
                break;
            case 69: // crop result
                Uri outputUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                // The output URI extra is only checked for presence. The uploaded path is the
                // output_img.jpg in tmpDirPath that startCrop asked the cropper to write.
                if (outputUri != null) {
                    uploadImage(Consts.tmpDirPath + "output_img.jpg");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from onCreate and on each PrivacyEvent. The loading dialog is shown before the
     * request is queued, and onComplete dismisses it on success or failure. Errors are otherwise
     * silent.
     */
    private void loadUserInfo() {
        UserInfoGetRequest request = new UserInfoGetRequest();
        request.setRequestListener(new ApiRequestListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo res) {
                // Only a successful response that carries data refreshes the views and the stored
                // account.
                if (res != null && res.success && res.data != null) {
                    fillUserInfo(res.data);
                }
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Exception e) {

            }
        });
        showLoadingDialog();
        addRequestToQueue(request);
    }

    /**
     * The input URI, output URI and target size go as extras. The result returns under request
     * code 69 and is handled in onActivityResult.
     */
    private void startCrop(Uri sourceUri) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
        // A fixed output file, overwritten by every crop.
        bundle.putParcelable("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(Consts.tmpDirPath, "output_img.jpg")));
        putCropSize(bundle);
        intent.setClass(this, BdPhotoCropActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 69);
    }

    private void uploadImage(String path) {
        // The network check runs before the uploading flag is set, so after an offline attempt the
        // avatar row can still be tapped.
        if (!NetUtils.isNetworkConnected(this)) {
            ToastUtil.show(this, "当前网络已断开，请检查后再试");
            return;
        }
        if (imageUploadHelper == null) {
            imageUploadHelper = new ImageUploadHelper(PersonalInfoActivity.this);
            imageUploadHelper.setUploadListener(new ImageUploadHelper.UploadListener() {
                @Override
                public void onUploadStart() {

                }

                @Override
                public void onUploadSuccess(String filePath, String url) {
                    // Stored in the field so that updateAvatar's success callback can load it into
                    // the avatar view.
                    avatarUrl = url;
                    updateAvatar(url);
                }

                @Override
                public void onUploadFailed(String msg) {
                    uploading = false;
                    ToastUtil.show(PersonalInfoActivity.this, msg);
                    dismissLoadingDialog();
                }

                @Override
                public void onUploadEnd() {

                }
            });
        }
        // The loading dialog stays up through the upload and the update request that follows. That
        // request's onComplete dismisses the dialog and clears the flag, while a failed upload
        // clears both itself.
        uploading = true;
        showLoadingDialog("上传中...");
        imageUploadHelper.upload("basedir", path, false);
    }

    private void updateAvatar(String avatarUrl) {
        UserInfoUpdateRequest request = new UserInfoUpdateRequest();
        // When imgType is the avatar type, the request carries the URL with update type 2.
        // Otherwise neither is set before the request is queued.
        if (imgType == IMG_TYPE_AVATAR) {
            request.setAvatar(avatarUrl);
            request.setUpdateType(2);
        }
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData res) {
                if (!res.success) {
                    ToastUtil.show(PersonalInfoActivity.this, res.message);
                    return;
                }
                // Reads the field set in onUploadSuccess, not the parameter. On the upload path
                // both hold the same URL.
                if (!TextUtils.isEmpty(PersonalInfoActivity.this.avatarUrl)) {
                    ImageLoader.with(PersonalInfoActivity.this).load(PersonalInfoActivity.this.avatarUrl).into(getAvatarView());
                    ToastUtil.show(PersonalInfoActivity.this, "上传成功");
                }
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
                uploading = false;
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.show(mContext, e.toString());
            }
        });
        addRequestToQueue(request);

    }

    private void setAvatarImgType(View v) {
        // The avatar row and the avatar image both map to the avatar type. Any other view leaves
        // imgType unchanged.
        if (v == mRLAvatar || v == mIvAvatar) {
            imgType = IMG_TYPE_AVATAR;
        }
    }

    private ImageView getAvatarView() {
        if (imgType == IMG_TYPE_AVATAR) {
            return mIvAvatar;
        }
        return null;
    }

    private void putCropSize(Bundle bundle) {
        float width = 0;
        float height = 0;
        // Example: imgType 1 gives width and height of 750, a square crop. Any other value sends 0
        // for both.
        switch (imgType) {
            case IMG_TYPE_AVATAR:
                height = width = 750;
                break;
        }
        bundle.putFloat("width", width);
        bundle.putFloat("height", height);
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * EventBus delivers each posted PrivacyEvent here on the main thread, and the profile is
     * fetched and filled again.
     */
    public void onEventMainThread(PrivacyEvent event) {
        loadUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads when it restores imgType.
        outState.putInt("current_img_type", imgType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper and drops it, so any later upload call creates a new one.
        if (imageUploadHelper != null) {
            imageUploadHelper.release();
            imageUploadHelper = null;
        }
    }

    void openCamera() {
        // The capture app writes the full image to the provider URI for tmpDirPath/avatar.jpg.
        // onActivityResult later reads that same file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Consts.tmpDirPath, "avatar.jpg");
        Uri uri = CommonFileProvider.getUriForFile(this, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }
}
