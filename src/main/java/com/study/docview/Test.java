/*
 * Prints isVedio results for sample names, taking each extension with FileTypeCheck.fileType and
 * matching it against this class's own list, which lacks MP4, mkv, swf, vob and wmv.
 */
package com.study.docview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

    // 视频格式
    static final String vedioReg = "(avi|flv|mpg|mpeg|mpe|m1v|m2v|mpv2|mp2v|dat|ts|tp|tpr|pva|pss|mp4|m4v|m4p|m4b|3gp|3gpp|3g2|3gp2|ogg|mov|qt|amr|rm|ram|rmvb|rpm)";
    public static void main(String[] args) {
      System.out.println(isVedio("dddddd.mp4"));
      System.out.println(isVedio("dddddd.avi"));
      System.out.println(isVedio("dddddd.flv"));
      System.out.println(isVedio("dddddd.mpv2"));
      // jpg is not in vedioReg, so this prints false; the four lines above print true.
      System.out.println(isVedio("dddddd.jpg"));
    }

      // 是否为视频格式
    public static boolean isVedio(String fileName){
        boolean flag = false;
        // 编译正则表达式
        Pattern pattern = Pattern.compile(vedioReg);
        // Matches the whole extension only, so "shots.jpg" returns false.
        Matcher match = pattern.matcher(FileTypeCheck.fileType(fileName));
        if (match.matches()) {
            flag = true;
        }
        return flag;
    }

}
