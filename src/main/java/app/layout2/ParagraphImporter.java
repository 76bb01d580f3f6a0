package app.layout2;

import app.core.IntFormat;
import app.core.Buffer2;
import app.core.Casts;
import app.core.CodePoints;
import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import java.util.Iterator;

final class ParagraphImporter {
   // Element and attribute names; the switch statements below dispatch on their indexes.
   private static final StringIndexMap2 attributeNames = new StringIndexMap2("", "s", "tab", "line-break", "script", "span", "note", "annotation", "bookmark", "bookmark-start", "bookmark-end", "ruby", "change", "change-start", "change-end", "name", "ruby-text", "ruby-base", "note-citation", "note-body", "p", "h", "list", "table", "section", "soft-page-break", "numbered-paragraph", "caption-point-x", "caption-point-y", "class-names", "corner-radius", "id", "layer", "style-name", "text-style-name", "transform", "z-index", "display", "height", "width", "x", "y", "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number", "anchor-type", "creator", "date", "date-string");

   // Moves the leading characters of the paragraph into a separate drop cap paragraph placed before it.
   private static void applyDropCap(StyledBox paragraph, ShapeState style) {
      if (canApplyDropCap(paragraph, style)) {
         StyledBox dropCap = (StyledBox)paragraph.copy(false);
         paragraph.getParentNode().insertBefore(dropCap, paragraph);
         int remaining;
         if (style.getDropCapLength() > 1) {
            remaining = style.getDropCapLength();
         } else {
            remaining = 1;
         }

         if (style.isDropCapWholeWord()) {
            RegexMatcher word = new Pattern2("\\w+").match(paragraph.getText());
            if (word.isFound()) {
               remaining = word.length();
            }
         }

         int index = 0;
         while (index < paragraph.getRuns().getCount() && remaining > 0) {
            TextRun2 run = paragraph.getRuns().get(index);
            TextRun2 copy = (TextRun2)run.copy(true);
            String text = run.getText();
            if (remaining >= text.length()) {
               run.remove();
               remaining -= text.length();
            } else {
               copy.setText(copy.getText().substring(0, remaining));
               run.setText(text.substring(remaining));
               ++index;
               remaining = 0;
            }

            dropCap.getRuns().add(copy);
         }

         dropCap.getProps().setValue2(1440, 1);
         dropCap.getProps().setValue2(1340, 2);
         if (paragraph.hasChildNodes()) {
            paragraph.getProps().delete(1450);
         } else {
            paragraph.remove();
         }
      }

   }

   private static void applyDefaultStyle(StyledBox paragraph, String elementName, ListLevelRule style) {
      boolean hasStyle;
      if (style != null) {
         hasStyle = true;
      } else {
         hasStyle = false;
      }

      if (hasStyle) {
         if (style.getContentStyle() != null) {
            if ("p".equals(elementName) || "h".equals(elementName)) {
               paragraph.setStyleProps(style.getContentStyle());
            }
         }
      }
   }

   private static void copyMissingEntries(TabList source, TabList target) {
      if (source != null) {
         if (target != null) {
            for (int index = 0; index < source.getCount(); ++index) {
               if (target.findByPosition(source.get(index).getPosition()) == null) {
                  TabStop copy = source.get(index).copy();
                  copy.setAlignment(7);
                  target.add(copy);
               }
            }
         }
      }
   }

   private static void applyBorderIfSet(ListLevelRule style, RunSource runProps) {
      if (style != null) {
         if (style.isFlagSet()) {
            runProps.delete(160);
         }
      }

   }

   private static void addAnnotation(OdtImportContext context, StyledBox paragraph, RunSource runProps) {
      checkAnnotationAttributes(context);
      paragraph.appendChild(buildAnnotation(context, runProps));
   }

   private static void importSpan(OdtImportContext context, StyledBox paragraph, RunSource runProps, ContentNode4 parent) {
      String savedStyleName = context.getStyleName();
      ValueReader reader = context.getCurrentElement();

      while(reader.nextAttribute()) {
         if (!context.parseStyleNameAttr(reader)) {
            if ("class-names".equals(reader.getLocalName())) {
               context.reportUnsupportedNode(256, false, "span");
            }
         }
      }

      importElement(context, paragraph, "span", runProps, parent);
      context.setStyleName(savedStyleName);
   }

