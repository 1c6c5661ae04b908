/*
 * Checks Promotion against the game database: creating an event promotion from a four-letter
 * prefix, refusing taken links and bad prefixes, finding ads by link, writing the row as each
 * setter is called, and making unique peanut codes for a promotion. Links must be unique, so each
 * test first deletes every link that any test here can create.
 */
package com.evvitec.promo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.starhope.appius.except.AlreadyExistsException;
import org.starhope.appius.except.DataException;
import org.starhope.appius.except.NotFoundException;
import org.starhope.appius.mb.UserEnrolment;

import com.evvitec.Rows;

class PromotionTest {
	/**
	 * Lists every link that the tests create, so clearLinks and countLinks cover all of them.
	 */
	private static final String[] LINKS = { "AbcdEvent", "AbcdMoved",
			"abcEvent", "abcdeEvent", "ab1dEvent", "AbcdAd" };

	/** Links must be unique, so the rows of earlier runs go first. */
	@BeforeEach
	void clearLinks() throws Exception {
		for (final String link : LINKS) {
			Rows.query(false, "DELETE FROM promotions WHERE link=?", link);
		}
	}

	/**
	 * Sums the rows over all listed links, counting rows that refused calls might have left.
	 */
	private static int countLinks() throws Exception {
		int n = 0;
		for (final String link : LINKS) {
			n += Rows.query(false, "SELECT id FROM promotions WHERE link=?", link).size();
		}
		return n;
	}

	@Test
	void createsAnEventPromotionAndLoadsItByLink() throws Exception {
		// The prefix "Abcd" gives the link "AbcdEvent", the code "abcd" and the description "Event
		// code for Abcd".
		Promotion.createEventPromotion("Abcd");
		final Promotion loaded = Promotion.getByLink("AbcdEvent");
		assertEquals("event", String.valueOf(loaded.getType()));
		assertEquals("abcd", loaded.getCode());
		assertEquals("AbcdEvent", loaded.getLink());
		assertEquals("http://www.home-site.example/", loaded.getRedirect());
		assertEquals("Event code for Abcd", loaded.getDescription());
	}

	@Test
	void refusesATakenLinkAndBadPrefixesWithoutStoring() throws Exception {
		Promotion.createEventPromotion("Abcd");
		// A taken link gives AlreadyExistsException, a prefix of 3 or 5 characters
		// IndexOutOfBoundsException, and a digit DataException.
		assertThrows(AlreadyExistsException.class,
				() -> Promotion.createEventPromotion("Abcd"));
		assertThrows(IndexOutOfBoundsException.class,
				() -> Promotion.createEventPromotion("abc"));
		assertThrows(IndexOutOfBoundsException.class,
				() -> Promotion.createEventPromotion("abcde"));
		assertThrows(DataException.class,
				() -> Promotion.createEventPromotion("ab1d"));
		// Only the first "Abcd" row exists, so none of the refused calls stored anything.
		assertEquals(1, countLinks());
	}

	@Test
	void getAdByLinkFindsOnlyAds() throws Exception {
		// The ad row is inserted straight into the table; only getAdByLink is tested for ads.
		Rows.query(false, "INSERT INTO promotions (type, description, link, redirect, code)"
				+ " VALUES (?, ?, ?, ?, ?)", "ad", "an ad", "AbcdAd", "https://ad.example/", "adad");
		assertEquals("ad", String.valueOf(Promotion.getAdByLink("AbcdAd").getType()));
		Promotion.createEventPromotion("Abcd");
		// getAdByLink finds only ads, so an event's link is not found.
		assertThrows(NotFoundException.class, () -> Promotion.getAdByLink("AbcdEvent"));
		assertThrows(NotFoundException.class, () -> Promotion.getAdByLink("NoSuchLink"));
	}

	@Test
	void settersWriteTheRowAtOnce() throws Exception {
		final Promotion promotion = Promotion.createEventPromotion("Abcd");
		promotion.setCode("WXYZ");
		promotion.setDescription("Moved");
		promotion.setRedirect("https://moved.example/");
		promotion.setLink("AbcdMoved");
		final Promotion loaded = Promotion.getByLink("AbcdMoved");
		// The code is stored in lower case, so "WXYZ" reads back as "wxyz".
		assertEquals("wxyz", loaded.getCode());
		assertEquals("Moved", loaded.getDescription());
		assertEquals("https://moved.example/", loaded.getRedirect());
		// setLink changes the row itself, so the old link no longer finds it.
		assertThrows(NotFoundException.class, () -> Promotion.getByLink("AbcdEvent"));
		// A 300-character description is refused, and the stored description stays "Moved".
		assertThrows(RuntimeException.class, () -> promotion.setDescription("x".repeat(300)));
		assertEquals("Moved", Promotion.getByLink("AbcdMoved").getDescription());

		// A code with digits gives DataException and leaves the stored code as it was.
		assertThrows(DataException.class, () -> promotion.setCode("a1b2"));
		assertEquals("wxyz", Promotion.getByLink("AbcdMoved").getCode());
	}

	@Test
	void createsUniquePeanutCodesWithThePromotionsCode() throws Exception {
		final Promotion promotion = Promotion.createEventPromotion("Abcd");
		// COALESCE gives 0 when the table is empty, so "id>?" then selects every new row.
		final Object lastID = Rows.query(false, "SELECT COALESCE(MAX(id), 0) FROM serialNumbers").get(0).get(0);
		promotion.createPeanutCodesForPromotion(3, 10, 20);
		// A count of zero adds no rows, so exactly 3 are expected.
		promotion.createPeanutCodesForPromotion(0, 10, 20);

		final List<List<Object>> rows = Rows.query(false,
				"SELECT serial, minPeanuts, maxPeanuts FROM serialNumbers WHERE id>?", lastID);
		assertEquals(3, rows.size());
		final String alphabet = String.valueOf(UserEnrolment.getOrderCodeChars());
		final Set<Object> serials = new HashSet<>();
		for (final List<Object> row : rows) {
			// Each serial is the promotion's code followed by 6 alphabet characters, for example
			// "abcd" plus 6 gives 10 characters.
			assertTrue(((String) row.get(0)).matches("abcd[" + alphabet + "]{6}"), row.toString());
			assertEquals(List.of(10, 20), row.subList(1, 3));
			serials.add(row.get(0));
		}
		// As many distinct serials as rows means no code was made twice.
		assertEquals(3, serials.size());
	}
}
