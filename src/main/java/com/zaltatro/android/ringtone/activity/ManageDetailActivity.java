/*
 * Shows one list, chosen by the "type" extra: either the user's ordered color ringtones fetched
 * from the server, or the downloaded ringtones from the local database. Loading, set-default and
 * delete requests run in handleWorkerMessage. Their results are posted back to handleUiMessage,
 * which refills the shared lists the adapter reads and shows tips. Each set-default or delete
 * queues a fresh MSG_LOAD afterwards, so the list is reloaded after every server change. Button
 * and dialog events arrive as messages on uiHandler.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ManageDetailAdapter;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.ColorRingtoneDeleteDialog;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneResponse;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.util.RequestHeaders;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声管理详情页。type 为 type_color_ringtone 时列出已订购的彩铃（设为默认、长按删除）；
 * type_call / type_message / type_Notification / type_Alarm 时列出已下载的铃声，点“使用”设为对应铃声。
 */
public class ManageDetailActivity extends BaseUmengActivity {
	public static final String TYPE_COLOR_RINGTONE = "type_color_ringtone";

	/** 加载列表（后台） */
	private final int MSG_LOAD = 0x1;
	/** 列表加载完成 */
	private final int MSG_LOAD_RESULT = 0x2;
	/** 设为默认彩铃（后台），arg1 为列表位置 */
	private final int MSG_SET_DEFAULT = 0x3;
	/** 删除彩铃（后台），obj 为彩铃 */
	private final int MSG_DELETE = 0x4;
	/** 设默认 / 删除的结果，obj 为服务器返回信息 */
	private final int MSG_RESULT_TIP = 0x5;
	/** ManageDetailAdapter 的彩铃“使用”按钮，arg1 为列表位置 */
	private final int MSG_USE_COLOR_RINGTONE = 26843545;
	/** ManageDetailAdapter 的铃声“使用”按钮，obj 为按钮（tag 为铃声） */
	private final int MSG_USE_RINGTONE = 6553;
	/** ColorRingtoneDeleteDialog 确认删除，obj 为彩铃 */
	private final int MSG_CONFIRM_DELETE = 10649;

