/*
 * Checks PeanutCode against the game database: creating and loading a code, changing its peanut
 * range, redeeming it once for a user, and redeeming it once even when eight threads try at the
 * same moment. Codes are never deleted, so each test makes fresh ones.
 */
package com.evvitec.promo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.starhope.appius.except.AlreadyUsedException;
import org.starhope.appius.except.NotFoundException;
import org.starhope.appius.user.GeneralUser;

class PeanutCodeTest {
	/** Codes of earlier runs stay in the database, so each run makes its own. */
	private static String newCode(final String start) {
		// Appends the current nanoTime in base 36; for example, 1295 becomes "zz", since 35 × 36 +
		// 35 = 1295.
		return start + Long.toString(System.nanoTime(), 36);
	}

	@Test
	void storesLoadsAndChangesACode() throws Exception {
		final String code = newCode("Spring7");
		// The one-argument constructor gives the default range of 1000 to 5000 peanuts, checked
		// below.
		final PeanutCode created = new PeanutCode(code);
		final PeanutCode loaded = PeanutCode.getByPeanutCode(code);
		assertTrue(created.getID() > 0);
		assertEquals(created.getID(), loaded.getID());
		// Codes are stored in lower case, so "Spring7…" comes back as "spring7…".
		assertEquals(code.toLowerCase(), loaded.getPeanutCode());
		assertEquals(1000, loaded.getMinPeanuts().intValue());
		assertEquals(5000, loaded.getMaxPeanuts().intValue());
		assertNotNull(loaded.getIssued());
		assertFalse(loaded.isRedeemed());

		// The setters write at once, so reloading the code shows 30 and 40.
		loaded.setMinPeanuts(new BigDecimal(30));
		loaded.setMaxPeanuts(new BigDecimal(40));
		final PeanutCode changed = PeanutCode.getByPeanutCode(code);
		assertEquals(30, changed.getMinPeanuts().intValue());
		assertEquals(40, changed.getMaxPeanuts().intValue());

		final String ranged = newCode("range");
		new PeanutCode(ranged, 10, 20);
		final PeanutCode loadedRange = PeanutCode.getByPeanutCode(ranged);
		assertEquals(10, loadedRange.getMinPeanuts().intValue());
		assertEquals(20, loadedRange.getMaxPeanuts().intValue());
		// An unknown code loads as null, while redeeming one throws NotFoundException.
		assertNull(PeanutCode.getByPeanutCode(newCode("unknown")));
	}

	@Test
	void redeemsACodeOnceForTheUser() throws Exception {
		final String code = newCode("redeem");
		new PeanutCode(code, 10, 20);
		final GeneralUser user = new GeneralUser(42, "bob", "bob@example.com");
		final int won = PeanutCode.redeemPeanutCode(user, code).intValue();
		// The win is at least the minimum and below the maximum; with 10 and 20, from 10 to 19.
		assertTrue(won >= 10 && won < 20, "won " + won);

		final PeanutCode redeemed = PeanutCode.getByPeanutCode(code);
		assertTrue(redeemed.isRedeemed());
		assertEquals(42, redeemed.getRedeemedByID());
		assertNotNull(redeemed.getRedeemedOn());

		// A second redemption by the same user is refused.
		assertThrows(AlreadyUsedException.class,
				() -> PeanutCode.redeemPeanutCode(user, code));
		assertThrows(NotFoundException.class,
				() -> PeanutCode.redeemPeanutCode(user, newCode("unknown")));
	}

	@Test
	void redeemsACodeOnceWhenAskedManyTimesAtOnce() throws Exception {
		final String code = newCode("twice");
		new PeanutCode(code, 10, 20);
		final GeneralUser user = new GeneralUser(43, "eve", "eve@example.com");
		final ExecutorService pool = Executors.newFixedThreadPool(8);
		// Every task waits on the latch, so the eight redemptions start as nearly together as
		// possible once countDown releases them.
		final CountDownLatch start = new CountDownLatch(1);
		final List<Future<BigInteger>> tries = new ArrayList<>();
		for (int i = 0; i < 8; ++i) {
			tries.add(pool.submit(() -> {
				start.await();
				return PeanutCode.redeemPeanutCode(user, code);
			}));
		}
		start.countDown();
		int won = 0;
		for (final Future<BigInteger> t : tries) {
			try {
				// get returns for the one redemption that won; a loss arrives as
				// ExecutionException, and any cause other than AlreadyUsedException fails the
				// test.
				t.get();
				++won;
			} catch (final ExecutionException e) {
				assertTrue(e.getCause() instanceof AlreadyUsedException, e.toString());
			}
		}
		pool.shutdown();
		assertEquals(1, won);
	}
}
