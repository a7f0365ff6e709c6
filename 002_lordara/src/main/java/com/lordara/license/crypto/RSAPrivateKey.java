package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * RSA 사설키 클래스
 * 
 * <pre>
 * PKCS#8 PrivateKeyInfo 에 대한 설명
 * 
 * PrivateKeyInfo ::= SEQUENCE {
 *    	version                 Version,
 *    	privateKeyAlgorithm     PrivateKeyAlgorithmIdentifier,
 *    	privateKey              PrivateKey,
 *    	attributes              [0]  IMPLICIT Attributes OPTIONAL
 * }
 * 
 * PrivateKey ::= OCTET STRING
 * Version ::= INTEGER
 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
 * Attributes ::= SET OF Attribute
 * AlgorithmIdentifier의 구조는 아래와 같다.
 * 
 * AlgorithmIdentifier ::= SEQUENCE {
 *    	algorithm               OBJECT IDENTIFIER,
 *    	parameters              ANY DEFINED BY algorithm OPTIONAL
 * }
 * </pre>
 */
public class RSAPrivateKey extends PKCS8PrivateKeyInfo implements Key {

	/**
	 * 상수 ZERO
	 */
	private static final BigInteger ZERO = BigInteger.valueOf(0);
    
	/**
	 * 상수 ONE
	 */
	private static final BigInteger ONE  = BigInteger.valueOf(1);

	/**
	 * ASN.1 모듈 - RSAPrivateKey
	 */
	private transient ASN1Info asn1RSAPrivKey;
    
	/**
	 * Private Key의 version 번호
	 */
	private int version;
    
	/**
	 * 모듈러스
	 */
	private BigInteger n;
    
	/**
	 * Private Exponent
	 */
	private BigInteger d;
    
	/**
	 * 소수(Prime) P
	 */
	private BigInteger p;
    
	/**
	 * 소수(Prime) Q
	 */
	private BigInteger q;
    
	/**
	 * CRT coefficient U = (Q^-1) mod P
	 */    
	private BigInteger u;
    
	/**
	 * 공개 지수(Public Exponent) E
	 */
	private BigInteger pe;
    
	/**
	 * 1차 소수 지수(Prime Exponent P) EP
	 */
	private BigInteger ep;
    
	/**
	 * 2차 소수 지수(Prime Exponent Q) EQ
	 */
	private BigInteger eq;
    

	/**
	 * RSA Private Key
	 */
	protected RSAPrivateKey() {
	}
    
	/**
	 * RSAPrivateKey 생성자
	 * 
	 * @param privateKey
	 *            PKCS #8 형식으로 인코딩된 RSA 사설키 데이터
	 * @throws CryptoException
	 *             키 객체 작성하다 에러 발생시
	 */
	public RSAPrivateKey(byte[] privateKey) throws CryptoException {
		super(privateKey);
	}

	/**
	 * RSAPrivateKey 생성자
	 * 
	 * @param is
	 *            PKCS #8 형식으로 인코딩된 RSA 사설키 데이터를 읽기 위한 입력스트림
	 * @throws IOException
	 *             키 데이터 읽는 중에 입출력 관련 에러 발생시
	 * @throws CryptoException
	 *             키 객체 작성하다 에러 발생시
	 */
	public RSAPrivateKey(InputStream is) throws IOException, CryptoException {
		super(is);
	}

	/**
	 * RSAPrivateKey 생성자
	 * 
	 * @param modulus
	 *            모듈러스
	 * @param privExp
	 *            개인키 지수
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger privExp) {
		// p and q are zero here, so crypt falls back to a plain modPow and the CRT fields stay
		// zero.
		this(modulus, ZERO, privExp, ZERO, ZERO, ZERO, ZERO, ZERO);
	}

	/**
	 * RSAPrivateKey 생성자
	 * 
	 * @param modulus  모듈러스
	 * @param pubExp  공개지수
	 * @param privExp  개인키 지수
	 * @param primeP  소수 P   P는 Q보다 크다.
	 * @param primeQ  소수 Q
	 * @param primeExpP  소수지수(Prime Exponent)
	 * @param primeExpQ  소수지수(Prime Exponent)
	 * @param crtCoeff  CRT coefficient = (Q^-1) mod P
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger pubExp,
			BigInteger privExp, BigInteger primeP, BigInteger primeQ,
			BigInteger primeExpP, BigInteger primeExpQ, BigInteger crtCoeff) {
		n = modulus;
		pe = pubExp;
		d = privExp;

		p = primeP;
		q = primeQ;

		// The given ep, eq and u belong to the old order, so after swapping they are recomputed
		// from d rather than reused.
		if (p.compareTo(q) < 0) {
			// P가 Q보다 크도록 교환하고 CRT 값을 다시 계산한다.
			BigInteger temp;
			temp = p;
			p = q;
			q = temp;

			ep = d.mod(p.subtract(ONE));
			eq = d.mod(q.subtract(ONE));
			u = q.modInverse(p);
		} else {
			ep = primeExpP;
			eq = primeExpQ;
			u = crtCoeff;
		}

		toAsn1();
	}

	/**
	 * RSAPrivateKey 생성자
	 * 
	 * @param asn1     RSA 사설키의 ASN.1 객체
	 * @throws CryptoException  Crypto 관련 에러 발생시
	 */
	public RSAPrivateKey(ASN1 asn1) throws CryptoException {
		super(asn1);
	}
	
