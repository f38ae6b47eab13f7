// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
// (not the real library): measures a danmaku's text (a StaticLayout for Spanned text, so spans such
// as images count) and draws it.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.text instanceof Spanned) {
            StaticLayout layout = new StaticLayout(danmaku.text, paint,
                    (int) Math.ceil(StaticLayout.getDesiredWidth(danmaku.text, paint)),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            danmaku.paintWidth = layout.getWidth();
            danmaku.paintHeight = layout.getHeight();
        } else {
            String text = danmaku.text == null ? "" : danmaku.text.toString();
            danmaku.paintWidth = paint.measureText(text);
            danmaku.paintHeight = paint.descent() - paint.ascent();
        }
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /**
     * This draws nothing here, so no outline appears, whereas the library's version draws the text
     * again with the stroke paint.
     */
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    @Override
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.text instanceof Spanned) {
            // The layout is rebuilt on every draw here, whereas the library caches it in
            // danmaku.obj between draws.
            StaticLayout layout = new StaticLayout(danmaku.text, paint, (int) Math.ceil(danmaku.paintWidth),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.save();
            canvas.translate(left, top + paint.ascent());
            layout.draw(canvas);
            canvas.restore();
        } else if (danmaku.text != null) {
            canvas.drawText(lineText != null ? lineText : danmaku.text.toString(), left, top, paint);
        }
    }
}
