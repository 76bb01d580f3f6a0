/*
 * Picks a fallback face name from a query. Bytes of its state are checked first: a first byte
 * other than 0 or 1 gives null, and any nonzero byte gives Courier New. After that, depth, format
 * low bits, width and height choose among the symbol, Latin and decorative tables.
 */
package app.core;

/**
 * 根据字体特征提供备用字体名称。
 */
public final class FontNameResolver implements TextFormatter {

    /**
     * 获取符号字体名称
     */
    private static String getSymbolFace(Query key) {
        // Width 1 maps to Symbol, and every other width, including unknown ones, maps to
        // Wingdings.
        if (key.getWidth() == 1) {
            return "Symbol";
        } else {
            return "Wingdings";
        }
    }

    /**
     * 获取拉丁字体名称
     */
    private static String getLatinFace(Query key) {
        // Widths 0, 2, 4 and 5 all give Arial. Any width outside 0..5 falls through to null.
        switch (key.getWidth()) {
        case 1: // serif
            return "Times New Roman";
        case 3: // fixed
            return "Courier New";
        case 4: // script
        case 5: // symbolic
        case 2: // sans-serif
            return "Arial";
        case 0: // default
            return "Arial";
        }
        return null;
    }

    /**
     * 获取其他情况下使用的字体名称。
     */
    private static String getDecorativeFace(Query key) {
        // For widths 0-3, height 1 selects the first face of each pair. Widths outside 0..5 give
        // null.
        switch (key.getWidth()) {
        case 1: // serif
        case 0: // default
            if (key.getHeight() == 1) {
                return "MS Mincho";
            } else {
                return "Times New Roman";
            }
        case 2: // sans-serif
        case 3: // fixed
            if (key.getHeight() == 1) {
                return "MS Gothic";
            } else {
                return "Arial";
            }
        case 4: // script
            return "Bradley Hand ITC";
        case 5: // symbolic
            return "Gabriola";
        }
        return null;
    }

    /**
     * 如果所有字节都是零，则返回 true。
     */
    private static boolean isAllZero(ByteFeatures state) {
        // A zero-length byte array counts as all zero.
        byte[] vals = state.getBytes();
        for (byte b : vals) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查第一个字节是否既不为0也不为1
     */
    private static boolean isInvalidFlag(ByteFeatures state) {
        return state.getBytes()[0] != 0 && state.getBytes()[0] != 1;
    }

    /**
     * 根据查询的特征返回备用字体名称，无法确定时返回null。
     */
    @Override
    public final String format(Query query, Iterable<FontDescriptor2> variants) {
        // The flag test must come first: a first byte such as 2 is also nonzero, and the order
        // makes it yield null rather than Courier New.
        if (isInvalidFlag(query.getState())) {
            return null;
        }
        if (!isAllZero(query.getState())) {
            return "Courier New";
        }
        if (query.getDepth() == 2) {
            return getSymbolFace(query);
        }

        // Checked before the low-bits-1 branch. Any other low-bits value reaches the decorative
        // table.
        if (query.getFormat().getLowBits() == Integer.MIN_VALUE) {
            return "Symbol";
        }

        if (query.getFormat().getLowBits() == 1) {
            return getLatinFace(query);
        }

        return getDecorativeFace(query);
    }
}
