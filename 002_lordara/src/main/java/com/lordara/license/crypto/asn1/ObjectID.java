/*
 * Represents an ASN.1 object identifier as its dotted string and converts it to and from BER
 * content bytes. Two static tables, keyed by the dotted string, hold a long display name and a
 * short name. Every constructor and register write into those tables, so the public constants
 * below fill them when the class loads. The getters read the tables back, each falling back to the
 * dotted string when no name is stored. equals and hashCode depend only on the dotted string.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*********************************************************************
 * ASN.1 ObjectID.
 *   
 *********************************************************************/
public class ObjectID extends ASN1 {
	private String objectID;
	/**
	 * Both tables must be declared before the constants below, because static initialisers run in
	 * textual order and each constant's constructor writes into them.
	 */
	private static Hashtable nameTable = new Hashtable();
	private static Hashtable shortNameTable = new Hashtable();
	/**
	 * Each constant registers its long name, and its short name when a third argument is given;
	 * constants given only two arguments store an empty short name, so getShortName falls back to
	 * the long name.
	 */
	public static ObjectID commonName = new ObjectID("2.5.4.3", "일반명", "CN");
	public static ObjectID country = new ObjectID("2.5.4.6", "국가명", "C");
	public static ObjectID locality = new ObjectID("2.5.4.7", "지역명", "L");
	public static ObjectID stateOrProvince = new ObjectID("2.5.4.8", "시도명", "ST");
	public static ObjectID streetAddress = new ObjectID("2.5.4.9", "세부주소", "STREET");
	public static ObjectID organization = new ObjectID("2.5.4.10", "기관명", "O");
	public static ObjectID organizationalUnit = new ObjectID("2.5.4.11", "부서명", "OU");
	public static ObjectID title = new ObjectID("2.5.4.12", "직위", "T");
	public static ObjectID surName = new ObjectID("2.5.4.4", "성", "SN");
	public static ObjectID givenName = new ObjectID("2.5.4.42","이름");
	public static ObjectID initials = new ObjectID("2.5.4.43","이니셜");
	public static ObjectID generationQualifier = new ObjectID("2.5.4.44","세대 한정자");
	public static ObjectID uniqueIdentifier = new ObjectID("2.5.4.45","유일 식별자");
	public static ObjectID dnQualifier = new ObjectID("2.5.4.46","DN 한정자");
	public static ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25","도메인 구성요소", "DC");
	
	public static ObjectID pkcs7 = new ObjectID("1.2.840.113549.1.7","PKCS#7");
	public static ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1","PKCS#7 data");
	public static ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2","PKCS#7 signedData");
	public static ObjectID pkcs7_envelopedData = new ObjectID("1.2.840.113549.1.7.3","PKCS#7 envelopedData");
	public static ObjectID pkcs7_signedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4","PKCS#7 signedAndEnvelopedData");
	public static ObjectID pkcs7_digestedData = new ObjectID("1.2.840.113549.1.7.5","PKCS#7 digestedData");
	public static ObjectID pkcs7_encryptedData = new ObjectID("1.2.840.113549.1.7.6","PKCS#7 encryptedData");

	public static ObjectID pkcs7_ctl = new ObjectID("1.3.6.1.4.1.311.10.1", "인증서 신뢰 목록");
	
	public static ObjectID pkcs9 = new ObjectID("1.2.840.113549.1.9","PKCS#9");
	public static ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1","전자우편 주소", "EMAIL");
	public static ObjectID unstructuredName = new ObjectID("1.2.840.113549.1.9.2","비정형 명칭");
	public static ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3","내용 타입");
	public static ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4","메시지 다이제스트");
	public static ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5","서명 일자");
	public static ObjectID countersignature = new ObjectID("1.2.840.113549.1.9.6","상대 서명");
	public static ObjectID challengePassword = new ObjectID("1.2.840.113549.1.9.7","챌린지 패스워드");
	public static ObjectID unstructuredAddress = new ObjectID("1.2.840.113549.1.9.8","비정형 주소");
	public static ObjectID extendedCertificateAttributes = new ObjectID("1.2.840.113549.1.9.9","확장형 인증서 속성");
	public static ObjectID signingDescription = new ObjectID("1.2.840.113549.1.9.13","서명 해설");
	public static ObjectID symmetricCapabilities = new ObjectID("1.2.840.113549.1.9.15","대칭 능력");
	public static ObjectID friendlyName = new ObjectID("1.2.840.113549.1.9.20","명칭");
	public static ObjectID localKeyID = new ObjectID("1.2.840.113549.1.9.21","로컬 키 식별자");
	public static ObjectID certTypes = new ObjectID("1.2.840.113549.1.9.22","인증 타입");
	public static ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1","X.509 인증서");
	public static ObjectID sdsiCertificate = new ObjectID("1.2.840.113549.1.9.22.2","SDSI 인증서");
	public static ObjectID crlTypes = new ObjectID("1.2.840.113549.1.9.23","CRL 타입");
	public static ObjectID x509Crl = new ObjectID("1.2.840.113549.1.9.23.1","X.509 CRL");

