/*
 * Discovers robots on the local network by UDP broadcast, lists them, and lets the user flash a
 * robot's light or connect to it. Attaching starts a scan: doSearchRobot registers the UDP
 * callback and posts to the Handler, which broadcasts a discovery packet once a second for ten
 * rounds, then hides the scanning indicator. Replies reach udpResultCallback, which filters them
 * by port and header bytes for the current brain type and adds new robots through the adapter,
 * which shares robotList. Tapping or checking a row sends a flash-light command, and the row
 * button or connect button starts a delayed heartbeat through the activity's service.
 * stopScanRobot ends the scan on detach, state save and navigation.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.braind.adapters.RobotIpAdapter;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.BaseDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanResultFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Remaining broadcast rounds: doSearchRobot sets it to 10 and each Handler tick takes one, so
	 * the scan ends on the tick that finds it at 0.
	 */
	private int sendTimes = 10;
	/**
	 * Gates udpResultCallback: true while a scan runs and false after stopScanRobot, so replies
	 * arriving after a stop are dropped even though the callback is only unregistered in onDetach.
	 */
	private boolean isAttached = false;

	private RobotIpAdapter adapter;
	private LayoutInflater inflater;
	private View layout;
	private ScanC0Activity mScanActivity;
	private Map<String, Object> mArgs;

	private OnFragmentInteractionListener mListener;
	private Button mBtnAddRobot;
	private ListView mRobotListView;
	private Button mBtnBack;
	private BaseDialog mDialogConncting;
	private View mScanLayout;
	private TextView mScanningView;
	private ImageView mLoadingView;
	private AnimationDrawable mAnimation;
	private View mDeviceListLayout;
	private View mNoDeviceTipsLayut;

	/**
	 * The row's own button connects straight to that row's robot.
	 */
	private OnItemButtOnClickListener onItemButtOnClickListener = new OnItemButtOnClickListener() {
		@Override
		public void onItemButtonOnClicked(RobotBean clickedRobot) {
			connectToRobotByIp(clickedRobot);
		}
	};
	
	private OnItemCheckedListener onItemCheckedListener = new OnItemCheckedListener() {
		@Override
		public void onItemChecked(RobotBean clickedRobot) {
			sendFlashLightCommd(clickedRobot);
		}
	};
	
	/**
	 * Marks the row as selected in the adapter, which the connect button later reads through
	 * getSelectedItem, and flashes that robot's light so the user can tell which device it is; the
	 * instanceof check skips rows that are not robots.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setSelectItem(position);
			if (adapter.getItem(position) instanceof RobotBean) {
				RobotBean robot = (RobotBean) adapter.getItem(position);
				sendFlashLightCommd(robot);
			}
		}
	};

	private void setArgs(Map<String, Object> param) {
		this.mArgs = param;
	}

	private Map<String, Object> getArgs() {
		return this.mArgs;
	}

	/**
	 * The arguments are kept in a plain field, not a Bundle; onResume hands them to the activity's
	 * robotMap when they are non-null.
	 */
	public static ScanResultFragment newInstance(Map<String, Object> args) {
		ScanResultFragment fragment = new ScanResultFragment();
		fragment.setArgs(args);
		return fragment;
	}

	public ScanResultFragment() {
		// Required empty public constructor
	}

	/**
	 * Scanning starts here, before any view exists. The host must implement
	 * OnFragmentInteractionListener or a RuntimeException is thrown; mScanActivity stays null if
	 * the host is not a ScanC0Activity.
	 */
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
		doSearchRobot();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated layout, views, dialog and adapter are built only on the first call and
		// reused when the view is created again, while the loading animation restarts on every
		// call.
		if (null == layout) {
			layout = inflater.inflate(Utils
					.getResourceIdByName("R.layout.fragment_scan_result_new"),
					container, false);
			
			mBtnAddRobot = (Button) layout
					.findViewById(Utils.getResourceIdByName("R.id.id_btn_add_robot"));
			mRobotListView = (ListView) layout.findViewById(Utils.getResourceIdByName("R.id.id_robot_list"));
			mBtnBack = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
			mDeviceListLayout = layout.findViewById(Utils.getResourceIdByName("R.id.id_content_layout"));
			mNoDeviceTipsLayut = layout.findViewById(Utils.getResourceIdByName("R.id.id_content_no_devices"));
			mScanLayout = layout.findViewById(Utils
					.getResourceIdByName("R.id.id_scanning_layout"));
			mScanningView = (TextView) layout
					.findViewById(Utils.getResourceIdByName("R.id.id_scanning"));
			mLoadingView = (ImageView) layout
					.findViewById(Utils.getResourceIdByName("R.id.id_loading_view"));

			// Shown while a connection attempt runs; dismissLoadingDialog is public so code
			// outside this fragment can close it.
			mDialogConncting = new BaseDialog(getActivity(),
					Utils.getResourceIdByName("R.style.BaseDialog"));
			View dialogView = inflater.inflate(Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
	        ImageView icon = (ImageView) dialogView.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
	        TextView textView = (TextView) dialogView.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
	        icon.setVisibility(View.VISIBLE);
	        icon.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_connection"));
	        textView.setText(Utils.getResourceIdByName("R.string.txt_brain_d_connection"));
			mDialogConncting.setContentView(dialogView);
			
			mBtnBack.setOnClickListener(this);
			mBtnAddRobot.setOnClickListener(this);
			// The adapter is given robotList itself, so clearing robotList in doSearchRobot and
			// calling notifyDataSetChanged empties the list on screen.
			adapter = new RobotIpAdapter(robotList, getActivity());
			adapter.setOnItemButtOnClickListener(onItemButtOnClickListener);
			adapter.setOnItemCheckedListener(onItemCheckedListener);
			mRobotListView.setAdapter(adapter);
			mRobotListView.setOnItemClickListener(onItemClickListener);
		}
		showAnimation();
		return layout;

	}

    @Override
    public void onResume() {
        super.onResume();
        if (getArgs() != null) {
        	mScanActivity.robotMap = this.getArgs();
        }
    }

	/**
	 * Shows the dialog, then waits 500 ms on a new Timer thread, off the UI thread, before using
	 * the service; an open connection to the same IP is closed first so the heartbeat starts a
	 * fresh one.
	 */
	private void connectToRobotByIp(final RobotBean robot) {
		showLoadingDialog();
		TimerTask task = new TimerTask() {
			public void run() {
				DalmeliaService service = mScanActivity.getDalmeliaService();
				if (service.isConnected(robot.ip)) {
					service.closeAllConnection();
				}
				service.sendHeartBeatMessage(robot);
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 500);
	}

	private void showLoadingDialog() {
		mDialogConncting.show();
	}

	public void dismissLoadingDialog() {
		if (null != mDialogConncting && mDialogConncting.isShowing()) {
			mDialogConncting.dismiss();
		}
	}

	/**
	 * The command code follows the brain type: 0x06 for C, 0x11 for M, 0x21 for S, and 6 by
	 * default. Each is one more than the matching discovery code (0x05, 0x10, 0x20). It is sent
	 * with an empty payload to the robot's own IP rather than the broadcast address.
	 */
	private void sendFlashLightCommd(RobotBean robot) {
		int axial = 0;
		int cmd = 6;
		if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			axial = 0x00;
			cmd = 0x06;
		} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			axial = 0x00;
			cmd = 0x11;
		} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			axial = 0x00;
			cmd = 0x21;
		}
		RobotEnum sendRobotType = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
		UDPAsyncTask.getAsyncTask().sendMore(robot.ip, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, new byte[] {}, 
				sendRobotType.getValue(), axial, cmd);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops broadcasting and unregisters the reply callback so no UDP results reach a detached
		// fragment.
		stopScanRobot();
		UDPAsyncTask.getAsyncTask().removeUDPResultCallback(udpResultCallback);
		mListener = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stops the broadcast loop before state is saved, and with isAttached false any later
		// replies are ignored.
		stopScanRobot();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Utils
				.getResourceIdByName("R.id.btn_back")) {
			mScanActivity.finish();
			stopScanRobot();
		} else if (view.getId() == Utils
				.getResourceIdByName("R.id.id_btn_add_robot")) {
			stopScanRobot();
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT, null);
		} else if (view.getId() == Utils.getResourceIdByName("R.id.id_btn_connect")) {
			RobotBean robot = adapter.getSelectedItem();
			if (robot != null) {
				// A status of 1, read from byte 15 of the discovery reply, marks a robot as
				// unavailable: a toast is shown and no connection is tried.
				if (robot.status == 1) {
					Toast.makeText(mScanActivity,
							getText(Utils.getResourceIdByName("R.string.txt_inavailable")),
							Toast.LENGTH_LONG).show();
					return;
				}
				connectToRobotByIp(robot);
			}
		}
	}

	public interface OnItemButtOnClickListener {
		public void onItemButtonOnClicked(RobotBean clickedRobot);
	}

	public interface OnItemCheckedListener {
		public void onItemChecked(RobotBean clickedRobot);
	}

	/**
	 * Resets the round counter to 10, empties the old results, registers for replies and posts the
	 * first tick at once, so the first broadcast does not wait a second.
	 */
	private void doSearchRobot() {
		sendTimes = 10;
		isAttached = true;
		if (robotList != null) {
			robotList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		UDPAsyncTask.getAsyncTask().addUDPResultCallback(udpResultCallback);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Each message with what 0 is one scan round: it broadcasts the discovery command with the
	 * local IP as payload and posts itself again one second later. With sendTimes at 10,
	 * broadcasts go out at about 0 to 9 seconds, and the message at about 10 seconds finds 0 and
	 * takes the end branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (sendTimes > 0) {
					mScanningView.setText(getString(
							Utils.getResourceIdByName("R.string.txt_c_scanning"),
									""));
					sendTimes--;
					byte[] localIp = Utils.getLocalIp();
					String broadCastIp = Utils.getBroadCastIP(Utils
							.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = " + Utils.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = "
							+ Utils.bytesToString(localIp, localIp.length));
					int axial = 0x00;
					int cmd = 0x05;
					if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						axial = 0x00;
						cmd = 0x05;
					} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						axial = 0x00;
						cmd = 0x10;
					} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						axial = 0x00;
						cmd = 0x20;
					}
					RobotEnum sendRobotType = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
		            LogMgr.d(">>>> BRAIN_TYPE = " + sendRobotType.getValue());
					UDPAsyncTask.getAsyncTask().sendMore(broadCastIp, GlobalConfig.UDP_BROADCAST_PORT,
							GlobalConfig.UDP_CONTROL_PORT, localIp, sendRobotType.getValue(), axial, cmd);
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					// Ends the scan by hiding the scanning layout and stopping the animation; the
					// no-device tip replaces the list only when no robot answered.
					handler.removeMessages(0);
					if (mScanLayout != null) {
						mScanLayout.setVisibility(View.GONE);
					}
					if (null != mAnimation) {
						mAnimation.stop();
					}
					if (robotList.isEmpty()) {
						mDeviceListLayout.setVisibility(View.GONE);
						mNoDeviceTipsLayut.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Drops replies when no scan is running, when they come from the camera or display-window
	 * port, or when Utils.isValidateData rejects them.
	 */
	private UDPAsyncTask.UDPResultCallback udpResultCallback = new UDPAsyncTask.UDPResultCallback() {
		private RobotBean robot;

		public void onSuccess(InetAddress addr, int port, byte[] data) {
			if (isAttached && port != GlobalConfig.UDP_PORT_TYPE_CAMERA && port != GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW
					&& Utils.isValidateData(data)) {
				LogMgr.d("#### udpResultCallback  onSuccess InetAddress = "
						+ addr.getHostAddress() + " data = "
						+ Utils.bytesToString(data, data.length));
				// Byte 15 is read for the robot's status, so shorter replies are ignored. A reply
				// is accepted when byte 5 is 0xa0 and byte 6 echoes the discovery code for the
				// brain type; M robots must also pass matchRobotType on byte 12.
				if (data.length > 15) {
					boolean isAddToList = false;
					int connRobot = 0x0000;
					// Always true once the length exceeds 15, so connRobot is always read from
					// byte 12.
					if (data.length > 12) {
						connRobot = Utils.byte2Int(data[12]);
					}
					if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if ((Utils.byte2Int(data[5]) == 0xa0) && (Utils.byte2Int(data[6]) == 0x05)) {
							isAddToList = true;
						}
					} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if ((Utils.byte2Int(data[5]) == 0xa0) && (Utils.byte2Int(data[6]) == 0x10) 
								&& RobotClass.matchRobotType(connRobot, GlobalConfig.BRAIN_TYPE)) {
							isAddToList = true;
						}
					} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						if ((Utils.byte2Int(data[5]) == 0xa0) && (Utils.byte2Int(data[6]) == 0x20)) {
							isAddToList = true;
						}
					}
					if (isAddToList) {
						byte[] content = DataProcess.getData(data);
						String version = "";
						// The version comes from the first four bytes of the payload returned by
						// DataProcess.getData, and stays empty unless that payload is longer than
						// 4 bytes.
						if (content != null && content.length > 4) {
							byte[] ver = {content[0], content[1], content[2], content[3]};
							version = DataProcess.byte4ToVersionFomart(ver);
						}
						RobotBean robot = new RobotBean(addr.getHostAddress(), Integer
								.valueOf(data[15]), version, getRobotNameByType(GlobalConfig.BRAIN_TYPE), GlobalConfig.BRAIN_TYPE);
						// Each robot answers every one of the ten broadcasts, so repeats are
						// dropped here by list equality, which depends on RobotBean.equals.
						if (!robotList.contains(robot)) {
							adapter.addRobot(robot);
						}
					}
				}
			}
		}

		public void onFailure(String string) {
			LogMgr.d("#### udpResultCallback  onFailure string = " + string);
		}
	};

	/**
	 * Shared with the adapter: the UDP callback checks it for duplicates and the Handler checks
	 * whether it is empty when the scan ends.
	 */
	private List<RobotBean> robotList = new ArrayList();

	/**
	 * The drawable is kept in mAnimation so the Handler can stop it when the scan ends.
	 */
	private void showAnimation() {
		if (null != mLoadingView) {
			mLoadingView.setImageResource(Utils
					.getResourceIdByName("R.drawable.load_animation_list"));
			mAnimation = (AnimationDrawable) mLoadingView.getDrawable();
			mAnimation.start();
		}
	}
	
	/**
	 * Gives the display name for the C, M or S brain type, or an empty string for any other type.
	 */
	private String getRobotNameByType(int brainType) {
		String name = "";
	    if (RobotClass.isCBranDRobot(brainType)) {
	    	name = getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_c"));
	    } else if (RobotClass.isMBranDRobot(brainType)) {
	    	name = getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_m"));
	    } else if (RobotClass.isSBranDRobot(brainType)) {
	    	name = getString(Utils.getResourceIdByName("R.string.txt_brain_d__robot_s"));
	    }
	    return name;
	}
	
	/**
	 * Only stops broadcasting and makes the callback drop replies; the callback stays registered
	 * until onDetach.
	 */
	private void stopScanRobot() {
		isAttached = false;
		handler.removeMessages(0);
	}

}
