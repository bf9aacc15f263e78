/*
 * Carries the parsed selector arguments in public mutable fields with no logic or checks, so null
 * lists and any column count pass through unchanged.
 */
package com.calnerex.beidai.picker.model;

import java.util.List;

/**
 * 通用 selector 的数据（bdSelect 的参数整体映射而来）：标题、按钮文字、当前选中值（每列一个）和每列的选项。
 */
public class SelectData {

    public String title;
    public String cancelText;
    public String confirmText;
    public List<Object> selectedValue;
    public List<List<Item>> cols;

    public static class Item {
        public String title;
        public Object value;
    }
}