   private static void readNoteChildren(OdtImportContext context, StyledBox paragraph, RunSource runProps, Footnote note) {
      TokenReader reader = context.getCurrentElement();

      while(reader.readChildOf("note")) {
         int index = attributeNames.indexOf(reader.getLocalName());
         switch(index) {
         case 18:
            String label = reader.getAttribute("label", null);
            if (label != null) {
               note.setNumbered(false);
               note.setText(label);
            }
            break;
         case 19:
            context.setInsideDrawing(true);
            importStyledBlock(context, paragraph, "note-body", runProps, note);
            context.setInsideDrawing(false);
            break;
         default:
            reader.skipElement();
         }
      }

   }

   private static void importNote(OdtImportContext context, StyledBox paragraph, RunSource runProps, RunSource noteProps) {
      Footnote note = createNote(context, noteProps);
      readNoteChildren(context, paragraph, runProps, note);
      if (note.getFirstParagraph() != null) {
         appendNoteContent(context, noteProps, note);
      }

      paragraph.appendChild(note);
   }

   private static void importRuby(OdtImportContext context, StyledBox paragraph, RunSource runProps, RunSource baseProps, ContentNode4 parent) {
      TextRun2 rubyRun = new TextRun2(context.getDocument(), "", (RunSource)runProps.copyResolved());
      paragraph.appendChild(rubyRun);
      TextRunPair ruby = new TextRunPair();
      rubyRun.getRunProps().setValue2(885, ruby);
      TokenReader reader = context.getCurrentElement();
      String styleName = reader.getAttribute("style-name", null);
      NodeState rubyStyle = Casts.tryCast(context.getStyleContainer().findRuleAny(styleName, "ruby"), NodeState.class);
      if (rubyStyle != null) {
         ruby.startMark = rubyStyle.getDepth();
      }

      while(reader.readChildOf("ruby")) {
         int index = attributeNames.indexOf(context.getCurrentElement().getLocalName());
         switch(index) {
         case 16:
            applyRubyTextStyle(context, ruby);
            break;
         case 17:
            StyledBox base = new StyledBox(context.getDocument());
            importElement(context, base, reader.getLocalName(), baseProps, parent);
            ruby.getRightText().add(new CacheKey());
            ruby.getRightText().lastEntry().key = StringUtils2.stripTrailingChar(base.getText(), '\r');
            break;
         default:
            context.getCurrentElement().skipElement();
         }
      }

   }

   private static void appendText(OdtImportContext context, StyledBox paragraph, RunSource runProps, String text, ElementNode charStyle) {
      if (isNewParagraph(context, paragraph)) {
         applyCharacterFlags(runProps, text);
         paragraph.getRuns().add(createTextNode(context, runProps, text, charStyle));
         context.setHasLineBreaks(false);
      } else {
         TextRun2 lastRun = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
         applyCharacterFlags(lastRun.getRunProps(), text);
         lastRun.setText(StringUtils2.format("{0}{1}", lastRun.getText(), text));
      }

   }

   private static void applySectionSettings(OdtImportContext context, StyledBox paragraph, ShapeState style) {
      FieldResult header = paragraph.getHeader();
      if (header != null) {
         if (paragraph == header.getBody().getFirstParagraph()) {
            ColumnInfo settings = header.getSettings();
            if (StringUtils3.isNotEmpty(style.getShapeName())) {
               settings.setValue2(2200, NumberFormatHelper.parseIntSafe(style.getShapeName()));
               settings.setValue2(2050, Boolean.TRUE);
            }

            if (header.getHeadersFooters().getCount() == 0) {
               Iterator<ContentBlock> iterator = ContentDispatcher.lookupStyle(context.getListContext(), style.getMasterPageName()).getOwner().getHeadersFooters().iterator();

               while(iterator.hasNext()) {
                  ContentBlock block = iterator.next();
                  header.getHeadersFooters().add(block.copy(true));
               }
            }

            if (style.getZOrder() > 0) {
               if (settings.getBottomPadding() != 2) {
                  settings.setValue2(2180, style.getZOrder());
                  settings.setValue2(2110, 1);
                  paragraph.getProps().setValue2(1130, Boolean.FALSE);
               }
            }
         }
      }

   }

