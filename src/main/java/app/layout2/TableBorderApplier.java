/*
 * Rebuilds the property sets of a copied paragraph, run or LayoutNode9 so the target keeps the
 * formatting the source had through its styles. Each build resolves the source's styles into one
 * flat set chosen by flag bits, merges defaults from rowStyle or colStyle, which the constructor
 * fills, copies a few direct keys back from the source, and for a simple table style drops values
 * the imported table style already gives. The copy methods install the result on the target and,
 * for revisions or linked styles, rebuild the revision properties from the revised variant.
 */
package app.layout2;

final class TableBorderApplier {
   /**
    * Paragraph keys copied straight from the source into each rebuilt line set.
    */
   private static int[] ROW_PROPS = new int[]{1580, 1610, 1620, 1630, 1640};
   /**
    * Keys whose existing target values survive: when the target holds any of them, its values are
    * copied onto the new set before that set replaces the old one.
    */
   private static int[] COL_PROPS = new int[]{12, 14, 13, 15, 10010};
   private ElementNode rowStyle;
   private CopyContext context;
   private ElementNode colStyle = ElementNode.createOfType(1);
   /**
    * The default style found in the constructor; removeOverriddenAttrs reads its values to decide
    * which keys to keep.
    */
   private ElementNode lastStyle = null;

   TableBorderApplier(CopyContext context) {
      this.rowStyle = ElementNode.createOfType(1);
      this.context = context;
      // With a default style in getRightRun's collection, both defaults come from it; otherwise
      // they are assembled from getLeftRun's document defaults and its own default style.
      // lastStyle ends as whichever default style was found, or null.
      ElementNode defaultStyle = context.getRightRun().findStyleByIdentifier(0, false);
      if (defaultStyle != null) {
         this.rowStyle.setParagraphProps(defaultStyle.getOrCreateLineSpacing(40));
         this.rowStyle.setRunProps(defaultStyle.getOrCreateProperties(16));
         this.colStyle.setParagraphProps(defaultStyle.getOrCreateLineSpacing(41));
         this.colStyle.setRunProps(defaultStyle.getOrCreateProperties(17));
      } else {
         context.getLeftRun().getRunProps().copyInto(this.rowStyle.getParagraphProps(), true);
         context.getLeftRun().getRunProps().copyInto(this.colStyle.getParagraphProps(), true);
         context.getLeftRun().getParagraphProps().copyInto(this.colStyle.getRunProps(), false);
         defaultStyle = context.getLeftRun().findStyleByIdentifier(0, false);
         if (defaultStyle != null) {
            defaultStyle.getParagraphProps().copyInto(this.rowStyle.getParagraphProps(), false);
            defaultStyle.getParagraphProps().copyInto(this.colStyle.getParagraphProps(), false);
            defaultStyle.getRunProps().copyInto(this.colStyle.getRunProps(), false);
         }
      }

      this.lastStyle = defaultStyle;
   }

   private DocumentProperties lineFormatFor(int flags) {
      // Bit 1 of the callers' flags picks colStyle: 545 and 609 are odd and use it, while 800 is
      // even and uses rowStyle.
      ElementNode style = (flags & 1) != 0 ? this.colStyle : this.rowStyle;
      return style.getParagraphProps();
   }

   private RunSource fillFormatFor(int flags) {
      ElementNode style = (flags & 1) != 0 ? this.colStyle : this.rowStyle;
      return style.getRunProps();
   }

