/*
 * Holds one product's license grant settings and writes them out as a bracketed section of key =
 * value lines. These settings are a name, issue and update dates, grant texts, a check period,
 * four check levels, allowed IP and access lists, a blocked access list and a validity date range.
 * Check levels move between the words none, alert and block and the ints stored here through
 * toLevel and levelString, with -1 marking a level that was never set. Unset values stay null or
 * -1, so toString omits them and commonWrap can fill them from another Product. copyClone and set
 * clone dates and lists so the two objects do not share them, while equals compares every field.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Package-private and final, so it is built and used only within this package; every setter and
 * getter is package-private as well.
 */
final 
class Product
{
	/**
	 * Level codes: -1 means unset, so toString skips it and commonWrap may fill it; 0, 1 and 2
	 * match the words none, alert and block.
	 */
	final static int CHECK_LEVEL_NULL  = -1;
	final static int CHECK_LEVEL_NONE  =  0;
	final static int CHECK_LEVEL_ALERT =  1;
	final static int CHECK_LEVEL_BLOCK =  2;

	private String productName = null;
	/**
	 * This and every field below start as null or CHECK_LEVEL_NULL, which toString treats as
	 * absent.
	 */
	private Date   creationDate = null;
	private Date   lastUpdate = null;
	private String grantDomain = null;
	private String grantService = null;
	private String grantText = null;
	private String grantInfo = null;
	private String period = null;
	private int    IP_CHECK_LEVEL = CHECK_LEVEL_NULL;
	private int    VALIDDATE_CHECK_LEVEL = CHECK_LEVEL_NULL;
	private int    ACCESS_CHECK_LEVEL = CHECK_LEVEL_NULL;
	private int    BLOCK_CHECK_LEVEL = CHECK_LEVEL_NULL;
	/**
	 * The three lists are raw ArrayLists meant to hold Strings; single removals turn an emptied
	 * list back into null, but the list setters can still store an empty clone.
	 */
	private ArrayList grantIPs = null;
	private Date   grantBeforeDate = null;
	private Date   grantAfterDate = null;
	private ArrayList grantAccess = null;
	private ArrayList blockAccess = null;
	

	Product(String name)
	{
		this.setName(name);
	}
	
	void setName(String name)
	{
		this.productName = name;
	}
	
	/**
	 * setInfo and setGrantInfo both write grantInfo, and getInfo and getGrantInfo both read it.
	 */
	void setInfo(String info)
	{
		this.grantInfo = info;
	}
	
