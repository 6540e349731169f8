/*
 * Shows a confirm dialog on the dialog_commom layout with an optional title, close icon and
 * password field, and reports the user's choice to an OnCloseListener. Constructors and the
 * chained setters only store values; onCreate, which the platform runs when the dialog is first
 * shown, sets the layout and initView copies those values onto the views, so most setters must be
 * called before show. A cancel tap reports false and dismisses; a submit tap reports true and
 * dismisses, after first matching the typed text against the stored password when the password row
 * is shown.
 */
package com.braredor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braredor.common.R;
import com.braredor.common.utils.ToastUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView submitTxt;
    private TextView cancelTxt;
    private String positiveName;
    private String negativeName;
    private String title;
    private TextView titleTxt;
    private boolean showCloseButton;
    private TextView contentTxt;
    private ImageView dialogClose;
    private int iconRes = 0;
    /**
     * 0 means no custom color, so initView keeps the layout's color; a color whose value is
     * exactly 0 therefore cannot be applied.
     */
    private int positiveButtonColor = 0;
    private LinearLayout llPassword;
    /**
     * Expected input when isShowPassword is true; compared with String.equals, so matching is
     * exact and case-sensitive.
     */
    private String password;
    private EditText etPassword;
    private boolean isShowPassword;

    private String content;

    private OnCloseListener listener;
    private Context mContext;

    public CommonDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CommonDialog(Context context, String content) {
        super(context, R.style.commdialog);
        mContext = context;
        this.content = content;
    }

    public CommonDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.commdialog);
        mContext = context;
        this.content = content;
        this.listener = listener;

    }

    public CommonDialog(Context context, String content, String password, boolean isShowPassword, OnCloseListener listener) {
        super(context, R.style.commdialog);
        mContext = context;
        this.content = content;
        this.password = password;
        this.isShowPassword = isShowPassword;
        this.listener = listener;

    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public CommonDialog(Context context, int iconRes, String content, OnCloseListener listener) {
        super(context, R.style.commdialog);
        this.iconRes = iconRes;
        mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }


    /**
     * Works at any time: before onCreate the text is stored for initView, afterwards it is also
     * written straight to the view.
     */
    public CommonDialog setTitle(String title) {

        this.title = title;
        if (titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }

    /**
     * Only stored; initView applies it, so a call after the dialog has first been shown has no
     * visible effect.
     */
    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setPositiveButtonColor(int color) {
        this.positiveButtonColor = color;
        return this;
    }


    public CommonDialog setNegativeButton(String name) {

        this.negativeName = name;
        return this;
    }

    public CommonDialog setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Taps outside dismiss the dialog by cancelling, which does not call the listener.
        setCanceledOnTouchOutside(true);
        initView();

    }


    private void initView() {

        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        contentTxt.setText(content);
        dialogClose = findViewById(R.id.iv_dialog_close);
        llPassword = findViewById(R.id.ll_password);
        etPassword = findViewById(R.id.et_password);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if (positiveButtonColor != 0) {
            submitTxt.setTextColor(positiveButtonColor);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (showCloseButton) {
            dialogClose.setVisibility(View.VISIBLE);
        } else {
            dialogClose.setVisibility(View.GONE);
        }
        // The password row stays hidden unless requested, and the same flag decides below whether
        // submit checks a password.
        if (isShowPassword) {
            llPassword.setVisibility(View.VISIBLE);
        } else {
            llPassword.setVisibility(View.GONE);
        }

        // The close icon dismisses without calling the listener, just like an outside tap.
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            this.dismiss();

        } else if (id == R.id.submit) {
            if (listener != null) {
                // All submit handling, including dismissal, sits inside this listener check, so
                // without a listener a submit tap does nothing.
                if (isShowPassword) {
                    // An empty entry shows a prompt and leaves the dialog open; a wrong entry
                    // shows a different message and also keeps it open, so the user can retry.
                    if (TextUtils.isEmpty(etPassword.getText())) {
                        ToastUtils.toast(mContext, "请输入密码");
                    } else {
                        if (etPassword.getText().toString().equals(password)) {
                            // The listener is notified before dismiss, so the dialog is still
                            // showing while it runs.
                            listener.onClick(this, true);
                            this.dismiss();
                        } else {
                            ToastUtils.toast(mContext, "密码不正确");
                        }
                    }
                } else {
                    listener.onClick(this, true);
                    this.dismiss();
                }
            }
        }
    }
}
