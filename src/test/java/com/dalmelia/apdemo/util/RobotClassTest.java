/*
 * Pins the pairing rules of RobotClass.matchRobotType over RobotEnum values, family by family. It
 * also checks that RobotEnum.getRobotType turns each value back into its constant. Every case goes
 * through match, which passes the robot's value first and the user's second.
 */
package com.dalmelia.apdemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmelia.apdemo.enums.RobotEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotClassTest {

    /**
     * Argument order matters: the first constant is the robot and the second is the user, and the
     * rules below are not checked in both directions.
     */
    private static boolean match(RobotEnum robot, RobotEnum user) {
        return RobotClass.matchRobotType(robot.getValue(), user.getValue());
    }

    @Test
    public void everyTypeIsFoundByItsValue() {
        // This would fail if two constants shared a value, since the lookup can return only one of
        // them.
        for (RobotEnum type : RobotEnum.values()) {
            assertEquals(type, RobotEnum.getRobotType(type.getValue()));
        }
    }

    @Test
    public void cFamilyRules() {
        assertTrue(match(RobotEnum.H3, RobotEnum.N));
        assertTrue(match(RobotEnum.C, RobotEnum.C1_1));
        // Equal types don't always match: C1_1 against itself is refused while C1 against itself
        // is accepted, so sameness alone does not decide.
        assertFalse(match(RobotEnum.C1_1, RobotEnum.C1_1));
        assertTrue(match(RobotEnum.C0, RobotEnum.C1_2));
        assertFalse(match(RobotEnum.C1, RobotEnum.C2_2));
        assertTrue(match(RobotEnum.C1, RobotEnum.C1));
        assertTrue(match(RobotEnum.C2, RobotEnum.C2));
        assertTrue(match(RobotEnum.C, RobotEnum.C2));
        assertFalse(match(RobotEnum.C2, RobotEnum.C1));
        assertTrue(match(RobotEnum.C, RobotEnum.C5));
        assertFalse(match(RobotEnum.C5, RobotEnum.C5));
        // A robot from the C family can match a plain C user, yet an M robot against the same user
        // is refused.
        assertTrue(match(RobotEnum.C7, RobotEnum.C));
        assertFalse(match(RobotEnum.M, RobotEnum.C));
        assertTrue(match(RobotEnum.C9, RobotEnum.C9));
    }

    @Test
    public void mFamilyRules() {
        assertTrue(match(RobotEnum.M1, RobotEnum.M1));
        assertFalse(match(RobotEnum.M, RobotEnum.M1));
        assertTrue(match(RobotEnum.M, RobotEnum.M4));
        assertFalse(match(RobotEnum.M5, RobotEnum.M4));
        assertFalse(match(RobotEnum.M, RobotEnum.M8));
        assertTrue(match(RobotEnum.M0, RobotEnum.M0));
        assertFalse(match(RobotEnum.M1_1, RobotEnum.M0));
        assertTrue(match(RobotEnum.M7, RobotEnum.M));
    }

    @Test
    public void otherFamilyRules() {
        assertTrue(match(RobotEnum.H2, RobotEnum.H2));
        assertFalse(match(RobotEnum.H, RobotEnum.H2));
        assertTrue(match(RobotEnum.F9, RobotEnum.F9));
        assertFalse(match(RobotEnum.F8, RobotEnum.F9));
        assertTrue(match(RobotEnum.S2, RobotEnum.S0));
        // S2 matches an S0 user while a plain S robot does not, unlike a plain C robot, which is
        // accepted against C2.
        assertFalse(match(RobotEnum.S, RobotEnum.S0));
        assertTrue(match(RobotEnum.S5, RobotEnum.S5));
        assertFalse(match(RobotEnum.S, RobotEnum.S5));
        assertTrue(match(RobotEnum.AF3, RobotEnum.AF3));
        assertFalse(match(RobotEnum.AF, RobotEnum.AF3));
        assertTrue(match(RobotEnum.DJ_X, RobotEnum.DJ_X));
        assertFalse(match(RobotEnum.C, RobotEnum.DJ_X));
    }
}
