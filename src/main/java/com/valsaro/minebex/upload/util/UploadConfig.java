/*
 * Sizes of UpYun's block upload: a video larger than BLOCK_UPLOAD_THRESHOLD is sent in blocks of
 * BLOCK_SIZE bytes.
 */
package com.valsaro.minebex.upload.util;

public class UploadConfig {

    public static final int BLOCK_SIZE = 1024 * 1024;

    public static final long BLOCK_UPLOAD_THRESHOLD = 10L * BLOCK_SIZE;
}
