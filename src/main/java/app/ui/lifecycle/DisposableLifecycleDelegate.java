/*
 * Adds RxJava cleanup to LifecycleDelegate. Disposables collect in one CompositeDisposable, which
 * onDestroy disposes before the base teardown runs; the composite disposes anything added
 * afterwards at once.
 */
package app.ui.lifecycle;

/**
 * Delegate that disposes its collected disposables on destroy.
 */
public class DisposableLifecycleDelegate extends LifecycleDelegate {
  public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  public void addDisposable(io.reactivex.disposables.Disposable disposable) {
    disposables.add(disposable);
  }

  @Override
  public void onDestroy() {
    disposables.dispose();
    super.onDestroy();
  }
}
