// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.IDanmakus (not the real
// library): a collection of danmaku entries.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {

    Collection<BaseDanmaku> getCollection();
}
