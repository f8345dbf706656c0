/*
 * Reads an optional video and a source label from the arguments that newInstance builds. The close
 * button only finishes the host activity. The set button appears only when a video came with the
 * arguments. It opens the video set page for that video with the same source label, then finishes
 * the host.
 */
package com.zaltatro.android.ringtone.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.PageNavigator;

/**
 * How to set a video ringtone: the steps in pictures, then straight on to setting the video the
 * user came with (when there is one).
 */
public class VideoGuideFragment extends Fragment {

    private VideoShow videoShow;
    private String fromInfo;

    public static VideoGuideFragment newInstance(VideoShow videoShow, String fromInfo) {
        VideoGuideFragment fragment = new VideoGuideFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_data", videoShow);
        args.putString("from_info", fromInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_guide, container, false);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and a null video hides the set button below.
        if (args != null) {
            videoShow = args.getParcelable("video_data");
            fromInfo = args.getString("from_info");
        }
        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        View setButton = view.findViewById(R.id.guide_set);
        setButton.setVisibility(videoShow == null ? View.GONE : View.VISIBLE);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoSetPage(getActivity(), videoShow, fromInfo);
                // Finishing the host right after the set page starts means going back from the set
                // page does not show this guide again.
                getActivity().finish();
            }
        });
        return view;
    }
}
