/*
 * Holds one news list entry: a nested Id with key and new_key, a title, an update time, an image
 * and a video flag.
 */
package com.evrotia.app.gzrffc.bean;

public class NewsItem {
    
    public static final String DOMAIN_NAME = "http://img.portal.example/sports/";
    
    public Id _id;
    public String title;
    public String updateTime;
    public String NewsImg;
    public boolean isVideo;
    
    public class Id {
        public long key;
        public long new_key;
    }
    
}
