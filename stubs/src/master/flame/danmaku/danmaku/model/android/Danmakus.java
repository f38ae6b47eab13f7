// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.Danmakus (not the
// real library): a list of danmaku entries.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final ArrayList<BaseDanmaku> items = new ArrayList<>();

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return items;
    }
}
