/*
 * Mutable holder for one counter's element, order, start value, step and running value, plus a
 * fallback text. getText prefers the trimmed export of the element's first styled box over
 * textOverride, so setElement must be called before getText.
 */
package app.layout2;

import app.core.StringUtils2;

final class CounterState {
    /**
     * Step and start default to 1, while order and value stay 0 until set.
     */
    private int increment = 1;
    private int order;
    private int startValue = 1;
    /**
     * Running value; this class never advances it by increment, since setValue replaces it
     * directly.
     */
    private int value;
    private PropertyElement element;
    private String textOverride;

    final int getValue() {
        return value;
    }

    final int getIncrement() {
        return increment;
    }

    /**
     * Text comes from the first paragraph's trimmed plain-text export (format 70) when the cell has one.
     * textOverride is used only otherwise. element must be set first.
     */
    final String getText() {
        return (element.getFirstStyledBox() != null)
            ? StringUtils2.trim(element.getFirstStyledBox().exportAs(70))
            : textOverride;
    }

    final int getOrder() {
        return order;
    }

    final void setValue(int value) {
        this.value = value;
    }

    final void setTextOverride(String textOverride) {
        this.textOverride = textOverride;
    }

    final void setOrder(int order) {
        this.order = order;
    }

    final PropertyElement getElement() {
        return element;
    }

    final int getStartValue() {
        return startValue;
    }

    final void setElement(PropertyElement element) {
        this.element = element;
    }

    final void setIncrement(int increment) {
        this.increment = increment;
    }

    final void setStartValue(int startValue) {
        this.startValue = startValue;
    }
}
