/*
 * An ASN.1 tagged value made of a tag number, an explicit flag and a base ResultFactory. DER and
 * DL conversion both build a DerTaggedObject from those three fields. Equality compares the tag,
 * the cached and explicit flags and the primitives the bases create, while hashCode mixes the tag
 * with the base's own hash.
 */
package app.core;

public abstract class TaggedObject
    extends Asn1Primitive
    implements StreamSource2, ResultFactory
{
    boolean cached = false;

    boolean explicit = true;
    ResultFactory base = null;
    int tagNumber;

    public TaggedObject(boolean explicit, int tagNumber, ResultFactory base)
    {
        // A base that implements MarkerInterface2 forces explicit tagging, whatever the argument
        // says.
        if (base instanceof MarkerInterface2)
        {
            this.explicit = true;
        }
        else
        {
            this.explicit = explicit;
        }

        this.tagNumber = tagNumber;

        if (this.explicit)
        {
            this.base = base;
        }
        else
        {
            // For implicit tagging, the base's create is called once before the base is stored, so
            // a null base throws NullPointerException here. Explicit tagging accepts a null base.
            base.create();

            this.base = base;
        }
    }

    public final Asn1Primitive openStream()
    {
        create();

        return this;
    }

    final Asn1Primitive toDerObject()
    {
        return new DerTaggedObject(explicit, tagNumber, base);
    }

    final Asn1Primitive toDLObject()
    {
        return new DerTaggedObject(explicit, tagNumber, base);
    }

    public int hashCode()
    {
        // For example, tag 3 with no base hashes to 3, and with a base the result is 3 XOR the
        // base's hash.
        int code = tagNumber;

        if (base != null)
        {
            code ^= base.hashCode();
        }

        return code;
    }

    final boolean asn1Equals(Asn1Primitive o)
    {
        if (!(o instanceof TaggedObject))
        {
            return false;
        }

        TaggedObject other = ((TaggedObject)o);

        // cached is part of the comparison, so two objects that differ only in that field are
        // unequal.
        if (tagNumber != other.tagNumber || cached != other.cached || explicit != other.explicit)
        {
            return false;
        }

        if (base == null)
        {
            if (other.base != null)
            {
                return false;
            }
        }
        else
        {
            if (!base.create().equals(other.base.create()))
            {
                return false;
            }
        }

        return true;
    }

    public final Asn1Primitive getBaseObject()
    {
        if (base != null)
        {
            return base.create();
        }

        return null;
    }

    public final int getTagNumber()
    {
        return tagNumber;
    }

    public String toString()
    {
        // A null base prints as "null"; for example, tag 3 with no base gives "[3]null".
        return "[" + tagNumber + "]" + base;
    }
}
