package vn.tormerex.game.sdk.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows footer views below its items, each across the whole width of the grid.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private List<View> mFooterViews = new ArrayList<View>();
	private ListAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		mFooterViews.add(v);
		if (mAdapter != null)
			setAdapter(mAdapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// getAdapter returns this wrapper, not the adapter passed in, so positions past the items
		// reach padding and footer cells.
		super.setAdapter(new FooterAdapter(adapter));
	}

	/**
	 * Pads the last row of items with empty cells, then gives each footer a row of its own: the
	 * footer stands in the row's first cell, stretched to the grid's width, and the other cells of
	 * that row stay empty.
	 */
	private class FooterAdapter extends BaseAdapter {
		private ListAdapter mItems;

		FooterAdapter(ListAdapter items) {
			mItems = items;
			if (items != null)
				items.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}
				});
		}

		private int columns() {
			// The value is kept at least 1, so the cell arithmetic below never divides by zero or
			// by a negative column count.
			return Math.max(1, getNumColumns());
		}

		private int itemCells() {
			int count = mItems == null ? 0 : mItems.getCount();
			// This rounds the item count up to whole rows. For example, 7 items in 3 columns take
			// 9 cells, 2 of them empty padding.
			return (count + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			// Each footer takes one full row. With 2 footers, 7 items and 3 columns the count is 9
			// + 6 = 15.
			return itemCells() + mFooterViews.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return isItem(position) ? mItems.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return isItem(position) ? mItems.getItemId(position) : -1;
		}

		private boolean isItem(int position) {
			return mItems != null && position < mItems.getCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return isItem(position) && mItems.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false lets isEnabled switch off the padding and footer cells.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isItem(position))
				return mItems.getView(position, null, parent);
			int footerCell = position - itemCells();
			// Only a footer row's first cell holds the footer. With 3 columns, footerCell 3 shows
			// footer 1 and cells 4 and 5 stay empty.
			if (footerCell >= 0 && footerCell % columns() == 0) {
				View footer = mFooterViews.get(footerCell / columns());
				// A view can have one parent only, so the footer is detached from the holder it
				// was given on an earlier bind.
				if (footer.getParent() != null)
					((ViewGroup) footer.getParent()).removeView(footer);
				FullWidthLayout holder = new FullWidthLayout(getContext());
				holder.addView(footer);
				return holder;
			}
			View empty = new View(getContext());
			// INVISIBLE keeps the cell's space while showing nothing.
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}
	}

	/**
	 * Holds a footer; measures it at the grid's own width so that it reaches across every column.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			// Before the grid has been measured the width is 0 or less, and the spec passed in is
			// kept.
			if (width > 0)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
