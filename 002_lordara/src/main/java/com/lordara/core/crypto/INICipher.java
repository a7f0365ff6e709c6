package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherInputStream;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class INICipher extends CryptoVerification
{
    private int BUF_SIZE = 1024;

    /**
     * 대칭 알고리즘을 이용하여 암호화 하는 API
     * @param key [byte[]]
     * @param iv  [byte[]] iv 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param keyalg [String] 알고리즘 키에 해당하는 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 암호화 할 데이터
     * @return [byte[]] 암호화 결과값
     */
    public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, String keyalg, byte[] msg)throws Exception
    {
        return Symmetric_encrypt(key,iv,alg,keyalg,msg,LordaraProvider.NAME);
    }//Symmetric_encrypt(byte[], byte[], String,String, byte[])

    public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec ips, String alg, String keyalg, byte[] msg)throws Exception
    {
    	return Symmetric_encrypt(key,ips,alg,keyalg,msg,LordaraProvider.NAME);
    }
    
    /**
     * 대칭 알고리즘을 이용하여 데이터를 암호화 하는 API
     * @param key [byte[]]
     * @param ips [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param keyalg [String] 알고리즘 키에 해당하는 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 암호화 할 데이터
     * @return [byte[]] 암호화 결과값
     */
    public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec ips,String alg, String keyalg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyalg,provider);

        return Symmetric_encrypt(skey,ips,alg,msg,provider);
    }//Symmetric_encrypt(byte[], IvParamterSpec, String, String, byte[],String)


    /**
     * 대칭 알고리즘을 이용하여 데이터를 암호화 하는 API
     * 대칭 키 생성후 입력된 데이터를 암호화 한다.
     * @param key [byte[]]
     * @param iv  [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 암호화 할 데이터
     * @return [byte[]]    암호화 결과값
     */
    public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return Symmetric_encrypt(key,iv,alg,msg,LordaraProvider.NAME);
    }//Symmetric_encrypt(byte[], byte[], String, byte[])

    public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, byte[] msg,String provider)throws Exception
    {
        return Symmetric_encrypt(key,new IvParameterSpec(iv),alg,msg,provider);
    }//Symmetric_encrypt(byte[], byte[], String, byte[], String)
    
    public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec ips,String alg, byte[] msg)throws Exception
    {
    	return Symmetric_encrypt(key,ips,alg,msg,LordaraProvider.NAME);
    }
    
    /**
     * 대칭 알고리즘을 이용하여 데이터를 암호화 하는 API
     * 대칭 키 생성후 입력된 데이터를 암호화 한다.
     * @param key [byte[]]
     * @param ips [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 암호화 할 데이터
     * @return [byte[]]    암호화 결과값
     */
    public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec ips,String alg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,alg,provider);

        return Symmetric_encrypt(skey,ips,alg,msg,provider);
    }//Symmetric_encrypt(byte[], IvParamterSpec, String, byte[],String)

    public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, String keyalg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyalg,provider);

        return Symmetric_encrypt(skey,new IvParameterSpec(iv),alg,msg,provider);
    }//Symmetric_encrypt(byte[], byte[], String, String, byte[], String)

    /**
     * 대칭 알고리즘을 이용하여 데이터를 암호화 한다.
     * @param sKey [Key]
     * @param iv   [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 암호화 할 데이터
     * @return [byte[]]     암호화 결과값
     */
    public byte[] Symmetric_encrypt(Key sKey, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return Symmetric_encrypt(sKey,iv,alg,msg,LordaraProvider.NAME);
    }//Symmetric_encrypt(Key, byte[], String, byte[])

    public byte[] Symmetric_encrypt(Key sKey, byte[] iv, String alg, byte[] msg,String provider)throws Exception
    {
        return Symmetric_encrypt(sKey,new IvParameterSpec(iv),alg,msg,provider);
    }//Symmetric_encrypt(Key, byte[], String, byte[], String)

    public byte[] Symmetric_encrypt(Key sKey, IvParameterSpec ips,String alg, byte[] msg)throws Exception
    {
    	return Symmetric_encrypt(sKey, ips, alg, msg, LordaraProvider.NAME);
    }
    
    /**
     * 대칭 알고리즘을 이용하여 데이터를 암호화 한다.
     * @param sKey [Key]
     * @param ips  [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 암호화 할 데이터
     * @return [byte[]]     암호화 결과값
     */
    public byte[] Symmetric_encrypt(Key sKey, IvParameterSpec ips,String alg, byte[] msg,String provider)throws Exception
    {
        byte[] result = null;
        Cipher cipher = null;
        boolean ivFlag=true;// ivFlag = check IV mode or not
        try
        {
        	
            String symAlg = getConvertAlg(alg);

            cipher = Cipher.getInstance(symAlg, provider);
            
            ivFlag = checkCipherMode(alg);
            
            if(ivFlag)cipher.init(Cipher.ENCRYPT_MODE, sKey, ips);
            
            else cipher.init(Cipher.ENCRYPT_MODE,sKey);

            result = cipher.doFinal(msg);
        } catch (NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
            throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+alg);
        } catch (NoSuchPaddingException e)
        {
            int pos = alg.lastIndexOf("/");
            INISAFECore.CoreLogger(1,"지원하지 않는 패딩 형식입니다. (패딩: "+alg.substring(pos + 1)+")");
            throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
        } catch (NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
            throw new NoSuchProviderException("NoSuchProvider: "+provider);
        } catch (InvalidKeyException e)
        {
            INISAFECore.CoreLogger(1,"잘못된 암호화키 입니다.");
            throw new InvalidKeyException("InvalidKeyException : " + e.toString());
        } catch (InvalidAlgorithmParameterException e)
        {
            INISAFECore.CoreLogger(1,"잘못된 알고리즘 파라미터입니다. (알고리즘: "+alg+")");  //InvalidAlgorithmParameter : [alg]
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : " + e.toString());
        } catch (BadPaddingException e)
        {
            INISAFECore.CoreLogger(1,"패딩이 잘못되었습니다. 암/복호화 키쌍등이 맞는지 확인해주세요. ");
            throw new BadPaddingException("BadPaddingException : " + e.toString());
        } catch (IllegalBlockSizeException e)
        {
            INISAFECore.CoreLogger(1,"암호화 시 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
        } catch (IllegalStateException e)
        {
            INISAFECore.CoreLogger(1,"암호화 시 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new IllegalStateException("IllegalStateException : " + e.toString());            
        }

        return result;
    }//Symmetric_encrypt(Key, IvParameterSpec, String, byte[], String)

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey [byte[]]
     * @param iv   [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] sKey, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return Symmetric_decrypt(sKey,iv,alg,msg,LordaraProvider.NAME);
    }//Symmetric_decrypt(byte[], byte[], String, byte[])

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey [byte[]]
     * @param iv   [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] sKey, byte[] iv, String alg, byte[] msg,String provider)throws Exception
    {
        return Symmetric_decrypt(sKey,new IvParameterSpec(iv),alg,msg,provider);

    }//Symmetric_decrypt(byte[], byte[], String, byte[], String)

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey     [byte[]] 대칭키 데이터
     * @param iv       [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param keyalg   [String] 키 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] sKey, byte[] iv, String alg, String keyalg, byte[] msg)throws Exception
    {
        return Symmetric_decrypt(sKey,iv,alg,keyalg,msg,LordaraProvider.NAME);

    }//Symmetric_decrypt(byte[], byte[], String, String, byte[])

    public byte[] Symmetric_decrypt(byte[] sKey, byte[] iv, String alg, String keyalg, byte[] msg,String provider)throws Exception
    {
        return Symmetric_decrypt(sKey,new IvParameterSpec(iv),alg,keyalg,msg,provider);

    }

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey [byte[]]
     * @param ips   [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] sKey, IvParameterSpec ips, String alg, byte[] msg)throws Exception
    {
        return Symmetric_decrypt(sKey,ips,alg,msg,LordaraProvider.NAME);
    }

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param key      [byte[]] 대칭키 데이터
     * @param ips       [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param keyalg   [String] 키 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec ips, String alg, String keyalg, byte[] msg)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyalg);

        return Symmetric_decrypt(skey,ips,alg,msg,LordaraProvider.NAME);
    }//Symmetric_decrypt(byte[], IvParameterSpec, String, String, byte[])

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey [byte[]] 대칭키 데이터
     * @param ips   [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg  [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg  [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] sKey, IvParameterSpec ips, String alg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(sKey,alg,provider);

        return Symmetric_decrypt(skey,ips,alg,msg,provider);

    }//Symmetric_decrypt(byte[], IvParameterSpec, String, byte[], String)

    

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param key      [byte[]]
     * @param ips       [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param keyalg   [String] 키 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec ips, String alg, String keyalg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyalg,provider);

        return Symmetric_decrypt(skey,ips,alg,msg,provider);

    }//Symmetric_decrypt(byte[], IvParameterSpec, String, String, byte[], String)

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey     [Key]
     * @param iv       [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(Key sKey, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return  Symmetric_decrypt(sKey,iv,alg,msg,LordaraProvider.NAME);
    }

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey     [Key]
     * @param iv       [byte[]] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(Key sKey, byte[] iv, String alg, byte[] msg,String provider)throws Exception
    {
        return Symmetric_decrypt(sKey,new IvParameterSpec(iv),alg,msg,provider);
    }

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey     [Key]
     * @param ips       [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(Key sKey, IvParameterSpec ips, String alg, byte[] msg)throws Exception
    {

    	return Symmetric_decrypt(sKey,ips,alg,msg,LordaraProvider.NAME);
    }

    /**
     * 지정된 알고리즘으로 데이터를 복호화 한다.
     *
     * @param sKey     [Key]
     * @param ips       [IvParameterSpec] IV 값 (ECB Mode 일 경우 세팅하지 않아도 된다.)
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Symmetric_decrypt(Key sKey, IvParameterSpec ips, String alg, byte[] msg,String provider)throws Exception
    {
    	return doSymmetric(Cipher.DECRYPT_MODE,sKey,ips,alg,msg,provider);
    }

    /**
     * 대칭키 암/복호화 수행
     */
    public byte[] doSymmetric(int mode,Key sKey, IvParameterSpec ips, String alg, byte[] msg)throws Exception
    {
        return doSymmetric(mode,sKey,ips,alg, msg,LordaraProvider.NAME);
    }

    public byte[] doSymmetric(int mode,Key sKey, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return doSymmetric(mode,sKey,iv,alg, msg,LordaraProvider.NAME);
    }

    public byte[] doSymmetric(int mode,Key sKey, byte[] iv, String alg, byte[] msg,String provider)throws Exception
    {
        return doSymmetric(mode,sKey,new IvParameterSpec(iv),alg,msg,provider);
    }

    /**
     * 대칭키암/복호화 수행
     */
    public byte[] doSymmetric(int mode,Key sKey, IvParameterSpec ips, String alg, byte[] msg,String provider)throws Exception
    {
       byte[] result = null;
       Cipher cipher = null;
       boolean ivFlag=true;
       try
       {
           String symAlg = getConvertAlg(alg);

           cipher = Cipher.getInstance(symAlg, provider);
           
           ivFlag = checkCipherMode(alg);
           
           if(ivFlag)cipher.init(mode, sKey, ips);
           
           else cipher.init(mode,sKey);

           result = cipher.doFinal(msg);
       } catch (NoSuchAlgorithmException e)
       {
           INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
           throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+alg);
       } catch (NoSuchPaddingException e)
       {
           int pos = alg.lastIndexOf("/");
           INISAFECore.CoreLogger(1,"지원하지 않는 패딩 형식입니다. (패딩: "+alg.substring(pos + 1)+")");
           throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
       } catch (NoSuchProviderException e)
       {
           INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
           throw new NoSuchProviderException("NoSuchProvider: "+provider);
       } catch (InvalidKeyException e)
       {
           INISAFECore.CoreLogger(1,"잘못된 암호화키 입니다.");
           throw new InvalidKeyException("InvalidKeyException : " + e.toString());
       } catch (InvalidAlgorithmParameterException e)
       {
           INISAFECore.CoreLogger(1,"잘못된 암호화 파라미터 입니다. (알고리즘: "+alg+")");  //InvalidAlgorithmParameter : [alg]
           LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
           throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : " + e.toString());
       } catch (BadPaddingException e)
       {
           INISAFECore.CoreLogger(1,"패딩이 잘못되었습니다. 암/복호화 키쌍을 확인해주세요.");
           throw new BadPaddingException("BadPaddingException : " + e.toString());
       } catch (IllegalBlockSizeException e)
       {
           INISAFECore.CoreLogger(1,"암/복호화 시 오류가 발생했습니다.");
           LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
           throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
       } catch (IllegalStateException e)
       {
           INISAFECore.CoreLogger(1,"암/복호화 시 오류가 발생했습니다.");
           LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
           throw new IllegalStateException("IllegalStateException : " + e.toString());
          
       }
       return result;
    }//doSymmetric(int, Key, IvParameterSpec, String, byte[], String)

    
  
    /**
     * 비대칭 알고리즘을 이용해 암호화 하는 API
     *
     * @param key [Key] 인증서로부터 획득한 공개/개인키
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 암호화 할 데이터
     *
     * @return [byte[]] 암호화 결과값
     */
    public byte[] Asymmetric_encrypt(Key key, String alg, byte[] msg)throws Exception
    {
        return Asymmetric_encrypt(key,alg,null,msg,LordaraProvider.NAME);
    }//Asymmetric_encrypt(Key, String, byte[])

    public byte[] Asymmetric_encrypt(Key key, String alg, String hashAlg, byte[] msg)throws Exception
    {
        return Asymmetric_encrypt(key,alg,hashAlg,msg,LordaraProvider.NAME);
    }//Asymmetric_encrypt(Key, String, String, byte[])

    /**
     * 비대칭 알고리즘을 이용해 암호화 하는 API
     *
     * @param key      [Key] 인증서로부터 획득한 공개/개인키
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 암호화 할 데이터
     * @param provider [String] provider
     *
     * @return [byte[]] 암호화 결과값
     */
    public byte[] Asymmetric_encrypt(Key key, String alg, byte[] msg,String provider)throws Exception
    {
        return doAsymmetric(Cipher.ENCRYPT_MODE ,key,alg,null,msg,provider);
    }//Asymmetric_encrypt(Key, String, byte[],String)

    public byte[] Asymmetric_encrypt(Key key, String alg, String hashAlg, byte[] msg,String provider)throws Exception
    {
        return doAsymmetric(Cipher.ENCRYPT_MODE ,key,alg,hashAlg,msg,provider);
    }//Asymmetric_encrypt(Key, String, String, byte[],String)

    /**
     * 비대칭 알고리즘을 이용해 복호화 하는 API
     *
     * @param key [Key] 인증서로부터 획득한 공개/개인키
     * @param alg [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg [byte[]] 복호화 할 데이터
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Asymmetric_decrypt(Key key, String alg, byte[] msg)throws Exception
    {
        return Asymmetric_decrypt(key,alg,msg,LordaraProvider.NAME);
    }//Asymmetric_decrypt(Key, String, byte[])

    public byte[] Asymmetric_decrypt(Key key, String alg, String hashAlg, byte[] msg)throws Exception
    {
        return Asymmetric_decrypt(key,alg,hashAlg,msg,LordaraProvider.NAME);
    }//Asymmetric_decrypt(Key, String, String, byte[])

    /**
     * 비대칭 알고리즘을 이용해 복호화 하는 API
     *
     * @param key      [Key] 인증서로부터 획득한 공개/개인키
     * @param alg      [String] 알고리즘, 패딩, 블록 운영방식 지정(ex. SEED/CBC/PKCS5, AES/CBC/PKCS1 ...)
     * @param msg      [byte[]] 복호화 할 데이터
     * @param provider [String] provider
     *
     * @return [byte[]] 복호화 결과값
     */
    public byte[] Asymmetric_decrypt(Key key, String alg, byte[] msg,String provider)throws Exception
    {
        return doAsymmetric(Cipher.DECRYPT_MODE ,key,alg,null,msg,provider);
    }//Asymmetric_decrypt(Key, String, byte[],String)


    public byte[] Asymmetric_decrypt(Key key, String alg, String hashAlg, byte[] msg,String provider)throws Exception
    {
        return doAsymmetric(Cipher.DECRYPT_MODE ,key,alg,hashAlg,msg,provider);
    }//Asymmetric_decrypt(Key, String, String, byte[],String)

    /**
     * 비대칭 암/복호화 수행
     */
    public byte[] doAsymmetric(int mode,Key key, String alg,byte[] msg)throws Exception
    {
        return doAsymmetric(mode,key,alg,null,msg,LordaraProvider.NAME);
    }//doAsymmetric(int, Key, String, byte[])

    /**
     * 비대칭 암/복호화 수행
     */
    public byte[] doAsymmetric(int mode,Key key, String alg,String hashAlg,byte[] msg)throws Exception
    {
        return doAsymmetric(mode,key,alg,hashAlg,msg,LordaraProvider.NAME);
    }//doAsymmetric(int, Key, String, String, byte[])

    /**
     * 비대칭 암/복호화 수행
     */
    public byte[] doAsymmetric(int mode,Key key, String alg,String hashAlg,byte[] msg,String provider)throws Exception
    {
        byte[] result = null;
        Cipher cipher;
        try
        {
            cipher = Cipher.getInstance(alg,provider);
            if (hashAlg == null)
            {
                cipher.init(mode, key);
            } else
            {
                cipher.init(mode, key, new RSAOAEPParameterSpec(hashAlg, null));
            }

            result = cipher.doFinal(msg);
        } catch (NoSuchAlgorithmException e)
        {
        	INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
            throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+alg);
        } catch (NoSuchPaddingException e)
        {
            int pos = alg.lastIndexOf("/");
            INISAFECore.CoreLogger(1,"지원하지 않는 패딩 형식입니다. (패딩: "+alg.substring(pos + 1)+")");
            throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
        } catch (NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
            throw new NoSuchProviderException("NoSuchProvider: "+provider);
        } catch (InvalidKeyException e)
        {
            INISAFECore.CoreLogger(1,"잘못된 암호화키 입니다.");
            throw new InvalidKeyException("InvalidKeyException : " + e.toString());
        } catch (BadPaddingException e)
        {
            INISAFECore.CoreLogger(1,"패딩이 잘못되었습니다. ");
            throw new BadPaddingException("BadPaddingException : " + e.toString());
        } catch (IllegalBlockSizeException e)
        {
            INISAFECore.CoreLogger(1,"암/복호화 시 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
        } catch (IllegalStateException e)
        {
            INISAFECore.CoreLogger(1,"암/복호화 시 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new IllegalStateException("IllegalStateException : " + e.toString());

        }
        return result;
    }//doAsymmetric(int, Key, String, String, byte[], String)


    /**
     * stream 단위로 대칭키 암복호화 수행
     *
     * @param cipherMode [int]
     * @param bufferSize [int]
     * @param symmAlg    [String]
     * @param keyData    [byte[]]
     * @param ins        [InputStream]
     * @param outs       [OutputStream]
     */
    public void streamSymmetricCrypt(int cipherMode, int bufferSize, String symmAlg, byte[] keyData, InputStream ins, OutputStream outs)throws Exception
    {
        String symAlg = getConvertAlg(symmAlg);

        Cipher cipher = Cipher.getInstance(symAlg);
        SecretKey key = Symmetric_makeSessionKey(keyData, getSymmetricKeyAlg(symmAlg));

        // IV 가 필요한 운영 방식은 암호화 시 IV 를 암호문 앞에 쓰고, 복호화 시 앞에서 읽는다.
        if (!checkCipherMode(symAlg))
            cipher.init(cipherMode, key);
        else if (cipherMode == Cipher.ENCRYPT_MODE) {
            cipher.init(cipherMode, key);
            outs.write(cipher.getIV());
        } else {
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            new DataInputStream(ins).readFully(ivBytes);
            cipher.init(cipherMode, key, new IvParameterSpec(ivBytes));
        }

        byte[] inBuffer = new byte[bufferSize];
        byte[] outBuffer = new byte[cipher.getOutputSize(bufferSize)];

        int readed;
        while ((readed = ins.read(inBuffer)) != -1)
        {
            // update 부분에 대해선 예외처리하지 않는다.
            int outed = cipher.update(inBuffer, 0, readed, outBuffer, 0);

            outs.write(outBuffer, 0, outed);
        }// rof
        outs.write(cipher.doFinal());

    }//streamSymmetricCrypt(int, int, String, byte[], InputStream, OutputStream)

    // 대칭키 생성_사용자 키를 이용
    //**** 알고리즘은 SEED, ARIA, DES, DESede, AES, HMacSHA1 , HmacSHA256....
         //byte alg form : AES/ECB/PKCS5Padding ==> AES
    public SecretKey Symmetric_makeSessionKey(byte[] seckey, String alg, String provider)throws Exception
    {
        SecretKey sk = null;
        SecretKeyFactory secretFactory = null;
        String keyAlg = null;

        try
        {
            keyAlg = getSymmetricKeyAlg(alg);

            if (keyAlg == null)
            {
            	INISAFECore.CoreLogger(1,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
                throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
            }

            if (keyAlg.indexOf("ARIA") != -1)
            {
                int keySize = seckey.length;
                byte[] tmpKey = null;
                if (keyAlg.indexOf("128") != -1)
                {
                    if (keySize < 16)
                    {
                    	INISAFECore.CoreLogger(1,"InvalidKeySpecException : ARIA128의 키 길이는 최소 128bit 이상으로 설정하셔야 합니다.");//ARIA KEY Length must be set over 128bit
                        throw new InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 128bit");
                    }
                    tmpKey = new byte[16];
                    System.arraycopy(seckey, 0, tmpKey, 0, 16);
                } 
                else if (keyAlg.indexOf("192") != -1)
                {
                    if (keySize < 24)
                    {
                    	INISAFECore.CoreLogger(1,"InvalidKeySpecException : ARIA192의 키 길이는 최소 192bit 이상으로 설정하셔야 합니다.");
                        throw new InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 192bit");
                    }
                    tmpKey = new byte[24];
                    System.arraycopy(seckey, 0, tmpKey, 0, 24);
                } else if (keyAlg.indexOf("256") != -1)
                {
                    if (keySize < 32)
                    {
                    	INISAFECore.CoreLogger(1,"InvalidKeySpecException : ARIA256의 키 길이는 최소 256bit 이상으로 설정하셔야 합니다.");
                        throw new InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 256bit");
                    }
                    tmpKey = new byte[32];
                    System.arraycopy(seckey, 0, tmpKey, 0, 32);
                } else
                {
                    if (keySize < 16)
                    {
                    	INISAFECore.CoreLogger(1,"InvalidKeySpecException : ARIA128의 키 길이는 최소 128bit 이상으로 설정하셔야 합니다.");
                        throw new InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 128bit");
                    }
                    tmpKey = new byte[16];
                    System.arraycopy(seckey, 0, tmpKey, 0, 16);
                }
                seckey = tmpKey;
                keyAlg = "ARIA";
            }

            secretFactory = SecretKeyFactory.getInstance(keyAlg, provider);

            SecretKeySpec scretSpec = new SecretKeySpec(seckey, keyAlg);

            sk = secretFactory.generateSecret(scretSpec);

            return sk;
        } catch (NoSuchAlgorithmException e)
        {
        	INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
            throw new NoSuchAlgorithmException("NoSuchAlgorithmException : " + keyAlg);
        } catch (NoSuchProviderException e)
        {
        	INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
            throw new NoSuchProviderException("NoSuchProviderException : " + provider);
        } catch (InvalidKeySpecException e)
        {
            throw new InvalidKeySpecException("InvalidKeySpecException : " + e.toString());
        }
    }//Symmetric_makeSessionKey(byte[], String, String)

    // 대칭키 생성_사용자 키를 이용
    //**** 알고리즘은 SEED, ARIA, DES, DESede, AES
    //byte alg form : AES/ECB/PKCS5Padding ==> AES
    public SecretKey Symmetric_makeSessionKey(byte[] seckey, String alg)throws Exception
    {
        return Symmetric_makeSessionKey(seckey,alg,LordaraProvider.NAME);
    }//Symmetric_makeSessionKey(byte[], String)

    // 대칭키 생성 _ algorithm
    //**** 알고리즘은 SEED, ARIA, DES, DESede, AES
    //byte alg form : AES/ECB/PKCS5Padding ==> AES
    public SecretKey Symmetric_makeSessionKey(String alg)throws Exception
    {
        return Symmetric_makeSessionKey(alg,LordaraProvider.NAME);
    }//Symmetric_makeSessionKey(String)

    // 대칭키 생성 _ algorithm & provider
    //**** 알고리즘은 SEED, ARIA, DES, DESede, AES
    //byte alg form : AES/ECB/PKCS5Padding ==> AES
    public SecretKey Symmetric_makeSessionKey(String alg, String provider)throws Exception
    {
        SecretKey sKey = null;
        KeyGenerator keyGen = null;
        String keyAlg = null;

        try
        {
            keyAlg = getSymmetricKeyAlg(alg);

            if (keyAlg == null)
            {
            	INISAFECore.CoreLogger(1,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+alg+")");
                throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
            }
            
            keyGen = KeyGenerator.getInstance(keyAlg, provider);
            
            sKey = (SecretKey) keyGen.generateKey();
        } catch (NoSuchAlgorithmException e)
        {
        	INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
            throw new NoSuchAlgorithmException("No such Algorithm: " + alg);
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
            INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
            throw new NoSuchProviderException("No such provider: " + provider);
        } 

        return sKey;
    }//Symmetric_makeSessionKey(String, String)

    // 대칭키 생성_사용자 키사양을 이용 _ KeySpec
    // **** 알고리즘은 SEED, ARIA, DES, DESede, AES, HmacSHA1 ... 만 가능하다.
    //byte alg form : AES/ECB/PKCS5Padding ==> AES
    public SecretKey Symmetric_makeSessionKey(KeySpec keySpec, String alg)throws Exception
    {
        return Symmetric_makeSessionKey(keySpec,alg,LordaraProvider.NAME);
    }//Symmetric_makeSessionKey(KeySpec, String)

    public SecretKey Symmetric_makeSessionKey(KeySpec keySpec, String alg, String provider)throws Exception
    {
        SecretKey sKey = null;
        SecretKeyFactory keyFac;
        String keyAlg = null;

        try
        {
            keyAlg = getSymmetricKeyAlg(alg);

            if (keyAlg == null)
            {
            	INISAFECore.CoreLogger(1,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
                throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
            }
		   
            keyFac = SecretKeyFactory.getInstance(keyAlg, provider);

            sKey = keyFac.generateSecret(keySpec);

        } catch (NoSuchProviderException e)
        {
        	INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")");  //NoSuchProvider: [provider]
            throw new NoSuchProviderException("No such provider: " + provider);

        } catch (NoSuchAlgorithmException e)
        {
        	INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")");  //NoSuchAlgorithm: [alg]
            throw new NoSuchAlgorithmException("No such Algorithm: " + alg);
        } 

        return sKey;
    }


    /**
     * File을 암호화하기 위한 매소드
     *
     * @param sKey   [byte[]] 세션 키
     * @param iv     [byte[]] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg    [String] 암호화 알고리즘
     * @param keyAlg [String] 키 알고리즘
     * @param fis    [InputStream] 암호화 할 파일의 InputStream
     *
     * @return [byte[]] 암호화 결과 값
     */
    public byte[] doFileEncrypt(byte[] sKey, byte[] iv, String alg,String keyAlg,InputStream fis)throws Exception
    {
        return doFileEncrypt(sKey,iv,alg,keyAlg,fis,LordaraProvider.NAME);
    }//doFileEncrypt(byte[], byte[], String, String, InputStream)

    public byte[] doFileEncrypt(byte[] key, IvParameterSpec iv, String alg,String keyAlg,InputStream fis,String provider)throws Exception
    {
        String symAlg = getConvertAlg(alg);

        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyAlg,provider);

        return doFileEncrypt(skey,iv,symAlg,fis,provider);
    }//doFileEncrypt(byte[], IvParameterSpec, String, String, InputStream, String)


    public byte[] doFileEncrypt(byte[] sKey, byte[] iv, String alg, String keyAlg, InputStream fis, String provider)throws Exception
    {
        return doFileEncrypt(sKey,new IvParameterSpec(iv),alg,keyAlg,fis,provider);
    }

    /**
     * File을 암호화하기 위한 매소드
     *
     * @param sKey [byte[]] 세션 키
     * @param iv   [byte[]] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg  [String] 암호화 알고리즘
     * @param fis  [InputStream] 암호화 할 파일의 InputStream
     *
     * @return [byte[]] 암호화 결과 값
     */
    public byte[] doFileEncrypt(byte[] sKey, byte[] iv, String alg,InputStream fis)throws Exception
    {
        return doFileEncrypt(sKey,iv,alg,fis,LordaraProvider.NAME);
    }//doFileEncrypt(byte[], byte[], String, InputStream)

    public byte[] doFileEncrypt(byte[] key, byte[] iv, String alg, InputStream fis,String provider)throws Exception
    {
        String keyAlg = getSymmetricKeyAlg(alg);
        String symAlg = getConvertAlg(alg);

        SecretKey skey = null;

        if (keyAlg != null)
        {
            skey = Symmetric_makeSessionKey(key,keyAlg,provider);
        } else
        {
        	INISAFECore.CoreLogger(1,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+alg+")");
            throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist, check the algorithm value (Algoritm : " + alg + ")");
        }

        return doFileEncrypt(skey,iv,symAlg,fis,provider);
    }

    /**
     * File을 암호화하기 위한 매소드
     * @param sKey  [byte[]] 세션 키
     * @param ips [IvParameterSpec] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg   [String] 암호화 알고리즘
     * @param fis   [InputStream] 암호화 할 파일의 InputStream
     * @return [byte[]] 암호화 결과 값
     */
    public byte[] doFileEncrypt(byte[] sKey, IvParameterSpec ips, String alg,InputStream fis)throws Exception
    {
        return doFileEncrypt(sKey,ips,alg,fis,LordaraProvider.NAME);
    }

    /**
     * File을 암호화하기 위한 매소드
     * @param sKey  [byte[]] 세션 키
     * @param ips [IvParameterSpec] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg   [String] 암호화 알고리즘
     * @param fis   [InputStream] 암호화 할 파일의 InputStream
     * @return [byte[]] 암호화 결과 값
     */
    public byte[] doFileEncrypt(byte[] sKey, IvParameterSpec ips, String alg, InputStream fis, String provider)throws Exception
    {
        String keyAlg = getSymmetricKeyAlg(alg);

        SecretKey skey = null;

        if (keyAlg != null)
        {
            skey = Symmetric_makeSessionKey(sKey,keyAlg,provider);
        } else
        {
        	INISAFECore.CoreLogger(1,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+alg+")");
            throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist, check the algorithm value (Algoritm : " + alg + ")");
        }

        return doFileEncrypt(skey,ips,alg,fis,provider);
    }


    public byte[] doFileEncrypt(Key sKey, byte[] iv, String alg,InputStream fis)throws Exception
    {
        return doFileEncrypt(sKey,iv,alg,fis,LordaraProvider.NAME);
    }//doFileEncrypt(Key, byte[], String, InputStream)

    public byte[] doFileEncrypt(Key sKey,byte[] iv, String alg, InputStream fis,String provider)throws Exception
    {
        return doFileEncrypt(sKey,new IvParameterSpec(iv),alg,fis,provider);
    }

    /**
     * File을 암호화하기 위한 매소드
     *
     * @param sKey [Key] 세션 키
     * @param ips  [IvParameterSpec] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg  [String] 암호화 알고리즘
     * @param fis  [InputStream] 암호화 할 파일의 InputStream
     *
     * @return [byte[]] 암호화 결과 값
     */
    public byte[] doFileEncrypt(Key sKey, IvParameterSpec ips, String alg,InputStream fis)throws Exception
    {
    	return doFileEncrypt(sKey,ips,alg,fis,LordaraProvider.NAME);
    }
    
    
	public byte[] doFileEncrypt(Key sKey, IvParameterSpec ips, String alg, InputStream fis,String provider) throws Exception 
	{
		boolean ivFlag=checkCipherMode(alg);
		String symAlg = getConvertAlg(alg);
		byte[] encryptBytes = null;
		byte[] readBuf = new byte[BUF_SIZE];
		Cipher cipher = null;
		ByteArrayOutputStream encryptOut = new ByteArrayOutputStream();

		cipher = Cipher.getInstance(symAlg,provider);

		if(ivFlag)cipher.init(Cipher.ENCRYPT_MODE,sKey,ips);
        else cipher.init(Cipher.ENCRYPT_MODE,sKey);

		int readCnt = 0;
		while ((readCnt = fis.read(readBuf)) != -1) 
		{
			byte[] newByte = new byte[readCnt];
			System.arraycopy(readBuf, 0, newByte, 0, readCnt);
			encryptBytes = cipher.update(readBuf, 0, readCnt);
			if (encryptBytes != null) encryptOut.write(encryptBytes);
		}
		encryptBytes = cipher.doFinal();
		if (encryptBytes != null) encryptOut.write(encryptBytes);
		return encryptOut.toByteArray();

	}//doFileEncrypt(Key, IvParameterSpec, String, InputStream, String)

    /**
     * 대용량 데이터를 설정한 버퍼 사이즈에 맞게 암호화 처리를 함.
     *
     *  @param  key         [byte[]]
     *  @param  ips         [IvParameterSpec]
     *  @param  bufferSize  [int] 버퍼 사이즈
     *  @param  alg         [String] 암호화 알고리즘
     *  @param  keyAlg      [String] 키 알고리즘, 패딩 블록 운영
     *  @param  msg         [byte[]] 암호화 대상 데이터
     *
     *  @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(byte[] key, IvParameterSpec ips, int bufferSize, String alg, String keyAlg, byte[] msg)throws Exception
    {
        return bufferEncrypt(key,ips,bufferSize,alg,keyAlg,msg,LordaraProvider.NAME);
    }

    /**
     * 대용량 데이터를 기본(1024)된 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key    [key]
     * @param iv     [byte[]] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg    [String] 암호화 알고리즘
     * @param keyAlg [String] 키 알고리즘
     * @param msg    [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(byte[] key, byte[] iv, String alg, String keyAlg, byte[] msg)throws Exception
    {
        return bufferEncrypt(key,new IvParameterSpec(iv),alg,keyAlg,msg);
    }

    /**
     * 대용량 데이터를 기본(1024)된 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key    [key]
     * @param ips     [IvParameterSpec] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg    [String] 암호화 알고리즘
     * @param keyAlg [String] 키 알고리즘
     * @param msg    [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(byte[] key, IvParameterSpec ips, String alg, String keyAlg, byte[] msg)throws Exception
    {
        return bufferEncrypt(key,ips,alg,keyAlg,msg,LordaraProvider.NAME);
    }

    public byte[] bufferEncrypt(byte[] key, IvParameterSpec ips, String alg, String keyAlg, byte[] msg,String provider)throws Exception
    {
        return bufferEncrypt(key,ips,BUF_SIZE,alg,keyAlg,msg,provider);
    }

    public byte[] bufferEncrypt(byte[] key, IvParameterSpec ips, int bufferSize, String alg, String keyAlg, byte[] msg,String provider)throws Exception
    {
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key,keyAlg,provider);

        return bufferEncrypt(skey,ips,bufferSize,alg,msg,provider);
    }

    /**
     * 기본(1024) 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key        [key]
     * @param iv         [byte] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg        [String] 암호화 알고리즘
     * @param msg        [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(Key key, byte[] iv, String alg, byte[] msg)throws Exception
    {
        return bufferEncrypt(key,new IvParameterSpec(iv),alg,msg);
    }

    /**
     * 기본(1024) 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key        [key]
     * @param ips         [IvParameterSpec] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param alg        [String] 암호화 알고리즘
     * @param msg        [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(Key key, IvParameterSpec ips, String alg, byte[] msg)throws Exception
    {
    	return bufferEncrypt(key, ips, BUF_SIZE, alg, msg, LordaraProvider.NAME);
    }

    /**
     * 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key        [key]
     * @param iv         [byte] IV 값 (ECB Mode 일때는 입력하지 않아도 됨)
     * @param bufferSize [int]    버퍼 사이즈
     * @param alg        [String] 암호화 알고리즘
     * @param msg        [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(Key key, byte[] iv, int bufferSize, String alg, byte[] msg,String provider)throws Exception
    {
        return bufferEncrypt(key,new IvParameterSpec(iv),bufferSize,alg,msg,provider);
    }

    /**
     * 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key        [key]
     * @param ips        [IvParameterSpec]
     * @param bufferSize [int]    버퍼 사이즈
     * @param alg        [String] 암호화 알고리즘
     * @param msg        [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(Key key, IvParameterSpec ips, int bufferSize, String alg, byte[] msg)throws Exception
    {
        return bufferEncrypt(key,ips,bufferSize,alg,msg,LordaraProvider.NAME);
    }

    /**
     * 버퍼 사이즈에 맞게 암호화 처리 함.
     *
     * @param key        [key]
     * @param ips        [IvParameterSpec]
     * @param bufferSize [int]    버퍼 사이즈
     * @param alg        [String] 암호화 알고리즘
     * @param msg        [byte[]] 암호화 대상 데이터
     *
     * @return [byte[]] 암호화 결과
     */
    public byte[] bufferEncrypt(Key key, IvParameterSpec ips, int bufferSize, String alg, byte[] msg,String provider)throws Exception
    {
        byte[] byEncData = null;
        Cipher cipher = null;

        try
        {
            String symAlg = getConvertAlg(alg);

            cipher = Cipher.getInstance(symAlg, provider);

            cipher.init(Cipher.ENCRYPT_MODE, key, ips);

            int iBufSize = bufferSize;          // 암호화 버퍼 사이즈
            int iEncDataSize;                   // 암호화된 데이터 길이(CBC 모드인 경우 패딩 처리 고려)
            iEncDataSize = cipher.getOutputSize(msg.length);

            byEncData = new byte[iEncDataSize];

            int iPicker = 0;
            int iPickerOfOut = 0;
            if (iBufSize < msg.length)
            {
                try
                {
                    do
                    {
                        iPickerOfOut += cipher.update(msg, iPicker, iBufSize, byEncData, iPickerOfOut);
                        iPicker += iBufSize;
                    } while (iPicker < msg.length - iBufSize);
                } catch (Exception ex)
                {
                    // 위에서 처리된 에러를 반환한다.
                    throw new Exception(ex.toString());
                }
            }

            // 마지막 사이클에서만 doFinal을 수행한다.
            cipher.doFinal(msg, iPicker, msg.length - iPicker, byEncData, iPickerOfOut);

            return byEncData;

        } catch (Exception e)
        {
            throw new Exception(e.toString());
        }
    }//bufferEncrypt(Key, IvParameterSpec, int, String, byte[], String)

    

    /**
     * 암호화된 데이터 길이(CBC 모드인 경우 패딩 처리 고려) 반환
     *
     * @param alg [String]
     * @param sKey [javax.crypto.SecretKey]
     * @param iv [byte[]]
     * @param inputLen
     * @return  int 암호화된 데이터 길이
     */
    public int getOutputSize(String alg, javax.crypto.SecretKey sKey, byte[] iv, int inputLen) throws Exception
    {
        return getOutputSize(alg,LordaraProvider.NAME,sKey,iv,inputLen);

    }//getOutputSize(String, SecretKey, byte[], int)

    /**
     * 암호화된 데이터 길이(CBC 모드인 경우 패딩 처리 고려) 반환
     *
     * @param alg      [String]
     * @param provider [String] provider
     * @param sKey     [javax.crypto.SecretKey]
     * @param iv       [byte[]]
     * @param inputLen
     *
     * @return [int] 암호화된 데이터 길이
     */
    public int getOutputSize(String alg, String provider, javax.crypto.SecretKey sKey, byte[] iv, int inputLen)throws Exception
    {
        int result = 0;
        Cipher cipher;
        try
        {

            String symAlg = getConvertAlg(alg);

            cipher = Cipher.getInstance(symAlg, provider);

            IvParameterSpec ips = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, sKey, ips);

            result = cipher.getOutputSize(inputLen);

        } 
        catch (NoSuchPaddingException e)
        {
            int pos = alg.lastIndexOf("/");
            INISAFECore.CoreLogger(1,"지원하지 않는 패딩 형식입니다. (패딩: "+alg.substring(pos+1)+")"); //NoSuchPadding
            throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
        } 
        catch(NoSuchAlgorithmException e)
        {
        	INISAFECore.CoreLogger(1,"지원하지 않는 알고리즘 입니다. (알고리즘: "+alg+")"); //NoSuchAlgorithm
        	throw new NoSuchAlgorithmException("NoSuchAlgorithmException : " + e.toString());
        }
        
        catch (NoSuchProviderException e)
        {
        	INISAFECore.CoreLogger(1,"provider를 찾을 수 없습니다. (provider: "+provider+")"); //NoSuchProvider: [provider]
            throw new NoSuchProviderException("NoSuchProviderException : " + e.toString());
        } catch (InvalidKeyException e)
        {
            INISAFECore.CoreLogger(1,"잘못된 암호화키 입니다.");
            throw new InvalidKeyException("InvalidKeyException : " + e.toString());
        } catch (IllegalStateException e)
        {
        	LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new IllegalStateException("IllegalStateException : " + e.toString());
        }
        return result;
    }//getOutputSize(String, String, SecretKey, byte[], int)

    /**
     * 알고리즘으로 부터 SecretKey 알고리즘 얻기
     *
     * @param alg [String]
     *
     * @return [String] 대칭키에 해당하는 알고리즘
     */
    public String getSymmetricKeyAlg(String alg)
    {
        // NossuchAlgorithm이 발생 하면 호출부에서 처리하기때문에 throw를 추가하지 않는다..
        String keyAlg;
        keyAlg = null;
        if ((alg != null) && (!alg.equals("")))
        {
            if (alg.indexOf("/") > -1)
            {
                int i = alg.indexOf("/");
                if (i == -1) i = alg.length();
                keyAlg = alg.substring(0, i);
            } else keyAlg = alg;

            return keyAlg;
        } else
        {
            return null;
        }
    }//getSymmetricKeyAlg(String)

    /**
     * 알고리즘으로 부터 변정된 알고리즘 얻기
     *
     * @param alg [String]
     *
     * @return
     */
    public String getConvertAlg(String alg)
    {
        String convalg = null;
        if (alg.indexOf("ARIA") != -1)
        {
            int i = alg.indexOf("/");
            if (i == -1) i = alg.length();
            convalg = "ARIA" + alg.substring(i, alg.length());
        } else convalg = alg;

        return convalg;
    }
    /*
     * Returns true when the block mode given in alg needs an IV.
     */
    private boolean checkCipherMode(String alg){
    	boolean ivFlag=false;
        int i=0,m=0;
        String mode = null;
        
        i = alg.indexOf("/");
        if(i>0){
			 m = alg.indexOf("/", i+1);
			 if(m>0) mode = alg.substring(i+1, m);
			 else mode = alg.substring(i+1);
        }
		if( mode!=null && (mode.equalsIgnoreCase("CBC")
        		||mode.equalsIgnoreCase("CFB")
        			||mode.equalsIgnoreCase("CFB16")
        				||mode.equalsIgnoreCase("CFB32")
        					||mode.equalsIgnoreCase("CFB64")
        						||mode.equalsIgnoreCase("CFB128")
				||mode.equalsIgnoreCase("OFB")
				|| mode.equalsIgnoreCase("OFB16")
				|| mode.equalsIgnoreCase("OFB32")
				|| mode.equalsIgnoreCase("OFB64")
				|| mode.equalsIgnoreCase("OFB128"))) 
				
        	ivFlag=true;
	    return ivFlag;
    }

    
    /***************** raw 패스워드 데이터를 암호화 하기위한 default 파라미터값*/
    //IV Value for Password Encryption
    private byte[] iv = {0x00, (byte) 0x88, (byte) 0xE0, 0x09, 0x5F, 0x02, (byte) 0xF0, 0x30, (byte) 0xFC, 0x20, 0x00, (byte) 0xFF, (byte) 0xCF, (byte) 0xAE, 0x7F, 0x1F};
    //Secret Key for Password Encryption
    private byte[] sk = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};




    /**
     * password( raw value )를 암호화하는 메소드
     *
     * @param msg     [String] 암호화할 데이터
     * @param algName [String] 암호화 알고리즘
     * @param key     [byte[]] 암호화 키
     * @param ips     [byte[]] 암호화 IV 값
     *
     * @return [byte[]] Password Encrypt의 결과 값
     *
     * @throws INICoreException the exception class for INICore
     */
    public byte[] doPassword_encrypt(String msg, String algName, byte[] key, byte[] ips) throws INICoreException
    {
        try
        {
            String enddata1 = "";
            String systime = "";

            String symAlg = getConvertAlg(algName);
            systime = System.currentTimeMillis() + "1234561";
            SecretKey skey = Symmetric_makeSessionKey(key, "SEED");
            enddata1 = systime + msg;
            return Base64Util.encode(Symmetric_encrypt(skey, ips, symAlg, enddata1.getBytes()));
        } catch (Exception e) {
            INISAFECore.CoreLogger(1,"패스워드 암호화 중 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password encryption. " + e.toString());
        } //catch
    }//doPassword_encrypt(String, String, byte[], byte[])

    /**
     * 기본 암호용 데이터로 패스워드를 암호화 한다. (default key, iv 사용)
     *
     * @param msg     [String] 암호화할 데이터
     * @param algName [String] 암호화 알고리즘(ALG_SEED_CBC or ALG_ARIA_CBC )
     *
     * @return [byte[]] Password Encrypt의 결과 값
     *
     * @throws INICoreException the exception class for INICore
     */
    public byte[] doPassword_encrypt(String msg, String algName) throws INICoreException
    {
        try
        {
            String symAlg = getConvertAlg(algName);

            return doPassword_encrypt(msg, symAlg, sk, iv);

        } catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password encryption. " + e.toString());
        }
    }//doPassword_encrypt(String, String)

    /**
     * password( raw value )를 복호화하는 메소드
     *
     * @param encryptedPW [byte[]] password
     * @param algName     [String] 암호화 알고리즘
     * @param key         [byte[]] 암호화 키
     * @param ips         [byte[]] 암호화 IV 값
     *
     * @return [byte[]] Password Decrypt의 결과 값
     *
     * @throws INICoreException the exception class for INICore
     */
    public byte[] doPassword_decrypt(byte[] encryptedPW, String algName, byte[] key, byte[] ips) throws INICoreException
    {
        byte[] decryptedpw = null;
        try
        {
            String symAlg = getConvertAlg(algName);
            decryptedpw = Symmetric_decrypt(key, ips, symAlg, encryptedPW);
            return decryptedpw;
        } catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password decryption. " + e.toString());
        }
    }//doPassword_decrypt(byte[], String, byte[], byte[])

    /**
     * 기본 IV로 패스워드를 복호화 한다.
     *
     * @param encryptedPW [byte[]] password
     * @param algName     [String] 암호화 알고리즘(ALG_SEED_CBC or ALG_ARIA_CBC )
     * @param key         [byte[]] 암호화 키
     *
     * @return [byte[]] Password Decrypt의 결과 값
     *
     * @throws INICoreException the exception class for INICore
     */
    public byte[] doPassword_decrypt(byte[] encryptedPW, String algName, byte[] key) throws INICoreException
    {
        byte[] decryptedpw = null;
        try
        {
            String symAlg = getConvertAlg(algName);
            decryptedpw = doPassword_decrypt(encryptedPW, symAlg, key, iv);
            return decryptedpw;
        } catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password decryption. " + e.toString());
        }
    }//doPassword_decrypt(byte[], String, byte[])

    /**
     * 기본 암호용 데이터로 패스워드를 복호화 한다. (default key, iv 사용)
     *
     * @param encryptedPW [byte[]] password
     * @param algName     [String] 암호화 알고리즘(ALG_SEED_CBC or ALG_ARIA_CBC )
     *
     * @return [byte[]] Password Decrypt의 결과 값
     *
     * @throws INICoreException the exception class for INICore
     */
    public byte[] doPassword_decrypt(byte[] encryptedPW, String algName) throws INICoreException
    {
        byte[] decryptedpw = null;
        try
        {
            String symAlg = getConvertAlg(algName);
            decryptedpw = doPassword_decrypt(encryptedPW, symAlg, sk, iv);
            return decryptedpw;

        } catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password decryption. " + e.toString());
        }
    }//doPassword_decrypt(byte[], String)

    // Iteration count is fixed; interation and cipherMode are not used.
    public InputStream createPKBDF1CipherStream(byte[] salt,String password,String saltHashAlgorithm,int interation,int cipherMode,String symmAlgorithm,InputStream sourceStream)throws INICoreException
    {
        try
        {
        	PKCS5Manager p5man = new PKCS5Manager();

        	byte[] key = p5man.createDerivedKey1(salt, password, saltHashAlgorithm, 5139);

        	String keyAlg = getSymmetricKeyAlg(getConvertAlg(symmAlgorithm));

        	Cipher cipher = Cipher.getInstance(getConvertAlg(symmAlgorithm));

        	SecretKeyFactory skf = SecretKeyFactory.getInstance(keyAlg);
        	SecretKey skey = skf.generateSecret(new SecretKeySpec(key, keyAlg));

        	cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(salt));

        	return new CipherInputStream(sourceStream, cipher);

        }
        catch (Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
            throw new INICoreException("an error occurred during the password decryption. " + e.toString());
        }
    }
    
    public InputStream createPKBDF2CipherStream(byte[] salt,String password,String saltHashAlgorithm,int interation,int cipherMode,String symmAlgorithm,InputStream sourceStream)throws INICoreException
    {
    	try
    	{
    		PKCS5Manager p5man = new PKCS5Manager();
    		int len=getSymKeySize(symmAlgorithm);
    		byte[] key = p5man.createDerivedKey2(salt, password, saltHashAlgorithm, 5139,len);
    		String symAlg = getConvertAlg(symmAlgorithm);
    		Cipher cipher = Cipher.getInstance(symAlg);
    		SecretKey skey = Symmetric_makeSessionKey(key,symmAlgorithm);
    		cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(salt));
    		return new CoreCipherInputStream(sourceStream, cipher);
    	}
    	catch (Exception e)
    	{
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
    		throw new INICoreException("an error occurred during the password decryption. " + e.toString());
    	}
    }
    
    /*Check Secretkey length(byte). can't access the INICipherspec-info*/
    public int getSymKeySize(String alg){
    	if(alg.indexOf("ARIA")>-1){
    		if(alg.indexOf("128")>-1) return 16;
    		else if(alg.indexOf("192")>-1) return 24;
    		else if(alg.indexOf("256")>-1) return 32;
    		else return 16;
    	}
    	return 16;
    }

}//INICipher
