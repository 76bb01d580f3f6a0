/*
 * Repeats a span of sibling nodes bounded by two marker fields once for each record of a data
 * scope. beginField sets the scope and listeners, then runUpdate walks the records. On the first
 * record, collectNodes detaches the span, holding any edge children outside the marks in
 * pendingInserts and pendingRemovals. For each record a deep copy is inserted and run through a
 * layout pass, during which this object answers field conversion and record-control fields.
 * Skipped copies are removed and counted, and nested regions the tracker finds are merged
 * recursively with the current scope put in front of the parent scopes. After the loop the held
 * children are reattached to the first and last copies, and empty tables are dropped.
 */
package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UniqueSet;
import app.core.ArrayAccessor;
import java.util.ArrayList;

/**
 * As a CallbackHandler it receives layout boxes during a pass over a copy; as a ResultConverter it
 * decides how each field in that copy is converted and supplies the values of record-control
 * fields.
 */
class MailMergeRegion implements CallbackHandler, ResultConverter {
   /**
    * First node (inclusive) wrapping the field.
    */
   private Node2 startNode;

   /**
    * Last node (inclusive) wrapping the field.
    */
   private Node2 endNode;

   /**
    * Child of the start node up to which its children stay outside the region.
    */
   private Node2 startSkip;

   /**
    * Child of the end node from which its children stay outside the region.
    */
   private Node2 endSkip;

   /**
    * Hierarchy of merge scopes.
    */
   private PropertyHost[] scopes;

   /**
    * Scope of the current data source.
    */
   private PropertyHost currentScope;

   /**
    * Indicator for whether the region is proceeded normally and need handle data hierarchy.
    */
   private boolean nestedEnabled;

   /**
    * Current row index.
    */
   private int fieldDepth;

   /**
    * Parent of the start node at collection time; getSection uses it only while cursor is null.
    */
   private ContentNode4 section;

   // Nodes in insertion order.
   private ArrayList<Node2> collectedNodes = new ArrayList<Node2>();

   // First node of inserted nodes.
   private Node2 firstNode;

   // Last node of inserted nodes.
   private Node2 lastNode;

   /**
    * Insertion point for copies: the sibling left beyond the span after collection, or the
    * placeholder paragraph; null means copies are appended at the section's end.
    */
   private Node2 cursor;
   /**
    * Snapshot taken by insertClonedNodes so removeRange can find the nodes inserted for the latest
    * record.
    */
   private Node2 insertBefore;
   /**
    * The cursor as it was when the latest copy was inserted; null when copies are appended.
    */
   private Node2 anchorNode;

   /**
    * First node of each kept copy, recorded only with bit 24 set and a LayoutNode start;
    * removeEmptyTables checks them after the loop.
    */
   private ArrayList<LayoutNode> blockTables = new ArrayList<LayoutNode>();
   /**
    * Children of the end node outside the region, detached during collection and appended to the
    * last copy after the loop.
    */
   private ArrayList<Node2> pendingRemovals = new ArrayList<Node2>();
   /**
    * Children of the start node outside the region, detached during collection and put back into
    * the first copy after the loop.
    */
   private ArrayList<Node2> pendingInserts = new ArrayList<Node2>();

   /**
    * Parent's listener chained with a BoundaryListener, so node substitutions update firstNode,
    * lastNode and both pending lists here and in every enclosing region.
    */
   private PairVisitor fieldListener;
   /**
    * Passed to copyNode for every clone, chaining the parent's listener with the registry from
    * options.
    */
   private PairVisitor cloneListener;

   /**
    * Set by a skip-record field that evaluates true; reset at the start of every copy's pass.
    */
   private boolean needsRebuild;

   /**
    * Set once advanceField runs out of records; after that convertValue and createNode return null
    * and updateNestedRegions does nothing.
    */
   private boolean finished;

   /**
    * When true, RegionVisitor forwards each box's field to the parent region's visitor, so
    * parentRegion must be set and still running.
    */
   private boolean skipNested;

   // Number of skipped records.
   private int rebuildCount;
   /**
    * Exists only while runUpdate is running; nested regions with skipNested reach it through
    * parentRegion.
    */
   private RegionVisitor visitor;

   /**
    * Marker fields bounding the region; updateMarks rebuilds their nodes and may remove their
    * emptied paragraphs.
    */
   private FieldBase startMark;
   private FieldBase endMark;

   /**
    * Key that updateNestedRegions looks up in the enclosing scope to find this region's data.
    */
   private String regionName;

   /**
    * Set by the enclosing region's updateNestedRegions; null for a top-level region.
    */
   private MailMergeRegion parentRegion;

   // Source data resolution:
   private PropertyHost fieldContext;
   /**
    * Part of the field name still to be looked up in fieldContext after evaluateField has resolved
    * the dotted prefixes.
    */
   private String fieldCode;
   /**
    * False when the name could not be resolved, a prefix scope had no record, or the final lookup
    * failed.
    */
   private boolean fieldOk;
   /**
    * Created lazily by getResultIndex and reset for every record.
    */
   private MergeFieldResolver resultCache;
   /**
    * Resolved dotted prefixes of the current record, including null entries for prefixes that
    * failed; cleared per record and dropped when beginField ends.
    */
   private ChildList<FieldResult> fieldCache;

   /**
    * Replaced for every copy, so it only ever holds the nested regions found in the current copy.
    */
   private MailMergeRegionTracker fieldCollector;

   /**
    * Tracked regions whose start mark is a block image field found in a laid-out box;
    * updateNestedRegions never merges them and removes them only when bit two is set.
    */
   private UniqueSet<MailMergeRegion> detachedMerges;
   /**
    * List manager of the main document; its locked state and bits select most of the behaviour
    * below.
    */
   private ParagraphContext options;
   /**
    * True when collectNodes appended a placeholder paragraph that finishEmptyParagraph must
    * remove.
    */
   private boolean insertedEmptyPara;

