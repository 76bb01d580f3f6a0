/*
 * Abstract formula spec that supplies a cell value and an integer kind code.
 */
package app.layout;

abstract class BaseFormula extends BaseSpec {

	abstract public CellValue3 getValue();

	abstract public int getKind();
}
