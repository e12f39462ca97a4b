/*
 * Marks a GlRenderer as a filter source; it adds no methods.
 */
package vdeg.framework;

public interface RenderFilterSource extends GlRenderer {
}
