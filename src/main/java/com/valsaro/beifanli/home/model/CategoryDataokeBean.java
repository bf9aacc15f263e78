/*
 * Holds one category entry of four strings and carries it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle materialId, id, title and
 * nameEn in the same order, and CREATOR is how the platform rebuilds single instances and arrays.
 * equals and hashCode cover the same four fields, so equal beans also hash alike. isRecommand and
 * isGuessULike compare nameEn with the two name constants.
 */
package com.valsaro.beifanli.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.Objects;

/**
 * 大淘客分类bean
 * <p>
 * 分类接口返回所有业务字段
 */
public class CategoryDataokeBean extends MineBexBaseModel implements Parcelable {

    public static final String NAME_HOME = "jingxuan";
    public static final String NAME_GUESS_U_LIKE = "cainixihuan";

    public String materialId;
    public String id;
    public String title;
    public String nameEn;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * silently move one value into another field.
     */
    protected CategoryDataokeBean(Parcel in) {
        materialId = in.readString();
        id = in.readString();
        title = in.readString();
        nameEn = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryDataokeBean that = (CategoryDataokeBean) o;
        // TextUtils.equals treats two nulls as equal, so two beans that both lack a field can
        // still match.
        return TextUtils.equals(materialId, that.materialId) &&
                TextUtils.equals(id, that.id) &&
                TextUtils.equals(title, that.title) &&
                TextUtils.equals(nameEn, that.nameEn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(materialId, id, title, nameEn);
    }

    /**
     * True only for an exact, case-sensitive match of nameEn with NAME_HOME; a null nameEn gives
     * false.
     */
    public boolean isRecommand() {
        return TextUtils.equals(nameEn, NAME_HOME);
    }

    public boolean isGuessULike() {
        return TextUtils.equals(nameEn, NAME_GUESS_U_LIKE);
    }

    public static final Creator<CategoryDataokeBean> CREATOR = new Creator<CategoryDataokeBean>() {
        @Override
        public CategoryDataokeBean createFromParcel(Parcel in) {
            return new CategoryDataokeBean(in);
        }

        @Override
        public CategoryDataokeBean[] newArray(int size) {
            return new CategoryDataokeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(materialId);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(nameEn);
    }

}
