/*
 * Supplies a ViewPager with one page per ImageModel, building a LongLargeImageView for a position
 * when the pager asks and removing it when the pager discards that position.
 */
package com.quavetix.largeimage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<ImageModel> mData;

    public CustomPagerAdapter(Context context, List<ImageModel> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size.
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = new LongLargeImageView(mContext, mData.get(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned by instantiateItem is itself the page key, so matching is by identity.
        return view == object;
    }
}
