/*
 * Picks the storage service's task for one upload.
 */
package com.valsaro.minebex.utils.imgupload;

import com.valsaro.minebex.utils.imgupload.upyun.UploadParams;

public interface UploadTaskFactory {
    UploadTask createTask(UploadParams uploadParams);
}
