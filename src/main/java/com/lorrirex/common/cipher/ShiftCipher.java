/*
 * Implements a byte-wise additive cipher of the SHIFT type: encryption adds one fixed signed shift
 * to every byte and decryption subtracts it. Each decrypt overload undoes the encrypt overload of
 * the same shape when both use the same shift. The byte-array overloads work on raw bytes. The
 * String overloads go through UTF-8 and Base64, so decrypt(String) expects text that
 * encrypt(String) produced.
 */
package com.lorrirex.common.cipher;

import android.util.Base64;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ShiftCipher extends BaseCipher {

  /**
   * Amount added to each byte. The no-argument constructor leaves it at 0, so every method then
   * returns an unchanged copy of its input, with strings still Base64 wrapped.
   */
  private  byte mShift = 0;

  public ShiftCipher() {
    super(CipherType.SHIFT);
  }

  public ShiftCipher(byte shiftBits){
    super(CipherType.SHIFT);
     mShift = shiftBits;
  }
  @Override
  public  byte[] encrypt(byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
      IllegalBlockSizeException, BadPaddingException {
    // A null array is rejected, while an empty array gives an empty result.
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    byte[] result = new byte[content.length];
    for(int i = 0; i < result.length; i++) {
      // The sum is computed as an int and cast back, so it wraps modulo 256. For example, 127 + 3
      // = 130 becomes -126, and decrypt gives -126 - 3 = -129, which wraps back to 127.
      result[i] = (byte) (content[i] + mShift);
    }
    return result;
  }

  @Override
  public  byte[] encrypt(byte[] content, int offset, int len) throws InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException,
      IllegalBlockSizeException, BadPaddingException {
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    if(offset < 0) {
      throw new IllegalArgumentException("offset < 0");
    }
    if(len < 0) {
      throw new IllegalArgumentException("len < 0");
    }
    // The slice must fit inside the array. With length 10, offset 8 and len 3, the end is 11,
    // which is greater than 10, so the call throws.
    if(content.length < (offset + len)) {
      throw new IllegalArgumentException("content.length < offset + len, content.length: " + content.length
          + ", offset: " + offset + ", len: " + len);
    }
    // Only the selected slice is returned, reindexed from 0, so the result is len bytes long and
    // not a full-size copy.
    byte[] result = new byte[len];
    for(int i = 0; i < len; i++) {
      result[i] = (byte) (content[offset + i] + mShift);
    }
    return result;
  }

  @Override
  public  String encrypt(String content) throws NoSuchAlgorithmException, NoSuchPaddingException,
      UnsupportedEncodingException, InvalidKeyException,
      IllegalBlockSizeException,
      BadPaddingException {
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    byte[] buffer = content.getBytes("UTF-8");
    int len = buffer.length;
    byte[] result = new byte[len];
    for(int i = 0; i < len; i++) {
      result[i] = (byte) (buffer[i] + mShift);
    }
    // Base64 turns the shifted bytes, which need not be valid UTF-8, into plain text that can
    // travel as a string.
    return Base64.encodeToString(result,
        Base64.DEFAULT);
  }

  @Override
  public  byte[] decrypt(byte[] content) throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    byte[] result = new byte[content.length];
    for(int i = 0; i < result.length; i++) {
      result[i] = (byte) (content[i] - mShift);
    }
    return result;
  }

  @Override
  public  byte[] decrypt(byte[] content, int offset, int len) throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    if(offset < 0) {
      throw new IllegalArgumentException("offset < 0");
    }
    if(len < 0) {
      throw new IllegalArgumentException("len < 0");
    }
    if(content.length < (offset + len)) {
      throw new IllegalArgumentException("content.length < offset + len, content.length: " + content.length
          + ", offset: " + offset + ", len: " + len);
    }
    byte[] result = new byte[len];
    for(int i = 0; i < len; i++) {
      result[i] = (byte) (content[offset + i] - mShift);
    }
    return result;
  }

  @Override
  public  String decrypt(String content) throws NoSuchAlgorithmException,
      NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
      UnsupportedEncodingException {
    if(content == null) {
      throw new IllegalArgumentException("content is null");
    }
    // Reverses encrypt(String) step by step: Base64 decode with the same flag, subtract the shift,
    // then read the bytes as UTF-8.
    byte[] buffer = Base64.decode(content, Base64.DEFAULT);
    int len = buffer.length;
    byte[] result = new byte[len];
    for(int i = 0; i < len; i++) {
      result[i] = (byte) (buffer[i] - mShift);
    }
    return new String(result, "UTF-8");
  }

}
