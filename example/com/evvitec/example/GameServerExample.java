/*
 * An example that does the game server's part, since the game server is not part of this
 * project: it calls the com.evvitec classes as the game server would and prints what they give.
 * Arguments: a user name, that user's mail address, a four-letter promotion prefix and a
 * peanut code.
 */
package com.evvitec.example;

import org.json.JSONObject;
import org.starhope.appius.except.AlreadyExistsException;
import org.starhope.appius.except.AlreadyUsedException;
import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.user.GeneralUser;

import com.evvitec.Coupon;
import com.evvitec.RegisterTootField;
import com.evvitec.net.datagram.ADPReady;
import com.evvitec.promo.PeanutCode;
import com.evvitec.promo.Promotion;

/**
 * Calls each of the com.evvitec classes once.
 */
public class GameServerExample {

	/**
	 * Expects four arguments in this order; fewer ends at once with
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(final String[] args) throws Exception {
		final String userName = args[0];
		final String mail = args[1];
		final String prefix = args[2];
		final String code = args[3];
		// The user ID is fixed, so every run acts as the same user; only the name and mail address
		// come from the arguments.
		final GeneralUser user = new GeneralUser(1, userName, mail);

		final Coupon coupon = new Coupon(userName);
		System.out.println("Coupon: " + coupon);
		coupon.sendCouponCode(user);
		System.out.println("Coupon mailed to " + mail);

		Promotion promotion;
		try {
			promotion = Promotion.createEventPromotion(prefix);
		} catch (final AlreadyExistsException e) {
			// An earlier run already stored this prefix's promotion, whose link is the prefix
			// followed by "Event", so it is loaded instead.
			promotion = Promotion.getByLink(prefix + "Event");
		}
		System.out.println("Promotion link: " + promotion.getLink());
		// Prints each generated code.
		promotion.createPeanutCodesForPromotion(2, 1000, 5000);

		// The code is made only when missing, so the first redemption has something to find.
		if (null == PeanutCode.getByPeanutCode(code)) {
			new PeanutCode(code);
		}
		try {
			System.out.println("Peanuts won: " + PeanutCode.redeemPeanutCode(user, code));
			// Redeeming the same code again throws AlreadyUsedException, which the catch below
			// prints. A code used in an earlier run fails on the first call instead.
			PeanutCode.redeemPeanutCode(user, code);
		} catch (final AlreadyUsedException e) {
			System.out.println("Redemption refused: " + e.getMessage());
		}

		// A received ready datagram must carry "ready" under "c"; any other command throws
		// JSONException.
		final ADPReady ready = new ADPReady(new JSONObject("{\"c\":\"ready\"}"),
				new ChannelListener() {
				});
		System.out.println("Datagram command: " + ready.getCommand());

		final RegisterTootField field = RegisterTootField.ccNum;
		System.out.println("Field " + field.getField() + ": " + field.getNiceName()
				+ " / " + field.getBlankMessage() + " / " + field.getErrorMessage());
	}
}
