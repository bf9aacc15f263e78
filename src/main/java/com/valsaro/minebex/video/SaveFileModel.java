/*
 * The url is set once in the constructor; the flag starts false.
 */
package com.valsaro.minebex.video;

/**
 * 一个待保存的文件：地址和它的保存任务是否已执行完
 */
public class SaveFileModel {
    public final String url;
    public boolean isSaveImgTaskExecuted;

    public SaveFileModel(String url) {
        this.url = url;
    }
}
