/*
 * Holds one pushed news notice: its own id, the news id and title, a link URL and an image URL.
 */
package com.evrotia.app.gzrffc.bean;

public class PushItem {

    public long _id;
    public long NewsId;
    public String NewsTitle;
    public String LinkUrl;
    public String ImageUrl;
}
