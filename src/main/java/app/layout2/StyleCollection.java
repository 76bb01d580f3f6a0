/*
 * Keeps a document's styles in three indexes (by style id, by name including aliases, and by style
 * identifier), along with collection-level run and paragraph property sets and latent styles.
 * Styles enter through addStyle, which rejects name and identifier clashes and sets the owner.
 * Lookups with merge set import a missing style from a built-in collection, chosen by
 * compatibility mode or load format and loaded lazily from embedded resources. Imports from
 * another document run from importStyleFrom through importBaseStyle and importStyle or
 * createImportedStyle into applyBaseStyle. Along the way they record source-to-target id mappings
 * in the CopyContext settings so later references resolve to the copies. Changing or removing a
 * style id rewrites references in other styles and in the host's nodes, and the alias cache
 * nameByStyle is rebuilt lazily after any name change.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.FontLoader;
import app.core.Lists;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.Preconditions;
import app.core.SparseArray;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.IntIntHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains collection of styles in the document.
 */
public class StyleCollection implements Cloneable, Iterable<ElementNode> {

    /**
     * Each lock guards the one-time load of its matching built-in document in get2003Styles,
     * get2007Styles or get2013Styles.
     */
    private static Object lock2003 = new Object();
    private static Object lock2007 = new Object();
    private static Object lock2013 = new Object();
    /**
     * Shared by every instance once loaded; isBuiltIn compares the host against these three
     * documents to tell a built-in collection apart.
     */
    private static Document builtIn2003;
    private static Document builtIn2007;
    private static volatile Document builtIn2013;

    /**
     * getTemplateCollection treats the host as a Document when its node type is 1, and otherwise
     * as a NodeList2 whose container is the document.
     */
    private DocumentNode2 host;
    private RunSource runProps = new RunSource();
    private DocumentProperties paragraphProps = new DocumentProperties();
    /**
     * getMaxStyleId reads the last key of this index as the highest id, so nextStyleId depends on
     * keys being held in ascending order.
     */
    private SparseArray<ElementNode> stylesById = new SparseArray<ElementNode>();
    /**
     * Holds each style under its own name and under every alias; the iterator keeps only entries
     * whose key equals the style's name, so aliases never yield a style twice.
     */
    private StringKeyedMap<ElementNode> stylesByName = new StringKeyedMap<ElementNode>();
    /**
     * Holds only styles for which hasStyleIdentifier is true; the user-defined identifier 0x0FFE
     * is never stored here, so such styles are reachable only by name or id.
     */
    private SparseArray<ElementNode> stylesByIdentifier = new SparseArray<ElementNode>();
    private LatentStyles latentStyles = new LatentStyles();

    /**
     * Lazy cache from style to its comma-joined aliases, built by buildNameIndex; every change to
     * names sets it back to null.
     */
    private HashMap<ElementNode, String> nameByStyle;
    private ParagraphProperties3 listTemplates;
    private CharacterProperties document;

    /**
     * The collection starts empty; reset or addDefaultStyles adds Normal and Default Paragraph
     * Font.
     */
    StyleCollection(DocumentNode2 owner) {
        this.host = owner;
    }

    /**
     * Looks up the id of the base style in this collection using the context mapping.
     * If it is not in the context, tries to find a matching style in this collection and returns its id.
     */
    private int resolveStyleId(ElementNode style, CopyContext context) {
        int id = style.getBaseStyleId();
        ElementNode base = style.getBaseStyle();
        // The context's forward mapping from a source style id to an imported id is checked first;
        // Integer.MIN_VALUE is treated as no mapping yet.
        id = context.getSettings().lookupForward(base.getStyleId());

        if (id == Integer.MIN_VALUE) {
            ElementNode baseStyle;
            // A list-type base is matched only by style identifier. Any other base is matched by
            // identifier, then by name, and at depth 2 also by equivalent formatting through
            // findEquivalentStyle.
            if (FieldCodeMapper.isListType(base)) {
                baseStyle = findStyleByIdentifier(base.getStyleIdentifier(), false);
            } else {
                baseStyle = this.findMatchingStyle(base);

                if (baseStyle == null && context.getDepth() == 2) {
                    baseStyle = this.findEquivalentStyle(base);
                }
            }

            if (baseStyle != null) {
                id = baseStyle.getStyleId();
            }
        }

        // A missing result is folded into 12287, which is the value importBaseStyle tests to
        // decide whether the base chain still has to be imported.
        return IntIntHashMap.isMissing(id) ? 12287 : id;
    }

    /**
     * Returns 0 only for a type-2 style with no linked style when the source is not linked, and 33
     * otherwise; copyParagraphFormatting passes the result as the flag to getOrCreateProperties.
     */
    private static int getStyleFlag(ElementNode style, boolean linked) {
        // character style has null linked style
        return (style.getStyleType() == 2 && style.getLinkedStyleId() == 12287 && !linked) ? 0 : 33;
    }

    /**
     * Returns already imported style or creates a new and formats it.
     */
    final ElementNode importStyle(CopyContext ctx, ElementNode ls) {
        // look for a style to merge with and make sure there is not style that matches 100%
        ElementNode same = findMatchingStyle(ls);
        // At depth 0 an existing style matched by identifier or name is reused as is. At other
        // depths a copy is made anyway, and it is kept when the target context is read-only or
        // when no other style has equal formatting.
        if (same != null) {
            if (ctx.getDepth() == 0) {
                return same;
            }

            ElementNode imported = createImportedStyle(ctx, ls);
            if (ctx.getContext().isReadOnly()) {
                return imported;
            }

            // if there is exactly same style then use existed and discard newly created
            ElementNode equiv = findEquivalentStyle(imported);
            if (equiv == null) {
                // if imported does not have an equivalent, return it
                return imported;
            } else {
                // applyBaseStyle has already mapped the source id to the discarded copy; these
                // puts overwrite that mapping and the linked-style mapping, so later references
                // from the source resolve to the equivalent style.
                imported.discard();
                ctx.getSettings().put(ls.getStyleId(), equiv.getStyleId());
                if (ls.getLinkedStyleId() != 12287) {
                    ctx.getSettings().put(ls.getLinkedStyleId(), equiv.getLinkedStyleId());
                }

                return equiv;
            }
        }

        // Reached when nothing here matches by identifier or name, so the copy can keep its name.
        return createImportedStyle(ctx, ls);
    }

    /**
     * Rejects a style whose identifier is 0, 65 or 105 when its type is not the one expected for
     * that identifier (1, 2 and 3); addDefaultStyles ties 0 to Normal and 65 to Default Paragraph
     * Font. Every other identifier passes, and registerStyle uses the built-in style for a
     * rejected one.
     */
    private static boolean isImportable(ElementNode style) {
        switch(style.getStyleIdentifier()) {
            case 0: return style.getStyleType() == 1;
            case 65: return style.getStyleType() == 2;
            case 105: return style.getStyleType() == 3;
            default: return true;
        }
    }

