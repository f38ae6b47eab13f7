// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.parser.DanmakuFactory (not the
// real library): makes entries whose crossing time follows the context's scroll speed factor.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    public static final long COMMON_DANMAKU_DURATION = 3800;

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        return new BaseDanmaku(type, (long) (COMMON_DANMAKU_DURATION * context.scrollSpeedFactor));
    }
}
