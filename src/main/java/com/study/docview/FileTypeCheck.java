package com.study.docview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * amr and ogg appear in both the video and audio lists, so such names pass both isVedio and
 * isVoice.
 */
public class FileTypeCheck {
    // 视频格式
    static final String vedioReg = "(MP4|mkv|swf|vob|wmv|avi|flv|mpg|mpeg|mpe|m1v|m2v|mpv2|mp2v|dat|ts|tp|tpr|pva|pss|mp4|m4v|m4p|m4b|3gp|3gpp|3g2|3gp2|ogg|mov|qt|amr|rm|ram|rmvb|rpm)";
    // 声频格式
    static final String voiceReg = "(mp3|wma|flac|aac|mmf|amr|m4a|m4r|ogg|mp2|wav)";
    // 图片格式
    static final String imageReg = "(png|bmp|jpg|jpeg|gif)";

    // 当前文件后缀名
    public static String fileType(String fileName){
        // 截取最后一个“.”之后的字符串并转为小写
        // Without a "." the whole name comes back lowercased, e.g. "README" gives "readme";
        // "a.tar.GZ" gives "gz".
        return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    }

    // 是否为视频格式
    public static boolean isVedio(String fileName){
        boolean flag = false;
        // 编译正则表达式
        Pattern pattern = Pattern.compile(vedioReg);
        // matches() takes the whole extension, so "mp4" returns true and "xmp4" or "tsv" false.
        Matcher match = pattern.matcher(fileType(fileName));
        if (match.matches()) {
            flag = true;
        }
        return flag;
    }

    // 是否为图片格式
    public static boolean isImage(String fileName){
        boolean flag = false;
        // 编译正则表达式
        Pattern pattern = Pattern.compile(imageReg);
        Matcher match = pattern.matcher(fileType(fileName));
        if (match.matches()) {
            flag = true;
        }
        return flag;
    }

    // 是否为声频格式
    public static boolean isVoice(String fileName){
        boolean flag = false;
        // 编译正则表达式
        Pattern pattern = Pattern.compile(voiceReg);
        Matcher match = pattern.matcher(fileType(fileName));
        if (match.matches()) {
            flag = true;
        }
        return flag;
    }

    
}
