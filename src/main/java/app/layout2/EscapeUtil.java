package app.layout2;

import app.core.ArrayOps;
import app.core.CharUtils;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class EscapeUtil {

    /**
     * 字符宽度计算
     */
    static int columnWidth(char c) {
        return c == '\t' ? 4 : 1;
    }
    /**
     * 判断是否列表标记结束符
     */
    static boolean isListMarkerEnd(char c) {
        return c == '.' || c == ')';
    }

    /**
     * 获取左标志分类
     */
    static int getLeftFlankClass(char c) {
        if (CharUtils.isWhitespace(c))
            return 0; // 空格类
        switch (c) {
            case '+':
                return 2;
            case '*':
                return 3;
            default:
                return 1; // 普通字符
        }
    }

    /**
     * 获取右标志分类
     */
    static int getRightFlankClass(char c) {
        if (CharUtils.isWhitespace(c))
            return 0;
        switch (c) {
            case ')':
                return 5;
            default:
                return 4; // 普通字符
        }
    }

    static int getDelimiterClass(char c) {
        if (CharUtils.isWhitespace(c)) return 0;
        switch (c) {
            case '.': return 4;
            case '+': return 2;
            case '*': return 3;
            case ')': return 5;
            default:  return 1;// 普通字符
        }
    }


    /**
     * 从标记后获取数值
     *
     * @param content 输入内容
     * @param marker  起始标记
     * @return 解析得到的数值，未找到返回-1，非数字返回0
     */
    static int parseNumberAfter(String content, String marker) {
        int idx = StringUtils2.indexOfMode(content, marker, SequenceConstants.FOUR);
        if (idx == -1) {
            return -1;
        }

        int startPos = idx + marker.length();
        if (startPos < content.length() && content.charAt(startPos) == '.') {
            startPos++;
        }

        int endPos = startPos;
        while (endPos < content.length() && StringUtils3.isDigit(content.charAt(endPos))) {
            endPos++;
        }

        if (endPos == startPos) {
            return 0;
        }

        return NumberFormatHelper.parseIntTrim(content.substring(startPos, endPos));
    }

    /**
     * 获取上下文优先级
     *
     * @param position 当前位置
     * @param start    起始节点
     * @param end      结束节点
     * @return 最后一个包含该位置的节点的优先级，未找到返回MIN_VALUE
     */
    private static int findEnclosingStart(int position, EdgeNode start, EdgeNode end) {
        int maxPriority = Integer.MIN_VALUE;

        for (EdgeNode node = start; node != end; node = (EdgeNode) node.next()) {
            if (node.isEmpty()) {
                continue;
            }

            if (node.hasParent() &&
                node.getEnd() < position && position < node.getParent().getStart()) {
                maxPriority = node.getPriority();
            }
        }

        return maxPriority;
    }

    /**
     * 检查是否包含未转义字符
     *
     * @param content    内容
     * @param startIndex 起始索引
     * @param endIndex   结束索引
     * @param chars      检查字符
     * @return 是否包含未转义字符
     */
    static boolean containsUnescapedChar(String content, int startIndex,
                                                 int endIndex, char... chars) {
        char prev = '\0';

        for (int i = startIndex; i <= endIndex; i++) {
            char curr = content.charAt(i);
            if (ArrayOps.containsChar(chars, curr) &&
                prev != '\\') {
                return true;
            }
            prev = curr;
        }
        return false;
    }

    /**
     * 检查字符是否被转义
     *
     * @param content  内容
     * @param index    检查位置
     * @return 是否被转义
     */
    static boolean isEscaped(String content, int index) {
        int backslashCount = 0;
        for (int i = index - 1; i >= 0 && content.charAt(i) == '\\'; i--) {
            backslashCount++;
        }
        return backslashCount % 2 == 1;
    }

    /**
     * 获取列表标记字符
     */
    static char listMarkerChar(int type) {
        switch (type) {
            case 0:
                return ' ';
            case 1:
                return '-';
            case 2:
                return '+';
            case 3:
                return '*';
            case 4:
                return '.';
            case 5:
                return ')';
            default:
                throw new IllegalStateException(StringUtils2.format("Unknown list marker: '{0}'", type));
        }
    }

    /**
     * 获取Setext标题字符
     */
    static char setextHeadingChar(int level) {
        switch (level) {
            case 1:
                return '=';
            case 2:
                return '-';
            default:
                throw new IllegalStateException(StringUtils2
                        .format("Invalid level for a SetextHeading: '{0}'", level));
        }
    }

    /**
     * 检查括号平衡
     */
    static boolean hasBalancedParens(String content, int startIndex, int endIndex) {
        char prev = '\0';
        int opens = 0;
        int closes = 0;

        for (int i = startIndex; i <= endIndex; i++) {
            char curr = content.charAt(i);
            if (prev != '\\') {
                if (curr == '(') opens++;
                else if (curr == ')') closes++;

                if (opens < closes) {
                    return false;
                }
            }
            prev = curr;
        }
        return opens == closes;
    }

    /**
     * 检查有序列表起始
     */
    static boolean isOrderedListStart(StringBuilder line) {
        int i = 0;
        while (i < line.length() && StringUtils3.isDigit(line.charAt(i))) {
            i++;
        }

        if (i == 0 || i >= 10 || (i + 1) >= line.length()) {
            return false;
        }

        return isListMarkerEnd(line.charAt(i))
               && StringUtils3.isWhitespaceCode(line.charAt(i + 1));
    }

    /**
     * 跳过空白字符
     */
    static int indexOfNonWhitespace(String input, int fromIndex, int toIndex) {
        if (input != null) {
            for (int i = fromIndex; i <= toIndex; i++) {
                if (!isWhitespace(input.charAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 检查无序列表起始
     */
    static boolean isBulletListStart(StringBuilder line) {
        if (line.length() < 2) {
            return false;
        }
        return isBulletMarker(line.charAt(0))
               && StringUtils3.isWhitespaceCode(line.charAt(1));
    }

    /**
     * 查找空白位置
     */
    static int indexOfWhitespace(String input, int fromIndex, int toIndex) {
        if (input != null) {
            for (int i = fromIndex; i <= toIndex; i++) {
                if (isWhitespace(input.charAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 推进列宽计算
     */
    static int advanceColumns(String line, int index, int width) {
        if (!StringUtils3.isNotEmpty(line)) {
            return 0;
        }

        int remaining = width;
        int i = index;
        for (; remaining > 0 && i < line.length(); remaining -= columnWidth(line.charAt(i++))) {
        }
        return i - index;
    }

    /**
     * 字符串反转义
     */
    static StringBuilder unescapeToBuilder(String str) {
        StringBuilder result = new StringBuilder();
        if (str.length() == 0) {
            return result;
        }

        char prev = str.charAt(0);
        for (int i = 1; i < str.length(); i++) {
            char curr = str.charAt(i);
            if (prev != '\\' ||
                !ArrayOps.containsChar(EMPHASIS_CHARS, curr)) {
                result.append(prev);
            }
            prev = curr;
        }
        return result.append(prev);
    }

    /**
     * 转义方括号
     */
    static String escapeSquareBrackets(String content) {
        return escape(content, SQUARE_BRACKET_PAIRS);
    }

    /**
     * 字符逆转义
     */
    static String unescapeChars(String content) {
        return unescape(content, ESCAPABLE_STRINGS);
    }

    /**
     * 尖括号转义
     */
    static String escapeAngleAndParens(String content) {
        return escape(content, ANGLE_PAREN_PAIRS);
    }

    /**
     * 单引号/括号逆转义
     */
    static String unescapeSingleQuoteAndParen(String str) {
        if (str == null) return null;
        return str.replace("\\'", "'").replace("\\)", ")");
    }

    /**
     * 双引号转义
     */
    static String escapeDoubleQuotes(String content) {
        if (content == null) return null;
        return content.replace("\\\"", "\"").replace("\"", "\\\"");
    }

    /**
     * 计算列长度
     */
    static int columnLength(String text) {
        if (!StringUtils3.isNotEmpty(text)) {
            return 0;
        }

        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += columnWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * 获取块类型码
     */
    static byte getBlockTypeCode(ElementNode node) {
        if (node != null) {
            if (StringUtils2.contains(node.getName(), "Quote", SequenceConstants.FIVE)) {
                return 17;
            }
            if (StringUtils2.contains(node.getName(), "List", SequenceConstants.FIVE)) {
                return 25;
            }
            if (StringUtils2.contains(node.getName(), "IndentedCode", SequenceConstants.FIVE)) {
                return 23;
            }
            if (StringUtils2.contains(node.getName(), "FencedCode", SequenceConstants.FIVE)) {
                return 24;
            }
            if (StringUtils2.contains(node.getName(), "SetextHeading", SequenceConstants.FIVE)) {
                return 16;
            }
            if (StringUtils2.contains(node.getName(), "InlineCode", SequenceConstants.FIVE)) {
                return 4;
            }
            if (node.isHeading()) {
                return 15;
            }
        }
        return 13;
    }

    /**
     * 检查是否标点符号
     */
    private static boolean isPunctuationChar(char c) {
        return c == '$' || c == '+' || c == '<' || c == '=' || c == '>'
               || c == '\\' || c == '^' || c == '`' || c == '~' || c == '|'
               || CharUtils.isPunctuation(c);
    }

    /**
     * 检查左侧标记
     */
    private static boolean isLeftFlanking(char before, char after) {
        return !CharUtils.isWhitespace(before) &&
               (!isPunctuationChar(before) ||
                CharUtils.isWhitespace(after)
                || isPunctuationChar(after));
    }

    /**
     * 检查右侧标记
     */
    private static boolean isRightFlanking(char before, char after) {
        return !CharUtils.isWhitespace(after) &&
               (!isPunctuationChar(after) ||
                CharUtils.isWhitespace(before)
                || isPunctuationChar(before));
    }

    /**
     * 获取标记类型
     */
    static int getFlankingKind(char before, char after) {
        boolean left = isRightFlanking(before, after);
        boolean right = isLeftFlanking(before, after);

        return (left && right) ? 3 :
                (left ? 1
                        : (right ? 2
                        : 0));
    }

    /**
     * 检查两个字符是否都是字母或数字
     */
    static boolean isAlnumPair(char c1, char c2) {
        return Character.isLetterOrDigit(c1) && Character.isLetterOrDigit(c2);
    }

    /**
     * 规范化空格
     */
    static String normalizeSpaces(String input) {
        String normalized = StringUtils2.replaceChar(input, '\u000b', ' ');
        if (!StringUtils3.isBlank(normalized)
            && normalized.charAt(0) == ' '
            && normalized.charAt(normalized.length() - 1) == ' ') {
            normalized = normalized.substring(1, normalized.length() - 2 + 1);
        }
        return normalized;
    }

    /**
     * 查找开括号节点
     */
    static EdgeNode findOpeningLinkNode(EdgeNode openingNode, EdgeNode closingNode) {
        EdgeNode start = openingNode.isBefore(closingNode) ? openingNode : closingNode;
        EdgeNode end = (start == openingNode) ? closingNode : openingNode;

        for (EdgeNode p = (EdgeNode) start.next(); p != end; p = (EdgeNode) p.next()) {
            if (!p.isEmpty() && p.hasParent()
                && p.getKindCode() == 6) {
                return p;
            }
        }
        return null;
    }

    /**
     * 字符列表逆转义
     */
    private static String unescape(String content, String[] candidates) {
        if (content.contains(Character.toString('\\'))) {
            for (String c : candidates) {
                content = content.replace(StringUtils2.format("{0}{1}", '\\', c), c);
            }
        }
        return content;
    }

    /**
     * 字符列表转义
     */
    private static String escape(String text, String[] candidates) {
        for (String c : candidates) {
            text = text.replace(c, StringUtils2.format("{0}{1}",
                    '\\', c));
        }
        return text;
    }

    /**
     * 检查方括号平衡
     */
    static boolean hasBalancedBrackets(EdgeNode start, EdgeNode end) {
        String content = start.getText();
        int startIndex = start.getEnd() + 1;
        int endIndex = end.getStart() - 1;

        int opens = 0;
        int closes = 0;
        char prev = '\0';

        for (int i = startIndex; i <= endIndex; i++) {
            if (findEnclosingStart(i, start, end) > end.getPriority()) {
                prev = '\0';
                continue;
            }

            char curr = content.charAt(i);
            if (prev != '\\') {
                if (curr == '[')
                    opens++;
                else if (curr == ']')
                    closes++;

                if (opens < closes) {
                    return false;
                }
            }
            prev = curr;
        }
        return opens == closes;
    }

    /**
     * 查找未转义字符位置
     */
    static int indexOfUnescaped(String text, char target, int start, int end) {
        for (int pos = start; pos < end; ) {
            pos = StringUtils2.indexOfChar(text, target, pos, end - pos + 1);
            if (pos == -1) {
                return -1;
            }

            if (!isEscaped(text, pos)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    private static boolean isBulletMarker(char c) {
        return c == '-' || c == '+' || c == '*';
    }

    static boolean isEmphasisChar(char c) {
        return ArrayOps.containsChar(EMPHASIS_CHARS, c);
    }

    static boolean isWhitespace(char c) {
        return c == ' '
               || c == '\t'
               || c == '\n'
               || c == '\u000b'
               || c == '\f'
               || c == '\r';
    }

    // ---------- 静态资源 ----------
    private static String[] ESCAPABLE_STRINGS = {"'", ".", "+", "-", "=", "*",
            "_", "`", "~", ":", "!", "#", "$", "%", "&", "@", "/", "?", "^",
            "|", ";", "\\", "\"", "<", ">", "[", "]", "(", ")", "{", "}"};

    private static char[] EMPHASIS_CHARS = {'*', '_'};
    private static String[] ANGLE_PAREN_PAIRS = {"(", ")", "<", ">"};
    private static String[] SQUARE_BRACKET_PAIRS = {"[", "]"};
}
