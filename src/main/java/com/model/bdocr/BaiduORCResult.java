package com.model.bdocr;

import java.util.List;

/**
 * Baidu OCR general recognition result, as Gson reads it: the recognised lines in words_result.
 */
public class BaiduORCResult {

    private List<WordsResultBean> words_result;

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public static class WordsResultBean {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
