/*
 * Detects sprite collisions on a playfield by splitting it into square cells of collisionStep
 * pixels, each holding the sprites whose clipped collision box overlaps it. validateSprite
 * registers a sprite's outermost wrapper in its cells and queues it, invalidateSprite removes it
 * from the same cells, and checkAllCollisions drains the queue by calling checkCollision, which
 * fires playfield events for border crossings and overlapping sprites. preCheckCollision fires
 * veto-able pre-collision events the same way, and the lookup methods read the cells directly. The
 * cell grid is rebuilt or resized whenever the playfield or the step changes.
 */
package com.torneza.gameui;

import com.torneza.gameui.util.SpriteChecker;
import com.torneza.gameui.util.SpriteVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;

/**
 * Cell based collision manager
 */
public class SpriteCollisionManager implements CollisionManager {
	/**
	 * Side length of a cell in pixels, and the divisor in every pixel-to-cell conversion.
	 */
	private int collisionStep;
	private PlayField playfield;
	/**
	 * Indexed [column][row]; null until a playfield is set, and every method that reads it checks
	 * for that first.
	 */
	private SpriteVector[][] playfieldCells = null;
	/**
	 * Sprites waiting for checkCollision; checkAllCollisions swaps it with checkSpritesTmp, so
	 * sprites queued while events fire land in the other buffer.
	 */
	private SpriteChecker checkSprites = new SpriteChecker();
	private SpriteChecker checkSpritesTmp = new SpriteChecker(); 
	
	/**
	 * No playfield is set yet, so this only stores the step; the grid is built later by
	 * setPlayfield.
	 */
	public SpriteCollisionManager(int collisionStep) {
		this.setCollisionStep(collisionStep);
	}

	public int getCollisionStep() {
		return collisionStep;
	}

	public void setCollisionStep(int collisionStep) {
		// Passing the current value does nothing, so the grid is not recomputed.
		if (this.collisionStep != collisionStep) {
			this.collisionStep = collisionStep;
			this.playfieldSizeChanged();
		}
	}

	public PlayField getPlayfield() {
		return playfield;
	}

	public void setPlayfield(PlayField playfield) {
		if (playfield != this.playfield) {
			this.playfield = playfield;
			if (playfield == null) {
				this.playfieldCells = null;
			} 
			else {
				// Another play field starts from empty cells.
				this.playfieldCells = null;
				this.playfieldSizeChanged();
			}
		}
	}

	public void playfieldSizeChanged() {
		if (this.getPlayfield() != null) {
			// Ceiling division so a partial cell at the edge still gets a cell, e.g. width 250
			// with step 32 gives 7.8125, rounded up to 8 columns.
			int playfieldCellsWidth = (int) Math.ceil((double) this.getPlayfield().getPreferredWidth() / (double) this.getCollisionStep());
			int playfieldCellsHeight = (int) Math.ceil((double) this.getPlayfield().getPreferredHeight() / (double) this.getCollisionStep());

			if (playfieldCells == null) {
				// A new array holds only nulls; reset fills every slot with an empty vector before
				// any sprite is added.
				this.playfieldCells = new SpriteVector[playfieldCellsWidth][playfieldCellsHeight];
				this.reset();
			} else if ((playfieldCells.length != playfieldCellsWidth) || (this.playfieldCells[0].length != playfieldCellsHeight)) {
				SpriteVector[][] tmpCells = new SpriteVector[playfieldCellsWidth][playfieldCellsHeight];
				int i, j;

				for (i = 0; (i < playfieldCellsWidth) && (i < playfieldCells.length); i++) {
					for (j = 0; (j < playfieldCellsHeight) && (j < playfieldCells[i].length); j++) {
						tmpCells[i][j] = playfieldCells[i][j];
					}
					for (; j < playfieldCellsHeight; j++) {
						tmpCells[i][j] = new SpriteVector();
					}
				}
				for (; i < playfieldCellsWidth; i++) {
					for (j = 0; j < playfieldCellsHeight; j++) {
						tmpCells[i][j] = new SpriteVector();
					}
				}
				this.playfieldCells = tmpCells;
			}
		}
	}

	/**
	 * Drops every cell registration but leaves the check queue as it is.
	 */
	public void reset() {
		for (int i = 0; i < playfieldCells.length; i++) {
			for (int j = 0; j < playfieldCells[i].length; j++) {
				playfieldCells[i][j] = new SpriteVector();
			}
		}
	}

