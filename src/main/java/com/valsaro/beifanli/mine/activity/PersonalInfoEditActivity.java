/*
 * Lets the user edit either a nickname or a WeChat ID, chosen by the edit-type extra, and in
 * WeChat mode also pick, crop and upload a QR code image. Text entry is capped by a width filter,
 * and saving sends a UserInfoUpdateRequest; on success it posts a UserInfoChangedEvent and closes
 * the screen after a delay through the NoLeakHandler. The QR flow runs permission check, picker
 * dialog, gallery or camera, crop screen (request code 69), image upload, then a second update
 * request carrying the remote URL. The uploading flag is shared across these steps so a new pick
 * is refused while one is in flight.
 */
package com.valsaro.beifanli.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.crop.BdPhotoCropActivity;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.base.utils.ImageUploadHelper;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.R2;
import com.valsaro.beifanli.mine.dialog.PersonalInfoPicturePickDialog;
import com.valsaro.beifanli.mine.event.UserInfoChangedEvent;
import com.valsaro.beifanli.mine.request.UserInfoUpdateRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Implements the handler callback so messages sent through handler reach handleMessage, which
 * finishes the activity.
 */
@PageTag("昵称编辑")
public class PersonalInfoEditActivity extends BaseBeigouActivity implements NoLeakHandler.MessageHandler {
    /**
     * Callers pass the initial text in EXTRA_CONTENT, choose the mode by setting EXTRA_EDIT_TYPE
     * to EDIT_TYPE_NICK or EDIT_TYPE_WECHAT, and may pass an existing QR code URL in EXTRA_QRCODE.
     */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EDIT_TYPE = "edit_type";
    public static final String EDIT_TYPE_NICK = "nick";
    public static final String EDIT_TYPE_WECHAT = "wechat";
    public static final String EXTRA_QRCODE = "qrcode";

    @BindView(R2.id.hb_topbar)
    HBTopbar mHbTopBar;
    @BindView(R2.id.edt_info)
    EditText mEtInfo;
    @BindView(R2.id.iv_delete)
    View mBtnDelete;
    @BindView(R2.id.rl_qrcode)
    RelativeLayout mRlQrcode;
    @BindView(R2.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R2.id.iv_add)
    ImageView mIvAdd;

    /**
     * Read once in initEditor; any value other than the two constants keeps the default title and
     * an empty hint, and makes submitInfo queue a request with no field or update type set.
     */
    private String editType;
    /**
     * URL of the current QR code: starts from the extra and is replaced only after the server
     * accepts an upload. Saving in WeChat mode is refused while it is empty.
     */
    private String qrcode;

