package com.torneza.gameui;

/**
 * Receives the collision events of a {@link PlayField}.
 */
public interface CollisionListener {
	/**
	 * Called before a sprite's place is accepted, for each border it crosses
	 * and each sprite it overlaps.
	 * 
	 * @param sprite the sprite checked
	 * @param other the sprite it overlaps, or <code>null</code> for a border
	 * @return <code>false</code> to veto
	 */
	boolean preCollision(Sprite sprite, Sprite other);

	/**
	 * Called for each border a sprite crosses and each sprite it overlaps.
	 * 
	 * @param sprite the sprite checked
	 * @param other the sprite it overlaps, or <code>null</code> for a border
	 */
	void collision(Sprite sprite, Sprite other);
}
