/*
 * One shared instance shows the text as a short Toast; the view only supplies the Context.
 */
package top.norbetia.base.base;

import android.view.View;
import android.widget.Toast;

/**
 * 底部提示 (无 design 库, 以 Toast 显示)
 */
public class BaseSnackBar {

    private static final BaseSnackBar INSTANCE = new BaseSnackBar();

    public static BaseSnackBar get() {
        return INSTANCE;
    }

    public void show(View view, String text) {
        Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
