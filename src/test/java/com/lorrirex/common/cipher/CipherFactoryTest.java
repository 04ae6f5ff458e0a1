/*
 * Runs each CipherType through two ciphers: one from this package's factory, built from a text
 * key, and one from the packet factory, built from the packet key and the type's default IV. Each
 * must round-trip a string, a whole byte array and a byte range. ShiftCipher is checked on its
 * own.
 */
package com.lorrirex.common.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorrirex.common.enums.CipherType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherFactoryTest {
    @Test
    public void everyCipherTypeRoundTripsTextAndByteRanges() throws Exception {
        String text = "{\"user\":\"张三\",\"id\":\"42\"}";
        byte[] bytes = text.getBytes("UTF-8");
        byte[] packetKey = com.lorrirex.common.cc.data.worker.CipherFactory.getDefaultSecretKey(CipherType.AES);
        for (CipherType type : CipherType.values()) {
            byte[] iv = com.lorrirex.common.cc.data.worker.CipherFactory.getDefaultIV(type);
            BaseCipher[] ciphers = {
                    CipherFactory.getCipher(type, "LANYOUAPLANYOUAP"),
                    com.lorrirex.common.cc.data.worker.CipherFactory.createCipher(type, packetKey, iv) };
            for (BaseCipher cipher : ciphers) {
                assertEquals(type, cipher.getCipherType());
                String secret = cipher.encrypt(text);
                // None is expected to leave the text as it is, so only the other types must
                // produce different output.
                if (type != CipherType.None)
                    assertNotEquals(type.getName(), text, secret);
                assertEquals(text, cipher.decrypt(secret));

                // Encrypts the 10 bytes from offset 3, then decrypts them from offset 2 of a
                // padded array, so both range overloads must honour offset and length.
                byte[] sealed = cipher.encrypt(bytes, 3, 10);
                byte[] framed = new byte[sealed.length + 4];
                System.arraycopy(sealed, 0, framed, 2, sealed.length);
                assertArrayEquals(Arrays.copyOfRange(bytes, 3, 13), cipher.decrypt(framed, 2, sealed.length));
                assertArrayEquals(bytes, cipher.decrypt(cipher.encrypt(bytes)));
            }
        }
        ShiftCipher shift = new ShiftCipher((byte) 5);
        // A shift of 5 adds 5 to each byte, so 1 and 2 become 6 and 7.
        assertArrayEquals(new byte[] { 6, 7 }, shift.encrypt(new byte[] { 1, 2 }));
        assertEquals(text, shift.decrypt(shift.encrypt(text)));
    }
}
