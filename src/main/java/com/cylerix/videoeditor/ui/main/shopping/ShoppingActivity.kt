/*
 * Hosts the shopping fragment as a standalone screen, opened for a result from a fragment with a
 * tab index and a pay source as intent extras. onCreate forwards both values to the fragment
 * declared in the layout. The screen closes itself whenever any screen it started returns
 * RESULT_OK.
 */
package com.cylerix.videoeditor.ui.main.shopping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import app.ui.lifecycle.LifecycleListener

class ShoppingActivity : BaseActivity<LifecycleListener>() {

    companion object ShoppingLauncher {
        @JvmStatic
        fun launch(selfFrag: Fragment, tab: Int, paySource: Int, requestCode: Int) {
            ShoppingActivity.startFromFragment(selfFrag, tab, paySource, requestCode)
        }

        /**
         * The result goes back to the calling fragment under requestCode.
         */
        fun startFromFragment(selfFrag: Fragment, tab: Int, paySource: Int, requestCode: Int) {
            val intent = Intent(selfFrag.context, ShoppingActivity::class.java)
            intent.putExtra("key_tab_select", tab)
            intent.putExtra("key_pay_source", paySource)
            selfFrag.startActivityForResult(intent, requestCode)
        }
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts, so a RESULT_OK from any child screen closes this one.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping)

        // Without extras the tab is 0 and the pay source is 3.
        val idx = intent.getIntExtra("key_tab_select", 0)
        // showTab is called with singleTab true, which locks the pager to this one tab; if the
        // fragment's view does not exist yet, showTab only stores the index for setupPager to
        // apply later.
        val paySource = intent.getIntExtra("key_pay_source", 3)

        (supportFragmentManager.findFragmentById(R.id.shoppingFragment) as ShoppingFragment).showTab(idx, true)
        (supportFragmentManager.findFragmentById(R.id.shoppingFragment) as ShoppingFragment).setPaySource(paySource)
    }
}
