package app.layout2;

import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.HashMap;

final class NodeSpanBuilder {

    private ElementState engine;

    private IntKeyDictionary<ValueMarkers> spanPool = new IntKeyDictionary<ValueMarkers>();

    private HashMap<RunKey, RunStyle> offsetCache = new HashMap<RunKey, RunStyle>();

    private ArrayList<Span> spans = new ArrayList<Span>();

    static Span createSpan(int spanTh, String string, int state, TextRunBase2 context) {
        Span span;
        // 21514 becomes 21513 when the break clears floats (key 45, w:br w:clear); 21537 is handled as 21514
        int spanType = spanTh == 21514 ? (context.getRunProps().getValueAt45() != 0 ? 21513 : 21514) : (spanTh == 21537 ? 21514 : spanTh);
        switch (spanType) {
            case 9217:
                boolean hasSymbol = string.charAt(0) == '\u0005' || string.charAt(0) == '\u0002';
                if (context == null || context.getNodeType() != 26 || !hasSymbol) {
                    span = new TextRun4(string, state);
                } else {
                    span = new SpanReferenceNode(context);
                }
                return span;
            case 9244:
                return new SpacerBlock();
            case 9245:
                return new MtFragment();
            case 9238:
            case 9752:
            case 9753:
            case 9747:
            case 11284:
            case 11285:
                return new SymbolElement(spanType);
            case 10754:
                return new ListLevelParagraph(string.length());
            case 10768:
            case 10769:
            case 10770:
            case 10782:
            case 10783:
            case 10784:
            case 10785:
                return new SymbolElement(spanType);
            case 21514:
            case 21513:
                return new BreakElement2(spanType, null);
            case 9754:
                return new BidiMarkRun(string);
            case 21515:
                return new BreakElement2(spanType, null);
            case 21779:
            case 21788:
                return new BreakElement2(spanType, null);
            case 12803:
                return CharStyle.fromContext(context);
            case 11799:
                return new SymbolElement(spanType);
            default:
                throw new IllegalStateException("Unrecognized span type, " + Integer.toString(spanType));
        }
    }

    private static boolean isSpanRequired(TextRunBase2 textRunBase, String string) {
        if (textRunBase.getNodeType() == 21 && StringUtils3.isNotEmpty(string)) {
            return true;
        } else if (textRunBase.getNodeType() != 21 && textRunBase.getTextLength() > 0) {
            return true;
        }
        return false;
    }

    private ValueMarkers getOrCreate(int key) {
        ValueMarkers runMarker = spanPool.get(key);
        if (runMarker == null) {
            runMarker = new ValueMarkers();
            spanPool.add(key, runMarker);
        }
        return runMarker;
    }

    private BreakElement2 createBlockSpan(LayoutNode node) {
        // The row end mark belongs to the last paragraph of the row's last cell.
        int type = node.isRootFlagged() ? 21595 : 21586;
        BreakElement2 blockSpan = new BreakElement2(type, node.getLastCell().getLastStyledBox());
        ViewSettings style = engine.getParent().buildRowSettingsNode(node);
        blockSpan.setViewSettings(style);
        if (node.isRootFlagged()) {
            DocumentContext3 sectionRange = node.getParentTable();
            PlayerSettings section = engine.getParent().buildSectionFor(sectionRange);
            blockSpan.setPlayerSettings(section);
        }
        return blockSpan;
    }

    private BreakElement2 createBoxSpan(StyledBox box) {
        BreakElement2 boxSpan = new BreakElement2(21577, box);
        TextProperties2 style = engine.getParent().buildRowAttrsNode(box);
        boxSpan.setTextProperties(style);
        return boxSpan;
    }

    private BreakElement2 createStyledSpan(StyledBox box) {
        BreakElement2 styledSpan = new BreakElement2(21857, box);
        if (box.getParentNode().getNodeType() == 3) {
            ParagraphProperties4 tableStyle = engine.getParent().buildTableNode((FieldResult) box.getParentNode().getParentNode());
            ParagraphProperties4 effectiveStyle = ParagraphProperties4.getOrCreateStyle(tableStyle);
            styledSpan.setBoxStyle(effectiveStyle);
        }
        return styledSpan;
    }

