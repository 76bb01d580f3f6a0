/*
 * Walks a document to collect, per font file, the text that will need each font.
 * visitDocumentBefore creates all maps and a Writer2 built with this object, then text runs and
 * list labels are written to that writer. onAttribute, onOpen and onVisit send text with its
 * character properties to an EmbeddedFont rule keyed by a unique upper-case file name. classNames
 * keeps the first PostScript name seen for each resolved font name.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.EmbeddedFont;
import app.core.FontProgram;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.PathUtils;
import app.core.StringKeyedMap;
import app.core.StringUtils2;

import java.util.HashMap;

final class TextSpanHandler extends NodeVisitor9 implements ShapeListener
{
  private Writer2 sink;
  private FontMapper context;
  /**
   * One rule per unique file name, holding the text gathered for that font.
   */
  private StringKeyedMap<EmbeddedFont> rules;
  /**
   * Maps "family+file" keys to the unique name assigned to them.
   */
  private HashMap<String, String> uniqueNames;
  /**
   * Counts how many distinct keys share each upper-cased file name.
   */
  private HashMap<String, Integer> nameCounts;
  private HashMap<String, String> classNames;

  TextSpanHandler(final FontMapper context)
  {
    this.context = context;
  }

  private String uniqueName(final FontProgram font)
  {
    // The key joins family and file, so one file used under two families gets two unique names.
    final String key = StringUtils2.format("{0}+{1}", font.getFamily(), font.getFileName());
    String name = MapUtils.mapGetOrNull(this.uniqueNames, key);
    if (name == null)
    {
      final String upperAscii = StringUtils2.toUpperAscii(PathUtils.getFileName(font.getFileName()));
      // The first key for a file name gets count 0 and keeps the plain name. The second gets the
      // stem, then "_1", then the extension.
      int count = this.nameCounts.containsKey(upperAscii) ? (this.nameCounts.get(upperAscii) + 1) : 0;
      this.nameCounts.put(upperAscii, count);
      String newName;
      if (count != 0)
      {
        newName = StringUtils2.format("{0}_{1}{2}", PathUtils.stripExtension(upperAscii), count, PathUtils.getFileExtension(upperAscii));
      }
      else
      {
        newName = upperAscii;
      }
      MapUtil.add(this.uniqueNames, key, newName);
      name = newName;
    }
    return name;
  }

  private EmbeddedFont getOrCreateRule(final String s, final FontProgram font)
  {
    // Only the first PostScript name recorded for a resolved name is kept.
    if (!this.classNames.containsKey(s))
    {
      MapUtil.add(this.classNames, s, font.getPsName());
    }
    final String uniqueName = this.uniqueName(font);
    EmbeddedFont rule = MapUtils.getOrNullByName(this.rules, uniqueName);
    if (rule == null)
    {
      rule = new EmbeddedFont(font);
      this.rules.put(uniqueName, rule);
    }
    return rule;
  }

  private void emitText(final CharacterProperties characterProperties, final String value, final int n)
  {
    String text;
    // Outline or italic text is upper-cased in ASCII before it is added to the rule.
    if (characterProperties.isOutline() || characterProperties.isItalic())
    {
      text = StringUtils2.toUpperAscii(value);
    }
    else
    {
      text = value;
    }
    // Only the first resolved name for the run is used as the classNames key.
    final String s = this.context.resolveNamesForRun(characterProperties, n)[0];
    this.getOrCreateRule(s, this.context.findFontFor(characterProperties, n)).addText(text, characterProperties.isShadow());
  }

  @Override
  public final void onFocus(final CharacterProperties characterProperties)
  {
  }

  public final void addRuleProperty(final FontProgram font, final String s, final boolean b)
  {
    // Keys classNames by the font's own PostScript name instead of a resolved run name.
    this.getOrCreateRule(font.getPsName(), font).addText(s, b);
  }

  @Override
  public final void onInsert(final CharacterProperties characterProperties)
  {
  }

  @Override
  public final void onToggle(final CharacterProperties characterProperties, final boolean b)
  {
  }

  @Override
  public final void onSelect(final CharacterProperties characterProperties)
  {
  }

  @Override
  public final void onReset()
  {
  }

  @Override
  public final void onFlush()
  {
  }

  @Override
  public final void onOpen(final CharacterProperties characterProperties)
  {
    // onOpen records a non-breaking hyphen (U+2011) and onVisit a soft hyphen (U+00AD), both with
    // argument 3.
    this.emitText(characterProperties, "\u2011", 3);
  }

  @Override
  public final void onVisit(final CharacterProperties characterProperties)
  {
    this.emitText(characterProperties, "\u00ad", 3);
  }

  @Override
  public final void onAttribute(final CharacterProperties characterProperties, final String s, final int n)
  {
    this.emitText(characterProperties, s, n);
  }

  final HashMap<String, String> getClassNames()
  {
    return this.classNames;
  }

  final StringKeyedMap<EmbeddedFont> getRules()
  {
    return this.rules;
  }

  @Override
  public final void onDone()
  {
  }

  @Override
  public final int visitDocumentBefore(final Document document)
  {
    // All state is rebuilt for each document, so a reused handler starts empty. Callbacks that run
    // before this throw NullPointerException on the null maps.
    this.sink = new Writer2(this, document.getViewSettings(), 1);
    this.rules = new StringKeyedMap<EmbeddedFont>();
    this.uniqueNames = new HashMap<String, String>();
    this.nameCounts = new HashMap<String, Integer>();
    this.classNames = new HashMap<String, String>();
    return 0;
  }

  @Override
  public final int visitStyledBoxAfter(final StyledBox box)
  {
    // The primary label is written only for list items, while the alt label is written whenever
    // hasAltText holds. Both are skipped when their raw text arrays have no elements.
    if (box.isListItem())
    {
      final ListLabelAttributes label = box.getListLabel();
      if (ArrayOps.hasElements(label.getLabelTextPrimaryRaw()))
        this.sink.write(label.getLabelTextPrimary(), label.getAttributeHelper());
    }
    if (box.getListLabel().hasAltText())
    {
      final ListLabelAttributes label = box.getListLabel();
      if (ArrayOps.hasElements(label.getLabelTextAltRaw()))
        this.sink.write(label.getLabelTextAlt(), label.getAttributeHelper());
    }
    return 0;
  }

  @Override
  public final int visitTextRun(final TextRun2 run)
  {
    // Empty runs are skipped.
    if (run.getText().length() != 0)
      this.sink.write(run.getText(), run.getHelper());
    return 0;
  }
}
