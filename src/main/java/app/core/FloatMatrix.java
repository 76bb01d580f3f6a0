/*
 * Holds a 2D affine transform as six floats: a point (x, y) maps to (scaleX·x + skewX·y + transX,
 * skewY·x + scaleY·y + transY). A typeMask marks the parts in use with bits 1, 2 and 4:
 * translation, scale part and skew. Mutators such as translate, scale, rotate, concat and the
 * pivot rotations take a mode argument. Mode 0 composes the new step before the current transform,
 * so it acts on points first; any other value composes it after. Most mutators choose a shortcut
 * branch by typeMask, then set the new mask directly or rebuild it with updateType. Outside the
 * constructors, every write to the six values goes through a private setter that throws once
 * lock() has run. Points travel packed in a long: x is read from the float bits of the low 32
 * bits, and y from PackedPoint.getY.
 */
package app.core;

import java.util.Objects;

/**
 * Mutable. Equality and hashCode compare only the six transform values, never the mask, the flags
 * or the lock.
 */
public class FloatMatrix {
  /**
   * Set by lock() and never cleared. Each private setter checks it.
   */
  private boolean locked;
  /**
   * Together the six values form [scaleX skewX transX; skewY scaleY transY].
   */
  private float scaleX;
  private float skewY;
  private float skewX;
  private float scaleY;
  private float transX;
  private float transY;
  /**
   * Bit 1 means a nonzero translation, bit 2 a scale part, bit 4 a nonzero skew. updateType gives
   * 4 or 5 only when both scales are zero, so mapPackedPoint's skew cases leave scaleX and scaleY
   * out. Some mutators leave bits set for parts that are zero, which only costs a slower branch. A
   * bit missing for a nonzero part would make mapping drop that term.
   */
  private int typeMask;
  /**
   * Kept beside typeMask. updateType and reset give 0 for identity, 1 for translation only and -1
   * for anything else; most other mutators set -1 directly.
   */
  private int typeFlags;

  /**
   * Identity: both scales are 1, while the other four values and both mask words keep Java's zero
   * default.
   */
  public FloatMatrix() {
    this.scaleX = 1;
    this.scaleY = 1;
  }

  /**
   * Arguments follow getElements order. updateType derives the mask from them, so any values are
   * accepted.
   */
  public FloatMatrix(float scaleX, float skewY, float skewX, float scaleY, float transX, float transY) {
    this.scaleX = scaleX;
    this.skewY = skewY;
    this.skewX = skewX;
    this.scaleY = scaleY;
    this.transX = transX;
    this.transY = transY;
    updateType();
  }

  /**
   * Reached when a mask switch meets a value outside 0..7.
   */
  private static void throwBadState() {
    throw new IllegalStateException("Missing case in transform state switch.");
  }

  /**
   * Rebuilds typeMask and typeFlags from the six values with exact float comparisons, so a skew of
   * 1e-7 counts as skew. Example: scales (2, 2), no skew and transX 5 give mask 3. A nonzero skew
   * gives 4 or 5 when both scales are zero, and 6 or 7 otherwise.
   */
  private void updateType() {
    if (this.skewX == 0 && this.skewY == 0) {
      if (this.scaleX == 1 && this.scaleY == 1) {
        if (this.transX == 0 && this.transY == 0) {
          this.typeMask = 0;
          this.typeFlags = 0;
        } else {
          this.typeMask = 1;
          this.typeFlags = 1;
        }
      } else if (this.transX == 0 && this.transY == 0) {
        this.typeMask = 2;
        this.typeFlags = -1;
      } else {
        this.typeMask = 3;
        this.typeFlags = -1;
      }
    }
    else if (this.scaleX == 0 && this.scaleY == 0) {
      if (this.transX == 0 && this.transY == 0) {
        this.typeMask = 4;
        this.typeFlags = -1;
      } else {
        this.typeMask = 5;
        this.typeFlags = -1;
      }
    }
    else if (this.transX == 0 && this.transY == 0) {
      this.typeMask = 6;
      this.typeFlags = -1;
    } else {
      this.typeMask = 7;
      this.typeFlags = -1;
    }
  }

  /**
   * Composes T(dx, dy) before the current transform. The new translation is the current linear
   * part applied to (dx, dy), plus the old translation, and each case uses only the terms its mask
   * allows. Example: mask 2 with scales (2, 3) and delta (1, 1) gives translation (2, 3) and mask
   * 3. Odd masks fall back to the even mask when the sum cancels to exactly zero.
   */
  private void translateInternal(float dx, float dy) {
    switch (this.typeMask) {
      case 0:
        // On identity the translation is just the delta, and a zero delta keeps mask 0.
        this.setTransX(dx);
        this.setTransY(dy);
        if (dx != 0 || dy != 0) {
          this.typeMask = 1;
          this.typeFlags = 1;
        }
        break;
      case 1:
        this.setTransX(dx + transX);
        this.setTransY(dy + transY);
        // Reads the field after the setters ran, so it tests the new sum.
        if (transX == 0 && transY == 0) {
          this.typeMask = 0;
          this.typeFlags = 0;
        }
        break;
      case 2:
        this.setTransX(dx * scaleX);
        this.setTransY(dy * scaleY);
        if (transX != 0 || transY != 0) {
          this.typeMask = 3;
          this.typeFlags |= 1;
        }
        break;
      case 3:
        this.setTransX(dx * scaleX + transX);
        this.setTransY(dy * scaleY + transY);
        if (transX == 0 && transY == 0) {
          this.typeMask = 2;
          if (this.typeFlags != -1) {
            this.typeFlags--;
          }
        }
        break;
      case 4:
        // A pure skew maps x from y and y from x, so dy feeds transX and dx feeds transY.
        this.setTransX(dy * skewX);
        this.setTransY(dx * skewY);
        if (transX != 0 || transY != 0) {
          this.typeMask = 5;
          this.typeFlags |= 1;
        }
        break;
      case 5:
        this.setTransX(dy * skewX + transX);
        this.setTransY(dx * skewY + transY);
        if (transX == 0 && transY == 0) {
          this.typeMask = 4;
          if (this.typeFlags != -1) {
            this.typeFlags--;
          }
        }
        break;
      case 6:
        this.setTransX(scaleX * dx + skewX * dy);
        this.setTransY(dx * skewY + dy * scaleY);
        if (transX != 0 || transY != 0) {
          this.typeMask = 7;
          this.typeFlags |= 1;
        }
        break;
      case 7:
        this.setTransX(scaleX * dx + skewX * dy + transX);
        this.setTransY(dx * skewY + dy * scaleY + transY);
        if (transX == 0 && transY == 0) {
          this.typeMask = 6;
          if (this.typeFlags != -1) {
            this.typeFlags--;
          }
        }
        break;
      default:
        throwBadState();
    }
  }

