/*
 * Routes incoming messages to center objects chosen by a parsed Command. At construction it
 * creates each class named by getCenterClassNames through reflection. It maps every message type
 * and command pair that a center reports to that center instance. receive then has the subclass
 * parse a Command from the data and hands the data to the mapped center. The map is filled once in
 * the constructor and only read afterwards.
 */
package com.lorrirex.common.cc.center;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.log.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

/**
 * 服务中心分发器
 */
public abstract class BaseCenterDispatcher
{
    private static final String TAG = "BaseCenterDispatcher";

    private BaseApplication mApp;

    /**
     * Several keys may point to one center instance, and lookups depend on Command's equality.
     */
    private HashMap<Command, BaseCenter> mCenterMap;

    public BaseCenterDispatcher(Context context)
    {
        mApp = (BaseApplication) context.getApplicationContext();

        // loadCenters runs inside this constructor, so getCenterClassNames is called before
        // subclass field initializers run and must not rely on them.
        loadCenters();
    }

    /**
     * get {@link #mApp}
     *
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    protected final <T extends BaseApplication> T getApplication()
    {
        return (T) mApp;
    }

    /**
     * 接收数据
     *
     * @param data
     */
    public <T> void receive(T data)
    {
        if (data == null) {
            Logger.w(TAG, "data is null");
            return;
        }

        // parse the command
        Command command = parseCenterCommand(data);

        if (command != null) {
            BaseCenter center = mCenterMap.get(command);

            if (center != null) {
                // The center receives the original data, not the parsed Command.
                center.execute(data);
            } else {
                Logger.w(TAG, "center not found: " + command);
            }
        } else {
            Logger.w(TAG, "Center command not found: " + data);
        }
    }

    /**
     * <pre>
     * parse the message command
     * </pre>
     * <p>
     * implements this method in sub class
     *
     * @param data
     * @return
     */
    protected abstract <T> Command parseCenterCommand(T data);

    /**
     * get center class names
     * <p>
     * implements this method in sub class
     *
     * @return
     */
    protected abstract List<String> getCenterClassNames();

    /**
     * load the real center to the map
     */
    @SuppressWarnings("unchecked")
    private void loadCenters()
    {
        mCenterMap = new HashMap<Command, BaseCenter>();

        List<String> classNames = getCenterClassNames();

        // With no names the map stays empty, and every later receive logs that no center was
        // found.
        if (classNames == null || classNames.isEmpty()) {
            return;
        }

        BaseCenter center;

        for (String className : classNames) {
            center = null;

            try {
                Class<?> clazz = Class.forName(className);
                // Each center class needs a constructor taking one Context; setAccessible lets
                // that constructor be non-public.
                Constructor<?> ctor = clazz.getDeclaredConstructor(Context.class);
                ctor.setAccessible(true);

                // Centers are given the application context, not the context passed to the
                // dispatcher.
                center = (BaseCenter) ctor.newInstance(mApp);
            } catch (Exception ex) {
                Logger.e(TAG, "Failed to create center: " + className, ex);
            }

            // A class that fails to load or construct is skipped, and the other classes still
            // register.
            if (center == null) {
                continue;
            }

            short[] commands = center.getMessageCommands();

            if (commands == null || commands.length == 0) {
                continue;
            }

            byte type = center.getMessageType();

            int i = 0, len = commands.length;
            short command;
            for (; i < len; i++) {
                command = commands[i];

                // Example: a center with type 2 and commands {1, 5} yields keys (2,1) and (2,5),
                // both mapped to the same instance. If a later center reports an equal key, put
                // replaces the earlier mapping.
                mCenterMap.put(new Command(type, command), center);
            }
        }
    }

}
