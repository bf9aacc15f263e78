/*
 * Carries the data for sharing an item between Android components by writing itself into a Parcel
 * and rebuilding itself from one. Values are set through the setters, written field by field in
 * writeToParcel, and read back in the same order by the Parcel constructor, which CREATOR calls.
 * The mShareImgModels list has no accessor here and is neither written nor read, so an object
 * rebuilt from a parcel has it null.
 */
package com.valsaro.beifanli.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareDataModel  implements Parcelable {
    int sourcePlatform;
    List<ShareImgModel> mShareImgModels;
    String title;
    int price;
    int originPrice;
    int fanliAmount;
    String appDownloadUrl;
    String inviteCode;
    String url;
    int earnMoney;
    int topEarnMoney;

    public ShareDataModel(){
    }
    /**
     * Reads must follow writeToParcel exactly: an int, a string, three ints, three strings, then
     * two ints. A new field has to go at the same position in both methods, or every value after
     * it is read into the wrong field.
     */
    protected ShareDataModel(Parcel in) {
        sourcePlatform = in.readInt();
        title = in.readString();
        price = in.readInt();
        originPrice = in.readInt();
        fanliAmount = in.readInt();
        appDownloadUrl = in.readString();
        inviteCode = in.readString();
        url = in.readString();
        earnMoney = in.readInt();
        topEarnMoney = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourcePlatform);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeInt(originPrice);
        dest.writeInt(fanliAmount);
        dest.writeString(appDownloadUrl);
        dest.writeString(inviteCode);
        dest.writeString(url);
        dest.writeInt(earnMoney);
        dest.writeInt(topEarnMoney);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild objects; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<ShareDataModel> CREATOR = new Creator<ShareDataModel>() {
        @Override
        public ShareDataModel createFromParcel(Parcel in) {
            return new ShareDataModel(in);
        }

        @Override
        public ShareDataModel[] newArray(int size) {
            return new ShareDataModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public int getFanliAmount() {
        return fanliAmount;
    }

    public void setFanliAmount(int fanliAmount) {
        this.fanliAmount = fanliAmount;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEarnMoney() {
        return earnMoney;
    }

    public void setEarnMoney(int earnMoney) {
        this.earnMoney = earnMoney;
    }

    public int getTopEarnMoney() {
        return topEarnMoney;
    }

    public void setTopEarnMoney(int topEarnMoney) {
        this.topEarnMoney = topEarnMoney;
    }

    public int getSourcePlatform() {
        return sourcePlatform;
    }

    public void setSourcePlatform(int sourcePlatform) {
        this.sourcePlatform = sourcePlatform;
    }
}
