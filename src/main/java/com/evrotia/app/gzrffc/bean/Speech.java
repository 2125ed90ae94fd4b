/*
 * Holds one chat speech: its id, the chat and user ids, the sender's name and head image, the
 * content, a type and a submit time.
 */
package com.evrotia.app.gzrffc.bean;

public class Speech {
    public long Id;
    public long ChatId;
    public long UserId;
    public String UserName;
    public String HeadImage;
    public String Content;
    public int Type;
    public String SubmitTime;

    /**
     * Leaves every field at its default, so the strings start null and the numbers zero.
     */
    public Speech(){
    }
    /**
     * Copies each argument into the field of the same name.
     */
    public Speech(long id, long chatId, long userId, String userName, String headImage,
            String content, int type, String submitTime) {
        super();
        Id = id;
        ChatId = chatId;
        UserId = userId;
        UserName = userName;
        HeadImage = headImage;
        Content = content;
        Type = type;
        SubmitTime = submitTime;
    }
}
