package com.torneza.gameui;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Drawing operations that only a Java 2 graphics context offers.
 */
public class ForJava2 {
	/**
	 * Rotates the graphics context about a point, when it is a
	 * <code>Graphics2D</code>; any other context is left as it is.
	 * 
	 * @param g the graphics context
	 * @param angle the angle in radians
	 * @param cx x of the centre of the rotation
	 * @param cy y of the centre of the rotation
	 */
	public static void rotate(Graphics g, double angle, int cx, int cy) {
		// Only a Graphics2D can rotate; any other context is drawn unrotated rather than failing.
		if (g instanceof Graphics2D) {
			((Graphics2D) g).rotate(angle, cx, cy);
		}
	}
}
