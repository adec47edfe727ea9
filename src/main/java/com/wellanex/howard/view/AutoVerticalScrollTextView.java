/*
 * A TextSwitcher whose two children are single-line ellipsized TextViews from makeView. Callers
 * call next() to set the upward slide animations and then setMyText() to switch to the other child
 * with the new text. Without next() first, setMyText switches with whatever animations are already
 * set.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 垂直滚动的文字：next() 设置上滚动画，setMyText() 切换到下一条文字
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextSwitcher needs its factory before any text is set. It calls makeView to create each
        // of its two children.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xFF333333);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /** 下一条：旧文字向上移出，新文字从下方移入 */
    public void next() {
        // Y values are fractions of this view's own height: the new text moves from one height
        // below (1) to rest (0), and the old one moves from rest to one height above (-1), over
        // 500 ms.
        setInAnimation(createAnim(1f, 0f));
        setOutAnimation(createAnim(0f, -1f));
    }

    public void setMyText(CharSequence text) {
        setText(text);
    }

    private Animation createAnim(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(500);
        return anim;
    }
}
