package com.lordara.core.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *
 * LDAP SEARCH 시 사용되는 클래스
 *
 */
public class LDAPUtil extends CryptoVerification {
	/**
	 * LDAP 설정시 접근 가능한 속성이름들
	 *
	 * Java 애플리케이션에서 디렉토리 컨텍스트를 만들기 위해 사용되는 파라미터 이름을 참조하는데 사용하는 예약어입니다
	 */
	public final String KEY_INITIAL_CONTEXT_FACTORY = "jndi.directory.initial.context.factory";
	public final String KEY_PROVIDER_URL = "jndi.directory.provider.url";
	public final String KEY_SECURITY_PRINCIPAL = "jndi.directory.security.principal";
	public final String KEY_SECURITY_CREDENTIALS = "jndi.directory.security.credentials";
	public final String KEY_SECURITY_AUTHENTICATION = "jndi.directory.security.authentication";
	public final String KEY_DIRCONTEXT_BASEDN = "jndi.directory.dircontext.baseDN";

	/**
	 * LDAP 기본 설정시 접근 가능한 속성이름들
	 */
	public static final String DEFAULT_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String DEFAULT_PROVIDER_URL = "ldap://10.20.1.113:19330";
	public static final String DEFAULT_SECURITY_PRINCIPAL = "secret";
	public static final String DEFAULT_SECURITY_CREDENTIALS = "secret";

	/**
	 * 위에서 정의한 속성 이름값이 들어가야 하는 멤버 변수들 <br>
	 */
	private String initialContextFactory = null;
	private String providerURL = null;
	private String securityPrincipal = null;
	private String securityCredentials = null;
	private String baseDN = "c=kr";

	private String[] attrIDs = null;

	private DirContext curDirContext = null;
	private Attributes curAttributes = null;
	private Attribute curAttribute = null;
	private Properties config = null;
	
	/**
	 * 생성자 <br>
	 *
	 * @throws NamingException
	 */
	public LDAPUtil() throws NamingException {
	}

	/**
	 * Properties 객체를 저장하고, 기본 LDAP 설정으로 초기화한다. <br>
	 *
	 * @param p Properties
	 * @throws NamingException
	 */
	public LDAPUtil(Properties p) throws NamingException {
		this.config = p;
		init();
	}

	/**
	 * LDAP정보를 지정할 수 있는 생성자 <br>
	 *
	 * @param factory - initialContextFactory
	 * @param provider - providerURL
	 * @param baseDN - baseDN
	 * @throws NamingException
	 */
	public LDAPUtil(String factory, String provider, String baseDN) throws NamingException {
		this.initialContextFactory = factory;
		this.providerURL = provider;
		this.baseDN = baseDN;
	}

	/**
	 * 기본값으로 LDAP접속 정보를 초기화 한다.<br>
	 *
	 * @throws NamingException
	 */
	protected void init() throws NamingException {
		initialContextFactory = DEFAULT_INITIAL_CONTEXT_FACTORY;
		providerURL = "ldap://ldap.gcc.go.kr:389";
		securityPrincipal = DEFAULT_SECURITY_PRINCIPAL;
		securityCredentials = DEFAULT_SECURITY_CREDENTIALS;
		baseDN = "c=kr";
		
		attrIDs = new String[] { "serial", "uid", "cn", "mail", "timeid", "policy", "status",
				"expiredate", "issuedate", "raflag", "cid" };

	}

	/**
	 * 설정된 LDAP 서버 정보(설정되지 않았으면 고정된 LDAP 서버 정보)로 초기 DirContext를 생성한다.
	 *
	 * @return DirContext Ldap정보를 가진 InitialDirContext
	 * @throws NamingException
	 */
	public DirContext getInitialDirContext() throws NamingException {

		Hashtable env = new Hashtable(5, 0.75f);
		env.put("java.naming.factory.initial", initialContextFactory != null ? initialContextFactory : "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", providerURL != null ? providerURL : "ldap://woodstock.yessign.or.kr:6020");
		if (securityPrincipal != null)
			env.put("java.naming.security.principal", securityPrincipal);
		if (securityCredentials != null)
			env.put("java.naming.security.credentials", securityCredentials);

		curDirContext = new InitialDirContext(env);
		return curDirContext;
	}

	/**
	 * 검색결과에 대한 Attributes 정보를 가져온다.
	 *
	 * @return Attributes
	 * @throws NamingException
	 */
	public Attributes getAttributes() throws NamingException {
		return curAttributes;
	}

	/**
	 * 단일 Attribute를 가져온다.
	 *
	 * @return Attribute
	 */
	public Attribute getAttribute() {
		return curAttribute;
	}

	/**
	 * 검색하기 위한 SearchControl을 생성한다.
	 *
	 * @return SearchControls
	 */
	public SearchControls getSearchControls() {
		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		if (attrIDs != null && attrIDs.length > 0) {
			searchControls.setReturningAttributes(attrIDs);
		}
		return searchControls;
	}

