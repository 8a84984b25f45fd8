package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseCanvas {
    public final void update() {
    }

    public final void renderContent(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        Font f = Font.getFont(0, 0, 8);
        g.setFont(f);
        g.setColor(0xFFFFFF);
        String txt = "Loading, please wait ...";
        // Anchor 20 is TOP|LEFT, so subtracting the text size and halving centres the string.
        g.drawString(txt, (w - f.stringWidth(txt)) >> 1,
                (h - f.getHeight()) >> 1, 20);
    }
}