	/**
	 * 입력된 숫자로 암호화/복호화를 수행한다.
	 * 
	 * @param message    입력 값
	 * @return           암호화/복호화 결과 값
	 */
	public BigInteger crypt(BigInteger message) {
		// The bit count is 0 only when p is zero, as with the two-argument constructor.
		if (p.bitCount() == 0) {
			// 비밀키에 소수 P가 설정되어 있지 않은 경우
			return message.modPow(d, n);
		} else {
			// 소수 P가 있는 경우: 중국인의 나머지 정리(CRT) 사용
			BigInteger pp = message.mod(p).modPow(ep, p);
			BigInteger qq = message.mod(q).modPow(eq, q);
			BigInteger pq = pp.subtract(qq);

			// One addition of p is enough only because p > q. Then qq < q < p, so pp - qq > -p.
			// The swaps in the constructor and in decode keep p the larger prime.
			if (pq.signum() < 0) {
				pq = pq.add(p);
			}

			// Garner's CRT recombination m = qq + q * ((pp - qq) * u mod p) gives m^d mod n.
			// Example: p=5, q=3, d=3, ep=3, eq=1, u=2, message 7 gives pp=3, qq=1, pq=2, then (2*2
			// mod 5)*3+1 = 13, which equals 7^3 mod 15.
			return (pq.multiply(u).mod(p)).multiply(q).add(qq);
		}
	}
    
	/**
	 * 구분자 분해(ASN.1 구조)
	 * 
	 * @param privateKey   사설키 데이터
 	 * @throws CryptoException  Crypto 관련 에러 발생시
	 */
	@Override
	protected void decode(byte[] privateKey) throws CryptoException {
		try {
			asn1RSAPrivKey = new ASN1Info(privateKey);

			// Components are read in the order toAsn1 writes them: version, n, e, d, p, q, ep, eq,
			// u.
			version = ((BigInteger) asn1RSAPrivKey.getComponentAt(0).getValue()).intValue();
			n = (BigInteger) asn1RSAPrivKey.getComponentAt(1).getValue();
			pe = (BigInteger) asn1RSAPrivKey.getComponentAt(2).getValue();
			d = (BigInteger) asn1RSAPrivKey.getComponentAt(3).getValue();
			p = (BigInteger) asn1RSAPrivKey.getComponentAt(4).getValue();
			q = (BigInteger) asn1RSAPrivKey.getComponentAt(5).getValue();
			ep = (BigInteger) asn1RSAPrivKey.getComponentAt(6).getValue();
			eq = (BigInteger) asn1RSAPrivKey.getComponentAt(7).getValue();
			u = (BigInteger) asn1RSAPrivKey.getComponentAt(8).getValue();

			if (p.compareTo(q) < 0) {
				// P가 Q보다 크도록 교환하고 CRT 값을 다시 계산한다.
				BigInteger temp;
				temp = p;
				p = q;
				q = temp;

				ep = d.mod(p.subtract(ONE));
				eq = d.mod(q.subtract(ONE));
				u = q.modInverse(p);
			}
		} catch (Exception e) {
			// A missing component or a value that is not an integer ends up here.
			throw new CryptoException("RSA \ube44\ubc00\ud0a4\uac00 \uc544\ub2d9\ub2c8\ub2e4: " + e.toString());
		}
	}
	/**
	 * 인코딩(ASN.1 구조)
	 * 
	 * @return  인코딩된 데이터
	 */
	@Override
	protected byte[] encode() {
		return asn1RSAPrivKey.toByteArray();
	}
	/**
	 * 키의 알고리즘명을 얻는다.
	 * 
	 * @return 키 알고리즘명
	 */
	@Override
	public String getAlgorithm() {
		return "RSA";
	}
    
	/**
	 * CRT coefficient를 반환한다.
	 * 
	 * @return CRT coefficient를 반환한다.
	 */
	public BigInteger getCrtCoefficient() {
		return u;
	}
    
	/**
	 * Modulus를 반환한다.
	 * 
	 * @return Modulus를 반환한다.
	 */
	public BigInteger getModulus() {
		return n;
	}
    
