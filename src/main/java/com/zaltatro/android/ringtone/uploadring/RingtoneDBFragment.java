/*
 * Lists locally made ringtones by name, and when a row is tapped inside DiyToUploadActivity, hands
 * that ringtone to the activity's upload form. newInstance stores the list as a serializable
 * fragment argument, and initViews reads it back.
 */
package com.zaltatro.android.ringtone.uploadring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传时选择本地已制作的铃声
 */
public class RingtoneDBFragment extends ShowLoadingTitleBarFragment {

    /**
     * Kept in the same order as the names shown, so a row position indexes it directly.
     */
    private ArrayList<Ringtone> ringtones;

    public static RingtoneDBFragment newInstance(ArrayList<Ringtone> ringtones) {
        RingtoneDBFragment fragment = new RingtoneDBFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ringtones", ringtones);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.making_fragment_ringtone_db, container, false);
    }

    @Override
    protected void initViews(View view) {
        if (getArguments() != null) {
            // Unchecked cast of the serialized list passed to newInstance.
            ringtones = (ArrayList<Ringtone>) getArguments().getSerializable("ringtones");
        }
        // Missing arguments give an empty list, so the loop and click handler never meet null.
        if (ringtones == null) {
            ringtones = new ArrayList<Ringtone>();
        }
        setTitle(getString(R.string.ring_db_to_upload));
        List<String> names = new ArrayList<String>();
        for (Ringtone ringtone : ringtones) {
            names.add(ringtone.getName());
        }
        ListView listView = (ListView) view.findViewById(R.id.making_ringtone_db_list);
        listView.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In any other host activity, a tap does nothing.
                if (getActivity() instanceof DiyToUploadActivity) {
                    ((DiyToUploadActivity) getActivity()).showUploadDiy(ringtones.get(position), 0, true);
                }
            }
        });
    }
}
