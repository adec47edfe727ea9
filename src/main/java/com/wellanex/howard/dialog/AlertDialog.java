/*
 * Wraps a Dialog whose content is driven by an AlertController made on its window. Builder stores
 * layout, texts, width, gravity, animation and listeners in AlertParams; create makes a dialog
 * with the stored theme, applies those params to its controller and sets cancel behaviour and
 * listeners. Afterwards setText, getView and setOnClickListener forward to that same controller.
 */
package com.wellanex.howard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.wellanex.howard.R;

/**
 * 通用对话框: 由 Builder 设置布局、文本、点击事件、宽高、位置和动画
 */
public class AlertDialog extends Dialog {

    private AlertController mAlert;

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        mAlert = new AlertController(this, getWindow());
    }

    public void setText(int viewId, CharSequence text) {
        mAlert.setText(viewId, text);
    }

    public <T extends View> T getView(int viewId) {
        return mAlert.getView(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        mAlert.setOnClickListener(viewId, listener);
    }

    public static class Builder {

        private final AlertController.AlertParams P;

        public Builder(Context context) {
            this(context, R.style.red_dialog);
        }

        public Builder(Context context, int themeResId) {
            P = new AlertController.AlertParams(context, themeResId);
        }

        public Builder setContentView(int layoutId) {
            // Clears any View stored earlier, so the params hold only this layout id.
            P.mView = null;
            P.mViewLayoutResId = layoutId;
            return this;
        }

        public Builder setText(int viewId, CharSequence text) {
            P.mTextArray.put(viewId, text);
            return this;
        }

        /** 宽度铺满 */
        public Builder fullWith() {
            P.mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        /** 从底部弹出, isAnimation 为 true 时使用底部弹出动画 */
        public Builder fromBottom(boolean isAnimation) {
            // Gravity becomes bottom on every call, but the animation changes only when
            // isAnimation is true, so an animation set earlier by addDefaultAnimation survives
            // fromBottom(false); whichever call sets mAnimations last wins.
            if (isAnimation) {
                P.mAnimations = R.style.multPopShowTheme;
            }
            P.mGravity = Gravity.BOTTOM;
            return this;
        }

        /** 默认动画 */
        public Builder addDefaultAnimation() {
            P.mAnimations = R.style.SignPopupAnimation;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext, P.mThemeResId);
            P.apply(dialog.mAlert);
            dialog.setCancelable(P.mCancelable);
            // Cancelable dialogs also close on a touch outside; otherwise the outside-touch
            // setting stays at the Dialog default.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            dialog.setOnShowListener(P.mOnShowListener);
            // The key listener is set only when one was given, while the other three are passed
            // even when null.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            // Each call builds a new dialog, so calling show twice on one Builder opens two
            // dialogs.
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
