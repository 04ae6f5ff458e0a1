package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * A cipher of one CipherType. The byte methods work on raw bytes; the String methods take and give
 * UTF-8 plain text and Base64 cipher text.
 */
public abstract class BaseCipher {

  private final CipherType mCipherType;

  public BaseCipher(CipherType cipherType) {
    mCipherType = cipherType;
  }

  public CipherType getCipherType() {
    return mCipherType;
  }

  public abstract byte[] encrypt(byte[] content) throws GeneralSecurityException;

  public abstract byte[] encrypt(byte[] content, int offset, int len) throws GeneralSecurityException;

  public abstract String encrypt(String content) throws GeneralSecurityException, UnsupportedEncodingException;

  public abstract byte[] decrypt(byte[] content) throws GeneralSecurityException;

  public abstract byte[] decrypt(byte[] content, int offset, int len) throws GeneralSecurityException;

  public abstract String decrypt(String content) throws GeneralSecurityException, UnsupportedEncodingException;
}
