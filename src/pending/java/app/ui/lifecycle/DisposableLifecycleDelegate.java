package app.ui.lifecycle;

/**
 * Delegate that disposes its collected disposables on destroy.
 */
public class DisposableLifecycleDelegate extends LifecycleDelegate {
  public p.d.w.a disposables = new p.d.w.a();

  public void addDisposable(p.d.w.b disposable) {
    disposables.b(disposable);
  }

  @Override
  public void onDestroy() {
    // Disposed before the base teardown releases busses and destroys delegates.
    disposables.dispose();
    super.onDestroy();
  }
}
