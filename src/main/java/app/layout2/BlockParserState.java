/*
 * Holds the mutable state of one block while it is parsed: a numeric type code, its indent,
 * whether its last line was blank, its text content, whether it is still open and its enclosing
 * container. The fields are private, so the parser reads and changes them only through these
 * accessors, which store values as given without checking them.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.TextEncoding;

public class BlockParserState {
    private int blockType;
    private int indent;
    private boolean lastLineBlank;
    private TextEncoding content;
    private boolean open;
    private BlockContainer container;

    // ----- 构造函数 -----
    BlockParserState() {
        // The state starts with code 255, which is outside the leaf set, so a fresh state is not a
        // leaf until a type is set; open starts false, and content and container start null.
        blockType = 255;
        indent = 0;
    }

    // ----- Getter方法 -----
    final int getIndent() {
        return indent;
    }

    final boolean isOpen() {
        return open;
    }

    final BlockContainer getContainer() {
        return container;
    }

    final boolean isLeafBlock() {
        // Only codes 11, 22, 23, 26 and 27 count as leaves; any other value, including the initial
        // 255, gives false.
        return blockType == 11 || blockType == 22 ||
               blockType == 23 || blockType == 26 || blockType == 27;
    }

    public int getBlockType() {
        return blockType;
    }

    public boolean isLastLineBlank() {
        return lastLineBlank;
    }

    final TextEncoding getContent() {
        return content;
    }

    // ----- Setter方法 -----
    final void setBlockType(int type) {
        blockType = type;
    }

    final void setIndent(int indentValue) {
        indent = indentValue;
    }

    final void setLineOffset(int offset) {
    }

    final void setOpen(boolean state) {
        open = state;
    }

    final void setTightFlag(boolean tight) {
    }

    final void setLastLineBlank(boolean state) {
        lastLineBlank = state;
    }

    final void setContainer(BlockContainer container) {
        this.container = container;
    }

    final void setContent(TextEncoding builder) {
        content = builder;
    }
}
