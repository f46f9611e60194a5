/*
 * A fragment that shows one banner image from a URL at a fixed pixel size and passes taps on it to
 * a listener set by the owner. It overrides BaseFragment's hooks. init picks the layout and image
 * options, and initView finds the ImageView. setViewData sizes the view and starts loading through
 * the inherited imageLoader, and initEvent routes its clicks to onClick.
 */
package com.dalmelia.other;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmelia.base.BaseFragment;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

@SuppressLint("ValidFragment")
public class BannerFragment extends BaseFragment {
    private String url;
    /**
     * Width and height are in pixels and are truncated to int when applied.
     */
    private float width, height;

    @SuppressLint("ValidFragment")
    public BannerFragment(float width, float height, String url) {
        super();
        this.width = width;
        this.height = height;
        this.url = url;
    }

    private ImageView iv_banner;

    @Override
    protected void getData() {

    }

    @Override
    protected void handlerMessage(Message msg) {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner:
                // The listener is optional; without one a tap does nothing.
                if (this.clickListener != null) {
                    this.clickListener.onClick(v);
                }
                break;
        }
    }

    private OnClickListener clickListener;

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void init() {
        setLayoutRes(R.layout.fragment_banner);
        // The placeholder drawable appears while loading, for an empty URL and on failure. Images
        // are cached in memory and on disk, and EXIF orientation is applied. RGB_565 uses 2 bytes
        // per pixel and has no alpha.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.waitnet) // resource or drawable
                .showImageForEmptyUri(R.drawable.waitnet) // resource or drawable
                .showImageOnFail(R.drawable.waitnet) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private DisplayImageOptions options2;

    @Override
    protected void initView(View rootview) {
        iv_banner = (ImageView) rootview.findViewById(R.id.iv_banner);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setViewData() {
        // Changes the existing params object in place; for example, a width of 359.7 becomes 359
        // pixels.
        ViewGroup.LayoutParams lp = iv_banner.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        // animateImage, like imageLoader, comes from the base class, since neither is declared
        // here.
        imageLoader.displayImage(url, iv_banner, options2, animateImage);
    }

    @Override
    protected void initEvent() {
        iv_banner.setOnClickListener(this);
    }

}
