// Stand-in for the TableFixHeaders widget: a small working replacement used by this project's
// build. It asks its TableAdapter for the corner (-1, -1), the header row (-1, c), the header
// column (r, -1) and the cells (r, c), and lays them out as one grid with the adapter's column
// widths and row heights, header column at the left and header row on top. It rebuilds on notifyDataSetChanged,
// passing each position's previous view back as convertView. It does not scroll.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends ViewGroup {
    private TableAdapter mAdapter;
    private View[][] mViews = new View[0][0];
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        super(context);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mViews = new View[0][0];
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    /** mViews[row + 1][column + 1] holds the view of (row, column). */
    private void rebuild() {
        removeAllViews();
        View[][] old = mViews;
        int rows = mAdapter == null ? -1 : mAdapter.getRowCount();
        int columns = mAdapter == null ? -1 : mAdapter.getColumnCount();
        mViews = new View[rows + 1][columns + 1];
        for (int r = -1; r < rows; r++) {
            for (int c = -1; c < columns; c++) {
                // The convert view is whatever view held this position before, of any item type;
                // the real widget recycles views by getItemViewType.
                View convert = r + 1 < old.length && c + 1 < old[r + 1].length ? old[r + 1][c + 1] : null;
                View view = mAdapter.getView(r, c, convert, this);
                mViews[r + 1][c + 1] = view;
                addView(view);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int r = 0; r < mViews.length; r++) {
            height += mAdapter.getHeight(r - 1);
            for (int c = 0; c < mViews[r].length; c++) {
                if (r == 0) {
                    width += mAdapter.getWidth(c - 1);
                }
                mViews[r][c].measure(MeasureSpec.makeMeasureSpec(mAdapter.getWidth(c - 1), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mAdapter.getHeight(r - 1), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int row = 0; row < mViews.length; row++) {
            int left = 0;
            int height = mAdapter.getHeight(row - 1);
            for (int column = 0; column < mViews[row].length; column++) {
                int width = mAdapter.getWidth(column - 1);
                mViews[row][column].layout(left, top, left + width, top + height);
                left += width;
            }
            top += height;
        }
    }
}
