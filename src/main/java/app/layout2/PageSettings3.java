/*
 * Holds page display settings and copies them into a PageSettingsData; visibility starts true,
 * default width starts at 220, and margin keeps the int default of 0, since nothing here sets it.
 */
package app.layout2;

import app.core.PageSettingsData;

public class PageSettings3
{
    private boolean visible;
    private int margin;
    private int defaultWidth;

    public PageSettings3()
    {
        this.visible = true;
        this.defaultWidth = 220;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public int getDefaultWidth()
    {
        return defaultWidth;
    }

    public int getMargin()
    {
        return margin;
    }

    final PageSettingsData toSettings()
    {
        PageSettingsData data = new PageSettingsData();
        // The copy reads through the public getters, so a subclass overriding them changes what
        // toSettings stores.
        data.setVisible(this.isVisible());
        data.setDefaultWidth(this.getDefaultWidth());
        data.setMargin(this.getMargin());
        return data;
    }
}
