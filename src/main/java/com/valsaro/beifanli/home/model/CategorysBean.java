/*
 * Carries one category entry of materialId, cid, title and nameEn between Android components as a
 * Parcelable, rebuilt through CREATOR. The Parcel constructor must read the four strings in the
 * same order writeToParcel writes them, and the two name tests compare nameEn with the class
 * constants.
 */
package com.valsaro.beifanli.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 分类接口返回所有业务字段
 */
public class CategorysBean extends MineBexBaseModel implements Parcelable {

    public static final String NAME_HOME = "jingxuan";
    public static final String NAME_GUESS_U_LIKE = "cainixihuan";

    public String materialId;
    public String cid;
    public String title;
    public String nameEn;

    protected CategorysBean(Parcel in) {
        materialId = in.readString();
        cid = in.readString();
        title = in.readString();
        nameEn = in.readString();
    }

    /**
     * Exact, case-sensitive match against NAME_HOME; a null nameEn gives false.
     */
    public boolean isRecommand() {
        return TextUtils.equals(nameEn, NAME_HOME);
    }

    public boolean isGuessULike() {
        return TextUtils.equals(nameEn, NAME_GUESS_U_LIKE);
    }

    public static final Creator<CategorysBean> CREATOR = new Creator<CategorysBean>() {
        @Override
        public CategorysBean createFromParcel(Parcel in) {
            return new CategorysBean(in);
        }

        @Override
        public CategorysBean[] newArray(int size) {
            return new CategorysBean[size];
        }
    };

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(materialId);
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(nameEn);
    }

}
