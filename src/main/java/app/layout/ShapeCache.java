/*
 * Keeps lazily created drawing resources for one owner context: two evaluation layers, two formula
 * printers and two path buffers, along with a word of dirty flags. setFlags and addFlags mark bits
 * and set the mode that any resource created later is built with. The printer and path-buffer
 * getters create a resource on first use and then return the same object. clearFlags and
 * invalidate clear bits and dispose or clear the resource groups those bits cover, so a later
 * getter builds a fresh resource.
 */
package app.layout;


class ShapeCache implements ImageAccess {
  private EvalContext layerA;
  private EvalContext layerB;
  private FormulaPrinter bufferA;
  private FormulaPrinter bufferB;
  private ParseContext strokePath;
  private ParseContext strokePathAlt;
  private final Context2 owner;
  /**
   * Passed to each resource when it is created; in modes 1 and 2 new resources are marked not
   * cacheable. Changing it does not rebuild resources that already exist.
   */
  private int mode;
  /**
   * Dirty bits; lastFlags holds the mask from the latest setFlags call.
   */
  private int flags = 0;
  private int lastFlags = 0;

  ShapeCache(Context2 context) {
    owner = context;
  }

  /**
   * When release is true, each group whose bits the mask touches is disposed or cleared and set to
   * null. Then flags and lastFlags both become lastFlags minus the mask, so bits added only
   * through addFlags also leave flags. E.g. lastFlags 0110, flags 1110, mask 0010 gives 0100 for
   * both.
   */
  void invalidate(int mask, boolean release) {
    if (release) {
      if (FlagUtil.intersectsHighBits(mask, 2097153)) {
        if (bufferA != null) {
          bufferA.dispose();
          bufferA = null;
        }

        if (bufferB != null) {
          bufferB.dispose();
          bufferB = null;
        }
      }

      if (FlagUtil.intersectsHighBits(mask, 4194305)) {
        if (strokePath != null) {
          strokePath.clear();
          strokePath = null;
        }

        if (strokePathAlt != null) {
          strokePathAlt.clear();
          strokePathAlt = null;
        }
      }

      if (FlagUtil.intersectsHighBits(mask, 8388609) && layerA != null) {
        layerA.dispose();
        layerA = null;
      }

      if (FlagUtil.hasHighFlag(mask) && layerB != null) {
        layerB.dispose();
        layerB = null;
      }
    }

    flags = lastFlags = ~mask & lastFlags;
  }

  EvalContext getHighlightLayer() {
    if (layerB == null) {
      EvalFlags options = new EvalFlags();
      options.enabled = true;
      options.cached = false;
      layerB = new EvalContext(owner, 1, options);
    } else {
      layerB.clearState();
    }

    return layerB;
  }

  // only the bits above the low 20 are looked at
  boolean isFlagDirty(int mask) {
    return (mask & flags & -1048576) != 0;
  }

  /**
   * An existing layer is kept only if its options match the requested ones, and its state is then
   * cleared; otherwise it is disposed and replaced.
   */
  EvalContext getLayer(EvalFlags options) {
    if (layerA == null) {
      layerA = new EvalContext(owner, 1, options);
      if (mode == 2 || mode == 1) {
        layerA.cacheable = false;
      }
    } else if (layerA.options.matches(options)) {
      layerA.clearState();
    } else {
      layerA.dispose();
      layerA = new EvalContext(owner, 1, options);
      if (mode == 2 || mode == 1) {
        layerA.cacheable = false;
      }
    }

    return layerA;
  }

  int getDirtyFlags() {
    return flags;
  }

  /**
   * A group is released only if the mask touches its bits and the last setFlags mask does not;
   * flags then lose the mask bits, while lastFlags is kept.
   */
  void clearFlags(int mask) {
    if (FlagUtil.intersectsHighBits(mask, 2097153) && !FlagUtil.intersectsHighBits(lastFlags, 2097153)) {
      if (bufferA != null) {
        bufferA.dispose();
        bufferA = null;
      }

      if (bufferB != null) {
        bufferB.dispose();
        bufferB = null;
      }
    }

    if (FlagUtil.intersectsHighBits(mask, 4194305) && !FlagUtil.intersectsHighBits(lastFlags, 4194305)) {
      if (strokePath != null) {
        strokePath.clear();
        strokePath = null;
      }

      if (strokePathAlt != null) {
        strokePathAlt.clear();
        strokePathAlt = null;
      }
    }

    if (FlagUtil.intersectsHighBits(mask, 8388609) && !FlagUtil.intersectsHighBits(lastFlags, 8388609) && layerA != null) {
      layerA.dispose();
      layerA = null;
    }

    if (FlagUtil.hasHighFlag(mask) && !FlagUtil.hasHighFlag(lastFlags) && layerB != null) {
      layerB.dispose();
      layerB = null;
    }

    flags = ~mask & flags;
  }

  FormulaPrinter getBuffer(boolean alternate) {
    if (alternate) {
      if (bufferB == null) {
        bufferB = new FormulaPrinter(owner, mode, true);
        if (mode == 2 || mode == 1) {
          bufferB.cacheable = false;
        }
      }

      return bufferB;
    } else {
      if (bufferA == null) {
        bufferA = new FormulaPrinter(owner, mode, false);
        if (mode == 2 || mode == 1) {
          bufferA.cacheable = false;
        }
      }

      return bufferA;
    }
  }

  /**
   * Unlike addFlags, this also records the mask as lastFlags, which invalidate and clearFlags
   * consult.
   */
  void setFlags(int mask, int newMode) {
    lastFlags = mask;
    flags |= mask;
    mode = newMode;
  }

  ParseContext getPathBuffer(boolean alternate) {
    if (alternate) {
      if (strokePathAlt == null) {
        strokePathAlt = new ParseContext(owner, mode, true);
        if (mode == 2 || mode == 1) {
          strokePathAlt.cacheable = false;
        }
      }

      return strokePathAlt;
    } else {
      if (strokePath == null) {
        strokePath = new ParseContext(owner, mode, false);
        if (mode == 2 || mode == 1) {
          strokePath.cacheable = false;
        }
      }

      return strokePath;
    }
  }

  void addFlags(int mask, int newMode) {
    flags |= mask;
    mode = newMode;
  }

  // checks that all of the requested low 20 bits are set
  boolean hasFlags(int mask) {
    mask &= 1048575;
    return (flags & mask) == mask;
  }
}
