/*
 * Holds a byte payload with a name, level, load context and child values, on top of ListHolder's
 * items. getBytes returns the payload unwrapped by PayloadHeaderCodec; when no payload is set, it
 * returns bytes loaded once by name through ResourceLoader and kept in cachedData. Equality and
 * hash cover level, name, unwrapped payload and children, but not cachedData or context. deepCopy
 * gives the copy its own children and items.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.ImageFormats;
import app.core.ObjectUtils;
import app.core.PayloadHeaderCodec;
import app.core.Preconditions;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Arrays;

final class Style extends ListHolder implements Cloneable
{
    private byte[] compressedData;
    private int level;
    private ArrayList<CloneableValue> children;
    private byte[] cachedData;
    private String name;
    private DocumentNode2 context;

    private Object cloneSelf()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private boolean childrenEqual(Style other)
    {
        if (other.getChildren().size() != this.getChildren().size())
        {
            return false;
        }
        else
        {
            boolean result = true;

            for (int i = 0; i < this.getChildren().size(); ++i)
            {
                // Both sides go through getChildren, so a missing list counts as empty; the loop
                // stops at the first unequal pair.
                result &= ObjectUtils.equalsNullSafe((CloneableValue)this.getChildren().get(i), (CloneableValue)other.getChildren().get(i));
                if (!result)
                {
                    break;
                }
            }

            return result;
        }
    }

    final int getLength()
    {
        // With no non-empty payload the format is detected from getBytes, which may load by name.
        return ArrayOps.isNotEmpty(this.compressedData) ? ImageFormats.detectFormat(this.compressedData) : ImageFormats.detectFormat(this.getBytes());
    }

    final void setLevel(int value)
    {
        this.level = value;
    }

    final void setName(String value)
    {
        this.name = value;
    }

    final void setContext(DocumentNode2 value)
    {
        this.context = value;
    }

    final void setCompressedData(byte[] value)
    {
        this.compressedData = value;
    }

    /**
     * Stores the picture bytes as the payload; getData and getBytes give plain (unwrapped) bytes
     * back unchanged.
     */
    final void setData(byte[] value)
    {
        this.compressedData = value;
    }

    /**
     * Sets the bytes getBytes returns while there is no payload of its own (as if loaded by name).
     */
    final void setCachedImage(byte[] value)
    {
        this.cachedData = value;
    }

    final ArrayList<CloneableValue> getChildren()
    {
        // Created lazily; hashCode and equals call this, so they can leave an empty list on a
        // style that had none.
        if (this.children == null)
        {
            this.children = new ArrayList();
        }

        return this.children;
    }

    final int getLevel()
    {
        return this.level;
    }

    final String getName()
    {
        return this.name;
    }

    final byte[] getData()
    {
        return PayloadHeaderCodec.unwrap(this.compressedData);
    }

    final boolean hasCompressedData()
    {
        return ArrayOps.isNotEmpty(this.compressedData);
    }

    public final Style deepCopy()
    {
        Style copy = (Style)this.cloneSelf();
        // Without a children list the copy keeps the null it got from clone.
        if (this.children != null)
        {
            copy.children = new ArrayList();

            for (CloneableValue child : this.children)
            {
                // Each child is copied, so edits to the copy's children do not reach this style's
                // list.
                copy.children.add(child.copy());
            }
        }

        copy.setItems(this.copyOfItems());
        return (Style)copy;
    }

    final void setChildren(ArrayList<CloneableValue> value)
    {
        this.children = value;
    }

    final DocumentNode2 getContext()
    {
        return this.context;
    }

    final byte[] getBytes()
    {
        // A non-null payload wins even when it is empty, whereas getLength and hasCompressedData
        // treat an empty one as absent.
        if (this.compressedData != null)
        {
            return PayloadHeaderCodec.unwrap(this.compressedData);
        }
        else
        {
            // The load runs only while nothing is cached, so a preset or earlier result is reused,
            // and a null result means a retry on the next call.
            if (this.cachedData == null && StringUtils3.isNotEmpty(this.name))
            {
                this.cachedData = ResourceLoader.loadBytes(this.name, this.context);
            }

            return this.cachedData;
        }
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!Preconditions.sameHashAndClass(this, obj))
        {
            return false;
        }
        else
        {
            Style another = (Style)obj;
            // Payloads are compared after unwrapping, matching what hashCode hashes.
            return another.level == this.level && ObjectUtils.equalsNullSafe(another.name, this.name) && ArrayOps.equalBytes(PayloadHeaderCodec.unwrap(another.compressedData), PayloadHeaderCodec.unwrap(this.compressedData)) && this.childrenEqual(another);
        }
    }

    @Override
    public final int hashCode()
    {
        int result = 0 ^ this.level;
        // A null name and an empty name both add nothing here.
        if (StringUtils3.isNotEmpty(this.name))
        {
            result ^= this.name.hashCode();
        }

        if (ArrayOps.isNotEmpty(this.compressedData))
        {
            result ^= Arrays.hashCode(PayloadHeaderCodec.unwrap(this.compressedData));
        }

        for (CloneableValue child : this.getChildren())
        {
            result ^= child.hashCode();
        }

        return result;
    }
}
