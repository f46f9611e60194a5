/*
 * Shows the connect-failed screen. Its OK button turns off automatic reconnection on the shared QR
 * scan task, closes the scan and returns the host ScanC0Activity to the scan-result screen,
 * passing along the activity's robotMap.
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

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

/**
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener}
 * to handle interaction events.
 */
public class AddRobotConnFailedFragment extends Fragment implements View.OnClickListener {
    private ScanC0Activity mScanActivity;
    private Button mBtnOk;
    private OnFragmentInteractionListener mListener;

    /**
     * The args map is ignored, so every instance starts out the same.
     */
    public static AddRobotConnFailedFragment newInstance(Map<String, Object> args) {
        return new AddRobotConnFailedFragment();
    }

    public AddRobotConnFailedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof ScanC0Activity) {
            mScanActivity = (ScanC0Activity) context;
        }
        // A host without this interface makes onAttach throw a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(
                Utils.getResourceIdByName("R.layout.fragment_connect_robot_failed"),
                container, false);
        mBtnOk = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.id_btn_ok"));
        mBtnOk.setOnClickListener(this);
        return layout;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so onButtonPressed stops calling into the activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Acts only for the OK button, and only when the host is a ScanC0Activity.
        if (v == mBtnOk && mScanActivity != null) {
            // Auto-reconnect is switched off before the scan is closed, and both calls go to the
            // instance returned by getAsyncTask.
            ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
            ScanQRAsyncTask.getAsyncTask().closeScan();
            // The activity's own robotMap is handed to the scan-result screen as its parameters.
            mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT,
                    mScanActivity.robotMap);
        }
    }
}
