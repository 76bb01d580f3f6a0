package app.layout2;

import app.core.CharClasses;
import app.core.CharUtils;
import app.core.DecodingReader;

final class TextTypeDetector {
    private DecodingReader reader;

    private TextTypeDetector(final DecodingReader reader) {
        this.reader = reader;
    }

    static boolean isAllowedControl(char c, int codePage) {
        switch (c) {
            case 0:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 7:
            case 133:
                return true;
        }
        if (c == 128) {
            return codePage == 932;
        }

        return false;
    }

    private static boolean isDelimiter(char c) {
        if (CharUtils.isWhitespace(c) || isNewline(c)) {
            return true;
        }
        switch (c) {
            case ',':
            case ';':
            case '\u0007':
            case '\f':
            case '|':
                return true;
            default:
                return false;
        }
    }

    private static boolean isNewline(char c) {
        return c == '\n' || c == '\u0085';
    }

    static BlockParserState detect(DecodingReader reader) {
        return new TextTypeDetector(reader).analyze();
    }

    static boolean isControlChar(char c) {
        if (c <= '\u001F') {
            return true;
        }
        if (c == 127) {
            return true;
        }

        return c >= 128 && c <= 159;
    }

    // Scores how much the content looks like plain text; returns null when it does not.
    private BlockParserState analyze() {
        int tokenLength = 0, tokenCount = 0, tokenTotalLen = 0, total = 0, letters = 0,
                newlines = 0, controlCount = 0, nullStreak = 0, maxNullStreak = 0;

        boolean containsRtl = false;
        while (reader.hasNextChar()) {
            char c = reader.nextChar();
            if (CharClasses.isRightToLeft(c)) {
                containsRtl = true;
            }

            if (isControlChar(c) && !isAllowedControl(c, reader.decoder().getCodePage())) {
                controlCount++;
            }

            boolean isNull = c == '\0';
            if (isNull) {
                nullStreak++;

                if (nullStreak > maxNullStreak) {
                    maxNullStreak = nullStreak;
                }
            } else {
                nullStreak = 0;
            }

            total++;
            if (isDelimiter(c)) {
                if (tokenLength != 0) {
                    tokenCount++;
                    tokenTotalLen += tokenLength;
                    tokenLength = 0;
                }

                if (isNewline(c)) {
                    newlines++;
                }
            } else {
                tokenLength++;
                if (Character.isLetterOrDigit(c)) {
                    letters++;
                }
            }
        }

        if (tokenLength != 0) {
            tokenCount++;
            tokenTotalLen += tokenLength;
        }

        int score = 0;
        double letterRatio = total > 0 ? (double) letters / total : 0;
        if (letterRatio >= 0.3) {
            score += 2;
        }

        double avgLinePos = newlines > 0 ? (double) total / newlines : 0;
        if (newlines > 0 && avgLinePos < 200) {
            score += 1;
        }

        double avgTokenLen = tokenCount > 0 ? (double) tokenTotalLen / tokenCount : 0;
        if (tokenCount > 0 && avgTokenLen < 50) {
            score += 1;
        }

        if (maxNullStreak > 2) {
            score -= 2;
        }

        if (controlCount > 2) {
            int controlRatio = controlCount * 100 / total;
            score -= controlRatio;
        } else {
            score += 1;
        }

        if (score >= 2) {
            BlockParserState state = new BlockParserState();
            state.setBlockType(62);
            state.setContent(reader.decoder());
            state.setOpen(containsRtl);
            return state;
        }

        return null;
    }
}