    private NoLeakHandler handler;
    /**
     * Kept so that a repeated save can finish the previous pending request before a new one is
     * queued.
     */
    private UserInfoUpdateRequest updateRequest;
    //是否正在上传图片
    private boolean uploading;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_personal_info_edit_nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditor();
    }

    private void initEditor() {
        Intent intent = getIntent();
        editType = intent.getStringExtra(EXTRA_EDIT_TYPE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        qrcode = intent.getStringExtra(EXTRA_QRCODE);
        // Used only by submitInfo, to schedule the delayed finish.
        handler = new NoLeakHandler(this);

        String defValue = "个人资料";
        String title = defValue;
        String editHint = "";

        if (EDIT_TYPE_NICK.equals(editType)) {
            mEtInfo.setInputType(InputType.TYPE_CLASS_TEXT);
            title = "昵称";
            editHint = "请输入12个以内的字符";
        } else if (EDIT_TYPE_WECHAT.equals(editType)) {
            mEtInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            title = "我的微信号";
            editHint = "输入微信号";
        }

        mEtInfo.setHint(editHint);
        // Puts the cursor after any prefilled text; null or empty content is skipped so the hint
        // shows.
        if (!TextUtils.isEmpty(content)) {
            mEtInfo.setText(content);
            mEtInfo.setSelection(content.length());
        }

        // Rejects an insertion whose width plus the current text's width reaches 12 or more. For
        // example, existing "abcdefghij" (10) plus "a" (1) gives 11 and is kept, but the same text
        // plus one Chinese character (2) gives 12 and is dropped. Returning "" drops the whole
        // inserted text, and null keeps it. The width of dest counts the whole current text,
        // including any range being replaced. The filter applies in both modes.
        mEtInfo.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                double strLen = getTextWidth(dest.toString());// 原字符串长度
                double insertLen = getTextWidth(source.toString());// 输入字符长度
                if ((strLen + insertLen) >= 12) {
                    return "";
                }
                return null;
            }
        }});

        mHbTopBar.setTitle(title);
        mHbTopBar.setRightSubTitle("保存", new HBTopbar.OnClickListener() {
            @Override
            public void onTopbarClick(View v) {
                // Empty text blocks saving in both modes; any mode other than nick gets the WeChat
                // message.
                if (TextUtils.isEmpty(mEtInfo.getText())) {
                    String tip = EDIT_TYPE_NICK.equals(editType) ? "请输入昵称" : "请正确填写你的微信号";
                    ToastUtil.show(mContext, tip);
                    return;
                }

                // WeChat mode also needs a QR code URL, either from the intent or from a
                // successful upload.
                if (EDIT_TYPE_WECHAT.equals(editType) && TextUtils.isEmpty(qrcode)) {
                    ToastUtil.show(mContext, "请上传你的微信二维码");
                    return;
                }

                submitInfo();
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInfo.setText("");
            }
        });

        mEtInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while the field has text.
                mBtnDelete.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The QR row is shown only in WeChat mode, and the add icon only while no QR code exists
        // yet.
        BdUtils.setVisibleOrGone(mRlQrcode, EDIT_TYPE_WECHAT.equals(editType));
        if (!TextUtils.isEmpty(qrcode)) {
            ImageLoadUtils.loadImageDefault(this, qrcode, mIvIcon);
            BdUtils.setVisibleOrGone(mIvAdd, false);
        } else {
            BdUtils.setVisibleOrGone(mIvAdd, true);
        }

        // A tap on the QR image starts the pick flow unless an upload is in progress.
        mIvIcon.setOnClickListener((view) -> onIconClick(view));
    }

    private void onIconClick(View view) {
        if (uploading) {
            ToastUtil.show(this, "上传中，请稍后...");
            return;
        }

        // Asks for storage permission; the picker dialog opens only if it is granted.
        onCountDownFinish();
    }

    /**
     * Counts each char above code 255 as 2 and every other char as 1, so "ab中" gives 1 + 1 + 2 = 4
     * and "" gives 0. It works on UTF-16 units, so a surrogate pair adds 4.
     */
    public double getTextWidth(String text) {
        double length = 0f;
        for (int i = 0; i < text.length(); i++) {
            int ascii = text.charAt(i);
            if (ascii > 255) {
                length += 2.0;
            } else {
                length += 1.0;
            }
        }
        return length;
    }


    /**
     * Request codes for startActivityForResult; the crop screen uses the literal 69 instead.
     */
    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_PICK_PHOTO = 1002;
    public static final int REQUEST_PREVIEW_PHOTO = 1003;
    public static final int DEFAULT_FLAG = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, including those from the crop screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Gallery result: the returned content URI is cropped, or a toast is shown if no URI
            // came back.
            case REQUEST_PICK_PHOTO:
                if (data.getData() != null) {
                    startCrop(data.getData());
                } else {
                    ToastUtil.show(this, "无法剪切选择图片");
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // openCamera told the camera to write qrcode.jpg in the temp dir, so the same
                // file's provider URI is rebuilt here; the result intent is not read.
                Uri uri = CommonFileProvider.getUriForFile(this, new File(Consts.tmpDirPath, "qrcode.jpg"));
                startCrop(uri);
                break;
            //上传图片
            case REQUEST_PREVIEW_PHOTO:
                // This result carries a local file path under "img_path", which is uploaded
                // directly without cropping.
                String path = data.getStringExtra("img_path");
                uploadImage(path);
                break;
            default:
                break;
        }

        // 裁剪页返回
        if (requestCode == 69) {
            // The returned URI only signals that cropping succeeded; the upload reads the fixed
            // output file that startCrop named.
            Uri urlPath = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            if (urlPath != null) {
                uploadImage(Consts.tmpDirPath + "output_img.jpg"); //照片保存到本地路径
            }
        }
    }

    /**
     * Sends the input URI, the output file output_img.jpg in the temp dir and a 750×750 size to
     * BdPhotoCropActivity under request code 69. The result is handled after the switch in
     * onActivityResult.
     */
    private void startCrop(Uri imageUri) {
        Intent intent = new Intent();
        Bundle bundleCrop = new Bundle();
        bundleCrop.putParcelable("com.yalantis.ucrop.InputUri", imageUri);
        bundleCrop.putParcelable("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(Consts.tmpDirPath, "output_img.jpg")));
        float width = 750.0f;
        float height = 750.0f;
        bundleCrop.putFloat("width", width);
        bundleCrop.putFloat("height", height);
        intent.setClass(PersonalInfoEditActivity.this, BdPhotoCropActivity.class);
        intent.putExtras(bundleCrop);
        PersonalInfoEditActivity.this.startActivityForResult(intent, 69);
    }

    /**
     * Created lazily on the first upload and then reused, so its listener is attached only once.
     */
    private ImageUploadHelper imageUploadHelper;

    //上传图片并显示
    private void uploadImage(String path) {
        // This check runs before uploading is set, so an attempt while offline leaves the flag
        // unchanged.
        if (!NetUtils.isNetworkConnected(this)) {
            ToastUtil.show(this, "当前网络已断开，请检查后再试");
            return;
        }
        if (imageUploadHelper == null) {
            imageUploadHelper = new ImageUploadHelper(this);
            imageUploadHelper.setUploadListener(new ImageUploadHelper.UploadListener() {
                @Override
                public void onUploadStart() {
                }

                @Override
                public void onUploadSuccess(String localPath, String remoteUrl) {
                    // A successful upload does not clear uploading or dismiss the dialog;
                    // onComplete in updateAvatar does that once the server update ends.
                    updateAvatar(remoteUrl);//更新微信二维码
                }

                @Override
                public void onUploadEnd() {
                }

                @Override
                public void onUploadFailed(String filePath) {
                    // The failure path resets the flag and the dialog itself, because no update
                    // request follows it.
                    uploading = false;
                    ToastUtil.show(PersonalInfoEditActivity.this, filePath);
                    dismissLoadingDialog();
                }
            });
        }
        // The flag is set before the upload starts. It is cleared on upload failure or when the
        // following update request completes.
        uploading = true;
        showLoadingDialog("上传中...");
        imageUploadHelper.upload("beiimg", path, false);
    }

    /**
     * Sends update type 4 with the uploaded URL. On server success it stores the URL, shows the
     * image (or a placeholder colour plus the add icon when the URL is empty), and posts
     * UserInfoChangedEvent one second later through the edit field's message queue.
     */
    private void updateAvatar(final String url) {
        UserInfoUpdateRequest request = new UserInfoUpdateRequest();
        request.setWxQrcode(url);
        request.setUpdateType(4);
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData result) {
                // qrcode changes only on reported success, so a rejected update keeps the previous
                // image and the save rule unchanged.
                if (result.success) {
                    qrcode = url;
                    if (!TextUtils.isEmpty(qrcode)) {
                        ImageLoader.with(PersonalInfoEditActivity.this)
                                .load(qrcode)
                                .into(mIvIcon);
                        ToastUtil.show(PersonalInfoEditActivity.this, "上传成功");
                        BdUtils.setVisibleOrGone(mIvAdd, false);
                    } else {
                        ImageLoader.with(PersonalInfoEditActivity.this)
                                .loadResource(R.color.color_F5F4F4)
                                .into(mIvIcon);
                        ToastUtil.show(PersonalInfoEditActivity.this, "删除成功");
                        BdUtils.setVisibleOrGone(mIvAdd, true);
                    }
                    mEtInfo.postDelayed(() -> {
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                    }, 1000);
                } else {
                    ToastUtil.show(PersonalInfoEditActivity.this, result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.show(mContext, e.toString());
            }

            @Override
            public void onComplete() {
                // Ends the upload state whether the update succeeded or failed.
                dismissLoadingDialog();
                uploading = false;
            }
        });
        addRequestToQueue(request);
    }

    /**
     * Only onGranted is handled, so a denied storage permission does nothing here.
     */
    void onCountDownFinish() {
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        showPicturePickDialog();
                    }
                });
    }

    private void requestCameraPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The camera opens only after CAMERA permission is granted.
                        openCamera();
                    }
                });
    }

    void showPicturePickDialog() {
        BdUtils.createCacheDir();
        PersonalInfoPicturePickDialog dialog = new PersonalInfoPicturePickDialog(this).initView();
        // 设置图库监听
        dialog.setAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery option: an image-only ACTION_PICK whose result comes back under
                // REQUEST_PICK_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                dialog.dismiss();
            }
        });

        dialog.setCameraListener((view) -> onCameraOptionClick(dialog, view));

        dialog.show();
    }

    private void onCameraOptionClick(PersonalInfoPicturePickDialog dialog, View view) {
        // The dialog closes at once; the camera opens later from the permission callback.
        requestCameraPermission();
        dialog.dismiss();
    }

    /**
     * 拍照
     */
    void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to qrcode.jpg through a provider URI. onActivityResult rebuilds the same
        // URI for cropping, so the two file names must stay in sync.
        Uri photoUri = CommonFileProvider.getUriForFile(this, new File(Consts.tmpDirPath, "qrcode.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void submitInfo() {
        // An earlier save that has not finished is finished before it is replaced, so only one
        // save request is tracked at a time.
        if (updateRequest != null && !updateRequest.isFinish()) {
            updateRequest.finish();
        }
        updateRequest = new UserInfoUpdateRequest();
        // Surrounding whitespace is trimmed before the text is sent.
        String content = mEtInfo.getText().toString().trim();
        // Update type 1 carries the nickname and 3 the WeChat ID; updateAvatar uses 4 for the QR
        // code.
        if (EDIT_TYPE_NICK.equals(editType)) {
            updateRequest.setNick(content);
            updateRequest.setUpdateType(1);
        } else if (EDIT_TYPE_WECHAT.equals(editType)) {
            updateRequest.setWxNo(content);
            updateRequest.setUpdateType(3);
        }
        updateRequest.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onSuccess(CommonData result) {
                // The server message is shown whether or not the save succeeded. On success the
                // event is posted at once and the activity closes 1.5 s later via handleMessage.
                if (result != null) {
                    ToastUtil.show(PersonalInfoEditActivity.this, result.message);

                    if (result.success) {
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                        handler.sendEmptyMessageDelayed(0, 1500);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.show(mContext, e.toString());
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }
        });
        addRequestToQueue(updateRequest);
        // The loading dialog is shown after queuing and dismissed in onComplete for any outcome.
        showLoadingDialog();
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message finishes the activity; submitInfo sends one only after a successful save.
        finish();
    }

    @Override
    protected boolean enableSwipeBack() {
        // Returning false turns off the base class's swipe-back for this page.
        return false;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }
}
