package app.log;

/**
 * The build-config class App hands to ACRA: it holds no fields, so ACRA reports no build values.
 */
public final class EmptyHolder {
}
