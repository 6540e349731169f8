// A stand-in for the payment/login SDK com.jk.fufeicommon: the base of the app's VIP pages. Billing
// is not rebuilt: pay() answers unpaid, so paySuccess() is never called and no VIP is stored.
package com.jk.fufeicommon.base;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jk.fufeicommon.bean.FufeiCommonPlanBean;
import com.jk.fufeicommon.views.FufeiCommonPayView;

import org.greenrobot.eventbus.EventBus;

public abstract class VipBaseActivity extends AppCompatActivity {

    /** Payment channel reported by the pay view. */
    protected String mAgency = "";
    private String statisticsFatherNode = "";
    private WebView webView;
    private FufeiCommonPayView payView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A subclass may set its content itself and answer 0.
        int layoutId = setContentViewId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected abstract void init();

    protected abstract void paySuccess();

    protected abstract int setContentViewId();

    protected abstract int setPaySuccessDialogType();

    public void setMAgency(String agency) {
        mAgency = agency;
    }

    public void setStatisticsFatherNode(String fatherNode) {
        statisticsFatherNode = fatherNode;
    }

    public void setWebview(@Nullable WebView webView) {
        this.webView = webView;
    }

    public void setPayView(FufeiCommonPayView payView) {
        this.payView = payView;
    }

    public void refreshPlanList() {
        if (payView != null) {
            payView.bindPlans();
        }
    }

    public void pay(FufeiCommonPlanBean.PlanData plan) {
        Log.i("VipBaseActivity", "pay " + plan + " node=" + statisticsFatherNode + " agency=" + mAgency + ": unpaid");
        Toast.makeText(this, "未支付：" + plan.getName(), Toast.LENGTH_SHORT).show();
    }
}
