/*
 * Holds a CSS value of kind 6 whose payload is a URL string.
 */
package app.layout2;

import app.core.StringBuilders;

class UrlValue extends CssValue
{
    private String url;

    UrlValue(String value) {
        super(6,value);
        this.url = value;
    }



    @Override
    final Object getValue() {
        return this.url;
    }

    /**
     * Serializes as url('...') with the stored string placed between the single quotes as it
     * stands.
     */
    @Override
    final void appendCssText(StringBuilder writer) {
        StringBuilders.appendIfNotNull(writer, "url('");
        StringBuilders.appendIfNotNull(writer,this.url);
        StringBuilders.appendIfNotNull(writer, "')");
    }

    final String getUrl() {
        return this.url;
    }
}
