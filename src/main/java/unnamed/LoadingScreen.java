package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseCanvas {
    public final void update() {
    }

    public final void renderContent(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        g.setColor(0xFFFFFF);
        String txt = "Loading, please wait ...";
        // The string is anchored at its top left, so subtracting the text size and halving centres it.
        g.drawString(txt, (w - f.stringWidth(txt)) >> 1,
                (h - f.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
    }
}
