/*
 * A jigsaw ranking: the current user's own score and rank, plus the ranked list, whose scores are
 * strings, unlike Account's long.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class JigsawRank {
	public Account account;
	public ArrayList<Item> list;

	// 当前用户的成绩与名次
	public class Account {
		public long score;
		public int rank;
	}

	public class Item {
		public int rank;
		public String name;
		public String score;
	}
}
