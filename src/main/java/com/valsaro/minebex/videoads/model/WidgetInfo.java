/*
 * Text and icon details for an ad's widget. It is Parcelable so it can be sent inside AdsInfo and
 * on its own in the player Intent.
 */
package com.valsaro.minebex.videoads.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class WidgetInfo extends MineBexBaseModel implements Parcelable {

    public String widgetIconUrl;
    public String widgetTitle;
    public String widgetDesc;
    public String widgetBtnContent;

    /**
     * Reads the four strings in the same order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected WidgetInfo(Parcel in) {
        widgetIconUrl = in.readString();
        widgetTitle = in.readString();
        widgetDesc = in.readString();
        widgetBtnContent = in.readString();
    }

    public static final Creator<WidgetInfo> CREATOR = new Creator<WidgetInfo>() {
        @Override
        public WidgetInfo createFromParcel(Parcel in) {
            return new WidgetInfo(in);
        }

        @Override
        public WidgetInfo[] newArray(int size) {
            return new WidgetInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null strings are allowed, since writeString and readString carry null through.
        parcel.writeString(widgetIconUrl);
        parcel.writeString(widgetTitle);
        parcel.writeString(widgetDesc);
        parcel.writeString(widgetBtnContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
