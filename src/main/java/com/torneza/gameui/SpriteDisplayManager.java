package com.torneza.gameui;

import com.torneza.gameui.util.SpriteChecker;
import com.torneza.gameui.util.SpriteVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** 
 * A display manager using a vector of sprites for each cell of the play field
 * to draw updated zones only.<br>
 * 
 */
public class SpriteDisplayManager implements DisplayManager {
	
	/**
	 * An array for sprite-vectors for each cell of the play field.
	 */
	private SpriteVector [][] playfieldCells = null;
	
	/**
	 * Flags for each cells whether it requires update.
	 */
	private boolean [][] repaintCells = null;
	
	/**
	 * Width and height of a cell.
	 */
	private int displayStep;
	
	/**
	 * If the full redraw of playfield is required.
	 */
	private boolean fullRedraw;
	
	/**
	 * Repaint-helper vector.
	 */
	private SpriteChecker repaintSprites;
	/**
	 * Play field for which current update-matric was made.
	 */
	private PlayField playfield;
	
	/**
	 * Creates a new display updater.
	 * 
	 * @param displayStep size of a cell.
	 */
	public SpriteDisplayManager(int displayStep) {
		// repaintSprites must exist before setDisplayStep, which may rebuild the cell matrix. The
		// step field starts at 0, so any non-zero step triggers playfieldSizeChanged.
		this.repaintSprites = new SpriteChecker();

		setDisplayStep(displayStep);
	}
	
	/**
	 * Gets size of a cell.
	 * 
	 * @return size of a cell.
	 */
	public int getDisplayStep() {
		return displayStep;
	}
	
	/**
	 * Sets size of a cell.
	 * 
	 * @param displayStep size of a cell.
	 */
	public void setDisplayStep(int displayStep) {
		if (this.displayStep != displayStep) {
			this.displayStep = displayStep;
			playfieldSizeChanged();
		}
	}
	
	/**
	 * Gets play field the update matrix associated with.
	 * 
	 * @return associated play field.
	 */
	public PlayField getPlayfield() {
		return playfield;
	}
	
	/**
	 * Sets play field the update matrix associated with.
	 * 
	 * @param playfield the new play field to associate with.
	 */
	public void setPlayfield(PlayField playfield) {
		if (playfield != this.playfield) {
			this.playfield = playfield;
			
			if (playfield == null) {
				this.playfieldCells = null;
				this.repaintCells = null;
			} else {
				// Another play field starts from empty cells and is drawn whole.
				this.playfieldCells = null;
				playfieldSizeChanged();
			}
		}
	}
	
	/**
	 * Prepares or updates play field update matrix.
	 */
	public void playfieldSizeChanged() {
		if (getPlayfield() != null) {
			// Cells per axis are ceil((size + step/2) / step), which always leaves at least half a
			// spare cell. Width 100 with step 32 gives ceil(116 / 32) = 4, and width 96 also gives
			// ceil(112 / 32) = 4.
			int newCellsWidth = (int)Math.ceil((double)(getPlayfield().getPreferredWidth() + getDisplayStep() / 2) / getDisplayStep());
			int newCellsHeight = (int)Math.ceil((double)(getPlayfield().getPreferredHeight() + getDisplayStep() / 2) / getDisplayStep());

			// On first allocation every cell gets an empty vector, and reset() makes the next
			// paint redraw everything.
			if (playfieldCells == null) {
				playfieldCells = new SpriteVector [newCellsWidth][newCellsHeight];
				repaintCells = new boolean [newCellsWidth][newCellsHeight];
				
				for (int x = 0; x < newCellsWidth; x++)
					for (int y = 0; y < newCellsHeight; y++)
						playfieldCells [x][y] = new SpriteVector();

				reset();
			} else if (playfieldCells.length != newCellsWidth || playfieldCells[0].length != newCellsHeight) {
				SpriteVector [][] newSprites = new SpriteVector [newCellsWidth][newCellsHeight];
				boolean [][] newRepaints = new boolean [newCellsWidth][newCellsHeight];
				
				int x, y;
				for (x = 0; x < newCellsWidth && x < playfieldCells.length; x++) {
					for (y = 0; y < newCellsHeight && y < playfieldCells[x].length; y++) {
						newSprites[x][y] = playfieldCells[x][y];
						newRepaints[x][y] = repaintCells[x][y];
					}
					
					// y continues from where the copy stopped, filling the rows this column
					// gained.
					for (; y < newCellsHeight; y++) {
						newSprites[x][y] = new SpriteVector();
						newRepaints[x][y] = true;
					}
				}
				
				// x continues from the last copied column, filling whole new columns.
				for (; x < newCellsWidth; x++) {
					for (y = 0; y < newCellsHeight; y++) {
						newSprites[x][y] = new SpriteVector();
						newRepaints[x][y] = true;
					}
				}
				
				playfieldCells = newSprites;
				repaintCells = newRepaints;
			}
		}
	}
	
