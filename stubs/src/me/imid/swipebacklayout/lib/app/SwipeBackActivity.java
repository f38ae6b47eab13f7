// Stand-in for the SwipeBackLayout library's me.imid.swipebacklayout.lib.app.SwipeBackActivity
// (not the real library): an AppCompatActivity that finishes when a touch starting at the left
// edge is dragged more than a third of the screen to the right, unless swipe back is turned off.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends AppCompatActivity {

    private static final int EDGE_SIZE_DP = 20;

    private boolean mSwipeBackEnable = true;
    private float mDownX = -1;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                    mDownX = ev.getX() <= edge ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDownX >= 0 && ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 3f) {
                        mDownX = -1;
                        finish();
                        return true;
                    }
                    mDownX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
