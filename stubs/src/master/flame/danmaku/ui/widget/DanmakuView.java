// Stand-in for DanmakuFlameMaster's master.flame.danmaku.ui.widget.DanmakuView (not the real
// library): a plain View that keeps the danmaku added to it and, once started, draws each one
// through the context's cache stuffer while it scrolls across, dropping it after its duration.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the entries from the parser, plus any added later, and after start() draws each one in
 * onDraw on the UI thread, scrolling it across its line over its duration and then dropping it;
 * the real DanmakuView instead renders through a DrawHandler running on its own drawing thread. A
 * new entry takes the first line of its type whose last entry has fully come in, and it waits
 * while no line is free if overlapping is prevented for that type. Time counts from start() by
 * uptime.
 */
public class DanmakuView extends View implements IDanmakuView {

    private DrawHandler.Callback mCallback;
    private DanmakuContext mContext;
    private final ArrayList<BaseDanmaku> mItems = new ArrayList<>();
    /** Top of each entry on screen; an entry is on screen once it has a line here. */
    private final HashMap<BaseDanmaku, Float> mTops = new HashMap<>();
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private long mStartTime = -1;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mContext = config;
        synchronized (mItems) {
            mItems.addAll(parser.getDanmakus().getCollection());
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /** Entries are drawn straight to the view's canvas each frame, so there is no cache to switch. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    public long getCurrentTime() {
        return mStartTime < 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (mItems) {
            mItems.add(item);
        }
        postInvalidateOnAnimation();
    }

    /** The entries whose start time has come and whose crossing has not ended yet. */
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        long now = getCurrentTime();
        synchronized (mItems) {
            for (BaseDanmaku item : mItems) {
                if (item.getTime() <= now && now - item.getTime() <= item.duration) {
                    visible.getCollection().add(item);
                }
            }
        }
        return visible;
    }

    @Override
    public void release() {
        mStartTime = -1;
        synchronized (mItems) {
            mItems.clear();
            mTops.clear();
        }
        mCallback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStartTime < 0 || mContext == null || mContext.cacheStuffer == null) {
            return;
        }
        BaseCacheStuffer stuffer = mContext.cacheStuffer;
        long now = getCurrentTime();
        int width = getWidth();
        boolean finished = false;
        synchronized (mItems) {
            Iterator<BaseDanmaku> it = mItems.iterator();
            while (it.hasNext()) {
                BaseDanmaku item = it.next();
                if (item.getTime() > now) {
                    continue;
                }
                preparePaint(item);
                if (!mTops.containsKey(item)) {
                    if (item.paintWidth < 0 || (item.requestFlags & BaseDanmaku.FLAG_REQUEST_REMEASURE) != 0) {
                        stuffer.measure(item, mPaint, false);
                    }
                    Float top = freeLineTop(item, now, width);
                    if (top == null) {
                        // Every line is taken and overlapping is prevented: start once one frees.
                        item.setTime(now);
                        continue;
                    }
                    item.setTime(now);
                    mTops.put(item, top);
                    if (stuffer.getProxy() != null) {
                        stuffer.getProxy().prepareDrawing(item, false);
                    }
                    if (mCallback != null) {
                        mCallback.danmakuShown(item);
                    }
                }
                if (now - item.getTime() > item.duration) {
                    it.remove();
                    mTops.remove(item);
                    if (stuffer.getProxy() != null) {
                        stuffer.getProxy().releaseResource(item);
                    }
                    finished = mItems.isEmpty();
                    continue;
                }
                stuffer.drawDanmaku(item, canvas, left(item, now, width), mTops.get(item), mPaint);
            }
            if (!mItems.isEmpty()) {
                postInvalidateOnAnimation();
            }
        }
        if (mCallback != null) {
            mTimer.currMillisecond = now;
            mCallback.updateTimer(mTimer);
            if (finished) {
                mCallback.drawingFinished();
            }
        }
    }

    private void preparePaint(BaseDanmaku item) {
        mPaint.setTextSize(item.textSize * mContext.scaleTextSize);
        mPaint.setColor(item.textColor);
        if (mContext.danmakuStyle == IDisplayer.DANMAKU_STYLE_SHADOW && item.textShadowColor != 0) {
            float radius = mContext.danmakuStyleValues != null && mContext.danmakuStyleValues.length > 0
                    ? mContext.danmakuStyleValues[0] : 1.0f;
            mPaint.setShadowLayer(radius, 0, 0, item.textShadowColor);
        } else {
            mPaint.clearShadowLayer();
        }
    }

    /** Scrolls from one edge to the other over the entry's duration. */
    private float left(BaseDanmaku item, long now, int width) {
        float travelled = (width + item.paintWidth) * (now - item.getTime()) / item.duration;
        if (item.getType() == BaseDanmaku.TYPE_SCROLL_LR) {
            return travelled - item.paintWidth;
        }
        return width - travelled;
    }

    /**
     * The top of the first line whose last entry has fully come in, so the new one does not
     * overlap it. With no such line: null when overlapping is prevented, else the first line.
     */
    private Float freeLineTop(BaseDanmaku item, long now, int width) {
        float lineHeight = Math.max(item.paintHeight, 1);
        int lines = Math.max(1, (int) (getHeight() / lineHeight));
        Integer max = mContext.maximumLines == null ? null : mContext.maximumLines.get(item.getType());
        if (max != null && max > 0) {
            lines = Math.min(lines, max);
        }
        for (int line = 0; line < lines; line++) {
            float top = line * lineHeight;
            boolean free = true;
            for (BaseDanmaku other : mTops.keySet()) {
                if (mTops.get(other) == top && other.getType() == item.getType()) {
                    float otherLeft = left(other, now, width);
                    boolean inside = item.getType() == BaseDanmaku.TYPE_SCROLL_LR
                            ? otherLeft >= 0 : otherLeft + other.paintWidth <= width;
                    if (!inside) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return top;
            }
        }
        Boolean prevent = mContext.preventOverlapping == null ? null : mContext.preventOverlapping.get(item.getType());
        return prevent != null && prevent ? null : 0f;
    }
}
