/*
 * Builds the display name for a data item: a kind-dependent ordinal prefix joined by " of " to a
 * base name, with a numeric suffix added so the name does not clash with labels already in the
 * source's container. The constructor runs that clash scan once; copyFrom and setBaseName later
 * replace the parts without rescanning.
 */
package app.layout;

import java.util.Iterator;


class LabelNamer
{
   Annotation source;
   int kind;
   int staff;
   int measure;
   int tick;
   short slot;
   boolean useOrdinal;
   String baseName;
   String prefix;
   /** The pivot data field this data info belongs to (BrtBeginSXDI / SXDI reader sets both links). */
   PivotField field;

   LabelNamer()
   {
   }

   /**
    * useOrdinal starts true only here; the no-argument constructor leaves it false.
    */
   LabelNamer(Annotation source)
   {
       this.source = source;
       useOrdinal = true;

       if (this.source.getColumnInfo() != null && (this.source.getColumnInfo().isNumber() || this.source.getColumnInfo().isDecimal()))
           this.kind = 0;
       else
           this.kind = 1;

       this.baseName = this.source.getLabel();

       final String displayName = (OrdinalFormatter.format(kind) + " of " + baseName).toLowerCase();
       final int length = displayName.length();
       final Iterator iterator = this.source.getContainer().items.iterator();

       // highest numeric suffix among labels that already start with the display name
       int suffix = 0;

       while (iterator.hasNext())
       {
           final Annotation annotation = (Annotation) iterator.next();
           if (annotation.getLabel() == null)
               continue;

           final String label = annotation.getLabel().toLowerCase();
           if (label.length() < length || !label.startsWith(displayName))
               continue;

           // An exact match counts as suffix 1, so one existing label equal to the display name
           // makes baseName end in 2; a digit-only tail such as 3 raises the suffix to 3 and gives
           // 4.
           if (label.length() == length)
           {
               suffix = Math.max(suffix, 1);
           }
           else
           {
               final char[] chars = label.toCharArray();
               boolean flag2 = true;

               for (int i = length; i < chars.length; ++i)
               {
                   if (chars[i] < '0' || chars[i] > '9')
                   {
                       flag2 = false;
                       break;
                   }
               }

               if (flag2)
               {
                   final int value = IntParser.parse(label.substring(length));
                   if (value > suffix)
                   {
                       suffix = value;
                   }
               }
           }
       }

       // The number is added to baseName, so getDisplayName yields the scanned display name
       // followed by the new number, in the source's own case.
       if(suffix != 0)
           this.baseName = this.baseName + (suffix + 1);
   }

   String getPrefix()
   {
      return prefix;
   }

   /**
    * Copies every field except source and field.
    */
   void copyFrom(LabelNamer info)
   {
      kind = info.kind;
      staff = info.staff;
      measure = info.measure;
      tick = info.tick;
      slot = info.slot;
      prefix = info.getPrefix();
      baseName = info.baseName;
      useOrdinal = info.useOrdinal;
   }

   String getDisplayName()
   {
      return useOrdinal ? OrdinalFormatter.format(kind) + " of " + baseName : baseName;
   }

   /**
    * Turns off the ordinal prefix, so getDisplayName returns exactly this name.
    */
   void setBaseName(String name)
   {
      baseName = name;
      useOrdinal = false;
   }

}
