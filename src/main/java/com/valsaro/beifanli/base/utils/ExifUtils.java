package com.valsaro.beifanli.base.utils;

import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Carries a photo's EXIF tags over to a file made from its pixels (a crop saved as a new JPEG holds
 * none): readExif copies the tags that are set into a Bundle, writeExif puts them on another file.
 */
public class ExifUtils {

    private static final String[] TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_WHITE_BALANCE
    };

    /** @return true when the file has at least one of the tags (they are then in {@code exif}) */
    public static boolean readExif(String path, Bundle exif) {
        try {
            ExifInterface in = new ExifInterface(path);
            for (String tag : TAGS) {
                String value = in.getAttribute(tag);
                if (value != null) {
                    exif.putString(tag, value);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return !exif.isEmpty();
    }

    public static void writeExif(String path, Bundle exif) {
        try {
            ExifInterface out = new ExifInterface(path);
            for (String tag : exif.keySet()) {
                out.setAttribute(tag, exif.getString(tag));
            }
            out.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
