/*
 * Tests drawing by painting play fields into a 100x80 off-screen image and reading back pixel
 * colours. paint() is checked as a full redraw and update() as a redraw of only what changed. The
 * tests also cover scrolling, the managers' debug grids, label sizing from font metrics, and
 * SpriteImageCounter's digit frames and their rejection of bad images. Each test builds its own
 * play field with a white background, so any unpainted pixel reads white.
 */
package com.torneza.gameui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.junit.Test;

public class PaintTest {
	private final BufferedImage screen = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
	private final Graphics g = screen.createGraphics();

	/**
	 * The display step varies per test; the collision manager's cell is always 16.
	 */
	private static PlayField playfield(int width, int height, int displayStep) {
		PlayField playfield = new PlayField(width, height, new SpriteDisplayManager(displayStep), new SpriteCollisionManager(16));
		playfield.setBackground(Color.white);
		return playfield;
	}

	private static Sprite sprite(PlayField playfield, Color color, int x, int y) {
		Sprite sprite = new Sprite();
		sprite.setBackground(color);
		sprite.setSize(20, 20);
		sprite.setPosition(x, y);
		playfield.addSprite(sprite);
		return sprite;
	}

	private Color at(int x, int y) {
		return new Color(screen.getRGB(x, y));
	}

	/** Colour of the frame of a digit in the test images. */
	private static Color digit(int d) {
		// Each digit gets a distinct colour, e.g. digit(4) is (100, 0, 155), so a pixel shows
		// which frame was drawn.
		return new Color(25 * d, 0, 255 - 25 * d);
	}

	/** Ten 10x20 frames of plain colours, laid nbh by nbv. */
	private static BufferedImage digits(int nbh, int nbv) {
		BufferedImage image = new BufferedImage(10 * nbh, 20 * nbv, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		for (int d = 0; d < 10; d++) {
			g.setColor(digit(d));
			// Frame d sits at column d % nbh, row d / nbh; with nbh 5, digit 7 is at (20, 20).
			g.fillRect(d % nbh * 10, d / nbh * 20, 10, 20);
		}
		return image;
	}

	@Test
	public void paintDrawsSpritesInAddOrderAndUpdateRepaintsWhatChanged() {
		PlayField playfield = playfield(100, 80, 16);
		Sprite red = sprite(playfield, Color.red, 10, 10);
		Sprite blue = sprite(playfield, Color.blue, 20, 20);
		playfield.paint(g);
		assertEquals(Color.red, at(15, 15));
		// The sprites overlap on 20..30; blue, added later, is drawn on top of red.
		assertEquals(Color.blue, at(25, 25));
		assertEquals(Color.white, at(60, 60));

		red.setPosition(60, 40);
		playfield.update(g);
		assertEquals(Color.white, at(15, 15));
		assertEquals(Color.red, at(65, 45));
		// The overlap still shows blue after red's old place is repainted.
		assertEquals(Color.blue, at(25, 25));

		blue.setVisible(false);
		playfield.update(g);
		assertEquals(Color.white, at(25, 25));
		playfield.paint(g);
		assertEquals(Color.white, at(25, 25));
	}

	@Test
	public void displayManagerHandedToAnotherPlayFieldDrawsItWhole() {
		PlayField first = playfield(100, 80, 16);
		sprite(first, Color.red, 10, 10);
		first.update(g);
		PlayField second = new PlayField(100, 80, first.getDisplayManager(), new SpriteCollisionManager(16));
		second.setBackground(Color.green);
		second.update(g);
		// The handed-over manager draws the whole second play field, not only what changed since
		// the first.
		assertEquals(Color.green, at(15, 15));
		assertEquals(Color.green, at(60, 60));
	}

	@Test
	public void offsetScrollsTheView() {
		PlayField playfield = playfield(200, 160, 16);
		playfield.setSize(100, 80);
		sprite(playfield, Color.green, 160, 120);
		playfield.setOffset(150, 110);
		playfield.update(g);
		// The sprite at 160..180 shows at 10..30 in the view; (5, 5) shows play field point (155,
		// 115).
		assertEquals(Color.green, at(15, 15));
		assertEquals(Color.white, at(5, 5));
	}

	@Test
	public void debugDrawsBothGrids() {
		PlayField playfield = playfield(100, 80, 20);
		playfield.setDebug(true);
		playfield.update(g);
		// x 20 lies on the display step of 20 but not on the 16-pixel cell; x 48 lies only on the
		// cells; x 50 lies on neither.
		assertEquals(Color.yellow, at(20, 70));
		assertEquals(Color.lightGray, at(48, 70));
		assertEquals(Color.white, at(50, 70));
	}

	@Test
	public void labelTakesItsSizeFromItsFontAndPaintsItsText() {
		PlayField playfield = playfield(100, 80, 16);
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 20);
		playfield.setFont(font);
		SpriteLabel label = new SpriteLabel("Hi");
		label.setBackground(Color.yellow);
		playfield.addSprite(label);
		FontMetrics fm = playfield.getFontMetrics(font);
		assertEquals(fm.stringWidth("Hi"), label.getWidth());
		assertEquals(fm.getAscent() + fm.getDescent(), label.getHeight());
		// The label sits at (0, 0), so its baseline is one ascent down from its top.
		assertEquals(fm.getAscent(), label.getBaseline());
		playfield.paint(g);
		// Black text on the yellow background, as no text colour is set.
		assertTrue(count(Color.black, label) > 0 && count(Color.yellow, label) > 0);

		label.setColor(Color.red);
		playfield.update(g);
		assertTrue(count(Color.red, label) > 0);
		assertEquals(0, count(Color.black, label));

		int width = label.getWidth();
		label.setText("Hi Hi");
		assertTrue(label.getWidth() > width);
		label.setFont(font.deriveFont(10f));
		assertEquals(playfield.getFontMetrics(font.deriveFont(10f)).stringWidth("Hi Hi"), label.getWidth());
		playfield.update(g);
		// Below the label's new, smaller height, every pixel of its old place must be repainted.
		assertEquals(0, count(Color.yellow, 0, label.getHeight(), 100, 80));
	}