   /**
    * Initializes a new instance of the MailMergeRegion class.
    */
   MailMergeRegion(
         String regionName,
         FieldBase startFld,
         FieldBase endFld,
         boolean skipNested)
   {
      this.skipNested = skipNested;
      this.regionName = regionName;
      // Must be set before setupRegion, which reads the locked state and bits.
      this.options = startFld.getStartNode().requireMainDocument().getListManager();
      // Returns without setting the bounding nodes when either mark is a null range.
      this.setupRegion(startFld, endFld);
      this.startMark = startFld;
      this.endMark = endFld;
   }

   /**
    * True when the start or end node of a is the same object as either bounding node of b.
    */
   private static boolean sharesBounds(
      MailMergeRegion a, MailMergeRegion b)
   {
      if (a.startNode == b.startNode
         || a.startNode == b.endNode)
      {
         return true;
      }

      if (!(a.endNode == b.startNode
         || a.endNode == b.endNode))
      {
         return false;
      }

      return true;
   }

   /**
    * With a locked list manager any pair qualifies; otherwise both regions must start and end on
    * LayoutNode instances.
    */
   private static boolean canMergeRow(MailMergeRegion a, MailMergeRegion b)
   {
      if (a.options.isLocked())
      {
         return true;
      }

      if (!bothInTable(a) || !bothInTable(b))
      {
         return false;
      }

      return true;
   }

   /// <summary>
   /// Gets the section.
   /// </summary>
   private ContentNode4 getSection()
   {
      // The cursor's parent is used once the cursor exists, which also covers the placeholder
      // paragraph appended to the section.
      return this.cursor != null
         ? this.cursor.getParentNode() : this.section;
   }

   private int getDepth()
   {
      // A field resolved directly in the current scope reports the record index; one resolved
      // through a child or parent scope always reports 1.
      return this.fieldContext
         == this.currentScope ? this.fieldDepth : 1;
   }

   /**
    * Removes the placeholder paragraph once every copy has been inserted ahead of it.
    */
   private void finishEmptyParagraph()
   {
      if (!this.insertedEmptyPara)
      {
         return;
      }

      ContentNode4 paragraph = this.getSection();

      // Remove the added empty paragraph.
      Node2 node = this.cursor;
      node.remove();

      // A story (body, cell, header, text box...) must still end with a paragraph.
      Node2 last = paragraph.getLastChild();
      // A fresh paragraph is added when the container is empty or now ends in a node that is not
      // type 8.
      if (last == null || last.getNodeType() != 8)
      {
         paragraph.appendChild(new StyledBox(paragraph.getDocument()));
      }
   }

   /**
    * Deep-copies every collected node and inserts it just before the cursor, so the copies for
    * later records follow the earlier ones; with no cursor they are appended at the end. firstNode
    * is set only by the first copy of the whole run, while lastNode follows the latest copy.
    */
   private ArrayList<Node2> insertClonedNodes()
   {
      this.anchorNode = this.cursor;
      // With no cursor, the section's current last child marks where the appended nodes begin.
      this.insertBefore = this.cursor != null
         ? this.cursor.getNextSibling()
         : this.getSection() != null
         ? this.getSection().getLastChild() : null;

      // Clone and insert row of layout nodes.
      ArrayList<Node2> list = new ArrayList<Node2>();
      for (Node2 node : this.collectedNodes)
      {
         Node2 node2 = node.copyNode(true, this.cloneListener);

         if (this.cursor != null)
         {
            this.getSection().insertBefore(node2, this.cursor);
         }
         else
         {
            this.getSection().insertAfter(
               node2,
               this.getSection().getLastChild());
         }

         list.add(node2);
         if (this.firstNode == null)
         {
            this.firstNode = node2;
         }

         this.lastNode = node2;
      }

      return list;
   }

   private void advanceField()
   {
      // Running out of records sets finished, which stops all further record-control fields in
      // this copy.
      if (!this.currentScope.moveNext())
      {
         this.finished = true;
      }
      else
      {
         this.fieldDepth++;
         this.clearCaches();
      }
   }

   private void updateNestedRegions()
   {
      if (this.finished)
      {
         return;
      }

      if (!this.nestedEnabled)
      {
         return;
      }

      // The tracker is closed before its regions are read.
      this.fieldCollector.finish();

      // The current scope goes first, followed by the parent scopes.
      PropertyHost[] baseScopes = new PropertyHost[
         this.scopes.length + 1];
      System.arraycopy(this.scopes, 0, baseScopes, 1, this.scopes.length);
      baseScopes[0] = this.currentScope;

      for (MailMergeRegion range : this.fieldCollector.getRegions())
      {
         // Set before any call so a nested region can reach this region's listener and visitor.
         range.parentRegion = this;

         if (this.detachedMerges.contains(range))
         {
            // Without bit two, a detached or data-less nested region is left in place untouched.
            if (!this.options.hasBitTwo())
            {
               continue;
            }

            range.finish();
            continue;
         }

         // Initialize the nested scope.
         PropertyHost subField = this.currentScope.withOption(
            range.regionName, false);
         if (subField != null)
         {
            // Runs the whole nested merge now, inside this copy's pass.
            range.beginField(subField, baseScopes, true);
         }
         else
         {
            // The data is absent, so the region is removed.
            if (!this.options.hasBitTwo())
            {
               continue;
            }

            range.finish();
         }
      }
   }

   private void clearCaches()
   {
      if (this.resultCache != null)
      {
         this.resultCache.resetCache();
      }

      if (this.fieldCache != null)
      {
         this.fieldCache.clear();
      }
   }

