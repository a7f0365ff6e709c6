/*
 * Holds one product's license settings: issue and validity dates, grant strings, IP addresses,
 * access lists and four check levels. Unset values are null, and levels use -1 for unset, with 0,
 * 1 and 2 read from "none", "alert" and "block" by parseLevel. toString writes the set values as
 * "key = value" lines under a "[product]" header, merge fills only unset fields from another
 * instance, and copy and copyFrom clone dates and lists so that later changes to one instance do
 * not reach the other.
 */
package com.lordara.license.verifier;

import com.lordara.license.KSDateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Package-private, so only code in this package builds and reads it; getters return the stored
 * lists and dates themselves, not copies.
 */
final class LicenseInfo {

	private String product = null;
	private Date issueStartDate = null;
	private Date issueEndDate = null;
	private String grantDomain = null;
	private String grantService = null;
	private String grantText = null;
	private String grantInfo = null;
	private String checkPeriod = null;
	/**
	 * Levels: -1 unset, 0 none, 1 alert, 2 block, as mapped by parseLevel; merge and toString
	 * treat -1 as absent.
	 */
	private int checkIpLevel = -1;
	private int checkValidDateLevel = -1;
	private int checkAccessLevel = -1;
	private int blockAccessLevel = -1;
	/**
	 * Lists stay null until set or added to; the clear methods return them to null, not to an
	 * empty list.
	 */
	private ArrayList grantIpAddresses = null;
	private Date validBegin = null;
	private Date validEnd = null;
	private ArrayList grantAccess = null;
	private ArrayList blockAccess = null;

	/**
	 * Only product is set; every other field keeps its unset value until a setter runs.
	 */
	LicenseInfo(String product) {
		
		this.product = product;
	}

	final void setIssueStartDate(Date date) {
		this.issueStartDate = date;
	}

	final void setIssueEndDate(Date date) {
		this.issueEndDate = date;
	}

	final void setGrantDomain(String domain) {
		this.grantDomain = domain;
	}

	final void setGrantService(String grantService) {
		this.grantService = grantService;
	}

	final void setGrantText(String grantText) {
		this.grantText = grantText;
	}

	final void setGrantInfo(String grantInfo) {
		this.grantInfo = grantInfo;
	}

	final void setCheckPeriod(String checkPeriod) {
		this.checkPeriod = checkPeriod;
	}

	final void setCheckIpLevel(int checkIpLevel) {
		this.checkIpLevel = checkIpLevel;
	}

	final void setCheckValidDateLevel(int checkValidDateLevel) {
		this.checkValidDateLevel = checkValidDateLevel;
	}

	final void setCheckAccessLevel(int checkAccessLevel) {
		this.checkAccessLevel = checkAccessLevel;
	}

	final void setBlockAccessLevel(int blockAccessLevel) {
		this.blockAccessLevel = blockAccessLevel;
	}

	final void setGrantIpAddresses(ArrayList grantIpAddresses) {
		// Stores a shallow clone, so later changes to the caller's list do not show here; a null
		// argument throws NullPointerException.
		this.grantIpAddresses = (ArrayList) grantIpAddresses.clone();
	}

	final void addGrantIpAddress(String addr) {
		
		// Created on first add, so a list that is never touched stays null and is skipped by
		// toString and filled by merge.
		if(this.grantIpAddresses == null) {
			this.grantIpAddresses = new ArrayList();
		}
		
		this.grantIpAddresses.add(addr);
	}

	final void clearGrantIpAddresses() {
		// Null rather than empty, which lets a later merge fill the list from another instance.
		this.grantIpAddresses = null;
	}

	final void setValidBegin(Date validBegin) {
		this.validBegin = validBegin;
	}

	final void setValidEnd(Date validEnd) {
		this.validEnd = validEnd;
	}

	final void setGrantAccess(ArrayList grantAccess) {
		// Clones the same way as setGrantIpAddresses, and null throws as well.
		this.grantAccess = (ArrayList) grantAccess.clone();
	}

	final void addGrantAccess(String str) {
		
		if(this.grantAccess == null) {
			this.grantAccess = new ArrayList();
		}
		
		this.grantAccess.add(str);
	}

	final void clearGrantAccess() {
		this.grantAccess = null;
	}

	final void setBlockAccess(ArrayList blockAccess) {
		this.blockAccess = (ArrayList) blockAccess.clone();
	}

	final void addBlockAccess(String str) {
		
		if(this.blockAccess == null) {
			this.blockAccess = new ArrayList();
		}
		
		this.blockAccess.add(str);
	}

	final void clearBlockAccess() {
		this.blockAccess = null;
	}

	final String getProduct() {
		return this.product;
	}

