package app.layout2;

class TextPart extends StatefulNode {
    private String text;

    TextPart() {

    }

    TextPart(Node2 sourceNode) {
        super(sourceNode);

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
