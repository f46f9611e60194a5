/*
 * Collects the Wi-Fi password for the network the phone is on and runs an Esptouch configuration
 * that passes those credentials to a device. onResume fills in the connected SSID from the host's
 * Wi-Fi admin and enables Next only when one is known. Pressing Next gathers SSID, BSSID and
 * password and starts EsptouchAsyncTask behind a modal progress dialog. The task builds and runs
 * the Esptouch task off the UI thread. onPostExecute then dismisses the dialog, shows a success or
 * failure toast and moves the host to the scan-result fragment either way. The host must be a
 * ScanC0Activity, which supplies the Wi-Fi admin and performs the fragment switches made here.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.EsptouchTask;
import com.dalmelia.apdemo.braind.IEsptouchResult;
import com.dalmelia.apdemo.braind.IEsptouchTask;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddRobotInputWifiInfoFragment extends Fragment implements
		OnClickListener {

	private OnFragmentInteractionListener mListener;

	private BaseDialog mConfigDialog;
	private TextView mTextSsid;
	private EditText mEditWifiPass;
	private Button mBtnBack;
	private Button mBtnNext;

	/**
	 * Kept from onCreateView so the dialog and the toasts, which are built later, can inflate the
	 * toast layout. For that reason the view must have been created before any of them is shown.
	 */
	private LayoutInflater mInflater;

	/**
	 * Holds the most recent configuration run; each Next press replaces it with a new task.
	 */
	private EsptouchAsyncTask espTask;

	private ScanC0Activity mScanActivity;

	public static AddRobotInputWifiInfoFragment newInstance(
			Map<String, Object> params) {
		LogMgr.d("#### fragment newInstance");

		return new AddRobotInputWifiInfoFragment();
	}

	public AddRobotInputWifiInfoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogMgr.d("#### fragment onAttach");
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
		LogMgr.d("#### fragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogMgr.d("#### fragment onCreateView");
		mInflater = inflater;

		View v = inflater.inflate(Utils
				.getResourceIdByName("R.layout.fragment_add_robot_input_wifi_new"),
				container, false);
		mBtnBack = (Button) v.findViewById(Utils
				.getResourceIdByName("R.id.btn_back"));
		mBtnNext = (Button) v.findViewById(Utils
				.getResourceIdByName("R.id.id_btn_next"));

		mTextSsid = (TextView) v.findViewById(Utils
				.getResourceIdByName("R.id.id_et_wifi_name"));

		mEditWifiPass = (EditText) v.findViewById(Utils
				.getResourceIdByName("R.id.id_et_wifi_pas"));

		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on each resume, so a network change made while the fragment was paused shows up
		// here. mScanActivity is used unchecked, so the host has to be a ScanC0Activity.
		String apSsid = mScanActivity.getEspWifiAdmin().getWifiConnectedSsid();

		// With no connected network, Next stays disabled, so configuration cannot start without an
		// SSID.
		if (apSsid != null) {
			mTextSsid.setText(apSsid);
			mBtnNext.setEnabled(true);
		} else {
			mTextSsid.setText("");
			mBtnNext.setEnabled(false);
		}

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogMgr.d("#### fragment onDetach");
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT, null);

		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_next")) {
			// The SSID comes from the text view set in onResume, but the BSSID is read fresh from
			// the Wi-Fi admin at click time.
			String apSsid = mTextSsid.getText().toString();
			String apPassword = mEditWifiPass.getText().toString();
			String apBssid = mScanActivity.getEspWifiAdmin()
					.getWifiConnectedBssid();

			if (apPassword == null) {
				apPassword = "";
			}
			startConnecting(apSsid, apBssid, apPassword);
			// The keyboard is hidden after the task has been started, using the clicked button's
			// window token.
			InputMethodManager imm = (InputMethodManager) mScanActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	private void startConnecting(String apSsid, String apBssid,
			String apPassword) {

		// The dialog is shown before the task starts and is closed only from onPostExecute.
		showConfigDialog();
		espTask = new EsptouchAsyncTask();
		LogMgr.d(">>>> startConnecting apSsid = " + apSsid + "  apBssid = "
				+ apBssid);
		// The fourth argument is the expected result count as a string; doInBackground parses it,
		// so "1" asks executeForResults for one result.
		espTask.execute(apSsid, apBssid, apPassword, "1");
	}

	/**
	 * Builds a new dialog on every call from the toast layout, with the connection icon and the
	 * configuring text. The reference is kept so dismissConfigDialog can close it.
	 */
	private void showConfigDialog() {
		mConfigDialog = new BaseDialog(getActivity(), Utils.getResourceIdByName("R.style.BaseDialog"));

		View toastView = mInflater.inflate(
				Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);

		ImageView mToastIcon = (ImageView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_image"));
		TextView mToastText = (TextView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_text"));

		mToastIcon.setVisibility(View.VISIBLE);
		mToastIcon.setImageResource(Utils
				.getResourceIdByName("R.drawable.braind_icon_connection"));
		mToastText.setText(Utils.getResourceIdByName("R.string.txt_c_config"));

		mConfigDialog.setContentView(toastView);

		mConfigDialog.show();
	}

	private void dismissConfigDialog() {

		// The null and isShowing checks let this be called whether or not a dialog was ever shown
		// or is already closed.
		if (mConfigDialog != null && mConfigDialog.isShowing()) {

			mConfigDialog.dismiss();

		}
	}

	/**
	 * Runs one Esptouch configuration per instance. It takes ssid, bssid, password and expected
	 * result count as its four string parameters, in that order.
	 */
	private class EsptouchAsyncTask extends
			AsyncTask<String, Void, List<IEsptouchResult>> {

		private IEsptouchTask mEsptouchTask;
		/**
		 * Guards the creation of mEsptouchTask. The lock is released before executeForResults, so
		 * the long-running call is not made while holding it.
		 */
		private final Object mLock = new Object();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = -1;
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String taskResultCountStr = params[3];
				// parseInt throws NumberFormatException if the count is not a number;
				// startConnecting passes "1".
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						getActivity());

			}
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			// Only the first result decides the outcome. A cancelled run stops here without
			// touching the UI; otherwise the first result's success flag picks the branch.
			IEsptouchResult firstResult = result.get(0);

			if (firstResult.isCancelled()) {
				return;
			}
			if (firstResult.isSuc()) {
				StringBuilder sb = new StringBuilder();
				List<CharSequence> robotList = new ArrayList<CharSequence>();
				// On success, each result's BSSID and host address are logged, one line per
				// device.
				for (IEsptouchResult resultInList : result) {
					sb.append("Esptouch success, bssid = "
							+ resultInList.getBssid() + ",InetAddress = "
							+ resultInList.getInetAddress().getHostAddress()
							+ "\n");
					robotList.add(resultInList.getInetAddress()
							.getHostAddress());

				}
				LogMgr.d("#### IEsptouchResult = " + sb.toString());
				dismissConfigDialog();
				showConfigScuccess();
				// Both branches end on the scan-result screen; only the toast shown differs.
				switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, null);

			} else {
				dismissConfigDialog();
				showConfigFailed();
				switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, null);

			}
		}
	}

	/**
	 * The instanceof check also means no switch happens once the fragment is detached, because
	 * getActivity is then null.
	 */
	private void switchFragment(int action, Map<String, Object> params) {
		if (getActivity() instanceof ScanC0Activity) {
			mScanActivity.switchFragment(action, params);
		}
	}

	/**
	 * Shows a long toast with the success icon and text in the toast layout. The toast is created
	 * from the application context.
	 */
	private void showConfigScuccess() {

		View toastView = mInflater.inflate(
				Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
		Toast toast = Toast.makeText(mInflater.getContext().getApplicationContext(), "",
				Toast.LENGTH_LONG);
		TextView mToastText = (TextView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_text"));
		ImageView mToastIcon = (ImageView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_image"));
		mToastIcon.setVisibility(View.VISIBLE);
		mToastText.setText(Utils
				.getResourceIdByName("R.string.txt_brain_d_config_success"));
		mToastIcon.setImageResource(Utils
				.getResourceIdByName("R.drawable.braind_icon_success"));
		toast.setView(toastView);

		toast.show();

	}

	private void showConfigFailed() {

		View toastView = mInflater.inflate(
				Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
		Toast toast = Toast.makeText(mInflater.getContext().getApplicationContext(), "",
				Toast.LENGTH_LONG);
		TextView mToastText = (TextView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_text"));
		ImageView mToastIcon = (ImageView) toastView.findViewById(Utils
				.getResourceIdByName("R.id.toast_image"));
		mToastIcon.setVisibility(View.VISIBLE);
		mToastText.setText(Utils
				.getResourceIdByName("R.string.txt_c_config_faile"));
		mToastIcon.setImageResource(Utils
				.getResourceIdByName("R.drawable.braind_icon_failed"));
		toast.setView(toastView);
		// Unlike the success toast, the failure toast is centred on screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

}
