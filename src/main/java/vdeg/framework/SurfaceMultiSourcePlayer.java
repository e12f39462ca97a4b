package vdeg.framework;

/**
 * A video player of a list of segments.
 */
public interface SurfaceMultiSourcePlayer extends SurfacePlayer, MultiSourcePlayer {
}
