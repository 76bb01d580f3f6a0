package app.layout;

/**
 * An ActiveX control of a sheet (BrtActiveX / XLSX control): the part with the control's
 * properties (target) and how they are persisted there (persistence, e.g. "persistStorage",
 * "persistStreamInit", "persistPropertyBag").
 */
class ControlLink extends ObjectLink {

    /** How the control's properties are persisted in its part. */
    String persistence;

    ControlLink(boolean flag) {
        super(flag);
    }
}
