package com.lorrirex.common.cc.center;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;

/**
 * base center
 *
 */
public abstract class BaseCenter
{
    private BaseApplication mApp;

    public BaseCenter(Context context)
    {
        mApp = (BaseApplication) context.getApplicationContext();
    }

    /**
     * get {@link #mApp}
     *
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public final <T extends BaseApplication> T getApplication()
    {
        return (T) mApp;
    }

    /**
     * return message type
     *
     * @return
     */
    public abstract byte getMessageType();

    /**
     * return message command array
     *
     * @return
     */
    public abstract short[] getMessageCommands();

    /**
     * execute
     *
     * @param data
     */
    public abstract <T> void execute(T data);

}
