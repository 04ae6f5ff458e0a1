/*
 * Plays an audio file through a new MediaPlayer for each start by implementing AudioPlayer's
 * start, pause, resume and stop hooks. onStarting accepts only a String file path, prepares
 * synchronously and starts playback, and forwards completion to onCompletion with the current
 * audio id. The mMediaPlayer field is shared by all four hooks: it is null whenever no prepared
 * player exists, so pausing, resuming and stopping do nothing until a start succeeds, and any
 * failure releases the player and clears the field.
 */
package com.lorrirex.common.audio.mp3;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MP3 player
 *
 */
public class Mp3Player extends AudioPlayer
{
    private static final String TAG = "Mp3Player";

    /**
     * Non-null only from a successful onStarting until a failed resume or a stop.
     */
    private MediaPlayer mMediaPlayer;

    public Mp3Player()
    {
        super();
    }

    public Mp3Player(Handler callbackHandler)
    {
        super(callbackHandler);
    }

    @Override
    public FileType getType()
    {
        return FileType.MP3;
    }

    @Override
    protected boolean onStarting(Object dataSource)
    {
        mMediaPlayer = new MediaPlayer();
        // The listener reads getAudioId when playback completes, not when the player is built.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                Mp3Player.this.onCompletion(getAudioId());
            }
        });

        boolean result = false;
        if (dataSource instanceof String) {
            FileInputStream fileIS = null;
            try {
                String filePath = (String) dataSource;
                File file = new File(filePath);
                // A missing or unreadable file throws here, leaving result false so the player is
                // released further down.
                fileIS = new FileInputStream(file);
                FileDescriptor fd = fileIS.getFD();
                mMediaPlayer.setDataSource(fd);
                result = true;
            } catch (Exception ex) {
                Logger.e(TAG, "May not support playing: " + dataSource, ex);
            } finally {
                // Closed in finally so the stream is not left open whether or not setDataSource
                // succeeded.
                if (fileIS != null) {
                    try {
                        fileIS.close();
                    } catch (IOException ex) {
                        // ignore this exception
                    }
                }
            }
        } else {
            Logger.w(TAG, "Unknown dataSource");
        }

        if (result) {
            try {
                // prepare blocks until the file is ready and runs only once a data source has been
                // set.
                mMediaPlayer.prepare();
            } catch (Exception ex) {
                Logger.e(TAG, "May not support playing.", ex);
                result = false;
            }
        }

        if (result) {
            mMediaPlayer.start();
        } else {
            // After release the field is cleared, so onPausing, onResuming and onStopping find
            // null and skip their work.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        return result;
    }

    @Override
    protected void onPausing()
    {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected boolean onResuming()
    {
        boolean result = false;

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
                result = true;
            } catch (IllegalStateException ex) {
                Logger.w(TAG, "May not support playing.", ex);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        return result;
    }

    @Override
    protected void onStopping()
    {
        if (mMediaPlayer != null) {
            try {
                // stop can throw in some player states; the error is only logged so that release
                // still runs.
                mMediaPlayer.stop();
            } catch (Exception ex) {
                Logger.d(TAG, "", ex);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
