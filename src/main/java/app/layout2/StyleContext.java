/*
 * Holds the settings for showing tracked revisions and turns a run's revisions into formatting.
 * applyStyles checks five revision slots in order. For each slot with a nonzero weight and a named
 * author, it picks the slot's own color, or the author's color when that is unset, and applies the
 * formatting the weight selects to a copy of the run. Author colors are assigned lazily in
 * resolveStyle and only ever added to styleMap, so one author keeps one color across calls.
 */
package app.layout2;

import app.core.Color2;
import app.core.MapUtils;
import app.core.ObjectUtils;

import java.util.HashMap;

final class StyleContext
{
    private boolean locked;
    private boolean hidden;
    private boolean dirty;

    private int count = 0;
    private int viewMode = 0x20003;

    /**
     * One entry per revision slot, indexed as in extractValue: the minor version is the formatting
     * weight and the major version, through NameGenerator.colorFor, the slot's color.
     */
    private ImageVersion[] weights = new ImageVersion[]
    {
        ImageVersion.SMALL,
        ImageVersion.MEDIUM,
        ImageVersion.LARGE,
        ImageVersion.XLARGE,
        ImageVersion.NONE
    };
    /**
     * shouldApply returns false when the limit is 0.
     */
    private int limit = 5;
    private float scale = 0.576f;
    private HashMap<String, Color2> styleMap = 
    		new HashMap<String, Color2>();

    private Color2 defaultStyle = NameGenerator.primaryColor;
    private Color2 derivedStyle = NameGenerator.shadedColor;
    private Color2 baseStyle = NameGenerator.baseColor;



    private Color2 resolveStyle(String key)
    {
        // A missing key or one mapped to UNSET gets the next palette color, chosen by the map's
        // current size. Example: with two authors stored, a third gets paletteColor(2); an UNSET
        // entry is replaced in place, so the size does not grow for it.
        Color2 value = MapUtils.mapGetOrNull(styleMap, key);
        boolean hasEntry = styleMap.containsKey(key) && !Color2.isSameColor(value, Color2.UNSET);

        if (!hasEntry)
        {
            value = NameGenerator.paletteColor(styleMap.size());
            putStyle(key, value);
        }

        return value;
    }

    /**
     * Index selects the revision slot: 0 insertion, 1 deletion, 2 move-from, 3 move-to, 4 format
     * change; the value is the revision's author. Any other index, or a slot with no revision, gives null.
     */
    private static String extractValue(RunSource props, int index)
    {
        switch (index)
        {
            default:
                return null;

            case 4:
                if (props.hasLinkedStyle())
                    return props.getRevisionInfo().getName();
                return null;

            case 3:
                if (!props.hasMoveTo()) return null;
                return props.getMoveTo().getName();

            case 2:
                if (!props.hasMoveFrom()) return null;
                return props.getMoveFrom().getName();

            case 1:
                if (!props.hasDeletion()) return null;
                return props.getDeletion().getName();

            case 0:
                if (!props.hasInsertion()) return null;
                return props.getInsertion().getName();
        }
    }

    private void putStyle(String key, Color2 value)
    {
        styleMap.put(key, value);
    }

    private int weightAt(int index)
    {
        ImageVersion weight = weights[index];

        return weight.getMinorVersion();
    }

    private Color2 defaultStyleAt(int index)
    {
        ImageVersion weight = weights[index];
        int size = weight.getMajorVersion();

        return NameGenerator.colorFor(size);
    }

    final int getCount()
    {
        return count;
    }

    final void setCount(int value)
    {
        count = value;
    }

