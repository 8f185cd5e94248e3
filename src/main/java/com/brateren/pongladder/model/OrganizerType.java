/*
 * Names the organizer roles behind the integer codes 0 to 3 and turns a stored code back into its
 * role.
 */
package com.brateren.pongladder.model;

public enum OrganizerType {
    ORGANIZER_TYPES_NO(0),
    ORGANIZER_TYPES_SUPERUSER(1),
    ORGANIZER_TYPES_MANAGER(2),
    ORGANIZER_TYPES_REFEREE(3); //裁判

    private int type = 0;

    private OrganizerType(int type) {
        this.type = type;
    }

    /**
     * Maps 0 through 3 to the constant declared with that code; any other value, such as 7 or -1,
     * falls back to ORGANIZER_TYPES_NO, so this never returns null.
     */
    public static OrganizerType getOrganizerTypesByValue(int value) {
        OrganizerType rule;
        switch (value) {
            case 0:
                rule = ORGANIZER_TYPES_NO;
                break;
            case 1:
                rule = ORGANIZER_TYPES_SUPERUSER;
                break;
            case 2:
                rule = ORGANIZER_TYPES_MANAGER;
                break;
            case 3:
                rule = ORGANIZER_TYPES_REFEREE;
                break;
            default:
                rule = ORGANIZER_TYPES_NO;
                break;
        }
        return rule;
    }
}
