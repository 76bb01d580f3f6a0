package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.Preconditions;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class FormTextField extends Shape implements IndexedStore3 {

    static String blankValue = StringUtils2.repeat('\u2002', 5);

    static {
        new StringIndexMap2("uppercase", "lowercase", "first capital", "title case");
    }

    private ViewSettings2 fieldData;

    private FieldBase parentField;

    FormTextField(DocumentNode2 location, ViewSettings2 field, RunSource properties) {
        super(location, '\u0001', properties);
        fieldData = field;
    }

    
    private static BookmarkField findFormParent(GroupNode2 placeholder) {
        if (placeholder.getParentNode() == null) {
            return null;
        }

        if (!placeholder.isLastChild()) {
            return null;
        }
        return Casts.tryCast(placeholder.getParentNode().getNextSibling(), BookmarkField.class);
    }

    private void propagateToChildren(TextRunBase2 form) {
        if (form != null) {
            setRunProps((RunSource) form.getRunProps().copyResolved());

            NodeRange tail = getFieldBase() != null ? getFieldBase().getRangeFor(1) : null;
            if (tail != null) {
                for (Node2 node : tail) {
                    TextRunBase2 parent = Casts.tryCast(node, TextRunBase2.class);
                    if (parent != null) {
                        parent.setRunProps((RunSource) form.getRunProps().copyResolved());
                    }
                }
            }
        }
    }

    private TextRunBase2 findTextRun() {
        NodeRange tail = getFieldBase() != null ? getFieldBase().getRangeFor(1) : null;
        if (tail != null) {
            for (Node2 node : tail) {
                TextRunBase2 tr = Casts.tryCast(node, TextRunBase2.class);
                if (tr != null) {
                    return tr;
                }
            }
        }
        return null;
    }

    private GroupNode2 findFieldStart() {
        NodeCursor2 cursor = NodeCursor2.createAtStart(this);

        int nestLevel = 0;
        do {
            Node2 node = cursor.getNode();

            switch (node.getNodeType()) {
                case 22: {
                    if (nestLevel == 0) {
                        return (GroupNode2) node;
                    }

                    nestLevel--;
                }
                break;

                case 24:
                    nestLevel++;
                    break;
            }
        }
        while (cursor.moveTo(null, false, true, true, false, false));
        return null;
    }

    public void setFieldValue(String value) {
        Preconditions.requireNonNull(value, "value");

        fieldData.setLink(value);

        BookmarkField bookmark = findBookmark();
        if (bookmark != null) {
            bookmark.setName(this.fieldData.getLink());
        }
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return Node2.isContinueAction(visitor.visitFormTextField(this));
    }

    @Override
    public int getNodeType() {
        return 25;
    }

    // The run attributes of the form field, as an IndexedStore3: its own, else those its
    // character and paragraph styles give, else the defaults.

    @Override
    public Object getSlot(int key) {
        return getRunProps().get(key);
    }

    @Override
    public Object getCell(int key, int flags) {
        return getRunProps().selectForFlags(flags).get(key);
    }

    @Override
    public Object getEntry2(int key) {
        return MergeUtil.getInheritedAttr(this, key);
    }

    @Override
    public void removeEntry(int key) {
        getRunProps().delete(key);
    }

    @Override
    public void clearEntries() {
        getRunProps().clear();
    }

    @Deprecated
    @Override
    public void putEntry(int key, Object value) {
        getRunProps().setValue2(key, value);

        NodeRange tail = getFieldBase() != null ? getFieldBase().getRangeFor(1) : null;
        if (tail != null) {
            for (Node2 node : tail) {
                IndexedStore3 indexed = Casts.tryCast(node, IndexedStore3.class);
                if (indexed != null) {
                    indexed.putEntry(key, value);
                }
            }
        }
    }

    @Override
    final Node2 copyNode(boolean includeData, PairVisitor clipContext) {
        FormTextField result = (FormTextField) super.copyNode(includeData, clipContext);
        result.fieldData = (ViewSettings2) this.fieldData.deepCopy();
        result.parentField = null;
        return result;
    }

    final BookmarkField findBookmark() {
        if (getFieldBase() == null) {
            return null;
        }

        BookmarkField bookmark = Casts.tryCast(getFieldBase().getStartNode().getPreviousSibling(), BookmarkField.class);
        if (bookmark != null) {
            return bookmark;
        }

        bookmark = Casts.tryCast(getFieldBase().getStartNode().getNextSibling(), BookmarkField.class);
        if (bookmark != null) {
            return bookmark;
        }

        return findFormParent(getFieldBase().getStartNode());
    }

    final void selectListItem(String value) {
        for (int i = 0; i < getListItems().getCount(); i++) {
            if (StringUtils3.equalsIgnoreCase(getListItems().get(i), value)) {
                setListIndex(i);
                return;
            }
        }
    }

    final FieldBase getFieldBase() {
        if (parentField == null) {
            FieldNode2 placeholder = findFieldStart();
            if (placeholder != null) {
                parentField = placeholder.toRange();
            }
        }
        return parentField;
    }

    final ViewSettings2 getFieldData() {
        return fieldData;
    }

    final int getFieldTypeCode() {
        switch (getFieldType()) {
            case 70:
                return 0;

            case 71:
                return 1;

            case 83:
                return 2;

            default:
                throw new IllegalStateException("Unknown form field type.");
        }
    }

    public double getScale() {
        return (double) fieldData.getTopMargin() / 2;
    }

    public boolean isToggled() {
        if (fieldData.hasProperty(21010)) {
            return fieldData.isShowTitle();
        } else {
            return fieldData.isShowSubtitle();
        }
    }

    public boolean isChecked() {
        return isToggled();
    }

    public DropdownOptions getListItems() {
        return fieldData.getStyle();
    }

    public boolean isLocked() {
        return fieldData.isLabelled();
    }

    public int getResultIndex() {
        return fieldData.getIconSize();
    }

    public String getHelpText() {
        return fieldData.getTitle();
    }

    public String getStatusText() {
        return fieldData.getSubtitle();
    }

    public String getFormula() {
        return fieldData.getDescription();
    }

    public String getDefaultText() {
        return fieldData.getNote();
    }

    public String getDefaultValue() {
        return fieldData.getCaption();
    }

    public String getResultText() {
        return fieldData.getTag();
    }

    public boolean isEnabled() {
        return !fieldData.isFilled();
    }

    public void setEnabled(boolean enabled) {
        fieldData.setFilled(!enabled);
    }

    public String getName() {
        return fieldData.getLink();
    }

    public void setScale(double scale) {
        fieldData.setTopMargin(CoordinateCodec.encode(scale));
    }

    public void setChecked(boolean checked) {
        fieldData.setShowSubtitle(checked);
    }

    public void setToggled(boolean toggled) {
        fieldData.setShowTitle(toggled);
    }

    public void setFormat(int format) {
        fieldData.setIconSize(format);
    }

    public void setLocked(boolean locked) {
        fieldData.setLabelled(locked);
    }

    public void setMaxCharacters(int maxLength) {
        fieldData.setBottomMargin(maxLength);
    }

    public void setHelpText(String helpText) {
        fieldData.setTag(helpText);
    }

    public int getFieldType() {
        return getFieldBase() != null ? getFieldBase().getStartToken() : 0;
    }

    public int getListIndex() {
        if (fieldData.hasProperty(21070)) {
            return fieldData.getMaxZoom();
        } else {
            return fieldData.getMinZoom();
        }
    }

    public void setListIndex(int listIndex) {
        fieldData.setMaxZoom(listIndex);
    }

    public int getMaxCharacters() {
        return fieldData.getBottomMargin();
    }

    public String getDisplayValue() {
        switch (getFieldType()) {
            case 70: {
                if (getFieldBase() == null) {
                    return "";
                }
                String value = getFieldBase().getTextInternal(true);
                if (StringUtils2.equalsNullSafe(value, blankValue)) {
                    return "";
                }
                return value;
            }

            case 71: {
                return (isToggled() ? "1" : "0");
            }

            case 83: {
                return (getSelectedListItem());
            }

            default:
                throw new IllegalStateException("Unknown form field type.");
        }
    }

    public void setDisplayValue(String displayValue) {
        switch (getFieldType()) {
            case 70: {
                TextRunBase2 tr = findTextRun();

                getFieldBase().setValue(displayValue == null ? getDefaultValue() : displayValue);

                if (tr != null) {
                    propagateToChildren(tr);
                }
            }
            break;

            case 71:
                Preconditions.requireNonNull(displayValue, "value");

                this.setToggled(NumberFormatHelper.parseIntTrim(displayValue) != 0);
                break;

            case 83:
                Preconditions.requireNonNull(displayValue, "value");
                this.selectListItem(displayValue);
                break;

            default:
                throw new IllegalStateException("Unknown form field type.");
        }
    }

    public boolean isMultiline() {
        return fieldData.isVisible();
    }

    public boolean isPassword() {
        return fieldData.isCompact();
    }


    final String getSelectedListItem() {
        int index = this.getListIndex();
        if (index >= 0 && index < this.getListItems().getCount()) {
            return this.getListItems().get(index);
        }
        return "";
    }
}
