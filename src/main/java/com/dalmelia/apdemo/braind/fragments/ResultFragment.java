package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.Utils;

/**
 * 只显示一个布局的结果页；有按钮时点击交给 onOk
 */
abstract class ResultFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the host is ScanC0Activity. onClick skips onOk otherwise, so onOk may use it
     * without a null check.
     */
    protected ScanC0Activity mScanActivity;

    /** "R.layout.x" */
    protected abstract String layoutName();

    /** "R.id.x"，没有按钮时为 null */
    protected String buttonName() {
        return null;
    }

    protected void onOk() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Hosts must implement OnFragmentInteractionListener or attaching fails immediately.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof ScanC0Activity) {
            mScanActivity = (ScanC0Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts are looked up by "R.layout.x" name at runtime, so a renamed resource fails only
        // when the page opens.
        View layout = inflater.inflate(Utils.getResourceIdByName(layoutName()), container, false);
        if (buttonName() != null) {
            // The button id must exist in this layout, or findViewById returns null and this line
            // throws.
            layout.findViewById(Utils.getResourceIdByName(buttonName())).setOnClickListener(this);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (mScanActivity != null) {
            onOk();
        }
    }
}
