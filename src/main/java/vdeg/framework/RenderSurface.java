/*
 * Marker type that adds no members to GlRenderer.
 */
package vdeg.framework;

public interface RenderSurface extends GlRenderer {
}
