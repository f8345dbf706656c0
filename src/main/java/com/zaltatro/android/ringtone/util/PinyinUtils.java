/*
 * Converts Chinese characters to pinyin with pinyin4j to build alphabetical index letters.
 * toPinyin spells each common Chinese character as lowercase toneless pinyin and keeps all other
 * characters. getPinyinInitial reduces non-ASCII characters to the first letter of their reading
 * and returns the first whitespace-separated word in upper case.
 */
package com.zaltatro.android.ringtone.util;

import java.util.Scanner;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /** 汉字拼音**/
    public static String toPinyin(String hanzi){
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        // 配置拼音输出格式
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        // 把要转换的字符转换成字符数组
        char[] hanziChars = hanzi.trim().toCharArray();
        String pinyinName="";
        try {
            for (int i = 0; i < hanziChars.length; i++) {
                //匹配是否是中文
                if(Character.toString(hanziChars[i]).matches("[\\u4E00-\\u9FA5]+")){
                    String[] arr = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(hanziChars[i], defaultFormat);
                    if(arr!=null)
                        pinyinName += arr[0];
                }else
                    pinyinName += Character.toString(hanziChars[i]);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyinName;
    }

    /**
     * 取各字符的拼音首字母，返回第一个词的大写形式
     */
    public static String getPinyinInitial(String str){
        String pinyin="";
        char strArr[]=str.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for(int i=0;i<strArr.length;i++){
            // 非ASCII字符取拼音首字母
            if(strArr[i] > '\u0080'){
                String temp="";
                try {
                    temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(strArr[i], format)[0];
                    pinyin += temp.charAt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 转换失败时返回原字符串
                    return str;
                }
            }else{
                pinyin += java.lang.Character.toString(strArr[i]);
            }
        }

        String result = "";
        try {
            // next() takes the text up to the first whitespace, so "ab cd" gives "AB". When there
            // is no token, next() throws and the result stays empty.
            result = new Scanner(pinyin).next();
        }catch (Exception e){}

        return result.toUpperCase();
    }
}
