/*
 * Presents three import entries and opens InputCourseActivity with a FILE_TYPE naming the chosen
 * source, which that screen uses to pick its images and the app to launch. This screen only sets
 * the title and wires the handlers; it does not finish itself after launching, so going back
 * returns here.
 */
package com.jk.fastzip.app.activity

import android.os.Bundle
import com.jk.fastzip.app.R
import com.jk.fastzip.app.databinding.ActivityInputFlowBinding
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.StartActivityUtils

class InputFlowActivity : BaseActivity<ActivityInputFlowBinding>(ActivityInputFlowBinding::inflate) {

    override fun initView() {
        binding.titleLayout.tvTitle.text = getString(R.string.str_out_input)
    }

    override fun initListener() {
        // All handlers share this Bundle and each overwrites FILE_TYPE before launching, so the
        // type sent is always the one for the tapped entry.
        val bundle = Bundle()
        binding.titleLayout.ivBack.setOnClickListener {
            finish()
        }

        // This value must equal what InputCourseActivity compares against, or the course screen
        // keeps its default images and its buttons only close it.
        binding.tvInputOne.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.WECHART)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, "")
        }
        binding.tvInputTwo.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.QQ)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, "")
        }

        binding.tvInputThree.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.BDANK)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, "")
        }


    }

    override fun initData() {

    }
}