  /**
   * Composes S(sx, sy) before the current transform. This multiplies the x column (scaleX, skewY)
   * by sx and the y column (skewX, scaleY) by sy, and leaves the translation alone. Scale terms
   * are multiplied once up front when bit 2 is set; the switch then handles skew terms and the
   * mask.
   */
  private void scaleInternal(float sx, float sy) {
    int mask = this.typeMask;
    if ((mask & 2) != 0) {
      this.setScaleX(this.scaleX * sx);
      this.setScaleY(this.scaleY * sy);
    }
    switch (mask) {
      case 0:
      case 1:
        // Bit 2 is clear here, so both scales are 1 and setting them to sx and sy equals
        // multiplying.
        this.setScaleX(sx);
        this.setScaleY(sy);
        if (sx != 1 || sy != 1) {
          this.typeMask = mask | 2;
          this.typeFlags = -1;
        }
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        // skewX sits in the y column, so it takes sy, and skewY takes sx. A zero factor can wipe
        // out both skews. The mask then keeps the translation bit and gains bit 2 unless both
        // scales are exactly 1.
        this.setSkewX(skewX * sy);
        this.setSkewY(skewY * sx);
        if (skewX == 0 && skewY == 0) {
          int newMask = mask & 1;
          if (scaleX == 1 && scaleY == 1) {
            this.typeFlags = newMask != 0 ? 1 : 0;
          }
          else {
            newMask |= 2;
            this.typeFlags = -1;
          }
          this.typeMask = newMask;
        }
        break;
      case 2:
      case 3:
        // Scaling can bring both scales back to exactly 1 (for example 2 then 0.5), which drops
        // bit 2.
        if (scaleX == 1 && scaleY == 1) {
          this.typeMask = mask & 1;
          this.typeFlags = this.typeMask != 0 ? 1 : 0;
        }
        else {
          this.typeFlags = -1;
        }
        break;
      default:
        throwBadState();
        break;
    }
  }

  /**
   * True when the two matrices scale, skew and rotate alike, so that they differ at most in their
   * translation; false when either is null.
   */
  public static boolean hasSameShape(FloatMatrix m1, FloatMatrix m2) {
    // Uses exact float ==, so 0.0 matches -0.0 and a NaN entry never matches.
    return m1 != null && m2 != null && m1.getScaleX() == m2.getScaleX() && m1.getSkewY() == m2.getSkewY()
        && m1.getSkewX() == m2.getSkewX() && m1.getScaleY() == m2.getScaleY();
  }

  /**
   * Returns whether the scale and skew parts of both matrices are nearly equal.
   *
   * @param m1 First matrix to test.
   * @param m2 Second matrix to test.
   * @return True if scale and skew are nearly equal.
   */
  public static boolean nearlyEquals(FloatMatrix m1, FloatMatrix m2) {
    // The same reference returns true before the null checks run.
    if (ObjectUtils.isSameObject(m1, m2)) {
      return true;
    }

    if (ObjectUtils.isSameObject(null, m1))  {
      return false;
    }

    if (ObjectUtils.isSameObject(null, m2))  {
      return false;
    }

    // Each of the four linear entries is tested on its own with MathUtil's tolerance.
    return MathUtil.nearlyEquals(m1.scaleX, m2.scaleX) && MathUtil.nearlyEquals(m1.skewY, m2.skewY) &&
            MathUtil.nearlyEquals(m1.skewX, m2.skewX) && MathUtil.nearlyEquals(m1.scaleY, m2.scaleY);
  }

  /**
   * Returns if transformations are exactly equal for each field.
   *
   * @param m1 First matrix to test.
   * @param m2 Second matrix to test.
   * @return True if transformations are exactly equal.
   */
  public static boolean exactEquals(FloatMatrix m1, FloatMatrix m2) {
    if (ObjectUtils.isSameObject(m1, m2)) {
      return true;
    }

    if (ObjectUtils.isSameObject(null, m1))  {
      return false;
    }

    if (ObjectUtils.isSameObject(null, m2))  {
      return false;
    }

    // Exact float ==: 0.0 equals -0.0, and any NaN field makes the comparison false.
    return m1.scaleX == m2.scaleX && m1.skewY == m2.skewY &&
            m1.skewX == m2.skewX && m1.scaleY == m2.scaleY &&
            m1.transX == m2.transX && m1.transY == m2.transY;
  }

  /**
   * Example: a source at x 0, y 0, size 10×10 and a destination at x 100, y 100, size 20×20 give
   * translate (-5, -5), scale 2, then translate (110, 110). (0, 0) maps to (100, 100) and (10, 10)
   * to (120, 120). A source width or height of zero makes the scale infinite or NaN through float
   * division.
   */
  public static FloatMatrix fromRectToRect(Rectangle src, Rectangle dst) {
    // Move the source center to the origin, scale by dst/src size, then move to the destination center.
    FloatMatrix result = new FloatMatrix();
    // On the fresh identity matrix the mode of this first translation makes no difference; the
    // later steps use mode 1, so each is applied after the one before.
    result.translate(-(src.getX() + 0.5f * src.getWidth()),
            -(src.getY() + 0.5f * src.getHeight()), 0);
    result.scale(dst.getWidth() / src.getWidth(),
            dst.getHeight() / src.getHeight(), 1);
    result.translate(dst.getX() + 0.5f * dst.getWidth(),
            dst.getY() + 0.5f * dst.getHeight(), 1);
    return result;
  }


