/*
 * Callback taking an int touch value and returning a boolean result.
 */
package com.wellanex.howard.callback;

public interface OnTouchInvalidPositionListener {

    boolean onTouchInvalidPosition(int motionEvent);
}