	/**
	 * Grid registration is done only by validateSprite.
	 */
	public void addSprite(Sprite sprite) {
		// Don't place the sprite in the collision detection matrix until it 
		// has been setValidate(true)
	}

	/**
	 * Only removes the sprite from the pending collision checks; the
	 * cells it occupies are left untouched.
	 */
	public void removeSprite(Sprite sprite) {
		this.checkSprites.remove(sprite);
	}
	
	/**
	 * Removes the sprite from every cell it covers
	 */
	public void invalidateSprite(Sprite sprite) {
		// The cells hold the outermost wrapper, as validateSprite stores it, so removeElement
		// finds the same object.
		Sprite finalWrapper = sprite.getFinalWrapper();
		
		if ((playfieldCells != null) && (this.getPlayfield() != null) && !finalWrapper.isBackgroundSprite()) {
			// The collision box is clipped to the playfield. validateSprite uses the same formula,
			// so the cells added and removed stay in step.
			int spriteLeft = Math.max(finalWrapper.getX() + finalWrapper.getLeftCollisionOffset(), 0);
			int spriteTop = Math.max(finalWrapper.getY() + finalWrapper.getTopCollisionOffset(), 0);
			int spriteRight = Math.min(finalWrapper.getX() + finalWrapper.getWidth() - finalWrapper.getRightCollisionOffset(), this.getPlayfield().getPreferredWidth());
			int spriteBottom = Math.min(finalWrapper.getY() + finalWrapper.getHeight() - finalWrapper.getBottomCollisionOffset(), this.getPlayfield().getPreferredHeight());

			if (spriteLeft < this.getPlayfield().getPreferredWidth() && 
					spriteTop < this.getPlayfield().getPreferredHeight() &&
					spriteRight > 0 && 
					spriteBottom > 0) {
				// Left and top round down and right and bottom round up, and the loops below stop
				// before the right and bottom cells, e.g. box 40..100 with step 32 gives columns 1
				// to 3, covering pixels 32 to 127.
				int spriteLeftCell = (int) Math.floor((double) spriteLeft / (double) this.getCollisionStep());
				int spriteTopCell = (int) Math.floor((double) spriteTop / (double) this.getCollisionStep());
				int spriteRightCell = (int) Math.ceil((double) spriteRight / (double) this.getCollisionStep());
				int spriteBottomCell = (int) Math.ceil((double) spriteBottom / (double) this.getCollisionStep());

				for (int i = spriteLeftCell; (i < spriteRightCell) && (i < playfieldCells.length); i++) {
					for (int j = spriteTopCell; (j < spriteBottomCell) && (j < playfieldCells[i].length); j++) {
						// A cell that does not hold the sprite is left unchanged.
						playfieldCells[i][j].removeElement(finalWrapper);
					}
				}
			}
		}
	}

	/**
	 * Registers the sprite in every cell it covers and queues it for
	 * collision checking
	 */
	public void validateSprite(Sprite sprite) {
		// The same clipped box and cell range as invalidateSprite, so one call undoes the other.
		Sprite finalWrapper = sprite.getFinalWrapper();
		
		if ((playfieldCells != null) && (this.getPlayfield() != null) && !finalWrapper.isBackgroundSprite()) {
			int spriteLeft = Math.max(finalWrapper.getX() + finalWrapper.getLeftCollisionOffset(), 0);
			int spriteTop = Math.max(finalWrapper.getY() + finalWrapper.getTopCollisionOffset(), 0);
			int spriteRight = Math.min(finalWrapper.getX() + finalWrapper.getWidth() - finalWrapper.getRightCollisionOffset(), this.getPlayfield().getPreferredWidth());
			int spriteBottom = Math.min(finalWrapper.getY() + finalWrapper.getHeight() - finalWrapper.getBottomCollisionOffset(), this.getPlayfield().getPreferredHeight());

			if (spriteLeft < this.getPlayfield().getPreferredWidth() && 
					spriteTop < this.getPlayfield().getPreferredHeight() &&
					spriteRight > 0 && 
					spriteBottom > 0) {
				// Same floor/ceil cell range as invalidateSprite, e.g. pixels 40..100 with step 32
				// give columns 1 through 3.
				int spriteLeftCell = (int) Math.floor(spriteLeft / (double) this.getCollisionStep());
				int spriteTopCell = (int) Math.floor(spriteTop / (double) this.getCollisionStep());
				int spriteRightCell = (int) Math.ceil(spriteRight / (double) this.getCollisionStep());
				int spriteBottomCell = (int) Math.ceil(spriteBottom / (double) this.getCollisionStep());

				SpriteVector sv;
				for (int i = spriteLeftCell; (i < spriteRightCell); i++) {
					for (int j = spriteTopCell; (j < spriteBottomCell); j++) {
						sv = playfieldCells[i][j];

						// Insert into the list, kept sorted by descending id
						int k;
						// Scans past entries with a higher id; with ids [9, 5, 2], inserting id 5
						// stops at index 1, giving [9, 5(new), 5, 2], so equal ids go before
						// existing ones.
						for (k = 0; (k < sv.size()) && (sv.elementAt(k).getId() > finalWrapper.getId()); k++);

						sv.insertElementAt(finalWrapper, k);
					}
				}
			}
		}

		// And add it to the list of sprites to check for collisions
		this.checkSprites.store(finalWrapper);
	}

