/*
 * Gives a CharSequence view of a slice of a String, so splitting, trimming and taking substrings
 * reuse the source string instead of copying characters. Every derived view keeps begin and end as
 * offsets into the original str, and charAt shifts a view-relative index by begin. Equality and
 * ordering compare characters, so a view equals a String with the same content. hashCode
 * reproduces String's base-31 polynomial, so such pairs hash alike.
 */
package de.quanefen.muckefuk.struct;

import java.util.List;

public class StringView implements CharSequence, Comparable<CharSequence> {

    /**
     * Appends one view per delimiter-separated field to tList. Adjacent or trailing delimiters
     * give empty views, and a source without delim yields one view of the whole string. Example:
     * "a,,b" with ',' adds "a", "" (range 2 to 2) and "b".
     */
    public static void split (String source, char delim, List<CharSequence> tList) {
        int begin, end;
        begin = end = 0;
        while((end = source.indexOf(delim, begin)) !=  -1) {
            tList.add( new StringView(source, begin, end));
            begin = end + 1;
        }
        tList.add(new StringView(source, begin, source.length()));
    }

    private final String str;
    private final int begin;
    private final int end;

    public StringView (String str) {
        this.str = str;
        this.begin = 0;
        this.end = str.length();

        assert this.str == str;
    }

    /**
     * Does no bounds check, so callers must pass 0 <= begin <= end <= str.length().
     */
    private StringView (String str, int begin, int end) {
        this.str = str;
        this.begin = begin;
        this.end = end;

        assert this.str == str;
    }

    @Override
    public char charAt (int index) {
        assert index >= 0;
        assert begin + index < end;
        return str.charAt(begin + index);
    }

    /**
     * Orders lexicographically by char value. It returns the difference of the first differing
     * chars, otherwise the length difference. For example, "ab" against "abc" gives 2 - 3 = -1.
     */
    public int compareTo (CharSequence other) {
        int minLen = Math.min(this.length(), other.length());
        for (int i=0; i < minLen; i++) {
            if (this.charAt(i) != other.charAt(i)) {
                return this.charAt(i) - other.charAt(i);
            }
        }
        if (this.length() != other.length()) {
            return this.length() - other.length();
        }
        return 0;
    }

    public boolean equals (Object other) {
        if (this == other) return true;
        if (other instanceof String) {
            final String otherStr = (String) other;
            // a String is equal only if they have the same content (not if they are the same address in memory !!!)
            if (this.length() != otherStr.length()) return false;
            return this.compareTo(otherStr) == 0;
        } else if (other instanceof StringView) {
            final StringView otherStr = (StringView) other;
            // Identical views of the same string are equal without comparing characters
            if (this.str == otherStr.str) {
                if (this.begin == otherStr.begin && this.end == otherStr.end) {
                    return true;
                }
            }
            return this.compareTo(otherStr) == 0;
        } else {
            // Object.equals is identity, which was already ruled out above, so any other type
            // returns false here.
            return super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        int res = 0;
        for (int i=0, len=this.length(); i < len; i++) {
            // Weights each char by 31^(len-1-i) in wrapping int arithmetic, which matches
            // String.hashCode for the same content. For example, "ab" gives 97*31 + 98 = 3105.
            res += this.charAt(i) * pow(31, len - 1 - i);
        }
        return res;
    }

    public int indexOf(char c) {
        for (int i=0; i < this.length(); i++) {
            if (this.charAt(i) == c) return i;
        }
        return -1;
    }

    /**
     * Both the from index and the result are relative to this view; -1 means not found.
     */
    public int indexOf(char c, int from) {
        for (int i=from; i < this.length(); i++) {
            if (this.charAt(i) == c) return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        return this.begin == this.end;
    }

    public int length() {
        return this.end - this.begin;
    }

    /**
     * Uses repeated multiplication, letting int overflow wrap as hashCode needs.
     */
    private int pow(int b, int ex) {
        int res = 1;
        for (int i=0; i < ex; i++) res *= b;
        return res;
    }

    /**
     * Counts delimiters first so the array holds exactly count + 1 fields. It then fills the array
     * like the static split, turning view-relative positions back into offsets in str.
     */
    public StringView[] split(char delim) {

        int nbSplits = 0;
        for (int i=0, len=this.length(); i < len; i++) {
            if (this.charAt(i) == delim) nbSplits++;
        }

        StringView[] res = new StringView[nbSplits + 1];
        int begin, end;
        begin = end = 0;
        int i = 0;
        while ((end = this.indexOf(delim, begin)) !=  -1) {
            res[i] = new StringView(str, this.begin + begin, this.begin + end);
            i++;
            begin = end + 1;
        }

        // The last field runs from just after the final delimiter to this view's end. It is empty
        // when the view ends with delim.
        res[i] = new StringView(this.str, this.begin + begin, this.end);

        return res;
    }

    public boolean startsWith(String other) {
        if (other.length() > this.length()) return false;
        for (int i=0; i < other.length(); i++) {
            if (this.charAt(i) != other.charAt(i)) return false;
        }
        return true;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.substring(start, end);
    }

    /**
     * Returns this itself when begin is 0. The argument is view-relative and is not range-checked.
     */
    public StringView substring (int begin) {
        final int beginIndex = this.begin + begin, endIndex = this.end;
        if(beginIndex != this.begin || endIndex != this.end) {
            return new StringView(this.str, beginIndex, endIndex);
        } else {
            return this;
        }
    }

    public StringView substring (int begin, int end) {
        final int beginIndex = this.begin + begin, endIndex = this.begin + end;
        if(beginIndex != this.begin || endIndex != this.end) {
            return new StringView(this.str, beginIndex, endIndex);
        } else {
            return this;
        }
    }

    public String toString() {
        // A view that spans the whole string returns str directly; any other view gets a copy
        // through String.substring.
        if(this.begin == 0 && this.end == this.str.length()) {
            return this.str;
        } else {
            return this.str.substring(begin, end);
        }
    }

    /**
     * Strips only space, tab and newline from both ends. A view made only of those characters
     * trims to an empty view.
     */
    public StringView trim() {
        int trimBegin = 0, trimEnd = this.length();

        while (trimBegin < trimEnd && (this.charAt(trimBegin) == ' ' || this.charAt(trimBegin) == '\t' || this.charAt(trimBegin) == '\n')) {
            trimBegin += 1;
        }
        while (trimBegin < trimEnd && (this.charAt(trimEnd - 1) == ' ' || this.charAt(trimEnd - 1) == '\t' || this.charAt(trimEnd - 1) == '\n')) {
            trimEnd -= 1;
        }

        final int beginIndex = this.begin + trimBegin, endIndex = this.begin + trimEnd;
        if(beginIndex != this.begin || endIndex != this.end) {
            return new StringView(this.str, beginIndex, endIndex);
        } else {
            return this;
        }
    }
}
