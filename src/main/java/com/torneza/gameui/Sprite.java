package com.torneza.gameui;

import java.awt.Color;
import java.awt.Graphics;

/**
 * An object drawn on a {@link PlayField}, at a position and with a size.<br>
 * <br>
 * Each change of what the sprite shows or where it lies is made between
 * <code>invalidate()</code> and <code>validate()</code>, so that the managers
 * of its play field repaint its old and new places and check it again for
 * collisions.<br>
 */
public class Sprite {
	/**
	 * Id of the next sprite created.
	 */
	private static int nextId = 0;

	/**
	 * Id of the sprite; a later sprite has a higher id.
	 */
	private final int id;

	/**
	 * Position and size of the sprite in the play field.
	 */
	private int x, y, width, height;

	/**
	 * How far the collision box lies inside each edge of the sprite.
	 */
	private int leftCollisionOffset, topCollisionOffset, rightCollisionOffset, bottomCollisionOffset;

	/**
	 * If the sprite takes no part in collisions.
	 */
	private boolean backgroundSprite = false;

	/**
	 * If the sprite is drawn.
	 */
	private boolean visible = true;

	/**
	 * Rotation in degrees.
	 */
	private int rotation = 0;

	/**
	 * Background color, <code>null</code> for none.
	 */
	private Color background = null;

	/**
	 * Play field the sprite is on.
	 */
	private PlayField parent = null;

	/**
	 * If the sprite is registered with the managers of its play field.
	 */
	private boolean validate = false;

	/**
	 * Creates a new sprite, of size 0 at (0, 0).
	 */
	public Sprite() {
		// Ids follow creation order, not add order; where sprites share a point, the managers
		// return the later-created one.
		id = nextId++;
	}

	/**
	 * Returns the id of the sprite.
	 * 
	 * @return the id, higher for a later sprite
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns x of the sprite's left edge.
	 * 
	 * @return x in the play field
	 */
	public int getX() {
		return x;
	}

	/**
	 * Returns y of the sprite's top edge.
	 * 
	 * @return y in the play field
	 */
	public int getY() {
		return y;
	}

	/**
	 * Moves the sprite.
	 * 
	 * @param x x of the left edge
	 * @param y y of the top edge
	 */
	public void setPosition(int x, int y) {
		// Unregistered at the old place before the change and registered at the new one, so the
		// managers repaint both places and check the new one for collisions.
		invalidate();
		this.x = x;
		this.y = y;
		validate();
	}

	/**
	 * Returns the width of the sprite.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the height of the sprite.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the size of the sprite.
	 * 
	 * @param width the new width
	 * @param height the new height
	 */
	public void setSize(int width, int height) {
		invalidate();
		this.width = width;
		this.height = height;
		validate();
	}

	/**
	 * Returns how far the collision box lies inside the left edge.
	 * 
	 * @return the offset
	 */
	public int getLeftCollisionOffset() {
		return leftCollisionOffset;
	}

	/**
	 * Returns how far the collision box lies inside the top edge.
	 * 
	 * @return the offset
	 */
	public int getTopCollisionOffset() {
		return topCollisionOffset;
	}

	/**
	 * Returns how far the collision box lies inside the right edge.
	 * 
	 * @return the offset
	 */
	public int getRightCollisionOffset() {
		return rightCollisionOffset;
	}

	/**
	 * Returns how far the collision box lies inside the bottom edge.
	 * 
	 * @return the offset
	 */
	public int getBottomCollisionOffset() {
		return bottomCollisionOffset;
	}

	/**
	 * Sets how far the collision box lies inside each edge.
	 * 
	 * @param left offset from the left edge
	 * @param top offset from the top edge
	 * @param right offset from the right edge
	 * @param bottom offset from the bottom edge
	 */
	public void setCollisionOffsets(int left, int top, int right, int bottom) {
		// The offsets shrink only the collision box; drawing and isSpriteAt use the full bounds.
		// Example: x 10, width 20, left 2, right 3 gives a box from 12 up to 27.
		invalidate();
		leftCollisionOffset = left;
		topCollisionOffset = top;
		rightCollisionOffset = right;
		bottomCollisionOffset = bottom;
		validate();
	}

	/**
	 * Returns whether the sprite takes no part in collisions.
	 * 
	 * @return <code>true</code> for a background sprite
	 */
	public boolean isBackgroundSprite() {
		return backgroundSprite;
	}