    final RunSource applyStyles(RunSource props)
    {
        // Runs with none of these property keys are returned as is, not copied.
        if (!props.containsAny(14, 12, 13, 15, 10010))
        {
            return props;
        }

        RunSource target = props;

        // Slots are visited 0 through 4; a later slot's color replaces an earlier one's on the
        // same copy.
        for (int index = 0; index <= 4; index++)
        {
            int weight = weightAt(index);

            // Weight 0 turns a slot off.
            if (weight == 0)
            {
                continue;
            }

            String name = extractValue(props, index);

            if (name == null)
            {
                continue;
            }
            
                Color2 styleFile = resolveStyle(name);

                if (styleFile == null)
                {
                    continue;
                }
                Color2 styleType = defaultStyleAt(index);

                if (styleType == null)
                {
                    continue;
                }
                Color2 color;
                // The slot's own color wins unless it is UNSET; then the author's color is used.
                if (!Color2.isSameColor(styleType, Color2.UNSET))
                {
                    color = styleType;
                }
                else
                {
                    color = styleFile;
                }

                // Copy on first change so the input stays untouched
                if (ObjectUtils.isSameObject(target, props))
                {
                    target = (RunSource) props.copyResolved();
                }

                target.setColorAt160(color);

                // Weights 2 through 8 each set a fixed group of flags on the copy, with 4 and 5
                // setting outline level 1 or 3; any other weight leaves only the color. Example: a
                // deletion whose slot has weight 3 sets the color, property 70 and the right
                // border.
                switch (weight)
                {
                    case 2:
                        target.setProperty(60, BoolExpr.TRUE);
                        target.setShadow(BoolExpr.TRUE);
                        break;

                    case 3:
                        target.setProperty(70, BoolExpr.TRUE);
                        target.setBorderRight(BoolExpr.TRUE);
                        break;

                    case 4:
                        target.setOutlineLevel(1);
                        target.setColorAt160(color);
                        break;

                    case 5:
                        target.setOutlineLevel(3);
                        target.setColorAt160(color);
                        break;

                    case 6:
                        target.setBorderLeft(BoolExpr.FALSE);
                        target.setProperty(80, BoolExpr.TRUE);
                        break;

                    case 7:
                        target.setProperty(80, BoolExpr.FALSE);
                        target.setBorderLeft(BoolExpr.TRUE);
                        break;

                    case 8:
                        target.setFlagsAt130(BoolExpr.TRUE);
                        break;

                    default:
                        break;
                }
            
        }

        return target;
    }

    final void setDirty(boolean value)
    {
        dirty = value;
    }

    final void setHidden(boolean value)
    {
        hidden = value;
    }

    final void setLocked(boolean value)
    {
        locked = value;
    }

    public final void setScale(float value)
    {
        scale = value;
    }


    final boolean shouldApply()
    {
        // All must hold: not hidden, a default style that is neither null nor transparent, and a
        // nonzero limit.
        return !hidden &&
                defaultStyle != null &&
                !Color2.isSameColor(defaultStyle, Color2.TRANSPARENT) &&
                limit != 0;
    }

    final int getLimit()
    {
        return limit;
    }

    public final float getScale()
    {
        return scale;
    }

    final Color2 getBaseStyle()
    {
        return baseStyle;
    }

    final Color2 getDerivedStyle()
    {
        return derivedStyle;
    }

    final Color2 getDefaultStyle()
    {
        return defaultStyle;
    }

    /**
     * Which text of the revisions the layout shows: 0x20003 the text with the revisions applied
     * (the default), 0x20004 the original text.
     */
    final int getViewMode()
    {
        return viewMode;
    }

    final void setViewMode(int value)
    {
        viewMode = value;
    }

    final boolean isDirty()
    {
        return dirty;
    }

    final boolean isLocked()
    {
        return locked;
    }

    /**
     * Copies the first five entries into the existing array instead of keeping the caller's; an
     * array shorter than five throws ArrayIndexOutOfBoundsException.
     */
    final void setWeights(ImageVersion[] values)
    {
    	for(int i = 0; i < 5; i++)
    	{
    		this.weights[i] = values[i];
    	}
    }

    /**
     * Keeps derivedStyle in step by recomputing it as a shade of the new base; no other setter
     * changes it.
     */
    final void setBaseStyle(Color2 value)
    {
        baseStyle = value;
        derivedStyle = NameGenerator.shade(value);
    }

    final void setDefaultStyle(Color2 value)
    {
        defaultStyle = value;
    }

    final void setLimit(int value)
    {
        limit = value;
    }
}
