/*
 * Describes one photo-wall entry: the poster's id and name, an introduction, a thumbnail URL, a
 * creation time as sec and usec, its image pages and a comment count.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class PhotoWallItem {
    public long UserId;
    public String UserName;
    public String Introduce;
    public String SmallImageUrl;
    public CDate CreateDate;
    public ArrayList<ImageContent> ImageContents;
    public int _id;
    public int commentCount;

    public class CDate {
        public int usec;
        public long sec;
    }

    public class ImageContent {
        public String ImageUrl;
        public String Title;
        public int PageNum;
    }

}
