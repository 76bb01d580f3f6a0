package app.layout2;

import java.util.ArrayList;

/**
 * A plain list of TargetHolder items that adds nothing to ArrayList.
 */
final class PartList extends ArrayList<TargetHolder> {
}
