/*
 * Wraps whatever adapter is set on the grid so that header rows come before the items. A position
 * below headers times columns is a header cell; any later position maps onto the wrapped adapter,
 * shifted by that count. Headers must be added before setAdapter, because addHeaderView does not
 * notify the grid of the change.
 */
package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose header views span its whole width above the items and scroll with them. Each
 * header takes a row of cells: the header in the first, empty cells of its height in the others.
 * With two columns one header takes positions 0 and 1, and the first item is at position 2.
 */
public class HeaderGridView extends GridView {
    /**
     * Each entry is the FrameLayout row built around a caller's header, not the caller's view
     * itself.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a header; call it before setAdapter. */
    public void addHeaderView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The row is measured as wide as the grid's content area rather than one column,
                // so the header placed in the first cell covers the whole row.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        };
        row.addView(view);
        mHeaderViews.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private int columns() {
        // Clamped to at least 1, so a column count that is zero or negative cannot make the header
        // cell count negative or cause a division by zero in getView.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            return mHeaderViews.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            // With 2 columns and 2 headers, positions 0 to 3 are header cells. Position 3 gives
            // header 3 / 2 = 1 and 3 % 2 = 1, which makes it a filler beside the second header.
            final View header = mHeaderViews.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // An empty cell beside the header, as high as the header
            View filler = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                            header.getMeasuredHeight());
                }
            };
            // INVISIBLE rather than GONE keeps the filler's space, so the row keeps the header's
            // height.
            filler.setVisibility(INVISIBLE);
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            // The grid's recycler does not reuse views of the header-or-footer type. Headers and
            // fillers are therefore never handed to the wrapped adapter as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
