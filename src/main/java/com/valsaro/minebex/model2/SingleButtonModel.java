/*
 * What a simple dialog shows: its title, and whether it has two buttons instead of one.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleButtonModel extends MineBexBaseModel {

    @Expose
    @SerializedName("title")
    public String mDialogTitle;

    @Expose
    @SerializedName("is_double_button")
    public boolean mIsDoubleButton;
}
