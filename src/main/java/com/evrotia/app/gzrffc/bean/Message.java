/*
 * Holds one chat message: the ids of the message, chat and user, the sender's name and head image,
 * the content, a type, a submit time and a count.
 */
package com.evrotia.app.gzrffc.bean;

public class Message {
    public long Id;
    public long ChatId;
    public long UserId;
    public String UserName;
    public String HeadImage;
    public String Content;
    public int Type;
    public String SubmitTime;
    public int Count;

    // 留空
    public Message() {
    }

}
