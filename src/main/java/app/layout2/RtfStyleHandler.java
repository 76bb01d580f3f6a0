/*
 * Builds styles from an RTF style sheet as a destination state. onElement opens a new style whose
 * type comes from the destination index. onStart sets the style's attributes from style keywords
 * and hands any other control word to the paragraph, control, nesting, cell and border handlers.
 * onEnd splits the entry's text into a name and aliases and commits the style through applyStyle.
 * Committed styles are registered in the document's style collection once per RTF index, and their
 * holders are queued in a label list that flushPending hands to the document afterwards.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Casts;
import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;

final class RtfStyleHandler
extends DestinationState
implements PropertyPair2 {
    /**
     * The position of each keyword is the case number that onStart switches on, so entries must
     * not be reordered or inserted in the middle.
     */
    private static final StringIndexMap2 keywords = new StringIndexMap2("\\sbasedon", "\\snext", "\\slink", "\\sautoupd", "\\shidden", "\\ssemihidden", "\\sqformat", "\\spriority", "\\sunhideused", "\\slocked", "\\spersonal", "\\scompose", "\\sreply", "\\styrsid");
    /**
     * The RTF index given with the style's opening control word; applyStyle maps it to the style
     * id of the registered style.
     */
    private int styleIndex;
    private ElementNode currentStyle;
    /**
     * Collects the numbers read for the first three keywords of the open style. It is queued in
     * labelList once the style is registered and then set to null.
     */
    private Holder holder;
    /**
     * The RTF indexes already registered at level 0. A repeated index is not registered a second
     * time, and onFinish checks it for index 0.
     */
    private UniqueSet<Integer> seenIds = new UniqueSet<>();
    private RtfControlHandler controlHandler;
    private ParagraphHandler paragraphHandler;
    private TableCellPropertyHandler cellHandler;
    private NestingHandler nestingHandler;
    private BorderProcessor borderHandler;
    private DataLabelList labelList;

    RtfStyleHandler(DocumentModel model) {
        super(model);
        this.controlHandler = new RtfControlHandler(model, this);
        this.paragraphHandler = new ParagraphHandler(model, this);
        this.cellHandler = new TableCellPropertyHandler(model);
        this.nestingHandler = new NestingHandler(model);
        this.borderHandler = new BorderProcessor(model);
        this.labelList = new DataLabelList();
    }

    /**
     * Each handler gets the token in this fixed order, and the first one that matches consumes it.
     * A token that no handler matches is passed to markHandled.
     */
    private void handleDefault(CssTokenBuffer token) {
        if (this.paragraphHandler.matches(token)) {
            return;
        }
        if (this.controlHandler.matches(token)) {
            return;
        }
        if (this.nestingHandler.matches(token)) {
            return;
        }
        if (this.cellHandler.matches(token)) {
            return;
        }
        if (this.borderHandler.matches(token)) {
            return;
        }
        this.markHandled(token);
    }

    /**
     * Returns early when the name is empty or no style is open. Either way the open style stays
     * set until the next startStyle.
     */
    private void applyStyle(String s, String[] aliases) {
        if (!StringUtils3.isNotEmpty(s)) {
            return;
        }
        if (this.currentStyle == null) {
            return;
        }
        ElementNode existing = this.getDocument().getStyleCollection().findStyleInternal(s, false);
        // At level 0, a same-named style that is not 4094 is removed when the new style will be
        // added, and its id is reused for the new style.
        if (existing != null && this.getLevel() == 0 && existing.getBuiltinId() != 4094
            && !this.seenIds.contains(this.styleIndex) && this.getDocument().getStyleCollection().canAddStyle()) {
            int id = existing.getStyleId();
            this.getDocument().getStyleCollection().removeStyle(existing);
            this.currentStyle.setId(id, false);
        }
        // Before registration, the paragraph flags are reset, the legacy properties are upgraded
        // and run property 400 is removed from the new style.
        RtfControlWords.resetFlags(this.currentStyle.getParagraphProps());
        LegacyCompatibilityUpgrader.upgradeOne(this.currentStyle.getParagraphProps());
        this.currentStyle.getRunProps().delete(400);
        // getLevel is 0 for every non-table style, so only table styles inside a nesting level
        // take the else branch.
        if (this.getLevel() == 0) {
            if (!this.seenIds.contains(this.styleIndex) && this.getDocument().getStyleCollection().canAddStyle()) {
                StyleAttributeSetter.applyStyle(s, this.getDocument().getStyleCollection(), false, true, false, this.currentStyle);
                // The document maps the RTF index to the collection's style id here. The holder is
                // queued only after that mapping exists.
                this.document.registerStyle(this.styleIndex, this.currentStyle.getStyleId());
                this.getDocument().getStyleCollection().registerStyle(this.currentStyle, aliases);
                this.seenIds.add(this.styleIndex);
                Lists.addAndGetIndex(this.labelList, this.holder);
                this.holder = null;
            }
        } else {
            // At a nested level, the open table style is not registered. Instead its properties
            // become an override of an existing same-named table style, here one of style type 3.
            if (this.getTableStyle() != null && existing != null
                && existing.getStyleType() == 3) {
                this.copyTableStyle(this.getTableStyle(), (TableStyleNode)existing);
            }
        }
        // Clearing the open style here makes later keywords be ignored by onStart until startStyle
        // runs again.
        this.currentStyle = null;
    }

    /**
     * A new style starts with UI priority 99 unless \spriority is read later. The holder is bound
     * to the new style.
     */
    private void startStyle(int type, int index) {
        this.styleIndex = index;
        this.currentStyle = ElementNode.createOfType(type);
        this.currentStyle.setUiPriority(99);
        this.holder = new Holder(this.currentStyle);
    }

    /**
     * Returns the nesting handler's level only while a table style is open, and 0 otherwise.
     */
    private int getLevel() {
        if (this.getTableStyle() != null) {
            return this.nestingHandler.getCurrentLevel();
        }
        return 0;
    }

    /**
     * Each of the source's five property groups is copied as a resolved copy into a StyleSet2
     * tagged with the current level. The set is then added to the target as an override.
     */
    private void copyTableStyle(TableStyleNode source, TableStyleNode target) {
        StyleSet2 set = new StyleSet2(this.getLevel());
        set.setParaSet((RunSource)source.getRunFormat().copyResolved());
        set.setBoxSet((DocumentProperties)source.getParagraphProps().copyResolved());
        set.setRunSet((ShapeProps)source.getParaProps().copyResolved());
        set.setTabSet((ParseContext)source.getInheritedProps().copyResolved());
        set.setLineSet((ParseContext)source.getOwnProps().copyResolved());
        target.addOverride(set);
    }

    @Override
    public final RunSource getPrimary() {
        // Both getters read from the open style, so they need one to be open.
        return this.currentStyle.getRunProps();
    }

    @Override
    public final DocumentProperties getSecondary() {
        return this.currentStyle.getParagraphProps();
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        // Keywords outside an open style are dropped, including the ones handleDefault would take.
        if (this.currentStyle == null) {
            return;
        }
        // For example, "\snext" gives index 1, and its number goes to holder.value. A word that is
        // not in the list falls through to handleDefault.
        switch (keywords.indexOf(token.getStringValue())) {
            case 0:
                this.holder.key = token.parseNumber();
                return;
            case 1:
                this.holder.value = token.parseNumber();
                return;
            case 2:
                this.holder.extra = token.parseNumber();
                return;
            case 3:
                this.currentStyle.setAutoRedefine(true);
                return;
            case 4:
                this.currentStyle.setHidden(true);
                return;
            case 5:
                this.currentStyle.setSemiHidden(true);
                return;
            case 6:
                this.currentStyle.setQFormat(true);
                return;
            case 7:
                this.currentStyle.setUiPriority(token.parseNumber());
                return;
            case 8:
                this.currentStyle.setUnhideWhenUsed(true);
                return;
            case 9:
                this.currentStyle.setLocked(true);
                return;
            case 10:
                this.currentStyle.setPersonal(true);
                return;
            case 11:
                this.currentStyle.setPersonalCompose(true);
                return;
            case 12:
                this.currentStyle.setPersonalReply(true);
                return;
            case 13:
                this.currentStyle.setRsid(token.parseNumber());
                return;
            default:
        }
        this.handleDefault(token);
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        // An empty entry commits nothing and leaves the open style pending.
        if (token.length() == 0) {
            return;
        }
        // The ';' that ends the entry is not part of the name.
        String delimited = token.getTextWithoutTerminator();
        // For example, "Heading 1, h1" trims to the parts "Heading 1" and "h1". The style is named
        // "Heading 1" with the alias "h1", and text without a comma gives an empty alias array.
        String[] parts = StringUtils2.splitChar(delimited, ',');
        for (int i = 0; i < parts.length; ++i) {
            parts[i] = StringUtils2.trim(parts[i]);
        }
        String[] aliases = new String[parts.length - 1];
        ArrayUtils.arrayCopyConverting(parts, 1, aliases, 0, aliases.length);
        this.applyStyle(parts[0], aliases);
    }

    @Override
    final void onPrepare() {
        // Only destination 28 is acted on. A style still open when that destination is prepared is
        // committed as "Normal" with no aliases.
        if (this.getDestination().getIndex() != 28) {
            return;
        }
        if (this.currentStyle != null) {
            this.applyStyle("Normal", null);
        }
    }

    @Override
    final void onFinish() {
        if (this.getDestination().getIndex() != 28) {
            return;
        }
        // When no style with RTF index 0 was registered, a type-1 style is opened at index 0 and
        // the seen indexes are cleared.
        if (!this.seenIds.contains(0)) {
            this.startStyle(1, 0);
            this.seenIds.clear();
        }
    }

    @Override
    final void flushPending() {
        if (this.getDestination().getIndex() != 28) {
            return;
        }
        // Hands the holders queued by applyStyle to the document, only for destination 28.
        this.labelList.applyFormatting(this.document);
    }

    @Override
    final DestinationState selectChild(IndexedName2 destination) {
        // Destinations 29 to 31 are handled by this same state, so their keywords reach onStart
        // and onEnd here. Any other destination index gets no child state.
        switch (destination.getIndex()) {
            case 29:
            case 30:
            case 31: {
                return this;
            }
        }
        return null;
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        int type;
        switch (this.getDestination().getIndex()) {
            // Index 29 opens a type-1 style, 30 a type-2 style and 31 a type-3 (table) style, each
            // numbered by the token.
            case 29:
                type = 1;
                break;
            case 30:
                type = 2;
                break;
            case 31:
                this.startStyle(3, token.parseNumber());
                // falls through to return
            default:
                return;
        }
        this.startStyle(type, token.parseNumber());
    }

    final ParseContext getParagraphProperties() {
        // Both getters return null unless the open style is a table style.
        if (this.getTableStyle() != null) {
            return this.getTableStyle().getOwnProps();
        }
        return null;
    }

    final ShapeProps getCharacterProperties() {
        if (this.getTableStyle() != null) {
            return this.getTableStyle().getParaProps();
        }
        return null;
    }

    final TableStyleNode getTableStyle() {
        // The open style as a TableStyleNode. getLevel, applyStyle and the property getters test
        // it against null to tell table styles apart.
        return Casts.tryCast(this.currentStyle, TableStyleNode.class);
    }
}
