package com.evrotia.app.gzrffc.util;

import static org.junit.Assert.assertEquals;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.bean.Friend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilsTest {

	/** The friends list as ContactsActivity and GzrffcWorker build it. */
	private static ArrayList<Friend> friendsList(String... names) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		for (String name : names) {
			Friend friend = new Friend();
			friend.UserName = name;
			friend.createAll(name);
			friends.add(friend);
		}
		Collections.sort(friends, new FriendComparator());
		ContactsUtils.groupFriends(friends);
		return friends;
	}

	@Test
	public void friendsAreGroupedUnderTheirPinyinInitial() {
		ArrayList<Friend> friends = friendsList("张三", "李四", "Bob", "刘备");

		assertEquals(Arrays.asList("[B]", "Bob", "[L]", "刘备", "李四", "[Z]", "张三"),
				Host.rows(friends));
	}

	@Test
	public void searchFindsFriendsByNamePinyinOrInitialsButNoHeaders() {
		ArrayList<Friend> friends = friendsList("张三", "李四", "Bob", "刘备");

		assertEquals(Arrays.asList("张三"), Host.rows(ContactsUtils.search("ZHANG", friends)));
		assertEquals(Arrays.asList("李四"), Host.rows(ContactsUtils.search("LS", friends)));
		assertEquals(Arrays.asList("李四"), Host.rows(ContactsUtils.search("李", friends)));
		assertEquals(Arrays.asList("刘备", "李四"), Host.rows(ContactsUtils.search("L", friends)));
	}
}
