/*
 * Singleton that passes each character of a string through firstLetter, one char in and one char
 * out, so the output has the same length as the input. firstLetter keeps only CJK Unified
 * Ideographs, encodes the char in GB2312, and searches LETTER_START from the top for the range
 * that holds the two-byte code. A char that fails any step is copied unchanged.
 */
package com.brateren.pongladder.util;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin for Chinese text, by the GB2312 code of each character: the 3755 common characters of
 * GB2312 level 1 are ordered by pinyin, so the code range a character falls in gives the first
 * letter of its pinyin. getSelling therefore spells each such character by that letter (lower
 * case), e.g. "张三" gives "zs"; every other character (Latin letters, digits, rarer or
 * traditional characters) is kept as it is.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    /**
     * First GB2312 code of each letter's range; the last entry is the end of level 1.
     */
    private static final int[] LETTER_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};

    /**
     * 23 letters, one per LETTER_START range; LETTER_START has one entry more, which is the upper
     * bound used in firstLetter.
     */
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chs) {
        StringBuilder _builder = new StringBuilder();
        // Walks UTF-16 units, so a character outside the basic plane falls outside the range check
        // and its two surrogates pass through unchanged. chs must not be null.
        for (int i = 0; i < chs.length(); i++) {
            char _c = chs.charAt(i);
            char _letter = firstLetter(_c);
            _builder.append(_letter != 0 ? _letter : _c);
        }
        return _builder.toString();
    }

    /**
     * The lower-case first pinyin letter of a GB2312 level-1 character, or 0 for any other.
     */
    private static char firstLetter(char c) {
        // Quick range check: only CJK Unified Ideographs can be level-1 characters, so any other
        // char skips the encoding step.
        if (c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] _bytes;
        try {
            // If the runtime lacks the GB2312 charset, every character passes through unchanged.
            _bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // A char that GB2312 cannot encode comes back as a one-byte replacement, so anything other
        // than two bytes is treated as unmapped.
        if (_bytes.length != 2) {
            return 0;
        }
        // Joins the two bytes as an unsigned big-endian code; & 0xFF stops bytes of 0x80 and above
        // from sign-extending.
        int _code = ((_bytes[0] & 0xFF) << 8) | (_bytes[1] & 0xFF);
        // Scanning from the last letter down, the first start not above the code picks the highest
        // range that contains it. A code at or past the final bound is level 2 and gives 0.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (_code >= LETTER_START[i]) {
                return _code < LETTER_START[LETTERS.length] ? LETTERS[i] : 0;
            }
        }
        return 0;
    }
}
