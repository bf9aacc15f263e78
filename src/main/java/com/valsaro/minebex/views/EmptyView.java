/*
 * Shows one of two faces for a screen: a loading indicator, or a result panel with an image, a
 * main line, a sub line and an action button. Construction inflates the layout, applies look
 * settings from the ViewConfigBuilder singleton, and reads one image resource ID per state from
 * XML attributes. Callers then switch faces with resetAsFetching or with the
 * resetAsEmpty/resetAsFailed family, all of which end in resetWithState; the integer overloads
 * first turn string resource IDs into text. A registered FetchingListener hears when loading
 * starts and when the view is set GONE.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.basesdk.R;

/**
 * State codes work like this: 0 selects the failure image and the retry button, the negative
 * constants pick a per-state image from the XML attributes, and any other value is used directly
 * as a drawable resource ID.
 */
public class EmptyView extends LinearLayout {
    // 缺省文本
    public static final int NO_TEXT_RES = -1;

    // 请求失败
    public static final int EMPTY_FAIL = 0;
    // 不显示图片
    public static final int EMPTY_IMAGE_GONE = -1;
    // 通用空view
    public static final int EMPTY_COMMON = -2;
    // 订单为空
    public static final int EMPTY_ORDER = -3;
    // 购物车为空
    public static final int EMPTY_CART = -4;
    // 消息为空
    public static final int EMPTY_MESSAGE = -5;
    // 现金余额为空
    public static final int EMPTY_CASH = -6;
    // 贝壳为空
    public static final int EMPTY_SHELL = -7;
    // 提问为空
    public static final int EMPTY_ASK = -8;
    // 身份列表为空
    public static final int EMPTY_IDENTITY = -9;
    // 搜索结果为空
    public static final int EMPTY_SEARCH = -10;
    // 收藏为空
    public static final int EMPTY_COLLECTION = -11;
    // 足迹为空
    public static final int EMPTY_FOOTPRINT = -12;
    // 内容为空
    public static final int EMPTY_CONTENT = -13;
    // 粉丝为空
    public static final int EMPTY_FANS = -14;
    // 账单为空
    public static final int EMPTY_BILL = -15;

    /**
     * Handed to the image view only once, in initView, so it must be assigned before an EmptyView
     * is constructed; later assignments do not reach views that already exist.
     */
    public static ResourceImageView.ImageResourceSetter sImageResourceSetter;

    private CustomImageView emptyImage;
    private TextView descText;
    private TextView subDescText;
    private Button actionButton;

    /**
     * Drawable IDs read from the XML attributes, one for each state code; they stay 0 when the
     * view is built without attributes or a default style.
     */
    private int errorImageRes;
    private int emptyImageRes;

    private int orderImageRes;
    private int cartImageRes;
    private int messageImageRes;
    private int cashImageRes;
    private int shellImageRes;
    private int askImageRes;
    private int identityImageRes;
    private int searchImageRes;
    private int collectionImageRes;
    private int footprintImageRes;
    private int contentImageRes;
    private int fansImageRes;
    private int billImageRes;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this view as the root attaches the children directly to it, which is why
        // the findViewById lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);