	void setIssueDate(Date cDate){this.creationDate = cDate;};
	void setLastUpdate(Date uDate){this.lastUpdate = uDate;};
	void setGrantDomain(String domain){this.grantDomain = domain;};
	void setGrantService(String service){this.grantService = service;};
	void setGrantText(String text){this.grantText = text;};
	void setGrantInfo(String info){this.grantInfo = info;};
	void setPeriod(String pd){this.period = pd;};
	void setIpCheckLevel(int lev){ this.IP_CHECK_LEVEL = lev;};
	void setValidDateCheckLevel(int lev){ this.VALIDDATE_CHECK_LEVEL = lev; };
	void setAccessCheckLevel(int lev){this.ACCESS_CHECK_LEVEL = lev;};
	void setBlockCheckLevel(int lev){this.BLOCK_CHECK_LEVEL = lev;};
	/**
	 * Stores a shallow clone, so later changes to the caller's list do not reach this Product;
	 * list must not be null, because clone is called on it.
	 */
	void setGrantIPs(ArrayList list){ this.grantIPs = (ArrayList)list.clone(); };
	/**
	 * Creates the list on first add; duplicates are kept, so the same address can appear twice and
	 * is then printed twice.
	 */
	void addGrantIP(String ip)
	{ 
		if(grantIPs == null)
		{
			this.grantIPs = new ArrayList();
		}
		this.grantIPs.add(ip);
	}
	/**
	 * Replaces only the first occurrence of ip with mip. ip must be in the list, because indexOf
	 * returns -1 for a missing value and ArrayList.set then throws IndexOutOfBoundsException. A
	 * null list is left untouched.
	 */
	void modifyGrantIP(String ip, String mip)
	{
		if(grantIPs == null) return;
		int ind = this.grantIPs.indexOf(ip);
		this.grantIPs.set(ind, mip);
	}
	/**
	 * Removes the first equal entry; when that empties the list, the field goes back to null, so
	 * getGrantIPs returns null rather than an empty list.
	 */
	void removeGrantIP(String ip)
	{
		if(this.grantIPs != null)
		{
			this.grantIPs.remove(ip);
			if(this.grantIPs.size() == 0)
				this.grantIPs = null;
		}
	}
	void removeGrantIP(){this.grantIPs = null;}
	void setBeforeDate(Date bDate){this.grantBeforeDate = bDate;};
	void setAfterDate(Date aDate){this.grantAfterDate = aDate;};
	/**
	 * The grant access and block access methods below follow the same rules as the grant IP ones:
	 * set clones a non-null list, add creates the list on demand, modify needs an existing entry,
	 * and remove nulls an emptied list.
	 */
	void setGrantAccess(ArrayList list){ this.grantAccess = (ArrayList)list.clone(); };
	void addGrantAccess(String acc)
	{ 
		if(grantAccess == null)
		{
			this.grantAccess = new ArrayList();
		}
		this.grantAccess.add(acc);
	}
	void modifyGrantAccess(String acc, String macc)
	{
		if(grantAccess == null) return;
		int ind = this.grantAccess.indexOf(acc);
		this.grantAccess.set(ind, macc);
	}
	void removeGrantAccess(String acc)
	{
		if(this.grantAccess != null)
		{
			this.grantAccess.remove(acc);
			if( this.grantAccess.size() == 0 )
			{
				this.grantAccess = null;
			}
		}
	}
	void removeGrantAccess()
	{
		this.grantAccess = null;
	}
	void setBlockAccess(ArrayList list){this.blockAccess = (ArrayList)list.clone();}
	void addBlockAccess(String acc)
	{
		if(blockAccess == null)
		{
			this.blockAccess = new ArrayList();
		}
		this.blockAccess.add(acc);
	}
	void modifyBlockAccess(String acc, String macc)
	{
		if(blockAccess == null) return;
		int ind = this.blockAccess.indexOf(acc);
		this.blockAccess.set(ind, macc);
	}
	void removeBlockAccess(String acc)
	{ 
		if(this.blockAccess != null)
		{
			this.blockAccess.remove(acc);
			if(this.blockAccess.size() == 0)
			{
				this.blockAccess = null;
			}
		}
	}
	void removeBlockAccess(){ this.blockAccess = null; }
	
	String getName(){return this.productName;}
	String getInfo(){return this.grantInfo;}
	Date getIssueDate(){return this.creationDate;}
	Date getLastUpdate(){return this.lastUpdate;}
	String getGrantDomain(){ return this.grantDomain; };
	String getGrantService() {return this.grantService;}
	String getGrantText() {return this.grantText;}
	String getGrantInfo() {return this.grantInfo;}
	String getPeriod() {return this.period;}
	int getIpCheckLevel() {return this.IP_CHECK_LEVEL;}
	int getValidDateCheckLevel() {return this.VALIDDATE_CHECK_LEVEL;}
	int getAccessCheckLevel() {return this.ACCESS_CHECK_LEVEL;}
	int getBlockCheckLevel() {return this.BLOCK_CHECK_LEVEL;}
	/**
	 * The list getters return the stored list itself, so a caller who edits it changes this
	 * Product.
	 */
	List getGrantIPs() {return this.grantIPs;}
	Date getBeforeDate() {return this.grantBeforeDate;}
	Date getAfterDate() {return this.grantAfterDate;}
	List getGrantAccess() {return this.grantAccess;}
	List getBlockAccess() {return this.blockAccess;}
	
	/**
	 * Matching is exact and case-sensitive: "block" gives 2, while "Block" or any other word gives
	 * CHECK_LEVEL_NULL, the same result as a null input.
	 */
	static int toLevel(String lev)
	{
		if(lev == null) return CHECK_LEVEL_NULL;
		if(lev.equals("none")) return CHECK_LEVEL_NONE;
		if(lev.equals("alert")) return CHECK_LEVEL_ALERT;
		if(lev.equals("block")) return CHECK_LEVEL_BLOCK;
		return CHECK_LEVEL_NULL;
	}

