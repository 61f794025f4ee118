package com.galnetra.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilter {

    /**
     * 电话号码打码
     *
     * */
    public static String filterPhoneNum(String str){
        String result = str;
        //去除 +86
        if(result.startsWith("+86")){
            result = result.replace("+86", "");
        }else if(result.matches("^86\\d{11}$")){
            result = result.substring(2);
        }
        Pattern p1 = Pattern.compile("^\\d{3}\\d{8}$");//正则判断 11位号码
        Matcher m1 = p1.matcher(str);
        Pattern p2 = Pattern.compile("^0\\d{11}$");//正则判断 0 开头
        Matcher m2 = p2.matcher(str);
        Pattern p3 = Pattern.compile("^86\\d{11}$");//正则判断 86 开头
        Matcher m3 = p3.matcher(str);
        Pattern p4 = Pattern.compile("^\\+86\\d{11}$");
        Matcher m4 = p4.matcher(str);
        Pattern p5 = Pattern.compile("\\d{10}");//正则判断 10位数字
        Matcher m5 = p5.matcher(str);

        if(m1.matches()||m2.matches()||m3.matches()||m4.matches()||m5.matches()){
            // Keeps the first three and last four characters, so "13812345678" becomes
            // "138****5678".
            result = result.substring(0,3)+"****"+result.substring(result.length()-4);
        }
        return result;
    }

    /**
     * 过滤script脚本
     *
     * */
    public static String filterScript(String oristr){
        String str = null;
        // A null input gives an empty string.
        if(oristr == null){
            str = "";
        }else {
            str = oristr;
            String str1 = null,str2 = null;
            // Matching ignores case and runs before the escaping below, which would change the tags.
            // Each pass cuts from the first "<script>" up to the first "</script>" after it, which
            // itself is kept (escaped below).
            while (str.toLowerCase().contains("<script>") && str.toLowerCase().contains("</script>")){
                int posb = str.toLowerCase().indexOf("<script>");
                int pose = str.toLowerCase().indexOf("</script>", posb);
                if (pose < 0) break;
                str1 = str.substring(0, posb);
                str2 = str.substring(pose, str.length());
                str = str1+str2;
            }
            str = str.replace(" ", "&nbsp;");
            str = str.replace("/","&2f;");
            str = str.replace("\\","&5c;");
            str = str.replace(">","&gt;");
            str = str.replace("<","&lt;");
            str = str.replace("&","amp;");
            return str;
        }
        return str;
    }

    public static String filterString(String oristr) {
        // "amp;" is undone first, so filterScript's "amp;nbsp;" becomes "&nbsp;" and then a space.
        // Changing this order leaves entities behind.
        oristr = oristr.replace("amp;","&");
        oristr = oristr.replace("&nbsp;", " ");
        oristr = oristr.replace("&2f;","/");
        oristr = oristr.replace("&5c;","\\");
        oristr = oristr.replace("&gt;",">");
        oristr = oristr.replace("&lt;","<");

        return oristr;

    }
}
