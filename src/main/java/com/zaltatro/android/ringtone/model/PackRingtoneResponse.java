/*
 * Holds one page of packs with paging and status data. setRingtoneList keeps mTotal equal to the
 * list size, and setTotal can later override that count.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

public class PackRingtoneResponse {

    private String defaultPicUrl;
    private int typeid;
    private String nextpage;
    private List<PackRingtone> mPackRingtoneList;
    private int mStatus;
    private int mTotal;


    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public void setDefaultPicUrl(String defaultPicUrl) {
        this.defaultPicUrl = defaultPicUrl;
    }

    public String getNextpage() {
        return nextpage;
    }

    public void setNextpage(String nextpage) {
        this.nextpage = nextpage;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public List<PackRingtone> getRingtoneList() {
        return mPackRingtoneList;
    }

    /**
     * Sets mTotal from the list: a list of 3 packs gives 3 and null gives 0. Adding to the list
     * afterwards through getRingtoneList does not update mTotal.
     */
    public void setRingtoneList(List<PackRingtone> list) {
        this.mPackRingtoneList = list;
        if(list!=null) {
            mTotal=list.size();
        }else {
            mTotal=0;
        }
    }

    public int getStatus() {


        return mStatus;

    }


    public void setStatus(int status) {


        this.mStatus = status;

    }


    public int getTotal() {


        return mTotal;


    }


    /**
     * Replaces the count independently of the list, so getTotal can differ from the list size
     * after this call.
     */
    public void setTotal(int total) {


        this.mTotal = total;


    }



}
