package com.torneza.gameui;

import java.awt.Graphics;
import java.awt.Image;

/**
 * A sprite displaying an score where the digits are restricted to a specified
 * number of digits.<br>
 * <br>
 * The digits are taken from an image that you can specify with the
 * <code>setDigitsImage</code> method.<br>
 * <br>
 * The sprite does nothing and displays no digits if the digit image is
 * <code>null</code>.<br>
 * 
 * @see SpriteCounter
 * @see SpriteCounter#setValue
 * @see SpriteCounter#setDisplayAllDigits
 * @see #setDigitsImage
 */
public class SpriteImageCounter extends SpriteCounter {
	/**
	 * Image of all the digits.<br>
	 * Default is <code>null</code>.<br>
	 * The image must contain ten pictures, one for each digit from 0 to 9.<br>
	 */
	private Image digitsImage = null;

	/**
	 * Number of pictures horizontal on the source image.
	 */
	private int nbh;

	/**
	 * Number of pictures vertical on the source image.
	 */
	private int nbv;

	/**
	 * Creates a new <code>SpriteImageCounter</code> with three digits using
	 * the given digits image.
	 */
	public SpriteImageCounter(Image digit_src, int nbh, int nbv) {
		// Three digit slots by default.
		this(digit_src, nbh, nbv, 3);
	}

	/**
	 * Creates a new <code>SpriteImageCounter</code> with the given number of
	 * digits using the given digits image.
	 */
	public SpriteImageCounter(Image digit_src, int nbh, int nbv,
			int digitCount) {

		// Counters do not take part in collision detection.
		setBackgroundSprite(true);
		setDigitsCount(digitCount);
		setDigitsImage(digit_src, nbh, nbv);
	}

	/**
	 * Returns the image of the counter digits.<br>
	 * 
	 * @return the digitsImage
	 */
	public Image getDigitsImage() {
		return digitsImage;
	}
	
	/**
	 * Returns the number of horizontal pictures on the source image.
	 * 
	 * @return The number of horizontal pictures on the source image.
	 */
	public int getHorizontalPictures() {
		return nbh;
	}

	/**
	 * Returns the number of vertical pictures on the source image.
	 * 
	 * @return The number of vertical pictures on the source image.
	 */
	public int getVerticalPictures() {
		return nbv;
	}

	/**
	 * Sets the image of the counter digits. The image must contain ten
	 * pictures, one for each digit from 0 to 9.<br>
	 * 
	 * @param digit_src
	 *            image of the digits
	 * @throws IllegalAccessError
	 *             if the width or the height of the image is 0, or if the
	 *             number of pictures is different of 10
	 */
	public void setDigitsImage(Image digit_src, int nbh, int nbv) {
		// digit_src must not be null, because its size is read before any check.
		invalidate();

		int width = digit_src.getWidth(null);
		int height = digit_src.getHeight(null);

		if (width == 0 || height == 0)
			throw new IllegalAccessError(
					"The width or the height of the image of digits is 0");

		// Exactly ten frames are needed, for example 10 by 1 or 5 by 2.
		if ((nbh * nbv) != 10)
			throw new IllegalAccessError(
					"The number of pictures is different of 10");

		invalidate();
		this.nbh = nbh;
		this.nbv = nbv;
		this.digitsImage = digit_src;
		
		// The size is recomputed before validate so that the new bounds are registered.
		initSprite();
		validate();
	}

	@Override
	protected void initSprite() {
		if (getDigitsImage() != null) {
			int width = digitsImage.getWidth(null);
			int height = digitsImage.getHeight(null);
			
			// The width is one frame width per digit slot. A 200 by 30 image with nbh 10, nbv 1
			// and 3 digits gives 60 by 30.
			setSize(width / getHorizontalPictures() * getDigitsCount(), height / getVerticalPictures());
		}
	}
	/**
	 * Paints the counter in the graphics context of the parent
	 * <code>PlayField</code>.<br>
	 * 
	 * @param g
	 *            the graphics context
	 */
	public void paint(Graphics g) {
		if (getDigitsImage() != null) {
			if (getRotation() != 0) {
				ForJava2.rotate(g, getRotation() * Math.PI / 180.0, getWidth() / 2, getHeight() / 2);
			}
			
			int digitWidth = getWidth() / getDigitsCount();
			int digitHeight = getHeight();
			int bufferValue = getValue();
			int x = getWidth() - digitWidth;

			// Zero and negative values draw a single 0 in the rightmost slot.
			if (bufferValue > 0) {
				while (bufferValue > 0) {
					// Digits are drawn right to left, least significant first. The value 42 with
					// 20 pixel digits and 3 slots draws 2 at x 40 and 4 at x 20.
					// The frame of a digit lies at column digit % nbh and row digit / nbh.
					int xsrc = (bufferValue % 10 % getHorizontalPictures()) * digitWidth;
					int ysrc = (bufferValue % 10 / getHorizontalPictures()) * digitHeight;

					bufferValue /= 10;

					g.drawImage(getDigitsImage(), x, 0, x + digitWidth,
							digitHeight, xsrc, ysrc, xsrc + digitWidth, ysrc + digitHeight, getParent());
					x -= digitWidth;
				}
			} else {
				g.drawImage(getDigitsImage(), x, 0, x + digitWidth, digitHeight,
						0, 0, digitWidth, digitHeight, getParent());
				x -= digitWidth;
			}

			// Leading zeros fill the remaining slots. If a value has more digits than slots, the
			// extra high digits land at negative x.
			if (isDisplayAllDigits() && x >= 0) {
				while (x >= 0) {
					g.drawImage(getDigitsImage(), x, 0, x + digitWidth,
							digitHeight, 0, 0, digitWidth, digitHeight, getParent());
					x -= digitWidth;
				}
			}
		}
	}

}
