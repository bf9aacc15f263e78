/*
 * Image entry with an id, a remote URL, a local file path, a second URL and a filter type. JSON
 * fills it under the annotated names, and it can be passed through a Parcel.
 */
package com.valsaro.beifanli.compat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 图片item
 *
 */
public class ImgItem extends MineBexBaseModel implements Parcelable {

    /**
     * img_id
     */
    @Expose
    @SerializedName("img_id")
    public String mImgID;

    /**
     * url
     */
    @Expose
    @SerializedName("url")
    public String mUrl;

    public String url2;

    public String filePath;

    // 滤镜类型
    public int mFilterType = 0;

    public ImgItem() {}

    /**
     * Reads in the same order writeToParcel writes: id, URL, file path. url2 and mFilterType are
     * not parcelled, so a copy has url2 null and mFilterType 0.
     */
    protected ImgItem(Parcel in) {
        mImgID = in.readString();
        mUrl = in.readString();
        filePath = in.readString();
    }

    public static final Parcelable.Creator<ImgItem> CREATOR = new Parcelable.Creator<ImgItem>() {
        @Override
        public ImgItem createFromParcel(Parcel source) {return new ImgItem(source);}

        @Override
        public ImgItem[] newArray(int size) {return new ImgItem[size];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImgID);
        dest.writeString(mUrl);
        dest.writeString(filePath);
    }

    // 获取bitmap的url
    public String getBitmapUrl() {
        // Only a null mUrl falls back to filePath; an empty mUrl is still returned.
        if (mUrl == null) {
            return filePath;
        } else {
            return mUrl;
        }
    }
}
