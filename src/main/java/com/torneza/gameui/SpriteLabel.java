package com.torneza.gameui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Sprite presenting a text label.<br>
 * 
 * <b>Attention</b>: this sprite is a background sprite by default.<br>
 * Please, use <code>{@link #setBackgroundSprite}(false)</code> to set it as
 * an normal sprite, that affects the collision detection.<br>
 */
public class SpriteLabel extends Sprite {
	/**
	 * Displayed text.<br>
	 * Default empty string.
	 */
	private String text;

	/**
	 * Text's color.<br>
	 * Default black.
	 */
	private Color color;

	/**
	 * Text's font.<br>
	 * Default <code>null</code>.<br>
	 * The dimensions of the sprite depends on the font used.<br>
	 */
	private Font font;

	/**
	 * Baseline position (<code>y</code>) of the letters.<br>
	 * Default -1, meaning it is not computed yet.
	 */
	private int baseline;

	/**
	 * Creates a new sprite presenting a text label with a text.
	 * 
	 * @param text
	 *            the text
	 */
	public SpriteLabel(String text) {
		super();

		// Defaults are set before setText, because setText calls initSprite and the repaint hooks
		// that read them. A baseline of -1 means not computed yet.
		color = Color.black;
		baseline = -1;
		this.text = "";
		font = null;

		setText(text);
		// Labels do not take part in collision detection unless they are switched back to normal
		// sprites.
		setBackgroundSprite(true);
	}

	/**
	 * Calculates size of the sprite according to the size of the text.<br>
	 */
	protected void initSprite() {
		// Without a parent, or without any font, the size and baseline stay unchanged until one
		// becomes available.
		if (getParent() != null && getFont() != null) {
			FontMetrics fm = getParent().getFontMetrics(getFont());

			// The baseline equals the ascent, so the tops of the glyphs sit at y 0. The height is
			// ascent plus descent.
			setBaseline(fm.getAscent());
			setSize(fm.stringWidth(getText()), fm.getAscent() + fm.getDescent());
		}
	}

	/**
	 * Sets the parent play field and recalculates the size of the sprite.<br>
	 * 
	 * @param parent
	 *            the new parent play field
	 */
	protected void setParent(PlayField parent) {
		// The parent is set first so that getFont can fall back to the parent's font and metrics.
		super.setParent(parent);
		initSprite();
	}

	/**
	 * Sets the text and recalculates the size of the sprite.<br>
	 * 
	 * @param text
	 *            the new text to display
	 */
	public void setText(String text) {
		// Invalidating before the change repaints the old bounds, and validating afterwards
		// registers the new size.
		invalidate();
		
		this.text = text;
		initSprite();
		
		validate();
	}

	/**
	 * Returns the text.<br>
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text's color.<br>
	 * 
	 * @param color
	 *            new color
	 */
	public void setColor(Color color) {
		invalidate();
		this.color = color;
		validate();
	}

	/**
	 * Returns the text's color.<br>
	 * 
	 * @return the text's color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Returns the text font.<br>
	 * If it not set, returns the font of the parent play field.<br>
	 * 
	 * @return the text font
	 */
	public Font getFont() {
		// A null font means the parent's current font is used, so the label follows changes to it.
		if (font != null)
			return font;
		if (getParent() != null)
			return getParent().getFont();
		return null;
	}

	/**
	 * Sets the text font, and recalcule dimensions of the sprite if the label is
	 * relative to a play field. If the font is <code>null</code>, use the
	 * default font of the play field.<br>
	 * 
	 * @param font the new font for the sprite text presentation
	 */
	public void setFont(Font font) {
		invalidate();

		this.font = font;
		initSprite();
		validate();
	}

	/**
	 * Sets position (<code>y</code>) of the baseline of the text letters.<br>
	 * 
	 * @param baseline
	 *            new possible baseline
	 */
	public void setBaseline(int baseline) {
		invalidate();

		this.baseline = baseline;
		validate();
	}

	/**
	 * Returns the position of the text's baseline.<br>
	 * 
	 * @return the position of the text's baseline
	 */
	public int getBaseline() {
		return baseline;
	}

	/**
	 * Paints the label.<br>
	 * 
	 * @param g
	 *            context graphics of the parent play field
	 */
	public void paint(Graphics g) {
		if (getBackground() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		// The size was never computed if the label had no parent or font when last changed, so it
		// is retried here.
		if (getBaseline() == -1)
			initSprite();

		if (getRotation() != 0) {
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			// The rotation is stored in degrees and turned about the label's centre.
			double angle = getRotation() * Math.PI / 180.0;
			ForJava2.rotate(g, angle, cx, cy);
		}

		g.setColor(getColor());
		g.setFont(getFont());
		g.drawString(getText(), 0, getBaseline());
	}

}
