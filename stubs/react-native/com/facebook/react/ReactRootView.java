// Stand-in for React Native's ReactRootView: the view a React app renders into. With no JS engine
// on the JVM it starts the instance and shows the app's (module's) name.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        reactInstanceManager.createReactContextInBackground();
        removeAllViews();
        TextView name = new TextView(getContext());
        name.setText(moduleName);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    /** The initial props handed to the JS app. */
    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
