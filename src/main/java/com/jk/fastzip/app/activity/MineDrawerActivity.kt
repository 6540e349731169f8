/*
 * Hosts a single FufeiCommonMineFragment inside fl_container and logs a "settings" event against
 * the inherited fatherNode when the view is initialised; it has no data loading or listeners of
 * its own.
 */
package com.jk.fastzip.app.activity

import androidx.fragment.app.Fragment
import com.jk.fastzip.app.R
import com.jk.fastzip.app.databinding.ActivityMineDrawerBinding
import com.jk.fastzip.app.utils.StatisticsManager
import com.jk.fufeicommon.fragment.FufeiCommonMineFragment
import com.braredor.common.activity.BaseActivity

class MineDrawerActivity : BaseActivity<ActivityMineDrawerBinding>(ActivityMineDrawerBinding::inflate) {

    companion object {
        private const val TAG_MINE = "MineFragment"
    }

    override fun initView() {
        StatisticsManager.statistics(fatherNode, "settings")
        initFragment()
    }

    override fun initData() {}

    override fun initListener() {}

    private fun initFragment() {
        val fragmentManager = supportFragmentManager
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so this lookup keeps a second copy from being added on top.
        if (fragmentManager.findFragmentByTag(TAG_MINE) == null) {
            val mineFragment = createMineFragment()
            fragmentManager.beginTransaction()
                .add(R.id.fl_container, mineFragment, TAG_MINE)
                .commit()
        }
    }
    /**
     * Builds the fragment from seven positional arguments whose meaning is defined by
     * FufeiCommonMineFragment.getInstance.
     */
    private fun createMineFragment(): Fragment {
        return FufeiCommonMineFragment.getInstance(
            false, true, null, 3,
            "", true, false
        )
    }
}
