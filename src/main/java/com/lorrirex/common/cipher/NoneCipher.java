/*
 * Identity cipher for CipherType.None: every encrypt and decrypt hands its input back, so callers
 * can treat "no encryption" like any other BaseCipher.
 */
package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

import java.util.Arrays;

/**
 * CipherType.None: gives the content back unchanged.
 */
public class NoneCipher extends BaseCipher {

  public NoneCipher() {
    super(CipherType.None);
  }

  @Override
  public byte[] encrypt(byte[] content) {
    return content;
  }

  @Override
  public byte[] encrypt(byte[] content, int offset, int len) {
    // The ranged forms return a new array holding only content[offset, offset+len); for example,
    // offset 2 and len 3 copy bytes 2 to 4.
    return Arrays.copyOfRange(content, offset, offset + len);
  }

  @Override
  public String encrypt(String content) {
    return content;
  }

  @Override
  public byte[] decrypt(byte[] content) {
    return content;
  }

  @Override
  public byte[] decrypt(byte[] content, int offset, int len) {
    return Arrays.copyOfRange(content, offset, offset + len);
  }

  @Override
  public String decrypt(String content) {
    return content;
  }
}
