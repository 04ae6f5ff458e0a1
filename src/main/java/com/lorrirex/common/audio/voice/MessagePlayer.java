package com.lorrirex.common.audio.voice;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorrirex.common.R;
import com.lorrirex.common.audio.VoicePlayer;

public class MessagePlayer extends VoicePlayer
{
    public MessagePlayer(Context context, boolean isUseCache)
    {
        super(context, isUseCache);
    }

    @Override
    protected MediaPlayer create()
    {
        return MediaPlayer.create(getContext(), R.raw.ly_common_msg);
    }
}
