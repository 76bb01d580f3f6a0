package app.layout2;

/**
 * The non-visual drawing properties of a picture (cNvPicPr): the locks and extensions kept for
 * writing back; its kind is 3 among the non-visual property holders.
 */
final class PictureProps extends StyledNode2 {

    @Override
    final int getKind() {
        return 3;
    }
}
