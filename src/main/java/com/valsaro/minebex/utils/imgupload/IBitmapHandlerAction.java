/*
 * Turns an upload request into the bitmap to upload (decoding, rotating, saving it), or null.
 */
package com.valsaro.minebex.utils.imgupload;

public interface IBitmapHandlerAction<T> {
    BitmapWrapper process(T param);
}