	private int count(Color color, Sprite sprite) {
		return count(color, sprite.getX(), sprite.getY(), sprite.getX() + sprite.getWidth(), sprite.getY() + sprite.getHeight());
	}

	/**
	 * Counts matching pixels in the half-open box [x1, x2) by [y1, y2).
	 */
	private int count(Color color, int x1, int y1, int x2, int y2) {
		int n = 0;
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				n += at(x, y).equals(color) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void counterDrawsItsValueRightAligned() {
		PlayField playfield = playfield(100, 80, 16);
		SpriteImageCounter counter = new SpriteImageCounter(digits(10, 1), 10, 1);
		counter.setValue(42);
		playfield.addSprite(counter);
		// Three slots of 10-pixel frames give width 30.
		assertEquals(30, counter.getWidth());
		playfield.paint(g);
		// 42 fills only the two right slots; the left slot shows the white play field.
		assertEquals(Color.white, at(5, 5));
		assertEquals(digit(4), at(15, 5));
		assertEquals(digit(2), at(25, 5));

		counter.setValue(7);
		counter.setDisplayAllDigits(true);
		playfield.update(g);
		// With all digits shown, 7 is padded to 007.
		assertEquals(digit(0), at(5, 5));
		assertEquals(digit(0), at(15, 5));
		assertEquals(digit(7), at(25, 5));
	}

	@Test
	public void counterTakesFramesFromAFiveByTwoImage() {
		PlayField playfield = playfield(100, 80, 16);
		SpriteImageCounter counter = new SpriteImageCounter(digits(5, 2), 5, 2, 2);
		counter.setValue(73);
		playfield.addSprite(counter);
		playfield.paint(g);
		// Digit 7 is read from the second row of the five-by-two image.
		assertEquals(digit(7), at(5, 5));
		assertEquals(digit(3), at(15, 5));
	}

	@Test
	public void counterRefusesAnEmptyImageOrOtherThanTenFrames() {
		// Reports a width of 0, so the counter sees an empty image.
		Image empty = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB) {
			public int getWidth(ImageObserver observer) {
				return 0;
			}
		};
		SpriteImageCounter counter = new SpriteImageCounter(digits(10, 1), 10, 1);
		try {
			counter.setDigitsImage(empty, 10, 1);
			fail("an empty image was accepted");
		} catch (IllegalAccessError expected) {
		}
		try {
			// Declares five frames in one row, not ten.
			counter.setDigitsImage(digits(5, 2), 5, 1);
			fail("five frames were accepted");
		} catch (IllegalAccessError expected) {
		}
	}
}
