/*
 * Abstract ExportCallback with no bodies; concrete subclasses supply every method.
 */
package app.export.resolution;

public abstract class EmptyExportCallback implements ExportCallback {
}