    /**
     * Merges the formatting properties of the source style into the target style.
     */
    private static void copyParagraphFormatting(ElementNode src, ElementNode node, CopyContext ctx) {
        final Theme srcTheme = src.getContainer().getLayoutEngine();
        // Theme-dependent run properties are filtered only when the two layout engines are not
        // equivalent and neither style sits in a NodeList2.
        final boolean filter = !Theme.isEquivalentStyle(srcTheme, node.getContainer().getLayoutEngine()) &&
                !(src.getContainer() instanceof NodeList2) &&
                !(node.getContainer() instanceof NodeList2);

        // linked is true for a type-2 source that points at a linked style; it keeps getStyleFlag
        // from returning 0 for the target.
        final boolean linked = src.getStyleType() == 2 && src.getLinkedStyleId() != 12287;
        int flag = getStyleFlag(node, linked);
        // p is the source's property set built with the flag; unless reset applies, the target's
        // set built with the 0x80 bit added is merged into it, and at depth 2 the source's own
        // keys are passed along.
        RunSource p = src.getOrCreateProperties(flag);

        if (filter) {
            Theme.filterThemeProperties(srcTheme, p);
        }

        // A type-2 target without a link, fed from an unlinked source, takes the source set with
        // nothing of its own merged in.
        final boolean resetAll = node.getStyleType() == 2 && node.getLinkedStyleId() == 12287 && !linked;
        if (!resetAll) {
            p.mergeFrom(node.getOrCreateProperties(flag | 0x80),
                    ctx != null && ctx.getDepth() == 2
                            ? src.getRunProps().getAllKeys()
                            : new int[0]);
        }

        // copyAttrs runs on the target's old run properties with p and ids 50, 40 and 30 before
        // setRunProps replaces them; after the replacement the old set is no longer on the node.
        node.getRunProps().copyAttrs(p, 50, 40, 30);
        node.setRunProps(p);
    }

    private ElementNode createImportedStyle(CopyContext ctx, ElementNode ls) {
        // HACK: before importing styles let's check if there is exactly the same list-styles
        if (FieldCodeMapper.isListType(ls)) {
            // A list-type style already present with the same identifier is returned without
            // making a copy.
            int id = ls.getStyleIdentifier();
            ElementNode existingStyle = findStyleByIdentifier(id, false);
            if (existingStyle != null)
                return existingStyle;
        }

        // not found so just clone
        ElementNode style = ls.copy();
        // clear linked, next and base style references
        style.setLinkedStyleId(12287);
        // Base, next and linked ids are cleared here so stale source ids never reach this
        // collection; applyBaseStyle fills them in again from the context.
        style.setNextStyleId(12287);
        style.setBaseStyleId(12287);

        // hasDifferences triggers theme filtering against the left engine, and isDifferent
        // triggers colour-scheme resolution against the right engine; the two steps are
        // independent.
        if (ctx.hasDifferences())
            Theme.filterThemeProperties(ctx.getLeft().getLayoutEngine(), style.getRunProps());
        if (ctx.isDifferent())
            ColorSchemeResolver.resolveElement(style, ctx.getRight().getLayoutEngine());

        // With no clash, a copy whose id is 14 or lower keeps it and any other copy gets the next
        // free id. With a clash, the copy gets a unique name, a fresh id and the user-defined
        // identifier; importing "Heading 1" when it exists gives "Heading 1_0".
        if (findMatchingStyle(ls) == null) {
            // built-in style ids are kept
            if (ls.getStyleId() > 14)
                style.setStyleId(nextStyleIdentifier());
        } else {
            // if found style with the same name then generate new unique name
            style.setName(uniqueStyleName(ls.getName()));
            style.setStyleId(nextStyleIdentifier());
            style.setStyleIdentifier(0x0FFE);
        }

        // applyBaseStyle adds the copy and records the id mapping before following references, so
        // a reference chain leading back to ls finds this copy instead of importing it again.
        applyBaseStyle(ls, ctx, style);
        // Base relinking and formatting copy are skipped when the left run of the context is
        // built-in.
        if (!ctx.getLeftRun().isBuiltIn()) {
            linkStyleBase(ls, style, ctx);
        }

        return style;
    }

    private ElementNode copyStyle(ElementNode src) {
        if (src == null)
            throw new IllegalArgumentException("Style can not be null.");

        // register style with its unique id
        ElementNode copy = cloneStyle(src, null);

        // make sure that clone has appropriate reference to linked style
        if (src.getLinkedStyleId() != 12287) {
            // The linked partner is looked up in the source's own collection and cloned as well,
            // and the two copies are pointed at each other; when the partner cannot be found the
            // copy's link is cleared.
            ElementNode srcLink = src.getOwner().findStyleByStyleId(src.getLinkedStyleId(), false);
            if (srcLink != null) {
                ElementNode copyLink = cloneStyle(srcLink, null);
                copy.setLinkedStyleId(copyLink.getStyleId());
                copyLink.setLinkedStyleId(copy.getStyleId());
            } else {
                copy.setLinkedStyleId(12287);
            }
        }

        return copy;
    }

    private static void copyRunFormatting(ElementNode ls, ElementNode as, CopyContext ctx) {
        // This mirrors copyParagraphFormatting for DocumentProperties: the source set is built
        // with flag 0x41 and the target set with 0xC1, which is 0x41 plus 0x80.
        DocumentProperties p = ls.getOrCreateLineSpacing(0x41);
        DocumentProperties defaultProps = as.getOrCreateLineSpacing(0xC1);

        // When the source reports a nonzero getSpacingBefore value, its container's node map
        // applies that list from the source paragraph properties into the target set before
        // merging.
        if (ls.getParagraphProps().getSpacingBefore() != 0)
            ls.getContainer().getNodeMap().applyList(ls.getParagraphProps(), defaultProps);

        // At depth 2 the source's own paragraph keys go to mergeFrom; otherwise an empty key list
        // is passed.
        p.mergeFrom(defaultProps, ctx != null && ctx.getDepth() == 2 ? ls.getParagraphProps().getAllKeys() : new int[0]);

        // When p has spacing, property 1120 on the target's old set is set to 0 before
        // applyMaskedProps uses ids 1000, 1120 and 1580 with p; the old set is replaced right
        // after.
        if (p.hasSpacing())
            as.getParagraphProps().setValue(1120, 0);
        
        as.getParagraphProps().applyMaskedProps(p, 1000, 1120, 1580);
        as.setParagraphProps(p);
    }

    private void fixTableStyleProps() {
        // Clears ids 190 and 350 when they hold 0, first on the style with identifier 153 and then
        // on its linked style; it stops early if either style is missing.
        ElementNode style = findStyleByIdentifier(153, false);
        if (style == null)
            return;

        clearZeroProperty(style.getRunProps(), 190);
        clearZeroProperty(style.getRunProps(), 350);

        style = findStyleByStyleId(style.getLinkedStyleId(), false);
        if (style == null)
            return;

        clearZeroProperty(style.getRunProps(), 190);
        clearZeroProperty(style.getRunProps(), 350);
    }

    private void removeFromNameList(ElementNode style) {
        // Remove this style from List<StyleName> where style is possible some other name.
        for (int i = this.stylesByName.getCount() - 1; i >= 0; i--) {
            if (this.stylesByName.valueAt(i) == style) {
                this.stylesByName.removeAt(i);
            }
        }
    }

    /**
     * Lists the run property ids that hasCustomProps does not count as custom.
     */
    private static boolean isDefaultTabStop(int propId) {
        switch(propId) {
            case 0x00e6:
            case 0x00eb:
            case 0x00f0:
            case 0x010e:
            case 0x017c:
            case 0x0186:
            case 0x0154:
                return true;
        }
        return false;
    }