	public static ObjectID pkcs12_CertBagIds = new ObjectID("1.2.840.113549.1.12.4","PKCS#12 CertBagIds");
	public static ObjectID pkcs12_x509CertCRLBagId = new ObjectID("1.2.840.113549.1.12.4.1","PKCS#12 X.509 CertCRLBagId");
	public static ObjectID pkcs12_SDSICertBagId = new ObjectID("1.2.840.113549.1.12.4.2","PKCS#12 SDSI CertBagId");

	public static ObjectID pkcs12_Version1 = new ObjectID("1.2.840.113549.1.12.10","PKCS#12 Version1");
	public static ObjectID pkcs12_Version1_BagIds = new ObjectID("1.2.840.113549.1.12.10.1","PKCS#12 Version1 BagIds");
	public static ObjectID pkcs12_keyBag = new ObjectID("1.2.840.113549.1.12.10.1.1","PKCS#12 KeyBag");
	public static ObjectID pkcs12_pkcs8ShroudedKeyBag = new ObjectID("1.2.840.113549.1.12.10.1.2","PKCS#12 PKCS8ShroudedKeyBag");
	public static ObjectID pkcs12_certBag = new ObjectID("1.2.840.113549.1.12.10.1.3","PKCS#12 CertBag");
	public static ObjectID pkcs12_crlBag = new ObjectID("1.2.840.113549.1.12.10.1.4","PKCS#12 CRLBag");
	public static ObjectID pkcs12_secretBag = new ObjectID("1.2.840.113549.1.12.10.1.5","PKCS#12 SecretBag");
	public static ObjectID pkcs12_safeContentsBag = new ObjectID("1.2.840.113549.1.12.10.1.6","PKCS#12 SafeContentsBag");

	public static ObjectID id_pkix_cps = new ObjectID("1.3.6.1.5.5.7.2.1","id-pkix-cps");
	public static ObjectID id_pkix_unotice = new ObjectID("1.3.6.1.5.5.7.2.2","id-pkix-unotice");

	public static ObjectID id_kisa_identifyData = new ObjectID("1.2.410.200004.10.1.1", "id-kisa-identifyData");
	
	public static ObjectID id_VID = new ObjectID("1.2.410.200004.10.1.1.1","id-VID");
	
	protected ObjectID() {
		super();
		TYPE = ASN1Type.OID;
	}

	/**
	 * Adds empty names only when the id is not yet known, so wrapping an already registered id,
	 * such as a decoded one, keeps its names.
	 */
	public ObjectID(String value) {
		this();
		objectID = value;
		if (!nameTable.containsKey(value)) {
			nameTable.put(value,"");
			shortNameTable.put(value,"");
		}
	}

	/**
	 * Overwrites any earlier entry for this id, which also blanks a short name stored before.
	 */
	public ObjectID(String value, String name) {
		this();
		objectID = value;
		nameTable.put(value,name);
		shortNameTable.put(value,"");
	}

	/**
	 * Later registrations of the same id replace both names.
	 */
	public ObjectID(String value, String name, String shortName) {
		this();
		objectID = value;
		nameTable.put(value,name);
		shortNameTable.put(value,shortName);
	}

