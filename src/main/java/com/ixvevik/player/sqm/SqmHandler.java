/*
 * Dispatches the Messages queued by SqmEntity back to that entity on this handler's thread. Each
 * code maps to one entity method, which is passed arg1, arg2 or obj where it takes them. When the
 * shared enabled flag is false at dispatch time, the message is dropped rather than kept for
 * later.
 */
package com.ixvevik.player.sqm;

import android.os.Handler;
import android.os.Message;

import com.ixvevik.player.MGLogUtil.MGLog;

class SqmHandler extends Handler {

    final SqmEntity entity;

    SqmHandler(SqmEntity entity) {
        this.entity = entity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (SqmEntity.enabled) {
            switch (msg.what) {
                // These codes are accepted but do nothing, so posting them has no effect and they
                // are not logged as unknown.
                case SqmEntity.MSG_INIT:
                case SqmEntity.MSG_PLAY:
                case SqmEntity.MSG_PAUSE:
                case SqmEntity.MSG_RESUME:
                case SqmEntity.MSG_STATE:
                case SqmEntity.MSG_INFO:
                case SqmEntity.MSG_SPEED:
                case SqmEntity.MSG_BITRATE:
                case SqmEntity.MSG_VIDEO_SIZE:
                    //啥也不做
                    break;
                case SqmEntity.MSG_START:
                    entity.start();
                    break;
                case SqmEntity.MSG_BUFFER_EVENT:
                    // Here arg1 is the event id itself, not the message code.
                    entity.recordEvent(msg.arg1);
                    break;
                case SqmEntity.MSG_STUCK_START:
                    entity.onStuckStart();
                    break;
                case SqmEntity.MSG_STUCK_END:
                    entity.onStuckEnd();
                    break;
                case SqmEntity.MSG_RELEASE:
                    entity.release();
                    break;
                case SqmEntity.MSG_SEEK_START:
                    entity.onSeekStart();
                    break;
                case SqmEntity.MSG_COMPLETE:
                    entity.onCompletion();
                    break;
                case SqmEntity.MSG_ERROR:
                    // arg1 carries the error count that is passed on to the manager.
                    entity.onError(msg.arg1);
                    break;
                case SqmEntity.MSG_SEEK_END:
                    entity.onSeekEnd();
                    break;
                case SqmEntity.MSG_PREPARED:
                    entity.onPrepared();
                    break;
                case SqmEntity.MSG_EVENT_INT:
                    // arg1 is the event id and arg2 its argument, as postEvent passed them.
                    entity.recordEventWithArg(msg.arg1, msg.arg2);
                    break;
                case SqmEntity.MSG_EVENT_OBJ:
                    entity.recordEventWithData(msg.arg1, msg.arg2, msg.obj);
                    break;
                case SqmEntity.MSG_MANUAL_SWITCH:
                    // arg1 is the switch state.
                    entity.handleManualSwitch(msg.arg1);
                    break;
                default:
                    // Any code outside the listed MSG_* values lands here and is only logged,
                    // under the entity's tag string.
                    MGLog.e("MGSqmEntity", "unknown msg type:" + msg.what);
                    break;
            }
        }
    }
}
