/*
 * Shows the reviews tab of an app detail screen: init takes the GameDetailItem from the owning
 * AppDetailsActivity, setViewData shows its star rating, and getData fetches the review list for
 * the item's sku on a GetDataToJSONThread. handlerMessage turns the reply into rows through
 * setMessageUI, or shows a no-reviews, timeout or data-error message, and also accepts a refreshed
 * rating. The review button opens WriteMessageActivity, and a 2001 result from it triggers a
 * reload. setDetailsActivity must be called before init.
 */
package com.dalmelia.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.WriteMessageActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.ResumeEntity;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.utils.JsonUtils;
import com.app.appstoreclient.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 详情TAB界面-点评
 */
public class DetailsMessageFragment extends BaseFragment {
    private ScrollView sc_view;
    private TextView tv_loading;
    private Button resume_btn;
    private LinearLayout ll_message, ll_please_down;
    private TextView tv_rating;

    /**
     * Per-star tallies of the reviews rendered by setMessageUI, one counter for each of 1 to 5
     * stars; zero-star reviews are not counted, and clear() resets all five.
     */
    private int num01 = 0, num02 = 0, num03 = 0, num04 = 0, num05 = 0;

    private AppDetailsActivity detailsActivity;
    private GameDetailItem item;

    public void setDetailsActivity(AppDetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    protected void init() {
        setLayoutRes(R.layout.fragment_details_message);
        isFrist = true;
        // Throws NullPointerException if setDetailsActivity has not been called yet.
        item = detailsActivity.item;

    }

    protected void initView(View rootview) {
        ll_message = (LinearLayout) rootview.findViewById(R.id.ll_message);

        tv_loading = (TextView) rootview.findViewById(R.id.tv_loading);
        resume_btn = (Button) rootview.findViewById(R.id.resume_btn);
        sc_view = (ScrollView) rootview.findViewById(R.id.sc_view);
        ll_please_down = (LinearLayout) rootview
                .findViewById(R.id.ll_please_down);
        tv_rating = (TextView) rootview.findViewById(R.id.tv_rating);
    }

    protected void setViewData() {
        // Shows the rating from the snapshot item; a later 0x5500 message can replace it.
        tv_rating.setText(getParse().isNull(item.getStar()));
    }

    protected void initEvent() {
        resume_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resume_btn:
                Intent write = new Intent(getActivity(), WriteMessageActivity.class);
                write.putExtra("uuid", item.getSku());
                // Request code 2000 is the one onActivityResult checks, so a change here has to be
                // matched there.
                startActivityForResult(write, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        // The URL is the review endpoint with the sku appended; replies come back to the inherited
        // handler as 0x8000, 0x9999 or 0x9998.
        new GetDataToJSONThread(getActivity(), Contants.RESUME_URL + item.getSku(), handler, 0x8000, 0x9999, 0x9998, false).start();
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Codes 0x8000, 0x9999 and 0x9998 match the success, timeout and data-error codes used for
        // detail requests; 0x5500 carries a refreshed rating.
        switch (msg.what) {

            // 评分更新
            case 0x5500:
                JSONObject appobj = (JSONObject) msg.obj;
                if (appobj != null) {
                    try {
                        // The refreshed rating is read from the "info" object; any parsing failure
                        // is only printed, and the old rating stays.
                        GameDetailItem gameDetailItem = JsonUtils
                                .getInstance(GameDetailItem.class,
                                        appobj.getJSONObject("info"));
                        if (gameDetailItem != null) {
                            tv_rating.setText(getParse().isNull(
                                    gameDetailItem.getStar()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 点评列表
            case 0x8000:
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    try {
                        // Rows come from the "appremark" array; a failure is printed, and if it
                        // happens inside setMessageUI, the rows added before it stay visible.
                        List<ResumeEntity> list = JsonUtils.getInstance(
                                ResumeEntity.class,
                                obj.getJSONArray("appremark"));
                        if (list != null && list.size() > 0) {
                            tv_loading.setVisibility(View.GONE);
                            ll_message.setVisibility(View.VISIBLE);
                            setMessageUI(list);
                            // Breaking here leaves the switch just as the outer break would.
                            break;
                        } else {
                            // An empty list keeps the loading view shown but changes its text to
                            // the no-reviews message.
                            tv_loading.setText(getString(R.string.nomessage));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // 请求超时
            case 0x9999:
                utils.showToast(getActivity(),
                        getString(R.string.timeout));
                // Both the toast and the loading line show the error, and the list stays hidden.
                tv_loading.setText(getString(R.string.timeout));
                break;
            // 数据错误
            case 0x9998:
                utils.showToast(getActivity(),
                        getString(R.string.dataerror));
                tv_loading.setText(getString(R.string.dataerror));
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds ll_message from scratch: removeAllViews runs first, so a reload replaces rows
     * instead of appending to them.
     */
    public void setMessageUI(List<ResumeEntity> list) {

        ll_message.removeAllViews();

        for (int i = 0; i < list.size(); i++) {

            ResumeEntity resumeEntity = list.get(i);

            View v = LayoutInflater
                    .from(DetailsMessageFragment.this.getActivity().getApplicationContext()).inflate(
                            R.layout.resume_item, null);
            TextView resumeName = (TextView) v.findViewById(R.id.resume_name);
            ImageView star01 = (ImageView) v.findViewById(R.id.resume_star01);
            ImageView star02 = (ImageView) v.findViewById(R.id.resume_star02);
            ImageView star03 = (ImageView) v.findViewById(R.id.resume_star03);
            ImageView star04 = (ImageView) v.findViewById(R.id.resume_star04);
            ImageView star05 = (ImageView) v.findViewById(R.id.resume_star05);

            TextView time = (TextView) v.findViewById(R.id.resume_time);
            TextView remark = (TextView) v.findViewById(R.id.resume_text);

            resumeName.setText(resumeEntity.getNickname());
            time.setText(resumeEntity.getRemark_time());
            remark.setText(resumeEntity.getRemark());

            // Integer.parseInt throws NumberFormatException on a null or non-numeric value, which
            // ends the loop with the rows built so far already added.
            int starNum = Integer.parseInt(resumeEntity.getRemartstar());

            // A value n from 0 to 5 lights the first n stars and shadows the rest, e.g. 3 gives
            // three star images and two star_shadow; any other number keeps the layout's own
            // images and counts nothing.
            if (starNum == 0) {
                star01.setImageResource(R.drawable.star_shadow);
                star02.setImageResource(R.drawable.star_shadow);
                star03.setImageResource(R.drawable.star_shadow);
                star04.setImageResource(R.drawable.star_shadow);
                star05.setImageResource(R.drawable.star_shadow);

            } else if (starNum == 1) {

                num01++;

                star01.setImageResource(R.drawable.star);
                star02.setImageResource(R.drawable.star_shadow);
                star03.setImageResource(R.drawable.star_shadow);
                star04.setImageResource(R.drawable.star_shadow);
                star05.setImageResource(R.drawable.star_shadow);
            }

            if (starNum == 2) {
                num02++;

                star01.setImageResource(R.drawable.star);
                star02.setImageResource(R.drawable.star);
                star03.setImageResource(R.drawable.star_shadow);
                star04.setImageResource(R.drawable.star_shadow);
                star05.setImageResource(R.drawable.star_shadow);
            }

            if (starNum == 3) {
                num03++;

                star01.setImageResource(R.drawable.star);
                star02.setImageResource(R.drawable.star);
                star03.setImageResource(R.drawable.star);
                star04.setImageResource(R.drawable.star_shadow);
                star05.setImageResource(R.drawable.star_shadow);
            }

            if (starNum == 4) {
                num04++;

                star01.setImageResource(R.drawable.star);
                star02.setImageResource(R.drawable.star);
                star03.setImageResource(R.drawable.star);
                star04.setImageResource(R.drawable.star);
                star05.setImageResource(R.drawable.star_shadow);
            }

            if (starNum == 5) {
                num05++;

                star01.setImageResource(R.drawable.star);
                star02.setImageResource(R.drawable.star);
                star03.setImageResource(R.drawable.star);
                star04.setImageResource(R.drawable.star);
                star05.setImageResource(R.drawable.star);
            }
            ll_message.addView(v);

        }

    }

    /**
     * Resets only the tallies; the rows in ll_message remain until the next setMessageUI call.
     */
    public void clear() {

        num01 = 0;
        num02 = 0;
        num03 = 0;
        num04 = 0;
        num05 = 0;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 answered with 2001 marks the data for refresh app-wide, puts the list
        // back into its loading state and loads it again.
        if (requestCode == 2000 && resultCode == 2001) {
            MyApplication.refreshdata = true;
            clear();

            tv_loading.setText(getString(R.string.reshmessage));
            tv_loading.setVisibility(View.VISIBLE);
            ll_message.setVisibility(View.GONE);
            // setMessageUI clears the old rows, so reloading does not duplicate them.
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view resets the tallies, scrolls to the top and shows the refresh text
        // with the list hidden, but starts no request; the list reappears only when a later 0x8000
        // message brings rows.
        if (!hidden) {
            clear();

            sc_view.smoothScrollTo(0, 0);

            tv_loading.setText(getString(R.string.reshmessage));
            tv_loading.setVisibility(View.VISIBLE);
            ll_message.setVisibility(View.GONE);
        }
    }

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    // 判断文件是否存在
    public boolean isBooleanExtra(String apkName) {
        // Lists FILE_DOWNLOAD_PATH and compares each name exactly and case-sensitively, so
        // "App.apk" does not match "app.apk"; a missing directory makes listFiles return null,
        // which gives false.
        String apkPath = Contants.FILE_DOWNLOAD_PATH;
        File dir = new File(apkPath);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (fileName.equals(apkName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
