/*
 * Fragment base that caches the BaseApplication in onCreate and reads the signed-in user's id,
 * name, account, type and default company from it.
 */
package com.lorrirex.common.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    private BaseApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every accessor below reads mApp, so none may be called before onCreate, and the fragment
        // must be attached to an activity here.
        mApp = (BaseApplication) getActivity().getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseApplication> T getBaseApplication() {
        return (T) mApp;
    }

    protected String getUserId() {
        return mApp.getUserId_2();
    }

    protected String getUserText() {
        return mApp.getUserText();
    }

    protected String getUserAccount() {
        return mApp.getUserAccount();
    }

    protected int getUserType() {
        return mApp.getUserType();
    }

    /**
     * 获取登录用户的主公司的ID
     */
    public String getUserDefaultCompanyId() {
        return mApp.getUserDefaultCompanyId();
    }

    /**
     * 获取登录用户的主公司的名称
     */
    public String getUserDefaultCompanyName() {
        return mApp.getUserDefaultCompanyName();
    }
}
