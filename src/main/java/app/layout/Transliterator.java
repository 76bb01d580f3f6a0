package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns font names written in a local script into the names fonts are installed under: the
 * localized names of the usual East Asian Office fonts become their English names, and full-width
 * Latin letters, digits and the ideographic space become their ASCII forms. It works on a list of
 * text runs (TextRun2), each run's text replaced in place.
 */
final class Transliterator {
    /** English font names by localized name. */
    private static final HashMap<String, String> NAMES = new HashMap<String, String>();

    static {
        NAMES.put("ＭＳ ゴシック", "MS Gothic");
        NAMES.put("ＭＳ Ｐゴシック", "MS PGothic");
        NAMES.put("ＭＳ 明朝", "MS Mincho");
        NAMES.put("ＭＳ Ｐ明朝", "MS PMincho");
        NAMES.put("メイリオ", "Meiryo");
        NAMES.put("游ゴシック", "Yu Gothic");
        NAMES.put("游明朝", "Yu Mincho");
        NAMES.put("宋体", "SimSun");
        NAMES.put("新宋体", "NSimSun");
        NAMES.put("黑体", "SimHei");
        NAMES.put("楷体", "KaiTi");
        NAMES.put("仿宋", "FangSong");
        NAMES.put("微软雅黑", "Microsoft YaHei");
        NAMES.put("等线", "DengXian");
        NAMES.put("新細明體", "PMingLiU");
        NAMES.put("細明體", "MingLiU");
        NAMES.put("標楷體", "DFKai-SB");
        NAMES.put("微軟正黑體", "Microsoft JhengHei");
        NAMES.put("맑은 고딕", "Malgun Gothic");
        NAMES.put("굴림", "Gulim");
        NAMES.put("돋움", "Dotum");
        NAMES.put("바탕", "Batang");
        NAMES.put("궁서", "Gungsuh");
    }

    /**
     * Replaces the text of every run of runs (TextRun2): with names, a known localized font name by
     * its English name; with widths, full-width ASCII forms (U+FF01..U+FF5E) and the ideographic
     * space by their ASCII characters.
     */
    void apply(ArrayList runs, boolean names, boolean widths) {
        for (int i = 0; i < runs.size(); i++) {
            TextRun2 run = (TextRun2) runs.get(i);
            String text = run.text;
            if (text == null) {
                continue;
            }
            if (names) {
                String english = NAMES.get(text.trim());
                if (english != null) {
                    run.text = english;
                    continue;
                }
            }
            if (widths) {
                run.text = foldWidth(text);
            }
        }
    }

    /** text with full-width ASCII forms and the ideographic space in their ASCII forms. */
    private static String foldWidth(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                sb.append((char) (c - 0xFEE0));
            } else if (c == '\u3000') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