        loadingView = findViewById(R.id.empty_loading);
        // ViewConfigBuilder values are shared by every EmptyView; -1 means the setting is left
        // unset.
        if(ViewConfigBuilder.getInstance().requestCode!=-1){
            loadingView.setBackgroundResource(ViewConfigBuilder.getInstance().requestCode);
        }
        if (ViewConfigBuilder.getInstance().height != -1 && ViewConfigBuilder.getInstance().width != -1) {
            // height becomes the left and right padding and width becomes the top and bottom
            // padding; neither is applied unless both are set.
            loadingView.setPadding(ViewConfigBuilder.getInstance().height, ViewConfigBuilder.getInstance().width, ViewConfigBuilder.getInstance().height, ViewConfigBuilder.getInstance().width);
        }
        loadingText = (TextView) findViewById(R.id.text_loading);
        // maxCount is applied as a text size in dip.
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewConfigBuilder.getInstance().maxCount);
        loadingText.setVisibility(ViewConfigBuilder.getInstance().enabled?View.VISIBLE:View.GONE);
        oldContentView = findViewById(R.id.empty_old_content);
        emptyImage = (CustomImageView) findViewById(R.id.img_empty);
        emptyImage.setImageResourceSetter(sImageResourceSetter);
        descText = (TextView) findViewById(R.id.tv_empty);
        subDescText = (TextView) findViewById(R.id.tv_empty_sub);
        actionButton = (Button) findViewById(R.id.btn_empty);
        // Without attributes or a default style the typed array is skipped, so every image ID
        // stays 0 and the text sizes keep the layout's values.
        if (attrs != null || defStyleAttr > 0) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView,
                    defStyleAttr, 0);
            int w = a.getDimensionPixelOffset(R.styleable.EmptyView_empty_img_width, 0);
            int h = a.getDimensionPixelOffset(R.styleable.EmptyView_empty_img_height, 0);
            // If only one dimension is set, the other becomes WRAP_CONTENT; for example width 80px
            // with height unset gives 80 x WRAP_CONTENT. If both are unset, the layout's own
            // params are kept.
            if (w != 0 || h != 0) {
                w = w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : w;
                h = h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                emptyImage.setLayoutParams(lp);
            }

            int descSize = a.getDimensionPixelOffset(R.styleable.EmptyView_empty_desc_size, 0);
            // A size of 0 means the attribute is absent and the layout's size is kept; set sizes
            // are applied in pixels because getDimensionPixelOffset has already converted them.
            if (descSize > 0) {
                descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
            }

            int descSubSize = a.getDimensionPixelOffset(R.styleable.EmptyView_empty_desc_sub_size, 0);
            if (descSubSize > 0) {
                subDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSubSize);
            }

            int btnSize = a.getDimensionPixelOffset(R.styleable.EmptyView_empty_btn_size, 0);
            if (btnSize > 0) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
            }

            errorImageRes = a.getResourceId(R.styleable.EmptyView_empty_error_img, 0);
            emptyImageRes = a.getResourceId(R.styleable.EmptyView_empty_emp_img, 0);
            orderImageRes = a.getResourceId(R.styleable.EmptyView_empty_order, 0);
            cartImageRes = a.getResourceId(R.styleable.EmptyView_empty_cart, 0);
            messageImageRes = a.getResourceId(R.styleable.EmptyView_empty_message, 0);
            cashImageRes = a.getResourceId(R.styleable.EmptyView_empty_cash, 0);
            shellImageRes = a.getResourceId(R.styleable.EmptyView_empty_shell, 0);
            askImageRes = a.getResourceId(R.styleable.EmptyView_empty_ask, 0);
            identityImageRes = a.getResourceId(R.styleable.EmptyView_empty_identity, 0);
            searchImageRes = a.getResourceId(R.styleable.EmptyView_empty_search, 0);
            collectionImageRes = a.getResourceId(R.styleable.EmptyView_empty_collection, 0);
            footprintImageRes = a.getResourceId(R.styleable.EmptyView_empty_footprint, 0);
            contentImageRes = a.getResourceId(R.styleable.EmptyView_empty_content, 0);
            fansImageRes = a.getResourceId(R.styleable.EmptyView_empty_fans, 0);
            billImageRes = a.getResourceId(R.styleable.EmptyView_empty_bill, 0);
            // Recycled after the last read; the array must not be used afterwards.
            a.recycle();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also fires when an ancestor turns GONE, because changedView can be a parent; a
        // change to INVISIBLE does not notify.
        if (visibility == GONE && fetchingListener != null) {
            fetchingListener.onHidden();
        }
    }

    public interface FetchingListener {
        void onHidden();

        void onFetchingStarted();
    }
    /**
     * Notified from onVisibilityChanged and resetAsFetching; when it is null, no callbacks are
     * made.
     */
    private FetchingListener fetchingListener;

    public void resetAsFetchingListener(FetchingListener listener) {
        fetchingListener = listener;
    }

    private View loadingView;
    private View oldContentView;
    private TextView loadingText;
    public void resetAsFetching() {
        setVisibility(View.VISIBLE);
        // Clears the click handler left by an earlier empty or failed state, so taps during
        // loading do not run it again.
        setOnClickListener(null);
        loadingView.setVisibility(View.VISIBLE);
        // loadingView and oldContentView are always toggled in opposite directions; resetWithState
        // does the reverse.
        oldContentView.setVisibility(View.GONE);
        if (fetchingListener != null) {
            fetchingListener.onFetchingStarted();
        }
    }

    public void resetAsFailed(View.OnClickListener listener) {
        // Trace: state 0 gives the error image, description 0 becomes the built-in failure text,
        // sub text 0 becomes the load_failed_stub string, and the button ID -1 gives no button
        // text, so resetWithState takes its state 0 branch and shows the retry button.
        reset(0, 0, 0, NO_TEXT_RES, listener);
    }
    public void resetAsEmpty(int btn, int desc, View.OnClickListener listener) {
        // The sub text is always hidden here through NO_TEXT_RES, and the common empty image is
        // used.
        reset(EMPTY_COMMON, btn, NO_TEXT_RES, desc, listener);
    }
    public void resetAsEmpty(String description, int btn, View.OnClickListener listener) {
        reset(EMPTY_COMMON, description, NO_TEXT_RES, btn, listener);
    }
    public void resetAsEmpty(String description, String sub_description, String btnText, View.OnClickListener listener) {
        // Uses the common empty image; null or empty strings hide their view.
        resetAsEmpty(EMPTY_COMMON, description, sub_description, btnText, listener);
    }
    /**
     * 调此方法时副文本使用 -1，不显示副文本
     */
    public void resetAsEmpty(int imageRes, int btn, int desc, View.OnClickListener listener) {
        reset(imageRes, btn, NO_TEXT_RES, desc, listener);
    }
    /**
     * imageRes 为 EMPTY_ 常量时使用对应的缺省图片，EMPTY_IMAGE_GONE 时隐藏图片，
     * 否则直接作为图片资源使用
     */
    public void resetAsEmpty(int imageRes, int btn, int sub_desc, int desc, View.OnClickListener listener) {
        reset(imageRes, btn, sub_desc, desc, listener);
    }
    public void resetAsEmpty(int imageRes, String description, String sub_description, String btnText, View.OnClickListener listener) {
        // The string overload skips all resource lookups and goes straight to resetWithState.
        resetWithState(imageRes, description, sub_description, btnText, listener);
    }

    /**
     * An ID of 0 is replaced by the built-in failure text, and a positive ID is looked up as a
     * string resource.
     */
    @Deprecated
    public EmptyView reset(int state, int description, int sub_description, int btn, View.OnClickListener listener) {
        // description < 0 将会隐藏缺省文字
        String desc = description < 0 ? null :
                (description == 0 ? "连接失败" : getContext().getString(description));
        return reset(state, desc, sub_description, btn, listener);
    }

    /**
     * A button ID of 0 or less gives no button text. A sub text ID of 0 falls back to the
     * load_failed_stub string. The returned view allows calls to be chained.
     */
    @Deprecated
    public EmptyView reset(int state, String description, int sub_description, int btn, View.OnClickListener listener) {
        // sub_description < 0 将会隐藏副文字
        String btnRes = btn > 0 ? getContext().getString(btn) : null;
        String sub_desc = sub_description < 0 ? null : sub_description == 0 ? getContext().getString(R.string.load_failed_stub) : getContext().getString(sub_description);
        return resetWithState(state, description, sub_desc, btnRes, listener);
    }

    /**
     * Every result state passes through here: the loading view is hidden and the content shown,
     * then the image, texts and button are set from the arguments, and the method returns this.
     */
    private EmptyView resetWithState(int state, String description, String sub_description, String btnText, View.OnClickListener listener) {
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        oldContentView.setVisibility(View.VISIBLE);
        // Every state except EMPTY_IMAGE_GONE shows the image, even when the matching attribute
        // was not set and its ID is therefore 0.
        if (state == EMPTY_IMAGE_GONE) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            switch (state) {
                case EMPTY_ORDER:
                    emptyImage.setImageResource(orderImageRes);
                    break;
                case EMPTY_CART:
                    emptyImage.setImageResource(cartImageRes);
                    break;
                case EMPTY_MESSAGE:
                    emptyImage.setImageResource(messageImageRes);
                    break;
                case EMPTY_CASH:
                    emptyImage.setImageResource(cashImageRes);
                    break;
                // 0 is the EMPTY_FAIL code, the request-failed state.
                case 0:
                    emptyImage.setImageResource(errorImageRes);
                    break;
                case EMPTY_SHELL:
                    emptyImage.setImageResource(shellImageRes);
                    break;
                case EMPTY_ASK:
                    emptyImage.setImageResource(askImageRes);
                    break;
                case EMPTY_IDENTITY:
                    emptyImage.setImageResource(identityImageRes);
                    break;
                case EMPTY_SEARCH:
                    emptyImage.setImageResource(searchImageRes);
                    break;
                case EMPTY_COLLECTION:
                    emptyImage.setImageResource(collectionImageRes);
                    break;
                case EMPTY_FOOTPRINT:
                    emptyImage.setImageResource(footprintImageRes);
                    break;
                case EMPTY_CONTENT:
                    emptyImage.setImageResource(contentImageRes);
                    break;
                case EMPTY_FANS:
                    emptyImage.setImageResource(fansImageRes);
                    break;
                case EMPTY_BILL:
                    emptyImage.setImageResource(billImageRes);
                    break;
                case EMPTY_COMMON:
                    emptyImage.setImageResource(emptyImageRes);
                    break;
                default:
                    // A value that matches no constant is used as a drawable resource ID; for
                    // example, passing R.drawable.foo as the state shows that drawable.
                    emptyImage.setImageResource(state);
                    break;
            }
        }

        // Both null and "" hide the view; a hidden view keeps its old text but does not show it.
        if (TextUtils.isEmpty(description)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(description);
        }

        if (TextUtils.isEmpty(sub_description)) {
            subDescText.setVisibility(View.GONE);
        } else {
            subDescText.setVisibility(View.VISIBLE);
            subDescText.setText(sub_description);
        }

        // Explicit button text takes priority: only the button gets the listener, and the whole
        // view's listener is cleared.
        if (!TextUtils.isEmpty(btnText)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(btnText);
            actionButton.setOnClickListener(listener);
            setOnClickListener(null);
        } else if (state == 0) {
            // Failed state without button text: a retry label is shown, and both the button and
            // the whole view call the listener.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("重新加载");
            actionButton.setOnClickListener(listener);
            setOnClickListener(listener);
        } else {
            // With no button, a tap anywhere on the view calls the listener, which may be null.
            actionButton.setVisibility(View.GONE);
            setOnClickListener(listener);
        }

        return this;
    }
}