  /**
   * Transforms a rectangle to a parallelogram.
   *
   * @param srcRect          Rect to transform from.
   * @param dstParallelogram Three packed points: the images of the top-left, top-right and
   *                         bottom-left corners of the source rect.
   * @return Transformation matrix.
   */
  public static FloatMatrix fromParallelogram(final Rectangle srcRect,
                                              final long[] dstParallelogram) {
    // A null array throws NullPointerException, and any length other than three throws
    // IllegalArgumentException.
    Objects.requireNonNull(dstParallelogram, "dstParallelogram");

    if (dstParallelogram.length != 3) {
      throw new IllegalArgumentException("Parallelogram points array should contain 3 points.");
    }
    final long A1 = dstParallelogram[0];
    final long B1 = dstParallelogram[1];
    final long C1 = dstParallelogram[2];

    // The x column comes from B − A over the width and the y column from C − A over the height.
    // Example: source left 0, top 0, width 2, height 4 with A (10, 20), B (14, 20) and C (10, 28)
    // gives scales (2, 2) and no skew.
    float scaleX = (Float.intBitsToFloat((int)B1) - Float.intBitsToFloat((int)A1))/srcRect.getWidth();
    float skewY = (PackedPoint.getY(B1) - PackedPoint.getY(A1))/srcRect.getWidth();
    float skewX = (Float.intBitsToFloat((int)C1) - Float.intBitsToFloat((int)A1))/srcRect.getHeight();
    float scaleY = (PackedPoint.getY(C1) - PackedPoint.getY(A1))/srcRect.getHeight();

    // The translation is chosen so that the source's left/top corner lands exactly on A; with the
    // example above it is (10, 20).
    float transX = Float.intBitsToFloat((int)A1) -
            (srcRect.getLeft() * scaleX + srcRect.getTop() * skewX);
    float transY = PackedPoint.getY(A1) -
            (srcRect.getLeft() * skewY + srcRect.getTop() * scaleY);

    return new FloatMatrix(scaleX, skewY, skewX, scaleY, transX, transY);
  }

  /**
   * Indexed by the old mask, it gives the mask after a ±90° pre-rotation, keeping the translation
   * bit. Scale-only and identity masks (0–3) become pure skew (4, 5). Pure skew becomes scale-only
   * (2, 3). Masks with both parts (6, 7) stay.
   */
  private static int[] stateTransitions = new int[]{4, 5, 4, 5, 2, 3, 6, 7};

  /**
   * Mode 0 steps compose inside-out, so translate(+p) is issued first and translate(-p) last.
   * Points are moved by -p, rotated, moved back by p, and then pass through the old transform.
   */
  private void rotateAboutPoint(float degrees, long point) {
    int x = (int) point;
    this.translate(Float.intBitsToFloat(x), PackedPoint.getY(point), 0);
    this.rotate(degrees, 0);
    this.translate(-Float.intBitsToFloat(x), -PackedPoint.getY(point), 0);

  }

  /**
   * Maps the first count entries in place, clamped to the array length; a count of zero or less
   * changes nothing. An identity matrix returns before touching the array.
   */
  private void mapPackedRange(final long[] pointsOut, int count) {
    if (isIdentity()) return;

    int testCount;
    if ((testCount = count) > pointsOut.length) {
      testCount = pointsOut.length;
    }

    for (int i = 0; i < testCount; i++) {
      pointsOut[i] = mapPackedPoint(pointsOut[i]);
    }
  }

  /**
   * Each of the six setters throws IllegalStateException once the matrix is locked.
   */
  private void setTransY(float transY) {
    checkNotLocked();
    this.transY = transY;
  }

  private void setTransX(float transX) {
    checkNotLocked();
    this.transX = transX;
  }

  private void setScaleY(float scaleY) {
    checkNotLocked();
    this.scaleY = scaleY;
  }

  private void setSkewX(float skewX) {
    checkNotLocked();
    this.skewX = skewX;
  }

  private void setSkewY(float skewY) {
    checkNotLocked();
    this.skewY = skewY;
  }

  private void setScaleX(float scaleX) {
    checkNotLocked();
    this.scaleX = scaleX;
  }

  /**
   * Composes a rotation before the current transform as M·R with R = [cos −sin; sin cos]. Each
   * column of the linear part is mixed, and the translation stays. Angles of ±90 and ±180 take
   * exact swap paths with no trigonometric rounding.
   */
  private void rotateFast(float degrees) {
    if (degrees == 0) {
      return;
    }

    if (degrees == 90 || degrees == -270) {
      rotate90State();
    } else if (degrees == -90 || degrees == 270) {
      rotateMinus90State();
    } else if (degrees == 180 || degrees == -180) {
      rotate180State();
    } else {
      double angle = MathUtil.toRadians(degrees);
      double sina = Math.sin(angle);
      double cosa = Math.cos(angle);
      // A cosine of exactly 1 leaves nothing to apply. Otherwise the mask is rebuilt from the new
      // values.
      if (cosa != 1) {
        // The old scaleX and skewX are saved because each new value reads both.
        float tmpsx = scaleX, tmpkx = skewX;
        this.setScaleX((float) (cosa*tmpsx + sina*tmpkx));
        this.setSkewX((float) (-sina*tmpsx + cosa*tmpkx));
        float tmpky = skewY, tmpsy = scaleY;
        this.setSkewY((float) (cosa*tmpky + sina*tmpsy));
        this.setScaleY((float) (-sina*tmpky + cosa*tmpsy));
        updateType();
      }

    }
  }

