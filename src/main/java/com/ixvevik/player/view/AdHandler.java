/*
 * Runs ad commands posted by AdPlayer.sendAdMessage on the handler's looper thread. Message 0
 * carries an AdItem and a player slot in arg1: it prepares that slot from the cached file when the
 * item's download state is 2, and from the remote URL otherwise, then starts a watchdog thread for
 * the slot. Message 1 starts playback of slot arg1, and other codes are ignored.
 */
package com.ixvevik.player.view;

import android.os.Handler;
import android.os.Message;

import com.ixvevik.player.MGLogUtil.MGLog;

class AdHandler extends Handler {

    final AdPlayer player;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * thread that builds AdPlayer must have a looper.
     */
    AdHandler(AdPlayer adPlayer) {
        super();
        player = adPlayer;
    }

    @Override
    public void handleMessage(Message msg) {
        MGLog.d("AdPlayer", "handleMessage " + msg.what);
        switch (msg.what) {
            case 0: {
                AdItem adItem = (AdItem) msg.obj;
                int playerIndex = msg.arg1;
                // Downloaded ads are played from the local cache file.
                if (adItem.downloadState == 2) {
                    MGLog.d("AdPlayer", "received adplay request localurl:" + adItem.localPath + ", time:" + adItem.time);
                    player.prepareAd(playerIndex, adItem.localPath);
                } else {
                    MGLog.d("AdPlayer", "received adplay request url:" + adItem.url + ", time:" + adItem.time);
                    player.prepareAd(playerIndex, adItem.url);
                }
                (new AdWatchdogThread(player, playerIndex)).start();
                break;
            }
            case 1:
                player.playAd(msg.arg1);
                break;
            default:
                break;
        }
    }
}
