/*
 * Adds one public boolean, checked, to the upload info it extends.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.utils.imgupload.UploadInfo;

public class FlaggedUploadImage extends UploadInfo{
    public boolean checked;
}