  /**
   * Computes this·other, so other acts on points first. The new linear part is
   * thisLinear·otherLinear, and the new translation is thisLinear·otherTranslation +
   * thisTranslation. An identity this copies other outright, including its mask and flags.
   * Translate-only and scale-only others reuse the mode-0 translate and scale.
   */
  private void preConcatInternal(FloatMatrix other) {
    int mask = this.typeMask;
    int otherMask = other.typeMask;
    if (mask == 0) {
      this.setScaleX(other.scaleX);
      this.setScaleY(other.scaleY);
      this.setSkewX(other.skewX);
      this.setSkewY(other.skewY);
      this.setTransX(other.transX);
      this.setTransY(other.transY);
      this.typeMask = otherMask;
      this.typeFlags = other.typeFlags;
    } else if (otherMask != 0) {
      if (otherMask == 1) {
        this.translate(other.transX, other.transY, 0);
      } else if (otherMask == 2) {
        this.scale(other.scaleX, other.scaleY, 0);
      } else {
        // A pure-skew other [0 skewX; skewY 0] has no translation, so only the linear part
        // changes. Example: mask 2 with scales (2, 3) and other skews (4, 5) gives skewX 8, skewY
        // 15, zero scales and mask 2 ^ 6 = 4.
        if (otherMask == 4) {
          switch (mask) {
            case 1:
              this.setScaleX(0);
              this.setSkewX(other.skewX);
              this.setSkewY(other.skewY);
              this.setScaleY(0);
              this.typeMask = 5;
              this.typeFlags = -1;
              return;
            case 2:
            case 3:
              this.setSkewX(scaleX * other.skewX);
              this.setScaleX(0);
              this.setSkewY(scaleY * other.skewY);
              this.setScaleY(0);
              this.typeMask = mask ^ 6;
              this.typeFlags=-1;
              return;
            case 4:
            case 5:
              this.setScaleX(skewX * other.skewY);
              this.setSkewX(0);
              this.setScaleY(skewY * other.skewX);
              this.setSkewY(0);
              this.typeMask = mask ^ 6;
              this.typeFlags=-1;
              return;
            case 6:
            case 7:
              float skx = other.skewX;
              float sky = other.skewY;
              float SX = this.scaleX;
              this.setScaleX(skewX * sky);
              this.setSkewX(SX * skx);
              float SY = this.skewY;
              this.setSkewY(scaleY * sky);
              this.setScaleY(SY * skx);
              this.typeFlags=-1;
              return;
            default:
              break;
          }
        }
        // From here on, the locals scaleX, skewX, transx, skewy, scaley and transy hold other's
        // values and shadow the fields; this.scaleX and the like are the current ones.
        float scaleX = other.scaleX;
        float skewX = other.skewX;
        float transx = other.transX;
        float skewy = other.skewY;
        float scaley = other.scaleY;
        float transy = other.transY;
        switch (mask) {
          case 1:
            this.setScaleX(scaleX);
            this.setSkewX(skewX);
            this.setTransX(transx + this.transX);
            this.setSkewY(skewy);
            this.setScaleY(scaley);
            this.setTransY(transy + this.transY);
            this.typeMask |= otherMask;
            this.typeFlags = -1;
            return;
          case 2:
          case 3:
            // A diagonal this scales other's rows: row x by scaleX and row y by scaleY,
            // translations included, then adds its own translation.
            float SX = this.scaleX;
            this.setScaleX(scaleX * SX);
            this.setSkewX(skewX * SX);
            this.setTransX(transx * SX + this.transX);
            float SY = this.scaleY;
            this.setSkewY(skewy * SY);
            this.setScaleY(scaley * SY);
            this.setTransY(transy * SY + this.transY);
            break;
          case 4:
          case 5:
            // A pure-skew this swaps other's rows. The new row x is other's row y times skewX, and
            // the new row y is other's row x times skewY.
            float SKX = this.skewX;
            this.setScaleX(skewy * SKX);
            this.setSkewX(scaley * SKX);
            this.setTransX(transy * SKX + this.transX);
            float SKY = this.skewY;
            this.setSkewY(scaleX * SKY);
            this.setScaleY(skewX * SKY);
            this.setTransY(transx * SKY + this.transY);
            break;
          case 6:
          case 7:
            // Mask 6 gains other's bits, which adds the translation bit when other has one. Mask 7
            // already holds every bit, so this case returns without updateType.
            if (mask == 6) {
              this.typeMask |= otherMask;
            }
            float SX2 = this.scaleX;
            float SKX2 = this.skewX;
            this.setScaleX(scaleX * SX2 + skewy * SKX2);
            this.setSkewX(skewX * SX2 + scaley * SKX2);
            this.setTransX(this.transX + SX2 * transx + SKX2 * transy);
            float SKY2 = this.skewY;
            float SY2 = this.scaleY;
            this.setSkewY(scaleX * SKY2 + skewy * SY2);
            this.setScaleY(skewX * SKY2 + scaley * SY2);
            this.setTransY(this.transY + transx * SKY2 + transy * SY2);
            this.typeFlags = -1;
            return;
          default:
            throwBadState();
            break;
        }
        // Only the diagonal and pure-skew cases reach this point, and they rebuild the mask from
        // the new values.
        updateType();
      }
    }
  }

  /**
   * A null matrix counts as identity.
   */
  public static boolean isIdentityOrNull(FloatMatrix matrix) {
    return matrix == null || matrix.isIdentity();
  }

  private void checkNotLocked() {
    if (this.locked) {
      throw new IllegalStateException("Locked matrix cannot be changed.");
    }
  }

  /**
   * Composes −90° after the current transform. The new row x is the old row y, and the new row y
   * is the negated old row x, translation included.
   */
  private void rotateMinus90() {
    float tmp=this.scaleX;
    setScaleX(this.skewY);
    setSkewY(-tmp);
    tmp=this.skewX;
    setSkewX(this.scaleY);
    setScaleY(-tmp);
    tmp=this.transX;
    setTransX(this.transY);
    setTransY(-tmp);
    updateType();
  }

  /**
   * Composes 180° after the current transform by negating all six values.
   */
  private void rotate180() {
    setScaleX(-this.scaleX);
    setSkewX(-this.skewX);
    setSkewY(-this.skewY);
    setScaleY(-this.scaleY);
    setTransX(-this.transX);
    setTransY(-this.transY);
    updateType();
  }

  /**
   * Composes 90° after the current transform. The new row x is the negated old row y, and the new
   * row y is the old row x, translation included.
   */
  private void rotate90() {
    float tmp=this.scaleX;
    setScaleX(-this.skewY);
    setSkewY(tmp);

    tmp=this.skewX;
    setSkewX(-this.scaleY);
    setScaleY(tmp);

    tmp=this.transX;
    setTransX(-this.transY);
    setTransY(tmp);
    updateType();
  }

  /**
   * Composes −90° before the current transform. The new x column is the negated old y column, the
   * new y column is the old x column, and the translation is untouched. The mask comes from
   * stateTransitions, and a result whose scales are exactly 1 drops to mask 0 or 1. Example: mask
   * 4 with skewX −1 and skewY 1 yields scales (1, 1) and mask 0.
   */
  private void rotateMinus90State() {
    float tmp=this.scaleX;
    setScaleX(-this.skewX);
    setSkewX(tmp);
    tmp=this.skewY;
    setSkewY(-this.scaleY);
    setScaleY(tmp);

    int m = this.typeMask;
    int i = stateTransitions[m];
    int z = i;
    if ((i & 6) == 2 &&(this.scaleX == 1) && this.scaleY == 1) {
      z = i - 2;
    }

    this.typeMask = z;
    this.typeFlags = -1;
  }

