/*
 * Wraps one progress dialog at a time. Each show call cancels any dialog it still holds and builds
 * a new one with the stored or given message. update, dismiss, cancel and isShow then act on
 * whichever dialog is current. The inner dialog class is non-static, so it reads the wrapper's
 * handler and enableFocus flag, and it writes the wrapper's loading-image field when it inflates
 * its layout. Message updates go through the handler when one was supplied; otherwise they run on
 * the caller's thread.
 */
package com.wellanex.howard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellanex.howard.R;

public class ProgressCustomDialog {

    private Context mContext;
    /**
     * Holds the current dialog. It is null before the first show and after cancel(); dismiss()
     * hides the dialog but keeps this reference.
     */
    private CustomProgressDialog mCustomProgressDialog;
    private String mContent;
    private Handler mHandler;
    /**
     * The dialog reads this each time its window loses focus, not when it is built, so a later
     * setContent(content, true) also affects a dialog already on screen.
     */
    private boolean enableFocus;
    private ImageView loadingProcessView;

    public CustomProgressDialog dialog() {
        return mCustomProgressDialog;
    }

    public ProgressCustomDialog(Context context) {
        this.mContext = context;
    }

    public ProgressCustomDialog(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public ProgressCustomDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    /**
     * Only this overload touches enableFocus; the one-argument setContent leaves its last value in
     * place.
     */
    public ProgressCustomDialog setContent(String content, boolean enableFocus) {
        this.mContent = content;
        this.enableFocus = enableFocus;
        return this;
    }

    /**
     * Shows the given text instead of mContent, and leaves mContent unchanged.
     */
    public ProgressCustomDialog showProgressDialog(String content) {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
        }
        mCustomProgressDialog = new CustomProgressDialog(mContext, content);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();
        return this;
    }

    public ProgressCustomDialog showDelayProgressDialog(String content) {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
        }
        mCustomProgressDialog = new CustomProgressDialog(mContext, content);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();

        return this;
    }

    public void show() {
        // Any exception from building or showing the dialog is caught and dropped, so the caller
        // gets no signal; isShow() reports whether a dialog actually appeared.
        try {
            if (mCustomProgressDialog != null) {
                mCustomProgressDialog.cancel();
            }
            // Uses mContent as last set by setContent.
            mCustomProgressDialog = new CustomProgressDialog(mContext, mContent);
            mCustomProgressDialog.show();
        } catch (Exception ex) {

        }

    }

    public void update(String content){
        if(mCustomProgressDialog != null){
            mCustomProgressDialog.updateContent(content);
        }
    }
    public void dismiss() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
    }

    /**
     * Unlike dismiss(), this drops the reference, so a later update() does nothing and isShow()
     * returns false without touching a dialog.
     */
    public void cancel() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
            mCustomProgressDialog = null;
        }
    }

    /**
     * Returns false both when no dialog exists and when one exists but has been dismissed.
     */
    public boolean isShow() {
        return mCustomProgressDialog != null && mCustomProgressDialog.isShowing();
    }

    private void showLoadingProgress(boolean show) {
        if (show) {
            loadingProcessView.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable =
                    (AnimationDrawable) loadingProcessView.getDrawable();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) loadingProcessView.getDrawable();
            animationDrawable.stop();
            loadingProcessView.setVisibility(View.GONE);

        }

    }

    public class CustomProgressDialog extends Dialog {
        private TextView tvMsg;

        public CustomProgressDialog(Context context, String strMessage) {
            this(context, R.style.Custom_Progress, strMessage);
        }

        public CustomProgressDialog(Context context, int theme, String strMessage) {
            super(context, theme);
            this.setContentView(R.layout.public_dialog_progress_lay1);
            // Centres the dialog window on the screen.
            this.getWindow().getAttributes().gravity = Gravity.CENTER;
            tvMsg = (TextView)findViewById(R.id.progress_content1);
            // Writes the outer wrapper's field, so it always points at the loading image of the
            // most recently built dialog.
            loadingProcessView = (ImageView)findViewById(R.id.loading_progress);
            ProgressBar pbLoading = (ProgressBar)findViewById(R.id.progress_loadingimg1);
            if (tvMsg != null) {
                tvMsg.setText(strMessage);
            }
            setCanceledOnTouchOutside(false);

        }

        /**
         * With a handler, the text change is posted to that handler's thread and runs later.
         * Without one it runs at once on the calling thread, which must then be the UI thread.
         */
        public void updateContent(final String txt){
            if(mHandler != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvMsg != null) {
                            tvMsg.setText(txt);
                        }
                    }
                });
            }else{
                if (tvMsg != null) {
                    tvMsg.setText(txt);
                }

            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (!hasFocus && !enableFocus) {
                dismiss();
            }
        }
    }

}
