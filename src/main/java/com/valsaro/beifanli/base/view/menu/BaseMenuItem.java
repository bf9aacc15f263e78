/*
 * Base for one row of a menu list. The constructor inflates a shared RelativeLayout row and
 * appends whatever the subclass builds in createView, so fields a subclass sets there are ready
 * once super returns. The title and icon setters only store values and return the subclass type
 * for chaining. They take effect when applyLocation runs, which MenuListView calls while adding
 * the row. The click listener is also put straight on the row. applyLocation then picks the
 * background, divider and bottom margin from the row's position in its group.
 */
package com.valsaro.beifanli.base.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.utils.BdUtils;

/**
 * Menu模块的基类
 * 该基类支持后期扩展，可自定义样式的Item作为MenuListView的Item
 */
public abstract class BaseMenuItem<T extends BaseMenuItem> {

    //title的ResId
    private int titleResId;
    //普通的title
    private String title;
    //背景图的ResId
    private int iconResId;
    /**
     * Stored and returned only; neither the constructor nor applyLocation reads it.
     */
    private int viewResId;
    //item的Click事件
    private View.OnClickListener clickListener;
    /**
     * Root of the row; subclasses inflate their content against it, and MenuListView adds it as
     * its own child.
     */
    protected ViewGroup itemView;

    public T setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
        }
        // Unchecked cast that relies on T being the subclass itself, as in RightArrowMenuItem
        // extends BaseMenuItem<RightArrowMenuItem>.
        return (T) this;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public T setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return (T)this;
    }

    public T setTitle(String title) {
        this.title = title;
        return (T)this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public T setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return (T)this;
    }

    public int getViewResId() {
        return viewResId;
    }

    public T setViewResId(int viewResId) {
        this.viewResId = viewResId;
        return (T)this;
    }

    public BaseMenuItem(Context context) {
        // A throwaway LinearLayout is passed as parent with attachToRoot false, so the root gets
        // LinearLayout params from its XML, which applyLocation casts to MarginLayoutParams.
        itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.menu_item_view,
                new LinearLayout(context), false);
        // createView runs inside this constructor, before the subclass constructor body, so
        // subclasses must build their views and set their fields there.
        View view = createView(context);
        itemView.addView(view);
    }

    public void applyLocation(Context context, int locationType) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Height is forced to MenuListView.DEFAULT_HEIGHT dp, whatever the layout file says.
        layoutParams.height = BdUtils.dpToPx(context, MenuListView.DEFAULT_HEIGHT);
        View icon = itemView.findViewById(R.id.vIcon);
        // An icon id of 0 or less hides the icon with GONE, so it takes no space.
        if (iconResId <= 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setBackgroundResource(iconResId);
        }
        TextView title = itemView.findViewById(R.id.vTitle);
        // A positive titleResId wins over the plain title string; with neither set, the text is
        // null and shows empty.
        title.setText(titleResId > 0 ? context.getResources().getString(titleResId) : this.title);
        itemView.setOnClickListener(clickListener);

        //设置item的背景图
        if (locationType == MenuListView.LOCATION_TYPE_TOP) {
            // TOP rows get the top background and keep their divider, NONE rows get plain white,
            // and an unknown type leaves the background unchanged.
            itemView.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_top_bg));
        } else if (locationType == MenuListView.LOCATION_TYPE_NONE) {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (locationType == MenuListView.LOCATION_TYPE_BOTTOM) {
            itemView.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_bottom_bg));
            // A group's last row hides its divider and gets a 12 dp gap below it before the next
            // group.
            itemView.findViewById(R.id.vDivider).setVisibility(View.GONE);
            layoutParams.bottomMargin = BdUtils.dpToPx(context, 12);
        } else if (locationType == MenuListView.LOCATION_TYPE_TOP_ALSO_BOTTOM) {
            itemView.setBackground(context.getResources().getDrawable(R.drawable.menu_list_item_top_also_bottom_bg));
            itemView.findViewById(R.id.vDivider).setVisibility(View.GONE);
            layoutParams.bottomMargin = BdUtils.dpToPx(context, 12);
        }
        // Setting the params back applies the changed height and margin.
        itemView.setLayoutParams(layoutParams);
    }

    //Item更新内容的接口
    public abstract void updateContent(Context context);

    //当创建View的时候，调用该接口，创建布局
    public abstract View createView(Context context);

}
