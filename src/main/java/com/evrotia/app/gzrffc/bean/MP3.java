/*
 * Title and URL of one music track, both plain strings.
 */
package com.evrotia.app.gzrffc.bean;

public class MP3 {
	public String title;
	public String url;
}
