/*
 * Represents an uploaded photo set with its owner's id and name, an introduction and a thumbnail
 * URL. Creation and update times are split into sec and usec inside PhotoDate. ImageContents holds
 * the set's pages as SimplePhoto entries, each with an image URL, a title and a page number.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class Photo {
    public long _id;
    public String Introduce;
    public long UserId;
    public String UserName;
    public String SmallImageUrl;
    public PhotoDate CreateDate;
    public PhotoDate UpdateDate;
    public ArrayList<SimplePhoto> ImageContents;
    
    // 封装图片url和描述
    class SimplePhoto {
        public String ImageUrl;
        public String Title;
        public int PageNum;
    }
    
    class PhotoDate {
        public long usec;
        public long sec;
    }

    public long KeyId;
    
    @Override
    public String toString() {
        // Reads CreateDate.sec, UpdateDate.sec and ImageContents.size(), so all three must be
        // non-null before this is called.
        return "create : " + CreateDate.sec + "\nupdate : " + UpdateDate.sec 
                + "\nSamllImageUrl : " + SmallImageUrl + "\nUserName : " + UserName + "" 
                + UserId + "\nImageContents size : " + ImageContents.size();
    }
}
