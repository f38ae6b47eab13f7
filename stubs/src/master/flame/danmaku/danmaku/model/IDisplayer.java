// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.IDisplayer (not the real
// library): the text style constants.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_SHADOW = 1;
}
