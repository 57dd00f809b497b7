/*
 * Holds one product license's fields and decides whether it is currently usable on a platform. The
 * date-range constructor sets dateChecked when the current time lies strictly between the start
 * and end dates, while the platform constructor sets one platform flag from its platform string.
 * setValid lets one instance take the platform, trial flag and real ID of another. Each isValid
 * method then needs its platform flag and dateChecked, and a trial also needs a positive day count
 * set through setTryAndBuyDaysLeft.
 */
package com.bramemex.lum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LUM {

	public static final String UNKNOWN = "UNKNOWN";
    public static final String ISERIES = "iSeries";
	public static final String ZOS = "z/OS";
	public static final String IMS = "IMS";
	public static final String MP = "MultiPlatform";


	//LUM attributes
	private String platform = null;
	/**
	 * The platform constructor sets at most one of these; setValid only sets flags and never
	 * clears them, so repeated calls with different platforms can leave several true.
	 */
	private boolean iseries = false;
	private boolean zos = false;
	private boolean mp = false;

	private boolean tryAndBuy = false;
	private String tryAndBuyEndDate = null;
	private int tryAndBuyDaysLeft = 0;

	/**
	 * True only when the date-range constructor found the current time inside its range; the
	 * platform constructor leaves it false, so such an instance never passes any isValid check.
	 */
	private boolean dateChecked = false;
    private String productRealID = null;
	private String vendorName = null;
	private String vendorPassword = null;
	private String vendorID = null;
	private String productCheckSum = null;
	private String productName = null;
	private String productVersion = null;
	private String productPassword = null;
	private String productID = null;
	private String licenseStartDate = null;
	private String licenseEndDate = null;

	public LUM(
		String productCheckSum,
		String vendorName,
		String vendorPassword,
		String vendorID,
		String productName,
		String productVersion,
		String productPassword,
		String productID,
		String licenseStartDate,
		String licenseEndDate) {

		this.productCheckSum = productCheckSum;
		this.vendorName = vendorName;
		this.vendorPassword = vendorPassword;
		this.vendorID = vendorID;
		this.productName = productName;
		this.productVersion = productVersion;
		this.productPassword = productPassword;
		this.productID = productID;
		this.licenseStartDate = licenseStartDate;
		this.licenseEndDate = licenseEndDate;
		// Both dates use MM/dd/yyyy and parse to midnight, and after/before are strict, so an end
		// date of today already fails because the current time is past its midnight. An unparsable
		// date leaves dateChecked false.
		try {
			// make sure we are with in the begin/end range
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			Calendar start = Calendar.getInstance();
			start.setTime(sdf.parse(getLicenseStartDate()));
			Calendar end = Calendar.getInstance();
			end.setTime(sdf.parse(getLicenseEndDate()));
			Calendar now = Calendar.getInstance();
			if (now.after(start) && now.before(end)) {
				dateChecked = true;
			}
		}
		catch (ParseException pe) {

		}
	}

	public LUM(
			String productCheckSum,
			String vendorName,
			String vendorPassword,
			String vendorID,
			String productName,
			String productVersion,
			String productPassword,
			String productID,
			String productRealID,
			boolean tryAndBuy,
			String licencePlatform) {

			this.productCheckSum = productCheckSum;
			this.vendorName = vendorName;
			this.vendorPassword = vendorPassword;
			this.vendorID = vendorID;
			this.productName = productName;
			this.productVersion = productVersion;
			this.productPassword = productPassword;
			this.productID = productID;
			this.productRealID = productRealID;
			this.tryAndBuy = tryAndBuy;
			this.platform = licencePlatform;
			// Matching is exact and case-sensitive; IMS, UNKNOWN or any other string sets no flag,
			// and a null platform throws NullPointerException here.
			if (licencePlatform.equals("MultiPlatform")) mp = true;
			else if (licencePlatform.equals("z/OS")) zos =true;
			else if (licencePlatform.equals(ISERIES)) iseries = true;
		}



	public String getProductName() {
		return productName;
	}

	public String getProductCheckSum() {
		return productCheckSum;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getProductID() {
		return productID;
	}

    public String getProductRealID() {
		return productRealID;
	}

	public void setProductRealID(String productRealID) {
		this.productRealID = productRealID;
	}

	public String getProductPassword() {
		return productPassword;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getVendorPassword() {
		return vendorPassword;
	}

	public String getVendorID() {
		return vendorID;
	}

	public String getLicenseStartDate() {
		return licenseStartDate;
	}

	public String getLicenseEndDate() {
		return licenseEndDate;
	}

	public String getTryAndBuyEndDate() {
		return tryAndBuyEndDate;
	}

	public String getPlatform() {
			return platform;
		}

	public void setPlatform(String platform) {
			this.platform = platform;
		}

	public int getTryAndBuyDaysLeft() {
			return tryAndBuyDaysLeft;
		}

	public void setTryAndBuyDaysLeft(int tryAndBuyDaysLeft) {
			this.tryAndBuyDaysLeft = tryAndBuyDaysLeft;
		}

	public boolean isTryAndBuy() {
			return tryAndBuy;
		}


	/**
	 * A trial needs a day count above zero as well as the platform flag and dateChecked, while a
	 * non-trial needs only the latter two; for example, a trial with 0 days left is rejected even
	 * inside its date range.
	 */
	public boolean isValidMP() {
		if (tryAndBuy) {
			//check the daysTillExpire
			if (tryAndBuyDaysLeft > 0 && mp && dateChecked) return true;
			else return false;
		}
		else {
			//check the expire date
			if (mp && dateChecked) return true;
			return false;
		}

	}

	/**
	 * Same rule as isValidMP, applied to the z/OS flag.
	 */
	public boolean isValidZOS() {
		if (tryAndBuy) {
			//check the daysTillExpire
			if (tryAndBuyDaysLeft > 0 && zos && dateChecked) return true;
			else return false;
		}
		else {
			//check the expire date
			if (zos && dateChecked) return true;
			return false;
		}
	}
	/**
	 * Same rule as isValidMP, applied to the iSeries flag.
	 */
	public boolean isValidISERIES() {
		if (tryAndBuy) {
			//check the daysTillExpire
			if (tryAndBuyDaysLeft > 0 && iseries && dateChecked) return true;
			else return false;
		}
		else {
			//check the expire date
			if (iseries && dateChecked) return true;
			return false;
		}

	}

	/**
	 * Copies platform, trial flag and productRealID from lum but keeps this instance's dates,
	 * dateChecked and day count, so the result is valid only if this instance passed its own date
	 * check.
	 */
	public void setValid(LUM lum) {
		if (lum.getPlatform().equals(MP)) mp = true;
		else if (lum.getPlatform().equals(ZOS)) zos =true;
		else if (lum.getPlatform().equals(ISERIES)) iseries = true;

		platform =lum.getPlatform();
		tryAndBuy = lum.isTryAndBuy();
		productRealID = lum.getProductRealID();
	}

	public String toString() {
		String retval = new String();
		// Prefers the real ID over productID; for example, real ID null, productID P1, name Tool
		// and a trial with 5 days gives "(P1) Tool TryAndBuy: 5 days remaining."
		retval += "(" + (productRealID != null ? productRealID : productID ) + ") ";
		retval += productName;
		if (tryAndBuy) retval += " TryAndBuy: " + tryAndBuyDaysLeft + " days remaining.";

		return retval;
	}

	/**
	 * Calls the three isValid methods, so it shows effective validity rather than the raw platform
	 * flags.
	 */
	public String toDebugString() {
			return productCheckSum + ":" +
			       " platform=" + platform +
			       " try=" + tryAndBuy +
			       " tryDays=" + tryAndBuyDaysLeft +
			       " mp=" + isValidMP() +
			       " zos=" + isValidZOS() +
			       " iseries=" + isValidISERIES() +
			       " end=" + licenseEndDate;
		}



}