	/**
	 * Looks only in the cell that contains the point and returns the first sprite there whose
	 * isSpriteAt accepts it; since cells are in descending id order, the highest id wins. Returns
	 * null when the grid is missing, the point is outside the playfield or no sprite matches.
	 */
	public Sprite getSpriteAt(int x, int y) {
		Sprite result = null;

		if ((playfieldCells != null) && (x >= 0) && (x < this.getPlayfield().getPreferredWidth()) && (y >= 0) && (y < this.getPlayfield().getPreferredHeight())) {
			int cellX = (int) Math.floor(x / (double) this.getCollisionStep());
			int cellY = (int) Math.floor(y / (double) this.getCollisionStep());

			SpriteVector sv = playfieldCells[cellX][cellY];
			Sprite tmp;
			for (int i = 0; (i < sv.size()) && (result == null); i++) {
				tmp = sv.elementAt(i);
				if ((tmp != null) && tmp.isSpriteAt(x, y)) {
					result = tmp;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the highest-id sprite in the cell without testing its shape, or null for an empty
	 * cell, an index out of range or no grid.
	 */
	public Sprite getSpriteAtCell(int cellX, int cellY) {
		Sprite result = null;

		if ((playfieldCells != null) && 
			(cellX >= 0) && 
			(cellX < playfieldCells.length) && 
			(cellY >= 0) && 
			(cellY < playfieldCells[cellX].length)) {
			SpriteVector sv = playfieldCells[cellX][cellY];
			if (sv.size() > 0) {
				result = sv.firstElement();
			}
		}

		return result;
	}

	/**
	 * Fires pre-collision events for the sprite against the playfield
	 * borders and every overlapping sprite. Returns false as soon as one
	 * of the events vetoes.
	 */
	public boolean preCheckCollision(Sprite sprite) {
		// Stays true unless a fired event vetoes; with no playfield or grid it returns true and
		// fires nothing.
		boolean result = true;

		if ((this.getPlayfield() != null) && (playfieldCells != null)) {
			int ax = sprite.getX() + sprite.getLeftCollisionOffset();
			int ay = sprite.getY() + sprite.getTopCollisionOffset();
			// Unlike checkCollision, the width here is the full collision width, so right and
			// bottom are the unclipped edges before the clamping below.
			int aw = sprite.getWidth() - sprite.getRightCollisionOffset() - sprite.getLeftCollisionOffset();
			int ah = sprite.getHeight() - sprite.getBottomCollisionOffset() - sprite.getTopCollisionOffset();

			// Clamped bounds of the collision area
			int left = ax;
			// Each crossed border fires its own event with a null partner, e.g. a sprite past both
			// the left and top edges fires two events unless the first vetoes.
			if (left < 0) {
				result &= this.getPlayfield().firePreCollisionEvent(sprite, null);
				left = 0;
			}
			if (!result) {
				return result;
			}

			int top = ay;
			if (top < 0) {
				result &= this.getPlayfield().firePreCollisionEvent(sprite, null);
				top = 0;
			}
			if (!result) {
				return result;
			}

			int right = ax + aw;
			if (right > this.getPlayfield().getPreferredWidth()) {
				result &= this.getPlayfield().firePreCollisionEvent(sprite, null);
				right = this.getPlayfield().getPreferredWidth();
			}
			if (!result) {
				return result;
			}

			int bottom = ay + ah;
			if (bottom > this.getPlayfield().getPreferredHeight()) {
				result &= this.getPlayfield().firePreCollisionEvent(sprite, null);
				bottom = this.getPlayfield().getPreferredHeight();
			}
			if (!result) {
				return result;
			}

			// A box entirely outside the playfield is reported as allowed without any
			// sprite-to-sprite checks.
			if ((right < 0) || (bottom < 0) || (left > this.getPlayfield().getPreferredWidth()) || (top > this.getPlayfield().getPreferredHeight())) {
				// Already known to be off screen
				return true;
			}

			// Sprite-to-sprite checks run only for a foreground sprite still attached to this
			// playfield.
			boolean check = (result &&
				!sprite.isBackgroundSprite() && 
				(sprite.getParent() == this.getPlayfield()));

			if (check) {
				int spriteLeftCell = (int) Math.floor((double) left / (double) this.getCollisionStep());
				int spriteTopCell = (int) Math.floor((double) top / (double) this.getCollisionStep());
				int spriteRightCell = (int) Math.ceil((double) right / (double) this.getCollisionStep());
				int spriteBottomCell = (int) Math.ceil((double) bottom / (double) this.getCollisionStep());

				// The check flag in every loop condition lets a veto or a detach end all three
				// loops at once.
				for (int i = spriteLeftCell; (i < spriteRightCell) && check; i++) {
					for (int j = spriteTopCell; (j < spriteBottomCell) && check; j++) {
						SpriteVector sv = playfieldCells[i][j];
						for (int k = 0; (k < sv.size()) && check; k++) {
							Sprite s = sv.elementAt(k);

							// A pair counts as colliding if either sprite's checkCollision accepts
							// the other.
							if ((s != sprite) && !s.isBackgroundSprite() && (sprite.checkCollision(s) || s.checkCollision(sprite))) {
								result &= this.getPlayfield().firePreCollisionEvent(sprite, s);

								// Stop on a veto, or if the sprite was removed by the event firing
								check = (result &&
									!sprite.isBackgroundSprite() && 
									(sprite.getParent() == this.getPlayfield()));
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Fires collision events for the sprite against the playfield borders
	 * and every overlapping sprite
	 */
	public void checkCollision(Sprite sprite) {
		// Only validated sprites are checked; with no playfield or grid nothing fires.
		if ((this.getPlayfield() != null) && (playfieldCells != null) && sprite.isValidate()) {
			int ax = sprite.getX() + sprite.getLeftCollisionOffset();

			if (ax < 0) {
				// Let the userland code do whatever it is they want... if anything
				this.getPlayfield().fireCollisionEvent(sprite, null);
				ax = 0;
			}
			int ay = sprite.getY() + sprite.getTopCollisionOffset();
			if (ay < 0) {
				// Let the userland code do whatever it is they want... if anything
				this.getPlayfield().fireCollisionEvent(sprite, null);
				ay = 0;
			}
			// Width is measured from the clamped left edge, so ax + aw stays the true right edge,
			// e.g. x = -10, offsets 0, width 50 gives ax = 0 and aw = 40.
			int aw = sprite.getX() + sprite.getWidth() - sprite.getRightCollisionOffset() - ax;
			if ((ax + aw) > this.getPlayfield().getPreferredWidth()) {
				// Let the userland code do whatever it is they want... if anything
				this.getPlayfield().fireCollisionEvent(sprite, null);
				// The width is trimmed to the visible part.
				aw = this.getPlayfield().getPreferredWidth() - ax;
			}
			int ah = sprite.getY() + sprite.getHeight() - sprite.getBottomCollisionOffset() - ay;
			if ((ay + ah) > this.getPlayfield().getPreferredHeight()) {
				// Let the userland code do whatever it is they want... if anything
				this.getPlayfield().fireCollisionEvent(sprite, null);
				ah = this.getPlayfield().getPreferredHeight() - ay;
			}

			// Boxes fully outside the playfield produce only the border events above.
			if (((ax + aw) < 0) || ((ay + ah) < 0) || (ax > this.getPlayfield().getPreferredWidth()) || (ay > this.getPlayfield().getPreferredHeight())) {
				// Already known to be off screen
				return;
			}

			// Skip sprites queued again for checking or no longer on the playfield
			boolean check = (!this.checkSprites.contains(sprite) && !sprite.isBackgroundSprite() && sprite.getParent() == this.getPlayfield());

			// The cell range and collision test match preCheckCollision, but events here cannot
			// veto.
			if (check) {
				int spriteLeftCell = (int) Math.floor((double) ax / (double) this.getCollisionStep());
				int spriteTopCell = (int) Math.floor((double) ay / (double) this.getCollisionStep());
				int spriteRightCell = (int) Math.ceil((double) (ax + aw) / (double) this.getCollisionStep());
				int spriteBottomCell = (int) Math.ceil((double) (ay + ah) / (double) this.getCollisionStep());

				for (int i = spriteLeftCell; (i < spriteRightCell) && check; i++) {
					for (int j = spriteTopCell; (j < spriteBottomCell) && check; j++) {
						SpriteVector sv = playfieldCells[i][j];
						for (int k = 0; (k < sv.size()) && check; k++) {
							Sprite s = sv.elementAt(k);

							if ((s != sprite) && !s.isBackgroundSprite() && (sprite.checkCollision(s) || s.checkCollision(sprite))) {
								this.getPlayfield().fireCollisionEvent(sprite, s);
								// Re-evaluated after each event, because a listener may queue,
								// detach or turn the sprite into a background sprite.
								check = (!this.checkSprites.contains(sprite) && (!sprite.isBackgroundSprite()) && sprite.getParent() == this.getPlayfield());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs at most five rounds, so events that keep queuing sprites cannot loop forever; sprites
	 * still queued after that wait for the next call.
	 */
	public void checkAllCollisions() {
		for (int loops = 0; (loops < 5) && !this.checkSprites.isEmpty(); loops++) {
			// The enumeration is taken from the queue before the swap, so sprites queued while
			// events fire go into the emptied buffer for the next round.
			Enumeration sprites = this.checkSprites.sprites();
			
			// tmp swap in to avoid concurrent modification issues.
			SpriteChecker tmp = this.checkSprites;
			this.checkSprites = this.checkSpritesTmp;
			this.checkSprites.clear();
			this.checkSpritesTmp = tmp;
			
			Sprite sprite;
			while (sprites.hasMoreElements()) {
				sprite = (Sprite) sprites.nextElement();
				
				// Sprites detached since being queued are skipped.
				if (sprite.getParent() == this.getPlayfield()) {
					this.checkCollision(sprite);
				}
			}
		}
	}

	public void drawDebug(Graphics g) {
		if ((this.getPlayfield() != null) && (playfieldCells != null)) {
			Dimension size = this.getPlayfield().getSize();

			g.setColor(Color.lightGray);

			// Starts the grid at the scroll offset's remainder, e.g. xOffset 70 with step 32 gives
			// -6 in Java, so vertical lines fall at -6, 26, 58, and so on.
			int i = -this.getPlayfield().getXOffset() % this.getCollisionStep();
			for (; i < size.width; i += this.getCollisionStep()) {
				g.drawLine(i, 0, i, size.height);
			}

			for (i = -this.getPlayfield().getYOffset() % this.getCollisionStep(); i < size.height; i += this.getCollisionStep()) {
				g.drawLine(0, i, size.width, i);
			}

			Sprite s;
			for (i = 0; i < this.getPlayfield().getSpriteCount(); i++) {
				s = this.getPlayfield().getSprite(i);

				// Collision boxes are cyan for background sprites and pink for the rest.
				if (s.isBackgroundSprite()) {
					g.setColor(Color.cyan);
				} else {
					g.setColor(Color.pink);
				}

				// drawRect covers width + 1 pixels, hence the -1 so the outline matches the
				// collision box exactly.
				g.drawRect(
					s.getX() + s.getLeftCollisionOffset() - this.getPlayfield().getXOffset(), 
					s.getY() + s.getTopCollisionOffset() - this.getPlayfield().getYOffset(), 
					s.getWidth() - s.getRightCollisionOffset() - s.getLeftCollisionOffset() - 1, 
					s.getHeight() - s.getBottomCollisionOffset() - s.getTopCollisionOffset() - 1);
			}

			g.setColor(Color.red);
			// Occupied cells are crossed out with a red X, shifted by the scroll offset like the
			// grid.
			for (int j = 0; j < playfieldCells.length; j++) {
				for (int k = 0; k < playfieldCells[j].length; k++) {
					if (playfieldCells[j][k].size() > 0) {
						g.drawLine((j * this.getCollisionStep()) - this.getPlayfield().getXOffset(), (k * this.getCollisionStep()) - this.getPlayfield().getYOffset(), ((j + 1) * this.getCollisionStep()) - this.getPlayfield().getXOffset(), ((k + 1) * this.getCollisionStep()) - this.getPlayfield().getYOffset());
						g.drawLine((j * this.getCollisionStep()) - this.getPlayfield().getXOffset(), ((k + 1) * this.getCollisionStep()) - this.getPlayfield().getYOffset(), ((j + 1) * this.getCollisionStep()) - this.getPlayfield().getXOffset(), (k * this.getCollisionStep()) - this.getPlayfield().getYOffset());
					}
				}
			}
		}
	}
}
