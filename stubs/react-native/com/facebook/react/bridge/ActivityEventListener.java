// Stand-in for React Native's ActivityEventListener: ReactContext forwards the host activity's
// results and new intents to every registered listener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
