/*
 * Receives layout settings through setters for title, position, columns, depth, padding,
 * alignment, weight, slant and visibility, and exposes its frame and a count.
 */
package app.layout;


interface LayoutSink extends ImageAccess {
    void setTitle(String title);

    LayoutFrame getFrame();

    int getCount();

    void setLeft(int left);

    void setVisible(boolean visible);

    void setTop(int top);

    void setColumns(int cols);

    void setDepth(int depth);

    void setPadding(int padding);

    void setAlignment(int align);

    void setBold(boolean bold);

    void setItalic(boolean italic);
}
