/*
 * Holds two growing lists of picture URLs, relative and absolute, filled one entry at a time and
 * passed between Android components as a Parcelable.
 */
package com.valsaro.minebex.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.upload.net.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SendPicResult extends BaseModel implements Parcelable {
    public List<String> mRelativeUrl = new ArrayList<>();
    public List<String> mAbsoluteUrl = new ArrayList<>();

    public SendPicResult() {
    }

    /**
     * Reads the lists in the same order writeToParcel writes them, relative first; changing the
     * order on only one side would swap the two lists.
     */
    protected SendPicResult(Parcel in) {
        this.mRelativeUrl = in.createStringArrayList();
        this.mAbsoluteUrl = in.createStringArrayList();
    }

    public void addRelativeUrl(String url) {
        mRelativeUrl.add(url);
    }

    public void addAbsoluteUrl(String url) {
        mAbsoluteUrl.add(url);
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field to rebuild the object through
     * the Parcel constructor.
     */
    public static final Creator<SendPicResult> CREATOR = new Creator<SendPicResult>() {
        @Override
        public SendPicResult createFromParcel(Parcel source) {
            return new SendPicResult(source);
        }

        @Override
        public SendPicResult[] newArray(int size) {
            return new SendPicResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.mRelativeUrl);
        dest.writeStringList(this.mAbsoluteUrl);
    }
}