    private void buildNameIndex() {
        // Maps each style to the keys that differ from its own name, joined through joinWithComma;
        // a style without aliases gets no entry. For example, keys "Heading 1" and "H1" for the
        // style named "Heading 1" give it "H1".
        this.nameByStyle = new HashMap<ElementNode, String>(this.stylesByName.getCount());
        for (int i = 0; i < this.stylesByName.getCount(); i++) {
            ElementNode style = this.stylesByName.valueAt(i);
            String stylename = this.stylesByName.getKeyAt(i);
            if (!StringUtils2.equalsNullSafe(style.getName(), stylename)) {
                String names = MapUtils.mapGetOrNull(this.nameByStyle, style);
                this.nameByStyle.put(style, StringUtils3.joinWithComma(names, stylename));
            }
        }
    }

    private int nextStyleId() {
        // Returns one past the larger of the highest id and 14, so ids 0 to 14 are never handed
        // out here: a highest id of 20 gives 21, and an empty collection (-1) gives 15.
        return Math.max(getMaxStyleId(), 14) + 1;
    }

    private boolean isBuiltIn() {
        // Used by cloneStyle to skip the formatting copy when the source sits in one of the shared
        // built-in documents.
        return getHost() == builtIn2003 || getHost() == builtIn2007 || getHost() == builtIn2013;
    }

    /**
     * Object.clone is shallow, so the clone still shares indexes and property sets until deepCopy
     * replaces them.
     */
    protected Object cloneCollection() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StyleCollection get2013Styles() {
        // Double-checked lazy load: the first caller loads the resource under the lock, and later
        // callers read the field without locking. A failed load leaves the field null, so the next
        // call tries again.
        if (StyleCollection.builtIn2013 == null) {
            synchronized (StyleCollection.lock2013) {
                if (StyleCollection.builtIn2013 == null) {
                    StyleCollection.builtIn2013 = StyleCollection.loadBuiltInStyles("Aspose.Words.Resources.AllStyles2013.docx");
                }
            }
        }
        return StyleCollection.builtIn2013.getAttachments();
    }

    private static StyleCollection get2007Styles() {
        // Same lazy load as the 2013 collection, under its own lock.
        if (StyleCollection.builtIn2007 == null) {
            synchronized (StyleCollection.lock2007) {
                if (StyleCollection.builtIn2007 == null) {
                    StyleCollection.builtIn2007 = StyleCollection.loadBuiltInStyles("Aspose.Words.Resources.AllStyles2007.docx");
                }
            }
        }
        return StyleCollection.builtIn2007.getAttachments();
    }

    private static StyleCollection get2003Styles() {
        // Same lazy load as the 2013 collection, under its own lock.
        if (StyleCollection.builtIn2003 == null) {
            synchronized (StyleCollection.lock2003) {
                if (StyleCollection.builtIn2003 == null) {
                    StyleCollection.builtIn2003 = StyleCollection.loadBuiltInStyles("Aspose.Words.Resources.AllStyles2003.docx");
                }
            }
        }
        return StyleCollection.builtIn2003.getAttachments();
    }

    /**
     * Makes a copy of specified style and adds it to this collection. A number is
     * appended to the name of the copy if this collection already has a style
     * with this name.
     */
    final ElementNode cloneStyle(ElementNode srcStyle, CopyContext ctx) {
        ElementNode style = srcStyle.copy();
        // new style name must not clash with an existing name
        style.setName(this.stylesByName.containsKey(srcStyle.getName())
                ? uniqueStyleName(srcStyle.getName()) : srcStyle.getName());
        // A lookupIndex result of 4094 (the same value as 0x0FFE) means the name is not mapped.
        // Otherwise applyFieldFormat may assign the id itself, which fieldBK reports.
        int istd = FieldCodeMapper.lookupIndex(style.getName());
        boolean fieldBK = false;
        if (istd != 4094) {
            fieldBK = FieldCodeMapper.applyFieldFormat(style, istd, null, false);
        } else {
            style.setStyleIdentifier(0x0FFE); // changes style identifier to 'User Defined'
        }

        // assign a new style id unless one was applied above
        if (!fieldBK) {
            style.setStyleId(nextStyleIdentifier());
        }

        // set appropriate refs.
        // next style
        style.setNextStyleId(FieldCodeMapper.isMapped(srcStyle.getNextStyleId()) ? srcStyle.getNextStyleId() : style.getStyleId());

        // base style
        style.setBaseStyleId(
                FieldCodeMapper.isMapped(srcStyle.getBaseStyleId())
                        ? srcStyle.getBaseStyleId()
                        : 12287);

        // The style is added before the list fix-up and the formatting copy, which work with its
        // final id and name.
        addStyle(style);

        // Property 1120 holds a list id. For a non-character style with a positive id, the
        // matching list in the host gets its position stored on the copy, and every entry of its
        // owner scope that pointed at the source id is repointed to the copy.
        final int listId = (int) srcStyle.getParagraphProps().getOrDefault(1120);
        // fix reference to the list
        if (srcStyle.getStyleType() != 2 && listId > 0) {
            Element srcList = srcStyle.getContainer().getNodeMap().findListById(listId);

            Element destList = getHost().getNodeMap().findElement(srcList, false);
            style.getParagraphProps().setSpacingA(destList.getPosition());
            for (ParagraphFormat tn : destList.getOwnerScope()) {
                int styleIndex = tn.getStyleIndexValue();
                if (styleIndex == srcStyle.getStyleId()) {
                    tn.setStyleIndex(style.getStyleId());
                }
            }
        }

        if (style.isCustom() && style.getContainer() instanceof Document) {
            ((Document) style.getContainer()).getBookmarks().register(style);
        }

        // Formatting is copied only from a style held by a Document whose collection is not
        // built-in, and no context is passed, so no key list reaches mergeFrom.
        Document doc = Casts.cast(srcStyle.getContainer(), Document.class);
        if (doc != null && !doc.getAttachments().isBuiltIn()) {
            StyleCollection.copyStyleFormatting(srcStyle, style, null);
        }

        return style;
    }

    /**
     * Adds the imported style and resolves its base, next and linked style references.
     */
    private ElementNode applyBaseStyle(ElementNode srcStyle, CopyContext ctx, ElementNode style) {
        addStyle(style);

        // Recording the mapping before following base, next and linked references lets a chain
        // that comes back to srcStyle resolve to this copy.
        ctx.getSettings().put(srcStyle.getStyleId(), style.getStyleId());

        // update base style reference
        if (srcStyle.getBaseStyleId() != 12287) {
            // resolveStyleId returns 12287 when the base can be found neither in the context nor
            // here, which clears the base reference.
            int baseId = resolveStyleId(srcStyle, ctx);
            StringUtils2.format("The base style for '{0}' must be already imported.", style.getName());

            style.setBaseStyleId(baseId);
        }

        // Only paragraph (1) and list (4) styles carry list numbering to remap.
        if (srcStyle.getStyleType() == 4 || srcStyle.getStyleType() == 1) {
            copyListFormatting(ctx, srcStyle, style);
        }

        // Linked and next references
        if (srcStyle.getNextStyleId() != 12287) {
            // Next and linked styles are imported recursively through importBaseStyle and may add
            // further styles to this collection.
            ElementNode imported = importBaseStyle(ctx, srcStyle.getNextStyle());
            style.setNextStyleId(imported.getStyleId());
        }

        if (srcStyle.getLinkedStyleId() != 12287) {
            ElementNode imported = importBaseStyle(ctx, srcStyle.getLinkedStyle());
            style.setLinkedStyleId(imported.getStyleId());
        }

        return style;
    }

