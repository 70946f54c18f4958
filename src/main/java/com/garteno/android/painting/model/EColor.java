package com.garteno.android.painting.model;

public enum EColor {
    WHITE(0xffffffff),
    VALUE1(0xff5dbdcd),
    VALUE2(0xff57a3c5),
    VALUE3(0xff5182aa),
    VALUE4(0xff7988a7),
    VALUE5(0xffadb4d1),
    VALUE6(0xff659a8f);

    // Member to store the color value
    private final int color;

    // Constructor for the enum
    private EColor(int value) {
        color = value;
    }

    // Getter for the enum color value
    public int getValue() {
        return color;
    }

    /**
     * WHITE is replaced by 0xffd6e2e4. Every other value passes through unchanged, including
     * colors outside this enum.
     */
    public static int getRealColor(int color){
        return color == EColor.WHITE.getValue() ? 0xffd6e2e4 : color;
    }
}
