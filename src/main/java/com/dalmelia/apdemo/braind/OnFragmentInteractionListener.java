package com.dalmelia.apdemo.braind;

import android.net.Uri;

/**
 * 片段与宿主 Activity 的交互
 */
public interface OnFragmentInteractionListener {
    /**
     * ResultFragment throws in onAttach if its host doesn't implement this.
     */
    void onFragmentInteraction(Uri uri);
}
