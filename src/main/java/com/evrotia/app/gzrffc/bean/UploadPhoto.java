/*
 * Pairs a local storage path with a selection flag that starts false.
 */
package com.evrotia.app.gzrffc.bean;

/**
 * 私照上传
 */
public class UploadPhoto {
	public String sdcardPath;
	public boolean isSeleted = false;
}
