/*
 * Builds a seeded substitution over 94 printable ASCII characters, uses it to map strings between
 * the original and permuted sets, and separately decrypts extended E2E values with a session key.
 * make draws from IniPluginE2ERandom to fill perCharSet. encode and decode then match that array
 * index for index against originCharSet, so a value round-trips only through a table made from the
 * same seed. ext_decrypt splits its input into 24-character Base64 blocks and decrypts each with
 * INICipher, using the session key and the configured algorithm.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.Base64Util;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class IniPluginPermutationTable implements Serializable {
    private static final long serialVersionUID = -4968428517368605385L;

    /**
     * Position j here pairs with position j of perCharSet. The set holds 10 digits, 26 uppercase
     * letters, 26 lowercase letters and 32 punctuation characters, 94 in all, and it contains no
     * space.
     */
    private char[] originCharSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();
    private char[] perCharSet = new char[94];

    private byte[] sessionKey = null;
    /**
     * Transformation passed to INICipher in ext_decrypt; only the four-argument constructor
     * changes it.
     */
    private String e2e_encrypt_alg = "SEED/ECB/NoPadding";
    
    IniPluginLogger logger = null;
    
    public IniPluginPermutationTable( long seed, byte[] sessionKey ) {
        // make runs while the logger is still null, so this constructor never writes the table to
        // the debug log.
        make( seed );
        this.sessionKey = sessionKey;
    }
    
    public IniPluginPermutationTable( long seed, byte[] sessionKey, IniPluginLogger log ) {
        this.sessionKey = sessionKey;
        this.logger = log;
        make( seed );
    }
    
    public IniPluginPermutationTable( long seed, byte[] sessionKey, String encalg, IniPluginLogger log ) {
        this.sessionKey = sessionKey;
        this.logger = log;
        e2e_encrypt_alg = encalg;
        make( seed );
    }
    
    private void readObject( java.io.ObjectInputStream in ) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Keeps ext_decrypt from passing a null algorithm when the deserialized field is null.
        if( e2e_encrypt_alg == null ) e2e_encrypt_alg = "SEED/ECB/NoPadding";
    }
    
    public void make( long seed ) {

        IniPluginE2ERandom rand = new IniPluginE2ERandom();
        rand.init( seed );
        
        int[] perSize = { 10, 26, 26, 32 }; // D, U, l, P
        
        String perStr = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
        
        // perStr always begins with the unused characters of the current group, because earlier
        // groups were already removed from it. A draw of r below the group's remaining size
        // therefore picks only within that group: digits map to digits, letters to letters of the
        // same case, and punctuation to punctuation. For example, a first draw of r = 3 sets
        // perCharSet[0] to '3' and removes '3', so the next draw is taken modulo 9.
        int pIndex = 0;
        for( int j=0; j<perSize.length; j++ ){
            int size = perSize[j];
            for( int i=0 ; i< size; i++ ) {
                int r = rand.next() % perSize[j];
                perCharSet[pIndex++] = perStr.charAt( r );
                perSize[j]--;
                perStr = perStr.substring(0, r) + perStr.substring( r+1 );
            }
        }
        
        if( logger != null && logger.isDebug() ) {
            logger.debug( "" , "", "Plugin", "원본셋 : " + new String ( originCharSet ) );
            logger.debug("", "", "Plugin", "치환셋 : " + new String ( perCharSet ) );
        }
    }


    /**
     * 원본셋으로 되어있는 문자열을 치환셋으로 변환하는데 사용한다.
     * @param msg String 원본셋으로 되어 있는 문자열
     * @return    치환셋으로 변환된 문자열
     */
    public String encode( String msg ) {
        // A linear search finds the character's index in originCharSet and appends the permuted
        // character at the same index. A space matches nothing and is copied unchanged; any other
        // unmatched character becomes '\0'.
        if ( msg == null || msg.length() == 0 ) return msg;
        StringBuffer result = new StringBuffer();
        int j = 0;
        for( int i=0; i<msg.length(); i++ ) {
            for( j=0; j<originCharSet.length; j++ ) {
                if( originCharSet[j] == msg.charAt( i ) ) {
                    result.append( perCharSet[j] );
                    break;
                }
            }
            if( msg.charAt(i) == ' ' ) { 
                logger.debug( "" , "", "Plugin", "enter space key by user.." );
                result.append( ' ' );
            } else if( j == originCharSet.length ) result.append( '\0');
        }
        return result.toString();
    }

    public String encode( String msg, int start, int end ) {
        if ( msg == null || msg.length() == 0 ) return msg;
        // A value of -1 leaves that end open: start becomes 0 and end becomes the last index.
        // Characters outside start..end inclusive are copied as is, so start 2 and end -1 on
        // "ab12" permute only "12".
        if ( start == -1 ) start = 0;
        if ( end == -1 ) end = msg.length()-1;
        StringBuffer result = new StringBuffer();
        int j = 0;
        for( int i=0; i<msg.length(); i++ ) {
            if ( i < start || i > end ) { 
                result.append( msg.charAt(i) );
            } else {
                for( j=0; j<originCharSet.length; j++ ) {
                    if( originCharSet[j] == msg.charAt( i ) ) {
                        result.append( perCharSet[j] );
                        break;
                    }
                }
                if( msg.charAt(i) == ' ' ) { 
                    logger.debug( "" , "", "Plugin", "enter space key by user.." );
                    result.append( ' ' );
                } else if( j == originCharSet.length ) result.append( '\0');
            }
        }
        return result.toString();
    }
    
    /**
     * 치환셋으로 되어있는 문자열을 원본셋으로 변환하는데 사용한다.
     * @param msg String 치환셋으로 되어 있는 문자열
     * @return    원본셋으로 변환된 문자열
     */
    public String decode( String msg ) {
        // The inverse of encode: it searches perCharSet and appends the original character at the
        // matching index. The j check against originCharSet works because both arrays hold 94
        // characters.
        if ( msg == null || msg.length() == 0 ) return msg;
        StringBuffer result = new StringBuffer();
        int j = 0;
        for( int i=0; i<msg.length(); i++ ) {
            for( j=0 ; j<perCharSet.length; j++ ) {
                if( perCharSet[j] == msg.charAt( i ) ) {
                    result.append( originCharSet[j] );
                    break;
                }
            }
            if( msg.charAt(i) == ' ' ) { 
                logger.debug( "" , "", "Plugin", "enter space key by user.." );
                result.append( ' ' );
            } else if( j == originCharSet.length ) result.append( '\0');
        }
        return result.toString();
    }

    public String decode( String msg, int start, int end ) {
        if ( msg == null || msg.length() == 0 ) return msg;
        if ( start == -1 ) start = 0;
        if ( end == -1 ) end = msg.length()-1;
        StringBuffer result = new StringBuffer();
        int j = 0;
        for( int i=0; i<msg.length(); i++ ) {
            if ( i < start || i > end ) { 
                result.append( msg.charAt(i) );
            } else {
                for( j=0 ; j<perCharSet.length; j++ ) {
                    if( perCharSet[j] == msg.charAt( i ) ) {
                        result.append( originCharSet[j] );
                        break;
                    }
                }
                if( msg.charAt(i) == ' ' ) { 
                    logger.debug( "" , "", "Plugin", "enter space key by user.." );
                    result.append( ' ' );
                } else if( j == originCharSet.length ) result.append( '\0');
            }
        }
        return result.toString();
    }
    
    public String ext_decrypt( String enc ) {
    	
        logger.debug( "", "", "plugin", "#############막 들어온 enc ::  " + enc );
    	INISAFECore.CoreLogger( 4, "#############막 들어온 enc ::  " + enc );
    	
        // An empty string passes both checks and returns an empty result.
        if( enc == null ) return null;
    	
        // Each character travels as its own 24-character block, so any remainder means the value
        // cannot be split and nothing is decrypted.
        if( ( enc.length() > 0 ) && ( enc.length() % 24 > 0 ) ) {
            logger.error("", "", "1plugin", "확장 E2E 값의 길이가 올바르지 않아 복호화를 시도할 수 없습니다.(24의 배수가 되어야 함.) 길이 정보 : " + enc.length() );
            logger.error("", "", "2plugin", "전체 암호 메시지 : " + enc );
            return null;
        }
        
        logger.debug( "", "", "plugin", "enc value in ext_decrypt ::  " + enc );
        
        StringBuffer result = new StringBuffer();

        // i steps through the string 24 characters at a time and index counts blocks from 0, so
        // the block at i = 48 has index 2.
        for( int i=0, index=0 ; i<enc.length() ; i+=24, index++ ) {
            String tmpStr = enc.substring( i, i+24 );
            byte[] tmpArr = null;
            
            logger.debug( "", "", "plugin", "tempStr 24byte로 자른 값 ::  " + tmpStr );
            try {
                tmpArr = Base64Util.decode( tmpStr.getBytes() );
            } catch( Exception e ) {
                logger.error( "", "", "3plugin", "확장 E2E 값 중 " + (index) + " 번째 암호문의 Base64 Decoding 에 실패했습니다." );
                logger.error( "", "", "4plugin", "현재 암호 메시지 : " + tmpStr );
                // From here on, every failure returns the characters recovered before the failing
                // block rather than null.
                return result.toString();
            }
            
            try {
                try {
                    INICipher cipher = new INICipher();
                    // Each block is decrypted separately with the same session key and algorithm.
                    byte[] dec = cipher.Symmetric_decrypt( sessionKey, "dummyvalude".getBytes(), e2e_encrypt_alg, "SEED", tmpArr, "Lordara" );
                    logger.debug( "", "", "dec_plugin", "dec length :: " + dec.length );                
                    // 두 번째 바이트가 순서값과 일치하는지 확인
                    if( dec[1] == index ) {
                        // Only byte 0 is kept, widened to a char. A position mismatch stops
                        // decryption, so a dropped or reordered block truncates the result at that
                        // point.
                        result.append( ( char ) dec[0] );
                    } else {
                        logger.error( "", "", "4plugin", "확장 E2E 값 중 " + (index) + " 번째 암호문의 index 가 올바르지 않습니다. 복호화 index : " + dec[1] );
                        return result.toString();
                    }
                } catch ( NoSuchAlgorithmException ae ) {
                    logger.error("", "", "plugin", "[" + e2e_encrypt_alg + "] 알고리즘을 찾을 수 없습니다.");
                    return result.toString();
                } catch( Exception ex ) {
                    logger.error("", "", "5plugin", "확장 E2E 값을 복호화 하던 도중 오류가 발생했습니다." );
                    logger.error("", "", "6plugin", "전체 암호 메시지 : " + enc );
                    logger.error("", "", "7plugin", "암호 알고리즘 : [" + e2e_encrypt_alg + "]" );
                    logger.error("", "", "8plugin", "현재 암호 메시지 : " + tmpStr );
                    logger.error("", "", "9plugin", "E2E 세션 키 길이 : " + ( sessionKey == null ? 0 : sessionKey.length ));
                    return result.toString();
                }
            } catch( Exception e ) {
                // This outer catch receives exceptions thrown by the inner catch blocks
                // themselves, for example while they build or write log messages.
                logger.error("", "", "plugin", "확장 E2E 값 중 " + (index) + " 번째 암호문을 복호화 하는 도중 오류가 발생했습니다" );
                logger.error("", "", "plugin", "암호 알고리즘 : [" + e2e_encrypt_alg + "]" );
                logger.error("", "", "plugin", "전체 암호 메시지 : " + enc );
                logger.error("", "", "plugin", "현재 암호 메시지 : " + tmpStr );
                logger.error("", "", "plugin", "E2E 세션 키 길이 : " + ( sessionKey == null ? 0 : sessionKey.length ));
                return result.toString();
            }
        }
        logger.debug("", "", "##ext_decrypt", "복호화 결과 길이 ::  " + result.length());
        // Reached only when every block decoded, decrypted and matched its index.
        return result.toString();
    }
}
