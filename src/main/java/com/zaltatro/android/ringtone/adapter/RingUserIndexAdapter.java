/*
 * Shows users with an alphabetical index on top of the map-list binding. Row maps are supplied
 * through MapListAdapter, while users, set separately, supplies each row's alpha string; both are
 * indexed by the same position, so they must stay in the same order. The TextView with ID alpha is
 * shown only on the first row of each letter, and getPositionForSection finds the row for a
 * letter.
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.zaltatro.android.ringtone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class RingUserIndexAdapter extends MapListAdapter implements SectionIndexer {
    private ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
    private String[] fieldKeys;
    private List<RingUserInfo> users;
    private Context context;


    public RingUserIndexAdapter(Context mContext, Handler handler, int layoutId, String[] bindKeys, int[] viewIds, boolean adaptMode) {
        super(mContext, handler, new ArrayList<HashMap<String, Object>>(), layoutId, bindKeys, viewIds);
        this.context = mContext;
        this.fieldKeys = bindKeys;
    }

    @Override
    public void bindHtmlText(TextView tv, String html, int position) {

        // Only the TextView with ID alpha is treated as a header, and only for positions that
        // users covers; all other text falls through to the HTML binding below.
        if (users != null && users.size() > 0 && tv.getId() == R.id.alpha && position < users.size()) {
            String firstLetter;
            // For example, alphas "Anna", "adam" and "Bob" give A, A and B, so the header shows on
            // rows 0 and 2 and is hidden on row 1; row 0 compares against " ", which never equals
            // a letter or "#".
            firstLetter = indexLetter(users.get(position).alpha);
            String currentFirstLetter = " ";
            if (position - 1 >= 0) {
                currentFirstLetter = indexLetter(users.get(position - 1).alpha);
            }
            // An alpha that is null or "-1" also hides the header; the text is still set so the
            // view has content.
            if (users.get(position).alpha == null || currentFirstLetter == null || firstLetter == null || users == null || currentFirstLetter.equals(firstLetter) || users.get(position).alpha.equals("-1")) {
                tv.setVisibility(View.GONE);
                tv.setText(Html.fromHtml(firstLetter));
                return;
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(Html.fromHtml(firstLetter));
            return;
        }

        Spanned spanned = Html.fromHtml(html);

        // If HTML parsing yields no text, the raw string is shown instead.
        if (TextUtils.isEmpty(spanned)) {
            tv.setText(html);
        } else {
            tv.setText(spanned);
        }
    }

    @Override
    public void bindCheckBox(CheckBox checkbox, int position, Boolean isChecked) {
        super.bindCheckBox(checkbox, position, isChecked);
    }

    public void setUsers(List<RingUserInfo> users) {
        this.users = users;
    }


    /**
     * Returns the index of the first user whose index letter equals section as a char code, plus
     * one, or -1 if none matches. For example, alphas "Anna" and "Bob" with section 'B' (66)
     * return 2.
     */
    @Override
    public int getPositionForSection(int section) {
        int index = -1;
        if (users == null) {
            return -1;

        } else {
            for (int i = 0; i < users.size(); i++) {
                try {
                    String name = " ";
                    if (i >= 0) {
                        name = indexLetter(users.get(i).alpha);
                    }
                    String firstLetter = name.toUpperCase();
                    char firstChar = firstLetter.charAt(0);
                    if (firstChar == section) {
                        return i + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, and getSections returns null, so the only supported lookup is from a section
        // to a position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the upper-cased first non-space character if it is an ASCII letter, and "#"
     * otherwise. Null or blank input also gives "#", so " zoe" gives "Z" and "3x" gives "#".
     */
    private String indexLetter(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }


}
