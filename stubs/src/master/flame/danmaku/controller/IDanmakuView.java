// Stand-in for DanmakuFlameMaster's master.flame.danmaku.controller.IDanmakuView (not the real
// library): the members the app calls on its danmaku view.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    /** Milliseconds of play time since start(), 0 before it. */
    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void release();
}
