/*
 * Maps feed data objects to RecyclerView view types, creates the matching holder for each view
 * type, and passes data to holders for binding. getViewType must run for an item before
 * createViewHolder is called with its type, because the per-ad view types are recorded in a static
 * set during getViewType. Binding goes through BaseBizHolder.bindData only when both the holder
 * and the data have the expected types.
 */
package com.valsaro.minebex.bizview.util;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.bizview.holder.AutumnHolder;
import com.valsaro.minebex.bizview.holder.BaseBizHolder;
import com.valsaro.minebex.bizview.holder.BundleLineHolder;
import com.valsaro.minebex.bizview.holder.HotSpotAdHolder;
import com.valsaro.minebex.bizview.holder.IconHolder;
import com.valsaro.minebex.bizview.holder.ImageBannerHolder;
import com.valsaro.minebex.bizview.holder.ItemLineHolder;
import com.valsaro.minebex.bizview.holder.PosterHolder;
import com.valsaro.minebex.bizview.holder.ProductViewHolder;
import com.valsaro.minebex.bizview.holder.ThreeBlockAdHolder;
import com.valsaro.minebex.bizview.holder.TitleHolder;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.model.ProductBizModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BizViewHelper {
    // BizModel 中 type 字段的取值
    public static final String POSTER_TYPE_KEY = "type_poster";
    /**
     * The remaining keys are private; only the poster key is used outside this class.
     */
    private static final String TITLE_TYPE_KEY = "type_title";
    private static final String BUNDLE_LINE_TYPE_KEY = "type_bundle_line";
    private static final String ITEM_LINE_TYPE_KEY = "type_item_line";
    private static final String HOTSPOT_AD_TYPE_KEY = "type_hotspot_ad";
    private static final String THREE_BLOCK_AD_TYPE_KEY = "type_three_block_ad";
    private static final String ICON_AD_TYPE_KEY = "type_icon_ad";
    private static final String IMG_BANNER_TYPE_KEY = "type_img_banner";
    private static final String AUTUMN_TYPE_KEY = "type_autumn";

    // 统一的类型
    public static final int PRODUCT_TYPE = 0x10000001;
    /**
     * All fixed view types share the same high bits, so they stay apart from the ad-based types
     * that start at 20000.
     */
    public static final int POSTER_TYPE = 0x10000002;
    public static final int TITLE_TYPE = 0x10000003;
    public static final int BUNDLE_LINE_TYPE = 0x10000004;
    public static final int ITEM_LINE_TYPE = 0x10000005;
    public static final int HOTSPOT_AD_TYPE = 0x10000006;
    public static final int THREE_BLOCK_AD_TYPE = 0x10000007;
    public static final int ICON_AD_TYPE = 0x10000008;
    public static final int IMG_BANNER_TYPE = 0x10000009;

    /**
     * Returned for data that matches no known class or type string; createViewHolder falls back to
     * a divider holder for it.
     */
    private static final int UNKNOWN_VIEW_TYPE = 0xF0000000;

    private static final int BASE_VIEW_TYPE = 0x10000000;   // 基础类型

    /**
     * Static and never cleared: every ad-based view type seen since the class was loaded stays
     * valid for holder creation, shared across all lists.
     */
    private static Set<Integer> autumnViewTypes = new HashSet<>();

    /**
     * ProductBizModel is decided by class alone; a BizModel is decided by its type string, and an
     * unmatched string leaves the unknown type.
     */
    public static <T> int getViewType(T dataBean) {
        int viewType = UNKNOWN_VIEW_TYPE;
        if (dataBean instanceof ProductBizModel) {
            viewType = PRODUCT_TYPE;
        } else if (dataBean instanceof BizModel) {
            String type = ((BizModel) dataBean).type;
            if (type.equals(POSTER_TYPE_KEY)) {
                viewType = POSTER_TYPE;
            } else if (type.equals(TITLE_TYPE_KEY)) {
                viewType = TITLE_TYPE;
            } else if (type.equals(BUNDLE_LINE_TYPE_KEY)) {
                viewType = BUNDLE_LINE_TYPE;
            } else if (type.equals(ITEM_LINE_TYPE_KEY)) {
                viewType = ITEM_LINE_TYPE;
            } else if (type.equals(HOTSPOT_AD_TYPE_KEY)) {
                viewType = HOTSPOT_AD_TYPE;
            } else if (type.equals(THREE_BLOCK_AD_TYPE_KEY)) {
                viewType = THREE_BLOCK_AD_TYPE;
            } else if (type.equals(ICON_AD_TYPE_KEY)) {
                viewType = ICON_AD_TYPE;
            } else if (type.equals(AUTUMN_TYPE_KEY)) {
                // 每个广告位各自一种类型
                viewType = ((BizModel) dataBean).autumnModel.mAdId + 20000;
                // Each ad id gets its own view type so RecyclerView never reuses one ad's holder
                // for another, e.g. mAdId 5 gives 20005. The value is recorded so createViewHolder
                // can recognise it.
                autumnViewTypes.add(viewType);
            } else if (type.equals(IMG_BANNER_TYPE_KEY)) {
                viewType = IMG_BANNER_TYPE;
            }
        }
        return viewType;
    }

    @Deprecated
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parentView, int viewType) {
        return createViewHolder(parentView, viewType, null);
    }

    /**
     * componentsExposedTrackMap is keyed by holder class; only the icon and ad holders receive
     * their entry, and a null map gives them null.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parentView, int viewType, Map<Class, Map<String, Object>> componentsExposedTrackMap
    ) {
        if (viewType == PRODUCT_TYPE) {
            return ProductViewHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == POSTER_TYPE) {
            return PosterHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == BUNDLE_LINE_TYPE) {
            return BundleLineHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == ITEM_LINE_TYPE) {
            return ItemLineHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == TITLE_TYPE) {
            return TitleHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == HOTSPOT_AD_TYPE) {
            return HotSpotAdHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == THREE_BLOCK_AD_TYPE) {
            return ThreeBlockAdHolder.create(parentView.getContext(), parentView);
        }
        if (viewType == ICON_AD_TYPE) {
            // The third argument is passed as null here.
            return IconHolder.create(parentView.getContext(), parentView, null, componentsExposedTrackMap == null ? null : componentsExposedTrackMap.get(IconHolder.class));
        }
        // Checked through the set filled by getViewType, because these types vary per ad id and
        // cannot be matched against a constant.
        if (autumnViewTypes.contains(viewType)) {
            return AutumnHolder.create(parentView.getContext(), parentView, componentsExposedTrackMap == null ? null : componentsExposedTrackMap.get(AutumnHolder.class));
        }
        if (viewType == IMG_BANNER_TYPE) {
            return ImageBannerHolder.create(parentView.getContext(), parentView);
        }
        // Any unrecognised type, including the unknown type or an ad type never seen by
        // getViewType, gets a divider holder instead of failing.
        return BundleLineHolder.create(parentView.getContext(), parentView);
    }

    @Deprecated
    public static <T> void bindViewHolder(RecyclerView.ViewHolder viewHolder, T dataBean) {
        if (!(viewHolder instanceof BaseBizHolder)) {
            return;
        }

        if (!(dataBean instanceof IBaseBizModel)) {
            return;
        }

        ((BaseBizHolder) viewHolder).bindData((IBaseBizModel) dataBean,-1);
    }

    /**
     * Same type guards as the deprecated form, but passes the real adapter position to bindData.
     */
    public static <T> void bindViewHolder(RecyclerView.ViewHolder viewHolder, T dataBean,int position) {
        if (!(viewHolder instanceof BaseBizHolder)) {
            return;
        }

        if (!(dataBean instanceof IBaseBizModel)) {
            return;
        }

        ((BaseBizHolder) viewHolder).bindData((IBaseBizModel) dataBean,position);
    }
}