   private void removeRange()
   {
      // Removes the nodes inserted for the latest record, walking from the node just before
      // insertBefore (or the first child) through previous siblings until end.
      Node2 start, end;
      if (this.anchorNode != null)
      {
         start = this.insertBefore != null
            ? this.insertBefore.getPreviousSibling()
            : this.anchorNode.getParentNode().getFirstChild();
         end = this.anchorNode.getNextSibling();

         // When the walk would begin at the anchor itself, no copy was inserted and nothing is
         // removed.
         if (start == this.anchorNode)
         {
            return;
         }
      }
      else
      {
         start = this.insertBefore != null
            ? this.insertBefore.getPreviousSibling()
            : this.getSection().getFirstChild();
         end = this.getSection().getLastChild();
      }

      while (start != null)
      {
         Node2 next = start == end ? null
            : start.getPreviousSibling();

         start.remove();

         start = next;
      }
   }

   private void removeEmptyTables()
   {
      // Tables are dropped only with bit 24 set and a region that starts on a LayoutNode; a table
      // counts as empty when no box in any of its rows has children.
      if (this.options.hasBitTwentyFour())
      {
         if (!(this.startNode instanceof LayoutNode))
         {
            return;
         }

         for (LayoutNode table : this.blockTables)
         {
            if (!isEmptyTable(table))
            {
               continue;
            }

            table.remove();
         }
      }
   }

   /**
    * Runs the whole merge of the current scope: a layout pass is started with this object
    * registered as handler and converter, then each record gets its own copy. The registrations
    * are removed before the pass stops, and the layout is updated last.
    */
   private void runUpdate()
   {
      this.visitor = new RegionVisitor(this);

      // Initialization.
      LayoutRoot pageContext = new LayoutRoot(
         this.options.getOwner(), this.options.getTracker(), this.visitor);

      pageContext.start();
      pageContext.getCallbacks().addHandler(this);
      pageContext.getConverters().add(this);

      boolean isProcessed = false;

      // Each successful moveNext is one record; fieldDepth starts at -1, so the first record has
      // index 0.
      while (this.currentScope.moveNext())
      {
         // Collection happens only once a record exists, so a scope with no records leaves the
         // span where it was.
         if (!isProcessed)
         {
            this.collectNodes();
            isProcessed = true;
         }

         this.fieldDepth++;
         this.clearCaches();

         // Insert the clonedNodes.
         Node2 previousFirst = this.firstNode;
         Node2 previousLast = this.lastNode;
         ArrayList<Node2> clonedNodes = this.insertClonedNodes();
         this.processFieldResult(clonedNodes, pageContext);
         if (this.needsRebuild)
         {
            // The skipped copy was removed, so its nodes cannot receive the outer children.
            this.firstNode = previousFirst;
            this.lastNode = previousLast;
         }
      }

      // Runs after the loop so the held edge children go to the first and last copies that
      // survived.
      this.applyPendingChanges();

      // Reset the event handler.
      pageContext.getCallbacks().removeHandler(this);
      pageContext.getConverters().remove(this);

      pageContext.stop();

      this.removeEmptyTables();

      // isProcessed stays false only for a scope with no records.
      if (isProcessed)
      {
         this.finishEmptyParagraph();
      }
      else if (this.options.hasBitTwo())
      {
         // Remove the field range immediately.
         this.finish();
      }

      this.options.getOwner().updateLayout();

      // Release the visitor.
      this.visitor = null;
   }

   /**
    * Removes startNode and each previous sibling up to and including endNode. When that empties
    * endNode's parent and the removed node is a type 8 paragraph, a new paragraph with cloned
    * properties is added. Running out of siblings first throws IllegalStateException.
    */
   private void removeUntilEnd()
   {
      PropertyElement style = Casts.tryCast(
         this.endNode.getParentNode(), PropertyElement.class);

      Node2 node = this.startNode;
      while (true)
      {
         Node2 previous = node.getPreviousSibling();

         node.remove();
         if (style != null && style.getChildNodes().getCount()
            == 0)
         {
            if (node.getNodeType() == 8)
            {
               StyledBox old = (StyledBox)node;

               // Keep a paragraph in the emptied container.
               style.appendChild(new StyledBox(
                  style.getDocument(),
                  (DocumentProperties)old.getProps().deepClone(),
                  (RunSource)old.getStyleProps().copyResolved()));
            }
         }

         if (node == this.endNode)
         {
            break;
         }

         if (previous == null)
         {
            throw new IllegalStateException("Unexpected end of children nodes reached.");
         }

         node = previous;
      }
   }

   /**
    * The held start children go into firstNode in their stored order, each after the previous one,
    * starting from a null reference node. The held end children are appended to lastNode. Both
    * casts assume those copies are ContentNode4 containers.
    */
   private void applyPendingChanges()
   {
      Node2 last = null;
      if (this.pendingInserts.size() > 0 && this.firstNode != null)
      {
         ContentNode4 parent = (ContentNode4)this.firstNode;
         for (Node2 node : this.pendingInserts)
         {
            // Keep the same order for inserted list.
            last = parent.insertAfter(node, last);
         }
      }

      if (this.pendingRemovals.size() > 0 && this.lastNode != null)
      {
         ContentNode4 parent = (ContentNode4)this.lastNode;
         for (Node2 node : this.pendingRemovals)
         {
            parent.appendChild(node);
         }
      }
   }

