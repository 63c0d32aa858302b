/*
 * Tests a SpriteCollisionManager with a 16-pixel cell through a 100x80 play field, by the events
 * its listener records and by point and cell lookups. setUp builds a fresh play field and manager
 * and adds one listener that appends each event to the shared events list as a text. Sprites are
 * named by their colour, so the tests can compare event lists as strings. Each test adds sprites,
 * then drains the manager's queue with check() or calls preCheckCollision directly.
 */
package com.torneza.gameui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CollisionTest {
	private PlayField playfield;
	private CollisionManager collisions;
	private final List<String> events = new ArrayList<String>();
	private boolean vetoBorders;

	@Before
	public void setUp() {
		playfield = new PlayField(100, 80, new SpriteDisplayManager(16), new SpriteCollisionManager(16));
		collisions = playfield.getCollisionManager();
		// Vetoes only border events, and only while vetoBorders is set, so preCheckCollision can
		// be run both with and without a veto on the same sprites.
		playfield.addCollisionListener(new CollisionListener() {
			public boolean preCollision(Sprite sprite, Sprite other) {
				events.add("pre " + name(sprite) + "-" + name(other));
				return !(vetoBorders && other == null);
			}

			public void collision(Sprite sprite, Sprite other) {
				events.add(name(sprite) + "-" + name(other));
			}
		});
	}

	/**
	 * Masks off alpha before formatting, so new Color(0xa) prints as "a"; a null sprite, which the
	 * events use for a border, prints as "border".
	 */
	private static String name(Sprite sprite) {
		return sprite == null ? "border" : sprite.getBackground() == null ? "?" : Integer.toHexString(sprite.getBackground().getRGB() & 0xFFFFFF);
	}

	/** A sprite named by the hex of its background, on the playfield. */
	private Sprite sprite(int rgb, int x, int y, int width, int height) {
		Sprite sprite = new Sprite();
		sprite.setBackground(new java.awt.Color(rgb));
		sprite.setSize(width, height);
		sprite.setPosition(x, y);
		playfield.addSprite(sprite);
		return sprite;
	}

	private List<String> check() {
		// Clears the list first so the result holds only the events of this drain.
		events.clear();
		collisions.checkAllCollisions();
		return new ArrayList<String>(events);
	}

	@Test
	public void overlappingSpritesAndBordersGiveEvents() {
		Sprite a = sprite(0xa, 10, 10, 20, 20);
		Sprite b = sprite(0xb, 20, 20, 20, 20);
		List<String> first = check();
		// a covers 10..30 and b 20..40 on both axes, so each gets one event naming the other, in
		// an order the test leaves open.
		assertEquals(2, first.size());
		assertTrue(first.contains("a-b") && first.contains("b-a"));

		b.setPosition(60, 50);
		assertEquals(0, check().size());

		a.setPosition(90, 10);
		assertEquals("[a-border]", check().toString());
	}

	@Test
	public void vetoStopsPreCheckCollision() {
		// At (-5, -5) a crosses the left and top borders, and from 5..15 it overlaps b.
		Sprite a = sprite(0xa, -5, -5, 20, 20);
		sprite(0xb, 5, 5, 20, 20);

		events.clear();
		assertTrue(collisions.preCheckCollision(a));
		assertEquals("[pre a-border, pre a-border, pre a-b]", events.toString());

		vetoBorders = true;
		events.clear();
		assertFalse(collisions.preCheckCollision(a));
		// After the first vetoed border, no further event is delivered.
		assertEquals("[pre a-border]", events.toString());
	}

	@Test
	public void spriteAtPointIsTheHighestIdHoldingIt() {
		Sprite a = sprite(0xa, 0, 0, 20, 20);
		Sprite b = sprite(0xb, 10, 10, 20, 20);
		sprite(0xc, 40, 0, 4, 4);
		assertSame(b, collisions.getSpriteAt(15, 15));
		assertSame(a, collisions.getSpriteAt(5, 5));
		// Both a and b reach into cell (0, 0), and b, added later, has the higher id.
		assertSame(b, collisions.getSpriteAtCell(0, 0));
		// (45, 10) shares cell (2, 0) with c but lies outside it
		assertNull(collisions.getSpriteAt(45, 10));
	}

	@Test
	public void backgroundSpriteGivesNoEvent() {
		sprite(0xa, 10, 10, 20, 20);
		sprite(0xb, 20, 20, 20, 20).setBackgroundSprite(true);
		assertEquals(0, check().size());
	}

	@Test
	public void removedSpriteCollidesNoMore() {
		Sprite a = sprite(0xa, 0, 0, 20, 20);
		Sprite b = sprite(0xb, 18, 18, 10, 10);
		// Drains the events the two new sprites queued, so only the later move is checked.
		check();
		playfield.removeSprite(a);
		assertNull(collisions.getSpriteAtCell(0, 0));
		b.setPosition(15, 15);
		assertEquals(0, check().size());
		assertEquals(1, playfield.getSpriteCount());
	}

	@Test
	public void managerHandedToAnotherPlayFieldHoldsNoOldSprite() {
		sprite(0xa, 10, 10, 20, 20);
		// The new play field hands the same manager a new owner, after which a must no longer be
		// found.
		new PlayField(100, 80, new SpriteDisplayManager(16), collisions);
		assertNull(collisions.getSpriteAt(15, 15));
	}

	@Test
	public void spriteOffTheLeftOrTopEdgeIsNotShifted() {
		// Its right edge at -80 lies left of cell 0, so the sprite must not land in column 0.
		Sprite a = sprite(0xa, -100, 0, 20, 20);
		assertNull(collisions.getSpriteAtCell(0, 0));
		a.setPosition(0, -100);
		assertNull(collisions.getSpriteAtCell(0, 0));

		// right edge at 95, bottom edge at 75: only the left and top borders are crossed
		a.setSize(105, 85);
		a.setPosition(-10, -10);
		assertEquals("[a-border, a-border]", check().toString());
		events.clear();
		assertTrue(collisions.preCheckCollision(a));
		assertEquals("[pre a-border, pre a-border]", events.toString());
	}
}