	/**
	 * Sets whether the sprite takes no part in collisions.
	 * 
	 * @param backgroundSprite <code>true</code> for a background sprite
	 */
	public void setBackgroundSprite(boolean backgroundSprite) {
		// Whether the sprite takes part in collisions changes its registration, so this too is set
		// while unregistered.
		invalidate();
		this.backgroundSprite = backgroundSprite;
		validate();
	}

	/**
	 * Returns whether the sprite is drawn.
	 * 
	 * @return <code>true</code> when visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Shows or hides the sprite.
	 * 
	 * @param visible <code>true</code> to show it
	 */
	public void setVisible(boolean visible) {
		invalidate();
		this.visible = visible;
		validate();
	}

	/**
	 * Returns the rotation of the sprite.
	 * 
	 * @return the rotation in degrees
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation of the sprite about its centre.
	 * 
	 * @param rotation the rotation in degrees
	 */
	public void setRotation(int rotation) {
		invalidate();
		this.rotation = rotation;
		validate();
	}

	/**
	 * Returns the background color.
	 * 
	 * @return the color, or <code>null</code> for none
	 */
	public Color getBackground() {
		return background;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param background the color, or <code>null</code> for none
	 */
	public void setBackground(Color background) {
		invalidate();
		this.background = background;
		validate();
	}

	/**
	 * Returns the play field the sprite is on.
	 * 
	 * @return the play field, or <code>null</code>
	 */
	public PlayField getParent() {
		return parent;
	}

	/**
	 * Sets the play field the sprite is on; called by the play field.
	 * 
	 * @param parent the play field, or <code>null</code>
	 */
	protected void setParent(PlayField parent) {
		this.parent = parent;
	}

	/**
	 * Returns the object that the managers store for this sprite.
	 * 
	 * @return this sprite
	 */
	public Sprite getFinalWrapper() {
		return this;
	}

	/**
	 * Registers the sprite with the managers of its play field, if it has one
	 * and is not registered yet.
	 */
	public void validate() {
		// The flag keeps a sprite from being registered twice; a sprite with no parent stays
		// unregistered until PlayField.addSprite validates it again.
		if (!validate && parent != null) {
			validate = true;
			parent.getDisplayManager().validateSprite(this);
			parent.getCollisionManager().validateSprite(this);
		}
	}

	/**
	 * Unregisters the sprite from the managers of its play field, if it is
	 * registered.
	 */
	public void invalidate() {
		// PlayField.removeSprite invalidates before clearing parent, so parent is set whenever the
		// flag is true there.
		if (validate) {
			validate = false;
			parent.getDisplayManager().invalidateSprite(this);
			parent.getCollisionManager().invalidateSprite(this);
		}
	}

	/**
	 * Returns whether the sprite is registered with the managers of its play
	 * field.
	 * 
	 * @return <code>true</code> when registered
	 */
	public boolean isValidate() {
		return validate;
	}

	/**
	 * Computes the size of the sprite; a plain sprite keeps the size it is
	 * given.
	 */
	protected void initSprite() {
	}

	/**
	 * Returns whether a point of the play field lies inside the sprite.
	 * 
	 * @param x x of the point
	 * @param y y of the point
	 * @return <code>true</code> when inside
	 */
	public boolean isSpriteAt(int x, int y) {
		// Half-open bounds: x 10 with width 20 holds 10 to 29; a sprite of size 0 holds no point.
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}

	/**
	 * Returns whether the collision boxes of two sprites overlap.
	 * 
	 * @param other the other sprite
	 * @return <code>true</code> when they overlap
	 */
	public boolean checkCollision(Sprite other) {
		// Strict comparisons, so boxes that only touch do not collide: a box from 0 up to 20 meets
		// one starting at 19, not at 20.
		return x + leftCollisionOffset < other.getX() + other.getWidth() - other.getRightCollisionOffset()
			&& other.getX() + other.getLeftCollisionOffset() < x + width - rightCollisionOffset
			&& y + topCollisionOffset < other.getY() + other.getHeight() - other.getBottomCollisionOffset()
			&& other.getY() + other.getTopCollisionOffset() < y + height - bottomCollisionOffset;
	}

	/**
	 * Paints the sprite: a plain sprite fills its bounds with its background
	 * color, when it has one.
	 * 
	 * @param g graphics context moved to the sprite's corner
	 */
	public void paint(Graphics g) {
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, width, height);
		}
	}
}
