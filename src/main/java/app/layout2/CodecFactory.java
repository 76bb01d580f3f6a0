/*
 * Turns a range of three nodes into an initialized field object. createFromParams splits the range
 * into its start, middle and end elements and hands them to createWithContext. createWithContext
 * picks the concrete FieldBase subclass from the start node's kind through createForType, then
 * calls initState on it with all three nodes. The field is created bare and filled in before it is
 * returned, so initState has to run before anything else uses the instance.
 */
package app.layout2;

/**
 * Keeps no state of its own: every successful createForType call allocates a new instance, so two
 * fields of the same kind never share an object through this class.
 */
final class CodecFactory {
    /**
     * Maps a kind number to a new field instance. Kinds 0 and 2 both give FieldType0. Kind 1
     * throws UnsupportedOperationException. Any number without a case, such as 76, 82, 86, 96 or a
     * negative value, throws IllegalArgumentException. The order of the cases has no effect,
     * because each one returns or throws. Beyond 95, only 1980, 6301, 6302 and 100500 are
     * accepted, and 1980 is the only kind that yields a TextEscapeCodec rather than a FieldTypeN
     * class.
     */
    // Kinds are Word's field type numbers (3 REF, 4 XE, 6 SET, 7 IF, 9 TC, 10 STYLEREF, 12 SEQ, 13 TOC,
    // 14 INFO, 26 NUMPAGES, 29 FILENAME, 30 TEMPLATE, 31 DATE, 34 =, 37 PAGEREF, 41 NEXT, 42 NEXTIF,
    // 43 SKIPIF, 44 MERGEREC, 47 GLOSSARY, 49 EQ, 50 GOTOBUTTON, 51 MACROBUTTON, 53 AUTONUMLGL,
    // 54 AUTONUM, 56 LINK, 57 SYMBOL, 59 MERGEFIELD, 63 BARCODE, 64 DOCVARIABLE, 67 INCLUDEPICTURE,
    // 68 INCLUDETEXT, 69 FILESIZE, 70 FORMTEXT, 72 NOTEREF, 73 TOA, 74 TA, 75 MERGESEQ, 77 PRIVATE,
    // 78 DATABASE, 79 AUTOTEXT, 84 ADVANCE, 85 DOCPROPERTY, 88 HYPERLINK, 89 AUTOTEXTLIST,
    // 90 LISTNUM, 94 GREETINGLINE, 6301/6302 DISPLAYBARCODE/MERGEBARCODE, 100500 BIBLIOGRAPHY);
    // each class was picked by the switches it reads. The other kinds (the document information
    // fields, PAGE, TIME, INDEX, ...) get PlainNode, which keeps the field's stored result.
    private static FieldBase createForType(final int n) {
        // The class of the returned object alone decides how the field behaves later. A kind with
        // no case here falls to the default and fails, so supporting a new kind means adding a
        // case.
        switch (n) {
            // The exception carries no message. Because createWithContext calls createForType
            // before initState, an unknown kind leaves no half-made field behind.
            default: {
                throw new IllegalArgumentException();
            }
            // Kind 1 is rejected with a different exception type than unknown kinds, so a caller
            // that catches only IllegalArgumentException will not catch it.
            case 1: {
                throw new UnsupportedOperationException("Should not reach this line.");
            }
            case 2:
            case 0: {
                return new EmptyField();
            }
            case 3: {
                return new RegexSearchMatch();
            }
            case 4: {
                return new ReferenceSearch();
            }
            // Kind 5 is the lowest kind that gets the generic PlainNode; the same class recurs for
            // many kinds up to 95.
            case 5: {
                return new PlainNode();
            }
            case 6: {
                return new BookmarkField2();
            }
            case 9: {
                return new LevelNode2();
            }
            case 10: {
                return new StyleTextNode();
            }
            case 11: {
                return new PlainNode();
            }
            case 12: {
                return new SequenceField();
            }
            case 13: {
                return new TocField();
            }
            case 15: {
                return new PlainNode();
            }
            case 16: {
                return new PlainNode();
            }
            case 14: {
                return new InfoFieldBuilder();
            }
            case 17: {
                return new PlainNode();
            }
            case 18: {
                return new PlainNode();
            }
            case 19: {
                return new PlainNode();
            }
            case 20: {
                return new PlainNode();
            }
            case 21: {
                return new PlainNode();
            }
            case 22: {
                return new PlainNode();
            }
            case 23: {
                return new PlainNode();
            }
            case 24: {
                return new PlainNode();
            }
            case 25: {
                return new PlainNode();
            }
            case 26: {
                return new SimpleElement();
            }
            case 27: {
                return new PlainNode();
            }
            case 28: {
                return new PlainNode();
            }
            case 29: {
                return new HyperlinkField();
            }
            case 30: {
                return new TemplateSource();
            }
            case 31: {
                return new HeadingBreakToken();
            }
            case 32: {
                return new PlainNode();
            }
            case 33: {
                return new PlainNode();
            }
            case 34: {
                return new FormulaCommand();
            }
            case 35: {
                return new PlainNode();
            }
            case 37: {
                return new PageReference();
            }
            case 36: {
                return new PlainNode();
            }
            case 39: {
                return new PlainNode();
            }
            case 38: {
                return new PlainNode();
            }
            case 40: {
                return new PlainNode();
            }
            case 41: {
                return new NextRecordNode();
            }
            case 42: {
                return new NextRecordIfElement();
            }
            case 43: {
                return new SkipRecordAction();
            }
            case 44: {
                return new MergeField();
            }
            case 45: {
                return new PlainNode();
            }
            case 46: {
                return new PlainNode();
            }
            case 47: {
                return new ValueElement2();
            }
            case 48: {
                return new PlainNode();
            }
            case 49: {
                return new LayoutFactory();
            }
            case 52: {
                return new PlainNode();
            }
            case 53: {
                return new EscapedText();
            }
            case 54: {
                return new WhitespaceElement();
            }
            case 50: {
                return new TextDocument();
            }
            case 51: {
                return new ValueElement();
            }
            case 55: {
                return new PlainNode();
            }
            case 56: {
                return new EscapeSequenceParser();
            }
            case 57: {
                return new FieldChar();
            }
            case 58: {
                return new PlainNode();
            }
            case 59: {
                return new ImageAnnotation();
            }
            case 60: {
                return new PlainNode();
            }
            case 61: {
                return new PlainNode();
            }
            case 62: {
                return new PlainNode();
            }
            case 63: {
                return new EscapeOptions();
            }
            case 64: {
                return new DocVariableField();
            }
            case 65: {
                return new PlainNode();
            }
            case 66: {
                return new PlainNode();
            }
            case 67: {
                return new FlagToken();
            }
            case 68: {
                return new EscapedTextNode();
            }
            case 69: {
                return new ScaledNumberField();
            }
            case 70: {
                return new TextResultNode();
            }
            case 71: {
                return new PlainNode();
            }
            // Kind 8 is listed here, out of numeric order, and gets PlainNode.
            case 8: {
                return new PlainNode();
            }
            case 72: {
                return new BookmarkRefField();
            }
            case 73: {
                return new TableOfAuthoritiesField();
            }
            case 74: {
                return new TextStyle();
            }
            case 75: {
                return new MergeSequenceNode();
            }
            // Kind 7 is listed between 75 and 77 and returns FormulaField, a different class from
            // FormulaCommand, which kind 34 returns.
            case 7: {
                return new FormulaField();
            }
            case 77: {
                return new ProtectedTextRun();
            }
            case 78: {
                return new ReportSource();
            }
            case 79: {
                return new TextRun();
            }
            case 80: {
                return new PlainNode();
            }
            case 81: {
                return new PlainNode();
            }
            case 83: {
                return new PlainNode();
            }
            case 84: {
                return new TextCodeChecker();
            }
            case 85: {
                return new DocumentPropertyField();
            }
            case 87: {
                return new PlainNode();
            }
            case 88: {
                return new HyperlinkField2();
            }
            case 89: {
                return new WhitespaceChecker();
            }
            case 90: {
                return new ListSpec();
            }
            case 91: {
                return new PlainNode();
            }
            case 92: {
                return new PlainNode();
            }
            case 93: {
                return new PlainNode();
            }
            case 94: {
                return new GreetingLineField();
            }
            case 95: {
                return new PlainNode();
            }
            // 6301 and 6302 both map to ControlWordTable, so the instance's class cannot tell the
            // two apart; the node later passed to initState still carries the kind.
            case 6301: {
                return new ControlWordTable();
            }
            case 6302: {
                return new ControlWordTable();
            }
            case 1980: {
                return new TextEscapeCodec();
            }
            // The largest accepted kind; any value above it throws from the default.
            case 100500: {
                return new TextAlignmentParser();
            }
        }
    }
    
    /**
     * The range must be non-null, since its three getters are called directly. The start element
     * becomes the node whose kind picks the class, the middle becomes the element and the end
     * becomes the shape, in that argument order.
     */
    static FieldBase createFromParams(final ElementRange range) {
        return createWithContext(range.getStartElement(), range.getMiddleElement(), range.getEndElement());
    }
    
    /**
     * The node must be non-null because getKind is called on it first. Example: a node of kind 12
     * yields a SequenceField that is initialized with node, element and shape and then returned. A
     * node of kind 76 throws IllegalArgumentException from createForType, and initState is never
     * called.
     */
    static FieldBase createWithContext(final GroupNode2 node, final ElementNode2 element, final FlaggedShape shape) {
        final FieldBase field = createForType(node.getKind());
        // Initialization must follow creation here, because createForType returns an instance that
        // has not yet been given the node, element or shape.
        field.initState(node, element, shape);
        return field;
    }
}
