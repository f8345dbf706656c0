/*
 * Binds a song list backed by MapListAdapter rows plus a separate Audio list that callers set with
 * setAudios, matched by position. bindHtmlText is the per-TextView hook. It shows a letter section
 * header only where a title's first letter differs from the row above. It labels the action button
 * by actionMode and the Audio's checked flag. getPositionForSection runs a linear scan over the
 * same first-letter rule that getSectionLetter provides, and the other two SectionIndexer methods
 * return fixed values.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.Audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AudioListAdapter extends MapListAdapter implements SectionIndexer{

    /**
     * Indexed by the same position as the list rows; null until setAudios is called, and every use
     * checks for that.
     */
    private List<Audio> audios;

    /**
     * Chooses the action button's label: 0 add/added, 1 crop, 2 use; it defaults to 0.
     */
    private int actionMode;

	/**
	 * The parent starts with an empty row list, so nothing is shown until rows are supplied to
	 * MapListAdapter.
	 */
	public AudioListAdapter(Context context, Handler handler, int resource,String[] from, int[] to) {
		super(context, handler, new ArrayList<>(), resource, from, to);
	}
	@Override
	public void bindHtmlText(TextView view, String htmlText, int position) {
		// The header branch runs only for the alpha view and only while the position is inside the
		// Audio list; any other case falls through to plain HTML text binding.
		if (view.getId() == R.id.alpha && audios != null && position<audios.size()) {	
			String firstZiMu = getSectionLetter(audios.get(position).getTitle());
			String lastZimu;
			// Row 0 compares against " ", which getSectionLetter never returns, so the first row
			// always shows its header. Example titles "apple", "Avocado", "banana" give A shown,
			// then hidden, then B shown.
			if(position-1 >= 0){
				lastZimu = getSectionLetter(audios.get(position-1).getTitle());
			}else{
				lastZimu = " ";
			}
			if (audios.get(position).getTitle() != null
					&& lastZimu != null
					&& firstZiMu != null
					&& audios != null
					&& !lastZimu.equals(firstZiMu)
					&& !audios.get(position).getTitle().equals("-1")) {
				view.setVisibility(View.VISIBLE);
				view.setText(Html.fromHtml(firstZiMu));
			} else {
				// Hidden headers still get their letter, so the view's text always matches its
				// row.
				view.setVisibility(View.GONE);
				view.setText(Html.fromHtml(firstZiMu));
			}
		}else{
			
			// If the parsed HTML is empty, the raw string is shown so text with no visible markup
			// output is not blanked.
			Spanned html = Html.fromHtml(htmlText);
	        if (TextUtils.isEmpty(html) ) {
	        	view.setText(htmlText);
	        } else {
	        	view.setText(html);
	        }
            if (view.getId() == R.id.music_check) {
			
				// In mode 0 the button reflects the Audio's checked flag: white "added" on green
				// when checked, dark "add" otherwise.
				if (actionMode == 0) {

					view.setVisibility(View.VISIBLE);
					if(audios != null) {
						if (audios.get(position).checked) {
							view.setBackgroundResource(R.drawable.shape_green_all_bg);
							view.setText("已添加");
							view.setTextColor(Color.WHITE);
						} else {
							view.setBackgroundResource(R.drawable.selector_download_progress);
							view.setText("添加");
							view.setTextColor(Color.parseColor("#333333"));
						}
					} 
				
				} else if (actionMode == 1) {
								view.setVisibility(View.VISIBLE);
								view.setBackgroundResource(R.drawable.selector_download_progress);
								view.setText("裁剪");
								view.setTextColor(Color.parseColor("#333333"));
							} else if (actionMode == 2) {
								view.setVisibility(View.VISIBLE);
								view.setBackgroundResource(R.drawable.selector_download_progress);
								view.setText("使用");
								view.setTextColor(Color.parseColor("#333333"));
							}
				
				
			}
		}
	}
	
	/**
	 * Only the reference is replaced and no redraw is requested, so the caller must refresh the
	 * list afterwards.
	 */
	public void setAudios(List<Audio> audios){
		this.audios = audios;
	}

	/**
	 * sectionIndex is compared as a character code. For example, 66 matches the first title
	 * starting with b or B, and for i = 3 the method returns 4, one past that index. It returns -1
	 * when no title matches or no list is set.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if(this.audios == null){
			return -1;
		}
		for (int i = 0; i < audios.size(); i++) {
			try {
				String zimu;
				if(i >= 0){
					zimu = getSectionLetter(audios.get(i).getTitle());
				}else{
					zimu = " ";
				}
				char firstChar = zimu.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
	
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Returns the upper-cased first non-blank character if it is an ASCII letter, otherwise "#".
	 * For example, "  zebra" gives "Z", a title starting with a Chinese character gives "#", and
	 * null or blank gives "#".
	 */
	private String getSectionLetter(String pinyin){
    	if(pinyin == null)
    		return "#";
    	
    	if(pinyin.trim().length()==0)
    		return "#";
    	
    	char firstChar = pinyin.trim().substring(0, 1).charAt(0);
    	Pattern pattern = Pattern.compile("^[A-Za-z]+$");
    	if(pattern.matcher(firstChar + "").matches()){
    		return (firstChar + "").toUpperCase();
    	}else{
    		return "#";
    	}
    }
	
	public void setActionMode(int actionMode) {
		this.actionMode = actionMode;
	}
	
    public List<Audio> getAudios() {
		return audios;
	}



	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
}
