/*
 * Checks that a frame from DataProcess.buildProtocol round-trips: dataVerify accepts it and
 * getData returns the payload it was built from. A frame with its first byte changed, or with its
 * last two bytes cut off, is refused with null.
 */
package com.dalmelia.apdemo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {

    @Test
    public void builtFramePassesVerifyAndGivesBackItsPayload() {
        byte[] payload = {1, 2, 3, 4, 5};
        byte[] frame = DataProcess.buildProtocol((byte) 0x0C, (byte) 0x09, (byte) 0x01, payload);
        // dataVerify takes the buffer and how many bytes of it to check, here the whole frame.
        assertNotNull(DataProcess.dataVerify(frame, frame.length));
        assertArrayEquals(payload, DataProcess.getData(frame));
    }

    @Test
    public void frameWithoutHeaderOrShorterThanItsLengthIsRefused() {
        byte[] frame = DataProcess.buildProtocol((byte) 0x0C, (byte) 0x09, (byte) 0x01, new byte[]{1, 2, 3, 4, 5});
        byte[] noHeader = frame.clone();
        noHeader[0] = 0x55;
        assertNull(DataProcess.dataVerify(noHeader, noHeader.length));
        // The cut copy keeps the length field as built, so the frame claims two more bytes than
        // the buffer holds.
        byte[] cut = new byte[frame.length - 2];
        System.arraycopy(frame, 0, cut, 0, cut.length);
        assertNull(DataProcess.dataVerify(cut, cut.length));
    }
}
