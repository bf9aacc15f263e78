/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package com.valsaro.android.update.exception;

/**
 * 下载文件的 MD5 与服务端给出的不一致
 */
public class WrongMd5Exception extends Exception {
    public WrongMd5Exception() {
        super("Downloaded file md5 does not match");
    }
}
