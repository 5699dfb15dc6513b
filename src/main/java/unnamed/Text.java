/*
 * Holds a growable char array plus a used length, built up by appending strings, ints or other
 * Text values. Chars past length keep whatever they held. ensure grows the array before any write
 * that would overflow it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** Mutable text; DisplayFactory reads chars[0..length). */
public final class Text {
    char[] chars;
    int length;
    private final Font font;

    public Text(int capacity, Font font) {
        this.chars = new char[capacity];
        this.font = font;
    }

    public Text(String s) {
        // Capacity equals the string's length, so the append that follows never grows the array.
        // Such a Text has no font.
        this(s.length(), null);
        append(s);
    }

    /** Sets the length to len, every char a space (0 clears). */
    public final void reset(int len) {
        ensure(len);
        for (int i = 0; i < len; i++)
            chars[i] = ' ';
        length = len;
    }

    public final void append(int n) {
        append(Integer.toString(n));
    }

    public final void append(String s) {
        int n = s.length();
        ensure(length + n);
        s.getChars(0, n, chars, length);
        length += n;
    }

    public final void append(Text t) {
        ensure(length + t.length);
        System.arraycopy(t.chars, 0, chars, length, t.length);
        length += t.length;
    }

    public final void setCharAt(int i, char c) {
        chars[i] = c;
    }

    /**
     * Returns chars[code] without checking code against length.
     */
    public final char glyph(int code) {
        return chars[code];
    }

    public final int size() {
        return length;
    }

    public final Font getFont() {
        return font;
    }

    private void ensure(int n) {
        if (n > chars.length) {
            // Growing to n + 16 leaves room for later short appends. Only the chars below length
            // are copied.
            char[] c = new char[n + 16];
            System.arraycopy(chars, 0, c, 0, length);
            chars = c;
        }
    }
}
