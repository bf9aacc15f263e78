/*
 * Ad data from the config response plus fields filled in locally: the ids, extra and the cached
 * file path. It is Parcelable so it can travel in an Intent to the player screen.
 */
package com.valsaro.minebex.videoads.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class AdsInfo extends MineBexBaseModel implements Parcelable {

    public String packageName;
    public String promptUrl;
    public String videoUrl;
    public String bizId;
    public String sceneId;
    public String extra;
    /**
     * Local path of the cached or downloaded video, set just before the player is started.
     */
    public String filePath;
    public WidgetInfo widgetInfo;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or values land in the wrong fields.
     */
    protected AdsInfo(Parcel in) {
        packageName = in.readString();
        promptUrl = in.readString();
        videoUrl = in.readString();
        bizId = in.readString();
        sceneId = in.readString();
        extra = in.readString();
        filePath = in.readString();
        // readValue and writeValue store the type with the value, so a null widgetInfo comes back
        // as null. WidgetInfo's class loader is needed to rebuild it.
        widgetInfo = (WidgetInfo) in.readValue(WidgetInfo.class.getClassLoader());
    }

    public static final Creator<AdsInfo> CREATOR = new Creator<AdsInfo>() {
        @Override
        public AdsInfo createFromParcel(Parcel in) {
            return new AdsInfo(in);
        }

        @Override
        public AdsInfo[] newArray(int size) {
            return new AdsInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(packageName);
        parcel.writeString(promptUrl);
        parcel.writeString(videoUrl);
        parcel.writeString(bizId);

        parcel.writeString(sceneId);
        parcel.writeString(extra);
        parcel.writeString(filePath);
        parcel.writeValue(widgetInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
