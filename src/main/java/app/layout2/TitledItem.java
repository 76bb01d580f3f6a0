/*
 * A node with a title, a description, a mode and extra properties. The title and description
 * getters turn null into an empty string and store it, and getExtras creates its container on
 * first use. copy deep-clones the extras so that the copy's container is not shared.
 */
package app.layout2;

class TitledItem extends StatefulNode {
    private String title;
    private String description;
    private app.core.ByteReader mode;
    private PropertyContainer extras;

    public TitledItem() {
        // The mode starts as DEFAULT, not null.
        this.mode = app.core.ByteReader.DEFAULT;
    }

    @Override
    public final StatefulNode copy() {
        // Relies on StatefulNode.copy returning a TitledItem; any other result makes the cast
        // throw ClassCastException.
        TitledItem copy = (TitledItem) super.copy();
        if (this.extras != null) {
            copy.extras = this.extras.cloneDeep();
        }

        return copy;
    }

    final String getTitle() {
        if (this.title == null) {
            // After one read, a null title stays stored as "" until setTitle changes it.
            this.title = "";
        }

        return this.title;
    }

    final String getDescription() {
        if (this.description == null) {
            this.description = "";
        }

        return this.description;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    final void setMode(app.core.ByteReader mode) {
        this.mode = mode;
    }

    final void setDescription(String description) {
        this.description = description;
    }

    final app.core.ByteReader getMode() {
        return this.mode;
    }

    final PropertyContainer getExtras() {
        if (this.extras == null) {
            this.extras = new PropertyContainer();
        }

        return this.extras;
    }
}
