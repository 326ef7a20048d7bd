/*
 * Draws the texts itself in onDraw on the main thread, with no drawing thread or cache. The clock
 * is clockBase plus uptime since clockStartedAt while playing, and stays at clockBase while
 * paused. Each frame walks a time-ordered copy of the items up to now, skips those older than 3800
 * ms times scrollSpeedFactor, and posts the next frame unless paused. A text's row is its index
 * modulo the rows that fit, capped by maximumLines, so texts may overlap, unlike the library,
 * which assigns rows by free space.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView: keeps the parsed items and a millisecond clock
 * (started, paused, resumed and sought by the player), and in onDraw draws the texts whose time
 * has come: scrolling ones across the view, fixed ones at the top or bottom, one line each.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long DURATION = 3800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private volatile Danmakus danmakus;
    private boolean prepared;
    private boolean paused = true;
    private boolean danmakuVisible = true;
    private long clockBase;
    private long clockStartedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Parses now; the callback (which may be set just after) hears prepared() from the main loop. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setConfig(config).setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        danmakus = parser.getDanmakus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        paused = false;
        seekTo(0);
    }

    @Override
    public void pause() {
        clockBase = getCurrentTime();
        paused = true;
    }

    @Override
    public void resume() {
        if (prepared && paused) {
            clockStartedAt = SystemClock.uptimeMillis();
            paused = false;
            invalidate();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void seekTo(long ms) {
        clockBase = ms;
        clockStartedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        return paused ? clockBase : clockBase + SystemClock.uptimeMillis() - clockStartedAt;
    }

    /** May be called from any thread (the live danmaku arrive on a socket thread). */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
        danmakus.addItem(item);
        postInvalidate();
    }

    @Override
    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    @Override
    public void hide() {
        danmakuVisible = false;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        paused = true;
        clockBase = 0;
        danmakus = null;
        invalidate();
    }

    /** Nothing to show: no frame counter is drawn. */
    @Override
    public void showFPS(boolean show) {
    }

    /** Nothing to do: texts are drawn directly, with no cache. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Danmakus items = danmakus;
        if (!prepared || !danmakuVisible || items == null || config == null) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (DURATION * config.scrollSpeedFactor);
        List<BaseDanmaku> list = items.getItems();
        for (int i = 0; i < list.size(); i++) {
            BaseDanmaku item = list.get(i);
            if (item.time > now) {
                break;
            }
            if (now >= item.time + duration || item.text == null) {
                continue;
            }
            paint.setTextSize((item.textSize > 0 ? item.textSize : 25 * getResources().getDisplayMetrics().density)
                    * config.scaleTextSize);
            String text = item.text.toString();
            float width = paint.measureText(text);
            float lineHeight = paint.getFontSpacing() + 2 * item.padding;
            int lines = Math.max(1, (int) (getHeight() / lineHeight));
            Integer most = config.maximumLines.get(item.type);
            if (most != null) {
                lines = Math.min(lines, most);
            }
            float top = (i % lines) * lineHeight;
            float x;
            float progress = (now - item.time) / (float) duration;
            if (item.type == BaseDanmaku.TYPE_SCROLL_RL) {
                x = getWidth() - progress * (getWidth() + width);
            } else if (item.type == BaseDanmaku.TYPE_SCROLL_LR) {
                x = progress * (getWidth() + width) - width;
            } else {
                x = (getWidth() - width) / 2;
                if (item.type == BaseDanmaku.TYPE_FIX_BOTTOM) {
                    top = getHeight() - top - lineHeight;
                }
            }
            float y = top + item.padding - paint.ascent();
            if (config.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(config.danmakuStyleValue);
                paint.setColor(item.textShadowColor);
                canvas.drawText(text, x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.textColor);
            canvas.drawText(text, x, y, paint);
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
