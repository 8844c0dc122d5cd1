/*
 * Playback order, where each mode carries an int code that fromValue and getValue turn to and from
 * a stored number.
 */
package com.zalnolin.yinyuehui.e;

public enum PlayMode {
    LOOP(0), // 列表循环
    SHUFFLE(1), // 随机模式
    SINGLE(2); // 单曲循环

    private int value;

    PlayMode(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1 or 2, negatives included, maps to LOOP.
     */
    public static PlayMode fromValue(int value) {
        switch (value) {
            case 1:
                return SHUFFLE;
            case 2:
                return SINGLE;
            case 0:
            default:
                return LOOP;
        }
    }

    public int getValue() {
        return value;
    }
}
