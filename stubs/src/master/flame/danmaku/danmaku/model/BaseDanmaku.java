// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.BaseDanmaku (not the real
// library): one danmaku entry with the fields the app and DanmakuView use.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;

    public static final int FLAG_REQUEST_REMEASURE = 0x1;
    public static final int FLAG_REQUEST_INVALIDATE = 0x2;

    private final int type;
    private long time;
    /** How long the entry takes to cross the view, in milliseconds. */
    public long duration;

    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public byte priority;
    public int userId;

    public float paintWidth = -1;
    public float paintHeight = -1;
    public int requestFlags;
    /** Free slot for a cache stuffer's own drawing data. */
    public Object obj;

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
