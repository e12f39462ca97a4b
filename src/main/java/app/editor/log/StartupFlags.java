/*
 * Two process-wide static flags, both false until code sets them.
 */
package app.editor.log;

public class StartupFlags {

  public static boolean initialized;
  public static boolean enabled;

}
