package com.evvitec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import javax.mail.MessagingException;

import org.starhope.appius.except.NotFoundException;
import org.starhope.appius.game.AppiusClaudiusCaecus;
import org.starhope.appius.mb.UserEnrolment;
import org.starhope.appius.messaging.Mail;
import org.starhope.appius.sql.SQLPeerDatum;
import org.starhope.appius.user.AbstractPerson;
import org.starhope.appius.util.AppiusConfig;

/**
 * A free plush Toot coupon, stored in the store database on creation.
 */
public class Coupon extends SQLPeerDatum {
    private static final long serialVersionUID = -910537582879371680L;

    /**
     * Generate a 12-character coupon code that is not yet present in the
     * store's coupon table.
     * 
     * @return the new coupon code
     */
    private static String generateRandomCode() {
        final StringBuilder eCode = new StringBuilder();
        boolean found = false;
        final Random rnd = new SecureRandom();
        PreparedStatement checkExists = null;
        Connection storeCon = null;
        try {
            storeCon = AppiusConfig.getStoreDatabaseConnection();
            checkExists = storeCon.prepareStatement(
                    "SELECT COUNT(*) FROM zen_coupons WHERE coupon_code=?");

            // Loops until a code with no matching row is found; each pass draws a fresh
            // 12-character code from the order-code alphabet.
            while (!found) {
                // Clear the previous attempt so a retry never appends onto a rejected code.
                eCode.setLength(0);
                for (int i = 0; i < 12; i++) {
                    // nextDouble() is below 1.0, so the index stays within 0 to length-1; with a
                    // 32-character alphabet, 0.999 * 32 gives index 31.
                    eCode.append(UserEnrolment.getOrderCodeChars()[(int) (rnd.nextDouble() * UserEnrolment
                            .getOrderCodeChars().length)]);
                }
                checkExists.setString(1, eCode.toString());
                // Only a count of zero accepts the code; any existing row sends the loop round
                // again.
                if (checkExists.execute()) {
                    final ResultSet exists = checkExists.getResultSet();
                    exists.next();
                    if (exists.getInt(1) == 0) {
                        found = true;
                    }
                }
                if (found) {
                    // The finally block closes the statement a second time once the loop exits.
                    checkExists.close();
                }

            }
        } catch (final SQLException e) {
            // An SQL failure while checking uniqueness is escalated, so no code is returned
            // unchecked.
            throw AppiusClaudiusCaecus.fatalBug(e);
        } finally {
            if (checkExists != null) {
                try {
                    checkExists.close();
                } catch (final SQLException e) {
                    AppiusClaudiusCaecus.reportBug("finally", e);
                }
            }
            if (storeCon != null) {
                try {
                    storeCon.close();
                } catch (final SQLException e) {
                    AppiusClaudiusCaecus.reportBug("finally", e);
                }
            }
        }
        return eCode.toString();
    }

    /**
     * Built from a double, so the exact value is the binary approximation of 14.95 with many
     * decimal places, not the two-place figure; the database column decides the stored rounding.
     */
    private BigDecimal couponAmount = new BigDecimal(14.95);

    private String couponCode;

    private String couponDescription =
    "Free Plush Toot order code for V.I.T. membership.  Thank you!  Redeem for Toots Account: ";

    private int couponID;

    private BigDecimal couponMinAmount = new BigDecimal(0);

    private String couponName =
    "Free Plush Toot";

    /**
     * The expiry comes from configuration, with the fallback used when the key is absent; the text
     * must be in the yyyy-[m]m-[d]d form Date.valueOf accepts, or construction throws.
     */
    private Date endDate = Date.valueOf(AppiusConfig.getConfigOrDefault(
            "com.evvitec.coupons.plushToot.expiry",
            "2010-1-1"));

    /**
     * Start date is the day the object is created, so the coupon is valid at once.
     */
    private Date startDate = new Date(System.currentTimeMillis());

    /**
     * One use per coupon and per user makes each generated code a single redemption.
     */
    private int usesPerCoupon = 1;

    private int usesPerUser = 1;

