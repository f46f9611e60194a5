/*
 * Shows the connection-error screen of the add-robot flow, with one back button that returns the
 * host to the Wi-Fi input step. onAttach throws unless the host activity implements
 * OnFragmentInteractionListener. onCreateView inflates the layout and wires the button to onClick,
 * which asks the host ScanC0Activity to switch fragments.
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

public class AddRobotErrorFragment extends Fragment implements OnClickListener {

	private OnFragmentInteractionListener mListener;

	private Button mBtnBack;

	private ScanC0Activity mScanActivity;

	public static AddRobotErrorFragment newInstance(Map<String, Object> params) {
		return new AddRobotErrorFragment();
	}

	public AddRobotErrorFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) activity;
		}

		// Throwing here rejects a host without the listener as soon as the fragment is attached,
		// not at the first interaction.
		if (activity instanceof OnFragmentInteractionListener) {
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

		View v = inflater.inflate(
				Utils.getResourceIdByName("R.layout.fragment_connect_error"),
				container, false);

		mBtnBack = (Button) v.findViewById(Utils
				.getResourceIdByName("R.id.btn_back"));

		mBtnBack.setOnClickListener(this);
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
		// Clearing the listener on detach makes onButtonPressed do nothing until the fragment is
		// attached again.
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name through Utils at each click, so this matches only if the layout
		// uses the same id name. The cast below requires the host to be a ScanC0Activity.
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			((ScanC0Activity) getActivity()).switchFragment(C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO, null);
		}
	}

}
