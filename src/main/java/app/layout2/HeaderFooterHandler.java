/*
 * Writes the start and end of header and footer styles to the document writer for blocks without
 * content, and only when the output format is 4. startHeaderFooter sets the writer's style to the
 * block's computed name, advances the context's current index and writes the block's tracked
 * changes. endHeaderFooter ends the inline element for the same kind of block. Both return 0,
 * except that startHeaderFooter returns 1 without writing once the document context is finished.
 */
package app.layout2;

final class HeaderFooterHandler {
    private DocumentContext5 documentContext;
    private RevisionWriter2 styleWriter;

    HeaderFooterHandler(
            DocumentContext5 documentContext, RevisionWriter2 styleWriter) {
        this.documentContext = documentContext;
        this.styleWriter = styleWriter;
    }

    /**
     * Picks "style:header" when isAutoOrBlock is true and "style:footer" otherwise, then adds
     * "-left" when the style value is 0 or 2. For example, a footer block with style value 2 gives
     * "style:footer-left", and one with value 1 gives "style:footer".
     */
    private static String headerFooterName(ContentBlock block) {
        String baseName;

        if (block.isAutoOrBlock()) {
            baseName = "style:header";
        } else {
            baseName = "style:footer";
        }
        int styleValue = block.getStyleValue();
        return styleValue != 0 && styleValue != 2
                ? baseName
                : (app.core.StringUtils2.format("{0}-left", baseName));
    }

    final int endHeaderFooter(ContentBlock block) {
        // Mirrors the condition in startHeaderFooter, but unlike it does not check isFinished
        // first.
        if (!block.hasContent()) {
            if (this.documentContext.getOutputFormat() == 4) {
                app.core.XmlWriter2 xmlStreamWriter = this.documentContext.getWriter();
                headerFooterName(block);
                xmlStreamWriter.endInlineElement();
            }
        }
        return 0;
    }

    final int startHeaderFooter(ContentBlock block) {
        if (this.documentContext.isFinished()) {
            return 1;
        }
        if (!block.hasContent()) {
            if (this.documentContext.getOutputFormat() == 4) {
                app.core.XmlWriter2 xmlStreamWriter = this.documentContext.getWriter();
                String headerFooterName = headerFooterName(block);
                xmlStreamWriter.setStyle(headerFooterName);
                // The index is advanced before the tracked changes are written.
                this.documentContext.setCurrentIndex(this.documentContext.getCurrentIndex()+1);
                this.styleWriter.writeTrackedChanges(block);
            }
        }
        return 0;
    }
}