    private void updateLinkedStyles(ElementNode style, int oldId, int newId) {
        // Visits every node of type 8 under the host that has a list. Where the list's definition
        // is the style with oldId, a newId of -1 deletes 1120 and 1110; any other newId writes the
        // style target's position into 1120.
        for (StyledBox box : (NodeCollection<StyledBox>) this.getHost().getChildNodes(8, true)) {
            DocumentProperties props = box.getProps();
            if (props.getSpacingBefore() == 0) {
                continue;
            }
            ElementNode def = box.getListFormat().getElement().getDefinition();
            if (def == null || def.getStyleId() != oldId) {
                // not this style
                continue;
            }
            if (newId == -1) {
                props.delete(1120);
                props.delete(1110);
            } else {
                props.setValue(1120, style.getTarget().getPosition());
            }
        }
    }

    /**
     * Flattens a base into a style that used it: each set is rebuilt with flag 0 or 1 and stored
     * on the style itself. Table styles also rebuild their three table sets, list styles need
     * nothing, and any other type throws.
     */
    private static void copyStyleProps(ElementNode to, ElementNode from) {
        // the base style properties should be save in property collection
        switch (from.getStyleType()) {
            case 1: // paragraph
                to.setRunProps(to.getOrCreateProperties(0));
                to.setParagraphProps(to.getOrCreateLineSpacing(1));
                break;

            case 2: // character
                to.setRunProps(to.getOrCreateProperties(0));
                break;

            case 3: // table
                TableStyleNode tableTo = (TableStyleNode) to;
                tableTo.setInheritedProps(tableTo.buildOwnProps());
                tableTo.setParaProps(tableTo.buildParaProps());
                tableTo.setOwnProps(tableTo.buildInheritedProps());

                to.setRunProps(to.getOrCreateProperties(0));
                to.setParagraphProps(to.getOrCreateLineSpacing(1));
                break;

            case 4: // list style is ignored
                break;

            default:
                throw new IllegalArgumentException("Unexpected style type.");
        }
    }

    /**
     * Dispatches on the source type: type 1 copies both property kinds, type 2 only the one from
     * copyParagraphFormatting, type 3 adds the table sets, and type 4 copies nothing. Any other
     * type throws.
     */
    private static void copyStyleFormatting(ElementNode ls, ElementNode as, CopyContext ctx) {
        switch (ls.getStyleType()) {
            case 1:
                copyParagraphFormatting(ls, as, ctx);
                copyRunFormatting(ls, as, ctx);
                break;

            case 2:
                copyParagraphFormatting(ls, as, ctx);
                break;

            case 3:
                StyleCollection.copyStyleFormattingFull((TableStyleNode) ls, (TableStyleNode) as, ctx);
                break;

            case 4: // list style is ignored
                return;

            default:
                throw new IllegalArgumentException("Unknown style type");
        }
    }

    private int getDefaultStyleId() {
        // Node type 31 gives 20, which getBuiltInCollection maps to the 2007 collection; a
        // document host passes its load format instead.
        if (getHost().getNodeType() == 31)
            return 20;
        else
            return ((Document) this.getHost()).getLoadFormat();
    }

    private static void copyStyleFormattingFull(TableStyleNode ls, TableStyleNode as, CopyContext ctx) {
        StyleCollection.copyParagraphFormatting(ls, as, ctx);
        StyleCollection.copyRunFormatting(ls, as, ctx);


        // The table sets are rebuilt from the source first and then filled from the base table
        // style, if any: at depth 2 by mergeFrom with the source's own keys, otherwise by
        // copyAllTo.
        as.setInheritedProps(ls.buildOwnProps());
        as.setParaProps(ls.buildParaProps());
        as.setOwnProps(ls.buildInheritedProps());

        TableStyleNode base = Casts.cast(as.getBaseStyle(), TableStyleNode.class);
        if (base != null) {
            if (ctx != null && ctx.getDepth() == 2) {
                as.getInheritedProps().mergeFrom(base.buildOwnProps(), ls.getInheritedProps().getAllKeys());
                as.getParaProps().mergeFrom(base.buildParaProps(), ls.getParaProps().getAllKeys());
                as.getOwnProps().mergeFrom(base.buildInheritedProps(), ls.getOwnProps().getAllKeys());
            } else {
                as.getInheritedProps().copyAllTo(base.buildOwnProps());
                as.getParaProps().copyAllTo(base.buildParaProps());
                as.getOwnProps().copyAllTo(base.buildInheritedProps());
            }
        }
    }

    /**
     * Acts only when the set's style id equals flagValue; a -1 id deletes property 50, and any
     * other id writes it there.
     */
    private static void updateFlagValue(RunSource props, int flagValue, int id) {
        if (props.getStyleId() == flagValue) {
            if (id == -1)
                props.delete(50);
            else
                props.setValue(50, id);
        }
    }

