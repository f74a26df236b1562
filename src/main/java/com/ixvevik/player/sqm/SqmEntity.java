/*
 * Connects one media player to its own SqmManager through a message queue. postEvent may be called
 * from any thread and wraps the event in a Message for SqmHandler. SqmHandler then calls back into
 * this entity's methods on the handler's thread, and those forward to the manager while the shared
 * static enabled flag is true. Building an entity also installs the process crash handler and
 * creates the manager, so the record lists and the handler are created first.
 */
package com.ixvevik.player.sqm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvevik.player.MGLogUtil.MGLog;
import com.ixvevik.player.MGMediaPlayer;
import com.ixvevik.player.crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class SqmEntity {

    private static final String TAG = "MGSqmEntity";

    public static final int EVENT_CODE_20000004 = 0x20000004;
    public static final int EVENT_CODE_20000005 = 0x20000005;
    public static final int EVENT_CODE_20000006 = 0x20000006;
    public static final int EVENT_CODE_20000007 = 0x20000007;
    public static final int EVENT_CODE_20000009 = 0x20000009;
    public static final int EVENT_CODE_20000010 = 0x20000010;
    public static final int EVENT_CODE_20000011 = 0x20000011;
    public static final int EVENT_CODE_20000014 = 0x20000014;
    public static final int EVENT_CODE_20000015 = 0x20000015;
    public static final int EVENT_CODE_20000016 = 0x20000016;
    public static final int EVENT_CODE_20000017 = 0x20000017;

    /**
     * These are the Message.what codes that SqmHandler switches on; several are accepted there and
     * ignored.
     */
    public static final int MSG_INIT = 100;
    public static final int MSG_PLAY = 101;
    public static final int MSG_PAUSE = 102;
    public static final int MSG_RESUME = 103;
    public static final int MSG_START = 104;
    public static final int MSG_BUFFER_EVENT = 105;
    public static final int MSG_STUCK_START = 106;
    public static final int MSG_STUCK_END = 107;
    public static final int MSG_RELEASE = 108;
    public static final int MSG_SEEK_START = 109;
    public static final int MSG_STATE = 200;
    public static final int MSG_PREPARED = 201;
    public static final int MSG_COMPLETE = 202;
    public static final int MSG_ERROR = 203;
    public static final int MSG_SEEK_END = 204;
    public static final int MSG_SPEED = 205;
    public static final int MSG_VIDEO_SIZE = 206;
    public static final int MSG_BITRATE = 207;
    public static final int MSG_EVENT_INT = 208;
    public static final int MSG_EVENT_OBJ = 209;
    public static final int MSG_INFO = 210;
    public static final int MSG_MANUAL_SWITCH = 211;

    /**
     * Allocated in the constructor before the manager is built, so they are never null once the
     * entity exists.
     */
    protected List<MGSqmStuckInfo> stuckInfos;
    protected List<SqmBufferInfo> bufferInfos;
    protected List<SqmSeekInfo> seekInfos;
    protected List<MGSqmErrorInfo> errorInfos;
    protected List<MGSqmManualSwitchInfo> manualSwitchInfos;
    protected List<SqmPlaybackInfo> playbackInfos;

    private MGMediaPlayer player;
    /**
     * Each entity forwards to its own manager, so each player's records stay in its own lists.
     */
    private SqmManager manager;
    private Context context;
    private Handler handler;
    public static long lastTimestamp;

    /**
     * Static and package-private, so one flag gates every entity and SqmHandler; it is read each
     * time a method or message runs.
     */
    static boolean enabled = true;


    public SqmEntity(MGMediaPlayer player, Context context) {
        this.stuckInfos = new ArrayList<>();
        this.bufferInfos = new ArrayList<>();
        this.seekInfos = new ArrayList<>();
        this.errorInfos = new ArrayList<>();
        this.manualSwitchInfos = new ArrayList<>();
        this.playbackInfos = new ArrayList<>();
        // Handler() binds to the Looper of the constructing thread, so the entity must be built on
        // a thread that has one, and every posted event is handled there.
        this.handler = new SqmHandler(this);
        this.player = player;
        this.context = context;
        init();
    }

    /**
     * 增加监听
     */
    protected static void addListener(IMGSqmListener listener) {
        SqmManager.addListener(listener);
    }

    private void init() {
        // This runs on every construction, so each new entity installs the crash handler again
        // with its own context.
        CrashHandler.getInstance().init(context);
        // The manager receives this entity, and it is created after the lists above are in place.
        manager = new SqmManager(this, player, context);
    }

    final void recordEvent(int eventId) {
        if (enabled) {
            manager.recordEvent(eventId);
        }
    }

    final void recordEventWithArg(int eventId, int arg) {
        if (enabled) {
            manager.recordEventWithArg(eventId, arg);
        }
    }

    final void recordEventWithData(int eventId, int arg, Object data) {
        if (enabled) {
            manager.recordEventWithData(eventId, arg, data);
        }
    }

    final void start() {
        if (enabled) {
            manager.start();
        }
    }

    /**
     * Checks that the manager exists rather than the enabled flag; when reached through
     * SqmHandler, the flag has already been checked.
     */
    final void handleManualSwitch(int switchState) {
        if (manager != null) {
            manager.handleManualSwitch(switchState);
        }
    }

    final void onError(int errorCount) {
        if (enabled) {
            manager.onError(errorCount);
        }
    }

    final void onSeekStart() {
        if (enabled) {
            manager.onSeekStart();
        }
    }

    final void onSeekEnd() {
        if (enabled) {
            manager.onSeekEnd();
        }
    }

    final void onStuckStart() {
        if (enabled) {
            manager.onStuckStart();
        }
    }


    final void onStuckEnd() {
        if (enabled) {
            manager.onStuckEnd();
        }
    }

    final void onCompletion() {
        if (enabled) {
            manager.onCompletion();
        }
    }

    final void onPrepared() {
        MGLog.d(TAG, "player_prepared");
        if (enabled) {
            manager.onPrepared();
        }
    }

    final void release() {
        if (enabled) {
            manager.release();
        }
        if(handler != null) {
            // A null token removes every pending callback and message, so events queued behind
            // MSG_RELEASE are dropped rather than dispatched after release.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callable from any thread. arg1 and arg2 travel as Message.arg1 and Message.arg2, and the
     * event is handled later.
     */
    public void postEvent(int eventId, int arg1, int arg2, Object obj) {
        // eventId becomes Message.what, so it should be one of the MSG_* codes; any other value is
        // only logged by SqmHandler.
        sendMessage(eventId, arg1, arg2, obj);
    }

    private void sendMessage(int msgType, int arg1, int arg2, Object obj) {
        Message msg = new Message();
        msg.what = msgType;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
