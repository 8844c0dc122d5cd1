/*
 * Checks that PlayMode.fromValue maps every mode's getValue back to that mode and that an
 * unmatched value such as 7 gives LOOP.
 */
package com.zalnolin.yinyuehui.e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayModeTest {
    @Test
    public void storedValueGivesItsModeAndUnknownFallsBackToLoop() {
        for (PlayMode mode : PlayMode.values()) {
            assertEquals(mode, PlayMode.fromValue(mode.getValue()));
        }
        assertEquals(PlayMode.LOOP, PlayMode.fromValue(7));
    }
}
