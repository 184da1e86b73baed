/*
 * Waits for an eight-step unlock sequence, up, up, down, down, left, left, right, right, and then
 * finishes with RESULT_OK. The steps can come from D-pad keys or from single taps in screen zones,
 * and both paths advance the same unlockState, so the two can be mixed. Any input that doesn't
 * match the expected next step sets unlockState back to zero.
 */
package com.zalvolio.iptvgo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalvolio.iptvgo.R;

import app.task.BaseLocaleActivity;

public class RescueActivity extends BaseLocaleActivity {
    /**
     * Progress marker: 0 means no steps, each correct step shifts one more f nibble in from the
     * top, so 0xfffffff0 means seven steps done.
     */
    public int unlockState = 0;
    public GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue);
        gestureDetector = new GestureDetector(this, new TapListener());
    }

    // 按键顺序：上上下下左左右右，完成后返回成功结果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (unlockState == 0) {
                    unlockState = 0xf0000000;
                } else if (unlockState == 0xf0000000) {
                    unlockState = 0xff000000;
                } else {
                    // A wrong input resets rather than counting as a new first step: a third UP at
                    // 0xff000000 goes to 0, so another UP is needed to start again.
                    unlockState = 0;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (unlockState == 0xff000000) {
                    unlockState = 0xfff00000;
                } else if (unlockState == 0xfff00000) {
                    unlockState = 0xffff0000;
                } else {
                    unlockState = 0;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (unlockState == 0xffff0000) {
                    unlockState = 0xfffff000;
                } else if (unlockState == 0xfffff000) {
                    unlockState = 0xffffff00;
                } else {
                    unlockState = 0;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (unlockState == 0xffffff00) {
                    unlockState = 0xfffffff0;
                } else if (unlockState == 0xfffffff0) {
                    unlockState = 0x00000000;
                    // The empty Intent is non-null, which LoginActivity.onActivityResult requires
                    // along with RESULT_OK.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    unlockState = 0;
                }
                break;
            default:
                // Any key other than the four directions, the back key included, breaks the
                // sequence.
                unlockState = 0;
                break;

        }
        // Each key, matched or not, still gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }


    // 点击屏幕上、下、左、右区域，顺序与按键相同
    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            // Integer thirds of the window split it into a 3x3 grid; for 1920x1080, width=640 and
            // height=360, so up is y<360 with 640<x<1280, down is y>720, left is 360<y<720 with
            // x<640, right is the same band with x>1280.
            int width = getWindow().getDecorView().getWidth() / 3;
            int height = getWindow().getDecorView().getHeight() / 3;

            if (y < height && x > width && x < width * 2) {
                if (unlockState == 0) {
                    unlockState = 0xf0000000;
                } else if (unlockState == 0xf0000000) {
                    unlockState = 0xff000000;
                } else {
                    unlockState = 0;
                }
            } else if (y > height * 2 && x > width && x < width * 2) {
                if (unlockState == 0xff000000) {
                    unlockState = 0xfff00000;
                } else if (unlockState == 0xfff00000) {
                    unlockState = 0xffff0000;
                } else {
                    unlockState = 0;
                }
            } else if (y > height && y < height * 2 && x < width) {
                if (unlockState == 0xffff0000) {
                    unlockState = 0xfffff000;
                } else if (unlockState == 0xfffff000) {
                    unlockState = 0xffffff00;
                } else {
                    unlockState = 0;
                }
            } else if (y > height && y < height * 2 && x > width * 2) {
                if (unlockState == 0xffffff00) {
                    unlockState = 0xfffffff0;
                } else if (unlockState == 0xfffffff0) {
                    unlockState = 0x00000000;

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    unlockState = 0;
                }
            } else {
                // Corners, the centre cell and taps exactly on a grid line, e.g. x=640, all reset
                // the sequence.
                unlockState = 0;
            }

            // Returning false leaves the tap unconsumed.
            return false;
        }
    }
}
