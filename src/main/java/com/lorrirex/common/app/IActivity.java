/*
 * Contract the base activities forward to. It mirrors the framework lifecycle and key callbacks,
 * and adds user and company getters, a move to the back, and receiver registration.
 */
package com.lorrirex.common.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IActivity
{

  public abstract void onCreate(Bundle bundle);

  public abstract void onNewIntent(Intent intent);

  public abstract void onRestart();

  public abstract void onStart();

  public abstract void onRestoreInstanceState(Bundle bundle);

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onSaveInstanceState(Bundle bundle);

  public abstract void onStop();

  public abstract void onDestroy();

  /**
   * Implementations return true when they consume the key; the base activities then skip the
   * framework's handling of it.
   */
  public abstract boolean onKeyDown(int keyCode, KeyEvent event);

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract String getUserId();

  public abstract String getUserText();

  public abstract String getUserAccount();

  public abstract int getUserType();

  public abstract void moveTaskToBack();
  
  /**
   * Returns what the framework's registerReceiver returns, because the base activities pass the
   * result straight back to their callers.
   */
  public abstract Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
  
  public abstract String getUserDefaultCompanyId();
  
  public abstract String getUserDefaultCompanyName();
}
