package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the printable ASCII characters (32 to 126) from one strip image. The glyph widths come
 * from a comma-separated .dat file stored beside the .png, one width per character in code order.
 */
public final class BitmapFont {

    public int lineHeight; // Height of each character
    private BitmapFont2 strip; // The strip image and its glyph widths, loaded as BitmapFont2 loads them
    private int letterSpacing = 1; // Space between characters

    public BitmapFont(String fileName) {
        strip = new BitmapFont2(fileName);
        lineHeight = strip.glyphHeight;
    }

    public final void dispose() {
        strip.release();
    }

    // Glyph index of a character, or -1 when the font has no glyph for it
    private int glyphIndex(char c) {
        // Space (32) is glyph 0, so 'A' (65) maps to 33; control characters give a negative index,
        // and so does anything past the last width.
        int index = c - 32;
        return (index >= 0 && index < strip.glyphWidths.length) ? index : -1;
    }

    // Draws the text with its top left corner at x, y
    public final void drawString(Graphics graphics, String text, int x, int y) {
        int clipX = graphics.getClipX(),
                clipY = graphics.getClipY(),
                clipWidth = graphics.getClipWidth(),
                clipHeight = graphics.getClipHeight();

        int pen = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = glyphIndex(text.charAt(i));
            if (index >= 0) { // Characters without a glyph are skipped
                // The clip is cut to this glyph's cell, so only its slice of the strip image shows
                // through.
                graphics.setClip(x + pen, y, strip.glyphWidths[index], lineHeight);
                // The whole strip is drawn shifted left by the glyph's offset, which puts that
                // glyph's column at the pen position.
                graphics.drawImage(strip.fontImage, x - strip.glyphOffsets[index] + pen, y,
                        Graphics.TOP | Graphics.LEFT);
                pen += strip.glyphWidths[index] + letterSpacing;
            }
        }

        // The per-glyph clips replaced the caller's clip, so it is put back here, also when
        // nothing was drawn.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Width in pixels that drawString covers for the text
    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = glyphIndex(text.charAt(i));
            if (index >= 0) {
                // Every glyph adds its spacing, the last one included, so this matches
                // drawString's pen advance: widths 5 and 6 give 5 + 1 + 6 + 1 = 13.
                width += strip.glyphWidths[index] + letterSpacing;
            }
        }
        return width;
    }

    // Draws the text centred within the given width
    public final void drawCentered(Graphics graphics, String text, int width, int y) {
        // The shift halves the free space: text 100 wide in 176 starts at 38, and text wider than
        // the width starts at a negative x.
        drawString(graphics, text, (width - stringWidth(text)) >> 1, y);
    }

    /**
     * Splits the text into lines no wider than width, breaking at spaces. Each '\n' ends a line,
     * so "\n\n" leaves an empty line; a word wider than width gets a line of its own.
     */
    public final String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int wordStart = start;
            // The bound is inclusive, so the word that ends at the break or at the end of the text
            // is taken too.
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                wordStart = wordEnd + 1;
                // Repeated spaces, or a space at the edge of a line, give empty words that add
                // nothing.
                if (word.length() == 0) {
                    continue;
                }
                String joined = line.length() == 0 ? word : line + " " + word;
                // A word only moves down when the line already holds text, so an overlong word
                // never comes after an empty line.
                if (line.length() > 0 && stringWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
            }
            // Added even when empty, so a blank line between two breaks survives; a final '\n'
            // adds no empty line, and empty text gives no lines.
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
