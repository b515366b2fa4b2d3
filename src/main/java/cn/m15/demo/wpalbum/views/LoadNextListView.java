/*
 * A ListView that asks its listener for the next page once the user scrolls within two rows of the
 * bottom. It shows a footer, which is a spinner while loading and a tappable error hint after a
 * failure. It is its own scroll listener and passes every scroll event on to an optional delegate.
 * The owner drives the state: it sets a listener, calls onLoadNextSuccess or onLoadNextFailed
 * after each load, and calls setHasNext(false) at the end, which removes the footer so that
 * nothing here adds it back.
 */
package cn.m15.demo.wpalbum.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivid.launcher.theme.changes.flower.R;

public class LoadNextListView extends ListView implements AbsListView.OnScrollListener {

    public interface DelegateOnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    public interface OnLoadNextListener {
        void onLoadNextStart();

        void onLoadNextSuccess();
    }

    private View mLoadNextFooter;
    private View mLoadingPb;
    private TextView mFooterTv;

    /**
     * mIsLoading keeps scroll events from starting a second load while one runs. mLoadFailed holds
     * retries back. mFirstHint marks that the footer has been removed at the end of the list.
     */
    private boolean mHasNext = true;
    private boolean mIsLoading;
    private boolean mFirstHint;
    private boolean mLoadFailed;
    /**
     * Number of rows from the bottom at which loading starts.
     */
    private int mBottomOffset = 2;
    private boolean mLoadNextEnable = true;

    private OnLoadNextListener mOnLoadNextListener;
    private DelegateOnScrollListener mDelegateOnScrollListener;

    public LoadNextListView(Context context) {
        super(context);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadNextListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnScrollListener(this);

        mLoadNextFooter = LayoutInflater.from(getContext()).inflate(R.layout.item_load_next_footer,
                this, false);
        mLoadingPb = mLoadNextFooter.findViewById(R.id.progressbar);
        mFooterTv = mLoadNextFooter.findViewById(R.id.tv_footer);

        // The footer is added in the constructor, before any adapter is set. It stays hidden
        // except while loading and after a failure.
        mLoadNextFooter.setVisibility(GONE);
        addFooterView(mLoadNextFooter);
        // A tap on the failure hint retries, also where the list is too short to scroll away
        mLoadNextFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadFailed) {
                    mLoadFailed = false;
                    mLoadingPb.setVisibility(VISIBLE);
                    mFooterTv.setText(R.string.wpa_load_next_page);
                    onLoadNextStart();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the rows seen plus mBottomOffset reach the total. With 20 items, 8 visible
        // and the first at 10, 10 + 8 + 2 = 20 starts a load, while a first row of 9 gives 19 and
        // does not.
        if (mLoadNextEnable && firstVisibleItem >= 0 && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + mBottomOffset >= totalItemCount) {
            // After a failure nothing happens at the bottom. The reset below clears the failure
            // once the user scrolls more than mBottomOffset rows away, so coming back retries.
            if (mLoadFailed) {
                return;
            }
            if (mHasNext && !mIsLoading) {
                onLoadNextStart();
            } else if (!mHasNext && !mFirstHint) {
                // Past the end, the footer is removed once; mFirstHint stops this from repeating.
                onNoNext();
            }
        } else if (firstVisibleItem + visibleItemCount + mBottomOffset < totalItemCount && mLoadFailed) {
            // The footer stays visible but goes back to the loading look, ready for the next
            // attempt.
            mLoadFailed = false;
            mLoadingPb.setVisibility(VISIBLE);
            mFooterTv.setText(R.string.wpa_load_next_page);
        }

        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void onLoadNextStart() {
        // Blocks the scroll handler from starting another load until onLoadNextSuccess or
        // onLoadNextFailed clears it.
        mIsLoading = true;
        mLoadNextFooter.setVisibility(VISIBLE);
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextStart();
        }
    }

    /**
     * Called by the owner after a page arrives. It forwards to the listener's onLoadNextSuccess,
     * so that callback fires only through this method.
     */
    public void onLoadNextSuccess() {
        mIsLoading = false;
        mLoadNextFooter.setVisibility(GONE);
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextSuccess();
        }
    }

    public void onLoadNextFailed() {
        mLoadFailed = true;
        mIsLoading = false;
        mLoadNextFooter.setVisibility(VISIBLE);
        mLoadingPb.setVisibility(GONE);
        mFooterTv.setText(R.string.wpa_error_request_hint);
    }

    private void onNoNext() {
        mFirstHint = true;
        removeFooterView(mLoadNextFooter);
    }

    /**
     * Passing true only sets the flag. It does not put back a footer removed earlier.
     */
    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
        if (!hasNext) {
            onNoNext();
        }
    }

    public void setLoadNextEnable(boolean enable) {
        mLoadNextEnable = enable;
        if (mLoadNextFooter != null) {
            // The footer is removed first so it is never added twice. It is put back only when
            // loading is enabled and the end of the list has not been reached.
            removeFooterView(mLoadNextFooter);
            if (enable && !mFirstHint) {
                addFooterView(mLoadNextFooter);
            }
        }
    }

    public void setOnLoadNextListener(OnLoadNextListener l) {
        mOnLoadNextListener = l;
    }

    public void setDelegateOnScrollListener(DelegateOnScrollListener l) {
        mDelegateOnScrollListener = l;
    }

}
