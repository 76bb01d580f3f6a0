package app.layout2;

/**
 * Resolves run formatting along the style hierarchy. A run attribute is looked up on the run
 * itself, then on its character style and the styles that style is based on, then in the run
 * properties its paragraph's style (and the styles it is based on) set, and last in the document
 * defaults (RunSource.getValue). Toggle values (BoolExpr codes 128 and 129) are resolved against
 * the inherited value.
 */
final class MergeUtil {

    private MergeUtil() {
    }

    /**
     * The character style the run names, or null when it names none or has no document.
     */
    private static ElementNode findCharStyle(TableNode run) {
        IndexedStyle style = run.getRunStyle();
        DocumentNode2 document = run.getOwnerDocument();
        if (style == null || document == null) {
            return null;
        }
        return document.getAttachments().findStyleByStyleId(style.getStyleIndex(), false);
    }

    /**
     * The style of the paragraph that holds the run, or null.
     */
    private static ElementNode findParagraphStyle(TableNode run) {
        StyledBox box = run.getRunCharStyle();
        DocumentNode2 document = run.getOwnerDocument();
        if (box == null || document == null) {
            return null;
        }
        return document.getAttachments().findStyleByStyleId(box.getProps().getCellOffset(), false);
    }

    /**
     * The first value of the key in the run properties of the style chain, or null.
     */
    private static Object findInChain(ElementNode style, int key) {
        for (; style != null; style = style.getBaseStyle()) {
            RunSource props = style.getRunProps();
            Object value = props != null ? props.getLocal(key) : null;
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * The value the run inherits for the key when it does not set it itself: its character style,
     * its paragraph's style, then the defaults.
     */
    static Object getInheritedAttr(TableNode run, int key) {
        Object value = findInChain(findCharStyle(run), key);
        if (value == null) {
            value = findInChain(findParagraphStyle(run), key);
        }
        if (value == null) {
            value = RunSource.getValue(key);
        }
        return value;
    }

    /**
     * The effective value of the key for the run as seen with the given revision flags.
     */
    static Object getValue(TableNode run, int key, int flags) {
        Object value = run.getRunAttr(key, flags);
        if (value == null) {
            return getInheritedAttr(run, key);
        }
        if (value instanceof BoolExpr && ((BoolExpr) value).getCode() > 1) {
            BoolExpr inherited = (BoolExpr) getInheritedAttr(run, key);
            return ((BoolExpr) value).getCode() == 128 ? inherited : inherited.negate();
        }
        return value;
    }

    /**
     * The effective value of the key for an attribute owner: its own value, else the inherited
     * one; toggles are resolved against the inherited value.
     */
    static Object getValue(IndexedStore3 store, int key, int flags) {
        Object value = store.getCell(key, flags);
        if (value == null) {
            value = store.getEntry2(key);
        }
        if (value instanceof BoolExpr) {
            return ((BoolExpr) value).resolve(store, key);
        }
        return value;
    }

    /**
     * Like getValue, but null becomes the given default.
     */
    static Object getValueOrDefault(TableNode run, int key, Object defaultValue) {
        Object value = getValue(run, key, 0);
        return value != null ? value : defaultValue;
    }

    static Object lookup(TableNode run, int key, int flags) {
        return getValue(run, key, flags);
    }

    /**
     * The effective boolean attribute of the run.
     */
    static BoolExpr resolveFlag(TableNode run, int key, int flags) {
        return (BoolExpr) getValue(run, key, flags);
    }

    static boolean isSet(TableNode run, int key) {
        return resolveFlag(run, key, 0).toBoolean();
    }

    static boolean hasFlag(TableNode run, int key) {
        return isSet(run, key);
    }

    static boolean getFlag(IndexedStore3 store, int key) {
        return ((BoolExpr) getValue(store, key, 0)).toBoolean();
    }

    /**
     * The character style of the run; the default character style (istd 10) when it names none.
     */
    static ElementNode getStyle(TableNode run) {
        IndexedStyle style = run.getRunStyle();
        return run.getOwnerDocument().getAttachments().getStyleOrDefault(style != null ? style.getStyleIndex() : 10, 10);
    }

    /**
     * A copy of the run's own properties; flags bit 1 adds what its character style and its
     * paragraph's style (and the styles they are based on) set for runs and the run does not.
     */
    static RunSource createProperties(TableNode run, int flags) {
        RunSource result = (RunSource) run.getRunPr().copyResolved();
        if ((flags & 1) != 0) {
            addMissing(result, findCharStyle(run));
            addMissing(result, findParagraphStyle(run));
        }
        return result;
    }

    /**
     * A copy of the run properties of a node that has no styles of its own (a section seen
     * through NodeDelegate); the flags add nothing.
     */
    static RunSource createProperties(LayoutNode9 node, int flags) {
        return (RunSource) node.getChild().copyResolved();
    }

    /**
     * A copy of the run properties of a math object; flags bit 1 adds what the style of the
     * paragraph that holds it (and the styles that one is based on) sets for runs and the object
     * does not.
     */
    static RunSource createProperties(MathElement element, int flags) {
        RunSource result = (RunSource) element.getRunProperties().copyResolved();
        if ((flags & 1) != 0) {
            StyledBox box = (StyledBox) element.getAncestorOfClass(StyledBox.class);
            DocumentNode2 document = element.getDocument();
            if (box != null && document != null) {
                addMissing(result, document.getAttachments().findStyleByStyleId(box.getProps().getCellOffset(), false));
            }
        }
        return result;
    }

    /**
     * A copy of the run properties of a shape (what its anchor character is formatted with, as the
     * RTF writer puts before the shape's field or group); flags bit 1 adds what the style of the
     * paragraph that holds it sets for runs and the shape does not.
     */
    static RunSource forShape(ShapeBase shape, int flags) {
        RunSource result = (RunSource) shape.getRunPr().copyResolved();
        if ((flags & 1) != 0) {
            StyledBox box = (StyledBox) shape.getAncestorOfClass(StyledBox.class);
            DocumentNode2 document = shape.getDocument();
            if (box != null && document != null) {
                addMissing(result, document.getAttachments().findStyleByStyleId(box.getProps().getCellOffset(), false));
            }
        }
        return result;
    }

    static RunSource applyStyleOverride(TableNode run, int flags) {
        return createProperties(run, flags);
    }

    private static void addMissing(RunSource result, ElementNode style) {
        for (; style != null; style = style.getBaseStyle()) {
            RunSource props = style.getRunProps();
            if (props != null) {
                for (int key : props.getAllKeys()) {
                    result.putIfMissing(key, props.get(key));
                }
            }
        }
    }

    /**
     * Writes the values of the style chain onto target, the base styles first so that a derived
     * style wins.
     */
    private static void overrideWithChain(RunSource target, ElementNode style) {
        if (style == null) {
            return;
        }
        overrideWithChain(target, style.getBaseStyle());
        RunSource props = style.getRunProps();
        if (props != null) {
            overrideWithProps(target, props);
        }
    }

    private static void overrideWithProps(RunSource target, RunSource props) {
        for (int key : props.getAllKeys()) {
            target.setValue2(key, props.get(key));
        }
    }

    /**
     * Lays the run's formatting over target (which holds, e.g., a table style's conditional run
     * properties): with flags bit 8 its character style first, then its own properties.
     */
    static void mergeTextStyle(TableNode run, RunSource target, int flags) {
        if ((flags & 8) != 0) {
            overrideWithChain(target, findCharStyle(run));
        }
        overrideWithProps(target, run.getRunPr());
    }

    /**
     * Lays the paragraph mark's formatting over target: with flags bit 8 the run properties of the
     * paragraph style first, then the mark's own properties.
     */
    static void mergeBlockStyle(StyledBox box, RunSource target, int flags) {
        DocumentNode2 document = box.getDocument();
        if ((flags & 8) != 0 && document != null) {
            overrideWithChain(target, document.getAttachments().findStyleByStyleId(box.getProps().getCellOffset(), false));
        }
        overrideWithProps(target, box.getStyleProps());
    }

    /**
     * The properties that set the key for the run: its own, else those of the first style in its
     * character style chain, then its paragraph style chain, that sets it; null when none does.
     */
    static RunSource findRunPr(TableNode run, int key) {
        if (run.getRunPr().getLocal(key) != null) {
            return run.getRunPr();
        }
        RunSource props = findPropsInChain(findCharStyle(run), key);
        return props != null ? props : findPropsInChain(findParagraphStyle(run), key);
    }

    private static RunSource findPropsInChain(ElementNode style, int key) {
        for (; style != null; style = style.getBaseStyle()) {
            RunSource props = style.getRunProps();
            if (props != null && props.getLocal(key) != null) {
                return props;
            }
        }
        return null;
    }

    /**
     * The run properties of an inline container (smart tag, custom XML, section delegate) when
     * they set the key, else null.
     */
    static RunSource resolveRunPr(LayoutNode9 node, int key) {
        RunSource props = node.getChild();
        return props != null && props.getLocal(key) != null ? props : null;
    }

    static RunSource nodeAt(LayoutNode9 node, int key) {
        return resolveRunPr(node, key);
    }

    /**
     * The value of the key on an inline container: its own run properties, else the defaults.
     */
    static Object fetchInheritedRunAttr(LayoutNode9 node, int key) {
        RunSource props = node.getChild();
        Object value = props != null ? props.getLocal(key) : null;
        return value != null ? value : RunSource.getValue(key);
    }

    static Object getAt(LayoutNode9 node, int key) {
        return fetchInheritedRunAttr(node, key);
    }

    static Object lookup(LayoutNode9 node, int key, int flags) {
        return fetchInheritedRunAttr(node, key);
    }

    /**
     * The value of the key in the run properties of a paragraph mark, with what its paragraph
     * style sets, else the defaults.
     */
    static Object lookup(StyledBox box, int key, int flags) {
        Object value = box.createStyleFor(1).getLocal(key);
        return value != null ? value : RunSource.getValue(key);
    }

    /**
     * The value of the key through an attribute owner (a paragraph format's owner): see getValue.
     */
    static Object mergeValue(IndexedStore3 owner, int key, int flags) {
        return getValue(owner, key, flags);
    }

    /**
     * The run's resolved properties (see createProperties).
     */
    static RunSource merge(TableNode run, int flags) {
        return createProperties(run, flags);
    }

    static RunSource getRunSource(TableNode run, int flags) {
        return createProperties(run, flags);
    }

    static RunSource getStyleProperties(TableNode run, int flags) {
        return createProperties(run, flags);
    }

    /**
     * Writes the run's resolved properties (see createProperties) onto target.
     */
    static void copyTableProperties(TableNode run, RunSource target, int flags) {
        overrideWithProps(target, createProperties(run, flags));
    }

    /** Same as {@link #getFlag(IndexedStore3, int)}: whether the selector sets the flag key. */
    static boolean matches(IndexedStore3 selector, int key) {
        return getFlag(selector, key);
    }

    /** True for a block container that stands in no other block container. */
    static boolean isRoot(Node4 node) {
        return !(node.getParentNode() instanceof Node4);
    }

    /** True for a block container without children. */
    static boolean isLeaf(Node4 node) {
        return !node.hasChildNodes();
    }
}
