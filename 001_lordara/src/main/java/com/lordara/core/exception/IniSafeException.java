package com.lordara.core.exception;

import com.lordara.core.data.IniSafeData;

import java.util.Iterator;

/**
 * INISAFE 핵심 예외 클래스입니다. INISAFE 제품군의 예외처리를 위해 이 클래스를 사용합니다.<br />
 * 일반적으로는 해당 예외를 발생시킨 INISAFE 최상위 API를 try-catch합니다.<br />
 * 예외 처리 방법은 에러 코드{@link #getErrorCode()}를 참조하십시오.
 * 
 *<p>
 * IniSafeException의 사용예는 다음과 같습니다.
 *<pre>
 * try {
 * 	  ..로직..
 * } catch(IniSafeException e) {
 *    e.toString();
 * }
 *</pre>
 *</p>
 * 
 */
public class IniSafeException extends java.lang.Exception {
    /**
     * Changing this value makes instances serialized earlier unreadable by this class.
     */
    private static final long serialVersionUID = 2012047663814848244L;

    /** 
     * INISAFE의 제품 이름
     */
    private static String productName;

    /** 
     * INISAFE 단축 제품 이름
     */
    private static String productShortName;

    /** 
     * INISAFE의 버전 정보
     */
    private static String productVersion = "2.2.26";

	/** 
     * INISAFE 예외인 경우 private <code>errorCode</code>에 
     * 에러 코드가 저장됩니다.
     */
    private int errorCode;

    /** 
     * INISAFE 예외의 메시지를 저장합니다.
     */
	private String errorMessage;

    /** 
     * INISAFE 예외를 발생시킨 <code>IniSafeData</code> 객체를 저장합니다.
     */
    private IniSafeData iniSafeData;
    
    /** 
     * 빌드 날짜
     */
    private static String buildDate = "2018.1.22";
    
    /** 
     * 디폴트 생성자 (외부 인스턴스 생성 방지)
     */
	private IniSafeException() {
	}	

