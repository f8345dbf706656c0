/*
 * Shows contacts in a map-based list with alphabetical section headers and a lookup from section
 * letter to position. The contact list is handed over separately through setContacts. That list
 * drives both the header binding in bindHtmlText and getPositionForSection, and until it is set,
 * labels fall back to the plain text passed in. toSectionLetter reduces each title to an uppercase
 * first ASCII letter or "#".
 */
package com.zaltatro.android.ringtone.adapter;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.ContactEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactAdapter extends MapListAdapter implements SectionIndexer {

    private ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
    /**
     * Holds the system default ringtone URI as a string. It stays empty when the lookup returns
     * null or throws.
     */
    private String defaultRingtoneUri = "";
    /**
     * Read by index alongside the adapter's rows, so it must stay in the same order as the
     * displayed list.
     */
    private List<ContactEntity> contacts;
    private Context context;
    private String[] labels;

    public ContactAdapter(Context context, Handler handler, int layoutId, String[] labels,
                          int[] labelIds, boolean playOnItemClick) {
        super(context, handler, new ArrayList<>(), layoutId, labels, labelIds);
        try {
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE);
            if (ringtoneUri != null) {
                defaultRingtoneUri = ringtoneUri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.context = context;
        this.labels = labels;

    }

    /**
     * For the alpha label, shows a header only on the first contact of each letter group. It
     * compares this contact's letter with the previous contact's, and position 0 compares against
     * " " so it always differs. For example, with "Amy", "Alan", "Bob", positions 0 and 2 show A
     * and B and position 1 is hidden. A title of "-1" never shows a header.
     */
    @Override
    public void bindHtmlText(TextView label, String text, int position) {
        if (contacts != null && contacts.size() > 0) {
            if (label.getId() == R.id.alpha && position < contacts.size()) {
                String str = toSectionLetter(contacts.get(position).getContactTitle());
                String nextStr;
                if (position - 1 >= 0) {
                    nextStr = toSectionLetter(contacts.get(position - 1).getContactTitle());
                } else {
                    nextStr = " ";
                }
                if (contacts.get(position).getContactTitle() != null && nextStr != null && str != null && contacts != null && !nextStr.equals(str)
                        && !contacts.get(position).getContactTitle().equals("-1")) {
                    label.setVisibility(View.VISIBLE);
                    label.setText(Html.fromHtml(str));
                } else {
                    label.setVisibility(View.GONE);
                    // The letter is still set while the label is hidden, so a recycled view never
                    // keeps a stale letter.
                    label.setText(Html.fromHtml(str));
                }
            } else {
                label.setText(Html.fromHtml(text));
            }
        } else {
            label.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void bindCheckBox(CheckBox ck, int position, Boolean checked) {
        super.bindCheckBox(ck, position, checked);
    }

    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
    }

    /**
     * sectionIndex is compared as a character code, so callers pass a letter such as 'B' (66) or
     * '#'. The method returns the first matching contact index plus one, and -1 when contacts is
     * unset or nothing matches. For example, with "Amy", "Bob" and 'B', it returns 2.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (contacts == null) {
            return -1;
        }

        for (int i = 0; i < contacts.size(); i++) {
            try {
                String l = " ";
                if (i >= 0) {
                    l = toSectionLetter(contacts.get(i).getContactTitle());
                }
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Always reports section 0, so the section lookup only runs from letter to position.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Uses the first non-blank character: an ASCII letter comes back uppercased, and anything else
     * gives "#". Null and blank names also give "#". For example, " zoe" gives "Z", and "1abc"
     * gives "#".
     */
    private String toSectionLetter(String name) {
        if (name == null) {
            return "#";
        } else if (name.trim().length() == 0) {
            return "#";
        } else {
            char firstChar = name.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher("" + firstChar).matches()) {
                return ("" + firstChar).toUpperCase();
            } else {
                return "#";
            }
        }
    }

}
