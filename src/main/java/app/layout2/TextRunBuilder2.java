/*
 * Handles parsed RTF tokens for one destination state, branching on the encoding index of the
 * current track. onStart takes control words, onEnd takes a group's collected text, onElement
 * takes empty elements, selectChild picks the handler for a nested group, and flushPending
 * finishes a group. The fields table, row, styleName, currentField, namespace, elementName and
 * elementValue carry state between these calls. The onElement call that creates or resets them
 * therefore has to come before the calls that fill them. Shape, picture and paragraph groups put a
 * ChartPart in currentProps, anchor it and hand the group to a shape or picture reader.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

abstract class TextRunBuilder2 extends DestinationState {
    private BookmarkField table;
    private NamedOption2 row;
    private ChartPart currentProps;
    private String styleName;
    private ElementList3 currentField;
    private String namespace;
    private String elementName;
    private String elementValue;
    private static char[] separators = new char[0];
    /**
     * The position of a word in this table is the keyword index that onStart and handleTabOrBreak
     * branch on, so the entries cannot be reordered without changing those branches.
     */
    private static final StringIndexMap2 controlWords = new StringIndexMap2(new String[]{"", "\\xmlsdttregular", "", "", "", "", "\\xmlattr", "", "\\factoidname", "", ""});
    /**
     * textHandler and then fieldHandler get control words that no destination claims; see
     * handleUnknownText.
     */
    private RenderStrategySelector textHandler;
    private FieldCodeHandler2 fieldHandler;

    protected TextRunBuilder2(DocumentModel rtfParser) {
        super(rtfParser);
        this.textHandler = new RenderStrategySelector(rtfParser);
        this.fieldHandler = new FieldCodeHandler2(rtfParser);
    }

    /**
     * Creates a ChartPart, anchors it in the current context and hands the group to a
     * DrawingShapeHandler that fills it; currentProps keeps the part, and startParagraph reuses it
     * inside destinations 89 and 90.
     */
    private DestinationState startPicture() {
        this.currentProps = new ChartPart(getDocument());
        getContext().addAnchor(this.currentProps);
        return new DrawingShapeHandler(this.document, this.currentProps);
    }

    private DestinationState startShape() {
        this.currentProps = new ChartPart(getDocument());
        // The shape type ShapeTokenHandler defaults to once \shpinst starts, set here too so a \shp
        // without \shpinst still has one (l2-rtf).
        this.currentProps.setFlag4155(1);
        // Inside destination 105, the shape becomes the document's background shape and is not
        // anchored in the text; flushPending for 105 later moves it from mode 0 to mode 3.
        if (getTrack().getEncoding().getIndex() == 105) {
            getDocument().setBackgroundShape(this.currentProps);
            return new ShapeTokenHandler(this.document, this.currentProps, true);
        }
        return startPlainRun(this.currentProps);
    }

    private boolean hasFrameChild() {
        // Walks parent links from the current state up to the root. selectChild uses the result so
        // that a group 130 opened while any state with index 130 is on the stack gets an
        // UnsupportedFeatureHandler instead of a TableCellHandler.
        for (ConversionState state = this.document.getStateStack().getCurrent(); state != null; state = state.getParent()) {
            if (state.getEncoding().getIndex() == 130) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only top-level shapes have properties 912 and 914 of their run source reset to 0; nested
     * shapes keep their values.
     */
    private static void clearBorderTags(ShapeBase shapeInfo) {
        if (shapeInfo.isTopLevel()) {
            shapeInfo.getRunSource().setProperty(912, 0);
            shapeInfo.getRunSource().setProperty(914, 0);
        }
    }

    /**
     * Shared by the shape and group-shape groups: it anchors the shape, resets the run-source
     * properties for top-level shapes, then reads the group with a ShapeTokenHandler.
     */
    private DestinationState startPlainRun(ShapeBase shapeInfo) {
        getContext().addAnchor(shapeInfo);
        clearBorderTags(shapeInfo);
        return new ShapeTokenHandler(this.document, shapeInfo, true);
    }

    private void appendText(String str) {
        getContext().addText(str);
    }

    /**
     * Splits the group's text at the separator characters and appends each non-empty piece. After
     * each piece, the character that followed it is inserted on its own unless isTextChar rejects
     * it. position advances past each appended piece and then past one separator, so it stays
     * aligned with the original text. Empty pieces from adjacent separators add no text but still
     * consume their separator, and the length check stops after the last character.
     */
    private void appendTextWithSymbols(CssTokenBuffer endElement) {
        String text = endElement.getText();
        String[] parts = StringUtils2.splitByCharsAll(text, separators);
        int position = 0;
        for (String str : parts) {
            if (!"".equals(str)) {
                appendText(str);
                position += str.length();
            }
            // the character that followed this part
            if (text.length() > position) {
                char separator = text.charAt(position);
                position++;
                if (isTextChar(separator)) {
                    getContext().insertChar(separator);
                }
            }
        }
    }

    /**
     * Used for destination 59 and needs the table created in onElement. Keyword 9 sets the table's
     * first column from the control word's number, and keyword 10 sets the last column to that
     * number minus one, so 5 gives 4; other words are ignored.
     */
    private void handleTabOrBreak(CssTokenBuffer element) {
        int keywordIndex = controlWords.indexOf(element.getStringValue());
        if (keywordIndex != 9) {
            if (keywordIndex == 10) {
                this.table.setLastColumn(element.parseNumber() - 1);
                return;
            }
            return;
        }
        this.table.setFirstColumn(element.parseNumber());
    }

    /**
     * A control word goes to textHandler first, then to fieldHandler, and is marked handled only
     * when neither accepts it.
     */
    private void handleUnknownText(CssTokenBuffer element) {
        if (this.textHandler.select(element)) {
            return;
        }
        if (this.fieldHandler.handle(element)) {
            return;
        }
        markHandled(element);
    }

    /**
     * Character code 5 counts as text only when the current destination is 72; any other character
     * is always text.
     */
    private boolean isTextChar(char c) {
        if (c == 5) {
            return getTrack().getEncoding().getIndex() == 72;
        }
        return true;
    }

    /**
     * Removes the context's last node when it has type 26 and its text starts with c, and returns
     * whether it did. selectChild calls it with code 5 before group 72, and with code 2 before a
     * footnote group, whose handler receives the result.
     */
    private boolean consumeSymbol(char c) {
        Node2 lastNode = getContext().getLastNode();
        if (lastNode != null && lastNode.getNodeType() == 26 && lastNode.getText().charAt(0) == c) {
            lastNode.remove();
            return true;
        }
        return false;
    }

    /**
     * Outside destinations 89 and 90, a new ChartPart with shape type 75 and mode 0 is created and
     * anchored. Inside them, the part already held in currentProps is passed on unchanged.
     */
    private DestinationState startParagraph() {
        if (getTrack().getEncoding().getIndex() != 89 && getTrack().getEncoding().getIndex() != 90) {
            this.currentProps = new ChartPart(getDocument());
            this.currentProps.setShapeType(75);
            this.currentProps.setMode(0);
            getContext().addAnchor(this.currentProps);
        }
        return new PictureReader(this.document, this.currentProps, true);
    }

    /**
     * Routes a control word by destination. 59 goes to handleTabOrBreak, 60 is ignored, 127 reads
     * only the namespace word, and 123 branches on the keyword table. Any other destination falls
     * back to handleUnknownText.
     */
    @Override // app.layout2.DestinationState
    void onStart(CssTokenBuffer element) {
        int destination = getTrack().getEncoding().getIndex();
        if (destination != 59) {
            if (destination == 60) {
                return;
            }
            if (destination != 123) {
                if (destination != 127) {
                    handleUnknownText(element);
                    return;
                } else if ("\\xmlattrns".equals(element.getStringValue())) {
                    // The control word's number is resolved to a string through the document;
                    // onElement for 127 resets the namespace to empty first.
                    this.namespace = this.document.resolveString(element.parseNumber());
                    return;
                } else {
                    return;
                }
            }
            // Under 123, keyword 0 stores the resolved style name, and 1 to 5 are accepted with no
            // effect. Keywords 7 and 8 push child states with indexes 126 and 125, words not in
            // the table are reported, and keyword 6 is rejected with an exception.
            int keywordIndex = controlWords.indexOf(element.getStringValue());
            if (keywordIndex == 0) {
                this.styleName = this.document.resolveString(element.parseNumber());
                return;
            }
            if (keywordIndex == 1 || keywordIndex == 2 || keywordIndex == 3 || keywordIndex == 4 || keywordIndex == 5) {
                return;
            }
            if (keywordIndex != 6) {
                if (keywordIndex == 7) {
                    this.document.getStateStack().push(new IndexedName2("", 126));
                    return;
                } else if (keywordIndex == 8) {
                    this.document.getStateStack().push(new IndexedName2("\\factoidname", 125));
                    return;
                } else {
                    this.document.reportUnknownKeyword(element.getStringValue());
                    return;
                }
            }
            throw new IllegalStateException("Don't know how to handle \\xmlattr.");
        }
        handleTabOrBreak(element);
    }

    /**
     * Consumes a group's text by destination. 59 names the table and 60 labels the row created in
     * onElement, while 73 and 74 set the document's text and alternate values. 77 and 78 insert a
     * TextGroup or a Section end node from a parsed number, and 128 and 129 store the element name
     * and value for flushPending. Other destinations not handled below append the text through
     * appendTextWithSymbols.
     */
    @Override // app.layout2.DestinationState
    void onEnd(CssTokenBuffer endElement) {
        int number;
        int destination = getTrack().getEncoding().getIndex();
        if (destination != 59) {
            if (destination != 60) {
                if (destination != 73) {
                    if (destination != 74) {
                        if (destination != 77) {
                            if (destination != 78) {
                                if (destination == 100) {
                                    this.document.warn(1, "Picture properties in an unexpected place, ignored");
                                    return;
                                }
                                // Theme data is only measured, never parsed; the warning differs
                                // between empty and non-empty data.
                                if (destination == 256) {
                                    byte[] themeData = endElement.getTextBytes();
                                    if (themeData.length == 0) {
                                        this.document.warn(1, "Empty themedata, ignored.");
                                        return;
                                    } else {
                                        this.document.warn(1, "Theme data (" + themeData.length + " bytes) is not read; the document keeps its default theme.");
                                        return;
                                    }
                                }
                                if (destination == 258) {
                                    // A damaged data store is left out with a warning; it does not stop the
                                    // document (GUESS, l2-rtf: the old reader skipped it entirely).
                                    try {
                                        // Only IllegalStateException is caught here; any other
                                        // exception from the custom XML parse still propagates.
                                        CustomXmlStore.parseCustomXml(endElement.getTextBytes(), getDocument().getPropertyBag(), this.document.getLoadOptions());
                                    } catch (IllegalStateException e) {
                                        this.document.warn(1, "Damaged datastore, ignored.");
                                    }
                                    return;
                                }
                                if (destination != 125) {
                                    if (destination != 126) {
                                        if (destination == 128) {
                                            this.elementName = endElement.getText();
                                            return;
                                        }
                                        if (destination == 129) {
                                            this.elementValue = endElement.getText();
                                            return;
                                        } else {
                                            appendTextWithSymbols(endElement);
                                            return;
                                        }
                                    }
                                    // Under a 123 parent, a 126 group only produces a warning that
                                    // custom XML is not supported; under any other parent it is
                                    // dropped silently.
                                    if (getTrack().getParent().getEncoding().getIndex() == 123) {
                                        this.document.warn(1, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
                                        return;
                                    }
                                    return;
                                }
                                // The smart tag is named from the group's text and takes as its
                                // URI the styleName captured by onStart under the 123 parent.
                                // currentField then points at its attribute list, which
                                // flushPending uses for destination 127.
                                if (getTrack().getParent().getEncoding().getIndex() == 123) {
                                    XmlElement smartTag = new XmlElement(getDocument());
                                    smartTag.setElementName(endElement.getText());
                                    smartTag.setUri(this.styleName);
                                    this.currentField = smartTag.getAttributes();
                                    getContext().insertNode(smartTag);
                                }
                                return;
                            } else {
                                // An Integer.MIN_VALUE result from parseIntDefaultMin skips the
                                // insert, so the group adds nothing.
                                int number2 = NumberFormatHelper.parseIntDefaultMin(endElement.getText());
                                if (number2 != Integer.MIN_VALUE) {
                                    getContext().insertNodeEnd(new Section(getDocument(), number2));
                                    return;
                                }
                                return;
                            }
                        } else {
                            number = NumberFormatHelper.parseIntDefaultMin(endElement.getText());
                            if (number != Integer.MIN_VALUE) {
                                getContext().insertNode(new TextGroup(getDocument(), number));
                                return;
                            }
                            return;
                        }
                    }
                    this.document.setAlternateValue(endElement.getText());
                    return;
                } else {
                    this.document.setTextValue(endElement.getText());
                    return;
                }
            }
            this.row.setLabel(endElement.getText());
            return;
        }
        this.table.setName(endElement.getText());
    }

    @Override // app.layout2.DestinationState
    boolean isAccepting() {
        return true;
    }

    /**
     * For 105, a background shape still in mode 0 is moved to mode 3. For 127, when a smart tag is
     * open and the element is not named placeholder, a SmartTagEntry is passed to
     * currentField.removeElement. The entry is built from the name, namespace and value collected
     * since onElement.
     */
    @Override // app.layout2.DestinationState
    void flushPending() {
        int destination = getTrack().getEncoding().getIndex();
        if (destination != 105) {
            if (destination == 127 && !"placeholder".equals(this.elementName) && this.currentField != null) {
                this.currentField.removeElement(new SmartTagEntry(this.elementName, this.namespace, this.elementValue));
                return;
            }
            return;
        }
        if (getDocument().getBackgroundShape().getMode() == 0) {
            getDocument().getBackgroundShape().setMode(3);
        }
    }

    /**
     * Maps a child group's index to the handler that reads it. Returning this keeps the current
     * builder for groups whose words and text it handles itself: 59, 60, 73, 74, 77, 78, 87, 100,
     * 123 to 129, 256 and 258. Indexes not listed return null.
     */
    @Override // app.layout2.DestinationState
    DestinationState selectChild(IndexedName2 state) {
        int index = state.getIndex();
        if (index != 0) {
            if (index != 40) {
                if (index != 43) {
                    if (index != 80) {
                        if (index != 87) {
                            if (index == 103) {
                                return startParagraph();
                            }
                            if (index == 106) {
                                return new ObjectGroupHandler(this.document);
                            }
                            if (index == 118) {
                                return new ListDestinationHandler(this.document);
                            }
                            if (index == 77 || index == 78) {
                                return this;
                            }
                            if (index == 89) {
                                return startShape();
                            }
                            if (index == 90) {
                                return startPlainRun(new GroupShape(getDocument()));
                            }
                            if (index != 100) {
                                if (index == 101) {
                                    return startPicture();
                                }
                                if (index == 138 || index == 139) {
                                    return new RtfMathReader(this.document);
                                }
                                switch (index) {
                                    case 52:
                                    case 53:
                                    case 54:
                                        return new EditableRangeHandler(this.document);
                                    case 55:
                                    case 56:
                                    case 57:
                                    case 58:
                                        return new MoveRangeHandler(this.document);
                                    case 59:
                                    case 60:
                                        break;
                                    default:
                                        switch (index) {
                                            case 72:
                                                // A type-26 node starting with code 5 left just
                                                // before this group is removed first.
                                                consumeSymbol((char) 5);
                                                return new ControlWordHandler(this.document);
                                            case 73:
                                            case 74:
                                                break;
                                            default:
                                                switch (index) {
                                                    case 123:
                                                    case 124:
                                                    case 125:
                                                    case 126:
                                                    case 127:
                                                    case 128:
                                                    case 129:
                                                        break;
                                                    case 130:
                                                        // The false and true flags separate the
                                                        // TableCellHandler for 130 from the one for 131.
                                                        return !hasFrameChild() ? new TableCellHandler(this.document, false) : new UnsupportedFeatureHandler(this.document);
                                                    case 131:
                                                        return new TableCellHandler(this.document, true);
                                                    case 132:
                                                        return new IndexEntryHandler(this.document);
                                                    default:
                                                        switch (index) {
                                                            case 232:
                                                            case 233:
                                                            case 234:
                                                            case 235:
                                                                return new FormatRevisionHandler(this.document);
                                                            case 236:
                                                                return new MailMergeHandler(this.document);
                                                            default:
                                                                switch (index) {
                                                                    case 256:
                                                                    case 258:
                                                                        return this;
                                                                    case 257:
                                                                        return new UnsupportedFeatureHandler(this.document);
                                                                    case 269:
                                                                    case 270:
                                                                        return new SkippedDestination(this.document);
                                                                    default:
                                                                        return null;
                                                                }
                                                        }
                                                }
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                        return this;
                    }
                    // The footnote handler learns whether a type-26 node starting with code 2 was
                    // just removed.
                    return new FootnoteHandler(this.document, consumeSymbol((char) 2));
                }
                return new FormFieldReader(this.document);
            }
            return new FieldControlHandler(this.document);
        }
        return new RtfControlHandler2(this.document);
    }

    /**
     * Resets or creates per-group state. 0 resets the track's tab stops, and 127 clears the
     * collected namespace, name and value. 59 and 60 create the table and row that onStart and
     * onEnd later fill. 123 clears the style name and the open smart tag, and 124 closes the
     * context's current node.
     */
    @Override // app.layout2.DestinationState
    void onElement(CssTokenBuffer emptyElement) {
        int destination = getTrack().getEncoding().getIndex();
        if (destination != 0) {
            if (destination == 127) {
                this.namespace = "";
                this.elementName = "";
                this.elementValue = "";
                return;
            } else if (destination == 59) {
                this.table = new BookmarkField(getDocument());
                getContext().addDrawing(this.table);
                return;
            } else if (destination == 60) {
                this.row = new NamedOption2(getDocument());
                getContext().addLine(this.row);
                return;
            } else if (destination == 123) {
                this.styleName = "";
                this.currentField = null;
                return;
            } else if (destination == 124) {
                getContext().closeNode();
                return;
            } else {
                return;
            }
        }
        getTrack().getTabStops().reset();
    }

    /**
     * suspendTracking and resumeTracking delegate to textHandler's finishFirst and finishSecond
     * respectively.
     */
    final void suspendTracking() {
        this.textHandler.finishFirst();
    }

    final void resumeTracking() {
        this.textHandler.finishSecond();
    }
}