	/**
	 * Builds the dotted string from len content bytes: one leading byte that packs the first two
	 * arcs, then base-128 groups whose high bit marks that another byte of the same arc follows.
	 */
	protected void decode(InputStream is, int len) throws IOException {
        StringBuffer value = new StringBuffer();
        int n = 0;
        int x = 0;
        int i = 0;

        // first 2 digit convert
        if (--len >= 0) {
            x = is.read() & 0xff;

            // A first arc of 2 takes every byte value from 80 up, so its second arc may exceed 39.
            if (x < 40)
                n = 0;
            else if (x < 80)
                n = 1;
            else
                n = 2;

            i = x - (n * 40);
            value.append(n).append(".").append(i);
        }

        // other digit convert
        while (len > 0) {
            value.append(".");
            n = 0;
            // Accumulates seven bits per byte; 0x86 0x48 gives (6 << 7) | 0x48 = 840. The loop
            // also stops when len runs out, even if the last byte still has its high bit set.
            do {
                x = is.read();
                n = (n << 7) | (x & 0x07f);
            } while (--len > 0 && ((x & 0x80) == 0x80));
            value.append(n);
        }

		objectID = new String(value);
	}

    /**
     * Writes the content bytes in the reverse of the order decode reads them: arcs from last to
     * third, each arc's lowest 7-bit group first, then the first-two-arcs byte last. For "1.2.840"
     * it writes 0x48, 0x86, 0x2A.
     */
    protected void encode(OutputStream os) throws IOException {
        String ids = objectID;
        StringTokenizer st = new StringTokenizer(ids, ".");
        String token[] = new String[st.countTokens()];
        for (int i = 0; i < token.length; i++) {
            token[i] = st.nextToken();
        }

        int len = token.length;

        for (int i = len - 1; i > 1; i--) {
            long num = getNum(token, i);
            // make first byte
            int b = (int) (num & 0x7f);
            os.write(b);

            // Unsigned shift; each further group is written with the 0x80 continuation bit, and
            // write keeps only the low eight bits of the int.
            num = num >>> 7;

            while (num > 0) {
                b = (int) (num | 0x80);
                os.write(b);
                num = num >>> 7;
            }
        }

        // With a single arc, getNum returns 0 for the missing second one, so "1" encodes as the
        // byte 40.
        if (len > 0) {
            int b = (int) ((getNum(token, 0) * 40) + getNum(token, 1));
            os.write(b);
        }
    }

    /**
     * Compares dotted strings only; the names in the tables play no part.
     */
    public boolean equals(Object other) {
		if (!(other instanceof ObjectID))
			return false;

		return (objectID.equals(((ObjectID)other).objectID));
	}

	public String getID() {
		return objectID;
	}
	
	/**
	 * Reads the shared table at call time, so a later register call changes what existing
	 * instances return.
	 */
	public String getName() {
		String name = (String)nameTable.get(objectID);
		if (name == null || name.length() == 0)
			name = objectID;
		return name;
	}
	
	/**
	 * Indexes past the end count as 0; a token that is not a decimal number makes Long.parseLong
	 * throw NumberFormatException.
	 */
	private long getNum(String[] token, int index) {
		if (index >= token.length)
			return 0;
		return Long.parseLong(token[index]);
	}
	
	/**
	 * Falls back in order: short name, then long name, then the dotted string.
	 */
	public String getShortName() {
		String name = (String)shortNameTable.get(objectID);
		if (name == null || name.length() == 0)
			name = (String)nameTable.get(objectID);
		if (name == null || name.length() == 0)
			name = objectID;
		return name;
	}
	
	public Object getValue() {
		return objectID;
	}
	
	/**
	 * Skips the dots and mixes the remaining characters with multiplier 37, so equal strings give
	 * equal hashes, as equals requires; "1.23" and "12.3" share a hash.
	 */
	public int hashCode() {
		int x = 0;
		
		for (int i=0; i<objectID.length(); i++) {
			char c = objectID.charAt(i);
			if (c == '.')
				continue;
			x = (x*37) + (int)c;
		}
		
		return x;
	}
	
	/**
	 * Despite the parameter name, the lookup key is a dotted id string; an id stored with only an
	 * empty name returns false.
	 */
	public static boolean hasRegisteredName(String name) {
		Object x = nameTable.get(name);
		if (x == null)
			return false;
		
		String y = (String)x;
		if (y.length() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Replaces the long name and blanks any short name stored for that id.
	 */
	public static void register(ObjectID id, String name) {
		nameTable.put(id.getID(), name);
		shortNameTable.put(id.getID(), "");
	}

	/**
	 * Accepts only a String; any other type throws ClassCastException.
	 */
	public void setValue(Object v) {
		objectID = (String) v;
	}
	
	public String toString() {
		String name = getName();

		// When TYPE is null, only the name is returned, without the base class prefix.
		if (TYPE == null)
			return name;

		return super.toString() + name;
	}
}