  /**
   * Composes 180° before the current transform. It negates only the linear part, because the turn
   * happens before the translation. Skews are negated only under bit 4, since otherwise they are
   * zero. m &= -3 clears bit 2. Example: identity becomes scales (−1, −1) with mask 2.
   */
  private void rotate180State() {
    setScaleX(-this.scaleX);
    setScaleY(-this.scaleY);

    int m=this.typeMask;
    if ((m & 4) != 0) {
      setSkewX(-this.skewX);
      setSkewY(-this.skewY);
    } else {
      if (this.scaleX == 1 && this.scaleY == 1) {
        m &= -3;
      } else {
        m |= 2;
      }
      this.typeMask=m;
    }

    this.typeFlags = -1;
  }

  /**
   * Composes 90° before the current transform. The new x column is the old y column, and the new y
   * column is the negated old x column. Example: mask 1 becomes 5, a pure skew plus its
   * translation.
   */
  private void rotate90State() {
    float tmp=this.scaleX;
    setScaleX(this.skewX);
    setSkewX(-tmp);

    tmp=this.skewY ;
    setSkewY(this.scaleY);
    setScaleY(-tmp);

    int m = this.typeMask;
    int i = stateTransitions[m];
    int z = i;
    if (((i & 6) == 2) && this.scaleX == 1 && this.scaleY == 1) {
      z = i - 2;
    }
    this.typeMask = z;
    this.typeFlags = -1;
  }

  /** Same as {@link #invert()}: a new matrix that undoes this one. */
  public final FloatMatrix getInverse() {
    return invert();
  }

  /** Same as {@link #copy()}. */
  public final FloatMatrix duplicate() {
    return copy();
  }

  /** Same as {@link #mapPackedPoints(long[])}: maps the packed points in place. */
  public final void transformPoints(long[] points) {
    mapPackedPoints(points);
  }

  /**
   * Uses the closed form: the linear part is [scaleY −skewX; −skewY scaleX]/det, and the
   * translation is minus that part applied to (transX, transY). Example: scales (2, 2) with transX
   * 10 give det 4, scales 0.5 and transX −5. This matrix is left unchanged, and a det that
   * MathUtil deems nearly zero throws.
   */
  public final FloatMatrix invert() {
    if (MathUtil.isNearlyZero(determinant())) {
      throw new IllegalStateException("Can't inverse the matrix, because its determinant is zero.");
    }
    final double det = determinant();

    FloatMatrix inverted = new FloatMatrix(
            (float) (scaleY / det),
            (float) ( - skewY / det),
            (float) ( - skewX / det),
            (float) (scaleX / det),
            (float) (( skewX * transY - scaleY * transX) / det),
            (float) (( - scaleX * transY + skewY * transX) /det)
    );

    return inverted;
  }

  /**
   * The same test that invert and decompose use before throwing.
   */
  public final boolean isDegenerate() {
    return MathUtil.isNearlyZero(determinant());
  }

  /**
   * The products and the difference are computed in float, and the result is only widened to
   * double on return.
   */
  public final double determinant() {
    return scaleX * scaleY - skewX * skewY;
  }

  /**
   * Slots 0–3 keep this matrix's decomposition, not the inverse's. Slots 4 and 5 become the
   * inverse linear part applied to (transX, transY), which is the negation of invert()'s
   * translation. Example: scale 2 with transX 10 gives slot 4 = 5. A degenerate matrix throws
   * inside decompose before the divisions.
   */
  public final float[] toInverseFloats() {
    float[] values = this.toFloats();
    final double det = determinant();

    values[4] = (float) ((scaleY * transX -  skewX * transY) / det);
    values[5] = (float) (( scaleX * transY - skewY * transX) / det);

    return values;
  }

  /**
   * Returns decomposed values, not the raw elements; getElements gives those.
   */
  public final float[] toFloats() {
    float[] values = new float[6];
    this.decompose(values);
    return values;
  }

  /** The six elements [a b c d e f] (m11 m12 m21 m22 dx dy), as a PDF or SVG matrix lists them. */
  public final float[] getElements() {
    return new float[] { getA(), getB(), getC(), getD(), getE(), getF() };
  }

  /**
   * Reads the fields, not bit 4.
   */
  public final boolean hasSkew() {
    return skewY != 0 || skewX != 0;
  }

  /** The a element (m11) of the matrix [a b c d e f]: same as {@link #getScaleX()}. */
  public final float getA() {
    return getScaleX();
  }

  /** The b element (m12): same as {@link #getSkewY()}. */
  public final float getB() {
    return getSkewY();
  }

  /** The c element (m21): same as {@link #getSkewX()}. */
  public final float getC() {
    return getSkewX();
  }

  /** The d element (m22): same as {@link #getScaleY()}. */
  public final float getD() {
    return getScaleY();
  }

  /** The e element (dx): same as {@link #getTransX()}. */
  public final float getE() {
    return getTransX();
  }

  /** The f element (dy): same as {@link #getTransY()}. */
  public final float getF() {
    return getTransY();
  }

  public final float getTransY() {
    return transY;
  }

  public final float getTransX() {
    return transX;
  }

  public final float getScaleY() {
    return scaleY;
  }

  /**
   * Repacks start from its x bits and y, then applies only the terms the mask names. Cases 4 and 5
   * leave scaleX and scaleY out. Example: mask 3 with scales (2, 3) and translation (1, 1) maps
   * (4, 5) to (9, 16).
   */
  public final long mapPackedPoint(long start) {
    long point = PackedPoint.pack(Float.intBitsToFloat((int) start), PackedPoint.getY(start));
    float x = Float.intBitsToFloat((int) point);
    float y = PackedPoint.getY(point);
    switch (this.typeMask) {
      case 0:
        return point;
      case 1:// translate
        return PackedPoint.pack(x + transX, y + this.transY);
      case 2:// scale
        return PackedPoint.pack(x * this.scaleX, y * scaleY);
      case 3:// scale translate
        return PackedPoint.pack(x * this.scaleX + transX, y * scaleY + transY);
      case 4:// skew
        return PackedPoint.pack(y * this.skewX, x * this.skewY);
      case 5:// skew translate
        return PackedPoint.pack(y * this.skewX + transX, x * this.skewY + transY);
      case 6:// scale skew
        return PackedPoint.pack(scaleX * x + skewX * y, x * skewY + y * scaleY);
      case 7:// scale skew translate
        return PackedPoint.pack(scaleX * x + skewX * y + transX, x * skewY + y * scaleY + transY);
      default:
        break;
    }
    throwBadState();
    // throwBadState always throws; this statement lets the non-void method end without a return
    // value.
    throw null;
  }

