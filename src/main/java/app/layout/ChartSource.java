package app.layout;

import app.core.Color2;

import app.layout.common.util.ImageAccess;
import app.layout.common.util.geom.Group;

/**
 * The name is the only member that can be set; everything else is read-only.
 */
interface ChartSource extends ImageAccess {

    public String getName();

    public Group getRange();

    public Color2 getColor();

    public int getIndex();

    public FormatSpec getFormat();

    public void setName(String name);
}
