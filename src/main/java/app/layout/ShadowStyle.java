package app.layout;

/**
 * The shadow flag of a set of chart element properties (Properties.shadow): its presence alone
 * turns the shadow on ("any shadow object counts as set, whatever it holds"); the shadow's look
 * comes from the effect set (EffectSet: preset, blur, offsets, angle). It carries no values of
 * its own, so copies are interchangeable and any two are the same.
 */
class ShadowStyle {

    /** Takes over other's values; a shadow flag has none to take. */
    void copyFrom(ShadowStyle other) {
    }

    /** Whether other is the same shadow: any two shadow flags are. */
    boolean isSame(ShadowStyle other) {
        return other != null;
    }
}
