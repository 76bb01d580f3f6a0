package app.layout2;

import app.core.CalendarDate;
import app.core.Casts;
import app.core.ImageFormats;
import app.core.ByteUtil2;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class WordDocBuilder implements ObjectPool {
    private ReverseStack<Node2> fieldStack;

    private DocumentNode2 document;
    private int wordVersion;
    private int docType;
    private ContentNode4 currentStory;
    private ContentNode4 previousStory;
    private ChartPart mainStory;
    private LoadOptions options;
    private ListLabelWriter layoutHelper;
    private ArrayList<Node2> pendingNodes;
    private HashMap<GroupNode2, String> hyperlinkTargets;
    private ArrayList<ContentNode4> variableOwners;
    private ArrayList<HeaderFooter> variables;
    private static HashMap<Integer, String[]> fieldTranslations = new HashMap();

    // Localized field names mapped to their English names, keyed by document language.
    static {
        MapUtil.add(fieldTranslations, 7, new String[]{"SERIENDRUCKFELD;MERGEFIELD", "FORMATVERBINDEN;MERGEFORMAT", "FORMULARKONTROLLFELD;FORMCHECKBOX", "WENN;IF", "SEITE;PAGE", "ANZPAGEN;NUMPAGES"});
        MapUtil.add(fieldTranslations, 12, new String[]{"CHAMPFUSION;MERGEFIELD", "FUSIONFORMAT;MERGEFORMAT", "LIENHYPERTEXTE;HYPERLINK"});
        MapUtil.add(fieldTranslations, 10, new String[]{"P\u00c1GINA;PAGE", "N\u00daMPAGES;NUMPAGES", "COMFORMATO;MERGEFORMAT", "FORMTEXTO;FORMTEXT"});
    }

    WordDocBuilder(DocumentNode2 document, int wordVersion, int docType, LoadOptions options) {
        this.fieldStack = new ReverseStack<>();
        this.pendingNodes = new ArrayList<>();
        this.hyperlinkTargets = new HashMap();
        this.variableOwners = new ArrayList();
        this.variables = new ArrayList();
        this.document = document;
        this.wordVersion = wordVersion;
        this.docType = docType & 0xFF;
        this.currentStory = document;
        this.options = options;
        this.layoutHelper = new ListLabelWriter(document);
    }

    private EventHandler getLogger() {
        if (this.options != null) {
            return this.options.getSource();
        }
        return null;
    }

    private static void assignCellProperties(LayoutNode table_row) {
        if (table_row.getData().getSavedState() == null) {
            return;
        }
        RevisionAuthor auth_info = table_row.getData().getSavedState();
        NodeList4 ticb = ((ParseContext) auth_info.getRevisionProperties()).getCellList();
        if (ticb == null) {
            table_row.getData().removeAttribute(10010);
            return;
        }
        int cellIndex = 0;
        PropertyElement cell = (PropertyElement) table_row.getPrevSibling();
        while (cell != null) {
            ShapeProps props = (ShapeProps) ticb.getNode(cellIndex);
            RevisionAuthor author = new RevisionAuthor(props, auth_info.getName(),
                    auth_info.getValue());
            cell.getProperties().setRevision(author);
            cell = (PropertyElement) cell.getNextSibling();
            cellIndex++;
        }
        if (cellIndex != ticb.getCount()) {
            throw new IllegalStateException(
                    "Number of cells does not match the number of cells properties.");
        }
    }

    private static void normalizeRowBorders(LayoutNode table_row) {
        PropertyElement top = (PropertyElement) table_row.getLastChild();
        PropertyElement cell = null;
        while ((cell == null ? table_row.getFirstChild() : cell.getNextSibling()) != top) {
            cell = (PropertyElement) (cell == null ? table_row.getFirstChild() : cell.getNextSibling());
            normalizeCellBorders(cell);
        }
        if (top != null) {
            normalizeCellBorders(top);
        }
    }

    private static void normalizeCellBorders(PropertyElement cell) {
        ShapeProps props = cell.getProperties();
        resetBorders(props);
        if (props.hasRevision()) {
            resetBorders(
                    (ShapeProps) props.getRevision().getRevisionProperties());
        }
    }

    private static void resetBorders(ShapeProps props) {
        LineFormat top = props.getImageF();
        LineFormat bottom = props.getImageE();
        if (top != null) {
            props.setImageE(top);
        } else {
            props.delete(3140);
        }
        if (bottom != null) {
            props.setImageB(bottom);
        } else {
            props.delete(3120);
        }
    }

    private static Node2 findPreviousBefore(Node2 child, Node2 parent) {
        if (child == null) {
            return null;
        }
        Node2 ancestor = child;
        while (ancestor.getParentNode() != null && ancestor.getParentNode() != parent) {
            ancestor = ancestor.getParentNode();
        }
        return ancestor;
    }

    private static void applyRowProperties(LayoutNode table_row) {
        NodeList4 tbbi = table_row.getData().getCellList();
        PropertyElement cell = (PropertyElement) table_row.getPrevSibling();
        int idx = 0;
        while (cell != null && idx < tbbi.getCount()) {
            cell.setProperties((ShapeProps) tbbi.getNode(idx));
            cell = (PropertyElement) cell.getNextSibling();
            idx++;
        }
        if (cell != null) {
            TableRangeRemover.removeBetween(cell, null);
        }
    }

    private void cleanRowCells(LayoutNode table_row) {
        Iterator it = table_row.getStyles().iterator();
        while (it.hasNext()) {
            PropertyElement cell = (PropertyElement) it.next();
            if (cell.getProperties().getStyleA() == 2) {
                if (cell.getChildNodes().getCount() == 1 && cell.getChildNodes().get(0).getNodeType() == 8) {
                    StyledBox result = (StyledBox) cell.getChildNodes().get(0);
                    if (result.hasChildNodes()) {
                        result.getChildNodes().clear();
                    }
                } else if (cell.hasChildNodes()) {
                    cell.getChildNodes().clear();
                    cell.appendChild(new StyledBox(this.document));
                }
            }
        }
    }

    private ChartPart findHyperlinkForField(ElementNode2 field) {
        ChartPart result = null;
        result = this.mainStory;
        if (result != null) {
            return result;
        }
        Node2 marker = field;
        if (field == null) {
            return null;
        }

        do {
            marker = marker.getPreviousSibling();
        } while (marker != null && NodeUtils2.isInlineType(marker.getNodeType()));
        return Casts.tryCast(marker, ChartPart.class);
    }

    private ElementRange newFieldState(FlaggedShape result) {
        ElementRange field = new ElementRange();
        field.setEndElement(result);
        if (isFieldOfType(23)) {
            field.setMiddleElement((ElementNode2) this.fieldStack.pop());
        }
        if (isFieldOfType(22)) {
            field.setStartElement((GroupNode2) this.fieldStack.pop());
        }
        return field;
    }

    private static String applyTranslations(String code, String[] translations) {
        for (int idx = 0; idx < translations.length; ++idx) {
            String[] trs = StringUtils2.splitChar(translations[idx], ';');
            code = code.replace(trs[0], trs[1]);
        }
        return code;
    }

    private void appendStory(ContentNode4 cur_story) {
        this.currentStory.appendChild(cur_story);
        this.currentStory = cur_story;
        this.flushPending();
    }

    private static boolean hyperlinkTargetsEqual(String left, String right) {
        left = UriUtils.decodePercent(StringUtils2.stripTrailingChars(left, '/', '\\'));
        right = UriUtils.decodePercent(StringUtils2.stripTrailingChars(right, '/', '\\'));
        left = left.toLowerCase();
        right = right.toLowerCase();
        return StringUtils2.equalsNullSafe(left, right);
    }

    private void appendNode(Node2 child) {
        if (this.currentStory.canInsertChild(child)) {
            this.currentStory.appendChild(child);
        } else {
            Lists.addAndGetIndex(this.pendingNodes, child);
        }
    }

    private void popStory() {
        this.flushPending();
        this.currentStory = this.currentStory.getParentNode();
    }

    private static void flushMergeParagraph(ContentNode4 cell) {
        Node2 remove = cell.getFirstChild();
        if (remove != null && remove.getNodeType() == 8) {
            StyledBox sbox = (StyledBox) remove;
            if (sbox.hasChildNodes()) {
                remove = sbox.getNextSkippingMarkers();
                if (remove == null || remove.getNodeType() != 8) {
                    return;
                }
                StyledBox tbox = (StyledBox) remove;
                tbox.insertNodesBetween(tbox.getPreviousSibling(), sbox, tbox.getLastChild());
                while (sbox.hasChildNodes()) {
                    tbox.appendChild(sbox.getFirstChild());
                }
            }
            sbox.remove();
        }
    }

    private boolean writeSpecialChar(char value, RunSource style) {
        boolean is_picture = false;
        if (value == '\u0000') {
            Node2[] images = PageNumberField.buildNodes(this.document, style);
            for (int idx = 0; idx < images.length; ++idx) {
                this.currentStory.appendChild(images[idx]);
            }
            is_picture = true;
        }
        return is_picture;
    }

    private static void synchronizeRowProperties(DocumentContext3 target) {
        if (target.getFirstRow() == null) {
            return;
        }
        PropertySet4 properties = ((LayoutNode) target.getRows().get(0)).getData();
        Object common_top = properties.getLocal(4020);
        Object common_bottom = properties.getLocal(4320);
        Iterator it = target.getRows().iterator();
        while (it.hasNext()) {
            ParseContext data = ((LayoutNode) it.next()).getData();
            if (common_top != null && data.getLocal(4020) == null) {
                data.setCellMarginLeft(108);
            }
            if (common_bottom != null && data.getLocal(4320) == null) {
                data.setCellMarginRight(108);
            }
        }
    }

    private void applyTableWidths(DocumentContext3 target) {
        LayoutNode base_cell = (LayoutNode) target.getRows().get(0);
        int base_twips = ((Integer) base_cell.getData().getValue(5102)).intValue();
        Iterator it = target.getRows().iterator();
        while (it.hasNext()) {
            LayoutNode cell = (LayoutNode) it.next();
            int cell_twips = ((Integer) cell.getData().getOrDefault(5102)).intValue();
            if (cell_twips < base_twips) {
                base_cell = cell;
                base_twips = cell_twips;
            }
        }
        PropertyElement cell = (PropertyElement) base_cell.getPrevSibling();
        int row_ind = (cell != null && cell.getProperties().hasProperty(3090))
                ? cell.getProperties().getStyleB()
                : base_cell.getData().getIndent();
        row_ind += ((Integer) base_cell.getData().getOrDefault(5102)).intValue();
        boolean right_to_left = target.getRows().get(0).getData().hasProperty(5111);
        int pad_key = right_to_left ? 4260 : 4250;
        boolean is_bidi = target.isRightToLeft();
        Iterator dit = target.getRows().iterator();
        while (dit.hasNext()) {
            LayoutNode row = (LayoutNode) dit.next();
            ParseContext rowData = row.getData();
            int increase = ((Integer) rowData.getOrDefault(5102)).intValue() - base_twips;
            if (increase != 0) {
                rowData.addToProperty(pad_key, increase);
            }
            if (!is_bidi && row_ind != 0 && !rowData.hasProperty(4340)) {
                rowData.setIndent(row_ind);
            }
            if (right_to_left) {
                normalizeRowBorders(row);
            }
        }
        if (this.wordVersion == 193) {
            NodeCollection shapes = target.getChildNodes(18, true);
            dit = shapes.iterator();
            while (dit.hasNext()) {
                ChartPart shape = (ChartPart) dit.next();
                shape.getRunSource().setValue2(944, Boolean.FALSE);
            }
        }
    }

    private static boolean hasCellWidths(DocumentContext3 target) {
        if (target.getRows().getCount() == 0) {
            return false;
        }

        PropertySet4 properties = ((LayoutNode) target.getRows().get(0)).getData();
        if (properties.hasProperty(5102) || properties.hasProperty(5111)) {
            return true;
        }

        return false;
    }

    private static void clearInvalidCellFlags(DocumentContext3 target) {
        Iterator it = target.getRows().iterator();
        while (it.hasNext()) {
            LayoutNode cell = (LayoutNode) it.next();
            if (!cell.getData().hasProperty(4020)) {
                cell.getData().setCellMarginLeft(0);
                if (!target.isNested()) {
                    cell.getData().setIndent(cell.getData().getBaseWidth() - 108);
                }
            }

            if (!cell.getData().hasProperty(4320)) {
                cell.getData().setCellMarginRight(0);
            }
        }
    }

    private void fixEncodedBytes(ChartPart control) {
        if (!this.options.isHidden()) {
            return;
        }

        if (control == null || !control.getImageData().hasPicture()) {
            return;
        }

        byte[] data = control.getImageData().getPictureBytes();
        if (!ImageFormats.isMultiFrame(data)) {
            return;
        }

        data = ImageFormats.extractImage(data);
        control.getImageData().getSource().setData(data);
    }

    private void pushPendingBookmark() {
        Node2 child = this.currentStory.getFirstChild();
        if (this.currentStory.getNodeType() == 2) {
            return;
        }
        if (child == null) {
            return;
        }
        for (Node2 current = child; current != null; current = current.getPreviousSibling()) {
            if (current instanceof NamedElement && StringUtils2.contains(((NamedElement) current).getName(), "_", SequenceConstants.FIVE)) {
                return;
            }
        }
        Node2 pivot = this.currentStory;
        PropertyElement cell = Casts.tryCast(pivot.getParentSkippingMarkers(), PropertyElement.class);
        if (cell != null && cell.getFirstStyledBox() == this.currentStory) {
            if (cell.isFirstInRow()) {
                pivot = cell.getParentLayoutNode();
            } else {
                pivot = cell;
            }
        }
        if (pivot.getParentNode().canInsertChild(child)) {
            pivot.getParentNode().insertBefore(child, pivot);
        }
    }

    private static boolean needsWidthAdjust(DocumentContext3 target) {
        if (target.getRows().getCount() == 0) {
            return false;
        }
        LayoutNode base_cell = target.getFirstRow();
        int base_twips = ((Integer) base_cell.getData().getOrDefault(5108)).intValue();
        Iterator it = target.getRows().iterator();
        while (it.hasNext()) {
            LayoutNode cell = (LayoutNode) it.next();
            if (!cell.isSameAs(base_cell)) {
                return false;
            }
            if (base_twips != ((Integer) cell.getData().getOrDefault(5108)).intValue()) {
                return true;
            }
        }
        return false;
    }

    private static void adjustCellPadding(DocumentContext3 table) {
        int offset = table.getIndent();
        Iterator it = table.getRows().iterator();
        while (it.hasNext()) {
            LayoutNode cell = (LayoutNode) it.next();
            if (!cell.getData().hasProperty(4250)) {
                int current_padd = ((Integer) cell.getData().getOrDefault(5109)).intValue();
                int width_after = ((Integer) cell.getData().getOrDefault(5108)).intValue();
                int margin_right = current_padd + offset + cell.getData().getRightMargin();
                if (width_after > 0) {
                    if (width_after > margin_right) {
                        cell.getData().addToProperty(4250, width_after);
                    }
                }
            }
        }
    }

    private void closeUntil(int type) {
        if (this.currentStory.getNodeType() == type && (type == 4 || type == 18)) {
            flushMergeParagraph(this.currentStory);
        }
        while (this.currentStory.getNodeType() != type) {
            endStory();
        }
    }

    private boolean isFieldOfType(int type) {
        if (this.fieldStack.size() == 0) {
            return false;
        }
        return this.fieldStack.peek().getNodeType() == type;
    }

    private void translateFieldCodes() {
        String[] translations = (String[]) MapUtils.mapGetOrNull(fieldTranslations, this.docType);
        if (translations == null) {
            return;
        }
        ArrayList fields = FieldFinder.collectFields(new NodeRange(this.document, this.document));
        boolean changed = false;
        int idx = 0;
        while (idx < fields.size()) {
            FieldBase result = (FieldBase) fields.get(idx);
            NodeRange field = result.getRangeFor(0);
            TextRun2 firstRun = null;
            ArrayList mergedRuns = new ArrayList();
            Iterator it = field.iterator();
            String code = "";
            while (it.hasNext()) {
                Node2 current = (Node2) it.next();
                if (current.getNodeType() == 21) {
                    if (firstRun == null) {
                        firstRun = (TextRun2) current;
                    } else {
                        Lists.addAndGetIndex(mergedRuns, (TextRun2) current);
                    }
                    code = StringUtils2.concatNullSafe(code, current.getText());
                    String updated = applyTranslations(code, translations);
                    if (!StringUtils2.equalsNullSafe(updated, code)) {
                        // The translated code goes into the first run; the runs merged into it are removed.
                        firstRun.setText(updated);
                        Iterator mit = mergedRuns.iterator();
                        while (mit.hasNext()) {
                            TextRun2 run = (TextRun2) mit.next();
                            run.remove();
                        }
                        mergedRuns.clear();
                        firstRun = null;
                        code = "";
                        changed = true;
                    }
                }
            }
            ++idx;
        }
        if (changed) {
            this.writeLabel(16777216, "Field codes were translated.");
        }
    }

    private void updateHyperlinks() {
        boolean changed = false;
        Map map = NodeVisitor8.createNodeMap(this.document);
        for (Map.Entry<GroupNode2, String> entry : this.hyperlinkTargets.entrySet()) {
            GroupNode2 key = entry.getKey();
            FieldBase field = (FieldBase) MapUtils.mapGetOrNull(map, key);
            if (field != null && key.getKind() == 88) {
                String target = entry.getValue();
                FieldValueHolder result = (FieldValueHolder) field.getResultObject().getSection(0);
                if (result != null && !hyperlinkTargetsEqual(result.formatName(true), target)) {
                    field.getResultObject().setArgument(0, target);
                    changed = true;
                }
            }
        }
        if (changed) {
            this.writeLabel(16777216, "Hyperlinks were updated.");
        }
    }

    private void flushPending() {
        if (this.pendingNodes.size() == 0) {
            return;
        }
        Node2 container;
        if (this.currentStory.getNodeType() == 8) {
            container = this.currentStory;
        } else {
            container = this.currentStory.getLastChild();
        }
        if (!(container instanceof StyledBox)) {
            return;
        }
        Iterator it = this.pendingNodes.iterator();
        while (it.hasNext()) {
            Node2 node = (Node2) it.next();
            ((StyledBox) container).appendChild(node);
        }
        this.pendingNodes.clear();
    }

    private void rebuildTableStructure() {
        this.document.getNodeType();
        for (int paste_pos = 0; paste_pos < this.variableOwners.size(); ++paste_pos) {
            HeaderFooter target = (HeaderFooter) this.variables.get(paste_pos);
            Node2 text_pos = this.variableOwners.get(paste_pos);
            ContentNode4 copy_pos = null;
            if (paste_pos != this.variableOwners.size() - 1) {
                copy_pos = (ContentNode4) this.variableOwners.get(paste_pos + 1);
            }
            FieldResult section = (FieldResult) text_pos.getAncestorOfType(2);
            ContentNode4 end_pos = (FieldResult) (copy_pos != null
                    ? copy_pos.getAncestorOfType(2)
                    : this.document.getLastChild());
            Node2 paste_cell = findPreviousBefore(text_pos, section);
            Node2 copy_cell;
            if (copy_pos != null) {
                copy_cell = findPreviousBefore(copy_pos, end_pos);
            } else {
                copy_cell = end_pos.getLastChild();
            }
            Node2 paste_para;
            if (copy_pos != null) {
                paste_para = copy_pos;
            } else {
                paste_para = ((ContentNode4) copy_cell).getFirstChild();
            }
            if (section != end_pos) {
                FieldResult sectionCopy = (FieldResult) target.appendChild(section.copy(false));
                ContentNode4 childCopy = (ContentNode4) sectionCopy.appendChild(paste_cell.copy(false));
                childCopy.insertNodesBetween(findPreviousBefore(text_pos, paste_cell), null, null);
                if (paste_cell.getPreviousSibling() != null) {
                    sectionCopy.insertNodesBetween(paste_cell.getPreviousSibling(), null, childCopy);
                }
                Iterator rowit = section.getChildNodes().iterator();
                while (rowit.hasNext()) {
                    Node2 child = (Node2) rowit.next();
                    if (child == paste_cell) {
                        continue;
                    }
                    Node2 nodeCopy = child.copy(true);
                    sectionCopy.appendChild(nodeCopy);
                }
                section = (FieldResult) section.getPreviousSibling();
                paste_cell = end_pos.getFirstChild();
                text_pos = ((ContentNode4) paste_cell).getFirstChild();
                while (section != end_pos) {
                    Node2 nodeCopy = section.copy(true);
                    target.appendChild(nodeCopy);
                    section = (FieldResult) section.getPreviousSibling();
                }
            }
            FieldResult sectionCopy = (FieldResult) target.appendChild(section.copy(false));
            if (paste_cell != copy_cell) {
                ContentNode4 childCopy = (ContentNode4) sectionCopy.appendChild(paste_cell.copy(false));
                childCopy.insertNodesBetween(findPreviousBefore(text_pos, paste_cell), null, null);
                paste_cell = paste_cell.getPreviousSibling();
                text_pos = ((ContentNode4) copy_cell).getFirstChild();
                while (paste_cell != copy_cell) {
                    Node2 nodeCopy = paste_cell.copy(true);
                    sectionCopy.appendChild(nodeCopy);
                    paste_cell = paste_cell.getPreviousSibling();
                }
            }
            ContentNode4 childCopy = (ContentNode4) sectionCopy.appendChild(copy_cell.copy(false));
            childCopy.insertNodesBetween(findPreviousBefore(text_pos, paste_cell), findPreviousBefore(paste_para, copy_cell), null);
        }
        this.document.removeAllChildren();
        for (int idx = 0; idx < this.variables.size(); ++idx) {
            HeaderFooter part = (HeaderFooter) this.variables.get(idx);
            this.document.appendChild(part);
        }
    }

    private void endStory() {
        int type = this.currentStory.getNodeType();
        // An open cell or row is dropped first; the enclosing table is then closed as well.
        if (type != 5) {
            LayoutNode sub_row;
            String mess;
            if (type != 6) {
                if (type != 7) {
                    throw new IllegalStateException("End of story is out of sync.");
                }
                this.popStory();
                sub_row = (LayoutNode) this.currentStory;
                this.popStory();
                mess = "EndStory occurred in a cell, row will be deleted.";
            } else {
                sub_row = (LayoutNode) this.currentStory;
                this.popStory();
                mess = "EndStory occurred in row, row will be deleted.";
            }
            this.writeLabel(16777216, mess);
            sub_row.remove();
        }
        DocumentContext3 sub_tab = (DocumentContext3) this.currentStory;
        this.popStory();
        if (sub_tab.getRows().getCount() == 0) {
            sub_tab.remove();
        }
    }

    @Override
    public void beginBlock() {
        while (this.currentStory.getNodeType() != 19) {
            if (this.currentStory.getNodeType() == 6) {
                LayoutNode table_row = (LayoutNode) this.currentStory;
                if (table_row.getData() == null) {
                    table_row.setData(ParseContext.createDefault());
                }
            } else if (this.currentStory.getNodeType() == 7) {
                PropertyElement cell = (PropertyElement) this.currentStory;
                if (cell.getProperties() == null) {
                    cell.setProperties(new ShapeProps());
                }
            } else if (this.currentStory.getNodeType() != 5) {
                this.popStory();
                continue;
            }
            this.popStory();
        }
        this.popStory();
    }

    @Override
    public void endBlock() {
        PropertyElement cell = new PropertyElement(this.document, null);
        this.appendStory(cell);
    }

    @Override
    public void startRow() {
        LayoutNode row = new LayoutNode(this.document, null);
        this.appendStory(row);
    }

    @Override
    public void setIndent(int value) {
        ContentBlock empty = new ContentBlock(this.document, value);
        this.appendStory(empty);
    }

    @Override
    public void skipCount(int value) {
        Section skip = new Section(this.document, value);
        this.appendNode(skip);
    }

    @Override
    public void writeTextSpan(TextSpan2 tbox) {
        tbox.setParentNode(this.document.getSelfRef());
        this.appendNode(tbox);
    }

    @Override
    public void writePair(String name, String value) {
        if (!StringUtils3.isNotEmpty(name)) {
            return;
        }
        NodeList2 varset = (NodeList2) Casts.cast(this.document, NodeList2.class);
        HeaderFooter variable = new HeaderFooter(varset);
        variable.setName(name);
        variable.setDescription(value);
        variable.setCategory("General");
        variable.setBehavior(1);
        variable.setNameHash(ByteUtil2.hashName(name));
        Lists.addAndGetIndex(this.variableOwners, this.currentStory);
        Lists.addAndGetIndex(this.variables, variable);
    }

    @Override
    public void writeEntry(int kind, boolean separator, String description, RunSource style) {
        Footnote footnote = new Footnote(this.document, kind, separator, description, style);
        this.appendStory(footnote);
    }

    @Override
    public void writeFrame(Node2 frame) {
        this.currentStory.appendChild(frame);
    }

    @Override
    public void writeNamedRef(String name, RunSource style) {
        TextRun2 ref = new TextRun2(this.document, name, style);
        this.currentStory.appendChild(ref);
    }

    @Override
    public void writeNamedInt(String name, int key) {
        if ("_PictureBullets".equals(name)) {
            return;
        }
        BookmarkField bkmark = new BookmarkField(this.document, name, key);
        this.appendNode(bkmark);
    }

    @Override
    public void writeName(String name) {
        if ("_PictureBullets".equals(name)) {
            return;
        }
        NamedOption2 bkref = new NamedOption2(this.document, name);
        this.appendNode(bkref);
    }

    @Override
    public void commit() {
        if (this.currentStory.getNodeType() != 5) {
            throw new IllegalStateException("End of table is out of sync.");
        }
        DocumentContext3 table = (DocumentContext3) this.currentStory;
        boolean discard_hints = this.options.hasDepth();
        if (!discard_hints) {
            synchronizeRowProperties(table);
            if (hasCellWidths(table)) {
                applyTableWidths(table);
            }
            if (table.getFirstRow() != null && !table.getFirstRow().getData().hasProperty(4005)) {
                clearInvalidCellFlags(table);
            }
            if (!table.isNested() && needsWidthAdjust(table)) {
                adjustCellPadding(table);
            }
        }
        this.popStory();
    }

    @Override
    public void writeNode(ChartPart node) {
        this.previousStory = this.currentStory;
        this.currentStory = node;
        if (node.isSpecialCode()) {
            this.mainStory = node;
        }
    }

    @Override
    public void writeSource(DocumentProperties formatting, RunSource break_format) {
        while (this.currentStory.getNodeType() == 27) {
            String mess = StringUtils2.format("Smart tag '{0}' ends after paragraph mark.", ((XmlElement) this.currentStory).getElementName());
            this.writeLabel(16777216, mess);
            this.open();
        }
        if (this.currentStory.getNodeType() != 8) {
            throw new IllegalStateException("End of paragraph is out of sync.");
        }
        StyledBox box = (StyledBox) this.currentStory;
        box.setProps(formatting);
        if (formatting.getSpacingBefore() > box.getDocument().getNodeMap().getCount()) {
            formatting.setSpacingA(0);
        }
        box.setStyleProps((RunSource) break_format.copyResolved());
        if (!this.options.hasDepth()) {
            LegacyCompatibilityUpgrader.upgradeOne(box.getProps());
            if (FileInformationBlock.isWord95(this.wordVersion)) {
                this.layoutHelper.apply(formatting, false);
            }
            if (box.hasPendingChanges() && box.getProps().getSavedState() != null) {
                LegacyCompatibilityUpgrader.upgradeOne(
                        (DocumentProperties) box.getProps().getSavedState().getRevisionProperties());
            }
        }
        this.popStory();
    }

    @Override
    public void writeTarget(RunSource format, OleObjectWriter delimiter) {
        ElementNode2 mark = new ElementNode2(this.document, format, 0, delimiter);
        if (!this.isFieldOfType(22)) {
            this.writeLabel(16777216, "Invalid field separator without field start occurred.");
            return;
        }
        this.currentStory.appendChild(mark);
        this.fieldStack.push(mark);
    }

    @Override
    public void writeRef(RunSource format, int kind, String url) {
        if (kind == 1) {
            kind = 0;
        }
        this.pushPendingBookmark();
        GroupNode2 result = new GroupNode2(this.document, format, kind);
        this.currentStory.appendChild(result);
        this.fieldStack.push(result);
        if (StringUtils3.isNotEmpty(url)) {
            this.hyperlinkTargets.put(result, url);
        }
    }

    @Override
    public void writeBytes(byte[] data) {
        GroupNode2 result = (GroupNode2) Casts.tryCast(this.fieldStack.peek(), GroupNode2.class);
        if (result != null) {
            result.setBytes(data);
        }
    }

    @Override
    public void writeChar(char value, RunSource style) {
        if (!this.writeSpecialChar(value, style)) {
            Shape text = new Shape(this.document, value, style);
            this.currentStory.appendChild(text);
        }
    }

    @Override
    public void reset() {
        StyledBox box = new StyledBox(this.document);
        this.appendStory(box);
    }

    @Override
    public void writeValue(DocumentStyle style) {
        style.setParentNode(this.document.getSelfRef());
        this.appendNode(style);
    }

    @Override
    public void flush() {
        this.closeUntil(20);
        this.popStory();
    }

    @Override
    public void finish() {
        flushMergeParagraph(this.currentStory);
        this.currentStory = this.document;
    }

    @Override
    public void writeBlock(ColumnInfo format) {
        FieldResult field = new FieldResult(this.document, format);
        this.appendStory(field);
    }

    @Override
    public void writeSpan(int type, int length, String name, String code, CalendarDate date, RunSource format) {
        Comment comment = new Comment(this.document, format);
        comment.setId(type);
        comment.setAuthor(name);
        comment.setInitial(code);
        comment.setDate(date);
        comment.setParentId(length);
        this.appendStory(comment);
    }

    @Override
    public void writeInt(int value) {
        if (this.currentStory != this.document) {
            throw new IllegalStateException("Footnote separators are expected to be processed at the document level.");
        }
        SingleNodeHolder separator = new SingleNodeHolder(this.document, value);
        this.document.getStateMap().putElement(value, separator);
        this.currentStory = separator;
    }

    @Override
    public void end() {
        this.closeUntil(18);
        this.currentStory = this.previousStory;
        this.previousStory = null;
        if (this.mainStory != null) {
            this.mainStory.markLayoutDirty();
            if (this.mainStory.isSpecialCode() && !StringUtils3.isNotEmpty(this.mainStory.getText())) {
                this.mainStory.setFlag4155(75);
            }
            this.mainStory = null;
        }
    }

    @Override
    public void writeTag(ShapeBase shape) {
        if (shape.hasShapeCode()) {
            this.fixEncodedBytes((ChartPart) shape);
        }
        if (!shape.isPlaceholder() && shape.isMovableX()) {
            this.document.getLists().addPictureBullet((ChartPart) shape);
        } else {
            this.currentStory.appendChild(shape);
        }
    }

    @Override
    public void writeLabel(int type, String message) {
        if (this.options.getSource() != null) {
            this.options.getSource().handle(new FormatMapper(type, 10, message));
        }
    }

    @Override
    public void setLevel(int position) {
        LevelNode levelNode = new LevelNode(this.document, position);
        this.appendNode(levelNode);
    }

    @Override
    public void writeRangeStart(int id) {
        TextGroup start = new TextGroup(this.document, id);
        this.appendNode(start);
    }

    @Override
    public void writeStyle(ParseContext data) {
        if (this.currentStory.getNodeType() != 6) {
            throw new IllegalStateException("End of row is out of sync.");
        }
        LayoutNode table_row = (LayoutNode) this.currentStory;
        if (data.getCellList() != null) {
            table_row.setData(data);
            applyRowProperties(table_row);
            assignCellProperties(table_row);
            table_row.getData().normalize();
            LegacyCompatibilityUpgrader.upgrade(table_row.getData());
            this.cleanRowCells(table_row);
            if (table_row.getData().isEmptyRow()) {
                table_row.releaseAll();
            }

            this.popStory();
        } else {
            this.popStory();
            table_row.remove();
        }
    }

    @Override
    public void rewind() {
        this.closeUntil(3);
        this.popStory();
    }

    @Override
    public void endSubStory() {
        this.closeUntil(4);
        this.popStory();
    }

    @Override
    public void abort() {
        HeaderFooterBuilder headerFooter = new HeaderFooterBuilder(this.document);
        this.appendStory(headerFooter);
    }

    @Override
    public void writeLink(ViewSettings2 field, RunSource style) {
        FormTextField control = new FormTextField(this.document, field, style);
        this.currentStory.appendChild(control);
    }

    @Override
    public void writeFlags(RunSource format, boolean flagX, boolean flagY, boolean flagZ) {
        FlaggedShape result = new FlaggedShape(this.document, format, 0, false);
        result.setFlagY(flagY);
        result.setFlagX(flagX);
        result.setFlagZ(flagZ);
        this.currentStory.appendChild(result);
        ElementRange field = this.newFieldState(result);
        if (field.getStartElement() == null) {
            field.releaseNodes();
            return;
        }
        int new_field_type = field.measureLength();
        if (new_field_type != 0 && new_field_type != field.getStartElement().getKind()) {
            DiagnosticLog.logError(this.getLogger(), 10, "Invalid field type specified while reading DOC file.");
        } else {
            new_field_type = field.getStartElement().getKind();
        }
        if (field.getMiddleElement() == null && Flags.getSeparatorCount(new_field_type) != 0) {
            field.setMiddleElement(new ElementNode2(this.document, (RunSource) format.copyResolved(), new_field_type));
            this.currentStory.insertBefore(field.getMiddleElement(), field.getEndElement());
        }
        field.setLevel(new_field_type);
        field.syncFlags();
        field.getEndElement().setFlagged(field.getMiddleElement() != null);
        ChartPart target_shape = this.findHyperlinkForField(field.getMiddleElement());
        DrawingRecordHandler.dispatchRecord(field, target_shape, this.options);
        if (target_shape != null && target_shape.getShapeCode() == 201) {
            target_shape.getRunSource().setValue2(508, Boolean.FALSE);
        }
    }


    @Override
    public XmlElement current() {
        XmlElement smart = new XmlElement(this.document);
        this.appendStory(smart);
        return smart;
    }

    @Override
    public void open() {
        if (this.currentStory.getNodeType() != 27) {
            return;
        }
        this.popStory();
    }

    @Override
    public void done() {
        if (this.currentStory.getNodeType() != 7) {
            throw new IllegalStateException("End of cell is out of sync.");
        }
        this.popStory();
    }

    @Override
    public void clear2() {
        if (this.currentStory.getNodeType() != 2) {
            throw new IllegalStateException("End of section is out of sync.");
        }
        this.popStory();
    }

    @Override
    public void setFlag(boolean remove) {
        this.document.setDirty(remove);
        if (this.hyperlinkTargets.size() != 0) {
            this.updateHyperlinks();
        }
        if (this.wordVersion < 217 && this.docType != 9) {
            this.translateFieldCodes();
        }

        if (this.document.getNodeType() == 31) {
            this.rebuildTableStructure();
        }
    }

    @Override
    public int count() {
        if (this.fieldStack.size() > 0) {
            return ((FieldNode2) this.fieldStack.peek()).getKind();
        }
        return 0;
    }

    @Override
    public void pause() {
        if (this.options.hasDepth()) {
            return;
        }
        if (this.wordVersion < 268) {
            LegacyCompatibilityUpgrader.upgradeAll(this.document.getAttachments());
        }
        for (ElementNode current : this.document.getAttachments()) {
            ChartFormatUtil.applyDefaultScale(current);
        }
    }

    @Override
    public void mark() {
        DocumentContext3 table = new DocumentContext3(this.document);
        this.appendStory(table);
    }
}
