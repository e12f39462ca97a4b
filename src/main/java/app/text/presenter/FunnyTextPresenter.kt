package app.text.presenter

import app.text.contract.FunnyTextView
import app.ui.lifecycle.DisposableLifecycleDelegate

/**
 * Presenter：趣味文字
 */
class FunnyTextPresenter(view: FunnyTextView.Listener) : DisposableLifecycleDelegate(),
    FunnyTextView
