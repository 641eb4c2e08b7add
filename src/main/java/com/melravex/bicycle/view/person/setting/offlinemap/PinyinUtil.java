package com.melravex.bicycle.view.person.setting.offlinemap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于离线地图的城市搜索
 */
public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        // Upper case without tones, as OfflineMapPresenter.search upper-cases the input before
        // matching it against the keys, e.g. "北京" gives "BEIJING".
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as "v", so the keys stay plain letters.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its first reading; other characters are kept upper-cased.
     */
    public static String getPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        // Null input gives an empty string.
        if (text == null) {
            return pinyin.toString();
        }
        for (char c : text.toCharArray()) {
            String[] readings = null;
            // The exception is thrown only for format combinations that FORMAT does not set. If it
            // were thrown, the character would be kept as it is, upper-cased.
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (readings != null && readings.length > 0) {
                // Of several readings only the first is used.
                pinyin.append(readings[0]);
            } else {
                // Letters, digits and punctuation pass through, e.g. "bj" gives "BJ".
                pinyin.append(Character.toUpperCase(c));
            }
        }
        return pinyin.toString();
    }
}
