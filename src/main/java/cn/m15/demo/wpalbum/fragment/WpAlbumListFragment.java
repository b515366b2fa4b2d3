/*
 * Shows a paged list of albums, fetching each page with GetAlbumsRequest and handing a tapped
 * album's package name to AppUtil.gotoDownloadApk. onCreateView shows a spinner and asks for the
 * first page, or refills the list and page index from saved state. The request reports back to
 * onResult or onError. onResult appends the page to mAlbumList and calls the list's
 * onLoadNextSuccess, which calls onLoadNextSuccess here to reveal the list after the first page
 * and to advance mNextPage. Later pages are asked for when LoadNextListView calls onLoadNextStart
 * near the bottom.
 */
package cn.m15.demo.wpalbum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.api.GetAlbumsRequest;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.changes.flower.R;

import java.util.ArrayList;

public class WpAlbumListFragment extends Fragment
        implements ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>>,
        ParseJsonResponseListener.ApiErrorListener,
        LoadNextListView.OnLoadNextListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the loaded albums and the next page
     * index, read back in onCreateView.
     */
    private static final String KEY_ALBUMS = "albums";
    private static final String KEY_NEXT_PAGE = "next_page";
    /**
     * Page index sent with each request. It only advances in onLoadNextSuccess, so a failed or
     * empty response asks for the same page again. A new view, with its new list, starts at 0.
     */
    private int mNextPage = 0;
    /**
     * Albums loaded so far, in page order. The adapter is handed this same list object, so
     * appending to it and calling setData is enough to refresh the rows.
     */
    private ArrayList<WpAlbum> mAlbumList;
    private AlbumListAdapter mListAdapter;
    /**
     * Only the most recent request is kept here, so cancelRequest reaches just that one.
     */
    private GetAlbumsRequest mGetAlbumsRequest;
    private ProgressBar mProgressBar;
    private LoadNextListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_album_list, container, false);
        mAlbumList = new ArrayList<>();
        mNextPage = 0;
        mProgressBar = ViewUtil.f(contentView, R.id.progress_bar);
        mListView = ViewUtil.f(contentView, R.id.rv_album);

        // The spinner shows until the first page, an empty first page or a failure arrives, and
        // the list stays hidden until then.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mListAdapter = new AlbumListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnLoadNextListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-next footer sits past the last album
                if (position >= mListAdapter.getCount()) {
                    return;
                }
                WpAlbum wpAlbum = mListAdapter.getItem(position);
                if (wpAlbum != null && !TextUtils.isEmpty(wpAlbum.mPackageName)) {
                    AppUtil.gotoDownloadApk(getActivity(), wpAlbum.mPackageName);
                }
            }
        });

        // With no saved state, or a saved list that is null or empty, page mNextPage (0 at this
        // point) is requested. Otherwise the saved albums and page index are put back, and no
        // request is made until the list calls onLoadNextStart.
        if (savedInstanceState == null) {
            requestGetAlbums();
        } else {
            ArrayList<WpAlbum> albums = savedInstanceState.getParcelableArrayList(KEY_ALBUMS);
            if (albums == null || albums.isEmpty()) {
                requestGetAlbums();
            } else {
                mAlbumList.addAll(albums);
                mListAdapter.setData(mAlbumList);
                // The saved index is the page after the last one loaded, e.g. 3 when pages 0 to 2
                // came in, so the next load asks for page 3.
                mNextPage = savedInstanceState.getInt(KEY_NEXT_PAGE);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_ALBUMS, mAlbumList);
        outState.putInt(KEY_NEXT_PAGE, mNextPage);
    }

    private void requestGetAlbums() {
        // A new request object is built for each page. This fragment is both its result and its
        // error listener, and mNextPage is sent as the page to fetch.
        mGetAlbumsRequest = new GetAlbumsRequest(getActivity(), this, this);
        mGetAlbumsRequest.setRequestParams(mNextPage).execute();
    }

    @Override
    public void onResult(ArrayList<WpAlbum> albums) {
        // Results can arrive after the activity is gone, so views are touched only if it is still
        // available.
        if (BaseActivity.isAvailable(getActivity())) {
            // A null or empty page means the end of the list. The footer goes away and mNextPage
            // stays where it is. An empty first page still swaps the spinner for the list.
            if (albums == null || albums.isEmpty()) {
                mListView.setHasNext(false);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                // The list's onLoadNextSuccess then hides the footer, clears its loading flag and
                // calls back into onLoadNextSuccess below, which advances mNextPage.
                mAlbumList.addAll(albums);
                mListAdapter.setData(mAlbumList);
                mListView.onLoadNextSuccess();
            }
        }
    }

    @Override
    public void onError(String tag, ApiError error) {
        if (BaseActivity.isAvailable(getActivity())) {
            // The list shows the error footer and holds off retrying until the user scrolls away
            // from the bottom and back, or taps the footer. A failed first page swaps the spinner
            // for the list, so that footer shows.
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.onLoadNextFailed();
        }
    }

    @Override
    public void onLoadNextStart() {
        // Called by LoadNextListView when the bottom is near and no load is running; it requests
        // page mNextPage.
        requestGetAlbums();
    }

    @Override
    public void onLoadNextSuccess() {
        // mNextPage is still 0 only right after the first page succeeds, which is when the spinner
        // gives way to the list. Later pages just move the index on, e.g. from 2 to 3.
        if (mNextPage == 0) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mNextPage++;
    }

    @Override
    public void onDestroyView() {
        // Cancels the outstanding request before the view hierarchy is torn down; onResult and
        // onError also check BaseActivity.isAvailable before touching views.
        cancelRequest();
        super.onDestroyView();
    }

    private void cancelRequest() {
        if (mGetAlbumsRequest != null) {
            mGetAlbumsRequest.cancel();
        }
    }

    /**
     * Adapter over the shared album list. Each row shows an image as wide as the screen, with a
     * title, size and count.
     */
    private static class AlbumListAdapter extends BaseAdapter {

        private ArrayList<WpAlbum> mData;
        private Context mContext;
        private int mImgWidth;
        private int mImgHeight;

        public AlbumListAdapter(Context context) {
            mContext = context;
            // Row images are sized once, from the screen width in pixels and a height from
            // WpAlbumDetailFragment.getImageHeight, so every row image has the same size.
            mImgWidth = context.getResources().getDisplayMetrics().widthPixels;
            mImgHeight = WpAlbumDetailFragment.getImageHeight(mImgWidth);
        }

        public void setData(ArrayList<WpAlbum> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // mData is null until setData is first called, and that case counts as an empty list.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public WpAlbum getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when no recycled one is given. Its views go into a
            // ViewHolder stored as the tag, so recycled rows skip the lookups, and the image
            // height set here stays with the recycled view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_album_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = convertView.findViewById(R.id.iv_album_main);
                viewHolder.mTitleView = convertView.findViewById(R.id.tv_album_title);
                viewHolder.mSizeView = convertView.findViewById(R.id.tv_album_size);
                viewHolder.mCountView = convertView.findViewById(R.id.tv_album_count);
                viewHolder.mLikeView = convertView.findViewById(R.id.iv_album_like);
                convertView.setTag(viewHolder);
                viewHolder.mImageView.getLayoutParams().height = mImgHeight;
                viewHolder.mImageView.requestLayout();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WpAlbum item = mData.get(position);
            // The image is fetched only when both sizes are positive, since they are passed to
            // resize; otherwise a recycled ImageView keeps whatever it showed before. The URL is
            // mSource plus the width-matched suffix, cropped to fill exactly mImgWidth by
            // mImgHeight.
            if (mImgWidth > 0 && mImgHeight > 0) {
                Picasso.with(mContext)
                        .load(getBigThumbUrl(item.mSource, mImgWidth))
                        .resize(mImgWidth, mImgHeight)
                        .centerCrop()
                        .into(viewHolder.mImageView);
            }
            viewHolder.mTitleView.setText(item.mName);
            viewHolder.mSizeView.setText(item.mSize);
            viewHolder.mCountView.setText(item.mCount);

            return convertView;
        }

        private static class ViewHolder {
            public ImageView mImageView;
            public TextView mTitleView;
            public TextView mSizeView;
            public TextView mCountView;
            public ImageView mLikeView;
        }

        // Appends the webp suffix for the thumbnail size matching the given width
        public static String getBigThumbUrl(String url, int width) {
            // Widths up to 480 map to the 480 suffix, widths up to 720 to the 720 suffix, and all
            // others to the 1080 suffix. For example, 720 gives url + "_720x.webp" and 1440 gives
            // url + "_1080x.webp".
            if (width <= 480) {
                url += "_480x.webp";
            } else if (width <= 720) {
                url += "_720x.webp";
            } else {
                url += "_1080x.webp";
            }
            return url;
        }
    }
}
