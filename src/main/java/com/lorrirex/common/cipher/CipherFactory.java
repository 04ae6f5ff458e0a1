package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

import java.nio.charset.Charset;

public class CipherFactory {
  private static final Charset CHARSET = Charset.forName("UTF-8");

  /**
   * The key's UTF-8 bytes key the cipher; the block ciphers run in ECB mode.
   */
  public static BaseCipher getCipher(CipherType type, String key) {
    return getCipher(type, key.getBytes(CHARSET), null);
  }

  /**
   * SHIFT shifts by the key's first byte; AES, DES and DESede run in CBC mode when iv is given;
   * None gives the content back unchanged.
   */
  public static BaseCipher getCipher(CipherType type, byte[] key, byte[] iv) {
    switch (type) {
      case SHIFT:
        return new ShiftCipher(key[0]);
      case AES:
      case DES:
      case DESede:
        return new BlockCipher(type, key, iv);
      default:
        return new NoneCipher();
    }
  }
}
