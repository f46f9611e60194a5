/*
 * Fills the information tab of an app detail screen: init copies the GameDetailItem from the
 * owning AppDetailsActivity, setViewData writes the fields already known locally, and getData
 * posts the item's sku to the detail endpoint on a PostDataThread. The thread answers through the
 * inherited handler, and handlerMessage then fills update notes, compatibility, languages, update
 * time and the screenshot strip. On timeout, data error or empty values it shows placeholder
 * strings instead. setDetailsActivity must run before init, because init reads the item from that
 * activity.
 */
package com.dalmelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.images.ShowImageListActivity;
import com.dalmelia.other.RotationLoadingView;
import com.dalmelia.scan.ChatType;
import com.dalmelia.thread.PostDataThread;
import com.app.appstoreclient.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 详情界面的详细信息页
 */
public class DetailsInfoFragment extends BaseFragment {

	/**
	 * Views bound in initView; handlerMessage writes tv_news, tv_jianrong and tv_language from the
	 * server reply or from their placeholder strings.
	 */
	private TextView tv_title, tv_contents, tv_type, tv_updatetime, tv_version,
			tv_filesize, tv_downloadnum, tv_news, tv_jianrong, tv_language;
	private LinearLayout ll_gallery, ll_jianrong, ll_language, ll_loading_image;
	private RelativeLayout rl_news;
	private HorizontalScrollView hs_images;
	private RotationLoadingView mItemLoadingImage;
	/**
	 * Snapshot of the app taken from the activity in init; getData needs it non-null because it
	 * reads the sku without a check.
	 */
	private GameDetailItem item;
	private AppDetailsActivity detailsActivity;

	/**
	 * Must be called before init, otherwise init's read of detailsActivity.item throws
	 * NullPointerException.
	 */
	public void setDetailsActivity(AppDetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}

	protected void init() {
		setLayoutRes(R.layout.fragment_details_info);
		isFrist = true;
		item = detailsActivity.item;
	}