	/**
	 * Prime exponent p를 반환한다.
	 * 
	 * @return Prime exponent p를 반환한다.
	 */
	public BigInteger getPrimeExponentP() {
		return ep;
	}
	/**
	 * Prime exponent q를 반환한다.
	 * 
	 * @return Prime exponent q를 반환한다.
	 */
	public BigInteger getPrimeExponentQ() {
		return eq;
	}
	/**
	 * Prime p를 반환한다.
	 * 
	 * @return Prime p를 반환한다.
	 */
	public BigInteger getPrimeP() {
		return p;
	}
	/**
	 * Prime q를 반환한다.
	 * 
	 * @return Prime q를 반환한다.
	 */
	public BigInteger getPrimeQ() {
		return q;
	}
	/**
	 * 개인키 지수를 반환한다.
	 * 
	 * @return Private exponent를 반환한다.
	 */
	public BigInteger getPrivateExponent() {
		return d;
	}
	/**
	 * Public exponent를 반환한다.
	 * 
	 * @return Public exponent를 반환한다.
	 */
	public BigInteger getPublicExponent() {
		return pe;
	}
	/**
	 * RSAPublicKey 추출
	 * 
	 * @return    RSAPublicKey
	 */
	public RSAPublicKey getPublicKey() {
		return new RSAPublicKey(n, pe);
	}
	/**
	 * Hash Code를 반환한다.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		return n.hashCode() ^ pe.hashCode() ^ d.hashCode() ^ p.hashCode()
				^ q.hashCode() ^ ep.hashCode() ^ eq.hashCode() ^ u.hashCode();
	}
	/**
	 * DER 형식의 비밀키 데이터로부터 RSAPrivateKey를 생성한다.
	 * 
	 * @param  privateKey  DER 형식의 RSA 비밀키 데이터
	 * 
	 * @return 생성된 RSAPrivateKey
	 * @throws CryptoException  Crypto 관련 에러 발생시
	 */
	public static RSAPrivateKey parse(byte[] privateKey) throws CryptoException {
		RSAPrivateKey rsaPrivKey = new RSAPrivateKey();
		rsaPrivKey.decode(privateKey);
		// The structure is rebuilt so that the encoding reflects any swap of p and q and the
		// algorithm ID is set.
		rsaPrivKey.toAsn1();

		return rsaPrivKey;
	}
    
	/**
	 * ASN.1 구조로 변환
	 */
	private void toAsn1() {
		SEQUENCE rsaPrivKey;
		rsaPrivKey = null;
		try {
			rsaPrivKey = new SEQUENCE();
			// Keys built from numbers keep the field default, so version 0 is written.
			rsaPrivKey.addComponent(new INTEGER(version));

			rsaPrivKey.addComponent(new INTEGER(n));
			rsaPrivKey.addComponent(new INTEGER(pe));
			rsaPrivKey.addComponent(new INTEGER(d));
			rsaPrivKey.addComponent(new INTEGER(p));
			rsaPrivKey.addComponent(new INTEGER(q));
			rsaPrivKey.addComponent(new INTEGER(ep));
			rsaPrivKey.addComponent(new INTEGER(eq));
			rsaPrivKey.addComponent(new INTEGER(u));

			asn1RSAPrivKey = new ASN1Info(rsaPrivKey);
			// A clone is stored rather than the shared rsaEncryption constant.
			privateKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();

		} catch (ASN1Exception ex) {
			// ASN1Exception is turned into an unchecked exception so that the constructors need
			// not declare it.
			throw new RuntimeException(ex.toString());
		}

		createPrivateKeyInfo();
	}
    
	/**
	 * 스트링 형태로 반환한다.
	 * 
	 * @return RSA Private key info를 스트링화 한다.
	 */
	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("\ubaa8\ub4c8\ub7ec\uc2a4(modulus) [N]: " + n.toString(16) + "\n");
		sb.append("\uacf5\uac1c \uc9c0\uc218(public exponent) [E]: " + pe.toString(16) + "\n");
		sb.append("\ube44\ubc00 \uc9c0\uc218(private exponent) [D]: " + d.toString(16) + "\n");
		sb.append("1\ucc28 \uc18c\uc218(primeP) [P]: " + p.toString(16) + "\n");
		sb.append("2\ucc28 \uc18c\uc218(primeQ) [Q]: " + q.toString(16) + "\n");
		sb.append("1\ucc28 \uc18c\uc218 \uc9c0\uc218(primeExponentP) [EP]: " + ep.toString(16) + "\n");
		sb.append("2\ucc28 \uc18c\uc218 \uc9c0\uc218(primeExponentQ) [EQ]: " + eq.toString(16) + "\n");
		sb.append("CRT \uacc4\uc218(crt coefficient) [U]: " + u.toString(16) + "\n");

		if (null != getAttributes()) {
			sb.append("Attributes ===>\n");

			Attribute[] atts = getAttributes();

			for (int i = 0; i < atts.length; i++) {
				sb.append("\t" + atts[i] + "\n");
			}
		}

		return sb.toString();
	}
}
