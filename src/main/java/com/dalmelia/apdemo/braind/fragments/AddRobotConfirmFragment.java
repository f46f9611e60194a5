/*
 * Shows the confirmation step of the add-robot flow, with a robot picture chosen from
 * GlobalConfig.BRAIN_TYPE. Its back button sends the host ScanC0Activity to the scan-result
 * screen, and its next button sends it to Wi-Fi input. newInstance ignores its argument map, so
 * every instance behaves the same. The host must implement OnFragmentInteractionListener or
 * onAttach throws.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

/**
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener}
 * to handle interaction events.
 */
public class AddRobotConfirmFragment extends Fragment implements View.OnClickListener {
    private ScanC0Activity mScanActivity;
    private ImageView imageViewRobot;
    private OnFragmentInteractionListener mListener;
    private Button mBtnBack;
    private Button mBtnNext;

    /**
     * The args map is not read, so every instance starts out the same.
     */
    public static AddRobotConfirmFragment newInstance(Map<String, Object> args) {
        return new AddRobotConfirmFragment();
    }

    public AddRobotConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Stored when the host is a ScanC0Activity; onClick casts getActivity() directly instead.
        if (context instanceof ScanC0Activity) {
            mScanActivity = (ScanC0Activity) context;
        }
        if (context instanceof OnFragmentInteractionListener) {
            // A host without this interface makes onAttach throw a RuntimeException.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(
                Utils.getResourceIdByName("R.layout.fragment_add_robot_confirm_new"),
                container, false);
        mBtnBack = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
        mBtnNext = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.id_btn_next"));
        imageViewRobot = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.id_img_robot"));
        // Defaults to the c0 image, so a brain type that matches none of the checks still shows a
        // robot.
        int imgResId = Utils.getResourceIdByName("R.drawable.img_c0_robot");
        if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            imgResId = Utils.getResourceIdByName("R.drawable.img_c0_robot");
        } else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            imgResId = Utils.getResourceIdByName("R.drawable.img_m0_robot");
        } else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            imgResId = Utils.getResourceIdByName("R.drawable.img_s0_robot");
        }
        // Only the image view is null-checked; the picture is skipped if the layout lacks it.
        if (imageViewRobot != null) {
            imageViewRobot.setImageResource(imgResId);
        }
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        return layout;
    }

    /**
     * Passes the uri to the host only while mListener is set, between onAttach and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer calls into the activity.
        mListener = null;
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }


    };


    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click: back goes to the scan-result screen and next
        // goes to Wi-Fi input, both through the host activity.
        if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
            ((ScanC0Activity) getActivity()).switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, null);
        } else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_next")) {
            ((ScanC0Activity) getActivity()).switchFragment(C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO, null);
        }
    }

}
