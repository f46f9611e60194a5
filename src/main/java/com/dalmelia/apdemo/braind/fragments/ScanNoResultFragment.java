/*
 * Shows the empty result of a device scan and offers three ways out: leaving, adding a new device,
 * or scanning again. onAttach throws unless the host implements OnFragmentInteractionListener.
 * onCreateView inflates the layout and wires all three buttons to this fragment, and onClick tells
 * them apart by their resolved resource ids.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class ScanNoResultFragment extends Fragment implements OnClickListener {

	private OnFragmentInteractionListener mListener;

	private Button mBtnBack;
	private Button mBtnAddRobot;

	private Button mBtnReScan;

	private ScanC0Activity mScanActivity;

	public static ScanNoResultFragment newInstance(Map<String, Object> params) {
		return new ScanNoResultFragment();
	}

	public ScanNoResultFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) activity;
		}

		if (activity instanceof OnFragmentInteractionListener) {
			// Throwing here rejects a host without the listener as soon as the fragment is
			// attached.
			mListener = (OnFragmentInteractionListener) activity;
		} else {
			throw new RuntimeException(activity.toString()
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

		View v = inflater.inflate(Utils
				.getResourceIdByName("R.layout.fragment_scan_no_result"),
				container, false);
		mBtnBack = (Button) v
				.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
		mBtnAddRobot = (Button) v.findViewById(Utils
				.getResourceIdByName("R.id.id_btn_add_robot"));
		mBtnReScan = (Button) v.findViewById(Utils
				.getResourceIdByName("R.id.id_btn_rescan"));
		mBtnBack.setOnClickListener(this);
		mBtnAddRobot.setOnClickListener(this);
		mBtnReScan.setOnClickListener(this);
		return v;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, onButtonPressed does nothing, since the listener reference is cleared.
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name through Utils on every click; a view whose id matches none of
		// the three names is ignored. The two switch branches cast getActivity, so they require a
		// ScanC0Activity host.
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			// Back finishes the whole host activity; the other two buttons switch fragments
			// instead.
			getActivity().finish();
		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_add_robot")) {
			((ScanC0Activity) getActivity()).switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT, null);
		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_rescan")) {
			((ScanC0Activity) getActivity()).switchFragment(C0Constants.FRAGMENT_ACTION_SCAN, null);
		}
	}

}