  /**
   * Rotates the matrix by the given angle in degrees. Mode 0 applies the rotation before the
   * current transform, any other value applies it after.
   */
  public final void rotate(float degrees, int pivot) {
    if (degrees == 0) {
      return;
    }
    // Mode 0 hands off wholly to rotateFast, which has its own exact shortcuts for 90° and 180°.
    if (pivot == 0) {
      rotateFast(degrees);
    } else if (degrees == 90 || degrees == -270) {
      rotate90();
    } else if (degrees == -90 || degrees == 270) {
      rotateMinus90();
    } else if (degrees == 180 || degrees == -180) {
      rotate180();
    } else {
      // Composes the rotation after the current transform. Each row of [scaleX skewX transX; skewY
      // scaleY transY] is mixed by R = [cos −sin; sin cos], translation included, so the result
      // turns about the output origin.
      double angle = MathUtil.toRadians(degrees);
      double sina = Math.sin(angle);
      double cosa = Math.cos(angle);
      if (cosa != 1) {
        float tmpsx=scaleX,tmpky=skewY;
        this.setScaleX((float) (cosa*tmpsx  - sina*tmpky));
        this.setSkewY((float) (cosa*tmpky + sina*tmpsx));

        float tmpkx=skewX,tmpsy=scaleY;

        this.setSkewX((float) (cosa*tmpkx  -sina*tmpsy));
        this.setScaleY((float) (cosa*tmpsy + sina*tmpkx));

        float tmpdy=transX,tmpy=transY;
        this.setTransX((float) (cosa*tmpdy  - sina*tmpy));
        this.setTransY((float) (sina*tmpdy + cosa*tmpy));

        updateType();
      }
    }
  }

  /**
   * Replaces each element in place through set. An identity matrix skips the loop.
   */
  public final void mapPoints(LongList points) {
    if (isIdentity()) {
      return;
    }

    for (int i = 0; i < points.size(); ++i) {
      points.set(i, this.mapPackedPoint(points.get(i)));
    }
  }

  /**
   * Writes [scaleX, scaleY, skew, angle in degrees, transX, transY] into the first six slots of
   * decomposed. The angle is atan(−skewX/scaleY); scaley is scaleY divided by the cosine of that
   * angle; scalex is det/scaley, so the two keep the determinant. Example: scales (2, 3) with no
   * skew give angle 0, scaley 3, scalex 6/3 = 2 and skew 0.
   */
  public final void decompose(float[] decomposed) {
    if (MathUtil.isNearlyZero(this.determinant())) {
      throw new IllegalStateException("Can't decompose the matrix, because its determinant is " +
              "zero.");
    }
    double det = this.determinant();

    double scalex, skewx, angle, scaley;

    // With scaleY near zero the atan quotient would blow up, so this branch fixes the angle at 90.
    if (MathUtil.nearlyEquals(this.scaleY, 0)) {
      angle = 90;
      scaley = -this.skewX;
      scalex = this.skewY;
      skewx = -this.scaleX/this.skewY;
    } else {
      double atan = Math.atan(-this.skewX / this.scaleY);
      scaley = this.scaleY / Math.cos(atan);
      angle = MathUtil.toDegrees(atan);
      skewx = (this.scaleX * this.skewX + this.skewY * this.scaleY) / det;
      scalex = det / scaley;
    }


    decomposed[0] = (float) scalex;
    decomposed[1] = (float) scaley;
    decomposed[2] = (float) skewx;
    decomposed[3] = (float) angle;
    decomposed[4] = this.transX;
    decomposed[5] = this.transY;
  }

