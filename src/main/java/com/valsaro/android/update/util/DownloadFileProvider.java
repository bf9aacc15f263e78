package com.valsaro.android.update.util;

import androidx.core.content.FileProvider;

/**
 * 下载安装包的 FileProvider（authority: 包名 + ".download_file_provider"，路径见 xml/update_download_paths）。
 * A subclass of its own so that its manifest entry does not clash with another library's
 * FileProvider.
 */
public class DownloadFileProvider extends FileProvider {
}
