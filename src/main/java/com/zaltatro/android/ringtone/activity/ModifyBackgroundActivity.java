/*
 * Shows a two-column grid of system backgrounds loaded page by page, and lets the user preview one
 * in a full-screen pager or apply it as the profile background. Both the list fetch and the apply
 * call go through one UserRequests object built in initViews. Their replies come back to this
 * activity's onSuccess and onError, which tell them apart by the code stored in the HttpError sent
 * with each request. Paging follows nextPage, which each list reply replaces, and an empty value
 * ends it. A successful apply stores the new URL in the application's user data, posts an event
 * and closes the screen.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.SysBackgroundAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserBackground;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.framework.component.imagecrop.ImagePagerActivity;
import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class ModifyBackgroundActivity extends BaseUmengActivity implements HttpRequestHelper.ResponseListener<String>{
	protected PullRefreshLoadRecyclerViewFor5sing refreshRecyclerView;
    private SysBackgroundAdapter adapter;
    private ArrayList<UserBackground.SystemBackground> backgroundList;
    private int page;
    /**
     * Both request codes travel inside HttpError so the shared onSuccess and onError callbacks
     * can tell a list page from a set-background reply; they must stay distinct.
     */
    private final int loadRequestCode = 1001;
    private final int setRequestCode = 1002;
    /**
     * URL of the background now in use, read from the application's user data; it stays null when
     * there is no user data, and then no item counts as in use.
     */
    private String defaultBackgroundUrl;
    private String selectedBackgroundUrl;
	/**
	 * Holds the URL of the next page to fetch; onSuccess overwrites it with the reply's next-page
	 * value, so it must start at the first list URL.
	 */
	private String nextPage = RingUrls.userBackgroundList;
	private UserRequests backgroundRequest;
	private RequestFactory requestFactory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifybackground);
        initViews();
    }
    
    public void initViews(){
   	 User.UserInfo userData = KGRingApplication.getMyApplication().getUserData();
		if (userData != null) {
			defaultBackgroundUrl = userData.getBackground_url();
	        Logger.logDebugTagged("mytest", "defaultPic-->"+defaultBackgroundUrl);
		}
		requestFactory = new RequestFactory(this);
		// The factory result is cast to UserRequests, and the cast throws if another request type
		// comes back.
		backgroundRequest = (UserRequests) requestFactory
				.createRequest(1);
		//标题栏
		setTitleText("空间背景");
		setHelpButtonVisible(false);
        setBackClickListener(refreshClickListener);
        //主体
        refreshRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) this.findViewById(R.id.ptr_recycle_parent);
        refreshRecyclerView.getRecyclerView().setLayoutManager(createLayoutManager());
        refreshRecyclerView.setNoMoreHideWhenNoMoreData(true);
        backgroundList = new ArrayList<UserBackground.SystemBackground>();
        adapter = new SysBackgroundAdapter(this, backgroundList, this.itemClickListener);
        // Passes the in-use URL to the adapter so it can mark the matching item.
        adapter.setCurrentUrl(defaultBackgroundUrl);
        refreshRecyclerView.getRecyclerView().setAdapter(adapter);
        ((GridLayoutManager)refreshRecyclerView.getRecyclerView().getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				if (position == 0) {
					return 2;
				}
				return 1;
			}
		});
        refreshRecyclerView.setRefreshView(null);
        initLoadListener();
        // Fetches the first page as soon as the screen is built.
        requestBackgroundList();
    }

    public void initLoadListener() {

        refreshRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView footer) {
                page = 0;
                // When offline, refresh sends no request.
                if (ToolUtils.isNetworkAvailable(ModifyBackgroundActivity.this)) {
                	requestBackgroundList();
                }
               
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView footer) {
                if (!ToolUtils.isNetworkAvailable(ModifyBackgroundActivity.this)) {
                    // When offline, load-more shows the failure state only if items are already
                    // loaded, so an empty grid is left as it is.
                    if (backgroundList.size() != 0)
                        refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                } else {
                    Logger.logError("进入后会自动进行一次loadmoretoGetDataList");
                    // An empty nextPage means the last page has arrived, so no request is sent.
                    if (!TextUtils.isEmpty(nextPage)) {
                    	requestBackgroundList();
                    }
                }

            }
        });
    }
     
    private void requestBackgroundList(){
        // The code carried in HttpError routes the reply to the list branch of onSuccess and
        // onError.
        HttpError error = new HttpError(loadRequestCode);
        backgroundRequest.requestUserRingList(nextPage, this, error);
    }
    
    private void setBackground(int id){
    	HttpError error = new HttpError(setRequestCode);
    	backgroundRequest.updateUserBackground(id, this, error);
    }
    /**
     * 创建布局管理器
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, 2);
    }
    
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           exitActivity(true);
        }
    };
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pic:
				// The tag holds the item's adapter position; views without a tag are ignored.
				if(view.getTag()!=null){
					int position = (Integer)view.getTag();
					// The URLs are collected in list order, so the clicked position also works as
					// the index into this list for the pager.
					ArrayList<String> backgroundUrlList = new ArrayList<String>();
					for(UserBackground.SystemBackground background : backgroundList){
						backgroundUrlList.add(background.getUrl());
					}
					Intent intent = new Intent();
					intent.setClass(ModifyBackgroundActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", backgroundUrlList);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
				break;
			case R.id.use_but:
				if(view.getTag()!=null){
					int position = (Integer)view.getTag();
					// Tapping the background already in use shows a toast and sends no request; an
					// item with an empty URL never counts as in use.
					if(!TextUtils.isEmpty(backgroundList.get(position).getUrl())&&backgroundList.get(position).getUrl().equals(defaultBackgroundUrl)){
						ToolUtils.showToast(ModifyBackgroundActivity.this, "正在使用中");
						return;
					}
					selectedBackgroundUrl = backgroundList.get(position).getUrl();
					// The id sent is the list position plus one, so the item at position 0 is sent
					// as 1; this matches the server only while list order follows those ids.
					setBackground(position+1);
					// The adapter marks the item before the server answers.
					adapter.setSelectedUrl(backgroundList.get(position).getUrl());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess(String response, HttpError error) {
		// Dispatches on the request code set when the request was made.
		switch(error.code){
			case loadRequestCode:
	            Logger.logDebugTagged("debug", "个人主页背景---===>" + response);
	            try {
	                // An empty response, or an IllegalStateException or JsonSyntaxException raised
	                // while parsing, leaves the list and load state unchanged.
	                if (!TextUtils.isEmpty(response)) {
	                    RingBackMusicRespone<UserBackground> rbmr = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<UserBackground>>() {
	                    }.getType());
	                    if (rbmr != null) {
	                        UserBackground user = rbmr.getResponse();
	                        // Each page is appended and nothing is removed here, so the grid grows
	                        // page by page.
	                        backgroundList.addAll(user.getBackground_list());
	                        adapter.notifyDataSetChanged();
	                        nextPage = rbmr.getNextPage();
	                        // NO_MORE stops further load-more; NORMAL lets the next scroll trigger
	                        // a request for nextPage.
	                        if (TextUtils.isEmpty(nextPage)) {
	                            refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
	                        }else {
	                            refreshRecyclerView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
	                        }
	                    }
	
	                }
	            } catch (IllegalStateException e) {
	                e.printStackTrace();
	            } catch (JsonSyntaxException e) {
	                e.printStackTrace();
	            }
	        	break;
			case setRequestCode:
				 // This reply is parsed without catching exceptions, unlike the list branch.
				 RingBackMusicRespone<User> respone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<User>>() {
	                }.getType());
				 Logger.logDebugTagged("debug", "comment--==>" + respone.getResCode());
				 Logger.logDebugTagged("debug", "comment--==>" + respone.getResMsg());
				 // Only a result code equal to this exact string counts as success; any other code
				 // shows the server's message.
				 if(respone.getResCode().equals("000000")){
					 if(respone.getResponse()!=null){
						 User user = respone.getResponse();
						 User.UserInfo userData = KGRingApplication.getMyApplication().getUserData();
						 // The returned URL is written into the shared user data and saved back,
						 // so later reads of getUserData see the new background.
						 userData.setBackground_url(user.getUser_info().getBackground_url());
						 KGRingApplication.getMyApplication().setUserData(userData);
						 showToastOnUiThread("设置成功");
						 // The event is posted before finish(), so listeners hear of the change
						 // while this screen closes.
						 EventData ed = new EventData(23);
					     EventHelper.postEvent(ed);
					     finish();
					 }
				 }else {
					 showToastOnUiThread(respone.getResMsg());
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onError(int code, String message, HttpError error) {
		// Only list failures reach ErrorHandler; a failed apply call is not reported here, and the
		// selection set in the click handler stays.
		switch(error.code){
		case loadRequestCode:
	        ErrorHandler.handleError(code);
	    	break;
		default:
			break;
		}
	}	
}