    private static Document loadBuiltInStyles(String path) {
        try {
            // Loads the embedded document with index 20 set on LoadOptions and removes markers
            // 380, 340 and 390 from every style. The stream is closed in finally whether or not
            // loading fails, and any failure becomes an IllegalStateException.
            ByteSink2 stream = FontLoader.loadStreamFor(path, Document.class);

            try {
                LoadOptions settings = new LoadOptions();
                settings.setIndex(20);
                Document doc = new Document(stream, settings, false);
                doc.getAttachments().resetStyleMarkers();
                return doc;
            } finally {
                if (stream != null)
                    stream.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load built in styles from an embedded resource.", e);
        }
    }

    private static void copyListFormatting(CopyContext ctx, ElementNode ls, ElementNode as) {
        // only paragraph and list styles are expected here
        if (ls.getStyleType() != 1) {
            ls.getStyleType();
        }

        // The value from getSpacingBefore is the source list id; 0 means the style has no list, so
        // nothing is done.
        if (ls.getParagraphProps().getSpacingBefore() == 0)
            return;

        int listId = ls.getParagraphProps().getSpacingBefore();

        // first of all create correct list numbering
        int mappedLid = ctx.getRightParagraph().mapIdFor(ctx, listId);
        as.getParagraphProps().setSpacingA(mappedLid);

        // A list-type target also records its own style id in the state of its list.
        if (as.getStyleType() == 4)
            as.getTarget().resolveState().setKind(as.getStyleId());
    }

    private static void clearZeroProperty(RunSource props, int pid) {
        // Deletes the property only when it is present and equals 0; a missing key is never read.
        if (props.hasKey(pid) && (int) props.get(pid) == 0) {
            props.delete(pid);
        }
    }

    /**
     * Retargets references to a style in the document nodes from the old style id to the new one.
     */
    private void updateStyleReferences(ElementNode style, int oldId, int newId) {
        // The type decides where node references live: type 1 uses property 1000 of type-8 nodes,
        // type 4 uses list links, type 3 uses 4005 of type-6 nodes, and type 2 uses id 50 in style
        // and run sets. A newId of -1 removes the reference.
        switch (style.getStyleType()) {
            case 1:
                updateListStyleRefs(oldId, newId);
                break;

            case 4:
                updateLinkedStyles(style, oldId, newId);
                break;

            case 3:
                updateTableStyleRefs(oldId, newId);
                break;

            case 2:
                updateParagraphStyleRefs(oldId, newId);
                break;

            default:
                throw new IllegalStateException("Unknown style type.");
        }
    }

    private ElementNode findEquivalentStyle(ElementNode style) {
        // Scans in iteration order, so aliases are skipped. The first style other than the
        // argument itself for which matches is true wins; if nothing else matches, the result is
        // null.
        for (ElementNode existed : this) {
            if (!ObjectUtils.isSameObject(existed, style) && style.matches(existed)) {
                return existed;
            }
        }

        return null;
    }

    /**
     * The three checks are separate so that a style referring to oldId through several fields has
     * every one of them updated.
     */
    private void replaceStyleIds(int oldId, int newId) {
        for (ElementNode s : this) {
            if (s.getBaseStyleId() == oldId) {
                s.setBaseStyleId(newId);
            }

            if (s.getNextStyleId() == oldId) {
                s.setNextStyleId(newId);
            }

            if (s.getLinkedStyleId() == oldId) {
                s.setLinkedStyleId(newId);
            }
        }
    }

    private void ensureDefaultStyle(int id, String name) {
        // A style that holds the default name with another identifier is renamed to a unique name,
        // freeing the name for the real default.
        ElementNode style = this.findStyleInternal(name, false);
        if (style != null)
        {
            if (style.getStyleIdentifier() != id)             //  This style can have illegal identifier.
            {
                style.setName(uniqueStyleName(name), true);  //  So, create new style name for it.
            }
        }

        // mapValue turns the identifier into an expected style id, and merge imports a template
        // style when that id is empty. If the style there has another identifier, it moves to a
        // fresh id and the default is then fetched by identifier, which imports it if absent.
        style = this.findStyleByStyleId(FieldCodeMapper.mapValue(id), true);
        if (style.getStyleIdentifier() != id) {
            style.setStyleIdValue(nextStyleIdentifier(), true);
            this.findStyleByIdentifier(id, true); // add if there is no such style.
        }
    }

    private void updateParagraphStyleRefs(int oldId, int newId) {
        // Checks the style set of each type-8 node and the run set of each of its runs.
        for (StyledBox box : (NodeCollection<StyledBox>) this.getHost().getChildNodes(8, true)) {
            RunSource props = box.getStyleProps();
            StyleCollection.updateFlagValue(props, oldId, newId);
            for (TextRun2 run : box.getRuns()) {
                props = run.getRunProps();
                StyleCollection.updateFlagValue(props, oldId, newId);
            }
        }
    }

    private void updateListStyleRefs(int oldId, int newId) {
        for (StyledBox para : (NodeCollection<StyledBox>) this.getHost().getChildNodes(8, true)) {
            DocumentProperties props = para.getProps();
            // Reference held in getCellOffset of type-8 nodes and written as property 1000.
            if (props.getCellOffset() == oldId) {
                if (newId == -1) {
                    props.delete(1000);
                } else {
                    props.setValue(1000, newId);
                }
            }
        }
    }

    private void updateTableStyleRefs(int oldId, int newId) {
        // Reference held in getStyleIndex of type-6 nodes and written as property 4005.
        for (LayoutNode line : (NodeCollection<LayoutNode>) this.getHost().getChildNodes(6, true)) {
            ParseContext props = line.getData();
            if (props.getStyleIndex() == oldId) {
                if (newId == -1) {
                    props.delete(4005);
                } else {
                    props.setValue(4005, newId);
                }
            }
        }
    }

    /**
     * Finds a built-in style in the template or built-in styles collection.
     */
    final ElementNode findBuiltInStyle(int id) {
        // Searches the template for this document first, then the 2013, 2007 and 2003 collections;
        // the first hit wins, so the template's own collection may be searched twice.
        ElementNode own = getTemplateCollection().findStyleByIdentifier(id, false);
        if (own == null) {
            own = get2013Styles().findStyleByIdentifier(id, false);
            if (own == null)
                own = get2007Styles().findStyleByIdentifier(id, false);
            if (own == null)
                own = get2003Styles().findStyleByIdentifier(id, false);
        }

        return own;
    }

    /**
     * Gives the fallback base used by resolveBaseChain and linkStyleBase; types other than 1, 2
     * and 3 get 12287.
     */
    private static int defaultBaseStyleId(int styleType) {
        switch (styleType) {
            case 1: // in docx all paragraph styles use 'Normal' style as base
                return 0; // style id of "Normal"
            case 2: // for character styles correct default style is 'Default
                // Paragraph Font'
                return 0x000A;
            case 3: return 0x000B; // 'Normal Table'
            default:
                return 12287;
        }
    }

    /**
     * Style-to-style references are rewritten first and node references second.
     */
    private void updateStyleIdentifiers(ElementNode style, int oldId, int newId) {
        // update references from other styles.
        replaceStyleIds(oldId, newId);
        // update references from the document nodes
        updateStyleReferences(style, oldId, newId);
    }

    private static StyleCollection getBuiltInCollection(int format) {
        // Formats 20 to 27 use the 2007 collection, and every other value falls back to 2003.
        switch (format) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return StyleCollection.get2007Styles();
            default:
                return StyleCollection.get2003Styles();
        }
    }

    private void linkStyleBase(ElementNode ls, ElementNode as, CopyContext ctx) {
        // List-type styles skip both base relinking and the formatting copy.
        if (FieldCodeMapper.isListType(as))
            return;

        // find matching base style in the existing styles
        ElementNode existedBase = ls.getBaseStyle();
        if (existedBase != null) {
            // The source base is matched only by identifier or name. Without a match the type's
            // default base is used, for example 0x000B for a table style.
            ElementNode foundBase = this.findMatchingStyle(existedBase);
            int id = (foundBase != null) ? foundBase.getStyleId() : StyleCollection.defaultBaseStyleId(as.getStyleType());
            as.setBaseStyleId(id);
        }

        StyleCollection.copyStyleFormatting(ls, as, ctx);
    }

    final StyleCollection deepCopy(DocumentNode2 host) {
        // Starts from the shallow clone and replaces each shared part: the property sets are
        // copied resolved, and each style is copied and re-added through addStyle so the new
        // collection owns it.
        StyleCollection copy = (StyleCollection) this.cloneCollection();

        copy.host = host;
        copy.runProps = (RunSource) this.runProps.copyResolved();
        copy.paragraphProps = (DocumentProperties) this.paragraphProps.copyResolved();

        copy.stylesById = new SparseArray<ElementNode>();
        copy.stylesByName = new StringKeyedMap<ElementNode>();
        copy.stylesByIdentifier = new SparseArray<ElementNode>();
        for (int i = 0; i < this.stylesById.size(); i++) {
            ElementNode clonedStyle = this.stylesById.valueAt(i).copy();
            copy.addStyle(clonedStyle);
        }
        // Aliases are restored after all styles exist, because findStyleInternal without merge
        // must find the alias target, which it looks up by its main name.
        for (int n = 0; n < this.stylesByName.getCount(); n++) {
            String name = this.stylesByName.getKeyAt(n);
            ElementNode aliased = this.stylesByName.getValueAt(n);
            if (!StringUtils2.equalsNullSafe(name, aliased.getName())) {
                ElementNode style = copy.findStyleInternal(aliased.getName(), false);
                copy.stylesByName.put(name, style);
            }
        }

        copy.latentStyles = this.latentStyles.copy();

        // Caches and derived fields are reset instead of being shared with the source collection.
        copy.nameByStyle = null;
        copy.listTemplates = null;
        copy.document = null;

        return copy;
    }

