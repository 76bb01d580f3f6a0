package app.layout2;

import app.core.StringUtils3;

/**
 * The update of an ASK field once the answer is known: the answer becomes the text of the bookmark
 * the field names (its first argument), written in the field result between the bookmark start
 * and end, so REF fields to the bookmark show it. A bookmark of that name elsewhere in the document
 * is taken out first, so the name stays unique.
 */
final class CodeEvaluator extends Evaluator {
    private final String bookmarkName;
    private final String text;

    CodeEvaluator(FieldBase field, String bookmarkName, String text) {
        super(field);
        this.bookmarkName = bookmarkName;
        this.text = text;
    }

    @Override
    final void execute() {
        // The update scope is always ended, even if the write throws.
        var finishable = super.getField().getOwner2().getHandle();
        try {
            boolean named = StringUtils3.isNotEmpty(this.bookmarkName);
            if (named) {
                BookmarkRange existing = Flags.findBookmark(super.getField(), this.bookmarkName);
                if (existing != null) {
                    // refresh() takes the old start and end out of the document.
                    existing.refresh();
                }
            }

            DocumentBuilder builder = ShapeTextHelper.createRunState(super.getField());
            if (named) {
                builder.insertBookmarkStart(this.bookmarkName);
            }
            builder.insertText(this.text);
            if (named) {
                builder.insertBookmark(this.bookmarkName);
            }
        } finally {
            finishable.finish();
        }
    }
}
