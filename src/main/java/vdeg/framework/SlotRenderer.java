package vdeg.framework;

/**
 * Renderer of a SlotShader: draws its input turned by the slot's angle.
 */
public interface SlotRenderer extends GlRenderer {
}
