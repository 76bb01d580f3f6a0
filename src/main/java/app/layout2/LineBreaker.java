package app.layout2;

import app.core.BidiTypes;
import app.core.CharClasses;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collection;

/*
컴포넌트 -
: 문자열 분할 객체.

설명 -
: 문자 종류와 설정 값을 기초로,
 문자열을 구간 단위로 분할합니다.
*/
final class LineBreaker {

    private TableLook options;

    private String text;
    private boolean hasSpecial;

    LineBreaker(String text, TableLook options) {

        this.text = text;
        this.options = options;
        hasSpecial = options.noHBand;
    }


    private boolean sameKind(char a, char b) {
        boolean rtlEq = CharClasses.isStrongBidi(a) == CharClasses.isStrongBidi(b);
        boolean digitEq = Character.isDigit(a) == Character.isDigit(b);
        boolean sepEq = CharClasses.isBidiSeparator(a) == CharClasses.isBidiSeparator(b);
        if (!(rtlEq && digitEq && sepEq)) return false;
        boolean bad = CharClasses.isNumericSeparator(b, splitsOperators(options.bandSize))
            || CharClasses.isNumericSeparator(a, splitsOperators(options.bandSize));
        return !bad;
    }

    /**
     * Whether % + - / part a number in text of the given right-to-left language (the run's
     * w:lang w:bidi id, which TextRunWriter hands in as the band size): in the Arabic-script
     * languages (Arabic, Urdu, Farsi, Pashto, Dari) numbers take Arabic digits, which the bidi
     * rules do not join across those signs; Hebrew and the rest keep them inside the number.
     */
    private static boolean splitsOperators(int languageId) {
        switch (languageId & 0x3FF) {
            case 0x01:
            case 0x20:
            case 0x29:
            case 0x63:
            case 0x8C:
                return true;
            default:
                return false;
        }
    }

    /**
     * The east Asian font of the run (key 235, which CharacterProperties reads as getHighAnsiFont):
     * with a vertical (@) east Asian font, the characters it covers form their own segments.
     */
    private String eastAsianFont() {
        return options.style.getHighAnsiFont();
    }

    /**
     * Whether the run's ascii font (key 230) and east Asian font (key 235) are one font: East Asian
     * characters then need no segment of their own.
     */
    private boolean isSingleFont() {
        String eastAsia = eastAsianFont();
        return eastAsia != null && eastAsia.equals(options.style.getEastAsiaFont());
    }

    private boolean allowsBreak() {
        return options.bandedColumns
            || hasSpecial;
    }

    private static void addSegment(String s, Collection<String> target, int start, int end) {
        if (end < start) return;
        int len = end - start + 1;
        String seg = s;
        if (start != 0 || len != s.length()) {
            if (s.charAt(start) == ' ') {
                seg = ListLevelParagraph.indentString(len);
            } else {
                seg = s.substring(start, start + len);
            }
        }
        target.add(seg);
    }

    private static boolean canJoin(int residueA, boolean neutralA, int residueB, boolean neutralB) {
        if (residueA == residueB && neutralA == neutralB) return true;
        if (CodePointProperties.isSpecialClass(residueB)) return true;
        if (CodePointProperties.isSpecialClass(residueA) && !CodePointProperties.isSpecialClass(residueB))
            return false;
        CodePointProperties.isSpecialClass(residueA);
        boolean eitherNeutral = CodePointProperties.isNeutral(residueA)
            || CodePointProperties.isNeutral(residueB);
        return neutralA == neutralB && eitherNeutral;
    }


    private int state = 0;
    private int lastClass = 1517976186;
    private boolean prevLower;
    private boolean lastSpecial;
    private boolean prevNotSpace;
    private boolean prevAlpha;
    private boolean prevBoundary;
    private boolean prevPunct;
    private boolean prevCombining;
    private boolean prevNull;

    private boolean stateAllows(int s) {
        return state == 0 || state == s;
    }
    private void resetState(int s) {
        state = s;
        prevLower = false;
        prevNotSpace = false;
        prevAlpha = false;
        prevBoundary = false;
        prevPunct = false;
        prevCombining = false;
        prevNull = false;
        lastClass = 1517976186;
        lastSpecial = false;
    }

