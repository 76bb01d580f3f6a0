/*
 * Supplies the "/FlateDecode" filter name, with no decode parameters, to AbstractTransformFilter.
 */
package app.core;

final class FlateFilter2 extends AbstractTransformFilter
{
  @Override
  final String getFilterName()
  {
    return "/FlateDecode";
  }

  @Override
  final String getDecodeParms()
  {
    return null;
  }
}