	/**
	 * Inverse of toLevel: -1 gives null, and any int outside -1..2 falls to default and keeps the
	 * starting "none". For example, levelString(7) is "none", and toLevel of that is 0, not 7.
	 */
	protected static String levelString(int lev)
	{
		String rStr = "none";
		switch(lev)
		{
			case CHECK_LEVEL_NULL:
				rStr = null; break;
			case CHECK_LEVEL_NONE:
				rStr = "none"; break;
			case CHECK_LEVEL_ALERT:
				rStr = "alert"; break;
			case CHECK_LEVEL_BLOCK:
				rStr = "block"; break;
			default:
				break;
		}
		return rStr;
	}
	
	
	/**
	 * Writes a header line [name], which reads [null] when no name is set, then one key = value
	 * line per set field in a fixed order; each list entry gets its own line under a repeated key.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(this.getName()).append("]\n");
		if(this.getIssueDate() != null)
		{
			KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
			String issueDate= sdf.format(this.getIssueDate());
			// The last update is printed only when an issue date exists, joined to it by a bar, as
			// issue.date = <issue>|<update>.
			if(this.getLastUpdate() != null)
			{
				issueDate += "|"+sdf.format(this.getLastUpdate());
			}
			sb.append("issue.date = "+issueDate);
			sb.append("\n");
		}
		if(this.getGrantDomain() != null)
		{
			sb.append("grant.domain = "+this.getGrantDomain());
			sb.append("\n");
		}
		if(this.getGrantService() != null)
		{
			sb.append("grant.service = "+this.getGrantService());
			sb.append("\n");
		}
		if(this.getGrantText() != null)
		{
			sb.append("grant.text = "+this.getGrantText());
			sb.append("\n");
		}
		// grant.info comes from grantInfo, which either setInfo or setGrantInfo may have written.
		if(this.getInfo() != null)
		{
			sb.append("grant.info = "+this.getInfo());
			sb.append("\n");
		}
		if(this.getPeriod() != null)
		{
			sb.append("check.period = "+this.getPeriod());
			sb.append("\n");
		}
		
		// Level lines appear only when the level is not -1; levelString turns 0, 1 and 2 into
		// words.
		if(this.getIpCheckLevel() != CHECK_LEVEL_NULL)
		{
			sb.append("check.ip.level = "+levelString(this.getIpCheckLevel()));
			sb.append("\n");
		}
		if(this.getGrantIPs() != null && this.getGrantIPs().size() > 0)
		{
			String[] ips = new String[this.getGrantIPs().size()];
			// Copies into a String array of exact size; an element that is not a String, possible
			// through the raw-list setter, would make toArray throw ArrayStoreException.
			this.getGrantIPs().toArray(ips);
			for(int i=0;i<ips.length;i++)
			{
				sb.append("grant.ipaddress = "+ips[i]);
				sb.append("\n");
			}
		}
		if(this.getValidDateCheckLevel() != CHECK_LEVEL_NULL)
		{
			sb.append("check.validdate.level = "+levelString(this.getValidDateCheckLevel()));
			sb.append("\n");
		}
		
		// beforeDate is written as validdate.begin and afterDate as validdate.end, using a pattern
		// with no time fields.
		if(this.getBeforeDate() != null)
		{
			KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
			String beforeDate= sdf.format(this.getBeforeDate());
			sb.append("validdate.begin = "+beforeDate);
			sb.append("\n");
		}
		if(this.getAfterDate() != null)
		{
			KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
			String afterDate = sdf.format(this.getAfterDate());
			sb.append("validdate.end = "+afterDate);
			sb.append("\n");
		}
		if(this.getAccessCheckLevel() != CHECK_LEVEL_NULL)
		{
			sb.append("check.access.level = "+levelString(this.getAccessCheckLevel()));
			sb.append("\n");
		}
		if(this.getGrantAccess() != null && this.getGrantAccess().size() > 0)
		{
			String[] accs = new String[getGrantAccess().size()];
			this.getGrantAccess().toArray(accs);
			for(int i=0;i<accs.length;i++)
			{
				sb.append("grant.access = "+accs[i]);
				sb.append("\n");
			}
		}
		if(this.getBlockCheckLevel() != CHECK_LEVEL_NULL)
		{
			sb.append("block.access.level = "+levelString(this.getBlockCheckLevel()));
			sb.append("\n");
		}
		if(this.getBlockAccess() != null && this.getBlockAccess().size() > 0)
		{
			String[] accs = new String[this.getBlockAccess().size()];
			this.getBlockAccess().toArray(accs);
			for(int i=0;i<accs.length;i++)
			{
				sb.append("block.access = "+accs[i]);
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	// Fills every field that is still unset with a copy of com1's value.
	public void commonWrap(Product com1)
	{
		// productName, creationDate and lastUpdate are never touched. Strings are shared by
		// reference, while lists and dates are cloned so later edits to com1 do not change this
		// object. Values already set here always win, so calling this with several sources in turn
		// gives priority to the earliest one.
		if(this.grantDomain == null && com1.grantDomain != null) this.grantDomain = com1.grantDomain;
		if(this.grantService == null && com1.grantService != null) this.grantService = com1.grantService;
		if(this.grantText == null && com1.grantText != null) this.grantText = com1.grantText;
		if(this.grantInfo == null && com1.grantInfo != null) this.grantInfo = com1.grantInfo;
		if(this.period == null && com1.period != null) this.period = com1.period;
		
		// A level counts as unset only at -1, so an explicit 0 (none) here is kept even when com1
		// has alert or block.
		if(this.IP_CHECK_LEVEL == CHECK_LEVEL_NULL && com1.IP_CHECK_LEVEL != CHECK_LEVEL_NULL) this.IP_CHECK_LEVEL = com1.IP_CHECK_LEVEL;
		if(this.VALIDDATE_CHECK_LEVEL == CHECK_LEVEL_NULL && com1.VALIDDATE_CHECK_LEVEL != CHECK_LEVEL_NULL) this.VALIDDATE_CHECK_LEVEL = com1.VALIDDATE_CHECK_LEVEL;
		if(this.ACCESS_CHECK_LEVEL == CHECK_LEVEL_NULL && com1.ACCESS_CHECK_LEVEL != CHECK_LEVEL_NULL) this.ACCESS_CHECK_LEVEL = com1.ACCESS_CHECK_LEVEL;
		if(this.BLOCK_CHECK_LEVEL == CHECK_LEVEL_NULL && com1.BLOCK_CHECK_LEVEL != CHECK_LEVEL_NULL) this.BLOCK_CHECK_LEVEL = com1.BLOCK_CHECK_LEVEL;
		
		if(this.grantIPs == null && com1.grantIPs != null) this.grantIPs = (ArrayList)com1.grantIPs.clone();
		if(this.grantAccess == null && com1.grantAccess != null) this.grantAccess = (ArrayList)com1.grantAccess.clone();
		if(this.blockAccess == null && com1.blockAccess != null) this.blockAccess = (ArrayList)com1.blockAccess.clone();
		
		if(this.grantBeforeDate == null && com1.grantBeforeDate != null) this.grantBeforeDate = (Date)com1.grantBeforeDate.clone();
		if(this.grantAfterDate == null && com1.grantAfterDate != null) this.grantAfterDate = (Date)com1.grantAfterDate.clone();
	}
	
	/**
	 * Compares all seventeen fields and returns false at the first difference; any object that is
	 * not a Product, including null, is unequal.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof Product)
		{	
			Product rPrd = (Product)obj;
			if(!this.isEqual(rPrd.productName, this.productName)) return false;
			if(!this.isEqual(rPrd.creationDate, this.creationDate)) return false;
			if(!this.isEqual(rPrd.lastUpdate, this.lastUpdate)) return false;
			if(!this.isEqual(rPrd.grantDomain, this.grantDomain)) return false;
			if(!this.isEqual(rPrd.grantService, this.grantService)) return false;
			if(!this.isEqual(rPrd.grantText, this.grantText)) return false;
			if(!this.isEqual(rPrd.grantInfo, this.grantInfo)) return false;
			if(!this.isEqual(rPrd.period, this.period)) return false; 
			if(!this.isEqual(rPrd.grantIPs, this.grantIPs)) return false; 
			if(!this.isEqual(rPrd.grantBeforeDate, this.grantBeforeDate)) return false; 
			if(!this.isEqual(rPrd.grantAfterDate, this.grantAfterDate)) return false; 
			if(!this.isEqual(rPrd.grantAccess, this.grantAccess)) return false; 
			if(!this.isEqual(rPrd.blockAccess, this.blockAccess)) return false; 
			if(rPrd.IP_CHECK_LEVEL != this.IP_CHECK_LEVEL) return false;
			if(rPrd.VALIDDATE_CHECK_LEVEL != this.VALIDDATE_CHECK_LEVEL) return false;
			if(rPrd.ACCESS_CHECK_LEVEL != this.ACCESS_CHECK_LEVEL) return false;
			if(rPrd.BLOCK_CHECK_LEVEL != this.BLOCK_CHECK_LEVEL) return false;
			return true;
		}else
			return false;
	}
	
	private boolean isEqual(Object ob1, Object ob2)
	{
		// Two nulls are equal and one null against a value is not; past these checks both values
		// are non-null.
		if(ob1 == null && ob2 != null) return false;
		if(ob1 != null && ob2 == null) return false;
		if(ob1 == null && ob2 == null) return true;
		
		if(ob1 instanceof Date)
		{
			// Dates match when compareTo is 0, that is, when both hold the same millisecond
			// instant.
			if(((Date)ob1).compareTo((Date)ob2) == 0)
			{
				return true;
			}else
				return false;
		}else if(ob1 instanceof ArrayList)
		{
			// Lists must hold equal elements in the same order: [a, b] and [b, a] differ, and an
			// empty list differs from a null one.
			ArrayList al1 = (ArrayList)ob1;
			ArrayList al2 = (ArrayList)ob2;
			if(al1.size() != al2.size()) return false;
			for(int i=0;i<al1.size();i++)
			{
				if(!al1.get(i).equals(al2.get(i))) return false;
			}
			return true;
		}
		if(ob1 != null)
			return ob1.equals(ob2);
		else
			return false;
	}
	
	public Product copyClone()
	{
		 // Builds a new Product with freshly cloned dates and lists, so later changes to one
		 // object's dates or lists do not show in the other; strings and ints are assigned
		 // directly.
		 Product rPrd = new Product(this.getName());
		 rPrd.productName = this.productName;
		 rPrd.creationDate = (this.creationDate != null) ? (Date)this.creationDate.clone() : null;
		 rPrd.lastUpdate = (this.lastUpdate != null) ? (Date)this.lastUpdate.clone() : null;
		 rPrd.grantDomain = this.grantDomain;
		 rPrd.grantService = this.grantService;
		 rPrd.grantText = this.grantText;
		 rPrd.grantInfo = this.grantInfo;
		 rPrd.period = this.period;
		 rPrd.IP_CHECK_LEVEL = this.IP_CHECK_LEVEL;
		 rPrd.VALIDDATE_CHECK_LEVEL = this.VALIDDATE_CHECK_LEVEL;
		 rPrd.ACCESS_CHECK_LEVEL = this.ACCESS_CHECK_LEVEL;
		 rPrd.BLOCK_CHECK_LEVEL = this.BLOCK_CHECK_LEVEL;
		 rPrd.grantIPs = (this.grantIPs != null) ? (ArrayList)this.grantIPs.clone() : null;
		 rPrd.grantBeforeDate = (this.grantBeforeDate != null) ? (Date)this.grantBeforeDate.clone() : null;
		 rPrd.grantAfterDate = (this.grantAfterDate != null) ? (Date)this.grantAfterDate.clone() : null;
		 rPrd.grantAccess = (this.grantAccess != null) ? (ArrayList)this.grantAccess.clone() : null;
		 rPrd.blockAccess = (this.blockAccess != null) ? (ArrayList)this.blockAccess.clone() : null;
		return rPrd;
	}
	
	public void set(Product prd)
	{
		 // Unlike commonWrap, this overwrites every field, including the name and both timestamps,
		 // with prd's values, so nulls and -1 levels in prd clear this object's settings; dates
		 // and lists are cloned as in copyClone.
		 this.productName = prd.productName;
		 this.creationDate = (prd.creationDate != null) ? (Date)prd.creationDate.clone() : null;
		 this.lastUpdate = (prd.lastUpdate != null) ? (Date)prd.lastUpdate.clone() : null;
		 this.grantDomain = prd.grantDomain;
		 this.grantService = prd.grantService;
		 this.grantText = prd.grantText;
		 this.grantInfo = prd.grantInfo;
		 this.period = prd.period;
		 this.IP_CHECK_LEVEL = prd.IP_CHECK_LEVEL;
		 this.VALIDDATE_CHECK_LEVEL = prd.VALIDDATE_CHECK_LEVEL;
		 this.ACCESS_CHECK_LEVEL = prd.ACCESS_CHECK_LEVEL;
		 this.BLOCK_CHECK_LEVEL = prd.BLOCK_CHECK_LEVEL;
		 this.grantIPs = (prd.grantIPs != null) ? (ArrayList)prd.grantIPs.clone() : null;
		 this.grantBeforeDate = (prd.grantBeforeDate != null) ? (Date)prd.grantBeforeDate.clone() : null;
		 this.grantAfterDate = (prd.grantAfterDate != null) ? (Date)prd.grantAfterDate.clone() : null;
		 this.grantAccess = (prd.grantAccess != null) ? (ArrayList)prd.grantAccess.clone() : null;
		 this.blockAccess = (prd.blockAccess != null) ? (ArrayList)prd.blockAccess.clone() : null;
	}
}
