/*
 * Gives other apps a content Uri for a shared file, under the package name plus
 * ".share_file_provider", through androidx FileProvider.
 */
package com.minebex.common.share.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 分享图片给其他应用用的 FileProvider（authority: 包名 + ".share_file_provider"，路径见 xml/share_file_paths）
 */
public class ShareFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".share_file_provider", file);
    }
}
