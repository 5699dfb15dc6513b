package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images and text. Text is drawn with the font chosen by useFont, in the colour chosen by
 * setPalette, into painter (set by the engine before painting).
 */
public final class DisplayFactory {
    static Painter painter;
    private static String[] texts;
    private static Font font;
    // text colours by palette number: 0 default, 10 title
    private static final int[] PALETTE = { 0xFFFFFF, 0xFFFF00, 0xFF5050, 0x50FF50, 0x6898F8,
            0xA2BCC9, 0xFF9900, 0x00FFFF, 0xFF80FF, 0x999999, 0xFFCC00 };
    /**
     * render selects palette 0 again at the start of every frame.
     */
    private static int colour = PALETTE[0];
    // menu mode: > 0 gives text a dark drop shadow of that many px; menu row 5 sets 2 before
    // state 17, whose text lies over a moving scene (the engine sets 0 again when leaving it)
    private static int menuMode;

    static final ImageBuffer createImage(int w, int h) {
        ImageBuffer b = new ImageBuffer();
        b.setImage(Image.createImage(w, h));
        return b;
    }

    /** flags & 256: the alpha bytes are used. */
    static final ImageBuffer createRgbImage(int[] argb, int w, int h, int flags) {
        ImageBuffer b = new ImageBuffer();
        b.setImage(Image.createRGBImage(argb, w, h, (flags & 256) != 0));
        return b;
    }

    /** Reads the text table: UTF-8 lines "<id>\t<text>". */
    static final void loadTexts(ByteStream s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = s.read()) != -1; )
            out.write(b);
        String all = new String(out.toByteArray(), "UTF-8");
        String[] table = null;
        // Pass 0 only finds the highest id to size the table, and pass 1 fills it. Ids may come in
        // any order, a repeated id keeps its last text, and ids never given stay null.
        for (int pass = 0; pass < 2; pass++) {
            int max = -1;
            for (int start = 0, end; start < all.length(); start = end + 1) {
                if ((end = all.indexOf('\n', start)) < 0)
                    end = all.length();
                int tab = all.indexOf('\t', start);
                // Lines with no tab, blank ones included, are skipped.
                if (tab < 0 || tab > end)
                    continue;
                // A non-numeric id throws NumberFormatException out of loadTexts.
                int id = Integer.parseInt(all.substring(start, tab).trim());
                if (id > max)
                    max = id;
                if (table != null)
                    table[id] = all.substring(tab + 1, end > tab + 1 && all.charAt(end - 1) == '\r' ? end - 1 : end);
            }
            if (table == null)
                table = new String[max + 1];
        }
        texts = table;
    }

    /** Text #id into reuse (a new Text in the current font when null). */
    static final Text lookupText(int id, Text reuse) {
        if (reuse == null)
            reuse = new Text(16, font());
        reuse.reset(0);
        // An id without text leaves reuse empty; an id past the table throws.
        if (texts[id] != null)
            reuse.append(texts[id]);
        return reuse;
    }

    /**
     * Label of list row j of the language screen: the name of language j, text 104 + j. With
     * one language table loaded, variant (0 at the caller) selects nothing.
     */
    static final Text languageName(int row, int variant, Text reuse) {
        return lookupText(104 + row, reuse);
    }

    /** Selects the font of the next text calls; draws nothing. */
    static final void useFont(Font f) {
        font = f;
    }

    /** Text colour; -1 keeps the current one. */
    static final void setPalette(int p) {
        if (p >= 0)
            colour = PALETTE[p % PALETTE.length];
    }

    static final void setMenuMode(int m) {
        menuMode = m;
    }

    static final int textWidth(Text t) {
        return font().charsWidth(t.chars, 0, t.length);
    }

    static final int lineHeight() {
        return font().getHeight();
    }

    /** anchor: 1 centred, 8 right, else left; y is the text top. */
    static final void drawText(Text t, int x, int y, int anchor) {
        drawChars(t.chars, 0, t.length, x, y, anchor);
    }

    /**
     * Word-wraps t to maxWidth px in the current font. Result: [0] = line count, [k] (k >= 1) =
     * end (exclusive) of line k in t. Line k + 1 starts at [k], past one ' ' or breakChar found
     * there. breakChar forces a break. reuse is filled when it holds t.size() + 1 entries.
     */
    static final short[] encodeText(Text t, short[] reuse, int maxWidth, short breakChar) {
        Font f = font();
        char[] c = t.chars;
        int len = t.length, n = 0;
        if (reuse == null || reuse.length < len + 1)
            reuse = new short[len + 1];
        for (int start = 0, end; start < len; start = skip(c, end, len, breakChar)) {
            int space = -1, w = 0;
            for (end = start; end < len && c[end] != breakChar; end++) {
                if (c[end] == ' ')
                    space = end;
                // The end > start test keeps at least one character per line, so a glyph wider
                // than maxWidth still makes progress.
                if ((w += f.charWidth(c[end])) > maxWidth && end > start)
                    break;
            }
            // a line broken by width ends at its last space, if it has one
            if (end < len && c[end] != breakChar && c[end] != ' ' && space > start)
                end = space;
            reuse[++n] = (short) end;
        }
        reuse[0] = (short) n;
        return reuse;
    }

    /** Draws count lines of an encodeText table from entry first (1-based), lineHeight() apart. */
    static final void drawPacked(Text t, short[] lines, int first, int count, int x, int y, int anchor) {
        int h = lineHeight();
        for (int k = first; k < first + count; k++, y += h) {
            int start = k == 1 ? 0 : skip(t.chars, lines[k - 1], t.length, '|');
            drawChars(t.chars, start, lines[k] - start, x, y, anchor);
        }
    }

    // all callers of encodeText pass breakChar 124 ('|'), which drawPacked skips likewise
    private static int skip(char[] c, int i, int len, int breakChar) {
        return i < len && (c[i] == ' ' || c[i] == breakChar) ? i + 1 : i;
    }

    private static void drawChars(char[] c, int off, int len, int x, int y, int anchor) {
        Graphics g = painter.g;
        int a = Graphics.TOP | ((anchor & 1) != 0 ? Graphics.HCENTER
                : (anchor & 8) != 0 ? Graphics.RIGHT : Graphics.LEFT);
        g.setFont(font());
        // The shadow goes first, black and shifted menuMode px right and down, so the coloured
        // text covers it.
        if (menuMode > 0) {
            g.setColor(0);
            g.drawChars(c, off, len, x + menuMode, y + menuMode, a);
        }
        g.setColor(colour);
        g.drawChars(c, off, len, x, y, a);
    }

    private static Font font() {
        // Callers that never chose a font get the default one.
        if (font == null)
            font = Font.getDefaultFont();
        return font;
    }
}
