/*
 * Turns friend and contact lists into sectioned lists for the address book and filters them by a
 * search key. Grouping rewrites the caller's list in place and puts a header entry before each run
 * of equal tags; a header has only its tag set. Searches skip headers because they have no name.
 * groupUsers borrows Friend.createAll to derive tag, full pinyin and initials from a nickname, so
 * contacts and friends follow the same tag rules. The two create methods clear and refill
 * ContactsInviteActivity's static maps.
 */
package com.evrotia.app.gzrffc.util;

import android.text.TextUtils;

import com.evrotia.app.gzrffc.bean.Contact;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.ui.ContactsInviteActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 通讯录分组与搜索。分组后的列表中，只有tag没有名字的条目是分组标题
 */
public class ContactsUtils {

    /**
     * 好友已由createAll生成tag并按简拼排好序，在每组好友之前插入该组的标题
     */
    public static void groupFriends(ArrayList<Friend> friends) {
        ArrayList<Friend> grouped = new ArrayList<Friend>();
        // Null so that the first friend always opens a section. A header is added whenever a tag
        // differs from the previous friend's, so unsorted input would produce repeated sections.
        String lastTag = null;
        for (Friend friend : friends) {
            if (!friend.tag.equals(lastTag)) {
                Friend title = new Friend();
                title.tag = friend.tag;
                grouped.add(title);
                lastTag = friend.tag;
            }
            grouped.add(friend);
        }
        // Building a separate list and copying it back avoids changing the caller's list while the
        // loop reads it. Example: tags A, A, B become [A header, A1, A2, B header, B1].
        friends.clear();
        friends.addAll(grouped);
    }

    /**
     * 按大写的关键字查找好友：名字、全拼或简拼中含有关键字的好友，不含分组标题
     */
    public static ArrayList<Friend> search(String key, ArrayList<Friend> friends) {
        ArrayList<Friend> results = new ArrayList<Friend>();
        for (Friend friend : friends) {
            // Headers have no UserName, so the emptiness check drops them. The key is matched
            // against the upper-cased name and against the pinyin fields as stored, so callers
            // pass an upper-case key.
            if (!TextUtils.isEmpty(friend.UserName)
                    && (friend.UserName.toUpperCase(Locale.CHINESE).contains(key)
                            || friend.pinyin.contains(key) || friend.jianpin.contains(key))) {
                results.add(friend);
            }
        }
        return results;
    }

    /**
     * 按大写的关键字查找已由groupUsers分组的联系人：昵称、全拼或简拼中含有关键字的联系人，不含分组标题
     */
    public static ArrayList<Contact> searchUsers(String key, ArrayList<Contact> users) {
        ArrayList<Contact> results = new ArrayList<Contact>();
        for (Contact user : users) {
            if (!TextUtils.isEmpty(user.nickname)
                    && (user.nickname.toUpperCase(Locale.CHINESE).contains(key)
                            || user.pinyin.contains(key) || user.jianpin.contains(key))) {
                results.add(user);
            }
        }
        return results;
    }

    /**
     * 联系人按昵称拼音首字母（与好友的tag规则相同）分组，每组前插入标题
     */
    public static void groupUsers(ArrayList<Contact> users) {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (Contact user : users) {
            // Contacts without a nickname are dropped from the grouped list entirely, not only
            // from search results.
            if (!TextUtils.isEmpty(user.nickname)) {
                Friend pinyin = new Friend();
                pinyin.createAll(user.nickname);
                user.tag = pinyin.tag;
                user.pinyin = pinyin.pinyin;
                user.jianpin = pinyin.jianpin;
                contacts.add(user);
            }
        }
        // Sorts by tag only. Collections.sort is stable, so contacts keep their incoming order
        // within a section.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.tag.compareTo(rhs.tag);
            }
        });
        users.clear();
        String lastTag = null;
        for (Contact contact : contacts) {
            if (!contact.tag.equals(lastTag)) {
                Contact title = new Contact();
                title.tag = contact.tag;
                users.add(title);
                lastTag = contact.tag;
            }
            users.add(contact);
        }
    }

    /**
     * 以id登记联系人，供ContactsInviteActivity按id取昵称
     */
    public static void createContacts(ArrayList<Contact> users) {
        ContactsInviteActivity.CONTACTS.clear();
        for (Contact user : users) {
            if (!TextUtils.isEmpty(user.nickname)) {
                ContactsInviteActivity.CONTACTS.put(user.id, user);
            }
        }
    }

    /**
     * 每个联系人起初都未选中
     */
    public static void createSelectedContacts(ArrayList<Contact> users) {
        ContactsInviteActivity.SELECTED_CONTACTS.clear();
        for (Contact user : users) {
            if (!TextUtils.isEmpty(user.nickname)) {
                ContactsInviteActivity.SELECTED_CONTACTS.put(user.id, false);
            }
        }
    }
}
