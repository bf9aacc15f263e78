package com.valsaro.minebex.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider for its scratch files (camera output handed to the camera app, pictures
 * handed to the crop screen); authority: package name + ".common_file_provider", paths in
 * xml/common_file_paths. A subclass of its own, like DownloadFileProvider and ShareFileProvider,
 * so that its manifest entry does not clash with theirs.
 */
public class CommonFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".common_file_provider", file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
