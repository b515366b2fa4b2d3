/*
 * Shows one wallpaper album as a header with a cover image and description above a grid of
 * thumbnails, and loads another album each time the refresh button is tapped. Every request is a
 * new ChangeWpAlbumReq that shares one Params object, whose mReqCount and mLastId advance in
 * onResult and are saved with the album across recreation. Results and errors both pass through
 * onRequestFinished, which re-enables the button and closes the progress dialog. An mReqCount of 0
 * means no result has arrived yet, and this decides whether the first-load spinner still needs
 * replacing. Tapping a thumbnail opens WpDetailActivity with the current album.
 */
package cn.m15.demo.wpalbum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.api.ChangeWpAlbumReq;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.HeaderGridView;

import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.changes.flower.R;

import java.util.ArrayList;

public class WpAlbumDetailFragment extends Fragment implements
    ParseJsonResponseListener.ResultListener<WpAlbumDetail>, ParseJsonResponseListener.ApiErrorListener,
    AdapterView.OnItemClickListener, View.OnClickListener {
  /**
   * Saved-state keys for the album and the request counters, so recreation restores the screen
   * without a new request.
   */
  private static final String ARGS_WP_ALBUM = "wp_album";
  private static final String ARGS_REQ_COUNT = "req_count";
  private static final String ARGS_LAST_ID = "last_id";
  private ProgressBar mProgressBar;
  private HeaderGridView mGridView;
  private ListAdapter mListAdapter;
  /**
   * The cover is screen-wide and half as tall; both values are fixed once in initHeadView.
   */
  private int mCoverHeight;
  private int mCoverWidth;
  private ChangeWpAlbumReq mChangeWpAlbumReq;
  /**
   * One Params object is reused for every request, so the count and last id carry over between
   * refreshes.
   */
  private ChangeWpAlbumReq.Params mReqParams;
  private WpAlbumDetail mWpAlbum;
  private ImageView mCoverIv;
  private TextView mDescTv;
  private ImageView mRefreshBtn;
  private ProgressDialog mRefreshingDialog;
  private AlertDialog mNoConnectionDialog;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_wp_album_detail,
            container, false);
    mProgressBar = ViewUtil.f(contentView, R.id.progressbar);
    mGridView = ViewUtil.f(contentView, R.id.lv_wp_album);
    mReqParams = new ChangeWpAlbumReq.Params();
    initHeadView();
    mGridView.setOnItemClickListener(this);

    mListAdapter = new ListAdapter(getActivity());
    mGridView.setAdapter(mListAdapter);

    mRefreshBtn = ViewUtil.f(contentView, R.id.iv_change_wp_album);
    mRefreshBtn.setOnClickListener(this);
    // A fresh start hides everything behind the spinner until the first response, while a restore
    // shows the saved album at once with no request.
    if (savedInstanceState == null) {
      mProgressBar.setVisibility(View.VISIBLE);
      mGridView.setVisibility(View.GONE);
      mRefreshBtn.setVisibility(View.GONE);
      requestChangeWpAlbum();
    } else { // 系统销毁后的恢复
      mProgressBar.setVisibility(View.GONE);
      mGridView.setVisibility(View.VISIBLE);
      mRefreshBtn.setVisibility(View.VISIBLE);
      // setWpAlbum reads mReqCount, so the counters must be restored first; a null saved album
      // leaves the header and grid empty.
      mReqParams.mReqCount = savedInstanceState.getInt(ARGS_REQ_COUNT, 0);
      mReqParams.mLastId = savedInstanceState.getInt(ARGS_LAST_ID, 0);
      mWpAlbum = savedInstanceState.getParcelable(ARGS_WP_ALBUM);
      setWpAlbum();
    }
    return contentView;
  }

  private void initHeadView() {
    // For example, a 1080-pixel-wide screen gives a 1080 x 540 cover.
    mCoverWidth = getResources().getDisplayMetrics().widthPixels;
    mCoverHeight = getImageHeight(mCoverWidth);
    View headerView = LayoutInflater.from(getActivity()).inflate(
            R.layout.item_wpa_wp_album_header, mGridView, false);
    View coverView = ViewUtil.f(headerView, R.id.fl_wp_album_cover);
    coverView.getLayoutParams().width = mCoverWidth;
    coverView.getLayoutParams().height = mCoverHeight;
    mCoverIv = ViewUtil.f(headerView, R.id.iv_wp_album_cover);
    mDescTv = ViewUtil.f(headerView, R.id.tv_wp_album_desc);
    mGridView.addHeaderView(headerView);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(ARGS_WP_ALBUM, mWpAlbum);
    outState.putInt(ARGS_REQ_COUNT, mReqParams.mReqCount);
    outState.putInt(ARGS_LAST_ID, mReqParams.mLastId);
  }

  private void requestChangeWpAlbum() {
    // Builds a new request object each time, and the field keeps only the latest one, which is
    // what cancelRequest acts on.
    mChangeWpAlbumReq = new ChangeWpAlbumReq(getActivity(), this, this);
    mChangeWpAlbumReq.setRequestParams(mReqParams).execute();
  }

  @Override
  public void onResult(WpAlbumDetail result) {
    // Callbacks that arrive after the activity is gone are dropped, so no views or counters
    // change.
    if (BaseActivity.isAvailable(getActivity())) {
      onRequestFinished();
      if (result != null) {
        mWpAlbum = result;
        // setWpAlbum runs before mReqCount is incremented, so the first result still sees 0 and
        // reveals the grid; the result's id becomes mLastId for the next request.
        setWpAlbum();
        mReqParams.mLastId = result.mId;
      }
      // Incremented whether or not the result is null.
      mReqParams.mReqCount++;
    }
  }

  @Override
  public void onError(String tag, ApiError error) {
    if (BaseActivity.isAvailable(getActivity())) {
      onRequestFinished();
      // Before any result has arrived, the spinner is swapped for the refresh button so the user
      // can retry; the grid stays hidden.
      if (mReqParams.mReqCount == 0) {
        mProgressBar.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.VISIBLE);
      }
      if (error.mErrorCode == ApiError.ERROR_NO_CONNECTION) {
        // The dialog is built once and reused for later no-connection errors. Any other error
        // code only gets a toast.
        if (mNoConnectionDialog == null) {
          initNoConnectionDialog();
        }
        mNoConnectionDialog.show();
      } else {
        Toast.makeText(getActivity(), R.string.wpa_request_failed,
                Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void onRequestFinished() {
    mRefreshBtn.setEnabled(true);
    // Dismissing also runs the dismiss listener from initRefreshDialog, which re-enables the
    // button and calls cancelRequest on the request that just finished.
    if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
      mRefreshingDialog.dismiss();
    }
  }

  private void setWpAlbum() {
    if (mWpAlbum != null) {
      // A null or empty description hides the text view instead of leaving a blank area.
      if (!TextUtils.isEmpty(mWpAlbum.mDetail)) {
        mDescTv.setText(mWpAlbum.mDetail);
        mDescTv.setVisibility(View.VISIBLE);
      } else {
        mDescTv.setVisibility(View.GONE);
      }

      Picasso.with(getActivity())
              .load(ImageUrlUtil.getThumb(mWpAlbum.mCover, mCoverWidth))
              .resize(mCoverWidth, mCoverHeight).centerCrop().into(mCoverIv);
      mGridView.smoothScrollToPosition(0);
      // Both branches replace the adapter's list; only the first load also swaps the spinner for
      // the grid and the refresh button.
      if (mReqParams.mReqCount == 0) {
        mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
      } else {
        mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_change_wp_album:
        // The button is disabled and the dialog cannot be cancelled by the user, so no second
        // request starts until onRequestFinished or onDestroyView closes it.
        mRefreshBtn.setEnabled(false);
        if (mRefreshingDialog == null) {
          initRefreshDialog();
        }
        mRefreshingDialog.show();
        requestChangeWpAlbum();
        break;
    }
  }

  private void initRefreshDialog() {
    mRefreshingDialog = new ProgressDialog(getActivity());
    mRefreshingDialog.setMessage(getString(R.string.wpa_loading));
    mRefreshingDialog.setCancelable(false);
    mRefreshingDialog.setCanceledOnTouchOutside(false);
    mRefreshingDialog
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                mRefreshBtn.setEnabled(true);
                cancelRequest();
              }
            });
  }

  private void initNoConnectionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The negative button has a null listener, so it only closes the dialog.
    builder.setTitle(R.string.wpa_dialog_no_connection_title)
            .setMessage(R.string.wpa_dialog_no_connection_message)
            .setNegativeButton(R.string.wpa_cancel, null)
            .setPositiveButton(R.string.wpa_set, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                goToWifiSetting();
              }
            });
    mNoConnectionDialog = builder.create();
    mNoConnectionDialog.setCancelable(false);
    mNoConnectionDialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public void onDestroyView() {
    // The pending request is cancelled before the views go away, so a late callback does not touch
    // destroyed views. A showing refresh dialog is dismissed, so its window does not leak.
    if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
      mRefreshingDialog.dismiss();
    }
    cancelRequest();
    super.onDestroyView();
  }

  private void cancelRequest() {
    if (mChangeWpAlbumReq != null) {
      mChangeWpAlbumReq.cancel();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
    // The grid position is shifted down by 2 before it becomes the pager index; for example, grid
    // position 2 opens wallpaper 0.
    WpDetailActivity.goToActivity(getActivity(), position - 2, mWpAlbum);
  }

  /**
   * Grid adapter for the thumbnails. setWallpapers stores the album's own list reference rather
   * than a copy.
   */
  private static class ListAdapter extends BaseAdapter {
    private ArrayList<Wallpaper> mWallpapers;
    private Context mContext;
    private int mImgWidth;
    private int mImgHeight;

    public ListAdapter(Context context) {
      mContext = context;
      // Half of the screen width left after one gap, so two thumbnails fit in a row; for example,
      // (1080 - 12) / 2 = 534 wide, with a height of 267 from getImageHeight.
      mImgWidth = (context.getResources().getDisplayMetrics().widthPixels - context
              .getResources()
              .getDimensionPixelSize(R.dimen.wpa_image_space_in_list)) / 2;
      mImgHeight = getImageHeight(mImgWidth);
    }

    public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
      mWallpapers = wallpapers;
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageView;
      // Only new views are sized and have their ImageView cached in the tag; recycled views reuse
      // both.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_wpa_wallpaper, parent, false);
        convertView.getLayoutParams().width = mImgWidth;
        convertView.getLayoutParams().height = mImgHeight;
        convertView.requestLayout();
        imageView = ViewUtil.f(convertView, R.id.iv_wallpaper);
        convertView.setTag(imageView);
      } else {
        imageView = (ImageView) convertView.getTag();
      }
      Wallpaper wallpaper = getItem(position);
      // A null entry skips the load, so a recycled view keeps whatever image it showed before.
      if (wallpaper != null) {
        Picasso.with(mContext).load(ImageUrlUtil.getThumb(wallpaper.mSource, mImgWidth))
                .resize(mImgWidth, mImgHeight).centerCrop().into(imageView);
      }
      return convertView;
    }

    @Override
    public int getCount() {
      return mWallpapers == null ? 0 : mWallpapers.size();
    }

    @Override
    public Wallpaper getItem(int position) {
      // Assumes a list has been set; getCount returns 0 while mWallpapers is null.
      return mWallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  private void goToWifiSetting() {
    // Falls back from Wi-Fi settings to the general settings screen, and then to a toast asking
    // the user to connect manually if neither can be opened.
    try {
      startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    } catch (Exception e) {
      try {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
      } catch (Exception e1) {
        Toast.makeText(getActivity(), R.string.wpa_connect_network_manually,
                Toast.LENGTH_SHORT).show();
      }
    }
  }

  public static int getImageHeight(int imageWidth) {
    // Half the width, rounded to the nearest pixel: 1080 gives 540, and 535 gives 268 because
    // 267.5 rounds up.
    return Math.round(imageWidth / 2.0f);
  }
}