	final Date getIssueStartDate() {
		return this.issueStartDate;
	}

	final String getGrantDomain() {
		return this.grantDomain;
	}

	final String getGrantService() {
		return this.grantService;
	}

	final String getGrantText() {
		return this.grantText;
	}

	final String getGrantInfo() {
		return this.grantInfo;
	}

	final String getCheckPeriod() {
		return this.checkPeriod;
	}

	final int getCheckIpLevel() {
		return this.checkIpLevel;
	}

	final int getCheckValidDateLevel() {
		return this.checkValidDateLevel;
	}

	final int getCheckAccessLevel() {
		return this.checkAccessLevel;
	}

	final int getBlockAccessLevel() {
		return this.blockAccessLevel;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes alter this object.
	 */
	final ArrayList getGrantIpAddresses() {
		return this.grantIpAddresses;
	}

	final Date getValidBegin() {
		return this.validBegin;
	}

	final Date getValidEnd() {
		return this.validEnd;
	}

	final ArrayList getGrantAccess() {
		return this.grantAccess;
	}

	final ArrayList getBlockAccess() {
		return this.blockAccess;
	}
	
	/**
	 * Matching is exact and case-sensitive: "Block" or null both give -1, the same as unset.
	 */
	static int parseLevel(String level) {
		
		if(level == null) {
			return -1;
		}
		
		if(level.equals("none")) {
			return 0;
		} else if(level.equals("alert")) {
			return 1;
		} else if(level.equals("block")) {
			return 2;
		} else {
			return -1;
		}
	}
	
	/**
	 * Inverse of parseLevel; -1 gives null, while any value outside -1..2 keeps the initial
	 * "none", so 5 prints as none.
	 */
	private static String levelToString(int level) {
		
		String out = "none";
		
		switch(level) {
			
		case -1:
			out = null;
			break;
		case 0:
			out = "none";
			break;
		case 1:
			out = "alert";
			break;
		case 2:
			out = "block";
			break;
		}
		
		return out;
	}
	
	@Override
	public final String toString() {
		
		// Fields are written in a fixed order, one per line, and lists repeat their key once per
		// entry, so two IP addresses give two grant.ipaddress lines.
		StringBuffer buf = new StringBuffer();
		buf.append("[").append(this.product).append("]\n");
		
		String timestamp = null;
		
		// The end date is printed only alongside a start date, joined by "|", giving "issue.date =
		// start|end" in the yyyy.MM.dd_HH:mm:ss pattern.
		if(this.issueStartDate != null) {
			
			KSDateFormat format = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
			timestamp = format.format(this.issueStartDate);
			if(this.issueEndDate != null) {
				timestamp += "|" + format.format(this.issueEndDate);
			}
			
			buf.append("issue.date = " + timestamp);
			buf.append("\n");
		}
		
		if(this.grantDomain != null) {
			buf.append("grant.domain = " + this.grantDomain);
			buf.append("\n");
		}
		
		if(this.grantService != null) {
			buf.append("grant.service = " + this.grantService);
			buf.append("\n");
		}
		
		if(this.grantText != null) {
			buf.append("grant.text = " + this.grantText);
			buf.append("\n");
		}
		
		if(this.grantInfo != null) {
			buf.append("grant.info = " + this.grantInfo);
			buf.append("\n");
		}
		
		if(this.checkPeriod != null) {
			buf.append("check.period = " + this.checkPeriod);
			buf.append("\n");
		}
		
		if(this.checkIpLevel != -1) {
			buf.append("check.ip.level = " + levelToString(this.checkIpLevel));
			buf.append("\n");
		}
		
		// Null and empty lists both print nothing.
		if(this.grantIpAddresses != null && this.grantIpAddresses.size() > 0) {
			String[] ipaddresses = new String[this.grantIpAddresses.size()];
			this.grantIpAddresses.toArray(ipaddresses);
			for(int i=0; i<ipaddresses.length; i++) {
				buf.append("grant.ipaddress = " + ipaddresses[i]);
				buf.append("\n");
			}
		}
		
		if(this.checkValidDateLevel != -1) {
			buf.append("check.validdate.level = " + levelToString(this.checkValidDateLevel));
			buf.append("\n");
		}
		
		// Validity dates use a date-only pattern, unlike the issue date, so times of day are not
		// shown.
		if(this.validBegin != null) {
			KSDateFormat format = new KSDateFormat("yyyy-MM-dd");
			timestamp = format.format(this.validBegin);
			buf.append("validdate.begin = " + timestamp);
			buf.append("\n");
		}
		
		if(this.validEnd != null) {
			KSDateFormat format = new KSDateFormat("yyyy-MM-dd");
			timestamp = format.format(this.validEnd);
			buf.append("validdate.end = " + timestamp);
			buf.append("\n");
		}
		
		if(this.checkAccessLevel != -1) {
			buf.append("check.access.level = " + levelToString(this.checkAccessLevel));
			buf.append("\n");
		}
		
		if(this.grantAccess != null && this.grantAccess.size() > 0) {
			String[] accesses = new String[this.grantAccess.size()];
			this.grantAccess.toArray(accesses);
			for(int i=0; i<accesses.length; i++) {
				buf.append("grant.access = " + accesses[i]);
				buf.append("\n");
			}
		}
		
		if(this.blockAccessLevel != -1) {
			buf.append("block.access.level = " + levelToString(this.blockAccessLevel));
			buf.append("\n");
		}
		
		if(this.blockAccess != null && this.blockAccess.size() > 0) {
			String[] accesses = new String[this.blockAccess.size()];
			this.blockAccess.toArray(accesses);
			for(int i=0; i<accesses.length; i++) {
				buf.append("block.access = " + accesses[i]);
				buf.append("\n");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Fills only fields still unset here (null, or -1 for levels) from info, so values already
	 * present always win; product and issue dates are never taken from info, and lists and
	 * validity dates are cloned. Example: this has checkIpLevel 2 and info has 1, so the result
	 * stays 2; this has no grantDomain, so info's is taken.
	 */
	public final void merge(LicenseInfo info) {
		
		if(grantDomain == null && info.grantDomain != null) {
			this.grantDomain = info.grantDomain;
		}
		
		if(grantService == null && info.grantService != null) {
			this.grantService = info.grantService;
		}
		
		if(grantText == null && info.grantText != null) {
			this.grantText = info.grantText;
		}
		
		if(grantInfo == null && info.grantInfo != null) {
			this.grantInfo = info.grantInfo;
		}
		
		if(checkPeriod == null && info.checkPeriod != null) {
			this.checkPeriod = info.checkPeriod;
		}
		
		if(checkIpLevel == -1 && info.checkIpLevel != -1) {
			this.checkIpLevel = info.checkIpLevel;
		}
		
		if(checkValidDateLevel == -1 && info.checkValidDateLevel != -1) {
			this.checkValidDateLevel = info.checkValidDateLevel;
		}
		
		if(checkAccessLevel == -1 && info.checkAccessLevel != -1) {
			this.checkAccessLevel = info.checkAccessLevel;
		}
		
		if(blockAccessLevel == -1 && info.blockAccessLevel != -1) {
			this.blockAccessLevel = info.blockAccessLevel;
		}
		
		// An empty list here counts as set, so info's addresses are not taken; only null is
		// filled.
		if(grantIpAddresses == null && info.grantIpAddresses != null) {
			this.grantIpAddresses = (ArrayList) info.grantIpAddresses.clone();
		}
		
		if(grantAccess == null && info.grantAccess != null) {
			this.grantAccess = (ArrayList) info.grantAccess.clone();
		}
		
		if(blockAccess == null && info.blockAccess != null) {
			this.blockAccess = (ArrayList) info.blockAccess.clone();
		}
		
		if(validBegin == null && info.validBegin != null) {
			this.validBegin = (Date) info.validBegin.clone();
		}
		
		if(validEnd == null && info.validEnd != null) {
			this.validEnd = (Date) info.validEnd.clone();
		}
	}
	
	/**
	 * Compares every field, using valuesEqual for objects and == for the four levels; any object
	 * that is not a LicenseInfo, null included, gives false.
	 */
	@Override
	public final boolean equals(Object o) {
		
		if(o instanceof LicenseInfo) {
			
			LicenseInfo other = (LicenseInfo) o;
			if(!(valuesEqual(other.product, this.product))) {
				return false;
			} else if(!(valuesEqual(other.issueStartDate, this.issueStartDate))) {
				return false;
			} else if(!(valuesEqual(other.issueEndDate, this.issueEndDate))) {
				return false;
			} else if(!(valuesEqual(other.grantDomain, this.grantDomain))) {
				return false;
			} else if(!(valuesEqual(other.grantService, this.grantService))) {
				return false;
			} else if(!(valuesEqual(other.grantText, this.grantText))) {
				return false;
			} else if(!(valuesEqual(other.grantInfo, this.grantInfo))) {
				return false;
			} else if(!(valuesEqual(other.checkPeriod, this.checkPeriod))) {
				return false;
			} else if(!(valuesEqual(other.grantIpAddresses, this.grantIpAddresses))) {
				return false;
			} else if(!(valuesEqual(other.validBegin, this.validBegin))) {
				return false;
			} else if(!(valuesEqual(other.validEnd, this.validEnd))) {
				return false;
			} else if(!(valuesEqual(other.grantAccess, this.grantAccess))) {
				return false;
			} else if(!(valuesEqual(other.blockAccess, this.blockAccess))) {
				return false;
			} else if(other.checkIpLevel != this.checkIpLevel) {
				return false;
			} else if(other.checkValidDateLevel != this.checkValidDateLevel) {
				return false;
			} else if(other.checkAccessLevel != this.checkAccessLevel) {
				return false;
			} else if(other.blockAccessLevel != this.blockAccessLevel) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Two nulls are equal and one null is not. Dates are compared with compareTo, so only the
	 * millisecond instant matters; lists need the same size and equal elements in the same order,
	 * so [a, b] and [b, a] differ, and an empty list differs from null. Other values use equals.
	 */
	private static boolean valuesEqual(Serializable obj1, Serializable obj2) {
		
		if(obj1 == null && obj2 != null) {
			return false;
		} else if(obj1 != null && obj2 == null) {
			return false;
		} else if(obj1 == null && obj2 == null) {
			return true;
		} else {
			
			if(obj1 instanceof Date) {
				
				if((((Date) obj1).compareTo((Date) obj2)) == 0) {
					return true;
				} else {
					return false;
				}
			} else if(obj1 instanceof ArrayList) {
				
				ArrayList list1 = (ArrayList) obj1;
				ArrayList list2 = (ArrayList) obj2;
				if(list1.size() != list2.size()) {
					return false;
				} else {
					for(int i=0; i<list1.size(); i++) {
						if(!(list1.get(i).equals(list2.get(i)))) {
							return false;
						}
					}
					
					return true;
				}
			} else {
				
				if(obj1 != null) {
					return obj1.equals(obj2);
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Builds an independent copy: dates are cloned and lists get shallow clones, while strings and
	 * ints are assigned directly since they cannot change in place.
	 */
	public final LicenseInfo copy() {
		
		LicenseInfo out = new LicenseInfo(this.product);
		out.product = this.product;
		out.issueStartDate = this.issueStartDate != null ? (Date) this.issueStartDate.clone() : null;
		out.issueEndDate = this.issueEndDate != null ? (Date) this.issueEndDate.clone() : null;
		out.grantDomain = this.grantDomain;
		out.grantService = this.grantService;
		out.grantText = this.grantText;
		out.grantInfo = this.grantInfo;
		out.checkPeriod = this.checkPeriod;
		out.checkIpLevel = this.checkIpLevel;
		out.checkValidDateLevel = this.checkValidDateLevel;
		out.checkAccessLevel = this.checkAccessLevel;
		out.blockAccessLevel = this.blockAccessLevel;
		out.grantIpAddresses = this.grantIpAddresses != null ? (ArrayList) this.grantIpAddresses.clone() : null;
		out.validBegin = this.validBegin != null ? (Date) this.validBegin.clone() : null;
		out.validEnd = this.validEnd != null ? (Date) this.validEnd.clone() : null;
		out.grantAccess = this.grantAccess != null ? (ArrayList) this.grantAccess.clone() : null;
		out.blockAccess = this.blockAccess != null ? (ArrayList) this.blockAccess.clone() : null;
		
		return out;
	}
	
	/**
	 * Unlike merge, overwrites every field including product and issue dates, so unset values in
	 * info replace set ones here; dates and lists are cloned as in copy.
	 */
	public final void copyFrom(LicenseInfo info) {
		
		this.product = info.product;
		this.issueStartDate = info.issueStartDate != null ? (Date) info.issueStartDate.clone() : null;
		this.issueEndDate = info.issueEndDate != null ? (Date) info.issueEndDate.clone() : null;
		this.grantDomain = info.grantDomain;
		this.grantService = info.grantService;
		this.grantText = info.grantText;
		this.grantInfo = info.grantInfo;
		this.checkPeriod = info.checkPeriod;
		this.checkIpLevel = info.checkIpLevel;
		this.checkValidDateLevel = info.checkValidDateLevel;
		this.checkAccessLevel = info.checkAccessLevel;
		this.blockAccessLevel = info.blockAccessLevel;
		this.grantIpAddresses = info.grantIpAddresses != null ? (ArrayList) info.grantIpAddresses.clone() : null;
		this.validBegin = info.validBegin != null ? (Date) info.validBegin.clone() : null;
		this.validEnd = info.validEnd != null ? (Date) info.validEnd.clone() : null;
		this.grantAccess = info.grantAccess != null ? (ArrayList) info.grantAccess.clone() : null;
		this.blockAccess = info.blockAccess != null ? (ArrayList) info.blockAccess.clone() : null;
	}
}
