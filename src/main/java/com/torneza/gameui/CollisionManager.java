package com.torneza.gameui;

import java.awt.Graphics;

/**
 * Finds the sprites of a {@link PlayField} that overlap each other or cross
 * its borders, and fires the collision events.
 */
public interface CollisionManager {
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
	 * Forgets every sprite registered.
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
	 * Unregisters a sprite before it changes.
	 * 
	 * @param sprite the sprite
	 */
	void invalidateSprite(Sprite sprite);

	/**
	 * Registers a sprite after it changed, and queues it for checking.
	 * 
	 * @param sprite the sprite
	 */
	void validateSprite(Sprite sprite);

	/**
	 * Gets the sprite at a point of the play field.
	 * 
	 * @param x x of the point
	 * @param y y of the point
	 * @return the sprite with the highest id there, or <code>null</code>
	 */
	Sprite getSpriteAt(int x, int y);

	/**
	 * Gets the sprite registered in a cell.
	 * 
	 * @param cellX column of the cell
	 * @param cellY row of the cell
	 * @return the sprite with the highest id there, or <code>null</code>
	 */
	Sprite getSpriteAtCell(int cellX, int cellY);

	/**
	 * Fires the pre-collision events of a sprite.
	 * 
	 * @param sprite the sprite
	 * @return <code>false</code> when a listener vetoes
	 */
	boolean preCheckCollision(Sprite sprite);

	/**
	 * Fires the collision events of a sprite.
	 * 
	 * @param sprite the sprite
	 */
	void checkCollision(Sprite sprite);

	/**
	 * Fires the collision events of every sprite queued since the last call.
	 */
	void checkAllCollisions();

	/**
	 * Draws the manager's state, in view coordinates.
	 * 
	 * @param g graphics context to use when drawing
	 */
	void drawDebug(Graphics g);
}
