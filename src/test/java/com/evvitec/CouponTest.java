/*
 * Checks Coupon against the store database and the mail outbox. Each test makes coupons with
 * Coupon, then reads what was written: rows through Rows.query on the store database, or mail
 * files from a temporary outbox folder. Before each test, a system property points the outbox
 * setting at that folder. After each test, the outbox and template properties are cleared, because
 * system properties are shared by the whole JVM and a template set by one test would otherwise
 * reach the next.
 */
package com.evvitec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.starhope.appius.mb.UserEnrolment;
import org.starhope.appius.user.GeneralUser;
import org.starhope.appius.util.AppiusConfig;

class CouponTest {
	/**
	 * Mail reads this setting through AppiusConfig, where a system property wins over
	 * appius.properties. Each mail becomes one file in that folder, so counting files counts
	 * mails.
	 */
	private static final String OUTBOX = "org.starhope.appius.messaging.outbox";
	/**
	 * The setting naming the coupon's mail template resource; the same key with ".subject"
	 * appended gives the mail's subject.
	 */
	private static final String TEMPLATE = "com.evvitec.coupon.templates.freeplush";

	/**
	 * JUnit makes a new empty folder for each test, so the file counts of 1 and 0 below see only
	 * that test's mails.
	 */
	@TempDir
	Path outbox;

	private final GeneralUser carol = new GeneralUser(7, "carol", "carol@example.com");

	@BeforeEach
	void useTempOutbox() {
		System.setProperty(OUTBOX, outbox.toString());
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty(OUTBOX);
		System.clearProperty(TEMPLATE);
	}

	/**
	 * Returns every row with the coupon's ID, so its size also tells whether the coupon was
	 * stored; columns come in the order selected, code at index 0 to expiry at index 5.
	 */
	private static List<List<Object>> couponRow(final Coupon coupon) throws Exception {
		return Rows.query(true, "SELECT coupon_code, coupon_amount, uses_per_coupon,"
				+ " uses_per_user, coupon_start_date, coupon_expire_date"
				+ " FROM zen_coupons WHERE coupon_id=?", coupon.getCouponID());
	}

	@Test
	void storesTheCouponUnderItsGeneratedID() throws Exception {
		final Coupon coupon = new Coupon("alice");
		final Coupon other = new Coupon("alice");
		// Two coupons for the same user must still get distinct IDs and codes.
		assertNotEquals(coupon.getCouponID(), other.getCouponID());
		assertNotEquals(coupon.getCouponCode(), other.getCouponCode());
		// The code is 12 characters, each taken from the 32-character order-code alphabet.
		assertTrue(coupon.getCouponCode().matches(
				"[" + String.valueOf(UserEnrolment.getOrderCodeChars()) + "]{12}"));
		assertEquals("Free Plush Toot: " + coupon.getCouponCode(), coupon.toString());

		final List<Object> row = couponRow(coupon).get(0);
		assertEquals(coupon.getCouponCode(), row.get(0));
		// compareTo ignores scale, where equals would tell 14.95 and 14.950 apart.
		assertEquals(0, new BigDecimal("14.95").compareTo((BigDecimal) row.get(1)));
		// Columns 2 and 3, uses per coupon and uses per user, must both be 1.
		assertEquals(List.of(1, 1), row.subList(2, 4));
		assertEquals(LocalDate.now(), ((Timestamp) row.get(4)).toLocalDateTime().toLocalDate());
		// The expiry setting must be written as yyyy-MM-dd, the form LocalDate.toString gives, for
		// this to match.
		assertEquals(AppiusConfig.getConfigOrNull("com.evvitec.coupons.plushToot.expiry"),
				((Timestamp) row.get(5)).toLocalDateTime().toLocalDate().toString());

		final List<List<Object>> description = Rows.query(true,
				"SELECT language_id, coupon_description FROM zen_coupons_description WHERE coupon_id=?",
				coupon.getCouponID());
		assertEquals(1, description.size());
		assertEquals(1, description.get(0).get(0));
		assertTrue(((String) description.get(0).get(1)).endsWith("Redeem for Toots Account: alice"));
	}

	@Test
	void mailsTheCouponTemplate() throws Exception {
		final Coupon coupon = new Coupon("carol");
		coupon.sendCouponCode(carol);
		final File[] mails = outbox.toFile().listFiles();
		assertEquals(1, mails.length);
		final MimeMessage mail;
		try (InputStream in = new FileInputStream(mails[0])) {
			// Parses the saved .eml file back into a message; no session is needed to read it.
			mail = new MimeMessage(null, in);
		}
		assertEquals("carol@example.com",
				((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals(AppiusConfig.getConfigOrNull(TEMPLATE + ".subject") + ": "
				+ coupon.getCouponCode(), mail.getSubject());
		try (InputStream template = getClass().getResourceAsStream("/mail/freeplush.txt")) {
			// Lines written by the mail use CRLF, so they are turned into LF before comparing with
			// the UTF-8 template.
			assertEquals(new String(template.readAllBytes(), StandardCharsets.UTF_8),
					mail.getContent().toString().replace("\r\n", "\n"));
		}
	}

	/**
	 * Counts the database server's open connections. The query runs on a connection of its own,
	 * which is counted too, so every call includes one extra and the counts stay comparable.
	 */
	private static int connections() throws Exception {
		return Integer.parseInt((String) Rows.query(true,
				"SHOW STATUS LIKE 'Threads_connected'").get(0).get(1));
	}

	@Test
	void closesItsConnections() throws Exception {
		final int before = connections();
		new Coupon("erin");
		new Coupon("erin");
		// The server counts a closed connection out a moment later.
		for (int i = 0; i < 50 && connections() > before; ++i) {
			Thread.sleep(100);
		}
		assertTrue(connections() <= before);
	}

	@Test
	void aMissingTemplateIsReportedAndTheCouponKept() throws Exception {
		// Names a template resource that does not exist, so Mail fails with FileNotFoundException.
		System.setProperty(TEMPLATE, "mail/missing.txt");
		final Coupon coupon = new Coupon("dave");
		final PrintStream err = System.err;
		final ByteArrayOutputStream reported = new ByteArrayOutputStream();
		// Captures standard error so the report can be checked; the finally block puts the old
		// stream back even if sending throws.
		System.setErr(new PrintStream(reported, true, StandardCharsets.UTF_8));
		try {
			coupon.sendCouponCode(carol);
		} finally {
			System.setErr(err);
		}
		assertTrue(reported.toString(StandardCharsets.UTF_8).contains("Template not found for coupon"));
		// No mail is written, yet the coupon row stays in the database.
		assertEquals(0, outbox.toFile().listFiles().length);
		assertEquals(1, couponRow(coupon).size());
	}
}
