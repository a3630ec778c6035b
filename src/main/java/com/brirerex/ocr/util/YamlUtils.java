/*
 * Measures a line's indentation as its count of leading space characters; a tab or any other
 * character ends the count.
 */
package com.brirerex.ocr.util;

/**
 * 语言无关的 YAML 细节工具
 */
public final class YamlUtils {
    public static final YamlUtils INSTANCE = new YamlUtils();

    private YamlUtils() {}

    /** 返回 [line] 开头连续空格的个数；整行都是空格（或为空）时返回行长度 */
    public final int leadingSpaces(String line) {
        int idx = -1;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) != ' ') {
                idx = i;
                break;
            }
        }
        // e.g. "  key" gives 2, and "   " gives 3.
        return idx < 0 ? line.length() : idx;
    }
}
