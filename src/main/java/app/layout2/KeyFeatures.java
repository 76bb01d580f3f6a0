package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A node in a tree of sections; only nodes that have section properties
 * take part in the traversals.
*/
final class KeyFeatures
{
   public app.layout2.LayoutItem2 sectionProperties;
   public app.layout2.StyleBox headerPart;
   public app.layout2.StyleBox footerPart;
   public ArrayList<StyleBox> footnotes;
   public app.layout2.ContainerNode numbering;
   public app.layout2.PictureElement styles;
   public app.layout2.StringHolder settings;
   public app.layout2.ChartSettings fontTable;
   public app.layout2.ChartSettings fontSubstitutions;
   public app.layout2.KeyFeatures parentNode;
   public ArrayList<app.layout2.KeyFeatures> childNodes;
   public app.layout2.ItemList8 runDefaults;
   public app.layout2.RuleGroup paragraphDefaults;
   public ArrayList<Scaling2> relationships;
   public app.layout2.LayoutRuleResolver styleResolver;

   public KeyFeatures()
   {
      this.childNodes = new ArrayList<app.layout2.KeyFeatures>();
      this.runDefaults = app.layout2.ItemList8.getInstance();
      this.paragraphDefaults = app.layout2.RuleGroup.getInstance();
      this.relationships = new ArrayList<Scaling2>();
      // Created last, so the other fields are already assigned when the resolver receives this
      // node.
      this.styleResolver = new app.layout2.LayoutRuleResolver(this);
   }

   private boolean hasSection()
   {
      return this.sectionProperties != null;
   }

   /**
    * Returns the child nodes with section properties; unless only direct
    * children are asked for, each is followed by its own nested nodes.
    */
   public final Iterable<app.layout2.KeyFeatures> getNestedNodes(boolean flag)
   {
      ArrayList arraylist = new ArrayList();
      Iterator<app.layout2.KeyFeatures> it = this.childNodes.iterator();
      
      while (it.hasNext())
      {
         app.layout2.KeyFeatures th = it.next();
         
         // A child without section properties is skipped together with its whole subtree. With the
         // flag set, only direct children are returned.
         if (th.hasSection())
         {
            Lists.addAndGetIndex(arraylist, th);
               if (!flag)
                  Lists.addAllFrom(arraylist, th.getNestedNodes(false));
         }
      }
      
      return arraylist;
   }

   /**
    * Returns this node and all its descendants, in pre-order when the flag
    * is set and in post-order otherwise.
    */
   public final Iterable<app.layout2.KeyFeatures> getAllNodes(boolean flag)
   {
      ArrayList arraylist = new ArrayList();
      
      // A node without section properties yields an empty list, which hides descendants that do
      // have them.
      if (!this.hasSection())
         return arraylist;
      
      // With the flag set this node comes before its descendants; otherwise it comes after them.
      if (flag)
         Lists.addAndGetIndex(arraylist, this);
      
      Iterator<app.layout2.KeyFeatures> it = this.childNodes.iterator();   
      while (it.hasNext())
      {
         app.layout2.KeyFeatures th = it.next();
         Lists.addAllFrom(arraylist, th.getAllNodes(flag));
      }
      
      if (!flag)
         Lists.addAndGetIndex(arraylist, this);
      
      return arraylist;
   }
}