   private static void applyListLevel(OdtImportContext context, StyledBox paragraph, ExtendedStyleState listStyle, boolean apply) {
      DocumentProperties props = paragraph.getProps();
      int pageNumber = context.getPageNumber();
      if (apply) {
         Element list = listStyle.getCurrent();
         boolean isOutline = false;
         if ("Outline".equals(listStyle.getName())) {
            isOutline = true;
         }

         if (!isOutline && !context.hasWatermarkFlag() && listStyle.isListStyle()) {
            if (list.getOwnerScope().get(pageNumber).getKind() != 23) {
               list = context.getDocument().getLists().createList(1);
               list.setRank(listStyle.getCurrent().getRank());
               ListFormat2 level = new ListFormat2(context.getDocument(), pageNumber);
               level.startValue = 1;
               level.hasBold = true;
               list.getItemSet().add(level);
            }
         }

         int levelIndex;
         if (isOutline) {
            levelIndex = context.getSectionIndex();
         } else {
            levelIndex = pageNumber;
         }

         props.setSpacingA(list.getPosition());
         props.setDateCode(levelIndex);
         listStyle.markFlag(true);
      } else {
         props.setBorderA(listStyle.getCurrent().getOwnerScope().getClamped(pageNumber).getSpacing().getBorderA());
      }

   }

   static void importElement(OdtImportContext context, StyledBox paragraph, String elementName, RunSource baseProps, ContentNode4 parent) {
      String family;
      if ("span".equals(elementName)) {
         family = "text";
      } else {
         family = "paragraph";
      }

      ListLevelRule style = findStyle(context, context.getStyleName(), family);
      RunSource runProps = copyStyle(baseProps, style);
      runProps.delete(830);
      ElementNode charStyle = findTextStyle(context, style, family);
      applyBorderIfSet(style, runProps);
      context.setHasLineBreaks(true);

      while(context.getCurrentElement().readChildOf(elementName, 7)) {
         importChild(context, paragraph, elementName, runProps, parent, runProps, charStyle);
      }

      applyDefaultStyle(paragraph, elementName, style);
   }

   private static void importChild(OdtImportContext context, StyledBox paragraph, String elementName, RunSource parentProps, ContentNode4 parent, RunSource runProps, ElementNode charStyle) {
      TokenReader reader = context.getCurrentElement();
      if (OdtImportContext.dispatchElement(context, paragraph, runProps, charStyle, elementName)) {
         context.setHasLineBreaks(true);
      } else {
         int index = attributeNames.indexOf(reader.getLocalName());
         switch(index) {
         case 0:
            importSpaces(context, paragraph, runProps, charStyle);
            break;
         case 1:
            importLineBreak(context, paragraph, runProps, charStyle);
            break;
         case 2:
            importTab(context, paragraph, runProps, charStyle);
            break;
         case 3:
            appendText(context, paragraph, runProps, ControlChars.charVt, charStyle);
            break;
         case 4:
            importScript(context, paragraph);
            break;
         case 5:
            importSpan(context, paragraph, parentProps, parent);
            context.setHasLineBreaks(true);
            break;
         case 6:
            importNote(context, paragraph, runProps, parentProps);
            context.setHasLineBreaks(true);
            break;
         case 7:
            addAnnotation(context, paragraph, runProps);
            context.setHasLineBreaks(true);
            break;
         case 8:
            importBookmark(context, paragraph);
            break;
         case 9:
            NamedElement bookmarkStart = importBookmarkStart(context, paragraph);
            context.getPendingNames().add(bookmarkStart.getName());
            break;
         case 10:
            importBookmarkEnd(context, paragraph);
            break;
         case 11:
            importRuby(context, paragraph, runProps, parentProps, parent);
            break;
         case 12:
            ChangeIdHandler.applyChange(context, paragraph);
            break;
         case 13:
            ChangeIdHandler.addChange(context);
            break;
         case 14:
            ChangeIdHandler.removeChange(context);
            break;
         default:
            if (FieldImporter.importField(context, paragraph, runProps, charStyle, parentProps, parent)) {
               context.setHasLineBreaks(true);
            } else {
               context.reportUnsupportedNode(1, true, elementName);
               importElement(context, paragraph, reader.getLocalName(), runProps, parent);
            }
         }
      }

   }