    /**
     * Create a new coupon for the given account and store it.
     * 
     * @param userName
     *            the account name the coupon is redeemable for
     */
    public Coupon(String userName) {
        // The account name is appended to the description, replacing the field's initial text, so
        // the stored description always names the redeeming account.
        couponDescription = "Free Plush Toot\u2122 coupon code for V.I.T. membership.  Thank you!  Redeem for Toots Account: "
                + userName;
        couponCode = generateRandomCode();
        // Field initializers have already run, so startDate, endDate and amounts are fixed before
        // this insert; setters called after construction never reach the stored row.
        insertCoupon();
        // Must follow insertCoupon, which fills couponID from the generated key; the description
        // row is keyed by that ID and would otherwise get 0.
        insertCouponDescription();
    }

    /**
     * Nothing is written here; all storage happens once, in the constructor.
     */
    @Override
    public void flush() {
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    protected String getCacheUniqueID() {
        // Before insertCoupon succeeds couponID is 0, so every such object would share the key
        // "Coupon/0".
        return "Coupon/" + getCouponID();
    }

    /**
     * Get the couponAmount value
     * 
     * @return the couponAmount
     */
    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    /**
     * Get the couponCode value
     * 
     * @return the couponCode
     */
    public String getCouponCode() {
        return couponCode;
    }

    /**
     * Get the couponDescription value
     * 
     * @return the couponDescription
     */
    public String getCouponDescription() {
        return couponDescription;
    }

    /**
     * Get the couponID value
     * 
     * @return the couponID
     */
    public int getCouponID() {
        return couponID;
    }

    /**
     * Get the couponMinAmount value
     * 
     * @return the couponMinAmount
     */
    public BigDecimal getCouponMinAmount() {
        return couponMinAmount;
    }

    /**
     * Get the couponName value
     * 
     * @return the couponName
     */
    public String getCouponName() {
        return couponName;
    }

    /**
     * Get the endDate value
     * 
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Get the startDate value
     * 
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Get the usesPerCoupon value
     * 
     * @return the usesPerCoupon
     */
    public int getUsesPerCoupon() {
        return usesPerCoupon;
    }

    /**
     * Get the usesPerUser value
     * 
     * @return the usesPerUser
     */
    public int getUsesPerUser() {
        return usesPerUser;
    }

    /**
     * Writes the coupon row and records the database-generated key in couponID, which the
     * description insert depends on.
     */
    private void insertCoupon() {
        PreparedStatement insert = null;
        Connection storeCon = null;
        try {
            storeCon = AppiusConfig.getStoreDatabaseConnection();
            insert = storeCon.prepareStatement(
                    "INSERT INTO zen_coupons "
                  + "(coupon_code, coupon_amount, coupon_minimum_order, "
                  + "coupon_start_date, coupon_expire_date, uses_per_coupon, "
                  + "uses_per_user, date_created) VALUES (?,?,?,?,?,?,?,NOW())",
                    Statement.RETURN_GENERATED_KEYS);
            insert.setString(1, couponCode);
            insert.setBigDecimal(2, couponAmount);
            insert.setBigDecimal(3, couponMinAmount);
            insert.setDate(4, startDate);
            insert.setDate(5, endDate);
            insert.setInt(6, usesPerCoupon);
            insert.setInt(7, usesPerUser);
            // Exactly one row must be inserted; any other count is treated as failure.
            if (insert.executeUpdate() != 1) {
                throw new SQLException("adding new user failed with "
                        + insert.getUpdateCount() + " updates");
            }
            // Reads the generated key straight after executeUpdate; the coupon's ID exists only in
            // the database until this point.
            final ResultSet keys = insert.getGeneratedKeys();
            if (keys.next()) {
                couponID = keys.getInt(1);
                System.out.println("New Coupon ID: " + couponID);
            } else {
                throw new SQLException("Can't get coupon ID");
            }
        } catch (final SQLException e) {
            // The failure is reported and thrown, so no description row is written for it.
            throw AppiusClaudiusCaecus.fatalBug(e);
        } finally {
            if (insert != null) {
                try {
                    insert.close();
                } catch (final SQLException e) {
                }
            }
            // A connection is taken per insert and closed here, so the two inserts do not share a
            // transaction.
            if (storeCon != null) {
                try {
                    storeCon.close();
                } catch (final SQLException e) {
                }
            }
        }
    }

    /**
     * Writes the name and description row for the coupon ID set by insertCoupon.
     */
    private void insertCouponDescription() {
        PreparedStatement insert = null;
        Connection storeCon = null;
        try {
            storeCon = AppiusConfig.getStoreDatabaseConnection();
            insert = storeCon.prepareStatement(
                            "INSERT INTO zen_coupons_description"
                          + " (coupon_id, language_id, coupon_name, coupon_description ) VALUES (?,?,?,?)");
            insert.setInt(1, couponID);
            // Language ID 1 is the only language row written, so each coupon has exactly one
            // description.
            insert.setInt(2, 1);
            insert.setString(3, couponName);
            insert.setString(4, couponDescription);
            insert.execute();
        } catch (final SQLException e) {
            throw AppiusClaudiusCaecus.fatalBug(e);
        } finally {
            if (insert != null) {
                try {
                    insert.close();
                } catch (final SQLException e) {
                }
            }
            if (storeCon != null) {
                try {
                    storeCon.close();
                } catch (final SQLException e) {
                }
            }
        }
    }

    /**
     * Mail the free plush coupon template to the given user, with the coupon code in the subject.
     * 
     * @param user
     *            the recipient
     */
    public void sendCouponCode(AbstractPerson user) {
        // The template setting may be null when unconfigured, and the subject then falls back to
        // the coupon name; failures are reported, not thrown, so a coupon already stored is kept
        // even if mail fails.
        try {
            Mail.sendTemplateMail(user,
                    AppiusConfig.getConfigOrNull("com.evvitec.coupon.templates.freeplush"),
                    false, AppiusConfig.getConfigOrDefault("com.evvitec.coupon.templates.freeplush.subject",
                            getCouponName()) + ": " + getCouponCode());
        } catch (final FileNotFoundException e) {
            AppiusClaudiusCaecus.reportBug("Template not found for coupon", e);
        } catch (final IOException e) {
            AppiusClaudiusCaecus.reportBug("File unable to be loaded for coupon template", e);
        } catch (final NotFoundException e) {
            AppiusClaudiusCaecus.reportBug("Template not found for coupon", e);
        } catch (final MessagingException e) {
            AppiusClaudiusCaecus.reportBug("Unable to send mail for coupon", e);
        }
    }

    @Override
    protected void set(ResultSet rs) throws SQLException {
        // Loading a coupon from a result set is not supported; calling this always throws.
        throw AppiusClaudiusCaecus.fatalBug("Unimplemented method");
    }

    /**
     * Set the couponAmount value to the new given value
     * 
     * @param newCouponAmount
     *            the new value for couponAmount
     */
    public void setCouponAmount(BigDecimal newCouponAmount) {
        couponAmount = newCouponAmount;
    }

    /**
     * Set the couponCode value to the new given value
     * 
     * @param newCouponCode
     *            the new value for couponCode
     */
    public void setCouponCode(String newCouponCode) {
        couponCode = newCouponCode;
    }

    /**
     * Set the couponID value to the new given value
     * 
     * @param newCouponID
     *            the new value for couponID
     */
    public void setCouponID(int newCouponID) {
        couponID = newCouponID;
    }

    /**
     * Set the couponMinAmount value to the new given value
     * 
     * @param newCouponMinAmount
     *            the new value for couponMinAmount
     */
    public void setCouponMinAmount(BigDecimal newCouponMinAmount) {
        couponMinAmount = newCouponMinAmount;
    }

    /**
     * Set the couponName value to the new given value
     * 
     * @param newCouponName
     *            the new value for couponName
     */
    public void setCouponName(String newCouponName) {
        couponName = newCouponName;
    }

    /**
     * Set the endDate value to the new given value
     * 
     * @param newEndDate
     *            the new value for endDate
     */
    public void setEndDate(Date newEndDate) {
        endDate = newEndDate;
    }

    /**
     * Set the startDate value to the new given value
     * 
     * @param newStartDate
     *            the new value for startDate
     */
    public void setStartDate(Date newStartDate) {
        startDate = newStartDate;
    }

    /**
     * Set the usesPerCoupon value to the new given value
     * 
     * @param newUsesPerCoupon
     *            the new value for usesPerCoupon
     */
    public void setUsesPerCoupon(int newUsesPerCoupon) {
        usesPerCoupon = newUsesPerCoupon;
    }

    /**
     * Set the usesPerUser value to the new given value
     * 
     * @param newUsesPerUser
     *            the new value for usesPerUser
     */
    public void setUsesPerUser(int newUsesPerUser) {
        usesPerUser = newUsesPerUser;
    }

    @Override
    public String toString() {
        // Shows name and code, for example "Free Plush Toot: " followed by the 12-character code.
        return getCouponName() + ": " + getCouponCode();
    }
}
