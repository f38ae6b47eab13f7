// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine (not the real SDK, which is native): a
// live-video engine with no network. Joining a channel reports the join and the channel's
// broadcaster (BROADCASTER_UID) as a decoded remote stream; leaving reports the leave. Events go
// to the handler on the main looper. Renderer views are SurfaceViews filled with a plain colour.
package io.agora.rtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {

    /** The uid of the broadcaster every channel holds. */
    public static final int BROADCASTER_UID = 1;
    private static final int REMOTE_VIDEO_WIDTH = 640;
    private static final int REMOTE_VIDEO_HEIGHT = 480;
    private static final int RENDERER_COLOR = Color.DKGRAY;

    private static int sNextUid = 10000;

    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();
    private int mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int mVideoProfile;
    private String mChannel;
    private long mJoinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        final SurfaceView view = new SurfaceView(context);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(RENDERER_COLOR);
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceCreated(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        return view;
    }

    public synchronized int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    public synchronized int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        mVideoProfile = profile;
        return 0;
    }

    /** A uid of 0 lets the engine give one. Without a channel name it fails with -2 (invalid argument). */
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null) {
            return -2;
        }
        final int uid = optionalUid != 0 ? optionalUid : sNextUid++;
        mChannel = channelName;
        mJoinTime = SystemClock.elapsedRealtime();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!inChannel(channelName)) {
                    return;
                }
                mHandler.onJoinChannelSuccess(channelName, uid, elapsed());
                mHandler.onFirstRemoteVideoDecoded(BROADCASTER_UID, REMOTE_VIDEO_WIDTH, REMOTE_VIDEO_HEIGHT, elapsed());
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        mChannel = null;
        mRemoteCanvases.clear();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    /** Keeps the canvas for its uid; a canvas without a view stops showing that uid. */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas.view == null) {
            mRemoteCanvases.remove(canvas.uid);
        } else {
            mRemoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    private synchronized boolean inChannel(String channelName) {
        return channelName.equals(mChannel);
    }

    private synchronized int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinTime);
    }
}
