/*
 * Parses a run of decimal or hexadecimal digits from a slice of a string. It returns an
 * IntegerParser holding the value and the index just past the last digit, or null when no digit is
 * found or the value leaves its range. Callers read value() and getEndPos() from the result, so
 * parsing can continue where the digits stopped.
 */
package com.lanravio.common.svg;

public class IntegerParser {
    boolean isNegative;
    long value;
    int pos;

    public IntegerParser(boolean isNegative, long value, int pos) {
        this.isNegative = isNegative;
        this.value = value;
        this.pos = pos;
    }

    public int getEndPos() {
        return pos;
    }

    public static IntegerParser parseInt(String s) {
        return parseInt(s, 0, s.length());
    }


    /**
     * Accumulating in a long and checking after each digit keeps overflow detectable, and a
     * negative number is built downward so that -2147483648 fits. Example: "-12x" consumes the
     * sign, goes 0, -1, -12, stops at 'x' and returns -12 with end position 3, while "+" alone
     * returns null.
     */
    public static IntegerParser parseInt(String s, int startPos, int endPos) {
        if (startPos >= endPos)
            return null;  // empty string

        boolean negative = false;
        char ch = s.charAt(startPos);
        if(ch == '-') {
            startPos++;
            negative = true;
        } else if(ch == '+') {
            startPos++;
        }

        long lResult = 0;
        int i = startPos;
        for(; i < endPos; i++) {
            ch = s.charAt(i);
            if (ch < '0' || ch > '9')
                break;
            if (negative) {
                lResult = lResult * 10 - (ch - '0');  // parse it in negative domain
                if (lResult < Integer.MIN_VALUE)
                    return null;
            } else {
                lResult = lResult * 10 + ch - '0';  // parse it in positive domain
                if (lResult > Integer.MAX_VALUE)
                    return null;
            }
        }
        if (i == startPos)
            return null;  // no digits parsed
        return new IntegerParser(negative, lResult, i);
    }


    public int value() {
        return (int) value;
    }

    public static IntegerParser parseHex(String s) {
        return parseHex(s, 0, s.length());
    }

    /**
     * Accepts values up to 0xffffffff; value() then casts to int, so "ffffffff" yields -1.
     */
    public static IntegerParser parseHex(String s, int startPos, int endPos) {
        if (startPos >= endPos)
            return null;  // empty string

        long lResult = 0;
        int i = startPos;
        for(; i < endPos; i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                lResult = lResult * 16 + ch - '0';
            } else if (ch >= 'A' && ch <= 'F') {
                lResult = lResult * 16 + 10 + ch - 'A';
            } else if (ch >= 'a' && ch <= 'f') {
                lResult = lResult * 16 + 10 + ch - 'a';
            } else
                break;

            if (lResult > 0xffffffffL)
                return null;
        }
        if (i == startPos)
            return null;  // no digits parsed
        return new IntegerParser(false, lResult, i);
    }
}
