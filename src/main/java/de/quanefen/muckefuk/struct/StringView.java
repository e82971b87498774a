/*
 * A read-only window onto a String, held as the backing string plus begin and end offsets, so
 * substring, trim and split return new views over the same string rather than copying characters.
 * Every index goes through charAt, which adds begin, and length is end minus begin; comparing,
 * hashing, searching and splitting are built on those two. toString copies only when the view
 * covers part of the string.
 */
package de.quanefen.muckefuk.struct;

import java.util.List;

public class StringView implements CharSequence, Comparable<CharSequence> {

    // Data from memory (given string).
    private final String str;
    // Offsets into str.  The view starts at begin and ends before end.
    private final int begin, end;

    public StringView(String str) {
        this.str = str;
        this.begin = 0;
        this.end = str.length();
        assert this.str == str;  // Check there was no copy made.
    }

    private StringView(String str, int begin, int end) {
        this.str = str;
        this.begin = begin;
        this.end = end;
        assert this.str == str;  // Check there was no copy made.
    }

    @Override
    public char charAt(int i) {
        assert i >= 0;
        assert begin + i < end;
        return str.charAt(begin + i);
    }

    @Override
    public int compareTo(CharSequence other) {
        // Compares char by char over the shorter length and the first differing pair decides;
        // otherwise the shorter sequence is smaller, so "ab" against "abc" gives 2 - 3 = -1.
        int lim = Math.min(length(), other.length());
        for (int i = 0; i < lim; ++i)
            if (charAt(i) != other.charAt(i))
                return charAt(i) - other.charAt(i);
        if (length() != other.length())
            return length() - other.length();
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            // Optimized. StringView contains an immutable String object.
            return true;
        else if (obj instanceof String string) {
            if (length() != string.length())
                // String smells like StringView, but the size differ.
                return false;
            return compareTo(string) == 0;  // Slow compare.
        } else if (obj instanceof StringView view) {
            if (str == view.str && begin == view.begin && end == view.end)
                // Optimized. StringView contains an immutable String object.
                return true;
            return compareTo(view) == 0;  // Slow compare.
        } else
            return super.equals(obj);  // Use object identity.
    }

    @Override
    public int hashCode() {
        // Sums each char times 31 raised to its distance from the end, with int overflow wrapping,
        // which is the same polynomial as String.hashCode; "ab" gives 97 * 31 + 98 = 3105.
        int res = 0;
        for (int i = 0, k = length(); i < k; ++i)
            res += charAt(i) * pow(31, k - 1 - i);
        return res;
    }

    public int indexOf(char c) {
        for (int i = 0; i < length(); ++i)
            if (charAt(i) == c)
                return i;
        return -1;
    }

    /**
     * The start index and the result are both relative to the view; a start at or past length
     * returns -1.
     */
    public int indexOf(char c, int i) {
        for (int k = i; k < length(); ++k)
            if (charAt(k) == c)
                return k;
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return begin == end;
    }

    @Override
    public int length() {
        return end - begin;
    }

    private int pow(int a, int b) {
        int res = 1;
        // Plain repeated multiplication; hashCode calls it once per char, so hashing takes time
        // quadratic in the length.
        for (int i = 0; i < b; ++i)
            res *= a;
        return res;
    }

    /**
     * Counts delimiters first so the array has exactly count + 1 slots; leading, trailing or
     * adjacent delimiters give empty views, so ",a," yields "", "a", "".
     */
    public StringView[] split(char c) {
        int count = 0;
        for (int i = 0; i < length(); ++i)
            if (charAt(i) == c)
                ++count;

        StringView[] result = new StringView[count + 1];

        int last = 0;
        int index = 0, newIndex = 0;

        while ((newIndex = indexOf(c, index)) != -1) {
            // Piece offsets are relative to the view, so begin is added to place them in str.
            result[last] = new StringView(str, begin + index, begin + newIndex);
            ++newIndex;
            ++last;
            index = newIndex;
        }

        // The rest after the last delimiter, or the whole view when there is none, fills the final
        // slot.
        result[last] = new StringView(str, begin + index, end);

        return result;
    }

    public boolean startsWith(String prefix) {
        if (prefix.length() > length())
            return false;
        for (int i = 0; i < prefix.length(); ++i) {
            if (charAt(i) != prefix.charAt(i))
                return false;
        }
        return true;
    }

    @Override
    public CharSequence subSequence(int beginIndex, int endIndex) {
        return substring(beginIndex, endIndex);
    }

    public StringView substring(int beginIndex) {
        // beginIndex is relative to the view and is not range-checked here; 0 hands back this view
        // itself.
        int newBegin = begin + beginIndex;
        int newEnd = end;

        if (newBegin == begin && newEnd == end)
            return this;  // Optimized. StringView is immutable, no need to create a copy.
        else
            return new StringView(str, newBegin, newEnd);
    }

    public StringView substring(int beginIndex, int endIndex) {
        int newBegin = begin + beginIndex;
        int newEnd = begin + endIndex;

        if (newBegin == begin && newEnd == end)
            return this;  // Optimized. StringView is immutable, no need to create a copy.
        else
            return new StringView(str, newBegin, newEnd);
    }

    @Override
    public String toString() {
        if (begin == 0 && end == str.length())
            return str;
        else
            return str.substring(begin, end);
    }

    public StringView trim() {
        // Strips only spaces, tabs and newlines from both ends; an all-blank view ends with b
        // equal to e and becomes an empty view.
        int b = 0, e = length();
        for (; b < e; ++b) {
            if (charAt(b) != ' ' && charAt(b) != '\t' && charAt(b) != '\n')
                break;
        }
        for (; b < e; --e) {
            if (charAt(e - 1) != ' ' && charAt(e - 1) != '\t' && charAt(e - 1) != '\n')
                break;
        }

        if (begin + b == begin && begin + e == end)
            return this;
        else
            return new StringView(str, begin + b, begin + e);
    }

    /**
     * Appends to result instead of returning an array; offsets index straight into in, and an
     * empty input still adds one empty view.
     */
    public static void split(String in, char delim, List<CharSequence> result) {
        int lastIndex = 0;
        int index = 0, newIndex = 0;

        while ((newIndex = in.indexOf(delim, index)) != -1) {
            result.add(new StringView(in, lastIndex, newIndex));
            ++newIndex;
            lastIndex = newIndex;
            index = newIndex;
        }

        result.add(new StringView(in, lastIndex, in.length()));
    }
}
