/*
 * Describes an ASN.1 type by tag number, name and tag class, offers shared constants for the
 * universal types and a context-specific type, and maps each to its implementation class. Static
 * fields initialise in textual order, so the registry and the base-class key exist before the
 * static block calls init(), which registers every constant. create() then finds the
 * implementation through that registry. Lookups go through equals and hashCode, which use only tag
 * number and class, so a newly built ASN1Type with matching tag values finds the same
 * implementation as the constant.
 */
package com.lordara.license.crypto.asn1;

/******************************************************************************
* <p>ASN.1 스펙의 각 구문 객체 유형 혹은 특성을 나타내는 클래스.
* 표준 유형은 ASN1Type 인스턴스를 통해 제공되며 직접 참조하면서 사용한다. CONTEXT-SPECIFIC와 같이 응용에 따라
* 별도의 유형이 필요한 경우는 ASN1Type 인스턴스를 동적으로 생성하여 활용할 수 있다.
*******************************************************************************/
public class ASN1Type implements Cloneable, ASN1Constant {
	
    private static Class asn1ConSpec;
    private static Class asn1Set;
    private static Class asn1Sequence;
    private static Class asn1GenTime;
    private static Class asn1UTCTime;
    private static Class asn1OctetStr;
    private static Class asn1Null;
    private static Class asn1Integer;
    private static Class asn1OID;
    private static Class asn1Boolean;
    private static Class asn1BitStr;
    
    private static Class asn1Object;



    /*** 정의할 수 없는 유형 */
    public static final ASN1Type Unknown = new ASN1Type(0, "UNKNOWN", 0);

    /*** UNIVERSAL 유형 */
    public static final ASN1Type Boolean = new ASN1Type(1, "BOOLEAN", 0);
    public static final ASN1Type Integer= new ASN1Type(2, "INTEGER", 0);
    public static final ASN1Type BitString = new ASN1Type(3, "BIT STRING", 0);
    public static final ASN1Type OctetString = new ASN1Type(4, "OCTET STRING", 0);
    public static final ASN1Type Null = new ASN1Type(5, "NULL", 0);
    public static final ASN1Type OID = new ASN1Type(6, "OBJECT IDENTIFIER", 0);
    public static final ASN1Type Enumerated = new ASN1Type(10, "ENUMERATED", 0);
    public static final ASN1Type Sequence = new ASN1Type(16, "SEQUENCE", 0);
    public static final ASN1Type Set = new ASN1Type(17, "SET", 0);

    public static final ASN1Type UTF8String = new ASN1Type(12, "UTF8String", 0);
    public static final ASN1Type NumericString = new ASN1Type(18, "NumericString", 0);
    public static final ASN1Type PrintableString= new ASN1Type(19, "PrintableString", 0);
    public static final ASN1Type T61String= new ASN1Type(20, "T61String", 0);
    public static final ASN1Type IA5String = new ASN1Type(22, "IA5String", 0);
    public static final ASN1Type UTCTime = new ASN1Type(23, "UTCTime", 0);
    public static final ASN1Type GeneralizedTime = new ASN1Type(24, "GeneralizedTime", 0);

    public static final ASN1Type VisibleString= new ASN1Type(26, "VisibleString", 0);
    public static final ASN1Type GeneralString= new ASN1Type(27, "GeneralString", 0);
    public static final ASN1Type UniString= new ASN1Type(30, "UNIString", 0);


    /*** Context-Specific 유형 (상위 레이어와 협의하에 정의해야 함) */
    public static final ASN1Type ConSpec = new ASN1Type(0x80,"CONTEXT-SPECIFIC", 128);
    /** CONTEXT-SPECIFIC 유형의 구현 클래스를 등록/생성할 때 쓰는 키 */
    private static final ASN1Type NewAsn1Type = new ASN1Type(0 ,"CONTEXT-SPECIFIC", 128);
    /**
     * asn1Object is still null when this runs, so getCls loads the base class, caches it, and it
     * becomes the interface key for every mapping.
     */
    private static final Class Asn1Cls =
  asn1Object != null ? asn1Object : (asn1Object = getCls("com.lordara.license.crypto.asn1.ASN1"));
    /**
     * ASN1Register keeps its tables in static fields, so mappings made through this instance are
     * shared by any other instance.
     */
    private static final ASN1Register ASN1Registry = new ASN1Register();
    static {
        // Must stay after Asn1Cls and ASN1Registry; placed earlier, init() would register with
        // null references.
        init();
    }

