/*
 * A cell that writes values, types and style indexes straight into its cellData record, using a
 * workbook reference to resolve styles. It rejects formulas that span several cells. One string
 * token is reused for every string value.
 */
package app.layout;

class Operation extends Cell {

   private CacheProvider workbookRef;
   /**
    * The same token object is assigned for every string, so each set call overwrites the text seen
    * by any record still pointing at it.
    */
   private FormulaToken2 stringValue;

   Operation(IndexUtils indexes, CacheProvider workbookRef, int offset, CellValue3 cellAttrib) {
      super(indexes, offset, cellAttrib, false);
      this.workbookRef = workbookRef;
      this.stringValue = new FormulaToken2("", 1);
      // An offset of -1 marks the token as having no position.
      this.stringValue.offset = -1;
   }

   @Override
   void resetCell() {
      // Type 0 with a null value marks an empty cell.
      this.cellData.valueType = 0;
      this.cellData.value = null;
   }

   @Override
   void setFormatIndex(int formatIndex) {
      this.cellData.styleIndex = formatIndex;
   }

   @Override
   void checkSingleCell(int rowSpan, int colSpan) {
      // A 1x1 span passes; any larger row or column span throws error code 10.
      if(rowSpan > 1 || colSpan > 1) {
         throw new FormatException(10, "Array formula, Shared formula and Table formula for multiple cells are not allowed for LightCells mode.");
      }
   }

   @Override
   void setValue(int cellType, Object value, boolean isArrayResult) {
      this.cellData.valueType = cellType;
      this.cellData.value = value;
   }

   @Override
   void setFormula(CellStyle2 sourceStyle, boolean fillMode) {
      if(sourceStyle == null) {
         // A null style resets the cell to style index -1.
         this.applyStyle(-1);
      } else {
         this.cellData.styleIndex = this.workbookRef.workbook.getStyles().indexOf(sourceStyle);
      }
   }

   @Override
   void linkCell(CellValue3 sourceCell, int rowDelta, boolean columnConstant) {
      // The copy is skipped when the source is this cell's own record.
      if(sourceCell != this.cellData) {
         this.cellData.copyPartial(sourceCell, rowDelta);
      }
   }

   @Override
   void setArrayValue(ArrayValue2 arrayInfo) {
      // Type 5 holds array data; strings use type 4.
      this.cellData.valueType = 5;
      this.cellData.value = arrayInfo;
   }

   @Override
   void setStringValue(String value) {
      this.stringValue.name = value;
      this.cellData.valueType = 4;
      this.cellData.value = this.stringValue;
   }

   @Override
   void setStringValueOn(String value, CellValue3 target) {
      this.stringValue.name = value;
      target.type = 4;
      target.value = this.stringValue;
   }

   @Override
   CellStyle2 buildFormula(boolean b) {
      CellStyle2 newStyle = new CellStyle2(this.workbookRef.workbook);
      int styleIndex = this.cellData.styleIndex;
      // A negative index falls back to the context's default style. If that resolves to 15 and the
      // column has its own style, the column style is used instead.
      if(styleIndex < 0) {
         int colIndex = CellRef.getIndex(this.context.defaultStyle);
         if(colIndex == 15) {
            int colPageIndex = this.grid.pager.styleIndexOf(this.cellData.column);
            if(colPageIndex >= 0) {
               colIndex = colPageIndex;
            }
         }

         styleIndex = colIndex;
      }

      CellStyle2 columnStyle = this.workbookRef.workbook.getStyles().get(styleIndex);
      // A new style is filled from the stored one, so callers can change it without touching the
      // workbook's style list.
      newStyle.copyFrom(columnStyle);
      return newStyle;
   }

   /**
    * Both lifecycle hooks do nothing in this mode.
    */
   @Override
   void onBegin() {
   }

   @Override
   void onFinish() {
   }
}
