/*
 * Text-body layout settings parsed from a string map by applyProperties and read back through
 * getters that translate or validate the stored codes. Anchors, alignments and rotation keep their
 * constructor defaults unless their key is present. The four spacing values are set on every call
 * and stay null until the first one.
 */
package app.layout2;

import app.core.StringKeyedMap;

final class TextBodyProperties
{
  private int autoRotation;
  private int txAnchorVert;
  private ChainLink lineSpaceParagraph;
  private ChainLink lineSpaceChild;
  private ChainLink spaceAfterParagraph;
  private ChainLink spaceAfterChild;
  private int txAnchorHorz;
  private int txAnchorVertCh;
  private int txAnchorHorzCh;
  private int txBlDir;
  private int parTxLTR;
  private int shpTxLTRCh;
  private int lvlPic;

  /**
   * With these defaults, getAnchorVert() gives 1, getAnchorVertChild() gives 0,
   * getBlockDirection() gives 0, and isAnchorHorz() and isBulletLevel() give false.
   */
  public TextBodyProperties()
  {
    autoRotation = 2;
    parTxLTR = 1;
    shpTxLTRCh = 0;
    lvlPic = 2;
    txAnchorHorz = 1;
    txAnchorHorzCh = 1;
    txAnchorVert = 1;
    txAnchorVertCh = 2;

    int k = 0;
    txBlDir = k;
  }

  /**
   * Reverses the order of the three codes: 0 becomes 2, 2 becomes 0 and 1 stays. Any other stored
   * code throws when read.
   */
  private static int toVerticalAnchor(int s)
  {
    switch (s)
    {
      case 0:
        s = 2;
        break;

      case 1:
        s = 1;
        break;

      case 2:
        s = 0;
        break;

      default:
        throw new IllegalStateException("Unexpected vertical text anchor.");
    }

    return s;
  }

  /**
   * Passes 0, 1 and 2 through unchanged and throws for any other code, so a bad parsed alignment
   * surfaces only when its getter is called.
   */
  private static int toTextAlignment(int s)
  {
    switch (s)
    {
      case 0:
        s = 0;
        break;

      case 1:
        s = 1;
        break;

      case 2:
        s = 2;
        break;

      default:
        throw new IllegalStateException("Unexpected text alignment.");
    }

    return s;
  }

  /**
   * Reads a percentage in 0..1000 and returns it as a fraction; a missing or out-of-range value
   * uses dflt. "120" gives 1.2, and an absent lnSpCh gives 90 / 100 = 0.9.
   */
  private static ChainLink readLineSpacing(StringKeyedMap<String> p,
    String key, double dflt)
  {
    double percent = PropertyParser.getDoubleInRange(p, key, dflt, 0.0, 1000.0);

    return new NumberValue(percent / 100);
  }

  public final void applyProperties(StringKeyedMap<String> p)
  {
    if (p.containsKey("autoTxRot"))
    {
      autoRotation = FormatUtil.parseGravity(p.valueOrDefault("autoTxRot", null));
    }

    spaceAfterChild = readLineSpacing(p, "lnSpAfChP", 15);
    spaceAfterParagraph = readLineSpacing(p, "lnSpAfParP", 35);
    lineSpaceChild = readLineSpacing(p, "lnSpCh", 90);
    lineSpaceParagraph = readLineSpacing(p, "lnSpPar", 90);

    if (p.containsKey("parTxLTRAlign"))
    {
      parTxLTR = FormatUtil.parsePosAnchor(p.valueOrDefault("parTxLTRAlign", null));
    }

    if (p.containsKey("parTxRTLAlign"))
    {
      FormatUtil.parsePosAnchor(p.valueOrDefault("parTxRTLAlign", null));
    }

    if (p.containsKey("shpTxLTRAlignCh"))
    {
      shpTxLTRCh = FormatUtil.parsePosAnchor(p.valueOrDefault("shpTxLTRAlignCh", null));
    }

    if (p.containsKey("shpTxRTLAlignCh"))
    {
      FormatUtil.parsePosAnchor(p.valueOrDefault("shpTxRTLAlignCh", null));
    }

    // stBulletLvl can only end up as 1 or 2, because getIntInRange maps absent, non-positive and
    // above-2 values to 2.
    lvlPic = PropertyParser.getIntInRange(p, "stBulletLvl", 2);

    if (p.containsKey("txAnchorHorz"))
    {
      txAnchorHorz = FormatUtil.parseHorzAnchor(p.valueOrDefault("txAnchorHorz", null));
    }

    if (p.containsKey("txAnchorHorzCh"))
    {
      txAnchorHorzCh = FormatUtil.parseHorzAnchor(p.valueOrDefault("txAnchorHorzCh", null));
    }

    if (p.containsKey("txAnchorVert"))
    {
      txAnchorVert = FormatUtil.parseVertAnchor(p.valueOrDefault("txAnchorVert", null));
    }

    if (p.containsKey("txAnchorVertCh"))
    {
      txAnchorVertCh = FormatUtil.parseVertAnchor(p.valueOrDefault("txAnchorVertCh", null));
    }

    if (p.containsKey("txBlDir"))
    {
      txBlDir = FormatUtil.parseOrientation(p.valueOrDefault("txBlDir", null));
    }

    AlignmentHelper.fromProperties(p);
  }

  /**
   * Only 0 and 1 are accepted; any other parsed orientation throws here.
   */
  public final int getBlockDirection()
  {
    int r;

    switch (txBlDir)
    {
      case 0:
        r = 0;
        break;

      case 1:
        r = 1;
        break;

      default:
        throw new IllegalStateException("Unexpected text block direction.");
    }

    return r;
  }

  public final int getAnchorVertChild()
  {
    return toVerticalAnchor(txAnchorVertCh);
  }

  public final int getAnchorVert()
  {
    return toVerticalAnchor(txAnchorVert);
  }

  public final boolean isAnchorHorzChild()
  {
    return txAnchorHorzCh == 0;
  }

  public final boolean isAnchorHorz()
  {
    return txAnchorHorz == 0;
  }

  /**
   * True only when stBulletLvl was given as 1.
   */
  public final boolean isBulletLevel()
  {
    return lvlPic == 1;
  }

  public final int getShapeAlignLtr()
  {
    return toTextAlignment(shpTxLTRCh);
  }

  public final int getParaAlignLtr()
  {
    return toTextAlignment(parTxLTR);
  }

  public final ChainLink getLineSpaceParagraph()
  {
    return lineSpaceParagraph;
  }

  public final ChainLink getLineSpaceChild()
  {
    return lineSpaceChild;
  }

  public final ChainLink getSpaceAfterParagraph()
  {
    return spaceAfterParagraph;
  }

  public final ChainLink getSpaceAfterChild()
  {
    return spaceAfterChild;
  }

  public final int getAutoRotation()
  {
    return autoRotation;
  }
}
