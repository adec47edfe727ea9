/*
 * Builds an AlertDialog's content from stored parameters and then gives access to its views.
 * AlertParams collects a layout or view, texts, click listeners and window settings. Its apply
 * method creates a DialogViewHelper, installs the helper's content view in the dialog, pushes the
 * queued texts and listeners by view id, then sets gravity, animation and size on the window. The
 * controller passes text, view and click calls on to that helper, so these calls work only after
 * apply has set it.
 */
package com.wellanex.howard.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

class AlertController {
    private AlertDialog mDialog;
    private Window mWindow;
    /**
     * Null until apply runs; setText, getView and setOnClickListener all dereference it.
     */
    private DialogViewHelper mViewHelper;

    public AlertController(AlertDialog dialog, Window window) {
        mDialog = dialog;
        mWindow = window;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public Window getWindow() {
        return mWindow;
    }

    public void setDialogViewHelper(DialogViewHelper viewHelper) {
        mViewHelper = viewHelper;
    }

    public void setText(int viewId, CharSequence text) {
        mViewHelper.setText(viewId, text);
    }

    public <T extends View> T getView(int viewId) {
        return mViewHelper.getView(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        mViewHelper.setOnClickListener(viewId, listener);
    }

    public static class AlertParams {

        public Context mContext;
        public int mThemeResId;
        //点击空白是否可以取消
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        //资源
        public int mViewLayoutResId;
        public View mView;
        /**
         * Texts queued by view id; apply copies each one into the matching view.
         */
        SparseArray<CharSequence> mTextArray = new SparseArray<>();
        /**
         * Click listeners queued by view id, attached in apply.
         */
        SparseArray<View.OnClickListener> mClickArray = new SparseArray<>();
        //宽度
        public int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        //高度
        public int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        //动画
        public int mAnimations = 0;
        //位置
        public int mGravity = Gravity.CENTER;

        public DialogInterface.OnShowListener mOnShowListener;


        public AlertParams(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public void apply(AlertController mAlert) {
            DialogViewHelper viewHelper = null;
            //设置dialog布局
            if (mViewLayoutResId != 0) {
                viewHelper = new DialogViewHelper(mContext, mViewLayoutResId);
            }

            // Checked after the layout id, so when both are set the given View replaces the
            // inflated helper.
            if (mView != null) {
                viewHelper = new DialogViewHelper();
                viewHelper.setContentView(mView);
            }

            // Reached only when neither a layout id nor a view was supplied.
            if (viewHelper == null) {
                throw new IllegalArgumentException("Please set layout with Builder's setContentView().");
            }

            // The helper must be set before the loops below, which reach it through mAlert.
            mAlert.setDialogViewHelper(viewHelper);
            //设置Dialog布局
            mAlert.getDialog().setContentView(viewHelper.getContentView());

            //设置文本
            int textArraySize = mTextArray.size();
            // Ids that do not exist in the layout are skipped, because the helper's setText and
            // setOnClickListener check for a null view.
            for (int i = 0; i < textArraySize; i++) {
                mAlert.setText(mTextArray.keyAt(i), mTextArray.valueAt(i));
            }

            //设置点击事件
            int clickArraySize = mClickArray.size();
            for (int i = 0; i < clickArraySize; i++) {
                mAlert.setOnClickListener(mClickArray.keyAt(i), mClickArray.valueAt(i));
            }

            //设置属性
            Window window = mAlert.getWindow();
            window.setGravity(mGravity);

            // Zero keeps the theme's window animation.
            if (mAnimations != 0) {
                window.setWindowAnimations(mAnimations);
            }

            //设置宽高
            WindowManager.LayoutParams params = window.getAttributes();
            // Both default to WRAP_CONTENT; a caller may set MATCH_PARENT or a pixel size instead.
            params.width = mWidth;
            params.height = mHeight;
            // Width and height changes take effect only once the attributes are written back to
            // the window.
            window.setAttributes(params);

        }
    }
}
