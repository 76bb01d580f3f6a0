/*
 * Holds a list of Sheet3 elements that belong to one Workbook2, together with a style id and style
 * name for the list. Elements are either produced by index, through PivotStyleCatalog for 0 to 84
 * or through Operator for 1 to 60, or built from a name and appended, which gives them a list
 * position. Callers reach stored elements by position through get or by name through findByName.
 * The style id is kept as an Integer or as raw text, and getStyleId turns it back into text when
 * asked.
 */
package app.layout;

import app.text.codec.StringUtils;

public class PivotStyleList extends AbstractItemList {
    /**
     * Starts as the Integer 30, so getStyleId formats it through StyleIdConverter until setStyleId
     * replaces it; it may later hold a String instead.
     */
    private Object styleId = 30;
    /**
     * Default returned by getStyleName until setStyleName changes it.
     */
    private String styleName = "PivotStyleLight16";
    /**
     * Workbook passed to every factory call and exposed through getPivotTable.
     */
    Workbook2 pivotTable;

    PivotStyleList(Workbook2 t) {
        this.pivotTable = t;
    }

    /**
     * Maps each index from 0 to 84 to its own PivotStyleCatalog factory, passing the owning
     * workbook; the result is only returned and is not added to this list here.
     */
    Sheet3 createElement(int index) {
        switch(index) {
            case 0:
                return PivotStyleCatalog.createStyle0(this.pivotTable);
            case 1:
                return PivotStyleCatalog.createStyle1(this.pivotTable);
            case 2:
                return PivotStyleCatalog.createStyle2(this.pivotTable);
            case 3:
                return PivotStyleCatalog.createStyle3(this.pivotTable);
            case 4:
                return PivotStyleCatalog.createStyle4(this.pivotTable);
            case 5:
                return PivotStyleCatalog.createStyle5(this.pivotTable);
            case 6:
                return PivotStyleCatalog.createStyle6(this.pivotTable);
            case 7:
                return PivotStyleCatalog.createStyle7(this.pivotTable);
            case 8:
                return PivotStyleCatalog.createStyle8(this.pivotTable);
            case 9:
                return PivotStyleCatalog.createStyle9(this.pivotTable);
            case 10:
                return PivotStyleCatalog.createStyle10(this.pivotTable);
            case 11:
                return PivotStyleCatalog.createStyle11(this.pivotTable);
            case 12:
                return PivotStyleCatalog.createStyle12(this.pivotTable);
            case 13:
                return PivotStyleCatalog.createStyle13(this.pivotTable);
            case 14:
                return PivotStyleCatalog.createStyle14(this.pivotTable);
            case 15:
                return PivotStyleCatalog.createStyle15(this.pivotTable);
            case 16:
                return PivotStyleCatalog.createStyle16(this.pivotTable);
            case 17:
                return PivotStyleCatalog.createStyle17(this.pivotTable);
            case 18:
                return PivotStyleCatalog.createStyle18(this.pivotTable);
            case 19:
                return PivotStyleCatalog.createStyle19(this.pivotTable);
            case 20:
                return PivotStyleCatalog.createStyle20(this.pivotTable);
            case 21:
                return PivotStyleCatalog.createStyle21(this.pivotTable);
            case 22:
                return PivotStyleCatalog.createStyle22(this.pivotTable);
            case 23:
                return PivotStyleCatalog.createStyle23(this.pivotTable);
            case 24:
                return PivotStyleCatalog.createStyle24(this.pivotTable);
            case 25:
                return PivotStyleCatalog.createStyle25(this.pivotTable);
            case 26:
                return PivotStyleCatalog.createStyle26(this.pivotTable);
            case 27:
                return PivotStyleCatalog.createStyle27(this.pivotTable);
            case 28:
                return PivotStyleCatalog.createStyle28(this.pivotTable);
            case 29:
                return PivotStyleCatalog.createStyle29(this.pivotTable);
            case 30:
                return PivotStyleCatalog.createStyle30(this.pivotTable);
            case 31:
                return PivotStyleCatalog.createStyle31(this.pivotTable);
            case 32:
                return PivotStyleCatalog.createStyle32(this.pivotTable);
            case 33:
                return PivotStyleCatalog.createStyle33(this.pivotTable);
            case 34:
                return PivotStyleCatalog.createStyle34(this.pivotTable);
            case 35:
                return PivotStyleCatalog.createStyle35(this.pivotTable);
            case 36:
                return PivotStyleCatalog.createStyle36(this.pivotTable);
            case 37:
                return PivotStyleCatalog.createStyle37(this.pivotTable);
            case 38:
                return PivotStyleCatalog.createStyle38(this.pivotTable);
            case 39:
                return PivotStyleCatalog.createStyle39(this.pivotTable);
            case 40:
                return PivotStyleCatalog.createStyle40(this.pivotTable);
            case 41:
                return PivotStyleCatalog.createStyle41(this.pivotTable);
            case 42:
                return PivotStyleCatalog.createStyle42(this.pivotTable);
            case 43:
                return PivotStyleCatalog.createStyle43(this.pivotTable);
            case 44:
                return PivotStyleCatalog.createStyle44(this.pivotTable);
            case 45:
                return PivotStyleCatalog.createStyle45(this.pivotTable);
            case 46:
                return PivotStyleCatalog.createStyle46(this.pivotTable);
            case 47:
                return PivotStyleCatalog.createStyle47(this.pivotTable);
            case 48:
                return PivotStyleCatalog.createStyle48(this.pivotTable);
            case 49:
                return PivotStyleCatalog.createStyle49(this.pivotTable);
            case 50:
                return PivotStyleCatalog.createStyle50(this.pivotTable);
            case 51:
                return PivotStyleCatalog.createStyle51(this.pivotTable);
            case 52:
                return PivotStyleCatalog.createStyle52(this.pivotTable);
            case 53:
                return PivotStyleCatalog.createStyle53(this.pivotTable);
            case 54:
                return PivotStyleCatalog.createStyle54(this.pivotTable);
            case 55:
                return PivotStyleCatalog.createStyle55(this.pivotTable);
            case 56:
                return PivotStyleCatalog.createStyle56(this.pivotTable);
            case 57:
                return PivotStyleCatalog.createStyle57(this.pivotTable);
            case 58:
                return PivotStyleCatalog.createStyle58(this.pivotTable);
            case 59:
                return PivotStyleCatalog.createStyle59(this.pivotTable);
            case 60:
                return PivotStyleCatalog.createStyle60(this.pivotTable);
            case 61:
                return PivotStyleCatalog.createStyle61(this.pivotTable);
            case 62:
                return PivotStyleCatalog.createStyle62(this.pivotTable);
            case 63:
                return PivotStyleCatalog.createStyle63(this.pivotTable);
            case 64:
                return PivotStyleCatalog.createStyle64(this.pivotTable);
            case 65:
                return PivotStyleCatalog.createStyle65(this.pivotTable);
            case 66:
                return PivotStyleCatalog.createStyle66(this.pivotTable);
            case 67:
                return PivotStyleCatalog.createStyle67(this.pivotTable);
            case 68:
                return PivotStyleCatalog.createStyle68(this.pivotTable);
            case 69:
                return PivotStyleCatalog.createStyle69(this.pivotTable);
            case 70:
                return PivotStyleCatalog.createStyle70(this.pivotTable);
            case 71:
                return PivotStyleCatalog.createStyle71(this.pivotTable);
            case 72:
                return PivotStyleCatalog.createStyle72(this.pivotTable);
            case 73:
                return PivotStyleCatalog.createStyle73(this.pivotTable);
            case 74:
                return PivotStyleCatalog.createStyle74(this.pivotTable);
            case 75:
                return PivotStyleCatalog.createStyle75(this.pivotTable);
            case 76:
                return PivotStyleCatalog.createStyle76(this.pivotTable);
            case 77:
                return PivotStyleCatalog.createStyle77(this.pivotTable);
            case 78:
                return PivotStyleCatalog.createStyle78(this.pivotTable);
            case 79:
                return PivotStyleCatalog.createStyle79(this.pivotTable);
            case 80:
                return PivotStyleCatalog.createStyle80(this.pivotTable);
            case 81:
                return PivotStyleCatalog.createStyle81(this.pivotTable);
            case 82:
                return PivotStyleCatalog.createStyle82(this.pivotTable);
            case 83:
                return PivotStyleCatalog.createStyle83(this.pivotTable);
            case 84:
                return PivotStyleCatalog.createStyle84(this.pivotTable);
            // Any other index, negative ones included, returns null rather than throwing, so
            // callers must check the result.
            default:
                return null;
        }
    }

