package com.lorrirex.common.cipher;

import android.util.Base64;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The javax.crypto block ciphers AES, DES and DESede with PKCS5 padding: CBC mode when an IV is
 * given, otherwise ECB. A new javax Cipher is made for each call, so one instance may be shared
 * between threads.
 */
public class BlockCipher extends BaseCipher {
  private static final String CHARSET_NAME = "UTF-8";

  private final SecretKeySpec mKey;
  private final IvParameterSpec mIV;
  private final String mTransformation;

  public BlockCipher(CipherType type, byte[] key, byte[] iv) {
    super(type);
    mKey = new SecretKeySpec(fitKey(type, key), type.getName());
    mIV = iv == null ? null : new IvParameterSpec(iv);
    mTransformation = type.getName() + (iv == null ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding");
  }

  /**
   * DES takes 8 key bytes and DESede 24, so the key is cut or repeated to that length (a 16-byte
   * key gives DESede's K1 K2 K1); AES takes the key as it is (16, 24 or 32 bytes).
   */
  private static byte[] fitKey(CipherType type, byte[] key) {
    int length = type == CipherType.DES ? 8 : type == CipherType.DESede ? 24 : key.length;
    byte[] result = new byte[length];
    for(int i = 0; i < length; i++) {
      result[i] = key[i % key.length];
    }
    return result;
  }

  private Cipher create(int mode) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(mTransformation);
    if(mIV == null) {
      cipher.init(mode, mKey);
    } else {
      cipher.init(mode, mKey, mIV);
    }
    return cipher;
  }

  @Override
  public byte[] encrypt(byte[] content) throws GeneralSecurityException {
    return create(Cipher.ENCRYPT_MODE).doFinal(content);
  }

  @Override
  public byte[] encrypt(byte[] content, int offset, int len) throws GeneralSecurityException {
    return create(Cipher.ENCRYPT_MODE).doFinal(content, offset, len);
  }

  @Override
  public String encrypt(String content) throws GeneralSecurityException, UnsupportedEncodingException {
    return Base64.encodeToString(encrypt(content.getBytes(CHARSET_NAME)), Base64.DEFAULT);
  }

  @Override
  public byte[] decrypt(byte[] content) throws GeneralSecurityException {
    return create(Cipher.DECRYPT_MODE).doFinal(content);
  }

  @Override
  public byte[] decrypt(byte[] content, int offset, int len) throws GeneralSecurityException {
    return create(Cipher.DECRYPT_MODE).doFinal(content, offset, len);
  }

  @Override
  public String decrypt(String content) throws GeneralSecurityException, UnsupportedEncodingException {
    return new String(decrypt(Base64.decode(content, Base64.DEFAULT)), CHARSET_NAME);
  }
}
