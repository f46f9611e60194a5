/*
 * Checks Utils.isValidateData on a frame built by DataProcess.buildProtocol. The frame itself
 * passes, while bumping its last byte by one, dropping its last byte, or handing in arbitrary text
 * each fail.
 */
package com.dalmelia.apdemo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmelia.apdemo.data.DataProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void replyValidationChecksHeaderLengthAndChecksum() {
        byte[] frame = DataProcess.buildProtocol((byte) 1, (byte) 0xA0, (byte) 0x04, new byte[]{1, 0, 60});
        assertTrue(Utils.isValidateData(frame));
        byte[] wrongSum = frame.clone();
        // Only the final byte changes, so the header and length stay as built and the refusal
        // comes from the sum check.
        wrongSum[wrongSum.length - 1]++;
        assertFalse(Utils.isValidateData(wrongSum));
        byte[] cut = new byte[frame.length - 1];
        System.arraycopy(frame, 0, cut, 0, cut.length);
        assertFalse(Utils.isValidateData(cut));
        assertFalse(Utils.isValidateData("not a frame at all".getBytes()));
    }
}
