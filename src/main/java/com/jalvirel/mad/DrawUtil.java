package com.jalvirel.mad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens.
 */
public final class DrawUtil {

	/** Draws a region of the image, arguments in the order of <b>Graphics.drawRegion</b> */
	public static final void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x, int y, int anchor) {

		// Graphics.drawRegion throws IllegalArgumentException when the region reaches outside the
		// image.
		g.drawRegion(image, x_src, y_src, width, height, transform, x, y, anchor);
	}
}
