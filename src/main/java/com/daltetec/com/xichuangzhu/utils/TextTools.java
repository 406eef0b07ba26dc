/*
 * Static helpers that mark up text for display. Regex matches get a yellow background or a bold
 * span, given character positions get red, and a leading title range gets a fixed size. Two
 * strings can also be compared character by character, so that characters of one with no matching
 * neighbour pair in the other are wrapped in HTML font tags, or returned as positions when they
 * are basic CJK ideographs. The compare methods share one scan: each index of the scanned string
 * goes into a coloured map or a plain map, and a second pass rebuilds the text from those maps. No
 * state is kept between calls.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextTools {


    /**
     *
     * @param content   内容文本
     * @param searchKey     要搜索文本
     */
    public static  SpannableStringBuilder highlight(String content , String searchKey  ) {
        // searchKey is compiled as a regular expression, not literal text, so characters such as
        // '.' or '(' act as regex syntax. An invalid pattern or a span error is caught, and the
        // builder comes back with whatever spans were set before it, possibly none. Each
        // non-overlapping match gets its own yellow BackgroundColorSpan, e.g. content "aXbXc" with
        // key "X" gets spans 1-2 and 3-4.
        SpannableStringBuilder redMatcher  =new SpannableStringBuilder( content);
        try {
            Pattern pattern = Pattern.compile(searchKey);
            Matcher matcher = pattern.matcher(redMatcher);
            while (matcher.find()) {
                redMatcher.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e){

        }

        return redMatcher;
    }

    public static  SpannableStringBuilder boldTxt(String content, String searchKey){
        // Same regex matching as highlight but with bold StyleSpans. Any exception makes the
        // method return null instead of the partly styled text, so callers must check for null.
        SpannableStringBuilder redMatcher  =new SpannableStringBuilder( content);
        try {
            Pattern pattern = Pattern.compile(searchKey);
            Matcher matcher = pattern.matcher(redMatcher);
            while (matcher.find()) {
                redMatcher.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            return null;
        }
        return redMatcher;
    }


    /**
     * Gives the first titlelen characters an absolute size of 22, where the true flag makes the
     * unit dip rather than pixels, and colours one character red at each position in index, so
     * position p gets the span p to p+1. Positions and titlelen must lie inside the string; an
     * out-of-range value throws, is printed and stops the loop, and the text is returned with only
     * the spans set so far.
     */
    public static SpannableStringBuilder highRed(String string, List<Integer> index,int titlelen){
        SpannableStringBuilder stringBuilder;
        stringBuilder = new SpannableStringBuilder(string);
        try{
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(22,true);
        stringBuilder.setSpan(absoluteSizeSpan, 0, titlelen , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 0 ; i < index.size(); i++) {
            L.i("i--"+index.get(i));
            stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), index.get(i),  (index.get(i)+1 ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        }catch (Exception e){
            e.printStackTrace();
        }


        return stringBuilder;
    }

    //返回子串在字符串中每次出现的起始位置
    public static List<Integer> getIndex( String mainString, String  substring ) {

        List<Integer> list = new ArrayList<Integer>();
        int begin = 0 ;
        int end = 0 ;

        // An empty substring would match at 0 forever without shortening mainString, so "" gives
        // an empty list. A null argument throws and is swallowed, giving an empty list.
        try{
            // Each pass cuts mainString just after the next match, and end counts every character
            // cut so far, so begin = end - substring.length() is the match start in the original
            // string. Trace "abcabc" with "bc": the first pass cuts "abc" giving end 3 and begin
            // 1, the second cuts "abc" again giving end 6 and begin 4, so the result is [1, 4].
            // Matches never overlap: "aaa" with "aa" gives only [0].
            while(!substring.isEmpty() && (mainString.indexOf(substring))!=-1){
                end = end + (mainString.substring(0,mainString.indexOf(substring)+substring.length() )).length();
                mainString = mainString.substring( mainString.indexOf(substring)+ substring.length() );
                begin = end -substring.length();
                list.add(begin);
            }

        }
        catch (Exception e){
        }
        return list;

    }

    //以较长的字符串为准，将不在另一字符串中的字符标色

    public static String compareStrLong(String strs,String strs2,String color){

        // The opening tag is built once as <font color='COLOR;'> with the semicolon inside the
        // quotes. Every coloured character is wrapped in its own tag pair, never merged with its
        // neighbours.
        String start = "<font color='"+color+";" + "'>";
        StringBuffer buffer = new StringBuffer();
        int l1 = strs.length();
        char[] str1Array = new char[l1];
        for (int i=0; i<strs.length(); i++){
            str1Array[i] = strs.charAt(i);
        }
        int l2 = strs2.length();
        char[] str2Array = new char[l2];
        for (int i=0; i<strs2.length(); i++){
            str2Array[i] = strs2.charAt(i);
        }

        // toP holds indices to colour and fromP holds indices to copy as they are, both keyed by
        // position in the scanned string. An index can land in both maps when a later step re-adds
        // it through its pair, and the output pass then prefers toP.
        Map<Integer, Character> toP = new HashMap<Integer, Character>();
        Map<Integer, Character> fromP = new HashMap<Integer, Character>();

        // The longer string is scanned and each adjacent pair is looked up in the shorter one.
        // When the lengths are equal the else branch scans strs2, so strs2 is the string whose
        // characters come back.
        if(strs.length() > strs2.length()){
            // str1长
            for (int i=0; i<l1; i++){
                // At the last index only the pair with the previous character is left to test.
                // With a scanned length of 1 or 2 (i <= 1) the last character is always kept
                // plain, so a one-character string is never coloured.
                if(i == l1-1){    // str1最后一位
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        fromP.put(i, str1Array[i]);
                    }
                }else if(String.valueOf(str2Array).contains(
                        String.valueOf(str1Array[i]) + String.valueOf(str1Array[i+1]))){
                    // The pair starting here occurs in the other string. From i = 2 on, the index
                    // is stored only if the pair ending here also occurs, which adds both
                    // characters to fromP; otherwise nothing is stored at this step. At i of 0 or
                    // 1 the character is stored plain at once.
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }
                    }else
                        fromP.put(i, str1Array[i]);
                }else {
                    // Neither forward pair matched. A character is still kept plain when the pair
                    // with its predecessor occurs, and is coloured otherwise; index 0 has no
                    // predecessor and is always coloured here.
                    if(i > 0 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        toP.put(i, str1Array[i]);
                    }
                }
            }
        }else {
            //str2长
            for (int i=0; i<l2; i++){
                // Same rules as the strs branch with the roles swapped: strs2 is scanned and its
                // pairs are looked up in strs.
                if(i == l2-1){    // str2最后一位
                    if(i > 1 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i]))){
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }else {
                            toP.put(i, str2Array[i]);
                        }
                    }else{
                        fromP.put(i, str2Array[i]);
                    }
                }else if(String.valueOf(str1Array).contains(
                        String.valueOf(str2Array[i]) + String.valueOf(str2Array[i+1]))){
                    if(i > 1 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i])))   // 相邻是否在str1都有
                        {
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }
                    }else
                        fromP.put(i, str2Array[i]);
                }else {
                    if(i > 0 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i])))   // 相邻是否在str1都有
                        {
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }else {
                            toP.put(i, str2Array[i]);
                        }
                    }else {
                        toP.put(i, str2Array[i]);
                    }

                }
            }
        }


        // Output walks every index of the scanned string: toP indices are wrapped in the tag,
        // fromP indices are copied, and an index in neither map is left out. Example with color
        // "red", strs "abcd" and strs2 "ab": "ab" at 0 keeps a, the back pair "ab" at 1 keeps b,
        // and "bc" and "cd" are absent, so c and d are coloured, giving ab<font
        // color='red;'>c</font><font color='red;'>d</font>.
        if(strs.length() > strs2.length()){

            for (int i=0; i<l1; i++){
                if(toP.get(i) != null ){  // toP !=  null 时添加颜色
                    buffer.append(start);
                    buffer.append(toP.get(i));
                    buffer.append("</font>");
                }else if (fromP.get(i) !=null){
                    buffer.append(fromP.get(i));
                }
            }
        }else if (strs.length() <= strs2.length()){

            for (int i=0; i<l2; i++){
                if (toP.get(i) != null){  // toP !=  null 时添加颜色
                    buffer.append(start);
                    buffer.append(toP.get(i));
                    buffer.append("</font>");
                }else if (fromP.get(i) !=null){
                    buffer.append(fromP.get(i));
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Uses the same pair test as compareStrLong but scans the shorter string against the longer
     * one; when the lengths are equal, strs is scanned. The output loop still runs to the longer
     * length, but both maps only hold indices below the shorter length, so those extra positions
     * add nothing. The result therefore holds at most the shorter string's characters, e.g. strs
     * "ab" with strs2 "abcd" gives "ab" with nothing coloured.
     */
    public static String compareStrshort(String strs,String strs2,String color){
        String start = "<font color='"+color+";" + "'>";
        StringBuffer buffer = new StringBuffer();
        int l1 = strs.length();
        char[] str1Array = new char[l1];
        for (int i=0; i<strs.length(); i++){
            str1Array[i] = strs.charAt(i);
        }
        int l2 = strs2.length();
        char[] str2Array = new char[l2];
        for (int i=0; i<strs2.length(); i++){
            str2Array[i] = strs2.charAt(i);
        }

        Map<Integer, Character> toP = new HashMap<Integer, Character>();
        Map<Integer, Character> fromP = new HashMap<Integer, Character>();

        if(strs.length() > strs2.length()){
            // str2短
            for (int i=0; i<l2; i++){
                if(i == l2-1){    // str2最后一位
                    if(i > 1 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i]))){
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }else {
                            toP.put(i, str2Array[i]);
                        }
                    }else{
                        fromP.put(i, str2Array[i]);
                    }
                }else if(String.valueOf(str1Array).contains(
                        String.valueOf(str2Array[i]) + String.valueOf(str2Array[i+1]))){
                    if(i > 1 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i])))   // 相邻是否在str1都有
                        {
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }
                    }else
                        fromP.put(i, str2Array[i]);
                }else {
                    if(i > 0 ){
                        if(String.valueOf(str1Array).contains(String.valueOf(str2Array[i-1])+String.valueOf(str2Array[i])))   // 相邻是否在str1都有
                        {
                            fromP.put(i-1,str2Array[i-1]);
                            fromP.put(i,str2Array[i]);
                        }else {
                            toP.put(i, str2Array[i]);
                        }
                    }else {
                        toP.put(i, str2Array[i]);
                    }

                }
            }

        }else {
            // str1短
            for (int i=0; i<l1; i++){
                if(i == l1-1){    // str1最后一位
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        fromP.put(i, str1Array[i]);
                    }
                }else if(String.valueOf(str2Array).contains(
                        String.valueOf(str1Array[i]) + String.valueOf(str1Array[i+1]))){
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }
                    }else
                        fromP.put(i, str1Array[i]);
                }else {
                    if(i > 0 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        toP.put(i, str1Array[i]);
                    }

                }
            }
        }


        if(strs.length() > strs2.length()){
            for (int i=0; i<l1; i++){
                if(toP.get(i) != null ){  // toP !=  null 时添加颜色
                    buffer.append(start);
                    buffer.append(toP.get(i));
                    buffer.append("</font>");
                }else if (fromP.get(i) !=null){
                    buffer.append(fromP.get(i));
                }
            }
        }else if (strs.length() <= strs2.length()){
            for (int i=0; i<l2; i++){
                if (toP.get(i) != null){  // toP !=  null 时添加颜色
                    buffer.append(start);
                    buffer.append(toP.get(i));
                    buffer.append("</font>");
                }else if (fromP.get(i) !=null){
                    buffer.append(fromP.get(i));
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Always scans strs against strs2 with the same pair rules, whatever the lengths. It returns,
     * in ascending order, the positions in strs that would be coloured and hold a basic CJK
     * ideograph as judged by isChinese; coloured letters, digits or punctuation are not reported.
     * Example: strs "春风x" with strs2 "春" colours all three positions, since no pair occurs and
     * index 0 has no predecessor, and returns [0, 1]. An empty strs gives an empty list.
     */
    public static List<Integer> getcompareStr(String strs,String strs2){
        StringBuffer buffer = new StringBuffer();
        int l1 = strs.length();
        char[] str1Array = new char[l1];
        for (int i=0; i<strs.length(); i++){
            str1Array[i] = strs.charAt(i);
        }
        int l2 = strs2.length();
        char[] str2Array = new char[l2];
        for (int i=0; i<strs2.length(); i++){
            str2Array[i] = strs2.charAt(i);
        }

        Map<Integer, Character> toP = new HashMap<Integer, Character>();
        Map<Integer, Character> fromP = new HashMap<Integer, Character>();

            // 逐位检查str1的字符
            for (int i=0; i<l1; i++){
                if(i == l1-1){    // str1最后一位
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        fromP.put(i, str1Array[i]);
                    }
                }else if(String.valueOf(str2Array).contains(
                        String.valueOf(str1Array[i]) + String.valueOf(str1Array[i+1]))){
                    if(i > 1 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }
                    }else
                        fromP.put(i, str1Array[i]);
                }else {
                    if(i > 0 ){
                        if(String.valueOf(str2Array).contains(String.valueOf(str1Array[i-1])+String.valueOf(str1Array[i])))   // 相邻是否在str2都有
                        {
                            fromP.put(i-1,str1Array[i-1]);
                            fromP.put(i,str1Array[i]);
                        }else {
                            toP.put(i, str1Array[i]);
                        }
                    }else {
                        toP.put(i, str1Array[i]);
                    }

                }
            }

        List<Integer> list = new ArrayList<>();

        // Only toP entries can reach the list; an index that is plain or in neither map is
        // skipped.
        for (int i=0;i<l1;i++){
            if(toP.get(i) != null){
                if(isChinese(toP.get(i)))
                    list.add(i);
            }else {
                fromP.get(i);
            }
        }
        return list;

    }


    /**
     * Returns true as soon as one character falls in the isChinese range; null or an empty string
     * gives false. It is an instance method, so calling it needs a TextTools object.
     */
    private boolean isHasChinese(String str)
    {
        if (str == null)
            return false;
        char[] ch = str.toCharArray();
        for (char c : ch)
        {
            if (isChinese(c))
                return true;

        }
        return false;
    }

    private static boolean isChinese(char c)
    {
        // Only U+4E00 to U+9FA5 count. Rarer ideographs outside that block, CJK punctuation,
        // full-width forms and characters stored as surrogate pairs all return false.
        return c >= 0x4E00 && c <= 0x9FA5;// 基本汉字的 Unicode 范围
    }


    //下面正则表达式是判断字符串是否只由字母和数字组成
    public static boolean isLetterNumber(String str){
        // TextUtils.isEmpty treats null and "" alike, so both return false before the matcher is
        // built. Only ASCII letters and digits pass, so full-width digits, spaces or Chinese
        // characters make it fail.
        if(android.text.TextUtils.isEmpty(str)){return false;}
        String regex="^[A-Z0-9a-z]+$";
        return Pattern.compile(regex).matcher(str).matches();
    }
    //下面正则表达式是过滤字符串特殊符号
    public static String replaceSpecial(String str){
        // Every char inside this character class is removed. The trailing '-' is literal because
        // it is last.
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】《》·‘；：”“’。，、？『「」』|-]";
        // Spaces, underscores, ASCII letters and digits, and Chinese characters are not in the
        // class and survive. The pattern is compiled anew on every call. Example: "你好，world!"
        // becomes "你好world".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll(""); // 这里把特殊字符全部去掉
    }
}