   private static void appendNoteContent(OdtImportContext context, RunSource runProps, Footnote note) {
      TextRunBase2 run;
      if (note.isNumbered()) {
         run = new Shape(context.getDocument(), '\u0002', (RunSource)runProps.copyResolved());
      } else {
         run = new TextRun2(context.getDocument(), note.getText(), (RunSource)runProps.copyResolved());
      }

      run.getRunProps().setStyleId(note.getProperties().getStyleId());
      note.getFirstParagraph().insertBefore(run, note.getFirstParagraph().getFirstChild());
   }

   private static void applyRubyTextStyle(OdtImportContext context, TextRunPair ruby) {
      TokenReader reader = context.getCurrentElement();
      String styleName = reader.getAttribute("style-name", null);
      ListLevelRule style = Casts.tryCast(context.getStyleContainer().findRuleAny(styleName, "text"), ListLevelRule.class);
      ruby.getLeftText().add(new CacheKey());
      if (style != null) {
         if (style.getContentStyle() != null) {
            ruby.getLeftText().lastEntry().data = (RunSource)style.getContentStyle().copyResolved();
         }
      }

      ruby.getLeftText().lastEntry().key = reader.readText();
   }

   static void applyParagraphSettings(OdtImportContext context, ShapeState style, StyledBox paragraph) {
      applyLeadingSpace(context, paragraph, style);
      DocumentNode2 document = context.getDocument();
      if (style == null) {
         String styleName = context.getStyleName();
         if (styleName != null) {
            ElementNode namedStyle = document.getAttachments().getByName(styleName);
            if (namedStyle != null) {
               paragraph.getMetrics().setStyle(namedStyle);
            }
         }
      } else {
         if (style.getParagraphProps() != null) {
            paragraph.setProps((DocumentProperties)style.getParagraphProps().deepClone());
         }

         if (StringUtils3.isNotEmpty(style.getParentName())) {
            ElementNode linkedStyle = document.getAttachments().getByName(style.getParentName());
            if (linkedStyle != null) {
               paragraph.getProps().setStyleId(linkedStyle.getStyleId());
               copyMissingEntries(paragraph.getMetrics().getStyle().getParagraphProps().getTabStops(), paragraph.getProps().getTabStops());
            }
         }

         if (paragraph.hasRootParent()) {
            if (style.getShapeSetting() != 0) {
               paragraph.getParentCell().getProperties().setValue(3050, style.getShapeSetting());
            }
         }

         applySectionSettings(context, paragraph, style);
      }

      applyDropCap(paragraph, style);
   }

   private static void readNameAttributes(OdtImportContext context, NamedElement element) {
      TokenReader reader = context.getCurrentElement();
      String elementName = reader.getQualifiedName();

      while(reader.nextAttribute()) {
         if (attributeNames.indexOf(reader.getLocalName()) != 15) {
            context.reportUnsupportedDetail(256, false, elementName, reader.getQualifiedName());
         } else {
            element.setName(reader.getValue());
         }
      }

   }

   static void importParagraph(OdtImportContext context, String elementName, ContentNode4 parent) {
      StyledBox paragraph = getOrCreateParagraph(context, parent);
      addRevisionNodes(context, paragraph);
      importElementAttributes(context, paragraph);
      ShapeState style = (ShapeState)context.getStyleContainer().lookupScoped(context.getStyleName(), "paragraph", context.isFirstPageFlag(), true);
      RunSource runProps;
      if (style == null) {
         runProps = null;
      } else {
         runProps = style.getContentStyle();
      }

      // The element is read again from a converted copy of its XML; the original reader is restored afterwards.
      ValueReader savedReader = context.getCurrentElement();
      context.getCurrentElement().moveToElement();
      String xml = context.getCurrentElement().readOuterXml();
      xml = TextParagraphConverter.convertText(xml);
      Buffer2 buffer = new Buffer2(TextEncoding.utf8().encode(xml));
      context.setCurrentElement(new ValueReader(buffer));
      importElement(context, paragraph, elementName, runProps, parent);
      context.setCurrentElement(savedReader);
      applyParagraphSettings(context, style, paragraph);
      applyWrapAdjustment(paragraph);
      applyTextAlignment(style, paragraph);
   }

