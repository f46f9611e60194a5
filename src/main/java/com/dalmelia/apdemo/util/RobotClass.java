/*
 * Groups robot models into families held as EnumSet constants, and uses those families to get a
 * type's family, its root model and the type to send, and to decide whether a connected robot fits
 * the type the user chose. Each int-taking method first decodes the number through
 * RobotEnum.getRobotType. It then tests set membership in a fixed if/else order, so the first
 * family that contains the type wins. The sets are public and mutable, and lookups hand them out
 * directly, so no caller should change them.
 */
package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.enums.RobotEnum;

import java.util.EnumSet;

public class RobotClass {

    public static final EnumSet<RobotEnum> N_CLASS = EnumSet.of(RobotEnum.N);
    public static final EnumSet<RobotEnum> DJ_X_CLASS = EnumSet.of(RobotEnum.DJ_X);

    /**
     * C_CLASS holds the root C and every C sub-model, including the brain D and brain B members
     * defined below, so a family test on C_CLASS is also true for those models.
     */
    public static final EnumSet<RobotEnum> C_CLASS = EnumSet.of(RobotEnum.C, RobotEnum.C1_1, RobotEnum.C1_2, RobotEnum.C2_1, RobotEnum.C2_2,
            RobotEnum.C0, RobotEnum.C1, RobotEnum.C2,RobotEnum.C3,RobotEnum.C4,RobotEnum.C5,RobotEnum.C6,RobotEnum.C7,RobotEnum.C8,RobotEnum.C9);
    public static final EnumSet<RobotEnum> M_CLASS = EnumSet.of(RobotEnum.M, RobotEnum.M0, RobotEnum.M1, RobotEnum.M1_1, RobotEnum.M2_1, RobotEnum.M2, RobotEnum.M3, RobotEnum.M4,
            RobotEnum.M5, RobotEnum.M6,RobotEnum.M7,RobotEnum.M8,RobotEnum.M9);
    /**
     * M_CLASS_1 to M_CLASS_3 split the numbered M models into groups that matchRobotType treats
     * differently; M0, M1_1 and M2_1 are in none of them and sit in M_CLASS_BRAIN_D instead.
     */
    public static final EnumSet<RobotEnum> M_CLASS_1 = EnumSet.of(RobotEnum.M1, RobotEnum.M2);
    public static final EnumSet<RobotEnum> M_CLASS_2 = EnumSet.of(RobotEnum.M3, RobotEnum.M4, RobotEnum.M5, RobotEnum.M6);
    public static final EnumSet<RobotEnum> M_CLASS_3 = EnumSet.of(RobotEnum.M7, RobotEnum.M8, RobotEnum.M9);
    public static final EnumSet<RobotEnum> M_CLASS_BRAIN_D = EnumSet.of(RobotEnum.M0, RobotEnum.M1_1, RobotEnum.M2_1);
    public static final EnumSet<RobotEnum> S_CLASS_BRAIN_D = EnumSet.of(RobotEnum.S0, RobotEnum.S1, RobotEnum.S2);
    public static final EnumSet<RobotEnum> H_CLASS = EnumSet.of(RobotEnum.H,RobotEnum.H0,RobotEnum.H1,RobotEnum.H2,RobotEnum.H3,RobotEnum.H4,RobotEnum.H5,
            RobotEnum.H6,RobotEnum.H7,RobotEnum.H8,RobotEnum.H9);
    public static final EnumSet<RobotEnum> F_CLASS = EnumSet.of(RobotEnum.F,RobotEnum.F0,RobotEnum.F1,RobotEnum.F2,RobotEnum.F3,RobotEnum.F4,RobotEnum.F5,
            RobotEnum.F6,RobotEnum.F7,RobotEnum.F8,RobotEnum.F9);
    public static final EnumSet<RobotEnum> S_CLASS = EnumSet.of(RobotEnum.S,RobotEnum.S0,RobotEnum.S1,RobotEnum.S2,RobotEnum.S3,RobotEnum.S4,RobotEnum.S5,
            RobotEnum.S6,RobotEnum.S7,RobotEnum.S8,RobotEnum.S9);
    public static final EnumSet<RobotEnum> AF_CLASS = EnumSet.of(RobotEnum.AF,RobotEnum.AF0,RobotEnum.AF1,RobotEnum.AF2,RobotEnum.AF3,RobotEnum.AF4,RobotEnum.AF5,
            RobotEnum.AF6,RobotEnum.AF7,RobotEnum.AF8,RobotEnum.AF9);

