/*
 * One chat room: its cid and the list of Speech messages in it.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class ChatRoom {
	public long cid;
	public ArrayList<Speech> chats;
}
