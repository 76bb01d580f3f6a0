/*
 * Declares setting a zoom for a Color2 target and indexed GradientStop lookup.
 */
package app.layout;

import app.core.Color2;

interface ZoomableView {

  public void setZoom( Color2 target , float zoom);

  public GradientStop getItem( int index);
}
