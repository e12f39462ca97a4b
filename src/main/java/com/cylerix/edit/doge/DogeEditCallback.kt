package com.cylerix.edit.doge

import app.doge.callback.DogeActionListener

// Relies on the default callbacks of DogeActionListener
class DogeEditCallback: DogeActionListener {
}