   static void importBlock(OdtImportContext context, String elementName, String parentName, ContentNode4 parent, ExtendedStyleState listStyle, boolean apply) {
      importParagraph(context, elementName, parent);
      if (hasListStyle(context, parentName, listStyle)) {
         applyListLevel(context, (StyledBox)parent.getLastChild(), listStyle, apply);
      }

   }

   private static void applyTextAlignment(ShapeState style, StyledBox paragraph) {
      if (style != null) {
         if (style.hasAutoWidth()) {
            int width;
            if (paragraph.getRuns().getCount() == 1) {
               width = paragraph.getFirstRun().getHelper().getWidth();
            } else {
               width = paragraph.createRenderer().getWidth();
            }

            paragraph.getProps().setWidth(CoordinateCodec.convert(width));
         }
      }

   }

   static void applyWrapAdjustment(StyledBox paragraph) {
      if (paragraph.hasRootParent()) {
         // Text direction 3 (btLr): the cell's vertical alignment and the paragraph's alignment swap roles.
         if (paragraph.getParentCell().getProperties().getOrientation() == 3) {
            ShapeProps shapeProps = paragraph.getParentCell().getProperties();
            int side = shapeProps.getStyleF();
            DocumentProperties props = paragraph.getProps();
            int alignment = props.getBorderA();
            if (side == 2) {
               if (alignment == 0) {
                  shapeProps.setStyleF(0);
               } else if (alignment == 2) {
                  props.setBorderA(0);
               } else if (alignment == 1) {
                  props.setBorderA(0);
                  shapeProps.setStyleF(1);
               }
            } else if (alignment == 0) {
               props.setBorderA(2);
            } else if (alignment == 2) {
               shapeProps.setStyleF(2);
            } else if (alignment == 1) {
               props.setBorderA(2);
               shapeProps.setStyleF(1);
            }
         }
      }

   }

   private static void checkAnnotationAttributes(OdtImportContext context) {
      TokenReader reader = context.getCurrentElement();

      while(reader.nextAttribute()) {
         int index = attributeNames.indexOf(reader.getLocalName());
         switch(index) {
         case 15:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
            context.reportUnsupportedNode(256, false, "office:annotation");
            break;
         default:
            context.reportUnexpectedAttribute("office:annotation", reader.getLocalName());
         }
      }

   }

   private static String mapStyleFamily(String elementName) {
      return "span".equals(elementName) ? "text" : "paragraph";
   }

   private static void importSpaces(OdtImportContext context, StyledBox paragraph, RunSource runProps, ElementNode charStyle) {
      // Non-breaking and soft hyphens are stored as internal control characters.
      String text = StringUtils2.replaceChar(context.getCurrentElement().getValue(), '\u2011', '\u001e');
      text = StringUtils2.replaceChar(text, '\u00ad', '\u001f');
      if (StringUtils3.isNotEmpty(text)) {
         appendText(context, paragraph, runProps, text, charStyle);
      }

   }

   private static void importTab(OdtImportContext context, StyledBox paragraph, RunSource runProps, ElementNode charStyle) {
      appendText(context, paragraph, runProps, ControlChars.charTab, charStyle);
      TokenReader reader = context.getCurrentElement();

      while(reader.nextAttribute()) {
         if ("tab-ref".equals(reader.getLocalName())) {
            context.reportUnsupportedNode(256, false, "text:tab");
            break;
         }
      }

   }

   private static void importLineBreak(OdtImportContext context, StyledBox paragraph, RunSource runProps, ElementNode charStyle) {
      TokenReader reader = context.getCurrentElement();
      String spaces = ControlChars.charSpace;

      while(reader.nextAttribute()) {
         if ("c".equals(reader.getLocalName())) {
            spaces = StringUtils2.repeat(' ', reader.getIntValue());
         }
      }

      appendText(context, paragraph, runProps, spaces, charStyle);
   }

