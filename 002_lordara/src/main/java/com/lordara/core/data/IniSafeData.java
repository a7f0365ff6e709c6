/*
 * Stores values of mixed types under string keys in one shared map, through paired typed setters
 * and getters. A getter does no conversion: it casts whatever was stored under the key. Reading a
 * key with a different type from the one it was set with throws a ClassCastException, and an
 * absent key yields null. A setter overwrites any earlier value for the same key, whatever that
 * value's type.
 */
package com.lordara.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 
 * 시스템 전반에서 사용되는 범용적인 데이터를 저장하는 클래스
 */
public class IniSafeData {
    
    /**
     * This map backs every accessor; it is a raw map, so types are checked only by the casts in
     * the getters.
     */
    protected HashMap mData = new HashMap();
    
    public void setString ( String key, String val ) {
        mData.put( key, val );
    }
    
    public String getString( String key ) {
        return ( String ) mData.get( key );
    }
    
    public void setArrayString( String key, String[] val ) {
        mData.put( key,  val );
    }
    
    public String[] getArrayString( String key ) {
        return ( String[] ) mData.get( key );
    }
    
    public void setBytes( String key, byte[] byteVal ) {
        mData.put( key,  byteVal );
    }
    
    public byte[] getBytes( String key ) {
        return ( byte[] ) mData.get( key );
    }
    
    public void setInteger( String key, Integer iVal ) {
        mData.put( key, iVal );
    }
    
    public Integer getIntger( String key ) {
        return ( Integer ) mData.get( key );
    }
    
    public void setFloat( String key, Float fVal ) {
        mData.put( key, fVal );
    }
    
    public Float getFloat( String key ) {
        return ( Float ) mData.get( key );
    }
    
    public void setLong( String key, Long lVal ) {
        mData.put( key, lVal );
    }
    
    public Long getLong( String key ) {
        return ( Long )mData.get( key );
    }
    
    public void setDouble( String key, Double dVal ) {
        mData.put( key, dVal );
    }
    public Double getDouble( String key ) {
        return ( Double ) mData.get( key );
    }
    
    public void setBoolean( String key, Boolean bVal ) {
        mData.put( key, bVal );
    }
    
    public Boolean getBoolean( String key ) {
        return ( Boolean ) mData.get( key );
    }
    
    public void setObject( String key, Object oVal ) {
        mData.put( key, oVal );
    }
    
    public Object getObject( String key ) {
        return mData.get( key );
    }
    
    public void remove ( String key ) {
        mData.remove( key );
    }
    
    /**
     * Returns the live map rather than a copy, so puts or removes made through it change this
     * object directly.
     */
    public HashMap getData() {
        return mData;
    }
    
    /**
     * Copies the values into a new list, so later changes to the map do not reach it; the order
     * follows the map's iteration order.
     */
    public ArrayList getArrayList() {
        return new ArrayList( mData.values() );
    }
    
    public String toString() {
        StringBuffer bufer = new StringBuffer();
        Iterator iterator = mData.keySet().iterator();
        while ( iterator.hasNext() ) {
            // Assumes every key is a String, which holds while entries come only through the
            // setters; a non-String key put in through getData would fail here.
            String key = ( String ) iterator.next();
            bufer.append( key ).append( "=" ).append( mData.get( key ) ).append( "\n" );
        }
        return bufer.toString(); 
    }
}
