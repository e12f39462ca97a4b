/*
 * AudioPlayer notifies it when a listener is attached and when every track finishes.
 */
package vdeg.framework;

public interface PlayerCallback {
  void onCompletion();

  void onPrepared();
}
