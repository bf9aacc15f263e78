/*
 * Vertical LinearLayout that stacks BaseMenuItem rows into rounded groups. addItem uses
 * locationType to track where the next row falls in its group. The first row, or the first row
 * after a closed group, is TOP, and later rows are NONE. The row added with isLastOne closes the
 * group as BOTTOM, or as TOP_ALSO_BOTTOM when it is also the first. Rows keep the look chosen when
 * added; notifyDataChanged only asks each item to refresh its own content.
 */
package com.valsaro.beifanli.base.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Item的列表框，支持添加各种自定义的BaseMenuItem
 * 该MenuListView支持上下左右的圆角
 * <p>
 * 在代码中使用：
 * menuListView.addItem(new TextMenuItem(context)) ...
 * <p>
 * 更新内容时，使用notifyDataChanged，更新所有MenuItem的内容
 *
 */
public class MenuListView extends LinearLayout {

    private static final String TAG = "MenuListView";
    //默认高度
    public static final int DEFAULT_HEIGHT = 44;

    //待加入的Item
    private List<BaseMenuItem> items;

    /**
     * Position of a row inside its group; each value selects a background in
     * BaseMenuItem.applyLocation.
     */
    public static final int LOCATION_TYPE_TOP = 0;
    public static final int LOCATION_TYPE_NONE = 1;
    public static final int LOCATION_TYPE_BOTTOM = 2;
    public static final int LOCATION_TYPE_TOP_ALSO_BOTTOM = 3;
    //Item的处理类型
    //通过设置Item前后的LocationType，解决列表的上下左右圆角问题
    private int locationType = LOCATION_TYPE_TOP;
    //上下文对象
    private Context context;

    /**
     * Generated id of the row added last.
     */
    private int lastViewId;

    public MenuListView(Context context) {
        super(context);
        this.init(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * 初始化，设置方向为Vertical
     */
    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.items = new ArrayList<>();
        this.context = context;
    }

    /**
     * 添加Item的方法
     *
     * @param baseMenuItem 待加入的Item
     */
    public void addItem(BaseMenuItem baseMenuItem) {
        addItem(baseMenuItem, false);
    }

    public void addItem(BaseMenuItem baseMenuItem, boolean isLastOne) {
        this.items.add(baseMenuItem);
        if (isLastOne) {
            // Example: adding A, B, then C with isLastOne gives A TOP, B NONE, C BOTTOM; a single
            // item added with isLastOne gets TOP_ALSO_BOTTOM.
            if (locationType == LOCATION_TYPE_TOP) {
                locationType = LOCATION_TYPE_TOP_ALSO_BOTTOM;
            } else {
                locationType = LOCATION_TYPE_BOTTOM;
            }
        }
        baseMenuItem.applyLocation(this.context, locationType);
        // After the row is styled, TOP becomes NONE for the next row, and a closing type resets to
        // TOP so the next row opens a new group.
        if (locationType == LOCATION_TYPE_TOP)
            locationType = LOCATION_TYPE_NONE;
        locationType = locationType == LOCATION_TYPE_BOTTOM || locationType == LOCATION_TYPE_TOP_ALSO_BOTTOM ? LOCATION_TYPE_TOP : locationType;
        //记录最后加入的Item的id
        View itemView = baseMenuItem.itemView;
        // Each row gets a fresh generated id before it is attached.
        itemView.setId(generateViewId());
        lastViewId = itemView.getId();
        this.addView(itemView);
    }

    /**
     * 移除指定的Item
     *
     * @param baseMenuItem 待移除的Item
     */
    public void removeItem(BaseMenuItem baseMenuItem) {
        this.items.remove(baseMenuItem);
        this.removeView(baseMenuItem.itemView);
    }

    /**
     * 更新每个item的内容，需要手动调
     */
    public void notifyDataChanged() {
        // Items are refreshed in the order they were added.
        for (int i = 0; i < items.size(); i++) {
            this.items.get(i).updateContent(this.context);
            Log.i(TAG, "notifyDataChanged: " + this.items.size());
        }
    }

    public void setItemHeight() {

    }
}
