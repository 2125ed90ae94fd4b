/*
 * Sorts Friend objects alphabetically by their jianpin field, ignoring letter case.
 */
package com.evrotia.app.gzrffc.util;

import com.evrotia.app.gzrffc.bean.Friend;

import java.util.Comparator;

public class FriendComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend lhs, Friend rhs) {
        return lhs.jianpin.compareToIgnoreCase(rhs.jianpin);
    }

}
