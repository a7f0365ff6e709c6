package com.lordara.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * IniSafe의 설정 값을 가지는 클래스.
 */
public class IniSafeData {

	/**
	 * One untyped map for all value kinds. A getter of another type than the setter used for that
	 * key throws ClassCastException, and a missing key returns null.
	 */
	protected HashMap mData = new HashMap();

	/**
	 * 문자열 데이터 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setString(String key, String value) {
		mData.put(key, value);
	}

	/**
	 * 문자열 데이터 획득
	 * @param key	키
	 * @return		값
	 */
	public String getString(String key) {
		return (String)mData.get(key);
	}

	/**
	 * 문자열 배열 설정
	 * @param key	키
	 * @param values	값 배열
	 */
	public void setArrayString(String key, String[] values) {
		// The array is stored by reference, so later changes to the caller's array show through
		// getArrayString.
		mData.put(key, values);
	}

	/**
	 * 문자열 배열 획득
	 * @param key	키
	 * @return		값 배열
	 */
	public String[] getArrayString(String key) {
		return (String[])mData.get(key);
	}

	/**
	 * 바이트 배열 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setBytes(String key, byte[] value) {
		mData.put(key, value);
	}

	/**
	 * 바이트 배열 획득
	 * @param key	키
	 * @return		값
	 */
	public byte[] getBytes(String key) {
		return (byte[])mData.get(key);
	}

	/**
	 * 정수 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setInteger(String key, Integer value) {
		mData.put(key, value);
	}

	/**
	 * 정수 획득
	 * @param key	키
	 * @return		값
	 */
	public Integer getIntger(String key) {
		return (Integer)mData.get(key);
	}

	/**
	 * 실수 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setFloat(String key, Float value) {
		mData.put(key, value);
	}

	/**
	 * 실수 획득
	 * @param key	키
	 * @return		값
	 */
	public Float getFloat(String key) {
		return (Float)mData.get(key);
	}

	/**
	 * 정수(long형) 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setLong(String key, Long value) {
		mData.put(key, value);
	}

	/**
	 * 정수(long형) 획득
	 * @param key	키
	 * @return		값
	 */
	public Long getLong(String key) {
		return (Long)mData.get(key);
	}

	/**
	 * 실수(double형) 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setDouble(String key, Double value) {
		mData.put(key, value);
	}

	/**
	 * 실수(double형) 획득
	 * @param key	키
	 * @return		값
	 */
	public Double getDouble(String key) {
		return (Double)mData.get(key);
	}

	/**
	 * 논리형 값 설정
	 * @param key	키
	 * @param value	값
	 */
	public void setBoolean(String key, Boolean value) {
		mData.put(key, value);
	}

	/**
	 * 논리형 값 획득
	 * @param key	키
	 * @return		값
	 */
	public Boolean getBoolean(String key) {
		return (Boolean)mData.get(key);
	}

	/**
	 * 객체 설정
	 * @param key	키
	 * @param obj	객체
	 */
	public void setObject(String key, Object obj) {
		mData.put(key, obj);
	}

	/**
	 * 객체 획득
	 * @param key	키
	 * @return		객체
	 */
	public Object getObject(String key) {
		return mData.get(key);
	}

	/**
	 * 키에 대한 값 삭제
	 * @param key 키
	 */
	public void remove(String key) {
		mData.remove(key);
	}

	/**
	 * 내부 자료구조 HashMap을 반환
	 * @return		HashMap
	 */
	public HashMap getData() {
		// Returns the live map, not a copy, so changes made through it change this object.
		return mData;
	}

	/**
	 * 내부 자료구조의 값들을 리턴
	 * 
	 * @return		ArrayList
	 */
	public ArrayList getArrayList() {
		// A new list on every call, in HashMap iteration order, which has no fixed sequence.
		return new ArrayList(mData.values());
	}

	/**
	 * 저장한 데이터 내용을 리턴
	 * @return 전체 정보(키=값, 한 줄에 하나씩)
	 */
	@Override
	public String toString() {
		// Writes one "key=value" line per entry. Array values print with Object.toString, not
		// their contents.
		StringBuffer buff = new StringBuffer();
		// 순서 임의
	    for (String key : (Set<String>) mData.keySet())
	    	buff.append(key).append("=").append(mData.get(key)).append("\n");
	    return buff.toString();
	}
}
