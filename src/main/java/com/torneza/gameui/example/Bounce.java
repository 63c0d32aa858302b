package com.torneza.gameui.example;

import com.torneza.gameui.CollisionListener;
import com.torneza.gameui.CollisionManager;
import com.torneza.gameui.PlayField;
import com.torneza.gameui.Sprite;
import com.torneza.gameui.SpriteCollisionManager;
import com.torneza.gameui.SpriteDisplayManager;
import com.torneza.gameui.SpriteImageCounter;
import com.torneza.gameui.SpriteLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

/**
 * Example: coloured sprites bounce inside a play field and off each other,
 * and a counter counts their collisions.<br>
 * Start it with the argument <code>debug</code> to see the managers' grids.
 */
public class Bounce {
	/**
	 * A plain coloured sprite with a speed.
	 */
	static class Ball extends Sprite {
		int dx, dy;

		Ball(Color color, int x, int y, int dx, int dy) {
			setBackground(color);
			// Set before the ball is on a play field, when validate does nothing; addSprite
			// registers it later.
			setSize(20, 20);
			setPosition(x, y);
			this.dx = dx;
			this.dy = dy;
		}

		/** Moves one step; a move past a border is vetoed, and the ball goes back and turns. */
		void step(CollisionManager collisionManager) {
			int x = getX() + dx, y = getY() + dy;
			// The move is made first, then checked; a veto undoes it. Only borders veto, as the
			// listener returns other != null.
			setPosition(x, y);
			if (!collisionManager.preCheckCollision(this)) {
				setPosition(x - dx, y - dy);
				// x and y are the tried position; the speed flips on each axis whose border was
				// crossed there.
				if (x < 0 || x + getWidth() > getParent().getPreferredWidth()) dx = -dx;
				if (y < 0 || y + getHeight() > getParent().getPreferredHeight()) dy = -dy;
			}
		}

		/** Heads away from another sprite; returns whether the ball turned. */
		boolean turnFrom(Sprite other) {
			// Heads away from the other sprite on each axis; an equal coordinate heads positive.
			int newDx = getX() < other.getX() ? -Math.abs(dx) : Math.abs(dx);
			int newDy = getY() < other.getY() ? -Math.abs(dy) : Math.abs(dy);
			// A ball already heading away reports no turn, so an overlap lasting several ticks is
			// not counted again.
			boolean turned = newDx != dx || newDy != dy;
			dx = newDx;
			dy = newDy;
			return turned;
		}
	}

	/** Draws the ten digits, 12x16 each, in a row. */
	private static BufferedImage digitsImage() {
		// 120 by 16: ten 12-pixel frames in one row, matching the 10 by 1 layout given to the
		// counter.
		BufferedImage image = new BufferedImage(120, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 15));
		g.setColor(Color.orange);
		for (int d = 0; d < 10; d++) {
			g.drawString(String.valueOf(d), d * 12 + 2, 13);
		}
		g.dispose();
		return image;
	}

	public static void main(String[] args) {
		final PlayField playfield = new PlayField(320, 240, new SpriteDisplayManager(32), new SpriteCollisionManager(16));
		playfield.setBackground(new Color(0, 0, 80));

		SpriteLabel caption = new SpriteLabel("Bounce: collisions");
		caption.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		caption.setColor(Color.white);
		caption.setPosition(8, 4);
		playfield.addSprite(caption);

		final SpriteImageCounter counter = new SpriteImageCounter(digitsImage(), 10, 1, 4);
		counter.setDisplayAllDigits(true);
		// 312 leaves 8 pixels to the right edge of the 320-wide field, as the caption leaves 8 on
		// the left.
		counter.setPosition(312 - counter.getWidth(), 4);
		playfield.addSprite(counter);

		final Ball[] balls = {
			new Ball(Color.red, 30, 40, 3, 2), new Ball(Color.green, 120, 90, -2, 3),
			new Ball(Color.yellow, 200, 150, 4, -1), new Ball(Color.magenta, 270, 200, -3, -3)};
		for (Ball ball : balls) {
			playfield.addSprite(ball);
		}

		playfield.addCollisionListener(new CollisionListener() {
			public boolean preCollision(Sprite sprite, Sprite other) {
				// Only border moves are vetoed; step() undoes them and turns the ball.
				return other != null;
			}

			public void collision(Sprite sprite, Sprite other) {
				// A meeting is counted once, on the side of the lower id.
				if (other != null && ((Ball) sprite).turnFrom(other) && sprite.getId() < other.getId()) {
					counter.setValue(counter.getValue() + 1);
				}
			}
		});

		if (args.length > 0 && args[0].equals("debug")) {
			playfield.setDebug(true);
		}

		Frame frame = new Frame("Bounce");
		frame.add(playfield);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setResizable(false);
		frame.setVisible(true);

		// Every 40 ms all balls move, then the queued collisions fire, then the view is repainted.
		new Timer(40, e -> {
			for (Ball ball : balls) {
				ball.step(playfield.getCollisionManager());
			}
			// Fired after every ball has moved, so each pair is checked at their new places.
			playfield.getCollisionManager().checkAllCollisions();
			playfield.repaint();
		}).start();
	}
}
