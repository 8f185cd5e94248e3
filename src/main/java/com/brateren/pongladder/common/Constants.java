/*
 * Holds app-wide constant groups; here, the discussion member types that decide member grid sizes.
 */
package com.brateren.pongladder.common;

public class Constants {

    public static class Discussion {

        /**
         * The user's role in a discussion, by kind of discussion. The value is the number of member
         * avatars shown in the discussion's member grid: a manager's grid also holds the "+" and
         * "-" cells, a member's only "+", so each pair fills the same number of cells. The values
         * are all different, because AllMemberActivity tells the types apart by value.
         */
        public enum MemberType {
            /**
             * Each manager value is one below its member value, e.g. COMMON_MANAGER shows 10
             * avatars plus 2 control cells and COMMON_MEMBER 11 plus 1, so both fill 12 cells.
             */
            COMMON_MANAGER(10),
            COMMON_MEMBER(11),
            GROUP_ACT_CHATROOM_MANAGER(14),
            GROUP_ACT_CHATROOM_MEMBER(15),
            CHAMPIONSHIP_CHATROOM_MANAGER(18),
            CHAMPIONSHIP_CHATROOM_MEMBER(19);

            private final int value;

            MemberType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
