/*
 * Full-screen pager over a list of image strings passed in the intent extra "selectedList",
 * opening at the index in "selectednum". Pages are ViewImgFragment02 instances built on demand by
 * a FragmentStatePagerAdapter, each given one image string in its arguments. The back key closes
 * the activity.
 */
package com.dalmelia.images;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.app.appstoreclient.R;

import java.util.ArrayList;

public class ShowImageListActivity extends HomeBaseFragmentActivity {
	private PhotoviewPager pp_view_img;
	private ArrayList<String> selectedList;
	private int selectednum = 0;

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_photoviewlist);
		// Unchecked cast: the extra must be an ArrayList of String or this line throws
		// ClassCastException.
		selectedList = (ArrayList<String>) getIntent().getSerializableExtra(
				"selectedList");
		selectednum = getParse().parseInt(
				getIntent().getSerializableExtra("selectednum")); // 默认选中的项
		

	}

	@Override
	protected void initView() {
		pp_view_img = (PhotoviewPager) findViewById(R.id.pp_view_img);
	}

	@Override
	protected void setViewData() {
		// The pager adapter is only attached when the list is non-null and non-empty; otherwise
		// the pager stays blank.
		if (selectedList != null) {
			if (selectedList.size() > 0) {
				pp_view_img
						.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				pp_view_img.setCurrentItem(selectednum);
			}
		}
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {

	}

	@Override
	protected void onsuccess(int port, String data) {

	}

	@Override
	protected void onfailure(int port, String data) {

	}

	@Override
	protected void ondiscontinue(int port) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public void close() {
		finish();
	}

	// ViewPager的适配器,这个类用来给ViewPager填充图片页面
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * FragmentStatePagerAdapter keeps only the state of pages that leave the window, so
		 * getItem may run again for the same position.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Each call builds a new fragment whose arguments carry the image string under
			// "imgURI" and 0 under Contants.ACTIVITY_KEY.
			ViewImgFragment02 vif = new ViewImgFragment02();
			Bundle bundle = new Bundle();
			bundle.putString("imgURI", getParse().isNull(selectedList.get(position)));
			bundle.putInt(Contants.ACTIVITY_KEY, 0);
			vif.setArguments(bundle);
			return vif;
		}

		@Override
		public int getCount() {
			// Page count equals list size; setViewData only attaches this adapter when the list is
			// non-empty.
			return selectedList.size();
		}
	}

	/**
	 * Back finishes the activity and returns true so the key is consumed; any other key goes to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isfinished = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			isfinished = true;
			break;
		default:
			isfinished = super.onKeyDown(keyCode, event);
			break;
		}
		return isfinished;
	}

}