   private RunSource buildCellBorder(StyledBox source, boolean revised) {
      boolean tableStyled;
      if (source.getTableStyle() != null && TableStyleChecks.isSimpleTable(source.getTableStyle(), this.context.getLayer())) {
         tableStyled = true;
      } else {
         tableStyled = false;
      }

      int flags;
      if (!tableStyled) {
         // 609 without a simple table style and 545 with one; bit 8 is added when the style
         // properties have no linked style or the revised set is built.
         flags = 609;
      } else {
         flags = 545;
      }

      if (!source.getStyleProps().hasLinkedStyle() || revised) {
         flags |= 8;
      }

      RunSource style = source.createStyleFor(flags);
      // The theme fonts and colours are carried over only when the two documents' themes differ.
      if (this.context.hasDifferences() || this.context.isDifferent()) {
         this.context.applyTo(style);
      }

      style.mergeFrom(this.fillFormatFor(flags), 50);
      RunSource current = source.getStyleProps();
      if (revised) {
         // The revised variant takes its direct values from the revision properties instead of the
         // current ones.
         current = (RunSource)current.getRevisionInfo().getRevisionProperties();
      }

      current.copyKeys(style, RunSource.spacingIds);
      if (tableStyled) {
         ElementNode tableStyle = this.findStyleOf(source);
         this.removeOverriddenAttrs(style, tableStyle, revised);
      }

      return style;
   }

   private ElementNode findStyleFor(ElementNode source) {
      // A same-named style in the target is reused first; a built-in style is matched or imported
      // from the template, and a custom one is cloned into the target.
      ElementNode found = this.context.getRightRun().findStyleInternal(source.getName(), false);
      if (found != null) {
         return found;
      } else {
         if (!source.isCustom()) {
            StyleCollection styles = this.context.getRightRun();
            ElementNode match;
            if ((match = styles.findMatchingStyle((ElementNode)source)) == null) {
               // The built-in template's style with the same id is imported instead.
               StyleCollection documentStyles = styles.getTemplateCollection();
               found = documentStyles.findStyleByStyleId(source.getStyleId(), false);
               match = styles.importStyleFrom(found);
            }

            return match;
         } else {
            return this.context.getRightRun().cloneStyle(source, this.context);
         }
      }
   }

   private DocumentProperties buildLineBorder(StyledBox source, boolean revised) {
      boolean tableStyled;
      int flags;
      if (source.getTableStyle() != null && TableStyleChecks.isSimpleTable(source.getTableStyle(), this.context.getLayer())) {
         tableStyled = true;
      } else {
         tableStyled = false;
      }

      // Bit 4 marks a simple table style, bit 1 is always set so lineFormatFor returns colStyle's
      // paragraph properties, and bit 16 is added when the properties carry no revision or the
      // revised set is built.
      flags = tableStyled ? 4 : 0;
      flags = flags | 1;
      if (!source.getProps().hasRevision() || revised) {
         flags |= 16;
      }

      DocumentProperties style = source.createStyleWithFlags(flags);
      style.mergeFrom(this.lineFormatFor(flags), 1000);
      // Paragraphs whose parent is an ObjectTable also get applyDefaults on top of the merge.
      if (source.getParentNode() instanceof ObjectTable) {
         style.applyDefaults();
      }

      DocumentProperties current = source.getProps();
      if (revised) {
         current = (DocumentProperties)current.getRevision().getRevisionProperties();
      }

      current.copyKeys(style, ROW_PROPS);
      DocumentCopier.fixLinkedTarget(style, style, this.context);
      if (tableStyled) {
         ElementNode tableStyle = this.findStyleOf(source);
         this.removeOverriddenAttrs(style, tableStyle, revised);
      }

      return style;
   }

   /**
    * The same as buildTableBorder(LayoutNode9, boolean) for a run or note (a TableNode): its run
    * properties, resolved through its character and paragraph styles, against the paragraph that
    * holds it.
    */
   private RunSource buildTableBorder(TableNode node, boolean revised) {
      // 544 when the run properties carry a revision and the current set is built, otherwise 552.
      int flags = node.getRunPr().hasRevision() && !revised ? 544 : 552;
      StyledBox owner = node.getParagraph();
      boolean ownerStyled = owner != null && TableStyleChecks.isSimpleTable(owner, this.context.getLayer());
      // A simple-table paragraph sets bit 1 and uses colStyle defaults; otherwise 256 is added,
      // giving 800 or 808 and the rowStyle defaults.
      flags |= ownerStyled ? 1 : 256;
      boolean tableStyled = ownerStyled && owner.getTableStyle() != null && TableStyleChecks.isSimpleTable(owner.getTableStyle(), this.context.getLayer());
      if (!tableStyled) {
         // Bit 64 marks an owner without a simple table style, including an owner that is not
         // simple itself.
         flags |= 64;
      }

      RunSource style = MergeUtil.createProperties(node, flags);
      // Unlike buildCellBorder, theme differences are applied whatever the context reports.
      this.context.applyTo(style);
      style.mergeFrom(this.fillFormatFor(flags), 50);
      RunSource current = node.getRunPr();
      if (revised) {
         current = (RunSource)current.getRevisionInfo().getRevisionProperties();
      }

      current.copyKeys(style, RunSource.spacingIds);
      if (tableStyled) {
         this.removeOverriddenAttrs(style, this.findStyleOf(owner), revised);
      }

      return style;
   }

