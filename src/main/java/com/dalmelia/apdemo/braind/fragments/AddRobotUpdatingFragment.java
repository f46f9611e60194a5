/*
 * Shows update progress for a device while a file is sent to it, and moves the host to the success
 * or failure screen when the transfer ends. onCreateView inflates the progress layout, starts the
 * label at 0% and registers mSendFileCallback as the send-file listener on the shared
 * DalmeliaConnector. From then on the connector drives the screen through the callback's three
 * methods. Progress updates are posted to the UI thread, and each callback skips its UI work once
 * the fragment has no activity.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class AddRobotUpdatingFragment extends Fragment implements
		OnClickListener {

	private OnFragmentInteractionListener mListener;

	private ImageView imageView;
	private TextView mUpdateProgressText;
	private ProgressBar mProgressBar;

	private ScanC0Activity mScanActivity;

	public static AddRobotUpdatingFragment newInstance(
			Map<String, Object> params) {
		return new AddRobotUpdatingFragment();
	}

	public AddRobotUpdatingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) activity;
		}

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

		View v = inflater
				.inflate(Utils
						.getResourceIdByName("R.layout.fragment_robot_updating"),
						container, false);

		imageView = (ImageView) v.findViewById(Utils
				.getResourceIdByName("R.id.progressBar"));

		mUpdateProgressText = (TextView) v.findViewById(Utils
				.getResourceIdByName("R.id.id_update_progress_text"));

		mProgressBar = (ProgressBar) v.findViewById(Utils
				.getResourceIdByName("R.id.id_update_progressbar"));

		// The formatted string takes the percentage as its argument, so the label reads 0% until
		// the first progress callback arrives.
		mUpdateProgressText.setText(getString(
				Utils.getResourceIdByName("R.string.txt_c_updating"), "0%"));


		// Registration happens each time the view is created. mSendFileCallback is a field set at
		// construction, so it is already non-null here.
		DalmeliaConnector.getConnector().setSendFileListener(mSendFileCallback);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	private SendFileAsyncTask.SendFileCallBack mSendFileCallback = new SendFileAsyncTask.SendFileCallBack() {

		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> updating onSuccess = ");
			// A result that arrives after detach is dropped rather than touching a stale activity.
			if (getActivity() != null) {
				mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS, null);
			}
		}

		@Override
		public void onFailure(int error, String msg) {
			LogMgr.d(">>>> updating onFailure = ");
			if (getActivity() != null) {
				mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_FAILED, null);
			}
		}

		@Override
		public void updateProgress(float p) {
			// The float is truncated toward zero, so 42.9 becomes 42, and the label and bar show
			// 42%.
			final int progress = (int) p;
			LogMgr.d(">>>> updating progress = " + progress);

			if (getActivity() != null) {
				// Posting through runOnUiThread lets the connector call updateProgress from any
				// thread, while the views are still touched only on the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mUpdateProgressText.setText(getString(
								Utils.getResourceIdByName("R.string.txt_c_updating"),
								progress + "%"));
						// The bar takes the same truncated value as the label, so the two always
						// show the same number.
						mProgressBar.setProgress(progress);
					}
				});
			}

		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;

	}

}
