/*
 * Builds one full-screen ImageView in code and loads the imgURI argument into it through Universal
 * Image Loader.
 */
package com.dalmelia.images;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一张截图：参数 imgURI（图片地址）与 ID
 */
public class ViewImgFragment02 extends Fragment {

    /**
     * An empty public constructor lets the system recreate the fragment; data comes in through
     * setArguments.
     */
    public ViewImgFragment02() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no arguments or an empty imgURI the view stays blank instead of failing.
        String uri = getArguments() == null ? null : getArguments().getString("imgURI");
        if (uri != null && !uri.isEmpty()) {
            ImageLoader.getInstance().displayImage(uri, image);
        }
        return image;
    }
}