    /**
     * In matchRobotType, a user choice in this set only ever matches a connected plain C.
     */
    public static final EnumSet<RobotEnum> BRAIN_B_CLASS = EnumSet.of(RobotEnum.C1_1, RobotEnum.C2_1,RobotEnum.C3,RobotEnum.C4,RobotEnum.C5,RobotEnum.C6,
            RobotEnum.C7,RobotEnum.C8);

    public static final EnumSet<RobotEnum> C_CLASS_BRAIN_D = EnumSet.of(RobotEnum.C0,RobotEnum.C1_2,RobotEnum.C2_2);

    /**
     * Most families collapse to their root, but C brain D models collapse to C0, while M and S
     * brain D models keep their own value. For example, C1_2 gives C0, C3 gives C, M1_1 gives M1_1
     * and M5 gives M. A type in no family gives null, and so does null itself, since
     * EnumSet.contains(null) is false.
     */
    public static RobotEnum getMainRobotByValue(RobotEnum rootType) {
        RobotEnum returnType = null;
        if (N_CLASS.contains(rootType)) {
            returnType = RobotEnum.N;
        } else if (DJ_X_CLASS.contains(rootType)) {
            returnType = RobotEnum.DJ_X;
        } else if (C_CLASS.contains(rootType)) {
          if (C_CLASS_BRAIN_D.contains(rootType)){
              returnType = RobotEnum.C0;
          }else {
              returnType = RobotEnum.C;
          }
        } else if (M_CLASS.contains(rootType)) {
            if (M_CLASS_BRAIN_D.contains(rootType)) {
                returnType = rootType;
            } else {
                returnType = RobotEnum.M;
            }
        } else if (H_CLASS.contains(rootType)) {
            returnType = RobotEnum.H;
        }else if (F_CLASS.contains(rootType)) {
            returnType = RobotEnum.F;
        }else if (S_CLASS.contains(rootType)) {
            if (S_CLASS_BRAIN_D.contains(rootType)) {
                returnType = rootType;
            } else {
                returnType = RobotEnum.S;
            }
        }else if (AF_CLASS.contains(rootType)) {
            returnType = RobotEnum.AF;
        } else {
            returnType = null;
        }
        return returnType;
    }

    /**
     * Returns the family set that holds the decoded type, or null when no family does; the result
     * is the shared constant itself, not a copy.
     */
    public static EnumSet<RobotEnum> getRobotClassByValue(int value) {
        RobotEnum type = RobotEnum.getRobotType(value);
        EnumSet<RobotEnum> enumSet = null;
        if (N_CLASS.contains(type)) {
            enumSet = N_CLASS;
        } else if (DJ_X_CLASS.contains(type)) {
            enumSet = DJ_X_CLASS;
        } else if (C_CLASS.contains(type)) {
            enumSet = C_CLASS;
        } else if (M_CLASS.contains(type)) {
            enumSet = M_CLASS;
        }else if (H_CLASS.contains(type)) {
            enumSet = H_CLASS;
        }else if (F_CLASS.contains(type)) {
            enumSet = F_CLASS;
        }else if (S_CLASS.contains(type)) {
            enumSet = S_CLASS;
        }else if (AF_CLASS.contains(type)) {
            enumSet = AF_CLASS;
        }
        return enumSet;
    }

    /**
     * C brain D models give C0 directly; every other type takes the root from getMainRobotByValue,
     * which gives C0 for those same models too.
     */
    public static RobotEnum getSendRobotType(int type) {
        RobotEnum robot = RobotEnum.getRobotType(type);
        if (C_CLASS_BRAIN_D.contains(robot)){
            robot = RobotEnum.C0;
        }else {
            robot = RobotClass.getMainRobotByValue(robot);
        }
        return robot;
    }

    /**
     * True only when the scanned value and GlobalConfig.BRAIN_TYPE decode to types of the same
     * family; a value in no family gives false. For example, a scanned H3 against a configured H
     * matches, because both lie in H_CLASS.
     */
    public static boolean matchRobotByScanQRCode(int value) {
        EnumSet<RobotEnum> enumSet = getRobotClassByValue(value);
        boolean isActiveType;
        if (enumSet != null) {
            isActiveType = enumSet.contains(RobotEnum.getRobotType(GlobalConfig.BRAIN_TYPE));
        } else {
            isActiveType = false;
        }
        return isActiveType;
    }