    final void addStyleIds(ElementNode style, int oldId, int newId) {
        // renew indexes
        this.stylesById.remove(oldId);
        // Any style already indexed at newId is overwritten before references to oldId are
        // rewritten.
        if (this.stylesById.containsKey(newId)) {
            this.stylesById.put(newId, style);
        } else {
            this.stylesById.add(newId, style);
        }

        updateStyleIdentifiers(style, oldId, newId);
    }

    final void addStyleIdentifier(ElementNode style, int oldId, int newId) {
        if (style.hasStyleIdentifier()) {
            this.stylesByIdentifier.remove(oldId);
        }
        // Styles with identifier 0x0FFE are left out of the identifier index, so
        // findStyleByIdentifier can never return them.
        if (0x0FFE != newId) {
            if (this.stylesByIdentifier.containsKey(newId))
                this.stylesByIdentifier.put(newId, style);
            else
                this.stylesByIdentifier.add(newId, style);
        }
    }

    final void addStyle(ElementNode style) {
        if (style == null)
            throw new NullPointerException("style");
        // Checks run in order: null, already owned, name taken, identifier taken. Nothing is
        // indexed unless all of them pass.
        if (style.getOwner() != null)
            throw new IllegalArgumentException("Style already belongs to another collection of styles.");
        if (this.stylesByName.containsKey(style.getName())) {
            throw new IllegalArgumentException("Cannot add a style because a style with the same name already exists.");
        } else if (style.hasStyleIdentifier() && this.stylesByIdentifier.containsKey(style.getStyleIdentifier())) {
            throw new IllegalArgumentException("Cannot add a style because a style with this identifier already exists.");
        }

        this.stylesById.add(style.getStyleId(), style);
        this.stylesByName.put(style.getName(), style);
        if (style.hasStyleIdentifier()) {
            this.stylesByIdentifier.add(style.getStyleIdentifier(), style);
        }

        // The owner is set only after every index holds the style.
        style.setOwner(this);

        // A new name entry invalidates the alias cache.
        this.nameByStyle = null;
    }

    final void resetStyleMarkers() {
        for (ElementNode style : this) {
            PropertySet4 props = style.getRunProps();
            // Clears run properties 380, 340 and 390 on every style; loadBuiltInStyles calls this
            // on each built-in document.
            props.delete(380);
            props.delete(340);
            props.delete(390);
        }
    }

    final void removeStyle(ElementNode style) {
        final StyleCollection builtIn = this.getTemplateCollection();
        ElementNode builtInStyle = builtIn.findStyleInternal(style.getName(), false);
        if (builtInStyle != null) {
            this.stylesByIdentifier.remove(style.getStyleIdentifier());
        }

        // After these steps, iteration and id lookups no longer see the style.
        this.stylesById.remove(style.getStyleId());

        // delete style alias from alias list
        removeFromNameList(style);

        this.nameByStyle = null;
    }

    final void refreshStyleProps() {
        // Takes a snapshot, then calls getBaseStyle on every style before any getLinkedStyle. The
        // results are discarded, so only the effects of the getters matter.
        ArrayList<ElementNode> styleList = new ArrayList<ElementNode>();
        for (ElementNode style : this) {
            Lists.addAndGetIndex(styleList, style);
        }

        for (ElementNode style : styleList) {
            style.getBaseStyle();
        }

        for (ElementNode style : styleList) {
            style.getLinkedStyle();
        }
    }

    final void removeDefaultTableStyle() {
        // Table properties are fixed first. "Table Normal" is removed only when it exists and is
        // not a table style (type 3).
        fixTableStyleProps();

        ElementNode defaultTableStyle = findStyleInternal("Table Normal", false);
        if (defaultTableStyle != null && defaultTableStyle.getStyleType() != 3) {
            this.removeStyle(defaultTableStyle);
        }
    }

    final boolean canAddStyle() {
        // For example, a highest id of 12284 gives 12285, which is allowed, while a highest id of
        // 12285 gives 12286, which is refused.
        return nextStyleId() < 12286;
    }

    /**
     * Generates next available style identifier.
     */
    final int nextStyleIdentifier() {
        // Fails fast with IllegalStateException instead of returning an id at or past the limit.
        if (!this.canAddStyle())
            throw new IllegalStateException("There are too many styles in the document.");

        return nextStyleId();
    }

    /**
     * Gets the built-in style collection that matches the compatibility level or the load format of the document.
     */
    final StyleCollection getTemplateCollection() {
        StyleCollection templates;
        Document doc = ((getHost().getNodeType() == 1) ? (Document) getHost() : ((NodeList2) getHost()).getContainer());
        int compatLevel = doc.getViewSettings().getCompatMode();
        // Compatibility modes 8 to 11 use 2003, 12 and 14 use 2007, and 15 to 17 use 2013. Mode 0
        // and any other value, 13 included, fall back to the load format, or 20 for node type 31.
        switch (compatLevel) {
            case 8:
            case 9:
            case 10:
            case 11:
                templates = get2003Styles();
                break;
            case 12:
            case 14:
                templates = get2007Styles();
                break;
            case 15:
            case 16:
            case 17:
                templates = get2013Styles();
                break;
            case 0:
            default:
                int  defaultStyleId = getDefaultStyleId();
                templates = StyleCollection.getBuiltInCollection(defaultStyleId);
                break;
        }

        return templates;
    }

    final DocumentProperties getParagraphProps() {
        return this.paragraphProps;
    }

    final RunSource getRunProps() {
        return this.runProps;
    }

    final int getMaxStyleId() {
        // Returns -1 when empty, so nextStyleId still yields 15.
        if (this.stylesById.size() > 0)
            return this.stylesById.keyAt(this.stylesById.size() - 1);
        else
            return -1;
    }

    /**
     * Any paragraph property counts as custom. A run property counts only when it is not one of
     * the ids listed in isDefaultTabStop.
     */
    final boolean hasCustomProps() {
        // Any paragraph property makes the defaults custom, and a run property does so unless
        // isDefaultTabStop lists its id.
        if (paragraphProps.getCount() > 0)
            return true;

        for (int i = 0; i < this.runProps.getCount(); i++) {
            int id = this.runProps.keyAt(i);
            if (!StyleCollection.isDefaultTabStop(id)) {
                return true;
            }
        }

        return false;
    }

    final LatentStyles getLatentStyles() {
        return this.latentStyles;
    }

    final boolean containsIdentifier(int id) {
        return this.stylesByIdentifier.containsKey(id);
    }

    final void addDefaultStyles() {
        ensureDefaultStyle(0, "Normal");
        ensureDefaultStyle(65, "Default Paragraph Font");
    }