   /**
    * Detaches the span for cloning. Starting at startNode, it walks previous siblings until
    * endNode, moving each node into collectedNodes. On the start and end nodes, the children
    * outside the marks are first split off into the pending lists.
    */
   private void collectNodes()
   {
      if (this.startMark != null)
      {
         // The marks might have moved since the region was set up.
         this.setupRegion(this.startMark, this.endMark);
      }

      this.startNode.getParentNode();
      this.endNode.getParentNode();

      // Remove the region marks before collecting the nodes.
      this.updateMarks(true);

      this.section = this.startNode.getParentNode();
      if (this.section == null)
      {
         // A detached start node leaves nothing to collect, and the merge loop goes on with empty
         // copies.
         return;
      }

      // Collect raw nodes for row to be cloned.
      this.cursor = this.startNode;

      Node2 node;
      Node2 temp;
      Node2 startClip, endClip;
      do
      {
         node = this.cursor;
         if (node == null)
         {
            throw new IllegalStateException("Unexpected end of children nodes reached.");
         }

         // The cursor advances before the node is removed, so after the loop it points at the
         // sibling beyond endNode, or null.
         this.cursor = node.getPreviousSibling();

         startClip = node == this.startNode
            ? this.startSkip : null;
         endClip = node == this.endNode
            ? this.endSkip : null;

         // From the start node's first child, this follows previous siblings up to and including
         // startSkip. Those nodes are held in pendingInserts and detached, so they are not cloned.
         if (startClip != null)
         {
            temp = ((ContentNode4)node).getFirstChild();
            while (temp != null)
            {
               Lists.addAndGetIndex(this.pendingInserts, temp);

               if (temp == startClip)
               {
                  break;
               }

               temp = temp.getPreviousSibling();
            }

            for (Node2 pending : this.pendingInserts)
            {
               pending.remove();
            }
         }

         if (endClip != null)
         {
            // endSkip and every previous sibling of it are held in pendingRemovals and detached.
            while (endClip != null)
            {
               Lists.addAndGetIndex(
                  this.pendingRemovals, endClip);

               endClip = endClip.getPreviousSibling();
            }

            for (Node2 pending : this.pendingRemovals)
            {
               pending.remove();
            }
         }

         node.remove();

         Lists.addAndGetIndex(this.collectedNodes, node);
      }
      while (node != this.endNode);

      // A type 3 section with no sibling left beyond the span needs a placeholder paragraph to
      // serve as the cursor.
      this.insertedEmptyPara = this.section.getNodeType() == 3
         && this.cursor == null;

      // Append an empty paragraph.
      if (this.insertedEmptyPara)
      {
         StyledBox row = new StyledBox(
            this.section.requireMainDocument());

         this.cursor = row;
         ContentNode4 items = this.section;
         items.insertAfter(row, items.getLastChild());
      }
   }

   /**
    * Resolves a field's dotted name against the scope chain, one prefix per loop pass, and sets
    * fieldContext, fieldCode and fieldOk. A leading "Parent" segment takes the next entry of
    * scopes, while any other segment opens a child scope and moves to its first record. Example
    * with two parent scopes and the name "Parent.Parent.Parent.X": the first two segments map to
    * scopes[0] and scopes[1]. The third finds parentsResolved equal to 2, gives null and ends the
    * walk, so fieldCode is the remaining suffix.
    */
   private Object evaluateField(ImageAnnotation el)
   {
      PropertyHost scope = this.currentScope;
      boolean updated = false;
      int currentPos = -1;
      boolean parentAllowed = true;
      int parentsResolved = 0;
      boolean success = true;
      this.fieldContext = scope;

      // Get field name.
      String name = this.options.resolveName(el.getAltText());
      // An unresolved name returns null and sets fieldOk to false.
      if (name == null)
      {
         // The raw alt text is kept as fieldCode so later consumers still have a name to report.
         this.fieldCode = el.getAltText();
         this.fieldOk = false;
         return null;
      }

      while (true)
      {
         this.fieldContext = scope;
         this.fieldCode = DotPathUtil.suffixAfter(name, currentPos);

         // A prefix whose scope had no record stops the walk; the failure is reported after the
         // loop.
         if (updated)
         {
            break;
         }

         int nextDotPos = DotPathUtil.indexOfDot(name, currentPos);
         if (nextDotPos == -1)
         {
            break;
         }

         String partialPath = DotPathUtil.prefixBefore(
            name, nextDotPos);

         FieldResult ret = null;
         if (this.fieldCache != null
            && this.fieldCache.containsKey(partialPath))
         {
            ret = this.fieldCache.get(partialPath);
            if (ret != null)
            {
               // A cached parent reference still counts toward parentsResolved, so later "Parent"
               // segments take the next outer scope.
               if (ret.isParentRef())
               {
                  parentsResolved++;
               }
               else
               {
                  // Once an ordinary segment has resolved, later "Parent" segments are looked up
                  // as plain names.
                  parentAllowed = false;
               }
            }
         }
         else
         {
            // Take the last segment of the partial path.
            String segment = DotPathUtil.suffixAfter(
               partialPath, currentPos);

            PropertyHost maps;
            if (parentAllowed
               && StringUtils3.startsWith(segment, "Parent"))
            {
               if (parentsResolved < this.scopes.length)
               {
                  maps = this.scopes[parentsResolved];
                  ret = new FieldResult(
                     maps, false, true);

                  parentsResolved++;
               }
            }
            else
            {
               maps = scope.withOption(segment, true);
               if (maps != null)
               {
                  // A child scope with no first record is marked locked, which makes the final
                  // lookup fail.
                  updated = !maps.moveNext();
                  ret = new FieldResult(maps, updated, false);
               }

               parentAllowed = false;
            }

            if (this.fieldCache == null)
            {
               this.fieldCache = new ChildList<FieldResult>(false);
            }

            // Null results are cached too, so a missing prefix is not looked up again for the same
            // record.
            this.fieldCache.put(partialPath, ret);
         }

         if (ret == null)
         {
            break;
         }

         scope = ret.getField();
         updated = ret.isLocked();
         currentPos = nextDotPos;
      }

      // Resolve and update field value.
      ArrayAccessor<Object> resolver = new ArrayAccessor<Object>(null);

      // If the field hierarchy has the stop flag, or the field doesn't exist.
      success = updated
         ? false : this.fieldContext.setByName(this.fieldCode, resolver);
      this.fieldOk = success;

      return resolver.get();
   }

   /**
    * Rebuilds a mark field's node and may remove the paragraph holding the mark. That paragraph is
    * a candidate only when bit one is set, or for the end mark when the list manager is not
    * locked. It is removed only if isSafeToRemove agrees.
    */
   private void updateParagraph(
      FieldBase field, FieldNode2 cellMark, boolean isStart)
   {
      Node2 parentNode = cellMark.getParentNode().getParentNode();
      if (parentNode == null)
      {
         // The paragraph is detached.
         return;
      }

      StyledBox par;
      if (!this.options.hasBitOne()
         && (isStart || this.options.isLocked()))
      {
         par = null;
      }
      else
      {
         par = Casts.tryCast(cellMark.getParentNode(), StyledBox.class);
      }

      field.createNode();

      if (par != null && this.isSafeToRemove(par))
      {
         par.remove();
      }
   }

