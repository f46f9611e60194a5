/*
 * Auto-rotating banner made of a BannerViewPager of BannerFragment pages, a row of indicator dots
 * and a title, all inflated from one layout. setData builds one dot per list entry, installs the
 * adapter and page listener, and starts a TimeThread if none is alive. The thread posts page
 * indices to the handler, which moves the pager. The page listener then updates the selected dot,
 * the title and the position passed to clicks. Dot images and size must be set before setData, and
 * the owner forwards onResume, onPause and onDestroy to pause, resume or end rotation.
 */
package com.dalmelia.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.other.BannerFragment;
import com.dalmelia.other.OnItemClickListener;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.apdemo.util.Parse;
import com.app.appstoreclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBannerView extends LinearLayout implements	com.dalmelia.other.OnClickListener {
	private BannerViewPager bvp_banner;
	private RelativeLayout rl_banner;
	private LinearLayout ll_diandian_parent;
	private TextView tv_title;

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private TimeThread mTimeThread;
	private List<ImageView> imageViewList = new ArrayList<ImageView>();

	/**
	 * Drawable ids for the selected and unselected dot; setData and onPageSelected read them.
	 */
	private int stateTrue;
	private int stateFalse;

	/**
	 * Dot currently drawn as selected, so onPageSelected can reset it.
	 */
	private int oldIndex;

	private int indexParentHeight;
	private int indexParentWidth;
	private int indexHeight;
	private int indexWidth;
	/**
	 * isPlay gates the timer thread's posting, and isQuote makes the thread leave its loop.
	 */
	private boolean isPlay;
	private boolean isQuote;
	/**
	 * Last selected page, reported to the click listener.
	 */
	private int position = 0;
	private OnItemClickListener l;

	public MyBannerView(Context context) {
		super(context);
		init();
	}

	public MyBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.my_banner, null);
		bvp_banner = (BannerViewPager) view.findViewById(R.id.bvp_banner);
		tv_title = (TextView) view.findViewById(com.dalmelia.apdemo.R.id.tv_title);
		rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
		ll_diandian_parent = (LinearLayout) view
				.findViewById(R.id.ll_diandian_parent);

		this.addView(view);

		// Dot width and height both start from the container's layout height, so dots are square
		// until setIndexSide is called.
		ViewGroup.LayoutParams lp = ll_diandian_parent.getLayoutParams();
		indexParentHeight = lp.height;
		indexParentWidth = lp.width;
		indexHeight = indexParentHeight;
		indexWidth = indexParentHeight;
		isPlay = true;
		isQuote = false;
	}

	public MyBannerView setIndexSide(int width, int height) {

		// Height is capped at the container height, for example container 20 with a request of 30
		// gives 20, and a request of 12 gives 12. Width is not capped.
		if (height > indexParentHeight) {
			indexHeight = indexParentHeight;
		} else {
			indexHeight = height;
		}
		indexWidth = width;
		return this;
	}

	public MyBannerView setIndexImageResource(int stateTrue, int stateFalse) {
		this.stateTrue = stateTrue;
		this.stateFalse = stateFalse;
		return this;
	}

	public MyBannerView setIndexBackgroundColor(int color) {
		rl_banner.setBackgroundColor(color);
		return this;
	}

	public MyBannerView setIndexBackgroundResource(int resid) {
		rl_banner.setBackgroundResource(resid);
		return this;
	}

	// visible visiable gone
	public MyBannerView setTitleVisibility(int visibility) {
		tv_title.setVisibility(visibility);
		ViewGroup.LayoutParams lp = ll_diandian_parent.getLayoutParams();
		// When the title is visible or invisible, the dots wrap their content; when it is GONE,
		// they fill the row.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
			lp.width = LayoutParams.WRAP_CONTENT;
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
		}
		ll_diandian_parent.setLayoutParams(lp);
		return this;
	}

	public MyBannerView setIndexGravity(int gravity) {
		// A vertical gravity alone is not applied.
		if (gravity != Gravity.TOP && gravity != Gravity.BOTTOM) {
			// CENTER_VERTICAL is ORed in, so RIGHT, for example, becomes right-aligned and
			// vertically centred.
			ll_diandian_parent.setGravity(gravity | Gravity.CENTER_VERTICAL);
		}
		return this;
	}

	public void setData(List<Map<String, Object>> list, FragmentManager fm) {
        // A null list becomes an empty one: no dots and no pages, and the timer thread only polls.
        if(list == null){
            list = new ArrayList<Map<String, Object>>();
        }
		this.list = list;
		// Old dots are removed first so that repeated calls do not stack them.
		ll_diandian_parent.removeAllViews();
		imageViewList.clear();
		for (int i = 0; i < this.list.size(); i++) {
			ImageView iv = new ImageView(getContext());

			// Each dot has 3dp of left and right padding, and its width grows by both, for example
			// indexWidth 10 with 6px padding gives a width of 22px.
			float paddingDP = 3.0F;
			int padding = MyUtils.getInstance().dp2px(getContext(), paddingDP);
			iv.setPadding(padding, 0, padding, 0);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					indexWidth + padding * 2, indexHeight);

			iv.setLayoutParams(lp);
			// The first entry starts selected and supplies the initial title from its titleCN
			// value.
			if (i == 0) {
				iv.setImageResource(stateTrue);
				tv_title.setText(Parse.getInstance().isNull(list.get(0).get("titleCN")));
				oldIndex = i;
			} else {
				iv.setImageResource(stateFalse);
			}
			ll_diandian_parent.addView(iv);
			imageViewList.add(iv);
		}

		bvp_banner.setAdapter(new MyBannerPagerAdapter(fm));
		bvp_banner.setCurrentItem(0);
		bvp_banner.setOnPageChangeListener(new MyOnPageChangeListener());
		isPlay = true;
		isQuote = false;

		// Only one timer thread runs; a live thread is kept and reads the new list through the
		// field.
		if (!isAlive(mTimeThread)) {
			mTimeThread = new TimeThread();
			mTimeThread.start();
		}

	}

	private boolean isAlive(Thread thread) {
		return thread != null && thread.isAlive();
	}

	public void onResume() {
		isPlay = true;
	}

	public void onPause() {
		isPlay = false;
	}

	public void onDestroy() {
		// The timer thread checks this after each sleep and then leaves its loop.
		isQuote = true;
		handler = null;
	}

	public BannerViewPager getBannerViewPager() {
		return bvp_banner;
	}

	class MyBannerPagerAdapter extends FragmentStatePagerAdapter {

		public MyBannerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Each page takes this banner's own layout width and height and shows its entry's
			// imgCN value.
			ViewGroup.LayoutParams lp = getLayoutParams();
			BannerFragment bf = new BannerFragment(lp.width, lp.height,
                    Parse.getInstance().isNull(list.get(arg0).get("imgCN")));
			bf.setOnClickListener(MyBannerView.this);
			return bf;
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// A nonzero offset means the pager is between pages, so rotation pauses. Once it
			// settles, the thread's counter moves to the shown page, for example settling on 3
			// makes the next ticks post 3, then 4.
			if (arg1 != 0) {
				isPlay = false;
			} else {
				if (mTimeThread != null) {
					mTimeThread.setIndex(arg0);
				}
				isPlay = true;
			}

		}

		@Override
		public void onPageSelected(int arg0) {
			// The previous dot is deselected before the new one is selected.
			imageViewList.get(oldIndex).setImageResource(stateFalse);
			imageViewList.get(arg0).setImageResource(stateTrue);
			oldIndex = arg0;
			tv_title.setText(Parse.getInstance().isNull(list.get(arg0).get("titleCN")));
			position = arg0;
		}

	}

	class TimeThread extends Thread {
		private int index = 0;

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					// Each tick posts index modulo the list size and then waits 2000 ms, so 3
					// entries give 0,1,2,0 and so on. While paused or empty, it polls every 100
					// ms.
					if (isPlay && list.size() > 0) {

						Message msg = handler.obtainMessage();
						msg.obj = index % list.size();
						index++;
						msg.what = 0;

						if (handler == null) {
							break;
						}
						handler.sendMessage(msg);
						sleep(2000);
					} else {
						sleep(100);
					}
					if (isQuote) {
						break;
					}
				} catch (InterruptedException e) {
					// An interrupt does not end the loop; only isQuote or a null handler does.
					e.printStackTrace();
				}

			}

		}

		void setIndex(int index) {
			this.index = index;
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so
	 * setCurrentItem runs there and not on TimeThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int index = (Integer) msg.obj;

				bvp_banner.setCurrentItem(index);
				break;
			default:
				break;
			}

		}
	};

	public void setOnItemClickListener(OnItemClickListener l) {
		this.l = l;
	}

	@Override
	public void onClick(View v) {
		if(l != null){
			// The listener receives the whole list and the last selected page, not an index taken
			// from the clicked view.
			l.itemClick(v,(ArrayList)list, position);
		}
	}

}
