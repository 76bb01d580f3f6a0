package app.layout2;

import app.core.ChildList;

/**
 * The settings of a drawing element (a DrawingML shape, picture or chart part) that its element
 * class adds to AbstractCellSettings: its extension list and the values read and written through
 * its shape, effect and layout properties.
 */
interface ShapeAccessor extends ItemHolder {

    @Override
    void setItems(ChildList<DocumentPart> items);

    @Override
    ChildList<DocumentPart> getItems();

    /**
     * The height of the manual layout of a chart element (0 for other elements).
     */
    double getFraction();

    void setFraction(double value);

    void setEnabledFlag(boolean enabled);

    int getPatternType();

    void setWidth(double value);

    void setHeight(double value);

    void setWrapped(boolean wrapped);

    void setPrecision(int precision);

    void setFormulaText(String value);
}
