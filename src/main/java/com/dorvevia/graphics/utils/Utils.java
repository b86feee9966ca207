package com.dorvevia.graphics.utils;

import com.dorvevia.graphics.canvas.Canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image helpers for the canvas.
 *
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Returns the canvas's drawable area as an ARGB image; without background the rest is
	 * transparent.
	 */
	public static BufferedImage getImage(Canvas canvas, boolean background) {
		BufferedImage image = new BufferedImage(canvas.getDrawableWidth(), canvas.getDrawableHeight(),
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = image.createGraphics();
		canvas.drawArea(g, background);
		g.dispose();

		return image;
	}

	/**
	 * Returns the smallest part of the image that holds every pixel other than col, or, with col
	 * null, every pixel that is not fully transparent. An image with no such pixel is returned as
	 * it is.
	 */
	public static BufferedImage trimImage(BufferedImage image, Color col) {
		int minX = image.getWidth();
		int minY = image.getHeight();
		int maxX = -1;
		int maxY = -1;

		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);

				if (col == null ? (rgb >>> 24) != 0 : rgb != col.getRGB()) {
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
			}
		}

		if (maxX < 0) {
			return image;
		}

		return image.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	/**
	 * Writes the canvas's image as PNG to exactly the given path.
	 */
	public static void saveScreenshot(Canvas canvas, String path, boolean background) throws IOException {
		ImageIO.write(getImage(canvas, background), "png", new File(path));
	}
}
