package app.layout2;

/**
 * The autofit mode of a DrawingML text body (DocumentProperties2.getTabs): DefaultContainer for
 * noAutofit, Scaling for normAutofit with its font scale and line spacing reduction, Spacing2 for
 * spAutoFit. The mode is told by the subclass.
 */
abstract class BaseProperty
{
}