	/**
	 * 검색하기 위한 검색제어객체를 얻는다 <br>
	 *
	 * scope : 검색 범위 <br>
	 * <ul>
	 * SearchControls.OBJECT_SCOPE <br>
	 * SearchControls.ONELEVEL_SCOPE <br>
	 * SearchControls.SUBTREE_SCOPE <br>
	 * </ul>
	 *
	 * timelim: 검색에 소요되는 초단위의 시간 제한. 0은 이 값이 무한하다는 뜻. <br>
	 * countlim: 반환될 최대 항목수. 0은 이 값이 무한하다는 뜻. <br>
	 * retobj: 검색 결과에 객체를 포함할 경우 true, 그렇지 않은 경우는 false <br> <br>
	 * deref: 별칭을 Derefernece 할 경우에는 true, 그렇지 않은 경우는 false. <br> <br>
	 * attrs: 반환해야 하는 속성의 목록<br>
	 *
	 * @param scop 검색 범위
	 * @param countlim 반환될 최대 항목수
	 * @param timelim 검색에 소요되는 초단위의 시간 제한
	 * @param attrs 반환해야 하는 속성의 목록
	 * @param retobj 검색 결과에 객체 포함 여부
	 * @param deref 별칭을 Derefernece
	 * @return SearchControls
	 */
	public SearchControls getSearchControls(int scop, long countlim, int timelim, String[] attrs,
			boolean retobj, boolean deref) {
		return new SearchControls(scop, countlim, timelim, attrs, retobj, deref);
	}

	/**
	 * LDAP Search를 수행한 후 검색결과를 Object[]으로 돌려준다.
	 *
	 * @param baseDN
	 * @param filter
	 * @param attribute
	 * @return Object[]
	 * @throws NamingException
	 */
	public Object[] search(String baseDN, String filter, String attribute) throws NamingException {

		Object[] object = null;
	 	DirContext dicContext = getInitialDirContext();
		int count = 0;
		int attrLen = 0;
		NamingEnumeration namingEnum;
		try {
			namingEnum = dicContext.search(baseDN, filter, getSearchControls());
		} catch (NamingException ne) {
			dicContext.close();
			throw ne;
		}
        
		try {
			while (namingEnum.hasMoreElements()) {
				SearchResult searchResult = (SearchResult) namingEnum.next();
				Attributes attrs = searchResult.getAttributes();
				Attribute attr = attrs.get(attribute);
				attrLen = 0;

				if (attr != null) {
					attrLen = attr.size();
				}

				if (attrLen > 1) {
					object = new Object[attrLen];
					count = 0;
					NamingEnumeration enu = attr.getAll();
					while (enu.hasMoreElements()) {
						Object subObject = enu.nextElement();
						if (subObject instanceof byte[]) {
							if (!new String((byte[]) subObject).equals("NULL"))
								object[count++] = subObject;
						} else
							object[count++] = subObject;
					}
				} else if (attrLen == 1) {
					object = new Object[1];
					object[0] = attr.get();
				}
			}
		}
		catch (Exception e) {
			INISAFECore.CoreLogger(1, "searchForAllFromLDAP's Problem getting attribute");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		finally {
			try {
				namingEnum.close();
			} finally {
				dicContext.close();
			}
		}
		return object;
	}

	/**
	 * 검색한 인증서를 class X509Certificate객체로 돌려준다.
	 *
	 * @param baseDN baseDN
	 * @param filter LDAP 서비스 filter
	 * @return X509Certificate
	 * @throws NamingException
	 */
	public X509Certificate getCertificate(String baseDN, String filter) throws NamingException {
		X509Certificate cert = null;

		Object[] objects = search(baseDN, filter, "cacertificate");
		if (objects == null)
			objects = search(baseDN, filter, "cacertificate;binary");

		if (objects == null)
			objects = search(baseDN, filter, "usercertificate");

		if (objects == null)
			objects = search(baseDN, filter, "usercertificate;binary");

		if (objects != null) {
			try {
				for (int i = 0; i < objects.length; i++) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
					cert = (X509Certificate) cf.generateCertificate(
							 new ByteArrayInputStream((byte[]) objects[i]));
				}
			}
			catch (Exception e) {
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				cert = null;
			}

		}
		return cert;
	}


	/**
	 * 검색한 인증서를 byte[]로 돌려준다.
	 *
	 * @param baseDN baseDN
	 * @param filter LDAP 서비스 filter
	 * @return byte[]
	 * @throws NamingException
	 */
	public byte[] getbyteCertificate(String baseDN, String filter) throws NamingException {
		byte[] cert = null;

		Object[] objects = search(baseDN, filter, "cacertificate");
		if (objects == null)
			objects = search(baseDN, filter, "cacertificate;binary");

		if (objects == null)
			objects = search(baseDN, filter, "usercertificate");

		if (objects == null)
			objects = search(baseDN, filter, "usercertificate;binary");

		if (objects != null) {
			try {
				for (int i = 0; i < objects.length; i++) {
					
					cert = (byte[])objects[i];
				}
			}
			catch (Exception e) {
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				cert = null;
			}

		}
		return cert;
	}	
	
	public String searchByEmail2(String email) throws NamingException {
		String filter = "(mail=*" + escapeFilterValue(email) + "*)";
		return filter;
	}

	public String searchuserid(String uid) throws NamingException {
		String filter = "(uid=" + escapeFilterValue(uid) + ")";
		return filter;
	}
	
	public String searchCN(String cn) throws NamingException {
		String filter = "(cn="+escapeFilterValue(cn)+")";
		return filter;
	}

	/*
	 * LDAP 필터 값에 들어가는 특수문자를 RFC 4515 형식으로 이스케이프한다.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null)
			return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				buf.append("\\5c");
				break;
			case '*':
				buf.append("\\2a");
				break;
			case '(':
				buf.append("\\28");
				break;
			case ')':
				buf.append("\\29");
				break;
			case '\0':
				buf.append("\\00");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
	
	public static void main(String[] args) throws NamingException, CertificateException, NoSuchProviderException {

		LDAPUtil ldap = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", "ldap://ds.yessign.or.kr:389",
				"c=kr");
		String filter = ldap.searchCN("홍길동(Hong gil dong)0000000000000000");
		System.out.println("filter: " + filter);
		
		X509Certificate x509 = ldap.getCertificate("o=yessign,c=kr", filter);
		System.out.println(x509);
		
	}
}