    private boolean breakBefore(int offset) {
        char ch = text.charAt(offset);
        int cls = CodePointProperties.classOf(ch);
        boolean special = BidiTypes.isSpecial(ch);

        boolean lower = options.firstRow && Character.isLowerCase(ch);
        boolean notSpace = (options.lastRow || options.firstRow)
            && !MicroSignCheck.isNotMicro(text.charAt(offset));
        boolean alpha = options.firstColumn
            && PageRef.matchesAt(eastAsianFont(), ch);
        boolean punct = (options.bandedRows || options.lastColumn)
            && (PageRef.isPunctuation(ch)
                || PunctuationClassifier.isCompressibleChar(ch));
        boolean boundary = !isSingleFont()
            && Writer2.hintClassOf(ch) == 1;
        boolean combining = PageRef.isHalfWidthKatakana(ch);
        boolean isNull = (ch == '\0');

        boolean breaks = false;

        if (stateAllows(1)) {
            if (offset > 0) {
                char prev = text.charAt(offset - 1);
                if (lower != prevLower ||
                    notSpace != prevNotSpace ||
                    alpha != prevAlpha ||
                    boundary != prevBoundary ||
                    isNull != prevNull) {
                    breaks = true;
                }
                else if ((!options.hasConditional || combining == prevPunct) &&
                         !(options.bandedRows && (punct || prevCombining)) &&
                         !(options.lastColumn && (punct || prevCombining)) &&
                         !(allowsBreak() && !sameKind(prev, ch))) {
                    if (!canJoin(lastClass, lastSpecial, cls, special))
                        breaks = true;
                }
                else breaks = true;
            }
        } else breaks = true;

        state = 1;
        prevLower = lower;
        prevNotSpace = notSpace;
        prevAlpha = alpha;
        prevBoundary = boundary;
        prevPunct = combining;
        prevCombining = punct;
        prevNull = isNull;
        if(breaks || offset==0)
        {
            lastClass = cls;
            lastSpecial = special;
        }
        else{
            //처음 문자 이후 스페이스처럼 의미 없는 문자가 나오는 경우는 스페이스가 아니라 글을 기준으로 비교
            //스페이스 같은 relevance 없는 문자가 와도 이전 lastclass는 유지
            if(CodePointProperties.isNeutral(lastClass) && CodePointProperties.isNotNeutral(cls))
                lastClass = cls;
        }
        return breaks;
    }

    final boolean hasSpecialChar() {
        return hasSpecial;
    }

    final ArrayList<String> split() {
        StringUtils3.isNotEmpty(text);
        ArrayList<String> result = new ArrayList<>();

        if (text.length() == 1) {
            Lists.addAndGetIndex(result, text);
            hasSpecial |= BidiTypes.isSpecial(text.charAt(0));
            return result;
        }

        int startPos = 0;
        int runLen = 0;

        for (int i = 0; i < text.length(); i++) {
            hasSpecial |= BidiTypes.isSpecial(text.charAt(i));
            runLen++;

            // 구간 길이가 한도에 도달하면 강제로 분할
            if (runLen >= 16382) {
                addSegment(text, result, startPos, i - 1);
                startPos = i;
                runLen = 0;
            }

            char ch = text.charAt(i);

            switch (ch) {
                case '\u0002':
                case '\u0005':
                case '\u00A0':
                case '\u061C':
                case '\u2002':
                case '\u2003':
                case '\u2005':
                case '\u2013':
                case '\u2014':
                case '\u3000':
                case '\uFEFF':
                    resetState(3);
                    if (i != 0) {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                    }
                    continue;

                case ' ': {
                    boolean ok = stateAllows(2);
                    resetState(2);
                    if (ok) continue;
                    else {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                        continue;
                    }
                }
            }

            switch (ch) {
                case '\n':
                case '\u001E':
                case '\u001F':
                    resetState(3);
                    if (i != 0) {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                    }
                    continue;
            }

            switch (ch) {
                case '\u200E':
                case '\u200F':
                case '\u200B':
                case '\u200C':
                case '\u200D':
                    resetState(3);
                    if (i != 0) {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                    }
                    continue;
            }

            switch (ch) {
                case '\u2066':
                case '\u2067':
                case '\u2068':
                case '\u2069':
                case '\u202A':
                case '\u202B':
                case '\u202C':
                case '\u202D':
                case '\u202E':
                    resetState(3);
                    if (i != 0) {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                    }
                    break;

                default:
                    boolean brk = breakBefore(i);
                    if (brk) {
                        addSegment(text, result, startPos, i - 1);
                        startPos = i;
                        runLen = 0;
                    }
                    break;
            }
        }

        addSegment(text, result, startPos, text.length() - 1);
        return result;
    }

}