	/**
	 * Resets the play field updater.
	 */
	public void reset() {
		fullRedraw = true;
	}
	
	public void addSprite(Sprite sprite) {
	}
	
	public void removeSprite(Sprite sprite) {
	}
	
	public void invalidateSprite(Sprite sprite) {
		// The final wrapper is the object validateSprite stored, so the same instance is removed
		// here.
		sprite = sprite.getFinalWrapper();
		int displayStep = getDisplayStep();
		
		if (playfieldCells != null && getPlayfield() != null) {
			// The sprite bounds are clipped to the preferred play field size, and a sprite lying
			// fully outside touches no cell.
			int x1 = Math.max(sprite.getX(), 0);
			int y1 = Math.max(sprite.getY(), 0);
			int x2 = Math.min(sprite.getX() + sprite.getWidth(), getPlayfield().getPreferredWidth());
			int y2 = Math.min(sprite.getY() + sprite.getHeight(), getPlayfield().getPreferredHeight());
			if (x1 < getPlayfield().getPreferredWidth() && y1 < getPlayfield().getPreferredHeight() && x2 > 0 && y2 > 0) {
				int startX = (int)Math.floor((double)x1 / displayStep);
				int startY = (int)Math.floor((double)y1 / displayStep);
				// floor for the start and ceil for the end include partly covered cells. With x 10
				// to 70 and step 32, columns 0 to 2 are covered.
				int endX = (int)Math.ceil((double)x2 / displayStep);
				int endY = (int)Math.ceil((double)y2 / displayStep);
				
				for (int x = startX; x < endX && x < playfieldCells.length; x++)
					for (int y = startY; y < endY && y < playfieldCells[x].length; y++) {
						playfieldCells[x][y].removeElement(sprite);
						repaintCell(x, y);
					}
			}
		}
	}
	
	public void validateSprite(Sprite sprite) {
		sprite = sprite.getFinalWrapper();
		int displayStep = getDisplayStep();
		
		if (playfieldCells != null && getPlayfield() != null && sprite.isVisible()) {
			int x1 = Math.max(sprite.getX(), 0);
			int y1 = Math.max(sprite.getY(), 0);
			int x2 = Math.min(sprite.getX() + sprite.getWidth(), getPlayfield().getPreferredWidth());
			int y2 = Math.min(sprite.getY() + sprite.getHeight(), getPlayfield().getPreferredHeight());
			if (x1 < getPlayfield().getPreferredWidth() && y1 < getPlayfield().getPreferredHeight() && x2 > 0 && y2 > 0) {
				int startX = (int)Math.floor((double)x1 / displayStep);
				int startY = (int)Math.floor((double)y1 / displayStep);
				int endX = (int)Math.ceil((double)x2 / displayStep);
				int endY = (int)Math.ceil((double)y2 / displayStep);
				
				// endX never exceeds the column count while the matrix matches the current
				// preferred size, because ceil(w / step) <= ceil((w + step/2) / step).
				for (int x = startX; x < endX; x++)
					for (int y = startY; y < endY; y++) {
						// The cell is marked before the sprite is added, so the cascade spreads
						// through the sprites already there. The loop itself covers the new
						// sprite's cells.
						repaintCell(x, y);
						playfieldCells[x][y].addElement(sprite);
					}
			}
		}
	}
	
	/**
	 * Marks a cell for repaint, together with all cells covered by the
	 * sprites in it.
	 * 
	 * @param x0 column of the cell.
	 * @param y0 row of the cell.
	 */
	protected void repaintCell(int x0, int y0) {
		// The flag check stops the recursion, because each cell cascades at most once per paint
		// cycle.
		if (!repaintCells[x0][y0]) {
			repaintCells[x0][y0] = true;
			SpriteVector vec = playfieldCells[x0][y0];
			
			int displayStep = getDisplayStep();
			// Sprites are redrawn whole, so every cell they cover must also get its background
			// repainted first.
			for (int i = 0; i < vec.size(); i++) {
				Sprite sprite = vec.elementAt(i);
				int x1 = Math.max(sprite.getX(), 0);
				int y1 = Math.max(sprite.getY(), 0);
				int x2 = Math.min(sprite.getX() + sprite.getWidth(), getPlayfield().getPreferredWidth());
				int y2 = Math.min(sprite.getY() + sprite.getHeight(), getPlayfield().getPreferredHeight());
				if (x1 < getPlayfield().getPreferredWidth() && y1 < getPlayfield().getPreferredHeight() && x2 > 0 && y2 > 0) {
					int startX = (int)Math.floor((double)x1 / displayStep);
					int startY = (int)Math.floor((double)y1 / displayStep);
					int endX = (int)Math.ceil((double)x2 / displayStep);
					int endY = (int)Math.ceil((double)y2 / displayStep);
					
					for (int x = startX; x < endX && x < playfieldCells.length; x++)
						for (int y = startY; y < endY && y < playfieldCells[x].length; y++) {
							if (!repaintCells[x][y])
								repaintCell(x, y);
						}
				}
			}
		}
	}
	