	/**
     * 에러 코드와 에러메시지를 지정하여 예외를 생성합니다.
     * 
     * @param errorCode 에러 코드
     * @param errorMessage 에러 메시지
     */
	public IniSafeException(int errorCode, String errorMessage) {
		// Nothing is passed to the superclass, so getMessage() is null here and the text lives
		// only in errorMessage.
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
     * 원인 예외와 에러 코드를 지정하여 예외를 생성합니다.
     * 
     * @param cause 예외의 원인이 되는 예외
     * @param errorCode 에러 코드
     */
	public IniSafeException(Exception cause, int errorCode) {
		// The cause constructors make getMessage() return the cause's toString(), and toString()
		// appends that at the end.
		super(cause);
		this.errorCode = errorCode;
	}

	/**
     * 원인 예외, 에러 코드, 데이터 객체를 지정하여 예외를 생성합니다.
     * 
     * @param cause 예외의 원인이 되는 예외
     * @param errorCode 에러 코드
     * @param iniSafeData {@link com.lordara.core.data.IniSafeData IniSafeData} 객체
     */
	public IniSafeException(Exception cause, int errorCode, IniSafeData iniSafeData) {
		super(cause);
		this.errorCode = errorCode;
		this.iniSafeData = iniSafeData;
	}
	
	/**
     * 원인 예외, 에러 코드, 에러 메시지를 지정하여 예외를 생성합니다.
     * 
     * @param cause 예외의 원인이 되는 예외
     * @param errorCode 에러 코드
     * @param errorMessage 에러 메시지
     */
	public IniSafeException(Exception cause, int errorCode, String errorMessage) {
		super(cause);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
     * 원인 예외, 에러 코드, 에러 메시지, 데이터 객체를 지정하여 예외를 생성합니다.
     * 
     * @param cause 예외의 원인이 되는 예외
     * @param errorCode 에러 코드
     * @param errorMessage 에러 메시지
     * @param iniSafeData {@link com.lordara.core.data.IniSafeData IniSafeData} 객체
     */
	public IniSafeException(Exception cause, int errorCode, String errorMessage, IniSafeData iniSafeData) {
		super(cause);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.iniSafeData = iniSafeData;
	}
	
	/**
	 * 에러 코드를 반환합니다.
	 * 
	 * @return int값의 에러코드
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
	
	/**
	 * 에러 메시지를 반환합니다.
	 * 
	 * @return String값의 에러 메시지
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
     * IniSafe데이터를 {키}=값 형식의 줄 단위 문자열로 반환합니다.
     * 
     * @return IniSafe데이터 문자열
     */
    private String formatData() {
        StringBuffer strBuffer = new StringBuffer();
        // Only called when iniSafeData is non-null. Keys are cast to String, so a key of any other
        // type throws ClassCastException.
        Iterator iter = this.iniSafeData.getData().keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            strBuffer.append("{").append(key).append("}=");
            strBuffer.append(iniSafeData.getData().get(key)).append("\n");
        }

        return strBuffer.toString();
    }

	/**
	 * 표준화된 에러코드 형식으로<br>
	 * {'제품약어'_'코드길이 5자리 조정'+'에러코드'}문자열을 반환합니다.
	 * <p> 
	 * 표준화된 에러코드는 항상 {@link #getErrorCode}와 쌍을 이루며, 
	 * 고객에게 전달할 에러메시지 측정시 유용한 정보가 됩니다.
	 * </p>
	 * 
	 * @return String값의 표준화된 에러코드
	 */
	public String expressErrorCode() {
		return expressErrorCode(errorCode);
	}	

	/**
	 * 입력된 에러코드와 초기화된 제품약어를 사용하여 표준화된 에러코드 형식으로<br>
	 * 문자열을 반환합니다.
	 * <p> 
	 * 제품약어가 초기화되지 않으면 "INI"로 간주합니다.
	 * </p>
	 * 
	 * @param errorCode 에러코드
	 * @return String값의 표준화된 에러코드
	 */
	public static String expressErrorCode(int errorCode) {
		String errorCodeExp = "INI";
		String errPrefix = null;
	
		// Prefix priority is productShortName as is, then the first three characters of
		// productName, then "INI". A productName shorter than three characters throws
		// StringIndexOutOfBoundsException.
		if(productShortName == null) {
		    if(productName != null) errPrefix = productName.substring(0,3);
		}
		else {
		    errPrefix = productShortName;
		}
		
		if(errPrefix != null) errorCodeExp = errPrefix;
	
		// Pads with zeros to five characters: 42 gives "INI_00042", while 123456 has six digits,
		// gets no padding and gives "INI_123456". A minus sign counts as a character, so -5 gives
		// "INI_000-5".
		int errCodeLeg = String.valueOf(errorCode).length();
		String tmpErr = "";
		for(int i = 0; i < (5 - errCodeLeg); i++) {
		    tmpErr += "0";
		}
	
		errorCodeExp += "_" + tmpErr + errorCode;
		 
		return errorCodeExp;
	}

	/**
	 * IniSafeException내의 핵심 정보를 포맷에 맞춰 짧게 표현해서 반환합니다.
	 * 
     * @return IniSafeException내의 핵심 정보를 포맷에 맞춰 짧게 표현해서 반환합니다.
	 */
	public String toStringShort() {
		StringBuffer msg = new StringBuffer();
		// A product name that was never initialised prints as "null".
		msg.append("#").append(productName).append(" v").append(productVersion);
		msg.append(" [").append(expressErrorCode()).append("] \n");
		if(buildDate != null) msg.append("Build Data : ").append(buildDate).append("\n");
		if(iniSafeData != null) {
		    msg.append("=======================================\n");
		    msg.append("@INISAFE DATA\n");
		    msg.append(formatData());
		    msg.append("=======================================\n");
		}
		if(errorMessage != null) {
			msg.append("#Error Message : ").append(errorMessage).append("\n");
		}
		return msg.toString();
    }

    /**
     * INISAFE 예외 전체 정보를 반환합니다.<br/>
     * {@link #toStringShort()}의 결과 뒤에 예외 메시지를 붙여 String으로 반환합니다.
     * 
     * @return Exception 내의 정보 문자열
     */
    @Override
    public String toString() {
        StringBuffer msg = new StringBuffer();
        msg.append(this.toStringShort());
        // Appends getMessage(), which is the cause's toString() for the cause constructors and
        // null otherwise.
        msg.append(super.getMessage());
        return msg.toString();
    }

    /**
     * INISAFE의 프로덕트 이름을 초기화합니다.<br/>
     * 이 메소드를 사용하면 {@link #toString()} 같은 메소드에서 프로덕트 이름을 출력합니다.
     * 
     * @param productName 프로덕트 이름
     */
    public static void initProductName(String productName) {
        // The product fields are static. These setters affect every instance, including ones
        // already thrown, because toStringShort reads the fields at call time. They are separate
        // from the same-named fields in IniSafeRunTimeException.
        IniSafeException.productName = productName;
    }

    /**
     * INISAFE의 프로덕트 단축 이름을 초기화합니다.<br/>
     * @param productShortName 프로덕트 단축 이름
     */
    public static void initProductShortName(String productShortName) {
        IniSafeException.productShortName = productShortName;
    }

    /**
     * INISAFE의 프로덕트 버전을 초기화합니다.<br/>
     * 이 메소드를 사용하면 {@link #toString()} 같은 메소드에서 프로덕트 버전을 출력합니다.
     * 
     * @param productVersion 프로덕트 버전
     */
    public static void initProductVersion(String productVersion) {
        IniSafeException.productVersion = productVersion;
    }

    /**
     * INISAFE의 프로덕트 이름을 반환합니다.
     * 
     * @return 프로덕트 이름
     */
    public static String getProductName() {
        return productName;
    }

    /**
     * INISAFE의 프로덕트 단축 이름을 반환합니다.
     * @return 프로덕트 단축 이름
     */
    public static String getProductShortName() {
        return productShortName;
    }
    
    /**
     * INISAFE의 프로덕트 버전을 반환합니다.
     * 
     * @return 프로덕트 버전
     */
    public static String getProductVersion() {
        return productVersion;
    }    
}
