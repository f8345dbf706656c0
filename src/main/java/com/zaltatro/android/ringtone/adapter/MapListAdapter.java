/*
 * Binds a list of string-keyed maps to the item views of one layout, pairing each entry of
 * bindKeys with the view ID at the same index in viewIds. getView inflates a row only when no
 * recycled view is offered, looks up the bound children once and keeps them in a weak map keyed by
 * the row view. bindView then picks a binder from the child's widget type and the value's type.
 * The mutating methods change the shared list under one lock, then call notifyDataSetChanged while
 * notifyEnabled is set. Clicks on bound buttons and image buttons send a Handler message whose
 * arg1 is the row position.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.widget.CircleProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MapListAdapter extends BaseAdapter implements View.OnClickListener {
	private String[] bindKeys;//绑定控件的名字，要查找Map
	public int[] viewIds;//绑定控件的ID，与名字一一对应
	public int layoutId;//布局文件的ID

	private ArrayList<HashMap<String, Object>> data;//要显示的数据
	/**
	 * Receives one message from onClick for each click on a bound button or image button.
	 */
	private Handler handler;

	public LayoutInflater inflater;
	/**
	 * Maps each inflated row view to its child views in viewIds order, so bindView skips
	 * findViewById on reuse; weak keys let row views the list drops be collected without being
	 * removed here.
	 */
	public WeakHashMap<View, View[]> childViewCache;

	/**
	 * Guards changes to data in the add, put, clear and remove methods; getCount, getItem and
	 * bindView read the list without taking it.
	 */
	private final Object lock = new Object();

	/*
		param context
		param handler
		param data 需要显示的数据，一般是HashMap
		param layoutId 显示的布局文件
		param bindKeys 绑定控件的名字，要查找Map
		param viewIds 绑定控件的ID，与名字一一对应
	 */
	public MapListAdapter(Context context, Handler handler, ArrayList<HashMap<String, Object>> data, int layoutId, String[] bindKeys, int[] viewIds) {
		childViewCache = new WeakHashMap<View, View[]>();
		this.handler = handler;
		this.data = data;
		this.layoutId = layoutId;
		this.viewIds = viewIds;
		setBindKeys(bindKeys);
		setViewIds(viewIds);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setViewIds(int[] viewIds) {
		this.viewIds = viewIds;
	}

	public void setBindKeys(String[] bindKeys) {
		this.bindKeys = bindKeys;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Appends the map as the new last row; an adapter built with a null list ignores the call.
	 */
	public void addItem(HashMap<String, Object> item) {
		if (data == null) {
			return;
		}
		synchronized (lock) {
			data.add(item);
			if (notifyEnabled) {
				notifyDataSetChanged();
			}
		}


	}

	/**
	 * Stores one key in the row map at position; positions at or past the end are ignored.
	 */
	public void putBoolean(int position, String key, boolean value) {
		if (data == null || position >= data.size()) {
			return;
		}

		synchronized (lock) {
			Map data2 = this.data.get(position);

			data2.put(key, value);

			if (notifyEnabled) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * childIndex is an index into viewIds, not a view ID. Shows or hides that child in every row
	 * view still in the cache, without notifying; bindView in this class never sets visibility, so
	 * the setting persists on recycled rows.
	 */
	public void setChildVisible(int childIndex, boolean visible) {
		if (childViewCache != null) {
			for (View[] child : childViewCache.values()) {
				if (visible) {
					child[childIndex].setVisibility(View.VISIBLE);
				} else {
					child[childIndex].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Writes the same value under key into every row map; with notifyEnabled set,
	 * notifyDataSetChanged runs once per row inside the loop.
	 */
	public void setBooleanForAll(String key, boolean value) {
		if (data == null) {
			return;
		}

		synchronized (lock) {
			Map data2 = null;

			for (int i = 0; i < this.data.size(); i++) {
				data2 = this.data.get(i);

				data2.put(key, value);

				if (notifyEnabled) {
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Same as putBoolean but with an Integer value; only a null list is checked before
	 * data.get(position).
	 */
	public void putInt(int position, String key, int value) {
		if (data == null) {
			return;
		}

		synchronized (lock) {
			Map data2 = this.data.get(position);

			data2.put(key, value);

			if (notifyEnabled) {
				notifyDataSetChanged();
			}
		}
	}

	public void clearItems() {
		if (data == null) {
			return;
		}

		synchronized (lock) {
			data.clear();
			if (notifyEnabled) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * The position doubles as the ID, so IDs shift when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, convertView, parent, layoutId, viewIds);
	}

	/**
	 * Inflates a row and caches its children only when convertView is null; a recycled view
	 * already has a cache entry from its own inflation, which bindView looks up.
	 */
	public View inflateView(int position, View convertView, ViewGroup parent, int layoutId, int[] viewIds) {


		if (convertView == null) {
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the view, which the list does itself.
			convertView = inflater.inflate(layoutId, parent, false);
			View[] childs = new View[viewIds.length];
			for (int i = 0; i < childs.length; i++) {//循环放一个缓存
				childs[i] = convertView.findViewById(viewIds[i]);
			}
			childViewCache.put(convertView, childs);
		}



		bindView(position, convertView);

		return convertView;
	}

	/**
	 * Walks viewIds by index, reads the value under the matching bindKeys entry and dispatches on
	 * the child's class. The order of the instanceof tests matters: CheckBox is also Checkable, a
	 * Button and a TextView; Button is a TextView; and ImageButton is an ImageView.
	 */
	public void bindView(int position, View v) {
		Map data = this.data.get(position);

		// A null map at this position leaves the row's views as they were.
		if (data == null) {
			return;
		}

		View[] childs = childViewCache.get(v);
		String[] bindKeys = this.bindKeys;
		int[] bindIds = viewIds;
		View childView = null;

		Object tv = null;
		String tvToString = "";

		for (int i = 0, len = bindIds.length; i < len; i++) {//判断布局上的控件和数据上的控件是否匹配
			childView = childs[i];
			//判断控件非空
			if (childView == null) {
				// Children not found in the inflated layout are cached as null and skipped.
				continue;
			}

			tv = data.get(bindKeys[i]);
			// A missing value becomes empty text, so a TextView bound to it shows nothing.
			tvToString = tv == null ? "" : tv.toString();

			tvToString = tvToString == null ? "" : tvToString;

			//判断类型
			if (childView instanceof CheckBox) {
				// A CheckBox whose value is not a Boolean is left unchanged.
				if (tv instanceof Boolean) {
					bindCheckBox((CheckBox) childView, position, (Boolean) data.get(bindKeys[i]));
				}
			} else if (childView instanceof CircleProgressView) {
				// Only the position is passed; the value is not read for progress views.
				bindProgressView((CircleProgressView) childView, position);
			} else if (childView instanceof Checkable) {
				if (tv instanceof Boolean) {
					((Checkable) childView).setChecked((Boolean) tv);
				} else {
					// Other Checkable widgets require a Boolean value and throw otherwise.
					throw new IllegalStateException(childView.getClass().getName() + " should be Boolean, not " + tv.getClass());
				}
			} else if (childView instanceof Button) {
				if (tv instanceof SpannableString) {
					// A Button is bound, and made clickable, only when the value is a
					// SpannableString.
					bindButton((Button) childView, position, (SpannableString) data.get(bindKeys[i]));
				}
			} else if (childView instanceof TextView) {
				if (tv instanceof SpannableString) {
					// SpannableString values are set as they are; any other value goes through
					// toString and is parsed as HTML, so an Integer 5 shows "5".
					bindSpannableText((TextView) childView, (SpannableString) data.get(bindKeys[i]), data.get(bindKeys[i]).toString(), i);
				} else {
					bindHtmlText((TextView) childView, tvToString, position);
				}
			} else if (childView instanceof ImageButton) {
				if (tv instanceof Integer) {
					// An Integer is taken as a drawable resource ID; any other value goes to
					// bindClickableImage as text.
					bindImageButtonResource((ImageButton) childView, (Integer) tv, position);
				} else {
					bindClickableImage((ImageButton) childView, tvToString, position);
				}
			} else if (childView instanceof ImageView) {
				if (tv instanceof Integer) {
					bindImageResource((ImageView) childView, (Integer) tv, position);
				} else {
					bindImage((ImageView) childView, tvToString, position);
				}
			} else {
				// Any other widget type fails immediately rather than being left unbound.
				throw new IllegalStateException(childView.getClass().getName() + " is not a  view that can be bounds by this GabrielAdapter");
			}
		}
	}

	/**
	 * The tag carries the row position so onClick can report which row was clicked.
	 */
	public void bindButton(Button button, int position, SpannableString text) {
		button.setOnClickListener(this);
		button.setTag(position);
		button.setText(text);
	}

	public void bindCheckBox(CheckBox checkbox, int position, Boolean isChecked) {
		checkbox.setChecked(isChecked);
	}

	/**
	 * Empty here, so progress views stay unbound unless a subclass overrides this.
	 */
	public void bindProgressView(CircleProgressView progrssView, int position) {

	}

	public void bindImageButtonResource(ImageButton imageButton, int resource, int position) {
		imageButton.setImageResource(resource);
		imageButton.setOnClickListener(this);
		imageButton.setTag(position);
	}

	/**
	 * Text that parses as an integer, such as "42", is used as a resource ID; text that does not,
	 * such as a file path, goes to setImageURI. In both cases the finally block adds the click
	 * listener and the position tag.
	 */
	public void bindClickableImage(ImageView clickable, String resource, int position) {
		try {
			clickable.setImageResource(Integer.parseInt(resource));
		} catch (Exception e) {
			clickable.setImageURI(Uri.parse(resource));
		} finally {
			clickable.setOnClickListener(this);
			clickable.setTag(position);
		}
	}

	public void bindImageResource(ImageView iv, int id, int position) {
		iv.setImageResource(id);
	}

	/**
	 * Uses the same number-then-URI fallback as bindClickableImage, but without click handling.
	 */
	public void bindImage(ImageView iv, String resource, int position) {
		try {
			iv.setImageResource(Integer.parseInt(resource));
		} catch (Exception e) {
			iv.setImageURI(Uri.parse(resource));
		}
	}

	public void bindHtmlText(TextView tv, String html, int position) {
		tv.setText(Html.fromHtml(html));
	}

	/**
	 * Only the span is shown; the html string is not used here.
	 */
	public void bindSpannableText(TextView tv, SpannableString text, String html, int position) {
		tv.setText(text);
	}

	/**
	 * Sends a message whose arg1 is the tag set by a bind method. Views without a tag send
	 * nothing; a tag that is not an Integer fails the cast and is printed instead of sent.
	 */
	@Override
	public void onClick(View view) {
		Message message = handler.obtainMessage();
		int resid = view.getId();
		if (view.getTag() != null) {
			try {
				message.arg1 = (Integer) view.getTag();
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null observers are dropped here instead of being passed to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}


	/**
	 * Removes every row equal to any element of items, comparing with the maps' equals.
	 */
	public void removeItems(List<Object> items) {
		if (data == null) {
			return;
		}

		synchronized (lock) {
			data.removeAll(items);
			if (notifyEnabled) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every mutating method reads this flag, but nothing in this class changes it, so
	 * notifications stay on.
	 */
	private boolean notifyEnabled = true;
}
