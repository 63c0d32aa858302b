/*
 * Checks SpriteChecker as a sprite set keyed by identity. Its main self-test must print exactly
 * four OK lines. Sprites that compare equal and share one hash code are still stored and removed
 * one by one. Growth from a small capacity loses no sprite, and the enumeration yields each sprite
 * exactly once.
 */
package com.torneza.gameui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneza.gameui.Sprite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.IdentityHashMap;

import org.junit.Test;

public class SpriteCheckerTest {
	/** A sprite equal to every other, with one hash code for all. */
	private static Sprite equalSprite() {
		// Each call makes a new object, and the fixed hash 7 puts every such sprite in one bucket.
		return new Sprite() {
			public int hashCode() {
				return 7;
			}

			public boolean equals(Object o) {
				return true;
			}
		};
	}

	@Test
	public void selfTestPrintsFourOks() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream autoflushes, and finally restores the old one so a throwing main cannot leave
		// System.out redirected.
		System.setOut(new PrintStream(buffer, true));
		try {
			SpriteChecker.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Each %n becomes the platform line separator, so the expected text matches println output
		// on any OS.
		assertEquals("Creation: OK%ncontains methods: OK%nremove method: OK%nremoveAllElements: OK%n".replace("%n", System.lineSeparator()), buffer.toString());
	}

	@Test
	public void keepsEqualButDistinctSpritesByIdentity() {
		SpriteChecker sc = new SpriteChecker();
		Sprite a = equalSprite(), b = equalSprite(), c = equalSprite();
		assertFalse(sc.store(a));
		assertFalse(sc.store(b));
		assertFalse(sc.store(c));
		// store returns true only for a sprite it already holds by identity, and the count stays
		// at 3.
		assertTrue(sc.store(b));
		assertEquals(3, sc.size());

		// b lies inside the chain of the shared bucket
		assertTrue(sc.remove(b));
		assertFalse(sc.remove(b));
		assertFalse(sc.contains(b));
		assertTrue(sc.contains(a) && sc.contains(c));

		sc.clear();
		assertTrue(sc.isEmpty());
		assertFalse(sc.contains(a));
		assertFalse(sc.store(a));
		assertEquals(1, sc.size());
	}

	@Test
	public void growthKeepsEverySpriteAndEnumerationGivesEachOnce() {
		SpriteChecker sc = new SpriteChecker(3);
		Sprite[] sprites = new Sprite[50];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Sprite();
			assertFalse(sc.store(sprites[i]));
		}
		assertEquals(50, sc.size());
		IdentityHashMap<Object, Object> seen = new IdentityHashMap<Object, Object>();
		for (Enumeration e = sc.sprites(); e.hasMoreElements(); ) {
			// IdentityHashMap.put returns null only on a first sighting, so a sprite given twice
			// fails here.
			assertNull(seen.put(e.nextElement(), Boolean.TRUE));
		}
		assertEquals(50, seen.size());
		for (Sprite sprite : sprites) {
			assertTrue(sc.contains(sprite));
		}
	}
}
