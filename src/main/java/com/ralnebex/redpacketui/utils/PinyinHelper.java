/*
 * A singleton around pinyin4j with one output format, lowercase and without tones, built once in
 * the private constructor and shared by every getPinyin call. getPinyin walks the text one char at
 * a time, takes pinyin4j's first reading for each char that has one and keeps every other char as
 * it is.
 */
package com.ralnebex.redpacketui.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in pinyin, for the letter index of the member list.
 */
public class PinyinHelper {
    private static PinyinHelper sInstance;
    private HanyuPinyinOutputFormat format;

    private PinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        if (null == sInstance) {
            synchronized (PinyinHelper.class) {
                if (null == sInstance) {
                    sInstance = new PinyinHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each Han character becomes its (first) pinyin reading; other characters are kept, e.g.
     * "张a" gives "zhanga".
     */
    public String getPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        // Works per Java char, so each character is looked up on its own and readings are joined
        // without separators.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives no readings for characters that are not Han, so they fall through and
            // are appended unchanged. A Han character with several readings uses only the first.
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
