/*
 * Checks that each enum's code lookup returns the constant whose value() gives that code, that
 * FileType also maps extensions back, and that unknown codes fall back to a default constant
 * instead of failing.
 */
package com.lorrirex.common.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumLookupTest {
    @Test
    public void everyCodeMapsBackAndUnknownCodesFallBack() {
        for (FileType t : FileType.values()) {
            assertEquals(t, FileType.valueOf(t.value()));
            assertEquals(t, FileType.extensionOf(t.extension()));
        }
        // These valueOf overloads take codes, not the constant names that Enum's valueOf(String)
        // takes.
        for (CipherType t : CipherType.values()) assertEquals(t, CipherType.valueOf(t.value()));
        for (DeviceCategory t : DeviceCategory.values()) assertEquals(t, DeviceCategory.valueOf(t.value()));
        for (FileCategory t : FileCategory.values()) assertEquals(t, FileCategory.valueOf(t.value()));
        for (MiusSpeed t : MiusSpeed.values()) assertEquals(t, MiusSpeed.valueOf(t.value()));

        // extensionOf ignores case but needs the leading dot; "mp4" and null both give Unknown.
        assertEquals(FileType.MP4, FileType.extensionOf(".MP4"));
        assertEquals(FileType.Unknown, FileType.extensionOf("mp4"));
        assertEquals(FileType.Unknown, FileType.extensionOf(null));
        assertEquals(FileType.Unknown, FileType.valueOf(500));
        assertEquals(CipherType.None, CipherType.valueOf((byte) 9));
        assertEquals(DeviceCategory.None, DeviceCategory.valueOf((byte) 3));
        assertEquals(FileCategory.Other, FileCategory.valueOf((byte) 4));
        assertEquals(MiusSpeed.Unknow, MiusSpeed.valueOf(7));
    }
}
