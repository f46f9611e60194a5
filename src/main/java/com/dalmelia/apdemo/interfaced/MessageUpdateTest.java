package com.dalmelia.apdemo.interfaced;

/**
 * 调试文字输出
 */
public interface MessageUpdateTest {
    /**
     * Debug output only.
     */
    void updateData(String text);
}