   private RunSource buildTableBorder(LayoutNode9 node, boolean revised) {
      int flags;
      if (node.getChild().hasRevision() && !revised) {
         flags = 544;
      } else {
         flags = 552;
      }

      StyledBox owner = node.getOwner();
      boolean ownerStyled;
      if (owner != null && TableStyleChecks.isSimpleTable(owner, this.context.getLayer())) {
         ownerStyled = true;
      } else {
         ownerStyled = false;
      }

      flags |= ownerStyled ? 1 : 256;
      boolean tableStyled;
      if (ownerStyled && owner.getTableStyle() != null && TableStyleChecks.isSimpleTable(owner.getTableStyle(), this.context.getLayer())) {
         tableStyled = true;
      } else {
         tableStyled = false;
      }

      if (!tableStyled) {
         flags |= 64;
      }

      RunSource style = MergeUtil.createProperties(node, flags);
      this.context.applyTo(style);
      style.mergeFrom(this.fillFormatFor(flags), 50);
      RunSource current = node.getChild();
      if (revised) {
         current = (RunSource)current.getRevisionInfo().getRevisionProperties();
      }

      current.copyKeys(style, RunSource.spacingIds);
      if (tableStyled) {
         ElementNode tableStyle = this.findStyleOf(owner);
         this.removeOverriddenAttrs(style, tableStyle, revised);
      }

      return style;
   }

   // Drops attributes whose value equals the one the table style already supplies.
   private void removeOverriddenAttrs(PropertySet4 props, ElementNode style, boolean revised) {
      // No table style means nothing is removed.
      if (style == null) {
         return;
      }

      DocumentNode2 right = this.context.getRight();
      boolean overridable = BorderVisitor.isOverridable(right, (TableStyleNode)style);
      boolean isCellProps = props instanceof RunSource;
      CellProperties styleProps;
      // Run sets are compared with the style's run properties and paragraph sets with its
      // paragraph properties, and the revised build uses the style's revision properties when it
      // has them.
      if (isCellProps) {
         styleProps = style.getRunProps();
      } else {
         styleProps = style.getParagraphProps();
      }

      if (revised && styleProps.hasRevision()) {
         styleProps = styleProps.getRevision().getRevisionProperties();
      }

      ElementNode last = this.lastStyle;
      PropertySet4 defaults = null;
      if (last != null) {
         if (isCellProps) {
            defaults = this.lastStyle.getRunProps();
         } else {
            defaults = this.lastStyle.getParagraphProps();
         }
      }

      // Walks from the last key down, so removeAt never shifts an index still to be visited.
      int index = props.getCount() - 1;

      while(true) {
         while(index >= 0) {
            int key = props.keyAt(index);
            Object styleValue = styleProps.get(key);
            if (styleValue != null) {
               Object defaultValue = null;
               if (defaults != null) {
                  defaultValue = defaults.get(key);
               }

               // A key the default style also sets is kept, unless the table style is overridable
               // and the default holds one of isStyleOverride's values: key 190 with default 24
               // under an overridable style can be removed, but key 190 with default 12 cannot.
               // With no default value, any key that matches the table style is removed.
               boolean keep = defaultValue != null && (!overridable || !isStyleOverride(key, defaultValue));
               if (!keep && styleValue.equals(props.get(key))) {
                  props.removeAt(index);
               }
            }

            --index;
         }

         return;
      }
   }

