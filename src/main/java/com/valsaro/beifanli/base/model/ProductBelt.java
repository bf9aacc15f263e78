/*
 * Holds a product's background image with its size and a click target, and is parcelable so it can
 * be passed between components.
 */
package com.valsaro.beifanli.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class ProductBelt extends MineBexBaseModel implements Parcelable {
    public String img; // 底纹图片地址
    public int width; // 底纹宽度
    public int height; // 底纹高度
    public String target; // 点击跳转链接地址
    public String itemId; //宝贝id
    public String platformSource; //商品标识


    public static final Parcelable.Creator<ProductBelt> CREATOR = new Parcelable.Creator<ProductBelt>() {
        @Override
        public ProductBelt createFromParcel(Parcel in) {
            return new ProductBelt(in);
        }

        @Override
        public ProductBelt[] newArray(int size) {
            return new ProductBelt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only img, width, height and target are written, in that order. itemId and platformSource are
     * left out, so they come back null from the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(target);
    }

    /**
     * Must read in the same order as writeToParcel: string, int, int, string.
     */
    protected ProductBelt(Parcel in) {
        img = in.readString();
        width = in.readInt();
        height = in.readInt();
        target = in.readString();
    }
}