	/**
	 * Draws the play field and all the sprites.
	 * 
	 * @param g graphics context to use when drawing.
	 */
	public void paint(Graphics g) {
		PlayField playfield = getPlayfield();
				
		if (playfield != null) {
			// A full redraw is applied lazily by marking every cell dirty at the next paint.
			if (fullRedraw) {
				for (int x = 0; x < playfieldCells.length; x++)
					for (int y = 0; y < playfieldCells[x].length; y++)
						repaintCells[x][y] = true;
				
				fullRedraw = false;
			}
			
			repaintSprites.clear();
			int displayStep = getDisplayStep();
			// The visible range comes from the scroll offset, and the +1 covers a partly visible
			// last cell. Everything is clamped to the matrix, and dirty cells outside the view
			// stay dirty until shown.
			int displayStartX = Math.min(Math.max(playfield.getXOffset() / displayStep, 0), repaintCells.length);
			int displayStartY = Math.min(Math.max(playfield.getYOffset() / displayStep, 0), repaintCells[0].length);
			int displayEndX = Math.min(Math.max((playfield.getXOffset() + playfield.getWidth()) / displayStep + 1, 0), repaintCells.length);
			int displayEndY = Math.min(Math.max((playfield.getYOffset() + playfield.getHeight()) / displayStep + 1, 0), repaintCells[0].length);
			
			for (int y = displayStartY; y < displayEndY; y++) {
				for (int x = displayStartX; x < displayEndX; x++) {
					if (repaintCells[x][y]) {
						// grow the largest rectangle of dirty cells starting at this cell
						int bestArea = 1;
						// maxX starts wider than any row can be, so the first row is unrestricted.
						int maxX = displayEndX - x;
						int maxY = 0;
						int area = 1;
						
						// Rows keep being added only while the last row improved the best area.
						for (int offsetY = 0; y + offsetY < displayEndY && bestArea == area; offsetY++) {
							int offsetX = 0;
							
							// A row may not grow past the best width found so far, which keeps the
							// rectangle fully dirty.
							while (x + offsetX < displayEndX && offsetX <= maxX &&
									repaintCells [x + offsetX][y + offsetY]) {
								offsetX++;
							}
							
							// The scan overshoots by one. A row whose first cell is clean ends at
							// -1, which gives area 0 and stops the growth.
							offsetX--;
							
							area = (offsetX + 1) * (offsetY + 1);
							// >= lets ties favour a taller, narrower rectangle. Row widths 4 then
							// 2 give 2 by 2 rather than 4 by 1.
							if (area >= bestArea) {
								maxX = offsetX;
								maxY = offsetY;
								bestArea = area;
							}
						}
						
						g.setClip(x * displayStep, y * displayStep, displayStep * (maxX + 1), displayStep * (maxY + 1));
						playfield.paintPlayField(g);
						
						for (int i = 0; i <= maxX; i++) {
							for (int clipY = 0; clipY <= maxY; clipY++) {
								// Cells are cleaned here so the outer scan skips them, and their
								// sprites are collected for redrawing.
								repaintCells[x+i][y+clipY] = false;
								
								SpriteVector vector = playfieldCells[x+i][y+clipY];
								for (int s = 0; s < vector.size(); s++) {
									Sprite sprite = vector.elementAt(s);
									repaintSprites.store(sprite);
								}
							}
						}
					}
				}
			}
			
			// Sprites are painted after all backgrounds, in play field order, so later sprites
			// appear on top.
			g.setClip(0, 0, playfield.getPreferredWidth(), playfield.getPreferredHeight()); 
			for (int i = 0, n = playfield.getSpriteCount(); i < n; i++) {
				Sprite sprite = playfield.getSprite(i);
				
				if (sprite.isVisible() && repaintSprites.contains(sprite)) {
					// The child context is translated to the sprite origin and clipped to its
					// size, and it is disposed after use.
					Graphics spriteGraphics = g.create(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
					sprite.paint(spriteGraphics);
					spriteGraphics.dispose();
				}
			}
		}
	}
	
	public void drawDebug(Graphics g) {
		if (getPlayfield() != null && playfieldCells != null) {
			Dimension dim = getPlayfield().getSize();
			g.setColor(Color.yellow);
			
			// Java's % keeps the sign, so offset 40 with step 32 gives -8. The first line lands
			// off-screen and the next at 24.
			int offset = -getPlayfield().getXOffset() % getDisplayStep();
			
			//draw the vertical grid lines
			for (int i = offset; i < dim.width; i += getDisplayStep())
				g.drawLine( i,0,i,dim.height );
			
			offset = -getPlayfield().getYOffset() % getDisplayStep();
			
			//draw the horizontal grid lines
			for (int i = offset; i < dim.height; i += getDisplayStep())
				g.drawLine( 0,i,dim.width,i );
		}
	}
}
