/*
 * Turns an ItemGroup's text into a list of ElementInfo. The TextTokenizer splits the text into
 * tokens, a GlyphSource2 scanner splits each token into pieces under the group's font layout, and
 * each piece becomes one element whose type follows the tokenizer's current kind. Separator pieces
 * get a substitute font, looked up for their first char, which goes into that element's
 * FontLayout.
 */
package app.core;

import java.util.ArrayList;

final class NodeListBuilder {
    private ArrayList<app.core.ElementInfo> items = new ArrayList<>();
    private app.core.TextTokenizer tokenizer = new app.core.TextTokenizer();
    private app.core.TreeContext factory;

    public NodeListBuilder(app.core.TreeContext factory) {
        this.factory = factory;
    }

    private void collect(app.core.ItemGroup plan) {
        tokenizer.setText(plan.getText());
        while (tokenizer.next()) {
            app.core.FontLayout style = plan.getProperties().getFontLayout();
            app.core.TokenScanner scanner = new app.core.GlyphSource2(tokenizer.getToken(), style);
            while (scanner.advance()) {
                String tok = scanner.token();
                app.core.FontProgram substitute = null;
                if (scanner.isSeparator()) {
                    substitute = factory.getFontProvider().findFont(scanner.getFont(), tok.charAt(0), true);
                }
                app.core.ElementInfo elem = create(plan, tok, substitute);
                Lists.addAndGetIndex(items, elem);
            }
        }
    }

    private app.core.ElementInfo create(app.core.ItemGroup plan, String text, app.core.FontProgram substitute) {
        app.core.FontLayout style = plan.getProperties().getFontLayout();
        if (substitute != null) {
            // Keeps the size and flags and swaps only the font.
            style = new app.core.FontLayout(style.getSize(), style.getFlags(), substitute);
        }
        // The kind is read from the outer tokenizer, so every piece of one token shares it: 0, 1
        // and 3 give a LabeledTextRun, 2 gives a SpaceGlyph, and any other kind throws.
        int kind = tokenizer.getKind();
        switch (kind) {
            case 0:
            case 1:
                return new app.core.LabeledTextRun(plan, style, text, tokenizer.getKind());
            case 2:
                return new app.core.SpaceGlyph(plan, style, tokenizer.getKind());
            case 3:
                return new app.core.LabeledTextRun(plan, style, text, tokenizer.getKind());
            default:
                throw new IllegalArgumentException();
        }
    }

    public final ArrayList<app.core.ElementInfo> build(app.core.ItemGroup plan) {
        // A fresh builder on each call keeps every returned list separate, and this instance's own
        // items list stays empty.
        app.core.NodeListBuilder helper = new app.core.NodeListBuilder(factory);
        helper.collect(plan);
        return helper.items;
    }
}
