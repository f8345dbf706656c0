/*
 * Presents a cursor's rows sorted by one column. Each value in that column is turned to Pinyin and
 * compared with a collator for the Chinese locale. The constructor reads every row once, records
 * its original index and sorts the entries. The move methods then turn a sorted position into the
 * original index and move the wrapped cursor there. The sorted position is kept in
 * currentPosition, which every relative move starts from and which getPosition returns.
 */
package com.zaltatro.android.ringtone.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SortedCursor extends CursorWrapper {
	Cursor sourceCursor;
	/**
	 * Sorted position i holds the original row index of the i-th row in sort order.
	 */
	ArrayList<Entry> sortedEntries;
	/**
	 * Starts at -1 and is clamped to -1 or the entry count when a move goes out of range.
	 */
	int currentPosition;

	/**
	 * Assigned in the constructor before the sort; the comparator reads it only when compare runs.
	 */
	private Comparator collator;

	public class Entry {
		public String sortKey;
		public int originalIndex;
	}

	public SortedCursor(Cursor cursor, String columnName) {
		super(cursor);
		sortedEntries = new ArrayList<Entry>();
		currentPosition = -1;
		collator = Collator.getInstance(Locale.CHINA);
		sourceCursor = cursor;
		if (sourceCursor != null && sourceCursor.getCount() > 0) {
			int index = cursor.getColumnIndexOrThrow(columnName);
			int count = 0;
			// Reading all rows leaves the wrapped cursor after the last row, while currentPosition
			// stays -1 until the first move.
			sourceCursor.moveToFirst();
			while (!sourceCursor.isAfterLast()) {
				Entry entry = new Entry();
				entry.sortKey = PinyinUtils.toPinyin(cursor.getString(index));
				entry.originalIndex = count;
				sortedEntries.add(entry);
				sourceCursor.moveToNext();
				count++;
			}
		}
		;
		// With a null or empty cursor the list is empty and the sort does nothing. For example,
		// column values read as b, a, c give the entries (a,1), (b,0), (c,2), so sorted position 0
		// moves the wrapped cursor to row 1.
		Collections.sort(sortedEntries, entryComparator);
	}

	public Comparator<Entry> entryComparator = new Comparator<Entry>() {
		public int compare(Entry first, Entry second) {
			return compareEntries(first, second);
		}

		public int compareEntries(Entry first, Entry second) {
			return collator.compare(first.sortKey, second.sortKey);
		}
	};

	@Override
	public boolean moveToPosition(int position) {
		boolean result = false;
		// In range, the wrapped cursor moves to the mapped row and its result is returned.
		if (position >= 0 && position < sortedEntries.size()) {
			currentPosition = position;
			int count = sortedEntries.get(position).originalIndex;
			result = sourceCursor.moveToPosition(count);
		} else {
			// 数组越界，设置为cursor起点最终数
			if (position < 0) {
				currentPosition = -1;
			}
			if (position >= sortedEntries.size()) {
				currentPosition = sortedEntries.size();
			}
			// Out of range, currentPosition is clamped to -1 or the list size, and the wrapped
			// cursor is asked for the raw position.
			result = sourceCursor.moveToPosition(position);
		}
		return result;
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		// getCount is not overridden, so the last position comes from the wrapped cursor's count.
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		// From the starting value of -1, moveToNext goes to sorted position 0.
		return moveToPosition(currentPosition + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(currentPosition - 1);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(currentPosition + offset);
	}

	@Override
	public int getPosition() {
		return currentPosition;
	}

}
