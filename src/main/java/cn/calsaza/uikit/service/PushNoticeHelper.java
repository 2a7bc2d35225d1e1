/*
 * Plays the order sound together with a vibration as one alert, held in static fields so that a
 * process has one alert at a time. startNotice builds the player and the vibration pattern, the
 * completion listener replays the sound a set number of times, and closePlayNotice tears both down
 * and clears the one-shot guard and the stored order detail.
 */
package cn.calsaza.uikit.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.calsaza.hnbusiness.function.util.AccountUtils;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.uikit.R;

public class PushNoticeHelper {
    public static final String TAG = PushNoticeHelper.class.getSimpleName();

    private static int playerLoopCount;
    private static int noticeCount = 2;
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    public static boolean isPlayNoticeSound = false;

    public static void closePlayNotice(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        isPlayNoticeSound = false;

        playerLoopCount = 0;
        // Stopping the alert also discards the order detail saved by CheckNewOrderService.
        AccountUtils.clearOrderDetail(context);
    }

    public static void startNotice(Context context) {
        startNotice(context, false);
    }

    public static void startOnceNotice(Context context) {
        startNotice(context, true);
    }

    /**
     * Any sound and vibration already playing is stopped first, so only one alert runs at a time.
     * A one-shot alert is skipped while isPlayNoticeSound is set, and only closePlayNotice clears
     * that flag; the skip comes first, so an alert that is playing goes on.
     */
    public static void startNotice(Context context, boolean isOnce) {
        if (isOnce && isPlayNoticeSound) return;

        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        // The repeat count comes from the app configs; a one-shot alert overrides it to 1 below.
        noticeCount = AppInfoUtils.getAppConfigs(context).getBusinessNoticeCount();

        playerLoopCount = 0;
        mediaPlayer = MediaPlayer.create(context, musicResource("order"));
        int mediaLength = mediaPlayer.getDuration();

        if (isOnce) {
            isPlayNoticeSound = true;
            noticeCount = 1;
        }

        mediaPlayer.setLooping(false);
        // Each finished play increments the counter and restarts the sound until the counter
        // reaches noticeCount. Example: with noticeCount 3 the sound plays three times, then the
        // counter resets to 0 and the player stops.
        mediaPlayer.setOnCompletionListener(player -> {
            playerLoopCount++;
            Logger.i(TAG + " playerLoopCount=" + playerLoopCount);

            if (playerLoopCount < noticeCount)
                mediaPlayer.start();
            else {
                playerLoopCount = 0;
                mediaPlayer.stop();
            }
        });

        mediaPlayer.start();

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        int offLineMillis = 0;
        // The vibration length follows the sound: a 3000 ms clip gives 2000 ms, and any clip under
        // one second also gives 2000 ms.
        if (mediaLength < 1000)
            offLineMillis = 2000;
        else
            offLineMillis = mediaLength - 1000;

        // Android reads even entries as pauses and odd entries as vibrations. Example: noticeCount
        // 2 and offLineMillis 2000 give {1000, 2000, 1000, 2000}, and a repeat index of -1 plays
        // the pattern once.
        long[] pattern = new long[noticeCount * 2];
        for (int i = 0; i < noticeCount * 2; i++) {
            if (i == 0)
                pattern[0] = 1000L;
            else if (i % 2 == 0)
                pattern[i] = 1000L;
            else
                pattern[i] = offLineMillis;
        }
        vibrator.vibrate(pattern, -1);
    }

    private static int musicResource(String message) {
        int id = -1;

        // Only "order" maps to a sound; any other message returns -1.
        if ("order".equals(message)) {
            id = R.raw.order;
        }

        return id;
    }
}
