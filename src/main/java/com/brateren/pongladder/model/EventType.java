/*
 * Maps three event kinds to the fixed codes 1 to 3. value() returns the code and valueOf(int) maps
 * it back, and any other code, such as 0 or 7, falls back to EVENT_SINGLE.
 */
package com.brateren.pongladder.model;

public enum EventType {
    EVENT_SINGLE(1),
    EVENT_ROUND_ROBIN(2),
    EVENT_TEAM(3);

    private int value;

    private EventType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static EventType valueOf(int value) {
        switch (value) {
            case 1: {
                return EVENT_SINGLE;
            }
            case 2:{
                return EVENT_ROUND_ROBIN;
            }
            case 3: {
                return EVENT_TEAM;
            }
        }
        return EVENT_SINGLE;
    }
}
