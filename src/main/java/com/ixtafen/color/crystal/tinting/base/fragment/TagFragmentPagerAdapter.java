/*
 * Pager pages are built inside one fragment transaction per update: instantiateItem and
 * destroyItem add, reattach or detach fragments in mCurTransaction, and finishUpdate commits it at
 * once. A page's tag comes from its TagObject or, when empty, is built from the container id and
 * position and stored back, so later lookups find the same fragment. setPrimaryItem moves menu
 * visibility and the user-visible hint to the current page, which drives BaseV4Fragment's
 * visibility and lazy-load hooks. No adapter state is saved or restored.
 */
package com.ixtafen.color.crystal.tinting.base.fragment;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * {@link PagerAdapter} whose pages are fragments supplied as {@link TagObject}s.
 * Each fragment is added to the fragment manager under its tag and is only
 * detached, not removed, when its page goes away, so it can be reattached later.
 * The host ViewPager must have a valid ID set.
 */
public abstract class TagFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    /**
     * The constructor is package-private, so only subclasses in this package can call it.
     */
    TagFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Return the tagged fragment for the given position.
     */
    public abstract TagObject<T> getItem(int position);

    /**
     * With view id 5 and item id 2 this gives android:switcher:5:2.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);
        TagObject<T> tagObject = getItem(position);
        String tag = tagObject.getFragmentTag();
        if (TextUtils.isEmpty(tag)) {
            tag = makeFragmentName(container.getId(), itemId);
            tagObject.setTag(tag);
        }

        // A fragment already registered under the tag wins; the TagObject's own instance is added
        // only when the manager has none.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = tagObject.getObject();
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // Every page except the current primary starts hidden, and setPrimaryItem later shows the
        // one in front.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }


    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    /**
     * Item ids equal positions, so a generated tag is tied to the page's position.
     */
    private long getItemId(int position) {
        return position;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing synchronously makes the fragments' views exist before ViewPager calls
            // isViewFromObject. Allowing state loss avoids an exception when the host state is
            // already saved. Clearing the field makes the next update start a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches a view only when that view is its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Fragment getTagFragment(String TAG) {
        return mFragmentManager.findFragmentByTag(TAG);
    }
}