    /**
     * Builds an element with the given name, hides it before storing, and appends it; it returns
     * count minus one after the add, so if getCount then reports 5 the result is 4. No check is
     * made for an existing element with the same name, and findByName would then return the
     * earlier one.
     */
    public int addNamed(String n) {
        Sheet3 element = new Sheet3(this, n);
        element.setVisible(false);
        ListUtil.add(this.items, element);
        return this.getCount() - 1;
    }

    /**
     * Same as addNamed except that the element keeps the visibility Sheet3 gives it on
     * construction.
     */
    int addElement(String n) {
        Sheet3 element = new Sheet3(this, n);
        ListUtil.add(this.items, element);
        return this.getCount() - 1;
    }

    String getStyleName() {
        return this.styleName;
    }

    Workbook2 getPivotTable() {
        return this.pivotTable;
    }

    /**
     * Casts the stored item; what happens for an out-of-range index is decided by the underlying
     * items list.
     */
    @Override
    public Sheet3 get(int index) {
        return (Sheet3)this.items.get(index);
    }

    /**
     * Linear scan in list order using StringUtils.equalsIgnoreCase, so when two names differ only
     * in case the earlier element wins; returns null when nothing matches or the list is empty.
     */
    public Sheet3 findByName(String name) {
        for(int i = 0; i < this.items.size(); ++i) {
            Sheet3 element = (Sheet3)this.items.get(i);
            if (StringUtils.equalsIgnoreCase(element.getName(), name)) {
                return element;
            }
        }

        return null;
    }

