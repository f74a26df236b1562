/*
 * Polls the request queue every 100 ms until AdPlayer is released. While fewer than two slots are
 * busy, it moves the head item into a free slot and posts a prepare message for it.
 */
package com.ixvevik.player.view;

import com.ixvevik.player.MGLogUtil.MGLog;

class AdRequestThread extends Thread {
    final AdPlayer player;

    public AdRequestThread(AdPlayer adPlayer) {
        super();
        player = adPlayer;
    }

    @Override
    public void run() {
        do {
            if (player.released)
                return;
            if (player.getAdStatus() != 2 && !player.requestQueue.isEmpty()) {
                MGLog.d("AdPlayer", "Ad request list num:" + player.requestQueue.size());
                if (player.adDuration > 0L)
                    player.waitMillis(player.adDuration / 2L - 2000L);
                int playIndex = player.nextPlayableIndex();
                if (playIndex < 0 || playIndex >= 2) {
                    MGLog.e("AdPlayer", "error index:" + playIndex);
                } else {
                    synchronized (player.requestQueue) {
                        if (!player.requestQueue.isEmpty()) {
                            AdItem item = player.requestQueue.get(0);
                            player.requestQueue.remove(item);
                            // The slot is marked 1 before the message is sent, so getAdStatus and
                            // nextPlayableIndex count it as busy at once.
                            player.playerStates[playIndex] = 1;
                            player.sendAdMessage(0, playIndex, 0, item);
                        }
                    }
                }
                player.waitMillis(2000L);
            }
            player.waitMillis(100L);
        } while (true);
    }
}
