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

/**
 * Records, per font face, the text drawn with it. It also records the first PostScript name per
 * resolved font name. visitM1After creates every map and must run before any other callback.
 */
final class TextSpanHandler extends NodeVisitor9 implements ShapeListener
{
  private Writer2 sink;
  private FontMapper context;
  private StringKeyedMap<EmbeddedFont> rules;
  private HashMap<String, String> uniqueNames;
  private HashMap<String, Integer> nameCounts;
  private HashMap<String, String> classNames;

  TextSpanHandler(final FontMapper context)
  {
    this.context = context;
  }

  /**
   * Each family-and-file pair gets a stable name from its upper-cased file name. Later pairs
   * sharing a file name get "_1", "_2" and so on before the extension.
   */
  private String uniqueName(final FontProgram qf)
  {
    final String format = StringUtils2.format("{0}+{1}", qf.getFamily(), qf.getFileName());
    String s2 = MapUtils.mapGetOrNull(this.uniqueNames, format);
    if (s2 == null)
    {
      final String upperAscii = StringUtils2.toUpperAscii(PathUtils.getFileName(qf.getFileName()));
      // The first pair with a file name gets count 0 and keeps the plain name.
      int n2 = this.nameCounts.containsKey(upperAscii) ? (this.nameCounts.get(upperAscii) + 1) : 0;
      this.nameCounts.put(upperAscii, n2);
      String format2;
      if (n2 != 0)
      {
        format2 = StringUtils2.format("{0}_{1}{2}", PathUtils.stripExtension(upperAscii), n2, PathUtils.getFileExtension(upperAscii));
      }
      else
      {
        format2 = upperAscii;
      }
      MapUtil.add(this.uniqueNames, format, format2);
      s2 = format2;
    }
    return s2;
  }

  private EmbeddedFont getOrCreateRule(final String s, final FontProgram qf)
  {
    // The first PostScript name recorded for s is kept; later ones are ignored.
    if (!this.classNames.containsKey(s))
    {
      MapUtil.add(this.classNames, s, qf.getPsName());
    }
    final String uniqueName = this.uniqueName(qf);
    EmbeddedFont r = MapUtils.getOrNullByName(this.rules, uniqueName);
    if (r == null)
    {
      r = new EmbeddedFont(qf);
      this.rules.put(uniqueName, r);
    }
    return r;
  }

  private void emitText(final CharacterProperties characterProperties, final String value, final int n)
  {
    String lowerAscii;
    if (characterProperties.isOutline() || characterProperties.isItalic())
    {
      lowerAscii = StringUtils2.toUpperAscii(value);
    }
    else
    {
      lowerAscii = value;
    }
    // Only the first resolved name is used as the class key.
    final String s = this.context.resolveNamesForRun(characterProperties, n)[0];
    this.getOrCreateRule(s, this.context.findFontFor(characterProperties, n)).addText(lowerAscii, characterProperties.isShadow());
  }

  @Override
  public final void onFocus(final CharacterProperties characterProperties)
  {
  }

  public final void addRuleProperty(final FontProgram qf, final String s, final boolean b)
  {
    this.getOrCreateRule(qf.getPsName(), qf).addText(s, b);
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
    // Records a non-breaking hyphen under run type 3 so the font's usage includes that glyph.
    this.emitText(characterProperties, "\u2011", 3);
  }

  @Override
  public final void onVisit(final CharacterProperties characterProperties)
  {
    // Same as onOpen but for a soft hyphen.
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

  /**
   * Replaces all collected state, so a second document starts empty.
   */
  @Override
  public final int visitDocumentBefore(final Document document)
  {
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
    if (box.isListItem())
    {
      final ListLabelAttributes h2 = box.getListLabel();
      // Label text is added only when its raw array has elements.
      if (ArrayOps.hasElements(h2.getLabelTextPrimaryRaw()))
        this.sink.write(h2.getLabelTextPrimary(), h2.getAttributeHelper());
    }
    if (box.getListLabel().hasAltText())
    {
      final ListLabelAttributes h3 = box.getListLabel();
      if (ArrayOps.hasElements(h3.getLabelTextAltRaw()))
        this.sink.write(h3.getLabelTextAlt(), h3.getAttributeHelper());
    }
    return 0;
  }

  @Override
  public final int visitTextRun(final TextRun2 textRun2)
  {
    // Empty runs add nothing.
    if (textRun2.getText().length() != 0)
      this.sink.write(textRun2.getText(), textRun2.getHelper());
    return 0;
  }
}
