-- The tables that the SQL of com.evvitec names, with only the columns it reads and writes.
-- Safe to run again: nothing that exists is dropped.

-- The game database
CREATE DATABASE IF NOT EXISTS appius;
USE appius;

CREATE TABLE IF NOT EXISTS serialNumbers (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	serial VARCHAR(64) NOT NULL,
	minPeanuts INT NOT NULL,
	maxPeanuts INT NOT NULL,
	issued DATETIME NOT NULL,
	avatarID INT NOT NULL,
	tootName VARCHAR(32) NOT NULL,
	redeemed DATETIME NULL,
	redeemedBy INT NULL,
	INDEX (serial)
);

CREATE TABLE IF NOT EXISTS promotions (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type ENUM('ad', 'event') NOT NULL,
	description VARCHAR(255) NOT NULL,
	link VARCHAR(64) NOT NULL,
	redirect VARCHAR(255) NOT NULL,
	code CHAR(4) NOT NULL,
	INDEX (link)
);

-- The web store's database
CREATE DATABASE IF NOT EXISTS store;
USE store;

CREATE TABLE IF NOT EXISTS zen_coupons (
	coupon_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	coupon_code VARCHAR(32) NOT NULL,
	coupon_amount DECIMAL(15,4) NOT NULL,
	coupon_minimum_order DECIMAL(15,4) NOT NULL,
	coupon_start_date DATETIME NOT NULL,
	coupon_expire_date DATETIME NOT NULL,
	uses_per_coupon INT NOT NULL,
	uses_per_user INT NOT NULL,
	date_created DATETIME NOT NULL,
	INDEX (coupon_code)
);

CREATE TABLE IF NOT EXISTS zen_coupons_description (
	coupon_id INT NOT NULL,
	language_id INT NOT NULL,
	coupon_name VARCHAR(64) NOT NULL,
	coupon_description TEXT NOT NULL,
	PRIMARY KEY (coupon_id, language_id)
);
