/*
 * Empty class with no fields, methods or behaviour.
 */
package app.misc.placeholder;

public class Placeholder {
}
