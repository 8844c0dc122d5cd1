package com.zalnolin.yinyuehui.util;

/**
 * The text encodings BytesEncodingDetect tells apart; javaname[i] is the Java charset of id i.
 */
public class Encoding {

    public static final int UTF8 = 0;
    public static final int UTF16LE = 1;
    public static final int UTF16BE = 2;
    public static final int GBK = 3;
    public static final int ASCII = 4;

    public static final String[] javaname = {"UTF-8", "UTF-16LE", "UTF-16BE", "GBK", "ISO-8859-1"};
}
