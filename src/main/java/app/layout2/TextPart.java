/*
 * Stateful node carrying a text string; getText turns an unset or null text into a stored empty
 * string.
 */
package app.layout2;

class TextPart extends StatefulNode {
    private String text;

    TextPart() {

    }

    TextPart(StyleProperties state) {
        super(state);

    }

    final String getText() {
        if (text == null) {
            text = "";
        }
        return text;

    }

    final void setText(String value) {
        text = value;

    }

}
