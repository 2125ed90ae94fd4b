/*
 * Holds a chat-screen payload: a list of Banner items under focus and a list of Speech messages
 * under chats.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class MainChat {
    public ArrayList<Banner> focus;
    public ArrayList<Speech> chats;

}