   private static boolean isNewParagraph(OdtImportContext context, StyledBox paragraph) {
      boolean result;
      if (!context.hasLineBreaksFlag()) {
         if (paragraph.getRuns().getCount() != 0) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   private static void importScript(OdtImportContext context, StyledBox paragraph) {
      TokenReader reader = context.getCurrentElement();
      ChartPart script = new ChartPart(context.getDocument());
      script.setLanguage("text/javascript");

      while(reader.readChildOf("script", 7)) {
         script.setScriptText(StringUtils2.format("{0}{1}", script.getScriptText(), reader.getValue()));
      }

      script.getAttributes().setAttr(952, Boolean.TRUE);
      paragraph.appendChild(script);
   }

   private static void importBookmark(OdtImportContext context, StyledBox paragraph) {
      NamedElement bookmarkStart = importBookmarkStart(context, paragraph);
      paragraph.appendChild(new NamedOption2(context.getDocument(), bookmarkStart.getName()));
   }

   private static void importBookmarkEnd(OdtImportContext context, StyledBox paragraph) {
      NamedOption2 bookmarkEnd = new NamedOption2(context.getDocument());
      readNameAttributes(context, bookmarkEnd);
      if (context.getPendingNames().contains(bookmarkEnd.getName())) {
         paragraph.appendChild(bookmarkEnd);
         context.setHasLineBreaks(true);
         context.getPendingNames().remove(bookmarkEnd.getName());
      }

   }

   private static NamedElement importBookmarkStart(OdtImportContext context, StyledBox paragraph) {
      BookmarkField bookmarkStart = new BookmarkField(context.getDocument());
      readNameAttributes(context, bookmarkStart);
      paragraph.appendChild(bookmarkStart);
      context.setHasLineBreaks(true);
      return bookmarkStart;
   }

   private static void applyCharacterFlags(RunSource runProps, String text) {
      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         if (CodePoints.isThai(ch)) {
            if (runProps.get(340) == null) {
               runProps.setValue2(340, 1054);
            }
         }

         if (OdfStyleUtil.isSpacingType(ch)) {
            if (runProps.getScriptFlag() != BoolExpr.TRUE) {
               runProps.setScriptFlag(BoolExpr.TRUE);
            }
         }
      }

   }

   private static void importHeading(OdtImportContext context, StyledBox paragraph) {
      TokenReader reader = context.getCurrentElement();
      reader.moveToElement();

      while(true) {
         String name;
         do {
            if (!reader.nextAttribute()) {
               return;
            }

            name = reader.getLocalName();
            if ("outline-level".equals(reader.getLocalName()) && StringUtils3.isNotEmpty(reader.getValue())) {
               int level = NumberFormatHelper.parseIntSafe(reader.getValue());
               paragraph.getProps().setValue2(1000, level);
               context.setSectionIndex(level - 1);
               ExtendedStyleState outlineStyle = Casts.tryCast(context.getStyleContainer().findRuleAny("Outline", null), ExtendedStyleState.class);
               if (outlineStyle != null) {
                  applyListLevel(context, paragraph, outlineStyle, true);
               }
            }
         } while(!"is-list-header".equals(name) && !"restart-numbering".equals(name) && !"start-value".equals(name));

         context.reportUnsupportedNode(256, false, "text:h");
      }
   }

   static void importElementAttributes(OdtImportContext context, StyledBox paragraph) {
      TokenReader reader = context.getCurrentElement();
      context.setStyleName(null);
      String qualifiedName = StringUtils2.format("{0}:{1}", reader.getPrefix(), reader.getLocalName());

      while(reader.nextAttribute()) {
         String name = reader.getLocalName();
         if ("class-names".equals(name) || "cond-style-name".equals(name) || "id".equals(name)) {
            context.reportUnsupportedNode(256, false, qualifiedName);
         }

         context.parseStyleNameAttr(context.getCurrentElement());
      }

      if ("text:h".equals(qualifiedName)) {
         importHeading(context, paragraph);
      }

   }

   private static boolean needsSeparator(StyledBox paragraph, ShapeState style) {
      if (style.isLockPosition()) {
         FieldResult header = paragraph.getHeader();
         boolean separator = true;
         boolean outsideFirstParagraph;
         if (header != null) {
            outsideFirstParagraph = paragraph != header.getBody().getFirstParagraph();
         } else {
            outsideFirstParagraph = false;
         }

         if (!outsideFirstParagraph && !paragraph.hasRootParent()) {
            separator = false;
         }

         return separator;
      } else {
         return false;
      }
   }

   private static boolean hasListStyle(OdtImportContext context, String parentName, ExtendedStyleState listStyle) {
      if (listStyle != null) {
         if (!"list-header".equals(parentName)) {
            if (context.isWatermark()) {
               return true;
            }
         }
      }

      return false;
   }

   private static Comment buildAnnotation(OdtImportContext context, RunSource runProps) {
      TokenReader reader = context.getCurrentElement();
      Comment comment = new Comment(context.getDocument(), runProps);

      while(reader.readChildOf("annotation")) {
         int index = attributeNames.indexOf(context.getCurrentElement().getLocalName());
         switch(index) {
         case 20:
            importParagraph(context, reader.getLocalName(), comment);
            break;
         case 21:
         default:
            context.getCurrentElement().skipElement();
            break;
         case 22:
            ListReader3.readListBlock(context, comment, null);
            break;
         case 48:
            comment.setAuthor(reader.readText());
            if (StringUtils3.isNotEmpty(comment.getAuthor())) {
               comment.setInitial(comment.getAuthor().substring(0, 1).toUpperCase());
            }
            break;
         case 49:
            comment.setDate(IntFormat.parseDateFlagless(reader.readText()));
            break;
         case 50:
            context.reportUnsupportedNode(1, true, "office:annotation");
         }
      }

      return comment;
   }

   private static ListLevelRule findStyle(OdtImportContext context, String styleName, String family) {
      ListLevelRule style = (ListLevelRule)context.getStyleContainer().lookupScoped(styleName, family, context.isFirstPageFlag(), true);
      if (style == null) {
         style = (ListLevelRule)context.getStyleContainer().lookupScoped(styleName, family, false, false);
      }

      return style;
   }

   private static void addRevisionNodes(OdtImportContext context, StyledBox paragraph) {
      TextRecord record = context.getCurrentList();
      if (record != null) {
         if (!record.isDone()) {
            Document document = context.getDocument();
            paragraph.insertBefore(new GroupNode2(document, new RunSource(), record.getCount()), paragraph.getFirstChild());
            Node2 textNode = paragraph.insertAfter(new TextRun2(document, record.getGroup(), new RunSource()), paragraph.getFirstChild());
            Node2 separatorNode = paragraph.insertAfter(new ElementNode2(document, new RunSource(), record.getCount()), textNode);
            if (record.isFlagged()) {
               paragraph.insertAfter(new FlaggedShape(document, new RunSource(), record.getCount(), true), separatorNode);
            }

            record.markDone();
         }
      }

   }

   private static void applyLeadingSpace(OdtImportContext context, StyledBox paragraph, ShapeState style) {
      if (context.hasHeaderFlag()) {
         paragraph.getProps().setValue2(1060, Boolean.TRUE);
         context.setHasHeader(false);
      }

      context.setHasHeader(style != null && style.isHidden());
      if (style != null) {
         boolean separator = needsSeparator(paragraph, style);
         if (paragraph.getRuns().getCount() > 0) {
            if (separator) {
               TextRun2 firstRun = paragraph.getFirstRun();
               firstRun.setText(StringUtils2.format("{0}{1}", ControlChars.charSo, paragraph.getFirstRun().getText()));
            }

            if (style.isLockAspect()) {
               TextRun2 lastRun = paragraph.getRuns().get(paragraph.getRuns().getCount() - 1);
               lastRun.setText(StringUtils2.format("{0}{1}", lastRun.getText(), ControlChars.charSo));
            }
         } else if (separator || style.isLockAspect()) {
            paragraph.getRuns().add(new TextRun2(context.getDocument(), ControlChars.charSo));
         }
      }
   }

   private static void importStyledBlock(OdtImportContext context, StyledBox paragraph, String elementName, RunSource baseProps, ContentNode4 parent) {
      TokenReader reader = context.getCurrentElement();
      String family = mapStyleFamily(elementName);
      ListLevelRule style = findStyle(context, context.getStyleName(), family);
      RunSource runProps = copyStyle(baseProps, style);
      ElementNode charStyle = findTextStyle(context, style, family);
      context.setHasLineBreaks(true);
      StyleEntry3 styleEntry = ContentDispatcher.currentStyleName(context);

      while(reader.readChildOf(elementName)) {
         String childName = reader.getLocalName();
         if (OdfStyleUtil.isIndexName(childName)) {
            if (!TocImporter.importIndex(context, parent, styleEntry, elementName)) {
               context.getCurrentElement().skipElement();
            }
            continue;
         }

         if (OdtImportContext.dispatchElement(context, paragraph, runProps, charStyle, elementName)) {
            context.setHasLineBreaks(true);
            continue;
         }

         int index = attributeNames.indexOf(childName);
         switch(index) {
         case 12:
         case 13:
         case 14:
         case 25:
         case 26:
            context.reportUnsupportedNode(1, true, elementName);
            break;
         case 20:
         case 21:
            importParagraph(context, childName, parent);
            break;
         case 22:
            ListReader3.readListBlock(context, parent, null);
            break;
         case 23:
            TableConverter.convertTable(context, parent);
            break;
         case 24:
            SectionReader2.writeSection(context, styleEntry, paragraph, elementName);
            break;
         default:
            reader.skipElement();
            break;
         }
      }

      applyDefaultStyle(paragraph, elementName, style);
   }

   private static boolean canApplyDropCap(StyledBox paragraph, ShapeState style) {
      boolean result;
      if (paragraph.getProps().containsKey(1450)) {
         if (paragraph.getRuns().getCount() != 0) {
            if (style != null) {
               result = true;
               return result;
            }
         }
      }

      result = false;
      return result;
   }

   private static Footnote createNote(OdtImportContext context, RunSource runProps) {
      TokenReader reader = context.getCurrentElement();
      int noteType = 0;

      while(reader.nextAttribute()) {
         if ("note-class".equals(reader.getLocalName())) {
            if ("endnote".equals(reader.getValue())) {
               noteType = 1;
            }
         } else if ("id".equals(reader.getLocalName())) {
            context.reportUnsupportedNode(256, false, "text:note");
         }
      }

      Footnote note = new Footnote(context.getDocument(), noteType, true, null, (RunSource)runProps.copyResolved());
      runProps.copyAllInto(note.getProperties());
      int styleIdentifier = ChoiceValues.getSecondValue(noteType);
      note.getProperties().setStyleId(context.getDocument().getAttachments().findStyleByIdentifier(styleIdentifier, true).getStyleId());
      return note;
   }

   private static StyledBox getOrCreateParagraph(OdtImportContext context, ContentNode4 parent) {
      StyledBox paragraph;
      if (context.getShapeStack().size() > 0 && parent instanceof HeaderFooterBuilder) {
         paragraph = (StyledBox)context.getShapeStack().get(context.getShapeStack().size() - 1);
         context.getShapeStack().remove(context.getShapeStack().size() - 1);
         if (paragraph.getParentNode() == parent) {
            return paragraph;
         }
      } else {
         paragraph = new StyledBox(context.getDocument());
      }

      parent.appendChild(paragraph);
      return paragraph;
   }

   private static TextRun2 createTextNode(OdtImportContext context, RunSource runProps, String text, ElementNode charStyle) {
      TextRun2 run = new TextRun2(context.getDocument(), text, (RunSource)runProps.copyResolved());
      OdtImportContext.applyParagraphProperties(run, charStyle);
      TrackedChangesReader.emitLastChangeInfo(context, run);
      return run;
   }

   private static ElementNode findTextStyle(OdtImportContext context, ListLevelRule style, String family) {
      if (style != null) {
         if ("text".equals(family)) {
            if (StringUtils3.isNotEmpty(style.getParentName())) {
               return context.getDocument().getAttachments().getByName(style.getParentName());
            }
         }
      }

      return null;
   }

   private static RunSource copyStyle(RunSource baseProps, ListLevelRule style) {
      RunSource result = new RunSource();
      if (style != null && style.getContentStyle() != null) {
         result = style.resolveStyle(baseProps);
      } else if (baseProps != null) {
         result = (RunSource)baseProps.copyResolved();
      }

      return result;
   }
}
