/*
 * Supplies VoicePlayer with a MediaPlayer built from the bundled ly_common_msg raw resource, using
 * the context the base class holds.
 */
package com.lorrirex.common.audio.voice;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorrirex.common.R;
import com.lorrirex.common.audio.VoicePlayer;

public class MessagePlayer extends VoicePlayer
{
    public MessagePlayer(Context context, boolean needVoice)
    {
        super(context, needVoice);
    }

    @Override
    protected MediaPlayer create()
    {
        return MediaPlayer.create(getContext(), R.raw.ly_common_msg);
    }
}
