package com.torneza.gameui;

import java.awt.Graphics;

/**
 * Draws the sprites of a {@link PlayField}.
 */
public interface DisplayManager {
	/**
	 * Gets the play field the manager works for.
	 * 
	 * @return the play field, or <code>null</code>
	 */
	PlayField getPlayfield();

	/**
	 * Sets the play field the manager works for.
	 * 
	 * @param playfield the play field, or <code>null</code>
	 */
	void setPlayfield(PlayField playfield);

	/**
	 * Adapts the manager to the preferred size of its play field.
	 */
	void playfieldSizeChanged();

	/**
	 * Asks for a full redraw at the next paint.
	 */
	void reset();

	/**
	 * Called when a sprite is added to the play field.
	 * 
	 * @param sprite the sprite
	 */
	void addSprite(Sprite sprite);

	/**
	 * Called when a sprite is removed from the play field.
	 * 
	 * @param sprite the sprite
	 */
	void removeSprite(Sprite sprite);

	/**
	 * Unregisters a sprite before it changes, marking its place for repaint.
	 * 
	 * @param sprite the sprite
	 */
	void invalidateSprite(Sprite sprite);

	/**
	 * Registers a sprite after it changed, marking its place for repaint.
	 * 
	 * @param sprite the sprite
	 */
	void validateSprite(Sprite sprite);

	/**
	 * Draws what changed since the last paint, in play field coordinates.
	 * 
	 * @param g graphics context to use when drawing
	 */
	void paint(Graphics g);

	/**
	 * Draws the manager's state, in view coordinates.
	 * 
	 * @param g graphics context to use when drawing
	 */
	void drawDebug(Graphics g);
}
