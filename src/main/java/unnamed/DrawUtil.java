package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
	Helper functions that draw framed boxes with bevelled edges.
*/
public final class DrawUtil {

	/**
		Draws a framed box positioned by the anchor, which takes Graphics
		class values. The inside is tiled with the image, or filled white
		when the image is null.
	*/
	public static void drawAnchoredTiledBox(Graphics graphics, int x, int y, int width, int height, int anchor, Image region) {

		// VCENTER is tested before BOTTOM, and HCENTER before RIGHT. >> 1 rounds down, so height
		// 21 moves y up by 10.
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= (height >> 1);
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= height;
		}

		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= (width >> 1);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= width;
		}
		paintBox(graphics, x, y, width, height, region);
	}

	/**
		Helper function to draw windowed effect.
	*/
	public static void drawBox(Graphics graphics, int x, int y, int width, int height) {
		drawAnchoredTiledBox(graphics, x, y, width, height,
			(Graphics.TOP | Graphics.LEFT), null);
	}

	/**
		Helper function to draw windowed effect with selected anchored point.
	*/
	public static void drawBoxAnchored(Graphics graphics, int x, int y, int width, int height,
		int anchor) {
		drawAnchoredTiledBox(graphics, x, y, width, height, anchor, null);
	}

	/**
		Tiles the image inside a 2 px border or fills the inside with a
		solid color, then draws the border.
	*/
	private static void paintBox(Graphics graphics, int x, int y, int w, int h, Image image) {

		// clipRect narrows the caller's clip, so the old clip is saved here and restored after
		// tiling.
		if (image != null) {
			// Grab the current clipping coordinates
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			// Restrict clipping coordinates
			graphics.clipRect((x + 2), (y + 2), (w - 4), (h - 4));
			int repeatX = image.getWidth(),
				repeatY = image.getHeight();

			// Tiles start at the inner corner. The inner clip trims any tile that would reach into
			// the 2 px border.
			for (int ydraw = (y + 2); ydraw < ((y + h) - 2); ydraw += repeatY) {
				for (int xdraw = (x + 2); xdraw < ((x + w) - 2); xdraw += repeatX) {
					graphics.drawImage(image, xdraw, ydraw, (Graphics.TOP |
							Graphics.LEFT));
				}
			}
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((x + 2), (y + 2), (w - 4), (h - 4));
		}
		// The border has black outer lines with a doubled black right and bottom edge, a 0xD9D9D9
		// highlight inside the top and left, and 0x777777 inside the right and bottom. The outer
		// top and left lines start 2 px in, leaving the outer corner pixels unpainted. The single
		// pixels drawn below shape each corner.
		graphics.setColor(0x000000);
		graphics.drawLine((x + 2), y, ((x + w) - 4), y);
		graphics.drawLine(x, (y + 2), x, ((y + h) - 4));
		graphics.drawLine((x + w - 1), (y + 3), (x + w - 1), ( (y + h) - 3));
		graphics.drawLine((x + w - 2), (y + 3), (x + w - 2), ( (y + h) - 3));
		graphics.drawLine((x + 3), (y + h - 2), (x + w - 3), (y + h - 2));
		graphics.drawLine((x + 3), (y + h - 1), (x + w - 3), (y + h - 1));
		graphics.setColor(0xD9D9D9);
		graphics.drawLine((x + 2), (y + 1), ((x + w) - 4), (y + 1));
		graphics.drawLine((x + 1), (y + 2), (x + 1), ((y + h) - 4));
		graphics.setColor(0x777777);
		graphics.drawLine((x + w - 3), (y + 2), (x + w - 3), ((y + h) - 4));
		graphics.drawLine((x + 3), (y + h - 3), ((x + w) - 4), (y + h - 3));
		graphics.setColor(0x000000);
		graphics.drawLine((x + 1), (y + 1), (x + 2), (y + 1));
		graphics.drawLine((x + 1), (y + 1), (x + 1), (y + 2));
		graphics.setColor(0xD9D9D9);
		graphics.drawLine((x + 2), (y + 2), (x + 2), (y + 2));
		graphics.setColor(0x000000);
		graphics.drawLine((x + w - 4), (y + 1), (x + w - 3), (y + 1));
		graphics.drawLine((x + w - 3), (y + 2), (x + w - 2), (y + 2));
		graphics.setColor(0xD9D9D9);
		graphics.drawLine((x + w - 4), (y + 2), (x + w - 4), (y + 2));
		graphics.setColor(0x000000);
		graphics.fillRect((x + w - 4), (y + h - 4), 3, 3);
		graphics.setColor(0x777777);
		graphics.fillRect((x + w - 4), (y + h - 4), 1, 1);
		graphics.setColor(0x000000);
		graphics.drawLine((x + 1), (y + h - 4), (x + 1), (y + h - 3));
		graphics.drawLine((x + 2), (y + h - 3), (x + 2), (y + h - 2));
		graphics.setColor(0xD9D9D9);
		graphics.drawLine((x + 2), (y + h - 4), (x + 2), (y + h - 4));
	}

}
