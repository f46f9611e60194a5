/*
 * Runs a five-second UDP broadcast scan for robots and then hands the outcome to the hosting scan
 * activity. doSearchRobot, called from onCreate, registers udpResultCallback and posts message 0.
 * Each handler tick updates the countdown text, sends one scan request and reschedules itself one
 * second later. Meanwhile the callback adds each matching reply to the shared robotList. When the
 * count reaches zero, the handler switches the activity to the no-result or the result fragment;
 * onDestroy and the back button stop pending ticks.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRobotFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView mTextTimer;
	private Button mBackButton;

	/**
	 * Ticks left in the current scan, reset to 5 by doSearchRobot and decremented once per tick:
	 * the text shows 5S down to 1S over five requests one second apart, and the sixth tick, seeing
	 * 0, ends the scan.
	 */
	private int sendTimes = 5;

	private OnFragmentInteractionListener mListener;
	private ScanC0Activity mScanActivity;
	private EspWifiAdminSimple mWifiAdmin;

	/**
	 * Handles only what == 0; the countdown lives entirely in delayed messages to this handler, so
	 * removing message 0 is how the scan is stopped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (sendTimes > 0) {
					mTextTimer
							.setText(getString(
									Utils.getResourceIdByName("R.string.txt_c_scanning"),
									"(" + sendTimes + "S)"));
					--sendTimes;

					// The local IP bytes travel inside the request, and the broadcast address is
					// derived from the local host IP.
					byte[] ip = Utils.getLocalIp();
					String boardIp = Utils.getBroadCastIP(Utils
							.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = "
							+ Utils.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = "
							+ Utils.bytesToString(ip, ip.length));
					// command bytes of the scan request depend on the brain type
					int cmd1 = 0;
					// These defaults stay in force when none of the three brain-type checks
					// matches.
					int cmd2 = 5;
					if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						cmd1 = 0;
						cmd2 = 5;
					} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						cmd1 = 0;
						cmd2 = 16;
					} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						cmd1 = 0;
						cmd2 = 32;
					}
					// The same enum value is logged and placed in the request as its robot-type
					// field.
					RobotEnum sendRobotEnum = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
					LogMgr.d(">>>> BRAIN_TYPE = "+sendRobotEnum.getValue());
					UDPAsyncTask
							.getAsyncTask()
							.sendMore(
									boardIp,
									GlobalConfig.UDP_BROADCAST_PORT,
									GlobalConfig.UDP_CONTROL_PORT,
									ip,
									sendRobotEnum.getValue(), cmd1,
									cmd2);

					// Rescheduling here is what drives the one-second countdown; without it only
					// one request would be sent and the scan would never finish.
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					// At zero the scan ends: 1002 is shown when no robot replied, and 1003 gets
					// the collected list under KEY_ROBOT_IP_LIST.
					handler.removeMessages(0);

					if (robotList.isEmpty()) {
						mScanActivity.switchFragment(
								C0Constants.FRAGMENT_ACTION_SCAN_NO_RESOULT, null);
					} else {
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put(C0Constants.KEY_ROBOT_IP_LIST,
								robotList);
						mScanActivity.switchFragment(
								C0Constants.FRAGMENT_ACTION_SCAN_RESOULT,
								resultMap);
					}
				}
			}
		};
	};

	/**
	 * Runs for every UDP reply while registered: camera and display-window ports and data failing
	 * isValidateData are dropped, then bytes 5 and 6 must equal the reply pair expected for the
	 * current brain type.
	 */
	private UDPAsyncTask.UDPResultCallback udpResultCallback = new UDPAsyncTask.UDPResultCallback() {
		// Reused for each accepted reply; only its latest value is kept here.
		private RobotBean robot;

		@Override
		public void onSuccess(InetAddress host, int port, byte[] resultByte) {
			if (port != GlobalConfig.UDP_PORT_TYPE_CAMERA && port != GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW
					&& Utils.isValidateData(resultByte)) {
				LogMgr.d("#### udpResultCallback  onSuccess InetAddress = "
						+ host.getHostAddress() + " data = "
						+ Utils.bytesToString(resultByte, resultByte.length));
				// Index 15 is read below, so a frame needs at least 16 bytes.
				if (resultByte.length > 15) {
					boolean isAddToList = false;
					int connRobot = 0;
					if (resultByte.length > 12) {
						// connRobot is consulted only by the M-brain branch through
						// matchRobotType.
						connRobot = Utils.byte2Int(resultByte[12]);
					}

					if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if (Utils.byte2Int(resultByte[5]) == 0xa0
								&& Utils.byte2Int(resultByte[6]) == 0x05) {
							isAddToList = true;
						}
					} else if (RobotClass
							.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if (Utils.byte2Int(resultByte[5]) == 0xa0
								&& Utils.byte2Int(resultByte[6]) == 0x10
								&& RobotClass.matchRobotType(connRobot,
										GlobalConfig.BRAIN_TYPE)) {
							isAddToList = true;
						}
					} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if (Utils.byte2Int(resultByte[5]) == 0xa0
								&& Utils.byte2Int(resultByte[6]) == 0x20) {
							isAddToList = true;
						}
					}

					if (isAddToList) {
						// The version comes from the first four payload bytes and needs more than
						// four; otherwise it stays an empty string.
						byte[] data = DataProcess.getData(resultByte);
						String version = "";
						if (data != null && data.length > 4) {
							byte[] version_byte = new byte[] { data[0], data[1], data[2], data[3] };
							version = DataProcess.byte4ToVersionFomart(version_byte);
						}

						// resultByte[15] is a signed Java byte, so for example 0xFF becomes -1 in
						// the bean.
						robot = new RobotBean(host.getHostAddress(),
								Integer.valueOf(resultByte[15]), version, "",
								GlobalConfig.BRAIN_TYPE);
						// Duplicate detection relies on RobotBean's equals, so repeated replies
						// are dropped only when that treats them as equal.
						if (!robotList.contains(robot)) {
							robotList.add(robot);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(String resultStr) {
			LogMgr.d("#### udpResultCallback  onFailure string = "
					+ resultStr);
		}
	};

	/**
	 * Filled by udpResultCallback during the scan and read by the handler's final tick to choose
	 * the next fragment.
	 */
	private List<RobotBean> robotList = new ArrayList<RobotBean>();

	public static ScanRobotFragment newInstance(Map<String, Object> param) {
		return new ScanRobotFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogMgr.d("#### ScanRobotFragment onAttach");
		// mScanActivity is set only for a ScanC0Activity host; the handler's final tick calls
		// switchFragment on it.
		if (activity instanceof ScanC0Activity) {
			this.mScanActivity = (ScanC0Activity) activity;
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
		LogMgr.d("#### ScanRobotFragment onCreate");

		getArguments();

		mWifiAdmin = new EspWifiAdminSimple(getActivity());

		// The scan starts from onCreate, so every new instance of this fragment begins a fresh
		// five-second scan.
		doSearchRobot();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogMgr.d("#### ScanRobotFragment onCreateView");
		// The inflated view is cached, so a recreated view reuses the same hierarchy and
		// back-button listener.
		if (rootView == null) {
			rootView = inflater.inflate(
					Utils.getResourceIdByName("R.layout.fragment_scan"), container, false);

			mTextTimer = (TextView) rootView.findViewById(
					Utils.getResourceIdByName("R.id.id_scan_timer"));
			mBackButton = (Button) rootView.findViewById(
					Utils.getResourceIdByName("R.id.btn_back"));
			mBackButton.setOnClickListener(this);
		}

		return rootView;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogMgr.d("#### ScanRobotFragment onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.d("#### ScanRobotFragment onDestroy");
		// Dropping pending ticks and unregistering the callback stops further broadcasts, list
		// updates and fragment switches after destruction.
		handler.removeMessages(0);
		UDPAsyncTask.getAsyncTask().removeUDPResultCallback(udpResultCallback);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogMgr.d("#### ScanRobotFragment onDetach");

		mListener = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			// Pending ticks are removed before finishing so no further request or fragment switch
			// follows the back press.
			handler.removeMessages(0);
			getActivity().finish();
		}
	}

	private void doSearchRobot() {
		// Resetting here lets every call start a full five-tick scan.
		sendTimes = 5;
		UDPAsyncTask.getAsyncTask().addUDPResultCallback(udpResultCallback);
		handler.sendEmptyMessage(0);
	}

}