    /**
     * @param robotType     连接机器人类型
     * @param userRobotType 用户设置机器人类型
     */
    public static boolean matchRobotType(int robotType, int userRobotType) {
        // Every branch below assigns isMatch, so the result always comes from the branch for the
        // user's family; a user type in no family gives false.
        boolean isMatch = true;
        RobotEnum type = RobotEnum.getRobotType(robotType);
        RobotEnum userType = RobotEnum.getRobotType(userRobotType);
        LogMgr.d(">>>> 开始匹配机器人: 用户设置机器人：  "+userType.getValue() + " 连接机器人：" + type.getValue());
        // N as the user's choice accepts any connected robot, and it is tested before every other
        // family.
        if (RobotEnum.N.equals(userType)) {//标准模式 不限制
            isMatch = true;
        } else if (C_CLASS.contains(userType)) {
            // C1_1 and C2_1 are also in BRAIN_B_CLASS; handling them here first gives the same
            // result, accepting only a connected plain C.
            if (RobotEnum.C1_1.equals(userType) || RobotEnum.C2_1.equals(userType)) {
                isMatch = RobotEnum.C.equals(type);
            } else if (RobotEnum.C0.equals(userType) || RobotEnum.C1_2.equals(userType) || RobotEnum.C2_2.equals(userType)) {
                if (RobotEnum.C0.equals(type)||RobotEnum.C1_2.equals(type)||RobotEnum.C2_2.equals(type)){
                    isMatch = true;
                }else {
                    isMatch = false;
                }
            } else if (RobotEnum.C1.equals(userType) || RobotEnum.C2.equals(userType)) {
                // User C1 or C2 accepts its own model or the plain C root.
                if (userType.equals(type) || RobotEnum.C.equals(type)) {
                    isMatch = true;
                } else {
                    isMatch = false;
                }
            } else if (BRAIN_B_CLASS.contains(userType)) {
                isMatch = RobotEnum.C.equals(type);
            } else {
                if (RobotEnum.C.equals(userType)) {//C兼容所有C系列
                    isMatch = C_CLASS.contains(type);
                } else {
                    isMatch = userType.equals(type);
                }
            }

        } else if (M_CLASS.contains(userType)) {
            // The M subsets are disjoint, so their order does not matter; M1 and M2 need an exact
            // match, unlike M3 to M6 below, which also accept a plain M.
            if (M_CLASS_1.contains(userType)) {
                isMatch = userType.equals(type);
            } else if (M_CLASS_2.contains(userType)) {
                if (RobotEnum.M.equals(type) || userType.equals(type)) {
                    isMatch = true;
                } else {
                    isMatch = false;
                }
            } else if(M_CLASS_3.contains(userType)){
                isMatch = userType.equals(type);
            } else if(M_CLASS_BRAIN_D.contains(userType)){
                isMatch = userType.equals(type);
            } else {
                isMatch = M_CLASS.contains(type);
            }

        }else if (H_CLASS.contains(userType)){
            isMatch = userType.equals(type);
        }else if (F_CLASS.contains(userType)){
            isMatch = userType.equals(type);
        }else if (S_CLASS.contains(userType)){
            // S brain D users accept any S brain D robot, for example user S0 with a connected S2;
            // other S users need an exact match.
            if (S_CLASS_BRAIN_D.contains(userType)){
                isMatch = S_CLASS_BRAIN_D.contains(type);
            }else {
                isMatch = userType.equals(type);
            }
        }else if (AF_CLASS.contains(userType)){
            isMatch = userType.equals(type);
        }else if (DJ_X_CLASS.contains(userType)){
            isMatch = userType.equals(type);
        }else {
            isMatch = false;
        }
        return isMatch;
    }

    /**
     * brain d
     */
    public static boolean isBranDRobot(int type) {
        RobotEnum robot = RobotEnum.getRobotType(type);
        // True when the decoded type is a brain D model of the C, M or S family.
        return C_CLASS_BRAIN_D.contains(robot)||M_CLASS_BRAIN_D.contains(robot)||S_CLASS_BRAIN_D.contains(robot);
    }

    public static boolean isCBranDRobot(int type){
        RobotEnum robot = RobotEnum.getRobotType(type);
        return C_CLASS_BRAIN_D.contains(robot);
    }

    public static boolean isMBranDRobot(int type){
        RobotEnum robot = RobotEnum.getRobotType(type);
        return M_CLASS_BRAIN_D.contains(robot);
    }

    public static boolean isSBranDRobot(int type){
        RobotEnum robot = RobotEnum.getRobotType(type);
        return S_CLASS_BRAIN_D.contains(robot);
    }

    public static boolean isBranCRobot(int type){
        RobotEnum robot = RobotEnum.getRobotType(type);
        // Tests membership in the whole C family, so the root C and brain D models such as C0
        // count too.
        return C_CLASS.contains(robot);
    }
}
