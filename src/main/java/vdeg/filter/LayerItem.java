package vdeg.filter;

/**
 * One frame entry of a LayerConfig (the parsed GIF header); nothing reads its fields yet.
 */
public class LayerItem {
}