    /**
     * Public counterpart to createElement built on the Operator factories: only 1 to 60 give an
     * element, while 0, negatives and anything above 60 return null. As with createElement, the
     * new element is returned but not stored.
     */
    public Sheet3 createByIndex(int index) {
        switch(index) {
            case 1:
                return Operator.createStyle1(this.pivotTable);
            case 2:
                return Operator.createStyle2(this.pivotTable);
            case 3:
                return Operator.createStyle3(this.pivotTable);
            case 4:
                return Operator.createStyle4(this.pivotTable);
            case 5:
                return Operator.createStyle5(this.pivotTable);
            case 6:
                return Operator.createStyle6(this.pivotTable);
            case 7:
                return Operator.createStyle7(this.pivotTable);
            case 8:
                return Operator.createStyle8(this.pivotTable);
            case 9:
                return Operator.createStyle9(this.pivotTable);
            case 10:
                return Operator.createStyle10(this.pivotTable);
            case 11:
                return Operator.createStyle11(this.pivotTable);
            case 12:
                return Operator.createStyle12(this.pivotTable);
            case 13:
                return Operator.createStyle13(this.pivotTable);
            case 14:
                return Operator.createStyle14(this.pivotTable);
            case 15:
                return Operator.createStyle15(this.pivotTable);
            case 16:
                return Operator.createStyle16(this.pivotTable);
            case 17:
                return Operator.createStyle17(this.pivotTable);
            case 18:
                return Operator.createStyle18(this.pivotTable);
            case 19:
                return Operator.createStyle19(this.pivotTable);
            case 20:
                return Operator.createStyle20(this.pivotTable);
            case 21:
                return Operator.createStyle21(this.pivotTable);
            case 22:
                return Operator.createStyle22(this.pivotTable);
            case 23:
                return Operator.createStyle23(this.pivotTable);
            case 24:
                return Operator.createStyle24(this.pivotTable);
            case 25:
                return Operator.createStyle25(this.pivotTable);
            case 26:
                return Operator.createStyle26(this.pivotTable);
            case 27:
                return Operator.createStyle27(this.pivotTable);
            case 28:
                return Operator.createStyle28(this.pivotTable);
            case 29:
                return Operator.createStyle29(this.pivotTable);
            case 30:
                return Operator.createStyle30(this.pivotTable);
            case 31:
                return Operator.createStyle31(this.pivotTable);
            case 32:
                return Operator.createStyle32(this.pivotTable);
            case 33:
                return Operator.createStyle33(this.pivotTable);
            case 34:
                return Operator.createStyle34(this.pivotTable);
            case 35:
                return Operator.createStyle35(this.pivotTable);
            case 36:
                return Operator.createStyle36(this.pivotTable);
            case 37:
                return Operator.createStyle37(this.pivotTable);
            case 38:
                return Operator.createStyle38(this.pivotTable);
            case 39:
                return Operator.createStyle39(this.pivotTable);
            case 40:
                return Operator.createStyle40(this.pivotTable);
            case 41:
                return Operator.createStyle41(this.pivotTable);
            case 42:
                return Operator.createStyle42(this.pivotTable);
            case 43:
                return Operator.createStyle43(this.pivotTable);
            case 44:
                return Operator.createStyle44(this.pivotTable);
            case 45:
                return Operator.createStyle45(this.pivotTable);
            case 46:
                return Operator.createStyle46(this.pivotTable);
            case 47:
                return Operator.createStyle47(this.pivotTable);
            case 48:
                return Operator.createStyle48(this.pivotTable);
            case 49:
                return Operator.createStyle49(this.pivotTable);
            case 50:
                return Operator.createStyle50(this.pivotTable);
            case 51:
                return Operator.createStyle51(this.pivotTable);
            case 52:
                return Operator.createStyle52(this.pivotTable);
            case 53:
                return Operator.createStyle53(this.pivotTable);
            case 54:
                return Operator.createStyle54(this.pivotTable);
            case 55:
                return Operator.createStyle55(this.pivotTable);
            case 56:
                return Operator.createStyle56(this.pivotTable);
            case 57:
                return Operator.createStyle57(this.pivotTable);
            case 58:
                return Operator.createStyle58(this.pivotTable);
            case 59:
                return Operator.createStyle59(this.pivotTable);
            case 60:
                return Operator.createStyle60(this.pivotTable);
            default:
                return null;
        }
    }

    /**
     * Returns null only when styleId is null; a String is returned as stored, and an Integer, such
     * as the default 30, is turned into text by StyleIdConverter.formatId.
     */
    String getStyleId() {
        if (this.styleId == null) {
            return null;
        } else {
            return this.styleId instanceof String ? (String)this.styleId : StyleIdConverter.formatId((Integer)this.styleId);
        }
    }

    // Known ids are kept as numbers; anything else is kept as the given text.
    void setStyleId(String id) {
        // The parsed value decides the stored form: a result of 0 or 61 keeps the original text,
        // and any other result is stored as an Integer that getStyleId later rebuilds through
        // formatId instead of echoing the input.
        int sheetId = StyleIdConverter.parseId(id);
        this.styleId = sheetId != 61 && sheetId != 0 ? sheetId : id;
    }

    /**
     * No validation is done; null is stored as given and returned by getStyleName.
     */
    void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
