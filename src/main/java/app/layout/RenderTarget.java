package app.layout;

import app.font.cff.DrawGroup;

/**
 * An off-screen surface (RendererFactory.create) whose drawing can be handed on as a layer of the
 * vector page model (app.font.cff): the renderers draw a shape into it and place the result
 * on a page with toDrawGroup.
 */
interface RenderTarget {

    /** What has been drawn, as a group of layers in the surface's coordinates (origin top left). */
    DrawGroup toDrawGroup();
}
