/*
 * Shows an album's wallpapers one per page in a swipeable pager, with a page counter in the action
 * bar, a download button and a banner ad. Callers open it through goToActivity, which passes the
 * album and the starting index as intent extras. onCreate reads them back, or reads the saved
 * index after recreation. The page listener and onCreateOptionsMenu both feed mCurrentIndex into
 * updateCurrentIndex, and whichever runs later fills the label, since the menu view may not exist
 * yet.
 */
package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.gau.go.launcherex.theme.classic.ThemeOperations;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.changes.flower.R;

import java.util.ArrayList;

/**
 * 壁纸详情
 */
public class WpDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * ARGS_CURRENT_INDEX is used both for the launching intent and for onSaveInstanceState, so a
     * recreated activity reads the same key from either source.
     */
    private static final String ARGS_WP_ALBUM = "wp_album";
    private static final String ARGS_CURRENT_INDEX = "current_index";

    private WpAlbumDetail mWpAlbum;
    /**
     * Zero-based pager position, updated on every page change and shown one-based in the menu
     * label.
     */
    private int mCurrentIndex;
    private AdView mAdView;

    /**
     * Stays null until onCreateOptionsMenu builds the action view, which can happen after pages
     * have already been selected.
     */
    private TextView mCurrentIndexTv;

    /**
     * Does nothing when the album or its list is null, so onCreate can rely on mWallpapers being
     * present; the index is passed on without a range check.
     */
    public static void goToActivity(Activity from, int currentIndex, WpAlbumDetail wpAlbum) {
        if (wpAlbum == null || wpAlbum.mWallpapers == null) {
            return;
        }

        Intent intent = new Intent(from, WpDetailActivity.class);
        intent.putExtra(ARGS_CURRENT_INDEX, currentIndex);
        intent.putExtra(ARGS_WP_ALBUM, wpAlbum);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_detail);
        Intent intent = getIntent();
        mWpAlbum = intent.getParcelableExtra(ARGS_WP_ALBUM);
        // After recreation the saved index takes precedence, so the user returns to the page last
        // viewed rather than the one first opened.
        if (savedInstanceState == null) {
            mCurrentIndex = intent.getIntExtra(ARGS_CURRENT_INDEX, 0);
        } else {
            mCurrentIndex = savedInstanceState.getInt(ARGS_CURRENT_INDEX, 0);
        }
        ViewUtil.f(this, R.id.btn_download).setOnClickListener(this);
        ViewPager viewPager = ViewUtil.f(this, R.id.vp_wallpaper);
        viewPager.setAdapter(new WpPagerAdapter(this, mWpAlbum.mWallpapers));
        // This runs before the listener is added, so the initial jump does not go through
        // onPageSelected; the label picks the index up in onCreateOptionsMenu instead.
        viewPager.setCurrentItem(mCurrentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                updateCurrentIndex();
            }
        });

        loadBottomAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_CURRENT_INDEX, mCurrentIndex);
    }

    private void loadBottomAd() {
        mAdView = ViewUtil.f(this, R.id.ad_view);
        // Premium users get no ad request: the view is hidden and no listener is attached.
        if (ThemeOperations.isPremiumUser(this)) {
            mAdView.setVisibility(View.GONE);
            return;
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The failure callback can arrive late, so the view is only hidden while
                // isAvailable still reports the activity usable.
                if (isAvailable(WpDetailActivity.this)) {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // 必要
        if (mAdView != null) {
            // Releases the ad view before the activity is torn down.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wpa_wp_detail, menu);
        View menuView = LayoutInflater.from(this).inflate(R.layout.menu_wpa_wp_detail, null);
        TextView wpAmountTv = ViewUtil.f(menuView, R.id.tv_wp_amount);
        wpAmountTv.setText(String.valueOf(mWpAlbum.mWallpapers.size()));
        mCurrentIndexTv = ViewUtil.f(menuView, R.id.tv_wp_current_index);
        updateCurrentIndex();
        MenuItemCompat.setActionView(menu.findItem(R.id.menu_wp_detail), menuView);
        return true;
    }

    private void updateCurrentIndex() {
        if (mCurrentIndexTv != null) {
            // Converts to one-based and never shows less than 1: index 0 shows "1 / ", index 4
            // shows "5 / ", and a negative index such as -2 also shows "1 / ".
            int index = Math.max(1, mCurrentIndex + 1);
            mCurrentIndexTv.setText(String.format("%d / ", index));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                AppUtil.gotoDownloadApk(this, mWpAlbum.mPackageName);
                break;
        }
    }

    /**
     * Each page is one inflated ImageView, which is both the view added to the container and the
     * object returned, so isViewFromObject can compare by identity.
     */
    private static class WpPagerAdapter extends PagerAdapter {
        private ArrayList<Wallpaper> mWallpaperList;
        private Context mContext;

        public WpPagerAdapter(Context ctx, ArrayList<Wallpaper> wallpapers) {
            mContext = ctx.getApplicationContext();
            mWallpaperList = wallpapers;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Wallpaper wallpaper = mWallpaperList.get(position);
            final ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(
                    R.layout.item_wpa_pager_wallpaper, container, false);
            // The view has no size right after inflation, so loading waits for the first layout
            // pass and then requests a thumbnail for the measured width, cropped to fill the page;
            // a zero width or height loads nothing.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so each page loads its image once, not on every later
                            // layout.
                            ViewUtil.removeGlobalOnLayoutListener(imageView, this);
                            int width = imageView.getWidth();
                            int height = imageView.getHeight();
                            if (width > 0 && height > 0) {
                                Picasso.with(mContext)
                                        .load(ImageUrlUtil.getThumb(wallpaper.mSource,
                                                width)).resize(width, height).centerCrop()
                                        .into(imageView);
                            }
                        }
                    });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mWallpaperList == null ? 0 : mWallpaperList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