    /**
     * ASN.1 객체 타입의 구현 클래스 등록
     */
    public static void init() {
        // Each ternary loads a class by name only once per field. A missing class raises
        // NoClassDefFoundError from getCls and fails loading of ASN1Type. Calling init() again
        // just replaces the same Hashtable entries.
        register(BitString,
(asn1BitStr != null) ? asn1BitStr : (asn1BitStr = getCls("com.lordara.license.crypto.asn1.BitString")));
        register(Boolean,
(asn1Boolean != null) ? asn1Boolean : (asn1Boolean = getCls("com.lordara.license.crypto.asn1.BOOLEAN")));
		register(OID, (asn1OID != null) ? asn1OID : (asn1OID = getCls("com.lordara.license.crypto.asn1.ObjectID")));
		register(Integer,
(asn1Integer != null) ? asn1Integer : (asn1Integer = getCls("com.lordara.license.crypto.asn1.INTEGER")));
		register(Null, (asn1Null != null) ? asn1Null : (asn1Null = getCls("com.lordara.license.crypto.asn1.NULL")));
		register(OctetString,
(asn1OctetStr != null) ? asn1OctetStr : (asn1OctetStr = getCls("com.lordara.license.crypto.asn1.OctetString")));
		register(UTCTime,
(asn1UTCTime != null) ? asn1UTCTime : (asn1UTCTime = getCls("com.lordara.license.crypto.asn1.UTCTime")));
		register(GeneralizedTime,
(asn1GenTime != null) ? asn1GenTime : (asn1GenTime = getCls("com.lordara.license.crypto.asn1.GeneralizedTime")));
		register(Sequence,
(asn1Sequence != null) ? asn1Sequence : (asn1Sequence = getCls("com.lordara.license.crypto.asn1.SEQUENCE")));
		register(Set, (asn1Set != null) ? asn1Set : (asn1Set = getCls("com.lordara.license.crypto.asn1.SET")));
		// ConSpec is registered under NewAsn1Type (tag 0, class 128), not under the public ConSpec
		// constant (tag 0x80). create() routes every class-128 type to this key.
		register(NewAsn1Type,
(asn1ConSpec != null) ? asn1ConSpec : (asn1ConSpec = getCls("com.lordara.license.crypto.asn1.ConSpec")));
    }

    public ASN1Type (int tagNo, String typeName, int tagClass) {
        this.TagNo = tagNo;
        this.TypeName = typeName;
        this.TagClass = tagClass;
    }

    /**
     * Builds a fresh instance from the three fields rather than calling super.clone().
     */
    public Object clone() {
        ASN1Type asn1type = new ASN1Type(this.TagNo, this.TypeName, this.TagClass);
        return asn1type;
    }

    /**
     * A null type falls back to Null. Registry lookups use singleton false, so each call yields a
     * new object. An unknown type causes InstantiationException.
     */
    static ASN1 create(ASN1Type type) throws InstantiationException {
        if (type == null)
            type = ASN1Type.Null;

        ASN1 asn1;
        // Example: a type with tag 3 and class 128 resolves to the ConSpec implementation through
        // NewAsn1Type. The new object's TYPE is then given tag number 3.
        if (type.TagClass == 128) {
            asn1 = (ASN1)ASN1Type.ASN1Registry.create(
                                    ASN1Type.Asn1Cls, ASN1Type.NewAsn1Type, false);
            // ASN1Register.create(Class) returns null when reflective construction fails, so that
            // case is turned into an exception here.
            if (asn1 == null) {
                throw new InstantiationException("asn1 is null");
            } else {
                asn1.TYPE.TagNo = type.TagNo;
            }
        } else {
            asn1 = (ASN1)ASN1Type.ASN1Registry.create(ASN1Type.Asn1Cls, type, false);
        }

        return asn1;
    }

    /**
     * Whether value is accepted depends on the implementation's setValue.
     */
    static ASN1 create(ASN1Type type, Object value) throws InstantiationException {
        ASN1 asn1 = create(type);
        if (asn1 == null) {
            throw new InstantiationException();
        } else {
            asn1.setValue(value);
        }
        return asn1;
    }

    /**
     * TypeName is ignored, so two types with the same tag number and class are equal even if their
     * names differ.
     */
    public boolean equals(Object o){
        if ( !(o instanceof ASN1Type) ){
            return false;
        }
        ASN1Type that = (ASN1Type)o;
        if ( this.TagNo == that.TagNo && this.TagClass == that.TagClass ){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be used in static
     * initialisers.
     */
    private static Class getCls(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException ccE){
			throw new NoClassDefFoundError(ccE.getMessage());
		}
	}

    /**
     * @return Returns the typeName.
     */
    public String getName() {
        return TypeName;
    }

    public int getTagClass() {
        return TagClass;
    }

    /**
     * @return Returns the tag number.
     */
    public int getTagNumber() {
        return TagNo;
    }

    /**
     * Agrees with equals. Example: ConSpec gives 0x80 | (128 << 24) = 0x80000080, a negative int.
     */
    public int hashCode() {
        int hash = TagNo | (TagClass << 24);
        return hash;
    }


    static void register(ASN1Type type, Class class1) {
        // Every mapping is filed under Asn1Cls, so all types share one inner table keyed by
        // ASN1Type.
        ASN1Type.ASN1Registry.register(ASN1Type.Asn1Cls, type, class1);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ASN.1 ");

        // 64, 128 and 192 are the APPLICATION, CONTEXT-SPECIFIC and PRIVATE class values. Any
        // other value, including 0, prints as UNIVERSAL.
        if (TagClass == 64) {
            sb.append("APPLICATION");
        } else if (TagClass == 128) {
            sb.append("CONTEXT-SPECIFIC");
        } else if (TagClass == 192) {
            sb.append("PRIVATE");
        } else {
            sb.append("UNIVERSAL");}   

        sb.append(" \ud074\ub798\uc2a4 [\ud0c0\uc785\uba85 = " + TypeName + " | \ud0dc\uadf8 \ubc88\ud638 = " + TagNo + "]");

        return sb.toString();
    }

    /**
     * Tag class identifier.
     */
    protected int TagClass;

    /**
     * Tag value.
     */
    protected int TagNo;

    /**
     * Name of ASN.1 type.
     */
    protected String TypeName;
}