    private BreakElement2 createTextSpan(StyledBox box) {
        BreakElement2 textSpan = new BreakElement2(21639, box);
        if (box.getParentNode() instanceof HeaderFooterBuilder) {
            StyleData headerFooterSectionNode = engine.getParent().buildPageSettingsNode(box.requireMainDocument());
            StyleData style = StyleData.ensure(headerFooterSectionNode);
            textSpan.setLinkTarget(style);
            FieldResult table = (FieldResult) box.getParentNode().getParentNode();
            ParagraphProperties4 tableStyle = engine.getParent().buildTableNode(table);
            ParagraphProperties4 effectiveStyle = ParagraphProperties4.getOrCreateStyle(tableStyle);
            textSpan.setBoxStyle(effectiveStyle);
        }
        return textSpan;
    }

    private void notifySpan(Node2 node, Span span) {
        SourceListener listener = engine.getRenderer().getListener();
        AttributeNode spanListener = listener instanceof AttributeNode ? (AttributeNode) listener : null;
        if (spanListener != null) {
            spanListener.onSpanCreated(node, span);
        }
    }

    final Span buildSpan(Node2 node) {
        Span container;
        switch (node.getNodeType()) {
            case 9:
            case 10:
                Anchor anchorSpan = new Anchor(node);
                container = anchorSpan;
                break;
            case 17:
            case 18:
            case 35:
                LayoutNode6 metaNode6Span = new LayoutNode6(node);
                TextOptions frameStyle = engine.getParent().buildFrameNode(node);
                metaNode6Span.setLayoutFont(frameStyle);
                container = metaNode6Span;
                break;
            case 27:
                return null;
            case 28:
                container = new Operand((Section2) node);
                break;
            case 20:
                container = new FootnoteNode((Footnote) node);
                break;
            case 19:
                SpanComment spanContainer = new SpanComment();
                container = spanContainer;
                ValueMarkers marker = getOrCreate(((Dimensional) node).getSize());
                marker.setOwner((Comment) node);
                marker.bindMarker(spanContainer, 1);
                break;
            case 33:
                SpanComment spanContainer2 = new SpanComment();
                container = spanContainer2;
                ValueMarkers marker2 = getOrCreate(((Dimensional) node).getSize());
                marker2.bindMarker(spanContainer2, 2);
                break;
            case 34:
                SpanComment spanContainer3 = new SpanComment();
                container = spanContainer3;
                ValueMarkers marker3 = getOrCreate(((Dimensional) node).getSize());
                marker3.bindMarker(spanContainer3, 3);
                break;
            case 22:
            case 23:
            case 24:
                FieldNode runSpan = new FieldNode((FieldNode2) node);
                container = runSpan;
                break;
            case 25:
                CheckBoxField formSpan = new CheckBoxField((FormTextField) node);
                container = formSpan;
                break;
            default:
                throw new java.lang.IllegalArgumentException("The node cannot be used to generate span.\r\nParameter name: node");
        }
        container.setAlignment(NodeUtils2.countBlockAncestors(node));
        RunStyle inlineState = engine.getParent().buildInlineNode(node);
        RunStyle styleRef = RunStyle.resolveOwner(inlineState);
        container.setDocument(styleRef);
        notifySpan(node, container);
        return container;
    }

    final FormulaRow buildMarker(Node2 node) {
        StyledBox box = (StyledBox) node;
        RunStyle inlineState = engine.getParent().buildRunNode(box);
        FormulaRow marker = new FormulaRow(box);
        RunStyle styleRef = RunStyle.resolveOwner(inlineState);
        marker.setDocument(styleRef);
        marker.setAlignment(NodeUtils2.countBlockAncestors(box));
        return marker;
    }

