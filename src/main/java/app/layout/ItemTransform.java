package app.layout;

/**
 * Transform an item.
 */
interface ItemTransform {
    FormulaToken apply(FormulaToken u);
}
