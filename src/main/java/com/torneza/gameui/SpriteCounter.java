package com.torneza.gameui;

/**
 * A sprite displaying a value with a given number of digits.<br>
 * Subclasses compute the size in <code>initSprite</code> and draw the digits.
 * 
 * @see SpriteImageCounter
 */
public abstract class SpriteCounter extends Sprite {
	/**
	 * Displayed value.
	 */
	private int value;

	/**
	 * Number of digit slots.
	 */
	private int digitsCount;

	/**
	 * If the unused slots show leading zeros.
	 */
	private boolean displayAllDigits;

	/**
	 * Returns the displayed value.
	 * 
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Sets the displayed value.
	 * 
	 * @param value the new value
	 */
	public void setValue(int value) {
		// Registered again after the change so the managers repaint the digits.
		invalidate();
		this.value = value;
		validate();
	}

	/**
	 * Returns the number of digit slots.
	 * 
	 * @return the number of digits
	 */
	public int getDigitsCount() {
		return digitsCount;
	}

	/**
	 * Sets the number of digit slots, and recomputes the size of the sprite.
	 * 
	 * @param digitsCount the number of digits
	 */
	public void setDigitsCount(int digitsCount) {
		invalidate();
		this.digitsCount = digitsCount;
		// initSprite runs while unregistered, because the size depends on the digit count; the
		// managers then see the new size.
		initSprite();
		validate();
	}

	/**
	 * Returns whether the unused slots show leading zeros.
	 * 
	 * @return <code>true</code> when they do
	 */
	public boolean isDisplayAllDigits() {
		return displayAllDigits;
	}

	/**
	 * Sets whether the unused slots show leading zeros.
	 * 
	 * @param displayAllDigits <code>true</code> to show them
	 */
	public void setDisplayAllDigits(boolean displayAllDigits) {
		invalidate();
		this.displayAllDigits = displayAllDigits;
		validate();
	}
}
