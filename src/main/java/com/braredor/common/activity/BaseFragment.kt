/*
 * Base class for fragments whose ViewBinding lives only with the fragment's view. onCreateView
 * inflates the binding through the subclass and registers with the event bus; onDestroyView drops
 * the binding and unregisters. onViewCreated then calls the optional hooks initView, initData and
 * initListener in that order.
 */
package com.braredor.common.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.braredor.common.event.EvenBusUtil
import com.braredor.common.event.EventMessage

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null
    /**
     * Reading binding before onCreateView or after onDestroyView throws, because _binding is null
     * there.
     */
    protected val binding get() = _binding ?:
        throw IllegalStateException("Binding 仅在 onCreateView 到 onDestroyView 之间有效")

    // 由子类实现：提供 ViewBinding 实例
    protected abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = inflateBinding(inflater,container)
        // Registration is tied to the view lifecycle, so a fragment recreated from the back stack
        // registers again only after the earlier onDestroyView has unregistered it.
        EvenBusUtil.instance().register(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null // 释放 Binding 引用
        EvenBusUtil.instance().unRegister(this)
    }

    // 子类实现视图初始化
    protected open fun initView() {}
    // 子类实现数据加载
    protected open fun initData() {}
    // 子类实现事件监听
    protected open fun initListener() {}


    //接收Eventbus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage<*>) {

    }

}