  /**
   * Adds a translation.
   *
   * @param dx    X delta
   * @param dy    Y delta
   * @param pivot 0 applies the translation before the current transform, any other value after it
   */
  public final void translate(float dx, float dy, int pivot) {
    if (pivot == 0) {
      translateInternal(dx, dy);
    } else {
      // Composing after only changes the translation. Even masks set it to the delta and gain bit
      // 1, even for a zero delta; odd masks add the delta.
      switch (this.typeMask) {
        case 0:
        case 2:
        case 4:
        case 6:
          this.setTransX(dx);
          this.setTransY(dy);
          this.typeMask |= 1;
          this.typeFlags |= 1;
          break;
        case 1:
        case 3:
        case 5:
        case 7:
          this.setTransX(this.transX + dx);
          this.setTransY(this.transY + dy);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Passes the same factor for both axes.
   */
  public final void scaleUniform(float uniformScale, int pivot) {
    scale(uniformScale, uniformScale, pivot);
  }

  /**
   * Adds scale to the current scale.
   *
   * @param sx    scale by x
   * @param sy    scale by y
   * @param pivot 0 applies the scale before the current transform, any other value after it
   */
  public final void scale(float sx, float sy, int pivot) {
    if (pivot == 0) {
      scaleInternal(sx, sy);
    } else {
      // Composes the scale after the current transform. Row x (scaleX, skewX, transX) is
      // multiplied by sx, and row y (skewY, scaleY, transY) by sy. Masks 0 and 1 gain bit 2 first,
      // and the mask is not shrunk afterwards, even when both factors are 1.
      if (this.typeMask == 1
              || this.typeMask == 0) {
        this.typeMask |= 2;
      }

      if ((this.typeMask & 4) != 0) {
        float tmp=skewX*sx;
        this.setSkewX(tmp);
        tmp=skewY*sy;
        this.setSkewY(tmp);

        // With bit 4 set and bit 2 clear the scales are zero, so skipping them changes nothing.
        if ((this.typeMask & 2) != 0) {
          tmp=scaleX*sx;
          this.setScaleX(tmp);

          tmp=scaleY*sy;
          this.setScaleY(tmp);
        }
      } else {
        float tmp=scaleX*sx;
        this.setScaleX(tmp);
        tmp=scaleY*sy;
        this.setScaleY(tmp);
      }

      if ((this.typeMask & 1) != 0) {
        float tmp=transX*sx;
        this.setTransX(tmp);
        tmp=transY*sy;
        this.setTransY(tmp);
      }

      this.typeFlags = -1;
    }
  }

  /** Same as {@link #rotateAroundPivot(float, long, int)}. */
  public final void rotateAt(float degrees, long pivot, int pivotMode) {
    rotateAroundPivot(degrees, pivot, pivotMode);
  }

  /**
   * Rotates the matrix around a point.
   *
   * @param degrees   Degrees
   * @param pivot     Packed pivot point
   * @param pivotMode 0 applies the rotation before the current transform, any other value after it
   */
  public final void rotateAroundPivot(float degrees, long pivot, int pivotMode) {

    if (pivotMode == 0) {
      rotateAboutPoint(degrees, pivot);
    } else {
      int x = (int)  pivot;

      // Mode 1 steps stack outside the current transform, so the calls read in the order points
      // travel: move by −pivot, rotate, move back.
      this.translate(-Float.intBitsToFloat(x), -PackedPoint.getY(pivot), 1);
      this.rotate(degrees, 1);
      this.translate(Float.intBitsToFloat(x), PackedPoint.getY(pivot), 1);
    }
  }

  /**
   * Checks the values, not typeMask, so a mask left holding bits for zeroed parts still counts as
   * identity.
   */
  public final boolean isIdentity() {
    return (this.scaleX == 1 && this.skewY == 0 && this.skewX == 0 && this.scaleY == 1
            && this.transX == 0 && this.transY == 0);
  }

  /** Same as {@link #concat(FloatMatrix, int)}: order 0 puts other first, 1 after this. */
  public final void multiply(FloatMatrix other, int order) {
    concat(other, order);
  }

  /**
   * Mode 0 gives this·other, where other acts first. Any other mode gives other·this, where every
   * row of this is transformed by other. Each branch picks a shortcut by other's mask.
   */
  public final void concat(FloatMatrix other, int pivot) {
    if (pivot == 0) {
      preConcatInternal(other);
    } else {
      int mask = this.typeMask;
      int otherMask = other.typeMask;
      if (otherMask != 0) {
        if (otherMask == 1) {
          // A translation-only other adds its translation, and the linear part is unchanged.
          switch (mask) {
            case 0:
            case 2:
            case 4:
            case 6:
              this.setTransX(other.transX);
              this.setTransY(other.transY);
              this.typeMask = mask | 1;
              this.typeFlags |= 1;
              break;
            case 1:
            case 3:
            case 5:
            case 7:
              float dx = this.transX + other.transX;
              this.setTransX(dx);
              float dy = this.transY + other.transY;
              this.setTransY(dy);
              break;
            default:
              break;
          }
        } else if (otherMask == 2) {
          // The same row scaling as scale with mode 1, except that the mask is read before bit 2
          // is added; for masks 0 and 1 the else branch multiplies unit scales.
          if (mask == 1
                  || mask == 0) {
            this.typeMask = mask | 2;
          }

          float tmpx=other.scaleX;
          float tmpy=other.scaleY;

          if ((mask & 4) != 0) {

              float tmp=skewX*tmpx;
              this.setSkewX(tmp);
              tmp=skewY*tmpy;
              this.setSkewY(tmp);

            if ((mask & 2) != 0) {
                tmp=scaleX*tmpx;
                this.setScaleX(tmp);
                tmp=scaleY*tmpy;
                this.setScaleY(tmp);
            }
          } else {
            float tmp=scaleX*tmpx;
            this.setScaleX(tmp);
            tmp=scaleY*tmpy;
            this.setScaleY(tmp);
          }

          if ((mask & 1) != 0) {
              float tmp = transX * tmpx;
              this.setTransX(tmp);
              tmp = transY * tmpy;
              this.setTransY(tmp);
          }

          this.typeFlags = -1;
        } else if (otherMask == 4) {
          // A pure skew swaps the scale and skew parts of the mask
          if (mask == 5 || mask == 4) {
            // Masks 4 and 5 first gain bit 2, so the xor yields 2 or 3, and the next test misses
            // because mask is now 6 or 7. Masks 0–3 xor to 4–7, and masks 6 and 7 stay as they
            // are.
            mask |= 2;
            this.typeMask = mask ^ 4;
          }
          if (mask == 1 || mask == 0 || mask == 3 || mask == 2) {
            this.typeMask = mask ^ 4;
          }
          // The new row x is other.skewX times the old row y, and the new row y is other.skewY
          // times the old row x, translation included. Example: scales (2, 3), translation (1, 1)
          // and other skews (4, 5) give skewX 12, skewY 10 and translation (4, 5).
          float otherSkewX = other.skewX;
          float otherSkewY = other.skewY;
          float oldScaleX = this.scaleX;
          this.setScaleX(this.skewY * otherSkewX);
          this.setSkewY(oldScaleX * otherSkewY);
          float oldSkewX = this.skewX;
          this.setSkewX(this.scaleY * otherSkewX);
          this.setScaleY(oldSkewX * otherSkewY);
          float oldTransX = this.transX;
          this.setTransX(this.transY * otherSkewX);
          this.setTransY(oldTransX * otherSkewY);
          this.typeFlags = -1;
        } else {


          // General case. The new translation is other's linear part applied to this translation,
          // plus other's translation. The new linear part is otherLinear·thisLinear, with a
          // shortcut chosen by this mask.
          float otherScaleX = other.scaleX;
          float otherSkewX = other.skewX;
          float otherTransX = other.transX;
          float otherSkewY = other.skewY;
          float otherScaleY = other.scaleY;
          float otherTransY = other.transY;
          // Computed up front from the old translation, because every case below overwrites transX
          // and transY.
          if ((mask & 1) != 0) {
            otherTransX = otherTransX + this.transX * otherScaleX + this.transY * otherSkewX;
            otherTransY = otherTransY + this.transX * otherSkewY + this.transY * otherScaleY;
          }

          float tmp2;
          switch (mask) {
            case 0:
            case 1:
              this.setTransX(otherTransX);
              this.setTransY(otherTransY);
              this.setScaleX(otherScaleX);
              this.setSkewY(otherSkewY);
              this.setSkewX(otherSkewX);
              this.setScaleY(otherScaleY);
              // Masks 0 and 1 take other's linear part directly, so the new mask is the union of
              // both masks.
              this.typeMask = mask | otherMask;
              this.typeFlags = -1;

              return;
            case 2:
            case 3:
              this.setTransX(otherTransX);
              this.setTransY(otherTransY);

              tmp2 = this.scaleX;
              this.setScaleX(otherScaleX * tmp2);
              this.setSkewY(otherSkewY * tmp2);

              tmp2 = this.scaleY;
              this.setSkewX(otherSkewX  * tmp2);
              this.setScaleY(otherScaleY  * tmp2);
              break;
            case 4:
            case 5:
              this.setTransX(otherTransX);
              this.setTransY(otherTransY);

              tmp2 = this.skewY;
              this.setScaleX(otherSkewX * tmp2);
              this.setSkewY(otherScaleY * tmp2);

              tmp2 = this.skewX;
              this.setSkewX(otherScaleX * tmp2);
              this.setScaleY(otherSkewY * tmp2);
              break;
            case 6:
            case 7:
              this.setTransX(otherTransX);
              this.setTransY(otherTransY);

              tmp2 = this.scaleX;
              float tmp3 = this.skewY;
              this.setScaleX(tmp2 * otherScaleX + tmp3 * otherSkewX);
              this.setSkewY(tmp2 * otherSkewY + tmp3 * otherScaleY);

              tmp2 = this.skewX;
              tmp3 = this.scaleY;
              this.setSkewX(otherScaleX * tmp2 + otherSkewX * tmp3);
              this.setScaleY(tmp2 * otherSkewY + tmp3 * otherScaleY);
              break;
            default:
              throwBadState();
              break;
          }
          // Cases 2–7 rebuild the mask from the new values.
          updateType();

        }
      }
    }
  }

  /**
   * One-way: nothing here clears locked, and copy() returns an unlocked matrix.
   */
  public final void lock() {
    this.locked = true;
  }

  public final void mapPackedPoints(long[] points) {
    mapPackedRange(points, points.length);
  }

  /**
   * The setters run before the mask is cleared, so a locked matrix throws with its state intact.
   */
  public final void reset() {
    this.setScaleX(1);
    this.setScaleY(1);
    this.setSkewY(0);
    this.setSkewX(0);
    this.setTransX(0);
    this.setTransY(0);

    this.typeMask = 0;
    this.typeFlags = 0;
  }

  @Override
  public boolean equals(Object obj) {
    // Ignores mask, flags and lock; two matrices are equal when all six values are equal under ==.
    FloatMatrix other = Casts.as(obj, FloatMatrix.class);
    return other != null && exactEquals(this, other);
  }

  /** The bounding box of the four corners of rect2d mapped through this matrix. */
  public final Rectangle transformRect(Rectangle rect2d) {
    return GeometryUtil.rectFromPoints(mapRectCorners(rect2d));
  }

  /** Same as {@link #transformRect(Rectangle)}. */
  public final Rectangle transform(Rectangle rect2d) {
    return transformRect(rect2d);
  }

  /**
   * The corners come in the order left-top, right-top, right-bottom, left-bottom and are mapped in
   * place; identity leaves them as packed.
   */
  public final long[] mapRectCorners(Rectangle rect2d) {
    long[] result = new long[]{
            PackedPoint.pack(rect2d.getLeft(), rect2d.getTop()),
            PackedPoint.pack(rect2d.getRight(), rect2d.getTop()),
            PackedPoint.pack(rect2d.getRight(), rect2d.getBottom()),
            PackedPoint.pack(rect2d.getLeft(), rect2d.getBottom())};
    mapPackedRange(result, result.length);
    return result;
  }


  /**
   * Maps only two opposite corners. It therefore matches transformRect when the matrix has no skew
   * part; with skew, the other two corners play no part.
   */
  public final Rectangle mapRect(Rectangle rect2d) {
    long[] mapped = new long[2];
    mapped[0] = mapPackedPoint(PackedPoint.pack(rect2d.getLeft(), rect2d.getTop()));
    mapped[1] = mapPackedPoint(PackedPoint.pack(rect2d.getRight(), rect2d.getBottom()));

    return GeometryUtil.rectFromPoints(mapped);
  }

  public final float getSkewX() {
    return skewX;
  }

  public final float getSkewY() {
    return skewY;
  }

  public final float getScaleX() {
    return scaleX;
  }

  public final boolean isLocked() {
    return locked;
  }

  /**
   * Copies the values, mask and flags but not locked, so the copy starts unlocked.
   */
  public final FloatMatrix copy() {
    FloatMatrix result = new FloatMatrix();
    result.setScaleX(this.scaleX);
    result.setSkewY(this.skewY);
    result.setSkewX(this.skewX);
    result.setScaleY(this.scaleY);
    result.setTransX(this.transX);
    result.setTransY(this.transY);

    result.typeMask = this.typeMask;
    result.typeFlags = this.typeFlags;

    return result;
  }

  @Override
  public int hashCode() {
    // Adding 0.0f turns −0.0 into +0.0, so values that equals treats as equal hash alike. The hash
    // is built in a long, and its two halves are folded into an int with xor.
    long result = Float.floatToIntBits(this.scaleX + 0.0f);
    result = 31 * result + Float.floatToIntBits(this.skewX + 0.0f);
    result = 31 * result + Float.floatToIntBits(this.transX + 0.0f);
    result = 31 * result + Float.floatToIntBits(this.skewY + 0.0f);
    result = 31 * result + Float.floatToIntBits(this.scaleY + 0.0f);
    result = 31 * result + Float.floatToIntBits(this.transY + 0.0f);
    return (int) result ^ (int) (result >> 32);
  }

  @Override
  public String toString() {
    // Prints the six values in getElements order.
    return StringUtils2.format("{0}, {1}, {2}, {3}, {4}, {5}", this.scaleX, this.skewY, this.skewX,
            this.scaleY, this.transX, this.transY);
  }

}