   /**
    * Never removes a paragraph with children. Locked or top-level regions allow any empty
    * paragraph. Otherwise a paragraph that is the parent region's first or last copy is kept while
    * any of that region's held children pass isEmptyContent.
    */
   private boolean isSafeToRemove(StyledBox par)
   {
      if (par.hasChildNodes())
      {
         return false;
      }

      if (this.options.isLocked())
      {
         return true;
      }

      if (this.parentRegion == null)
      {
         return true;
      }

      if (this.parentRegion.firstNode == par)
      {
         // Check for safety of paragraph removal.
         if (anyVisible(this.parentRegion.pendingInserts))
         {
            return false;
         }
      }

      if (this.parentRegion.lastNode == par)
      {
         if (anyVisible(this.parentRegion.pendingRemovals))
         {
            return false;
         }
      }

      return true;
   }

   private boolean shouldEvaluate(FieldBase field)
   {
      // Bit 4 of the flags gates all evaluation; with it clear no field is evaluated.
      int flags = this.options.getFlags();

      if ((flags & (int)(1 << 4)) == 0)
      {
         return false;
      }

      switch (field.getStartToken())
      {
         case 23:
         case 34:
         case 36:
         case 56:
         case 63:
         case 65:
         case 68:
         case 72:
         case 88:
         case 31:
         case 32:
         case 6301:
         case 6302:
            return false;
      }

      // A field that shows no result (no separator) has nothing to evaluate.
      if (Flags.getSeparatorCount(field.getStartToken()) == 0)
      {
         return false;
      }

      // Page-dependent fields are only right after the page layout.
      if (Flags.hasIndent(field.getStartToken()))
      {
         return false;
      }

      return true;
   }

