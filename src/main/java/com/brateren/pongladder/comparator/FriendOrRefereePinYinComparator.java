/*
 * Orders entries by sort letter: "@" goes first, "#" goes last, and other letters use String
 * order. For example, "B" vs "#" gives -1, "#" vs "A" gives 1, and "A" vs "C" gives a negative
 * value.
 */
package com.brateren.pongladder.comparator;

import com.brateren.pongladder.model.FriendOrReferee;

import java.util.Comparator;

public class FriendOrRefereePinYinComparator implements Comparator<FriendOrReferee> {

    @Override
    public int compare(FriendOrReferee lhs, FriendOrReferee rhs) {
        //这里主要是用来对ListView里面的数据根据AZ,排序
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        }
        // A "@" on the left wins even against "#" on the right, because this test runs first.
        if (lhs.getSortLetters().equals("@")
                || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")
                || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }

}
