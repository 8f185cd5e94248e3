/*
 * Sorts user profiles for a contact list by their sort letters, with "@" entries first and "#"
 * entries last.
 */
package com.brateren.pongladder.comparator;

import com.brateren.pongladder.model.UserProfile;

import java.util.Comparator;

public class UserProfilePinYinComparator implements Comparator<UserProfile> {

    /**
     * Orders by sort letter: "@" first, "#" last, all others in String order.
     */
    @Override
    public int compare(UserProfile lhs, UserProfile rhs) {
        String _l = lhs.getSortLetters();
        String _r = rhs.getSortLetters();
        int _diff = rank(_l) - rank(_r);
        if (_diff != 0) {
            return _diff;
        }
        // Ties in rank fall back to String order, e.g. "A" before "B"; both letters must be
        // non-null to reach this line.
        return _l.compareTo(_r);
    }

    private static int rank(String letter) {
        if ("@".equals(letter)) {
            return 0;
        }
        return "#".equals(letter) ? 2 : 1;
    }
}
