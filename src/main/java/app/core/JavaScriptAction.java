/*
 * A PDF action of type JavaScript whose body writes the script given to setScript under the /JS
 * key.
 */
package app.core;

class JavaScriptAction extends PdfAction {
    private String script;

    @Override
    final void writeActionBody(PdfWriter writer) {
        writer.writeString("/JS", script);
    }

    @Override
    final String getActionType() {
        return "JavaScript";
    }

    final void setScript(String script) {
        this.script = script;
    }
}