   /**
    * Null-range fields, any field met while the tracker has an open region, and block or inline
    * type 59 fields all get type 2 conversion.
    */
   private boolean needsEvaluation(FieldBase field)
   {
      if (field.isNullRange())
      {
         return true;
      }

      if (this.fieldCollector.hasOpenRegion())
      {
         return true;
      }

      if (field.getStartToken() == 59)
      {
         ImageAnnotation fe = (ImageAnnotation)field;

         if (fe.isBlock() || fe.isInline())
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the image-field view of a field, or null when the field is enabled5 or has no image
    * field. For a deleted image field the value must also evaluate to non-null with fieldOk true.
    */
   private FieldBase resolveField(FieldBase field)
   {
      boolean isNullRange = this.fieldCollector.hasOpenRegion();
      if (field.isEnabled5())
      {
         return null;
      }

      RenderContext4 del = ImageAnnotation.findImageField(field);
      if (del == null)
      {
         return null;
      }

      ImageAnnotation fe = ImageAnnotation.fromField(del);

      if (del.isDeleted())
      {
         // Resolve the merge field value.
         if (this.evaluateField(fe) == null)
         {
            return null;
         }

         if (!this.fieldOk)
         {
            return null;
         }
      }

      return fe;
   }

   /**
    * With an inactive list manager no field gets a result; otherwise the listed tokens always do,
    * and any other field only when resolveField finds its image view.
    */
   private boolean needsResult(FieldBase field)
   {
      if (!this.options.isActive())
      {
         return false;
      }

      switch (field.getStartToken())
      {
         case 59:
         case 68:
         case 75:
         case 93:
         case 94:
         case 41:
         case 42:
         case 43:
         case 44:
            return true;
      }

      return this.resolveField(field) != null;
   }

   /**
    * Records a tracked region as detached when its start mark is the block type 59 field that owns
    * this box; at most one region is added per box.
    */
   private void collectFieldOwner(LayoutBox6 widget)
   {
      FieldBase node = widget.getPage();
      if (node.getStartToken() != 59)
      {
         return;
      }

      ImageAnnotation img = (ImageAnnotation)node;
      if (!img.isBlock())
      {
         return;
      }

      for (MailMergeRegion range : this.fieldCollector.getRegions())
      {
         if (range.startMark != node)
         {
            continue;
         }

         this.detachedMerges.add(range);
         break;
      }
   }

   private void collectRecursive(LayoutBox6 widget)
   {
      // With every tracked region already matched, including when none are tracked, the walk stops
      // early.
      int unmatched = this.fieldCollector.getRegions().getCount()
         - this.detachedMerges.getCount();
      if (unmatched == 0)
      {
         // Every tracked region is already matched.
         return;
      }

      this.collectFieldOwner(widget);

      for (LayoutBox6 child : widget)
      {
         this.collectRecursive(child);
      }
   }

   /**
    * True as soon as any node passes isEmptyContent; false for an empty list.
    */
   private static boolean anyVisible(Iterable<Node2> ranges)
   {
      for (Node2 node : ranges)
      {
         if (NodeUtils2.isEmptyContent(node))
         {
            return true;
         }
      }

      return false;
   }

   private static boolean isEdgeEmpty(FieldNode2 mark)
   {
      Node2 par = mark;
      mark.getNodeType();
      mark.getNodeType();
      // Type 24 marks a start, and that flag picks which direction getAdjacentSibling walks.
      boolean isStart = mark.getNodeType() == 24;

      // True when a sibling passing isEmptyContent is found before the siblings run out.
      do
      {
         par = par.getAdjacentSibling(isStart);
         if (par == null)
         {
            return false;
         }
      }
      while (!NodeUtils2.isEmptyContent(par));

      return true;
   }

   private static boolean isClean(PropertyElement style)
   {
      for (StyledBox box : style.getLayoutHelper())
      {
         if (box.hasChildNodes())
         {
            return false;
         }
      }

      return true;
   }

   private static boolean isEmptyTable(LayoutNode table)
   {
      for (PropertyElement row : table.getStyles())
      {
         if (!isClean(row))
         {
            return false;
         }
      }

      return true;
   }

   private static boolean bothInTable(MailMergeRegion a)
   {
      return a.startNode instanceof LayoutNode
         && a.endNode instanceof LayoutNode;
   }

   private void updateMarks(boolean isStart)
   {
      // Regions without marks have nothing to update.
      if (this.startMark != null)
      {
         this.updateParagraph(
            this.startMark,
            this.startMark.getStartNode(), isStart);
         this.updateParagraph(
            this.endMark,
            this.endMark.getParagraph(), isStart);
      }
   }

   /// <summary>
   /// Creates the conversion options for the field.
   /// </summary>
   private ConvertOptions createResult(FieldBase field,
      int type)
   {
      // Evaluation flag as an int: 1 when shouldEvaluate agrees, else 0.
      int useCache = this.shouldEvaluate(field) ? 1 : 0;

      // Type 2 fields never request a result, whatever needsResult would say.
      boolean shouldUpdate = type != 2
         && this.needsResult(field);

      return new ConvertOptions(
         field, type, shouldUpdate, useCache);
   }

   /// <summary>
   /// Sets the region.
   /// </summary>
   /// <param name="startFld">The start fld.</param>
   /// <param name="endFld">The end fld.</param>
   private void setupRegion(
      FieldBase startFld,
      FieldBase endFld)
   {
      // Null-range marks leave the bounding nodes as they were, possibly unset.
      if (startFld.isNullRange()
         || endFld.isNullRange())
      {
         return;
      }

      // Both marks must sit directly in paragraphs.
      boolean isStartCell = startFld.getStartNode()
         .getParentSkippingMarkers().getNodeType() == 8;
      boolean isEndCell = endFld.getStartNode()
         .getParentSkippingMarkers().getNodeType() == 8;
      if (!isStartCell || !isEndCell)
      {
         throw new IllegalStateException("Mail merge region start and end should be inside paragraphs.");
      }

      StyledBox startCell = (StyledBox)startFld
         .getParagraph().getParentSkippingMarkers();
      StyledBox endCell = (StyledBox)endFld
         .getStartNode().getParentSkippingMarkers();

      ContentNode4 sectionA = startCell
         .getParentSkippingMarkers();
      ContentNode4 sectionB = endCell
         .getParentSkippingMarkers();

      // Marks in different containers are accepted only when both containers are type 7 with the
      // same parent. That common parent then becomes both the start and end node, with no
      // skipping.
      if (sectionA != sectionB)
      {
         if (sectionA.getNodeType() != 7
            || sectionB.getNodeType() != 7
            || sectionA.getParentSkippingMarkers()
               != sectionB.getParentSkippingMarkers())
         {
            // The paragraph parents must be of type 7 and share their parent.
            throw new IllegalStateException(
               StringUtils2.format(
               "Mail merge region '{0}' is badly formed. "
               + "TableStart and TableEnd should be in the same section, "
               + "same table row or same table cell.", this.regionName));
         }
         else
         {
            // Use a single node that holds both paragraphs as the region.
            this.endNode = this.startNode = sectionA
               .getParentSkippingMarkers();
            return;
         }
      }

      // True when a neighbouring sibling of the mark, in the direction set by the mark's type,
      // passes isEmptyContent.
      boolean isStartEdgeEmpty = isEdgeEmpty(startFld.getParagraph());
      boolean isEndEdgeEmpty = isEdgeEmpty(endFld.getStartNode());

      // When neither edge qualifies but the start mark's paragraph immediately follows the end
      // mark's paragraph, both edges are treated as empty.
      if (!isStartEdgeEmpty && !isEndEdgeEmpty
         && startFld.getParagraph()
            .getParentNode().getPreviousSibling()
            == endFld.getStartNode().getParentNode())
      {
         // Adjacent paragraphs: treat both edges as empty.
         isStartEdgeEmpty = true;
         isEndEdgeEmpty = true;
      }

      // Bit one overrides the locked state here.
      boolean isUnlocked = this.options.hasBitOne()
         || !this.options.isLocked();

      // An unlocked region whose edge is not empty starts at the neighbouring sibling; otherwise
      // it starts at the mark's own paragraph.
      this.startNode = isUnlocked && !isStartEdgeEmpty
         ? startCell.getPreviousSibling() : startCell;
      this.endNode = isUnlocked && !isEndEdgeEmpty
         ? endCell.getNextSibling() : endCell;
      this.startSkip = null;
      this.endSkip = null;

      // Skipping applies only when not locked and a bound is the mark's own paragraph.
      if (!this.options.isLocked())
      {
         // Keep the nodes outside the marks out of the region.
         if (startCell == this.startNode)
         {
            this.startSkip = startFld.getStartNode()
               .getNextSibling();
         }

         if (endCell == this.endNode)
         {
            this.endSkip = endFld.getParagraph()
               .getPreviousSibling();
         }

         // Marks in one paragraph bound the region by the siblings next to the marks, not by the
         // paragraph.
         if (startCell == endCell)
         {
            // Both marks are in one paragraph.
            this.startNode =
               startFld.getParagraph().getPreviousSibling();
            this.endNode =
               endFld.getStartNode().getNextSibling();
            this.startSkip = null;
            this.endSkip = null;
         }
      }
   }

   /**
    * evaluateField always sets fieldContext first, so getName is safe even when the name was
    * unresolved. The element is passed to handleEnd, and fieldOk tells the caller whether the
    * value resolved.
    */
   final boolean mergeField(ImageAnnotation el,
      ArrayAccessor<ImageElement> res)
   {
      // Resolve the field value.
      Object value = this.evaluateField(el);

      ImageElement mpe = new ImageElement(
         this.options.getOwner(),
         this.fieldContext.getName(),
         this.getDepth(),
         el, this.fieldCode, el.getAltText(), value,
         toImageDimension(el.getUpperSpan()), toImageDimension(el.getLowerSpan()));

      res.set(mpe);

      // Save the result back.
      this.options.handleEnd(res.get());
      return this.fieldOk;
   }

   /// <summary>
   /// Gets the result index for the current field.
   /// </summary>
   /// <returns>
   /// The index, or -1 if the current scope is not enabled.
   /// </returns>
   final int getResultIndex()
   {
      if (!this.currentScope.isEnabled())
      {
         return -1;
      }

      if (this.resultCache == null)
      {
         this.resultCache = new MergeFieldResolver(
            this.options, this.currentScope);
      }

      return this.resultCache.lookupField(
         this.fieldContext, this.fieldCode, this.fieldOk);
   }

   boolean isComplete()
   {
      return false;
   }

   /**
    * Merges the region for every record of the given scope.
    *
    * @return The number of merged records.
    */
   final int beginField(
      PropertyHost field,
      PropertyHost[] stack,
      boolean isNested)
   {
      this.currentScope = field;
      this.scopes = stack;
      this.nestedEnabled = isNested;
      this.fieldDepth = -1;
      this.finished = false;

      // Chain the parent's listener if there is one.
      PairVisitor handler = this.parentRegion != null
         ? this.parentRegion.fieldListener : null;

      // Built before runUpdate because cloning and the pass use these listeners.
      this.fieldListener = CompositeHandler2.of(
         handler, new BoundaryListener(this));
      this.cloneListener = CompositeHandler2.of(
         handler, this.options.getRegistry());

      this.runUpdate();

      // Cached prefixes belong to this run's scopes and must not leak into a later run.
      this.fieldCache = null;
      this.fieldContext = null;

      return this.fieldDepth + 1;
   }

   /**
    * Same resolution as mergeField, but builds a NamedReference and passes it to handleStart.
    */
   final boolean fillSimpleField(ImageAnnotation el,
      ArrayAccessor<NamedReference> res)
   {
      // Resolve the field value.
      Object value = this.evaluateField(el);

      NamedReference mpe = new NamedReference(
         this.options.getOwner(),
         this.fieldContext.getName(),
         this.getDepth(),
         el, this.fieldCode, el.getAltText(), value);

      res.set(mpe);

      // Save the result back.
      this.options.handleStart(res.get());
      return this.fieldOk;
   }

   @Override
   public final void handle(LayoutBox6 box,
      int bounds)
   {
      // Only nested merges look for detached regions, and only for boxes reported with bounds 3.
      if (!this.nestedEnabled)
      {
         return;
      }

      if (bounds != 3)
      {
         return;
      }

      this.collectRecursive(box);
   }

   /**
    * Decides how the field is converted inside the region.
    *
    * @param field The field.
    * @param isLocked Passed to the region tracker.
    * @return The conversion options: type 1 for a field the tracker takes, 2 for a field that
    * needs evaluation, 0 otherwise.
    */
   @Override
   public final ConvertOptions resolve(FieldBase field,
      boolean isLocked)
   {
      int option;
      MailMergeRegionTracker collector = this.fieldCollector;
      // Every field goes to the tracker first, even when a later branch decides the result.
      boolean collected = collector.processNode(field, isLocked);

      if (collected && isLocked)
      {
         option = 1;
      }
      else if (this.needsEvaluation(field))
      {
         option = 2;
      }
      else
      {
         FieldBase el = this.resolveField(field);
         if (el == null)
         {
            option = 0;
         }
         else
         {
            // The image-field view replaces the field in the options, but the type stays 0.
            field = el;
            option = 0;
         }
      }

      return this.createResult(field, option);
   }

   /**
    * Gets the value the field resolves to inside the region.
    */
   @Override
   public final Object convertValue(FieldBase x)
   {
      if (this.finished)
      {
         return null;
      }

      if (x.getStartToken() == 59)
      {
         return this;
      }

      switch (x.getStartToken())
      {
         case 93:
         case 94:
            return this.currentScope;
      }

      return null;
   }

   /**
    * Builds values for record-control fields. Type 42 moves to the next record when its condition
    * is true, 41 always moves, and 43 drops the copy when true. Type 44 gives the record number,
    * and 75 the number among kept records: the third record with one skipped gives 2 - 1 + 1 = 2.
    */
   @Override
   public final AbstractEncoding createNode(FieldBase fe)
   {
      if (this.finished)
      {
         return null;
      }

      switch (fe.getStartToken())
      {
         case 42:
            AbstractEncoding v = ((NextRecordIfElement)fe).buildSymbolNode();
            // A special result leaves the record unchanged.
            if (!v.isSpecial())
            {
               if (v.asBoolean())
               {
                  // Move to the next record.
                  this.advanceField();
               }
            }

            return v;

         case 41:
            this.advanceField();
            return EmptySingleton.INSTANCE;

         case 44:
            return new IntConstant(this.fieldDepth + 1);

         case 75:
            return new IntConstant(
               this.fieldDepth - this.rebuildCount + 1);

         case 43:
            AbstractEncoding u = ((SkipRecordAction)fe).createSkipAction();
            if (!u.isSpecial())
            {
               if (u.asBoolean())
               {
                  // The current record is dropped.
                  this.needsRebuild = true;
               }
            }

            return u;
      }

      return null;
   }

   @Override
   public final void setMode(int type)
   {
      switch (type)
      {
         case 1:
            this.updateNestedRegions();
            break;
      }
   }

   /// <summary>
   /// Gets the region name.
   /// </summary>
   final String getRegionName()
   {
      return this.regionName;
   }

   /**
    * Removes the region from the document.
    */
   final void finish()
   {
      Node2 footStart = this.startNode.getParentNode();
      Node2 footEnd = this.endNode.getParentNode();

      if (this.startNode.isOutermost())
      {
         return;
      }

      if (this.options.isLocked()
         || this.startNode instanceof LayoutNode)
      {
         this.removeUntilEnd();
      }
      else
      {
         TableRangeRemover.joinWithMode(
            this.startMark.getParagraph(), false,
            this.endMark.getStartNode(), false, 0);
      }

      this.updateMarks(false);
   }

   /**
    * Checks whether both regions can be merged together and share a bound.
    */
   static boolean isMergeCompatible(
      MailMergeRegion a, MailMergeRegion b)
   {
      // True only when the row rule holds and the regions touch at a shared bounding node.
      boolean isShared = canMergeRow(a, b)
         && sharesBounds(a, b);
      return isShared;
   }

   /**
    * Runs the layout pass over one copy with a fresh tracker and detached set. A copy marked for
    * skipping is discarded and removed, and the skip count grows; a kept copy may be registered as
    * a table.
    */
   private void processFieldResult(ArrayList<Node2> nodes, LayoutRoot pageContext)
   {
      this.fieldCollector = new MailMergeRegionTracker();
      this.detachedMerges = new UniqueSet<MailMergeRegion>();
      this.needsRebuild = false;

      pageContext.process(nodes);

      if (this.needsRebuild)
      {
         // Drop the copy inserted for the skipped record.
         pageContext.discard(nodes);
         this.removeRange();
         this.rebuildCount++;
      }
      else
      {
         this.registerTable(nodes);
      }

      // Pending work from this copy is cleared so it does not carry over into the next copy.
      pageContext.getPending().clear();

      // The field-value converter of type 12 fields keeps its renderer between fields; each copy
      // starts it afresh.
      DataLabelHandler cache = (DataLabelHandler)pageContext.getConverters().findByClass(DataLabelHandler.class);
      if (cache != null)
      {
         cache.reset();
      }
   }

   /**
    * The image size of a merge field (points, or a percentage of the image's own size) as the
    * merged image element takes it; an unspecified size stays unset (scale -1).
    */
   private static IndexUtils toImageDimension(MergeFieldImageSize size)
   {
      if (!MergeFieldImageSize.isValid(size))
      {
         // An invalid size, or one that fails to parse, yields an unset dimension.
         return new IndexUtils();
      }
      IndexUtils dim = IndexUtils.parse(Double.toString(size.getValue()),
         size.getUnit() == MergeFieldImageSize.UNIT_PERCENT ? "%" : "");
      return dim != null ? dim : new IndexUtils();
   }

   private void registerTable(ArrayList<Node2> nodes)
   {
      // The first node of each kept copy is recorded as a table; the cast assumes a LayoutNode
      // start makes every copy begin with one.
      if (this.options.hasBitTwentyFour() && this.startNode instanceof LayoutNode)
      {
         if (nodes.size() == 1)
         {
            nodes.get(0);
         }

         Lists.addAndGetIndex(this.blockTables, (LayoutNode)nodes.get(0));
      }
   }

   /**
    * Follows node substitutions made during a copy's pass, so the region's first and last copies
    * and held children keep pointing at the live nodes.
    */
   private static final class BoundaryListener
      implements PairVisitor
   {
      private MailMergeRegion region;

      public BoundaryListener(MailMergeRegion range)
      {
         this.region = range;
      }

      /// <summary>
      /// Tracks the updated nodes.
      /// </summary>
      @Override
      public final void visitPair(Node2 origin, Node2 substitute)
      {
         if (this.region.firstNode == origin)
         {
            this.region.firstNode = substitute;
         }

         if (this.region.lastNode == origin)
         {
            this.region.lastNode = substitute;
         }

         for (int i = 0; i < this.region.pendingInserts.size();
            i++)
         {
            if (this.region.pendingInserts.get(i) == origin)
            {
               this.region.pendingInserts.set(i, substitute);
            }
         }

         for (int i = 0; i < this.region.pendingRemovals.size();
            i++)
         {
            if (this.region.pendingRemovals.get(i) == origin)
            {
               this.region.pendingRemovals.set(i, substitute);
            }
         }
      }
   }

   /**
    * Layout filter for a region's copies: the region's section is always removable, boxes with a
    * type 12 field anywhere below are kept, and skipNested regions hand their fields to the
    * parent's visitor.
    */
   private static final class RegionVisitor
      extends ShapeCleanupFilter
   {
      private MailMergeRegion region;

      RegionVisitor(MailMergeRegion range)
      {
         this.region = range;
      }

      private static boolean hasSectionBreak(LayoutBox6 box)
      {
         // True when this box or any box below it holds a type 12 field.
         FieldBase item = box.getPage();
         if(item.getStartToken() == 12)
         {
            return true;
         }

         for(LayoutBox6 b : box)
         {
            if(hasSectionBreak(b))
            {
               return true;
            }
         }

         return false;
      }

      @Override
      protected final boolean isRemovable(StyledBox n)
      {
         if(this.region.getSection() == n)
         {
            return true;
         }

         return super.isRemovable(n);
      }

      @Override
      protected final boolean shouldKeep(LayoutBox6 el)
      {
         if(RegionVisitor.hasSectionBreak(el))
         {
            return true;
         }

         return super.shouldKeep(el);
      }

      @Override
      protected final boolean processNode(
         LayoutBox6 el)
      {
         if(this.region.skipNested)
         {
            // Hand the field to the parent region's visitor.
            this.region.parentRegion.visitor.addPendingRecord(
               el.getPage());
            // Ignore the children nodes.
            return false;
         }

         return super.processNode(el);
      }
   }

   /**
    * One resolved dotted prefix: the scope it led to, whether that scope had no record (locked),
    * and whether it came from a "Parent" segment.
    */
   private static final class FieldResult
   {
      private boolean locked;
      private boolean parentRef;
      private PropertyHost field;

      FieldResult(PropertyHost field, boolean locked, boolean parentRef)
      {
         this.field = field;
         this.locked = locked;
         this.parentRef = parentRef;
      }

      final boolean isLocked()
      {
         return this.locked;
      }

      final boolean isParentRef()
      {
         return this.parentRef;
      }

      final PropertyHost getField()
      {
         return this.field;
      }
   }
}