   /**
    * True for keys 190 and 350 at 24 and for key 1020 at 0; for those keys the value must be an
    * Integer.
    */
   private static boolean isStyleOverride(int key, Object value) {
      switch(key) {
      case 190:
      case 350:
         return (Integer)value == 24;
      case 1020:
         return (Integer)value == 0;
      default:
         return false;
      }
   }

   private ElementNode findStyleOf(StyledBox source) {
      // The source's table style is imported into the target collection; without one the result is
      // null.
      ElementNode style = source.getTableStyle();
      if (style == null) {
         return null;
      } else {
         StyleCollection styles = this.context.getRightRun();
         ElementNode imported = styles.importStyle(this.context, style);
         return imported;
      }
   }

   final void copyBorders(StyledBox source, StyledBox target) {
      // A source paragraph with a revision keeps the target's current properties, maps the
      // source's style under key 1000 when the set is not empty, and refills only the target's
      // revision properties from the revised build.
      if (source.getProps().hasRevision()) {
         if (source.getProps().getCount() != 0) {
            ElementNode style = this.findStyleFor(source.getDocument().getAttachments().findStyleByStyleId(source.getProps().getCellOffset(), false));
            target.getProps().setValue2(1000, style.getStyleId());
         }

         PropertySet4 revisionProps = target.getProps().getRevision().getRevisionProperties();
         revisionProps.clear();
         DocumentProperties lineStyle = this.buildLineBorder(source, true);
         lineStyle.copyAllTo(revisionProps);
         ParagraphStyleSync.markDirty(target);
      } else {
         // Without a revision the rebuilt set replaces the target's properties, carrying over its
         // COL_PROPS values.
         DocumentProperties lineStyle = this.buildLineBorder(source, false);
         if (target.getProps().containsAny(COL_PROPS)) {
            target.getProps().copyKeys(lineStyle, COL_PROPS);
         }

         target.setProps(lineStyle);
      }

      RunSource cellStyle = this.buildCellBorder(source, false);
      if (target.getStyleProps().containsAny(COL_PROPS)) {
         target.getStyleProps().copyKeys(cellStyle, COL_PROPS);
      }

      target.setStyleProps(cellStyle);
      // With a linked style the revision set is cleared, filled from the revised build, then
      // merged with the new current set.
      if (source.getStyleProps().hasLinkedStyle()) {
         PropertySet4 revisionProps = target.getStyleProps().getRevisionInfo().getRevisionProperties();
         revisionProps.clear();
         RunSource revisedStyle = this.buildCellBorder(source, true);
         revisedStyle.copyAllTo(revisionProps);
         revisionProps.mergeFrom(target.getStyleProps());
      }

   }

   /**
    * copyTableBorders for runs and notes (TableNode), which DocumentCopier copies: the run
    * properties of target are rebuilt from source the same way.
    */
   final void copyTableBorders(TableNode source, TableNode target) {
      RunSource style = this.buildTableBorder(source, false);
      if (target.getRunPr().containsAny(COL_PROPS)) {
         target.getRunPr().copyKeys(style, COL_PROPS);
      }

      target.setRunPr(style);
      // The same revision rebuild as in copyBorders, applied to the run properties.
      if (source.getRunPr().hasLinkedStyle()) {
         PropertySet4 revisionProps = target.getRunPr().getRevisionInfo().getRevisionProperties();
         revisionProps.clear();
         RunSource revisedStyle = this.buildTableBorder(source, true);
         revisedStyle.copyAllTo(revisionProps);
         revisionProps.mergeFrom(target.getRunPr());
      }

   }

   final void copyTableBorders(LayoutNode9 source, LayoutNode9 target) {
      RunSource style = this.buildTableBorder(source, false);
      if (target.getChild().containsAny(COL_PROPS)) {
         target.getChild().copyKeys(style, COL_PROPS);
      }

      target.addChild(style);
      if (source.getChild().hasLinkedStyle()) {
         PropertySet4 revisionProps = target.getChild().getRevisionInfo().getRevisionProperties();
         revisionProps.clear();
         RunSource revisedStyle = this.buildTableBorder(source, true);
         revisedStyle.copyAllTo(revisionProps);
         revisionProps.mergeFrom(target.getChild());
      }

   }
}
