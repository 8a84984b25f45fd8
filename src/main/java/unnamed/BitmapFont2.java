/*
 * Draws numbers and a few punctuation marks from one image that holds every glyph side by side.
 * Loading reads the image and a comma-separated list of glyph widths, and works out from the
 * widths where each glyph starts in the image. drawText then clips the screen to one glyph's box
 * at a time and draws the whole image shifted left, so only that glyph shows through the clip. It
 * restores the caller's clip at the end, and drawText must not be called after release has dropped
 * the image and tables.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont2 {

    int[] glyphWidths; // Width of each character
    int[] glyphOffsets; // Location offset of each character
    Image fontImage; // Font graphic
    int glyphHeight; // Height of each character
    private int letterSpacing = 1; // Space between characters

    /**
     * Both files share the base name, so "/font" loads "/font.png" and "/font.dat" as resources.
     */
    public BitmapFont2(String fileName) {
        loadFont(fileName + ".png", fileName + ".dat");
    }

    // Creates the Bitmap font
    private void loadFont(String imagePath, String dataPath) {
        try {
            fontImage = Image.createImage(imagePath);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Every glyph is as tall as the whole image.
        glyphHeight = fontImage.getHeight();

        // An absent or empty data resource gives no parts and so zero glyphs.
        Vector parts = split(",", readResource(dataPath));
        glyphWidths = new int[parts.size()];
        glyphOffsets = new int[glyphWidths.length];

        Enumeration enumeration = parts.elements();
        int index = 0,
                offset = 0;
        while (enumeration.hasMoreElements()) {
            glyphWidths[index] = Integer.parseInt((String) enumeration.nextElement());
            glyphOffsets[index] = offset;
            // Each glyph starts one pixel past the end of the one before, so widths 5, 3 and 6
            // give offsets 0, 6 and 10.
            offset += glyphWidths[index++] + 1;
        }
        System.gc();
    }

    public final void release() {
        glyphWidths = null;
        glyphOffsets = null;
        fontImage = null;
        System.gc();
    }

    // Draws the text with the bitmap font
    public final void drawText(Graphics graphics, String text, int x, int y) {

        // Grab current clipping coordinates
        int clipX = graphics.getClipX(),
                clipY = graphics.getClipY(),
                clipWidth = graphics.getClipWidth(),
                clipHeight = graphics.getClipHeight();

        int pen = 0; // ~ Offsets along x-axis
        int charIndex = -1;
        char[] chars = text.toCharArray();
        for (int text_index = 0; text_index < chars.length; text_index++) {

            charIndex = chars[text_index];
            boolean isValid = true;

            // Characters '0' to '9' map to glyphs 0 to 9, and the four punctuation marks follow as
            // glyphs 10 to 13, so the width data must hold at least 14 entries.
            if ((charIndex >= 48) && (charIndex <= 57)) {
                charIndex -= 48;
            } else if (chars[text_index] == ':') {
                charIndex = 10;
            } else if (chars[text_index] == '.') {
                charIndex = 11;
            } else if (chars[text_index] == '"') {
                charIndex = 12;
            } else if (chars[text_index] == '\'') {
                charIndex = 13;
            } else {
                isValid = false;
            }

            if (isValid) { // Characters without a glyph are skipped
                // Set clipping region x, y, width and height
                graphics.setClip((x + pen), y, glyphWidths[charIndex],
                        glyphHeight);

                // Draw the glyph on the screen
                graphics.drawImage(fontImage,
                        ((x - glyphOffsets[charIndex]) + pen), y, (Graphics.TOP
                        | Graphics.LEFT));

                // letterSpacing is the gap on screen and is separate from the one-pixel gap inside
                // the image.
                pen += glyphWidths[charIndex] + letterSpacing;
            }

        }

        // Restore clipping coordinates
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Read resource files
    private String readResource(String path) {
        StringBuffer buffer = new StringBuffer();

        try {
            InputStream stream = getClass().getResourceAsStream(path);
            if (stream != null) {

                int value;
                // Each byte becomes one char, so the data file is read as single-byte text.
                while ((value = stream.read()) != -1) {
                    buffer.append((char) value);
                }
                stream.close();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return buffer.toString();
    }

    // Splits the text at each delimiter
    private static Vector split(String delimiter, String text) {
        Vector parts = new Vector();
        int length = text.trim().length();
        // Each pass cuts off one part, and the text after the last delimiter is added whole and
        // ends the loop, so "5,3,6" gives "5", "3" and "6".
        for (int i = 0; i < length; i++) {
            int indexOf = text.indexOf(delimiter);
            if (indexOf >= 0) {
                parts.addElement(text.substring(0, indexOf));
                text = text.substring((indexOf + delimiter.length()), text.length());
            } else {
                parts.addElement(text);
                break;
            }
        }
        return parts;
    }
}
