/*
 * Plain holder of table look options set once in the constructor; the fields are package-visible
 * and mutable.
 */
package app.layout2;

final class TableLook {

	boolean bandedRows;
	int bandSize;
	boolean bandedColumns;
	boolean firstRow,lastRow;
	boolean firstColumn,lastColumn;
	CharacterProperties style;
	boolean hasConditional;
	boolean noHBand;
	
	/**
	 * The parameter order differs from the field order (bandedRows is fourth, lastColumn fifth),
	 * so callers must follow the parameters.
	 */
	TableLook(boolean firstRow,boolean lastRow,boolean firstColumn,boolean bandedRows,boolean lastColumn,int bandSize,boolean bandedColumns,boolean noHBand,CharacterProperties style,boolean hasConditional) {
		this.firstRow=firstRow;
		this.lastRow=lastRow;
		this.firstColumn=firstColumn;
		this.lastColumn=lastColumn;
		this.bandedRows=bandedRows;
		this.bandSize=bandSize;
		this.bandedColumns=bandedColumns;
		this.noHBand=noHBand;
		this.style=style;
		this.hasConditional=hasConditional;
	}

}
