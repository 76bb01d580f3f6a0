package app.layout2;

/**
 * The non-visual drawing properties of a group shape (cNvGrpSpPr): the locks and extensions kept
 * for writing back; its kind is 2 among the non-visual property holders.
 */
final class GroupProps extends StyledNode2 {

    @Override
    final int getKind() {
        return 2;
    }
}
