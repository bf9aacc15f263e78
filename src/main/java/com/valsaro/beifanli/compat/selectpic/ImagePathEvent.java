/*
 * Event carrying one image path that SelectPicActivity toggles in its selection.
 */
package com.valsaro.beifanli.compat.selectpic;

/**
 * 图片路径存储
 */
public class ImagePathEvent {

    //每个item的图片路径
	public String path;

	public ImagePathEvent(String path) {
		this.path = path;
	}

}
