/*
 * Holds four texts: the labels for true and false, which start as "true" and "false", and two
 * further texts, which start null. Each has a plain getter and setter with no checks.
 */
package app.layout2;

final class BooleanLabels
{
	private String trueValue = "true";
	private String falseValue = "false";
	private String firstText;
	private String secondText;

    final void setFalseValue(String value) {
        this.falseValue = value;
    }

    final void setSecondText(String value) {
        this.secondText = value;
    }

    final void setFirstText(String value) {
        this.firstText = value;
    }

    final void setTrueValue(String value) {
        this.trueValue = value;
    }

    final String getFalseValue() {
        return this.falseValue;
    }

    final String getSecondText() {
        return this.secondText;
    }

    final String getFirstText() {
        return this.firstText;
    }

    final String getTrueValue() {
        return this.trueValue;
    }

}
