/*
 * Runs Esptouch network provisioning as soon as the fragment is created, using the SSID, BSSID and
 * password from its argument map. onCreate starts an EsptouchAsyncTask, which builds an
 * EsptouchTask on a worker thread and asks it for one result. onPostExecute then either shows a
 * success toast and switches the host ScanC0Activity to the scan-result screen, or switches it to
 * the add-robot screen and shows a failure toast. The back button returns to Wi-Fi input and
 * cancels the task, and onDestroy also cancels the task if it is still running.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.EsptouchTask;
import com.dalmelia.apdemo.braind.IEsptouchListener;
import com.dalmelia.apdemo.braind.IEsptouchResult;
import com.dalmelia.apdemo.braind.IEsptouchTask;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener}
 * to handle interaction events.
 */
public class AddRobotConfigNetFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only through newInstance and not saved in a Bundle, so a fragment rebuilt through the
     * empty constructor has null args and starts no provisioning.
     */
    private Map<String, Object> mArgs;
    private OnFragmentInteractionListener mListener;
    /**
     * Set only when the host is a ScanC0Activity; switchFragment forwards through it.
     */
    private ScanC0Activity mScanActivity;

    private Button mBtnBack;
    /**
     * Stored in onCreateView and used by both toast methods, so they depend on onCreateView having
     * run.
     */
    private LayoutInflater mInflater;
    private EsptouchAsyncTask espTask;

    private void setArgs(Map<String, Object> args) {
        this.mArgs = args;
    }

    private Map<String, Object> getArgs() {
        return this.mArgs;
    }

    public static AddRobotConfigNetFragment newInstance(Map<String, Object> args) {
        AddRobotConfigNetFragment fragment = new AddRobotConfigNetFragment();
        fragment.setArgs(args);
        return fragment;
    }

    public AddRobotConfigNetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof ScanC0Activity) {
            mScanActivity = (ScanC0Activity) context;
        }
        // Attaching to a host that lacks this interface throws at once.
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
        // Provisioning starts here, before the view exists; a missing key yields null for that
        // value.
        if (getArgs() != null) {
            String mSsid = (String) getArgs().get(C0Constants.KEY_WIFI_SSID);
            String mPassword = (String) getArgs().get(C0Constants.KEY_WIFI_PASSWORD);
            String mBssid = (String) getArgs().get(C0Constants.KEY_WIFI_BSSID);
            startConnecting(mSsid, mBssid, mPassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        View layout = inflater.inflate(
                Utils.getResourceIdByName("R.layout.fragment_add_robot_connecting"),
                container, false);
        mBtnBack = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
        mBtnBack.setOnClickListener(this);
        return layout;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels with interrupt; a cancelled AsyncTask does not run onPostExecute, so no screen
        // switch happens after the fragment is gone.
        if (espTask != null && !espTask.isCancelled()) {
            espTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
            // Navigates first and then cancels; because the task is cancelled, onPostExecute does
            // not switch screens a second time.
            switchFragment(C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO, null);
            if (espTask != null) {
                espTask.cancel(true);
            }
        }
    }

    private void onEsptoucResultAddedPerform(IEsptouchResult result) {
        if (mScanActivity != null) {
            mScanActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Gets each result as it is added and passes it to onEsptoucResultAddedPerform, which posts to
     * the UI thread.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * The params are SSID, BSSID, password and the expected result count as a decimal string, in
     * the order startConnecting passes them.
     */
    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            // The task is created and given its listener inside the lock, while executeForResults
            // runs after the lock is released.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String taskResultCountStr = params[3];
                // The "1" from startConnecting parses to 1; a non-numeric string would throw
                // NumberFormatException here.
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, getActivity());
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // The list returned here becomes the argument of onPostExecute.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // The outcome is judged from the first result only; on success every entry is logged
            // with its BSSID and host address.
            IEsptouchResult firstResult = result.get(0);
            // nothing to report when the task was cancelled
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    ArrayList<CharSequence> robotList = new ArrayList<CharSequence>();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = " + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress().getHostAddress() + "\n");
                        robotList.add(resultInList.getInetAddress().getHostAddress());
                    }

                    LogMgr.d("#### IEsptouchResult = " + sb.toString());
                    showConfigScuccess();
                    // On success the toast comes before the screen switch; on failure the switch
                    // comes first.
                    switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, null);

                } else {
                    switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT, null);
                    showConfigFailed();
                }
            }
        }
    }

    /**
     * The fourth argument, "1", is the result count that doInBackground parses.
     */
    private void startConnecting(String apSsid, String apBssid, String apPassword) {
        espTask = new EsptouchAsyncTask();
        LogMgr.d(">>>> startConnecting apSsid = " + apSsid + "  apBssid = " + apBssid);
        espTask.execute(apSsid, apBssid, apPassword, "1");
    }

    private void switchFragment(int action, Map<String, Object> params) {
        // Forwards only when the host is a ScanC0Activity, the same case in which onAttach sets
        // mScanActivity.
        if (getActivity() instanceof ScanC0Activity) {
            mScanActivity.switchFragment(action, params);
        }
    }


    /**
     * Puts a custom layout on a Toast made with empty text; the message and icon come from
     * resources looked up by name.
     */
    private void showConfigScuccess() {
        View layout = mInflater.inflate(
                Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
        Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                "", Toast.LENGTH_LONG);
        TextView toastText = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
        ImageView imageView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
        imageView.setVisibility(View.VISIBLE);
        toastText.setText(Utils.getResourceIdByName("R.string.txt_brain_d_config_success"));
        imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_success"));
        toast.setView(layout);
        toast.show();
    }

    /**
     * Uses the same layout as the success toast, with the failure string and icon.
     */
    private void showConfigFailed() {
        View layout = mInflater.inflate(
                Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
        Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                "", Toast.LENGTH_LONG);
        TextView toastText = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
        ImageView imageView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
        imageView.setVisibility(View.VISIBLE);
        toastText.setText(Utils.getResourceIdByName("R.string.txt_c_config_faile"));
        imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_failed"));
        toast.setView(layout);
        toast.show();
    }
}
