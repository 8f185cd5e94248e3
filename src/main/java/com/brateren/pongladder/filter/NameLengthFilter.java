/*
 * Gives the name field's character cap its own filter type.
 */
package com.brateren.pongladder.filter;

import android.text.InputFilter;

/**
 * Caps a name field at a number of characters; input past the cap is cut off.
 */
public class NameLengthFilter extends InputFilter.LengthFilter {

    /**
     * All cutting is done by the platform LengthFilter.
     */
    public NameLengthFilter(int maxLength) {
        super(maxLength);
    }
}