    /**
     * Imports a style and its base chain into this collection and returns the resulting style, or
     * the style itself when this collection already owns it.
     */
    final ElementNode importBaseStyle(CopyContext ctx, ElementNode ls) {
        try {
            if (ls == null)
                throw new NullPointerException("srcStyle");
            // the style already belongs to this collection
            if (ls.getOwner() == this)
                return ls;

            // import style chain
            if (ls.getBaseStyleId() != 12287
                    && this.resolveStyleId(ls, ctx) == 12287) {
                // The base chain is imported first, recursively from the bottom up, so that
                // applyBaseStyle can later resolve the base id through the context.
                this.importBaseStyle(ctx, ls.getBaseStyle());
            }

            // find style which is already in the current document and return.
            if (ctx.hasMapping(ls)) {
                return this.findStyleByStyleId(ctx.getSettings().lookupForward(ls.getStyleId()), false);
            }

            // selectively import styles according to the action
            int action = ctx.getDepth();
            // Depths 0 and 2 go through importStyle, which may reuse existing styles; depth 1
            // always creates a new copy.
            switch (action) {
                case 0:
                    return importStyle(ctx, ls);
                case 1:
                    return createImportedStyle(ctx, ls);
                case 2:
                    return importStyle(ctx, ls);
                default:
                    throw new IllegalStateException("Unknown import format action.");
            }
        } catch (Exception e) {
            // Every exception, including the NullPointerException above, is rethrown wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public ElementNode findStyleById(int id) {
        // Looks up by style identifier with merge on, so a built-in style missing here is
        // imported.
        return this.findStyleByIdentifier(id, true);
    }

    public ElementNode getByIndex(int index) {
        // Positions follow the id index, so index order is id order.
        return this.stylesById.valueAt(index);
    }

    public ElementNode getByName(String name) {
        // Merge is on, so a name known to a built-in collection is imported when it is missing
        // here.
        return this.findStyleInternal(name, true);
    }

    public int getCount() {
        return this.stylesById.size();
    }

    public DocumentNode2 getHost() {
        return this.host;
    }

    public ElementNode addNewStyle(int type, String name) {
        Preconditions.requireNonEmpty(name, "name");

        // A new style is user defined (0x0FFE) and takes the next free id. A list style (type 4)
        // also gets a fresh numbering template whose state records the style id and whose position
        // goes into the style's paragraph properties.
        ElementNode style = ElementNode.create(type, this.nextStyleIdentifier(), 0x0FFE, name);
        if (type == 4) {
            Element template = NumberingTemplates.createTemplate(getHost().getNodeMap(), 6);
            template.resolveState().setKind(style.getStyleId());
            style.getParagraphProps().setSpacingA(template.getPosition());
        }
        this.addStyle(style);

        return style;
    }

    public ElementNode copyOf(ElementNode style) {
        return this.copyStyle(style);
    }

    @Override
    public Iterator<ElementNode> iterator() {
        // Returns a snapshot list, so the collection can change during iteration; alias entries
        // are skipped, and styles come in name-index order.
        ArrayList<ElementNode> styles = new ArrayList<ElementNode>();
        for (int n = 0; n < this.stylesByName.getCount(); n++) {
            String name = this.stylesByName.getKeyAt(n);
            ElementNode aliased = this.stylesByName.getValueAt(n);
            if (StringUtils2.equalsNullSafe(aliased.getName(), name))
                Lists.addAndGetIndex(styles, aliased);
        }
        return styles.iterator();
    }

    final void renameStyle(ElementNode style, String oldName, String name) {
        // When the new name is already taken, the entry is handed to this style. The previous
        // holder loses all of its entries only if that was its real name; an alias holder just
        // loses the alias.
        stylesByName.remove(oldName);
        if (!stylesByName.containsKey(name))
            stylesByName.put(name, style);
        else {
            ElementNode old = stylesByName.get(name);
            stylesByName.replace(name, style);
            if (old != style && StringUtils2.equalsNullSafe(old.getName(), name)) {
                removeFromNameList(old);
            }
        }

        //update aliases map
        this.nameByStyle = null;
    }

    final void registerStyle(ElementNode style, String[] aliases) {
        // A non-importable style is not added; the built-in style with the same identifier is
        // imported instead if it is missing.
        if (!StyleCollection.isImportable(style)) {
            this.findStyleByIdentifier(style.getStyleIdentifier(), true);
            return;
        }

        // Clashes are resolved by renaming, or by dropping the identifier to 0x0FFE, so the checks
        // in addStyle pass instead of throwing.
        if (this.stylesByName.containsKey(style.getName())) {
            style.setName(this.uniqueStyleName(style.getName()));
        }

        if (style.hasStyleIdentifier() && this.stylesByIdentifier.containsKey(style.getStyleIdentifier())) {
            style.setStyleIdentifier(0x0FFE);
        }

        this.addStyle(style);

        if (aliases != null) {
            // add aliases
            for (String alias : aliases) {
                // do not add 'normal' alias for normal style with none style id.
                if (!"Normal".equals(alias) || style.getStyleIdentifier() == 0x00)
                    this.stylesByName.put(this.uniqueStyleName(alias), style);
            }

            // update aliases map
            this.nameByStyle = null;
        }
    }

    /**
     * Removes the named style and then its linked partner, one per pass, folding the removed
     * style's properties into the styles based on it; throws when a name is not found.
     */
    final void resolveBaseChain(String name) {
        while (true) {
            ElementNode base = this.findStyleInternal(name, false);
            if (base == null) {
                throw new IllegalArgumentException("Style not found.");
            }

            // Dependents take the base's properties and move to the default base; a paragraph
            // dependent whose next was the base then points to itself. Other paragraph styles
            // whose next was the base get id 0.
            for (ElementNode style : this) {
                if (style.getBaseStyleId() == base.getStyleId()) {
                    // found a style that depends on base so pull all base props and replace base style with the default one
                    StyleCollection.copyStyleProps(style, base);
                    style.setBaseStyleId(defaultBaseStyleId(style.getStyleType()));

                    if (style.getStyleType() == 1
                            && style.getNextStyleId() == base.getStyleId())
                    {
                        style.setNextStyleId(style.getStyleId());
                    }
                } else if (style.getStyleType() == 1
                        && style.getNextStyleId() == base.getStyleId()) {
                    style.setNextStyleId(0);
                }
            }

            // Node references to the removed id are deleted (newId -1) before the style leaves the
            // indexes.
            this.updateStyleReferences(base, base.getStyleId(), -1);

            if (base.isCustom() && base.getContainer() instanceof Document) {
                ((Document) base.getContainer()).getBookmarks().unregister(base);
            }

            this.removeStyle(base);

            // remove reference to the linked style
            ElementNode linkedStyle = base.getLinkedStyle();
            // The partner is unlinked and becomes the next name to remove; the loop ends when a
            // removed style has no partner.
            if (linkedStyle != null) {
                linkedStyle.setLinkedStyleId(12287);
                name = linkedStyle.getName();
            } else {
                break;
            }
        }
    }

    final ElementNode findStyleInternal(String name, boolean merge) {
        Preconditions.requireNonNull(name, "name");

        ElementNode style = MapUtils.getOrNullByName(this.stylesByName, name);
        // With merge, the template collection is searched first, then 2013, 2007 and 2003. Only a
        // template that has an identifier is imported, so user-defined names never come from
        // templates.
        if (style == null && merge) {
            StyleCollection templates = getTemplateCollection();
            ElementNode template = templates.findStyleInternal(name, false);
            if (template == null) {
                template = get2013Styles().findStyleInternal(name, false);
                if (template == null)
                    template = get2007Styles().findStyleInternal(name, false);
                if (template == null)
                    template = get2003Styles().findStyleInternal(name, false);
            }

            if (template != null && template.hasStyleIdentifier()) {
                style = this.importStyleFrom(template);
            }
        }
        return style;
    }

    /**
     * Merges styles from another document with the styles in the current document.
     */
    final void mergeStylesFrom(Document doc) {
        // Depth 0, so importing through this context reuses existing styles.
        CopyContext ctx = new CopyContext(doc, getHost(), 0);
        boolean sameTheme =
                Theme.isEquivalentStyle(getHost().getLayoutEngine(), doc.getLayoutEngine());

        // Only styles already here that doc also matches by identifier or name are changed; the
        // rest are skipped.
        for (ElementNode style : this.getHost().getAttachments()) {
            StyleCollection attachments = doc.getAttachments();
            ElementNode match = attachments.findMatchingStyle(style);
            if (match == null) {
                continue;
            }

            // The identifier-0 style starts from doc's collection-level defaults, and the match's
            // own properties are copied over them, so the source defaults are folded in.
            if (style.getStyleIdentifier() == 0x00) {
                // copy props
                style.setRunProps((RunSource) attachments.runProps.copyResolved());
                style.setParagraphProps((DocumentProperties) attachments.paragraphProps.copyResolved());
                match.getRunProps().copyAllInto(style.getRunProps());
                match.getParagraphProps().copyAllInto(style.getParagraphProps());
            } else {
                // copy props
                style.setRunProps((RunSource) match.getRunProps().copyResolved());
                style.setParagraphProps((DocumentProperties) match.getParagraphProps().copyResolved());

                // remap the list reference from the source document
                if (style.getParagraphProps().getSpacingBefore() != 0) {
                    // List ids from the source document are mapped into this document through the
                    // context.
                    int listId = match.getParagraphProps().getSpacingBefore();
                    int mappedId = ctx.getRightParagraph().mapIdFor(ctx, listId);
                    style.getParagraphProps().setSpacingA(mappedId);
                }

                TableStyleNode tblStyle = Casts.cast(style, TableStyleNode.class);
                TableStyleNode tblSrc = Casts.cast(match, TableStyleNode.class);
                // Table styles also replace their own set and every conditional override with deep
                // copies from the source.
                if (tblStyle != null && tblSrc != null) {
                    tblStyle.setOwnProps((ParseContext) tblSrc.getOwnProps().copyResolved());
                    tblStyle.clearOverrides();
                    // copy overrides
                    for (StyleSet2 oride : tblSrc.getStyleOverrides().values()) {
                        StyleSet2 copy = oride.copyDeep();
                        tblStyle.addOverride(copy);
                    }
                }
            }

            if (!sameTheme) {
                Theme.filterThemeProperties(doc.getLayoutEngine(), style.getRunProps());
            }
        }
    }

    /**
     * Generates a style name that is not used in this collection yet.
     */
    final String uniqueStyleName(String name) {
        String unique = name;

        // The suffix counter starts at 0 and is always appended to the original name: if "Title"
        // and "Title_0" are taken the result is "Title_1". A free name comes back unchanged.
        for (int i = 0; this.stylesByName.containsKey(unique); i++) {
            unique = StringUtils2.format("{0}_{1}", name, i);
        }

        return unique;
    }

    /**
     * Finds style by style identifier.
     */
    final ElementNode findStyleByIdentifier(int id, boolean merge) {
        // Every user-defined style shares 0x0FFE, so that value cannot select a single style.
        if (id == 0x0FFE)
            throw new IllegalArgumentException("Cannot return user defined styles by style identifier.");

        ElementNode style = stylesByIdentifier.get(id);

        if (style == null && merge) {
            ElementNode template = this.findBuiltInStyle(id);
            if (template != null) {
                style = this.importStyleFrom(template);
            }
        }

        return style;
    }

    /**
     * Locates style by style id = indexes in the stylesheet.
     */
    final ElementNode findStyleByStyleId(int id, boolean merge) {
        ElementNode style = this.stylesById.get(id);
        if (style == null && merge) {
            // Unlike name lookup, only the template collection is searched.
            ElementNode template = getTemplateCollection().findStyleByStyleId(id, false);
            if (template != null) {
                style = this.importStyleFrom(template);
            }
        }
        return style;
    }

    final ElementNode getStyleOrDefault(int istd1, int istd2) {
        // Merge is allowed only for ids 0 to 14, the range nextStyleId never assigns. The first id
        // wins, and the second must exist or an exception is thrown.
        ElementNode style1 = findStyleByStyleId(istd1, istd1 <= 14);
        if (style1 != null)
            return style1;

        ElementNode style2 = findStyleByStyleId(istd2, istd2 > 14 ? false : true);
        if (style2 == null)
            throw new IllegalStateException("Cannot find a style with this istd.");

        return style2;
    }

    /**
     * Finds a style to which substitution could be made.
     */
    final ElementNode findMatchingStyle(ElementNode style) {
        // find style according to style identifier
        if (style.hasStyleIdentifier()) {
            // A match by identifier wins over a match by name.
            ElementNode existingStyle = this.findStyleByIdentifier(style.getStyleIdentifier(), false);
            if (existingStyle != null) {
                return existingStyle;
            }
        }

        // simply try to find style with the same name in the current document
        return this.findStyleInternal(style.getName(), false);
    }

    /**
     * Requires a style defined by identifier.
     */
    final ElementNode requireStyleById(int id) {
        // findStyleById imports a built-in style before this reports a failure.
        final ElementNode style = this.findStyleById(id);
        if (style == null)
            throw new IllegalStateException("Cannot find a style with this style identifier.");

        return style;
    }

    /**
     * Gets the list of all style names separated by comma.
     */
    final String getStyleNameFor(ElementNode style, boolean includeMain) {
        // The cache is rebuilt here after any change that set it to null.
        if (this.nameByStyle == null)
            buildNameIndex();

        String names = MapUtils.mapGetOrNull(this.nameByStyle, style);
        if (!StringUtils3.isNotEmpty(names)) // there is no any aliases
            names = "";

        // includeMain puts the style's own name in front of its aliases.
        if (includeMain)
            return StringUtils3.joinWithComma(style.getName(), names);
        else
            return names;
    }

    final ElementNode importStyleFrom(ElementNode srcStyle) {
        // Depth 0 context, so an existing style with the same identifier or name is reused.
        CopyContext ctx = new CopyContext(srcStyle.getContainer(), getHost(), 0);
        return this.importBaseStyle(ctx, srcStyle);
    }

    /**
     * Removes every style and the document defaults.
     */
    final void clear() {
        // Fresh indexes are created and the property sets emptied; latent styles are kept.
        this.stylesById = new SparseArray<ElementNode>();
        this.stylesByName = new StringKeyedMap<ElementNode>();
        this.stylesByIdentifier = new SparseArray<ElementNode>();
        this.nameByStyle = null;
        this.runProps.clear();
        this.paragraphProps.clear();
    }

    /**
     * Starts over with the default styles only ("Normal" and "Default Paragraph Font").
     */
    final void reset() {
        this.clear();
        this.addDefaultStyles();
    }

    /**
     * Whether a style goes into a saved file; source is the warning source of the format (9 Docx,
     * 10 Doc, 12 Rtf, 13 WordML, 15 Odt). A style without a name can be referred to by nothing in
     * the file, so it is left out and reported to the warning handler, when there is one.
     */
    static boolean isWritable(ElementNode style, EventHandler warnings, int source) {
        // A null name and an empty name are both refused.
        if (style.getName() != null && style.getName().length() != 0) {
            return true;
        }
        if (warnings != null) {
            warnings.handle(new FormatMapper(65536, source, "A style without a name was not saved."));
        }
        return false;
    }
}