	private String type;
	private ListView listView;
	private TextView emptyText;
	private ManageDetailAdapter adapter;
	/**
	 * Both lists are created once and refilled in place in handleUiMessage; the adapter is given
	 * these same objects in onCreate.
	 */
	private final ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
	private final ArrayList<OrderedColorRingtoneBean> colorRingtones = new ArrayList<OrderedColorRingtoneBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_detail);
		type = getIntent().getStringExtra("type");
		// A missing extra falls back to the color ringtone mode, which also makes getTitleForType
		// return its default title.
		if (type == null) {
			type = TYPE_COLOR_RINGTONE;
		}
		listView = (ListView) findViewById(R.id.manage_detail_list);
		emptyText = (TextView) findViewById(R.id.manage_detail_empty);
		adapter = new ManageDetailAdapter(uiHandler, this, ringtones, type);
		// Only the color ringtone mode swaps the adapter data to colorRingtones and enables
		// long-press delete; the dialog receives the row position and uiHandler.
		if (TYPE_COLOR_RINGTONE.equals(type)) {
			adapter.setData(colorRingtones, "colorRingtonetype");
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					new ColorRingtoneDeleteDialog(ManageDetailActivity.this, colorRingtones.get(position),
							type, uiHandler, position).show();
					return true;
				}
			});
		}
		listView.setAdapter(adapter);
		setTitleText(getTitleForType(type));
		setBackButtonVisible(Boolean.valueOf(true));
		setHelpButtonVisible(Boolean.valueOf(false));
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first load is queued only after the adapter and list are wired, so the
		// MSG_LOAD_RESULT it produces has views to update.
		postEmptyToWorker(MSG_LOAD);
	}

	private String getTitleForType(String type) {
		if ("type_call".equals(type)) {
			return "来电铃声";
		} else if ("type_message".equals(type)) {
			return "短信铃声";
		} else if ("type_Notification".equals(type)) {
			return "通知铃声";
		} else if ("type_Alarm".equals(type)) {
			return "闹钟铃声";
		}
		// Any type not matched above, including type_color_ringtone, gets the color ringtone
		// title.
		return "我的彩铃";
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD:
				// The type picks the data source; both kinds of result come back through the same
				// MSG_LOAD_RESULT.
				postObjectToUi(TYPE_COLOR_RINGTONE.equals(type) ? loadColorRingtones() : loadRingtones(),
						MSG_LOAD_RESULT);
				break;
			case MSG_SET_DEFAULT: {
				OrderedColorRingtoneBean bean = (OrderedColorRingtoneBean) msg.obj;
				RingtoneBeanCode code = new ColorRingtoneApi().setColorRingtoneAsDefault(this,
						RequestHeaders.buildAuthHeader(this), bean.getRingId());
				// A null response gives a null tip, which handleUiMessage skips, so no toast
				// appears; the reload still runs.
				postObjectToUi(code != null ? code.getResMsg() : null, MSG_RESULT_TIP);
				postEmptyToWorker(MSG_LOAD);
				break;
			}
			case MSG_DELETE: {
				OrderedColorRingtoneBean bean = (OrderedColorRingtoneBean) msg.obj;
				String tip = null;
				// Any exception, including one from a null response, leaves tip null, so a failed
				// delete shows no toast but still reloads.
				try {
					tip = new ColorRingtoneApi().deleteColorRingtone(bean.getRingId(), this).getResMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
				postObjectToUi(tip, MSG_RESULT_TIP);
				postEmptyToWorker(MSG_LOAD);
				break;
			}
			default:
				break;
		}
	}

	/** 已订购彩铃，并标出默认彩铃 */
	private List<OrderedColorRingtoneBean> loadColorRingtones() {
		ColorRingtoneApi api = new ColorRingtoneApi();
		OrderedColorRingtoneResponse response = api.getOrderedColorRingtones(this, RequestHeaders.buildAuthHeader(this));
		List<OrderedColorRingtoneBean> list = new ArrayList<OrderedColorRingtoneBean>();
		// A null response or null list yields an empty list, so this method never returns null.
		if (response != null && response.getList() != null) {
			list.addAll(response.getList());
		}
		OrderedColorRingtoneBean defaultBean = api.getDefaultColorRingtone(this, RequestHeaders.buildAuthHeader(this));
		for (OrderedColorRingtoneBean bean : list) {
			// An entry counts as default only when its ring id is non-empty and equals the
			// default's; e.g. default id X marks an entry with X as 1 and one with Y as 0, and
			// with no default every entry is 0.
			boolean isDefault = defaultBean != null && !TextUtils.isEmpty(bean.getRingId())
					&& bean.getRingId().equals(defaultBean.getRingId());
			bean.setIsDefaultColorRingtone(isDefault ? 1 : 0);
		}
		return list;
	}

	/** 已下载的铃声，标出当前使用的一首（由管理页传入） */
	private List<Ringtone> loadRingtones() {
		List<Ringtone> list = RingtoneDao.listDownloadedRingtones(this);
		Ringtone current = (Ringtone) getIntent().getSerializableExtra("Ringtone");
		// Without a current ringtone extra, or with a null list, the flags stay as the database
		// returned them, and a null list is returned as is.
		if (list != null && current != null) {
			for (Ringtone ringtone : list) {
				ringtone.setIsCurrent(TextUtils.equals(ringtone.getId(), current.getId()) ? 1 : 0);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD_RESULT:
				// loadColorRingtones never returns null, so no check is needed here; a null
				// ringtone list keeps the previous entries on screen.
				if (TYPE_COLOR_RINGTONE.equals(type)) {
					colorRingtones.clear();
					colorRingtones.addAll((List<OrderedColorRingtoneBean>) msg.obj);
				} else if (msg.obj != null) {
					ringtones.clear();
					ringtones.addAll((List<Ringtone>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				// The empty text follows the adapter's count after the refresh, so it shows
				// whenever the chosen list is empty.
				emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			case MSG_USE_COLOR_RINGTONE:
				// The position is checked against the current list because a reload may have
				// shrunk it since the button was drawn.
				if (msg.arg1 >= 0 && msg.arg1 < colorRingtones.size()) {
					Message setMsg = Message.obtain();
					setMsg.what = MSG_SET_DEFAULT;
					setMsg.obj = colorRingtones.get(msg.arg1);
					postToWorker(setMsg);
				}
				break;
			case MSG_CONFIRM_DELETE: {
				Message deleteMsg = Message.obtain();
				deleteMsg.what = MSG_DELETE;
				deleteMsg.obj = msg.obj;
				postToWorker(deleteMsg);
				break;
			}
			case MSG_USE_RINGTONE: {
				// The button's tag is the ringtone to apply; exactly one of the four flags is set
				// to match this page's type before it is saved and applied.
				Ringtone ringtone = (Ringtone) ((View) msg.obj).getTag();
				ringtone.setCall("type_call".equals(type));
				ringtone.setMessage("type_message".equals(type));
				ringtone.setNotification("type_Notification".equals(type));
				ringtone.setAlarm("type_Alarm".equals(type));
				RingtonePrefs.saveLastRingtone(this, ringtone);
				RingtoneSettingHelper.setRingtoneWithNotice(this, ringtone, true);
				// Matching is by reference, so only the very object from the tag is marked current
				// and every other entry is cleared.
				for (Ringtone item : ringtones) {
					item.setIsCurrent(item == ringtone ? 1 : 0);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case MSG_RESULT_TIP:
				if (msg.obj != null) {
					ToolUtils.showToast(this, (CharSequence) msg.obj);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void updatePlaybackState() {
		adapter.resetSource();
	}
}