    final BreakElement2 buildElement(Node2 node) {
        BreakElement2 element;
        if (6 == node.getNodeType()) {
            element = createBlockSpan((LayoutNode) node);
        } else {
            StyledBox textBox = (StyledBox) node;
            boolean resetLayout = textBox.getNextSibling() == null;
            if (resetLayout && (textBox.isInListContext() || textBox.isInsideSubBlock() || textBox.isFirstChildBlock())) {
                element = createTextSpan(textBox);
            } else if (resetLayout && (textBox.isSingleLine() || textBox.isInsideFloat() || textBox.isTableRow() || textBox.isTableCell())) {
                element = createStyledSpan(textBox);
            } else if (textBox.isChildOfRoot()) {
                element = createBoxSpan(textBox);
            } else {
                element = new BreakElement2(21537, textBox);
            }
        }
        RunStyle inlineState = engine.getParent().buildInlineNode(node);
        TextStyle2 fontStyle = engine.getParent().resolveFontNode(node);
        TextStyle2 textStyle = TextStyle2.canonicalize(fontStyle);
        element.setTextStyle(textStyle);
        if (node.getNodeType() == 6) {
            inlineState.setPrimary(element.getViewSettings().isPrimary());
        } else if (false == ((StyledBox) node).isChildOfRoot() && element.getTextStyle().isHidden()) {
            inlineState.setPrimary(false);
        }
        RunStyle styleRef = RunStyle.resolveOwner(inlineState);
        element.setDocument(styleRef);
        element.setAlignment(NodeUtils2.countBlockAncestors(node));
        notifySpan(node, element);
        engine.setSelected(false);
        return element;
    }

    final ArrayList<Span> buildLines(TextRunBase2 text, String word, boolean state) {
        if (false == isSpanRequired(text, word)) {
            return null;
        }
        if (word == null) {
            word = text.getText();
        }
        int ancestor = NodeUtils2.countBlockAncestors(text);

        RunSource charStyle = this.engine.getParent().buildStyleFor(text);
        TextRunWriter textRunWriter = new TextRunWriter(text, charStyle, word, this.engine);
        spans.clear();
        offsetCache.clear();
        while (textRunWriter.advance()) {
            int currentState = textRunWriter.currentType() == 1 ? 2 : 0;
            Span span = NodeSpanBuilder.createSpan(textRunWriter.currentLength(), textRunWriter.getWord(), currentState, text);
            span.setSpanIndex(textRunWriter.currentIndent());
            RunKey currentRunKey = textRunWriter.currentRun();
            currentRunKey.setDirty(FeatureFlags.isStyleBitA(span.getSpanIndex()));
            RunStyle nextRunStyle = MapUtils.mapGetOrNull(this.offsetCache, currentRunKey);
            if (nextRunStyle == null) {
                nextRunStyle = this.engine.getParent().buildInlineFor(text, charStyle, currentRunKey);
                nextRunStyle = RunStyle.resolveOwner(nextRunStyle);
                MapUtil.add(offsetCache, currentRunKey, nextRunStyle);
            }
            span.setDocument(nextRunStyle);
            span.setAlignment(ancestor);
            span.setFlagOne(state);
            notifySpan(text, span);
            Lists.addAndGetIndex(spans, span);
        }
        this.engine.setSelected(this.engine.isSelected() | textRunWriter.isLast());
        return spans;
    }

    final ElementState getEngine() {
        return engine;
    }

    NodeSpanBuilder(Document document, SourceData source, DocumentContext context) {
        ElementState ls = new ElementState(new LayoutConverter(document, context, source), document.getViewSettings(), source);
        this.engine = ls;
    }

    final void applyNode(StyledBox box) {
        boolean isWholeTextline = this.engine.getParent().isRenderableRun(box);
        this.engine.setEnabled(isWholeTextline);
        boolean outlineLevel = this.engine.getParent().buildStyleNode(box).isOutlined();
        this.engine.setHovered(outlineLevel);
    }
}
