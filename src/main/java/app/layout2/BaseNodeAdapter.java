/*
 * Abstract FrameSource subtype that adds no members of its own.
 */
package app.layout2;

abstract class BaseNodeAdapter extends FrameSource
{
}
