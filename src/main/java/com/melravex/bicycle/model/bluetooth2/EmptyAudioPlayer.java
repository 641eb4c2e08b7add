/*
 * Keeps one shared MediaPlayer looping a silent mp3 that is read from the cache dir or copied out
 * of assets. The constructor creates the player and resolves the file path. play() recreates the
 * player if release() dropped it, resets it to the file and prepares it asynchronously, and
 * onPrepared then starts playback. Failures are only logged, so play() never throws.
 */
package com.melravex.bicycle.model.bluetooth2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melravex.bicycle.util.DebugLog;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;

import java.io.File;

/**
 * 可循环播放的空音乐
 */
public class EmptyAudioPlayer implements MediaPlayer.OnPreparedListener {

    private final static String TAG = "MediaPlayerLooper";
    private final String FILE_NAME = "empty.mp3";

    /**
     * The first getInstance call creates this, and the context passed then is kept for every later
     * file lookup; contexts passed in later calls are ignored.
     */
    private static EmptyAudioPlayer instance;

    private MediaPlayer player; // 播放器
    private String filePath; // 音频文件路径
    private boolean enabled = true; // 是否启用
    private Context context;


    public static EmptyAudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EmptyAudioPlayer(context);
        }
        return instance;
    }

    private EmptyAudioPlayer(Context context) {
        this.context = context;
        initPlayer(); // 初始化播放器
        // The storage-dir path is only a fallback, because resolveFile below overwrites filePath
        // unless it throws.
        if (!ToastUtil.isEmpty(DebugLog.getStorageDir())) {
            filePath = DebugLog.getStorageDir() + "/" + FILE_NAME;
        }
        resolveFile(this.context);
    }


    // 播放指定的音乐
    private void startPlayback() {
        try {
            File file = new File(filePath);
            LogUtil.log(TAG, "音频文件是否存在", file.exists() + "");
            // Looks the file up again if it has gone missing, for example after the cache was
            // cleared.
            if (!file.exists()) {
                resolveFile(context);
            }
            LogUtil.log(TAG, "播放play()", filePath);
            // reset returns the player to idle so setDataSource is legal again, whatever state the
            // player was in.
            this.player.reset();
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.player.setDataSource(filePath);
            this.player.prepareAsync();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    // 播放指定的音乐
    public void play() {
        initPlayer();
        // The isPlaying check keeps a running loop from being reset and restarted.
        if (enabled && !player.isPlaying()) {
            startPlayback();
        }
    }

    private void initPlayer() {
        if (this.player == null) {
            this.player = new MediaPlayer();
            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    startPlayback();
                }
            });
            this.player.setLooping(true);
            this.player.setOnPreparedListener(this);
        }
    }

    /**
     * Prefers an existing cached copy and otherwise uses the path returned by copying the asset.
     */
    private void resolveFile(Context context) {
        try {
            File file = new File(context.getCacheDir(), FILE_NAME);
            if (file.exists()) {
                filePath = file.getPath();
            } else {
                filePath = DebugLog.copyAssetFile(this.context, FILE_NAME);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 释放资源
    public void release() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                // Nulling the field makes the next play() build a fresh player through initPlayer.
                this.player = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.player.start();
    }
}
