package com.torneza.gameui;

import com.torneza.gameui.util.SpriteVector;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.ArrayList;

/**
 * The component the sprites live on.<br>
 * <br>
 * Its display manager draws the sprites, and its collision manager fires the
 * collision events to the listeners added with
 * <code>addCollisionListener</code>. The play field has a preferred size,
 * which may be larger than the component; the view is scrolled with
 * <code>setOffset</code>.<br>
 */
public class PlayField extends Canvas {
	/**
	 * Size of the play field.
	 */
	private int preferredWidth, preferredHeight;

	/**
	 * Where the view is scrolled to.
	 */
	private int xOffset, yOffset;

	/**
	 * The display manager.
	 */
	private DisplayManager displayManager;

	/**
	 * The collision manager.
	 */
	private CollisionManager collisionManager;

	/**
	 * The sprites, in the order they were added.
	 */
	private SpriteVector sprites = new SpriteVector();

	/**
	 * The listeners of the collision events.
	 */
	private ArrayList<CollisionListener> collisionListeners = new ArrayList<CollisionListener>();

	/**
	 * If the managers draw their state over the sprites.
	 */
	private boolean debug;

	/**
	 * Creates a new play field.
	 * 
	 * @param preferredWidth width of the play field
	 * @param preferredHeight height of the play field
	 * @param displayManager the display manager
	 * @param collisionManager the collision manager
	 */
	public PlayField(int preferredWidth, int preferredHeight, DisplayManager displayManager, CollisionManager collisionManager) {
		this.preferredWidth = preferredWidth;
		this.preferredHeight = preferredHeight;
		// The component starts at the play field's size; setOffset scrolls when the component is
		// later made smaller than the field.
		setSize(preferredWidth, preferredHeight);
		this.displayManager = displayManager;
		this.collisionManager = collisionManager;
		// Each manager is handed this play field last, once sizes and both managers are set; a
		// manager handed to a new field holds none of the old field's sprites, as the tests check.
		displayManager.setPlayfield(this);
		collisionManager.setPlayfield(this);
	}

	/**
	 * Returns the width of the play field.
	 * 
	 * @return the width
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * Returns the height of the play field.
	 * 
	 * @return the height
	 */
	public int getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * Returns x of the play field point shown at the view's left edge.
	 * 
	 * @return the horizontal scroll offset
	 */
	public int getXOffset() {
		return xOffset;
	}

	/**
	 * Returns y of the play field point shown at the view's top edge.
	 * 
	 * @return the vertical scroll offset
	 */
	public int getYOffset() {
		return yOffset;
	}

	/**
	 * Scrolls the view, and redraws it whole.
	 * 
	 * @param xOffset the horizontal scroll offset
	 * @param yOffset the vertical scroll offset
	 */
	public void setOffset(int xOffset, int yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		// A scroll moves every pixel shown, so only a full redraw is correct.
		displayManager.reset();
		repaint();
	}

	/**
	 * Returns the display manager.
	 * 
	 * @return the display manager
	 */
	public DisplayManager getDisplayManager() {
		return displayManager;
	}

	/**
	 * Returns the collision manager.
	 * 
	 * @return the collision manager
	 */
	public CollisionManager getCollisionManager() {
		return collisionManager;
	}

	/**
	 * Returns the number of sprites.
	 * 
	 * @return the number of sprites
	 */
	public int getSpriteCount() {
		return sprites.size();
	}

	/**
	 * Returns a sprite, in the order they were added.
	 * 
	 * @param index index of the sprite
	 * @return the sprite
	 */
	public Sprite getSprite(int index) {
		return sprites.elementAt(index);
	}

	/**
	 * Adds a sprite, on top of the others, and registers it with the managers.
	 * 
	 * @param sprite the sprite
	 */
	public void addSprite(Sprite sprite) {
		// The sprite is listed and given its parent before validate(), which does nothing while
		// parent is null; validate() then registers it with both managers.
		sprites.addElement(sprite);
		sprite.setParent(this);
		displayManager.addSprite(sprite);
		collisionManager.addSprite(sprite);
		sprite.validate();
	}

	/**
	 * Unregisters a sprite from the managers and removes it.
	 * 
	 * @param sprite the sprite
	 */
	public void removeSprite(Sprite sprite) {
		// Unregisters first while parent is still set, since invalidate() reaches the managers
		// through parent; clearing parent must come last.
		sprite.invalidate();
		displayManager.removeSprite(sprite);
		collisionManager.removeSprite(sprite);
		sprites.removeElement(sprite);
		sprite.setParent(null);
	}

	/**
	 * Adds a listener of the collision events.
	 * 
	 * @param listener the listener
	 */
	public void addCollisionListener(CollisionListener listener) {
		collisionListeners.add(listener);
	}

	/**
	 * Delivers a pre-collision event to each listener.
	 * 
	 * @param sprite the sprite checked
	 * @param other the sprite it overlaps, or <code>null</code> for a border
	 * @return <code>false</code> when a listener vetoes
	 */
	public boolean firePreCollisionEvent(Sprite sprite, Sprite other) {
		// With no listener the event is accepted.
		boolean result = true;
		for (CollisionListener listener : collisionListeners) {
			// &= rather than && so every listener hears the event even after one vetoes; a single
			// false vetoes it all.
			result &= listener.preCollision(sprite, other);
		}
		return result;
	}

	/**
	 * Delivers a collision event to each listener.
	 * 
	 * @param sprite the sprite checked
	 * @param other the sprite it overlaps, or <code>null</code> for a border
	 */
	public void fireCollisionEvent(Sprite sprite, Sprite other) {
		for (CollisionListener listener : collisionListeners) {
			listener.collision(sprite, other);
		}
	}

	/**
	 * Draws the play field under the sprites: fills it with the background
	 * color of the component.
	 * 
	 * @param g graphics context, in play field coordinates
	 */
	public void paintPlayField(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, preferredWidth, preferredHeight);
	}

	/**
	 * Draws what changed since the last paint, without clearing the component.
	 * 
	 * @param g graphics context
	 */
	public void update(Graphics g) {
		// Managers draw in play field coordinates, so the offset selects the scrolled part;
		// translating back leaves the debug drawing in view coordinates.
		g.translate(-xOffset, -yOffset);
		displayManager.paint(g);
		g.translate(xOffset, yOffset);
		if (debug) {
			displayManager.drawDebug(g);
			collisionManager.drawDebug(g);
		}
	}

	/**
	 * Draws the whole view.
	 * 
	 * @param g graphics context
	 */
	public void paint(Graphics g) {
		// Canvas.update clears the component before painting; update is overridden to keep what is
		// drawn, so a paint asks for a full redraw first.
		displayManager.reset();
		update(g);
	}

	/**
	 * Sets whether the managers draw their state over the sprites, and redraws
	 * the view whole.
	 * 
	 * @param debug <code>true</code> to draw it
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
		// The debug drawing lies over the sprites, so it is gone only after a full redraw.
		displayManager.reset();
		repaint();
	}
}