	protected void initView(View rootview) {
		tv_title = (TextView) rootview.findViewById(com.dalmelia.apdemo.R.id.tv_title);
		tv_type = (TextView) rootview.findViewById(R.id.tv_type);
		tv_updatetime = (TextView) rootview.findViewById(R.id.tv_updatetime);
		tv_version = (TextView) rootview.findViewById(R.id.tv_version);
		tv_filesize = (TextView) rootview.findViewById(R.id.tv_filesize);
		tv_downloadnum = (TextView) rootview.findViewById(R.id.tv_downloadnum);
		tv_contents = (TextView) rootview.findViewById(R.id.tv_contents);
		ll_gallery = (LinearLayout) rootview.findViewById(R.id.ll_gallery);
		hs_images = (HorizontalScrollView) rootview
				.findViewById(R.id.hs_images);
		rl_news = (RelativeLayout) rootview.findViewById(R.id.rl_news);
		ll_jianrong = (LinearLayout) rootview.findViewById(R.id.ll_jianrong);
		ll_language = (LinearLayout) rootview.findViewById(R.id.ll_language);
		tv_news = (TextView) rootview.findViewById(R.id.tv_news);
		tv_jianrong = (TextView) rootview.findViewById(R.id.tv_jianrong);
		tv_language = (TextView) rootview.findViewById(R.id.tv_language);
		mItemLoadingImage = (RotationLoadingView) rootview
				.findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) rootview
				.findViewById(R.id.ll_loading_image);
		// Started here so the spinner shows while screenshots load; handlerMessage and setImageUI
		// stop it once the screenshot step ends or fails.
		mItemLoadingImage.startRotationAnimation();
	}

	protected void setViewData() {
		if (item != null) {

			tv_title.setText(item.getCreator());
			tv_type.setText(item.getCategory_name());
			tv_version.setText(item.getVersion());
			tv_filesize.setText(item.getFile_size());
			// Concatenating with "" hands setText a String whatever type the count has.
			tv_downloadnum.setText(item.getDown_count() + "");
			try {
				// Re-decodes the detail's bytes as UTF-8; if that charset were refused, the
				// contents view would simply stay unset.
				String strSend = new String(item.getDetail().getBytes(), "UTF-8");
				tv_contents.setText(strSend);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		// Screenshots stay hidden until handlerMessage receives a non-empty sample picture array
		// and makes the strip visible.
		hs_images.setVisibility(View.GONE);
	}

	protected void initEvent() {

	}

	@Override
	protected void getData() {
		getDataThread();
	}

	/**
	 * Posts sku as the only form field; the thread later sends 0x8000 with the reply JSONObject in
	 * msg.obj, or 0x9999 on timeout.
	 */
	private void getDataThread() {
		String url = "http://admin.appstore.example:81/api/appstore/apps/detail";

		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("sku", item.getSku());

		// 0x8000: 请求成功, 0x9999: 请求超时
		PostDataThread pp = new PostDataThread(getActivity(), url, mapPost,
				handler, 0x8000, 0x9999);
		pp.start();
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void handlerMessage(Message msg) {

		// Timeout (0x9999) and data error (0x9998) both fall back to the same placeholder strings
		// for news, compatibility and language, and stop the screenshot spinner.
		switch (msg.what) {
		case 0x9999:
			Log.i("tsg", "获取应用详情失败");
			tv_news.setText(getResources().getString(R.string.detail1));
			tv_jianrong.setText(getResources().getString(R.string.detail2));
			tv_language.setText(getResources().getString(R.string.detail3));
			ll_loading_image.setVisibility(View.GONE);
			mItemLoadingImage.stopRotationAnimation();
			break;
		case 0x9998:
			Log.i("tsg", "获取应用详情失败");
			tv_news.setText(getResources().getString(R.string.detail1));
			tv_jianrong.setText(getResources().getString(R.string.detail2));
			tv_language.setText(getResources().getString(R.string.detail3));
			ll_loading_image.setVisibility(View.GONE);
			mItemLoadingImage.stopRotationAnimation();
			break;
		case 0x8000:
			// A null reply skips parsing and only sets the three placeholder strings.
			JSONObject appobj = (JSONObject) msg.obj;
			if (appobj != null) {

				try {
					JSONObject data = appobj.getJSONObject("data");
					if (data != null) {
						// Each field passes through getParse().isNull, and its length() then
						// decides between server text and placeholder.
						String compatibility = getParse().isNull(
								data.get("compatibility"));
						String langsupport = getParse().isNull(
								data.get("support_languages"));
						String langstr = "";
						// Each comma-separated code is mapped through ChatType.langsupportChatType
						// and the names are rejoined with commas: "a,b" becomes name(a) + "," +
						// name(b), a single code gives just its name, and an empty field leaves
						// langstr empty so detail3 is shown.
						if (langsupport.length() > 0) {
							String[] langsupportlist = langsupport.split(",");
							if (langsupportlist.length > 1) {
								for (int i = 0; i < langsupportlist.length; i++) {
									// Only i > 0 decides whether a separator goes before the name,
									// so just the first entry has no leading comma.
									if (i > 0 && i < langsupportlist.length) {
										langstr = langstr
												+ ","
												+ new ChatType(getActivity())
														.langsupportChatType(langsupportlist[i]);
									} else {
										langstr = langstr
												+ new ChatType(getActivity())
														.langsupportChatType(langsupportlist[i]);
									}
								}
							} else {
								if (langsupportlist.length > 0) {
									langstr = new ChatType(getActivity())
											.langsupportChatType(langsupportlist[0]);
								}
							}
						}

						String updatenews = getParse().isNull(
								data.get("update_detail"));
						String samplepic = getParse().isNull(
								data.get("samplepics"));

						String updateTime = getParse().isNull(
								data.get("update_time"));

						// Values of three characters or fewer are not parsed; "[]" (length 2), for
						// example, goes straight to hiding the spinner.
						if (samplepic.length() > 3) {
							JSONArray samarray = new JSONArray(samplepic);
							if (samarray != null && samarray.length() > 0) {
								List<String> imgList = new ArrayList<String>();
								// Entries with an empty path are skipped, so imgList can be
								// shorter than the array.
								for (int i = 0; i < samarray.length(); i++) {
									JSONObject samobj = samarray.getJSONObject(i);
									if (samobj != null) {
										String imgurl = samobj
												.getString("path");
										if (imgurl != null
												&& imgurl.length() > 0) {   
											// No separator is inserted, so a path "/a.png" yields
											// the snapshot base followed by "/a.png".
											imgurl = "http://file.appstore.example:81/appstore/snapshot"+ imgurl;
											imgList.add(imgurl);
										}
									}
								}
								hs_images.setVisibility(View.VISIBLE);
								setImageUI(imgList);
							}
						} else {
							ll_loading_image.setVisibility(View.GONE);
							mItemLoadingImage.stopRotationAnimation();
						}

						
						if(compatibility.length() > 0){
							tv_jianrong.setText(compatibility);
						}else{
							tv_jianrong.setText(
									getResources().getString(R.string.detail2));
						}
						if(langstr.length() > 0){
							tv_language.setText(langstr);
						}else{
							tv_language.setText(
									getResources().getString(R.string.detail3));
						}
						if(updatenews.length() > 0){
							tv_news.setText(updatenews);
						}else{
							tv_news.setText(getResources().getString(
									R.string.detail1));
						}
						// Update time is written even when empty, unlike the three fields above,
						// which fall back to placeholders.
						tv_updatetime.setText(updateTime);

					}
				} catch (Exception e) {
					
					// Any exception while reading the reply, such as a missing "data" key or
					// malformed samplepics JSON, lands here and resets the three fields and the
					// spinner.
					tv_news.setText(getResources().getString(R.string.detail1));
					tv_jianrong.setText(getResources().getString(
							R.string.detail2));
					tv_language.setText(getResources().getString(
							R.string.detail3));

					ll_loading_image.setVisibility(View.GONE);
					mItemLoadingImage.stopRotationAnimation();

				}
			} else {
				tv_news.setText(getResources().getString(R.string.detail1));
				tv_jianrong.setText(getResources().getString(R.string.detail2));
				tv_language.setText(getResources().getString(R.string.detail3));

			}
			break;
		}
	}

	/**
	 * Appends one tappable thumbnail per URL to ll_gallery without clearing it first, so a second
	 * call adds a second set; images load through the inherited imageLoader with its options.
	 */
	public void setImageUI(final List<String> imglist) {

		for (int i = 0; i < imglist.size(); i++) {

			// Copied into a final local so each click listener keeps its own index.
			final int position = i;

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_image, null);
			ImageView img = (ImageView) view.findViewById(R.id.iv_image);

			String imgurl = imglist.get(i);
			Log.i("快照url", imgurl);

			imageLoader.displayImage(imgurl, img, options);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(getActivity(),
							ShowImageListActivity.class);
					Bundle bundle = new Bundle();
					// The viewer gets the whole list plus the tapped index, e.g. tapping the third
					// thumbnail sends selectednum 2; the cast needs the passed List to be
					// Serializable, as the ArrayList built in handlerMessage is.
					bundle.putSerializable("selectedList",
							(Serializable) imglist);
					bundle.putSerializable("selectednum", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			ll_gallery.addView(view);

		}
		

		// Runs even for an empty list, so the spinner also stops when no path survived filtering.
		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}
}
