/*
 * Collects a rating of one to five stars, a nickname and a comment body, and posts them with an
 * identifier taken from the launching intent. Star image clicks set starnum and repaint the stars.
 * The submit click checks the input with isSubmit, disables the button and starts a
 * PostDataThread. The reply comes back through handlerMessage, which either closes the screen with
 * result code 2001 or re-enables the button. An input filter on both text fields refuses any
 * inserted text that contains characters in its emoji ranges.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.base.MyBaseFragmentActivity;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.ToastUtils;
import com.app.appstoreclient.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteMessageActivity extends MyBaseFragmentActivity implements View.OnTouchListener
{

    /**
     * Zero means no star has been chosen yet, and isSubmit refuses to send while it stays zero;
     * the star clicks only ever set it to a value from 1 to 5.
     */
    private int             starnum        = 0;
    private ImageView       iv_star1;
    private ImageView       iv_star2;
    private ImageView       iv_star3;
    private ImageView       iv_star4;
    private ImageView       iv_star5;
    private EditText        et_personname;
    private EditText        et_content;
    private LinearLayout    ll_back;
    private TextView        tv_submit;
    private LinearLayout    ll_submit;
    private TextView        tv_now_length;

    /**
     * Read once in init and sent as the "UUID" field of the posted map.
     */
    private String          uuid;

    @Override
    protected void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_writemessage);

        // The intent extra is read before any view exists, so the value is ready before the first
        // submit click.
        uuid = getParse().isNull(getIntent().getSerializableExtra("uuid"));

        // 获取Android设备默认的显示对象
            Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

            android.view.WindowManager.LayoutParams p = getWindow()
                    .getAttributes();                           // 获取对话框当前的参数值

            // Both sizes are truncated to int. For example, a 1080 by 1920 display gives 810 by
            // 1440.
            p.width = (int) (d.getWidth() * 0.75);    // 宽度设置为屏幕的0.75
            p.height = (int) (d.getHeight() * 0.75);
        
    }

    @Override
    protected void initView()
    {
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        iv_star4 = (ImageView) findViewById(R.id.iv_star4);
        iv_star5 = (ImageView) findViewById(R.id.iv_star5);
        et_personname = (EditText) findViewById(R.id.et_personname);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        tv_now_length = (TextView) findViewById(R.id.tv_now_length);
    }

    @Override
    protected void setViewData()
    {

    }

    @Override
    protected void initEvent()
    {
        // onTouch casts the view to EditText, so only the two edit fields may be registered with
        // it.
        et_personname.setOnTouchListener(this);

        et_content.setOnTouchListener(this);

        ll_submit.setOnClickListener(this);
        iv_star1.setOnClickListener(this);
        iv_star2.setOnClickListener(this);
        iv_star3.setOnClickListener(this);
        iv_star4.setOnClickListener(this);
        iv_star5.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        // The filter array replaces any filters the layout set on the field. The length watcher is
        // added on top as a separate text listener.
        et_personname.setFilters(new InputFilter[]
        { emojiFilter });
        et_personname.addTextChangedListener(new MaxLengthWatcher(10, et_personname, null));

        et_content.setFilters(new InputFilter[]
        { emojiFilter });
        // The content field gets the larger limit of 100, and unlike the name field it passes
        // tv_now_length to the watcher.
        et_content.addTextChangedListener(new MaxLengthWatcher(100, et_content, tv_now_length));
    }

    @Override
    protected void getData()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_star1:
            starnum = 1;
            setStarImage(starnum);
            break;
        case R.id.iv_star2:
            starnum = 2;
            setStarImage(starnum);
            break;
        case R.id.iv_star3:
            starnum = 3;
            setStarImage(starnum);
            break;
        case R.id.iv_star4:
            starnum = 4;
            setStarImage(starnum);
            break;
        case R.id.iv_star5:
            starnum = 5;
            setStarImage(starnum);
            break;
        case R.id.ll_back:
            setKeyBoadGone();
            finish();
            break;
        case R.id.ll_submit:
            // The animation and the keyboard hiding run on every tap, even when validation then
            // fails and nothing is sent.
            v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_10_8));
            setKeyBoadGone();
            if (isSubmit())
            {
                tv_submit.setText(getString(R.string.submiting));
                // Disabling the button before the thread starts stops a second tap from posting
                // twice. Each reply branch in handlerMessage other than success turns it back on.
                ll_submit.setEnabled(false);
                Map<String, String> map = new HashMap<String, String>();
                map.put("UUID", uuid);
                // The rating is sent as text, for example "4" after the fourth star was tapped.
                map.put("mystar", starnum + "");
                map.put("nickname", getParse().isNull(et_personname.getText()));
                map.put("remark", getParse().isNull(et_content.getText()));

                // The last two arguments are the same message codes that handlerMessage switches
                // on for the reply and the error case.
                new PostDataThread(mContext, "http://admin.appstore.example:81/APPStore/uploadanyremarkpos", map, handler,
                        0x8000,
                        0x9998).start();
            }

            break;

        default:
            break;
        }
    }

    /**
     * Every star is reset to the shadow image first, then the first num stars are filled. For num
     * 3, stars one to three show star and four and five show star_shadow. Any num outside 1 to 5,
     * such as 0, leaves all five shadowed.
     */
    public void setStarImage(int num)
    {
        iv_star1.setImageResource(R.drawable.star_shadow);
        iv_star2.setImageResource(R.drawable.star_shadow);
        iv_star3.setImageResource(R.drawable.star_shadow);
        iv_star4.setImageResource(R.drawable.star_shadow);
        iv_star5.setImageResource(R.drawable.star_shadow);

        if (num == 1)
        {
            iv_star1.setImageResource(R.drawable.star);
        }
        else if (num == 2)
        {
            iv_star1.setImageResource(R.drawable.star);
            iv_star2.setImageResource(R.drawable.star);
        }
        else if (num == 3)
        {
            iv_star1.setImageResource(R.drawable.star);
            iv_star2.setImageResource(R.drawable.star);
            iv_star3.setImageResource(R.drawable.star);
        }
        else if (num == 4)
        {
            iv_star1.setImageResource(R.drawable.star);
            iv_star2.setImageResource(R.drawable.star);
            iv_star3.setImageResource(R.drawable.star);
            iv_star4.setImageResource(R.drawable.star);
        }
        else if (num == 5)
        {
            iv_star1.setImageResource(R.drawable.star);
            iv_star2.setImageResource(R.drawable.star);
            iv_star3.setImageResource(R.drawable.star);
            iv_star4.setImageResource(R.drawable.star);
            iv_star5.setImageResource(R.drawable.star);
        }
    }

    @Override
    protected void handlerMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0x8000:
            // Only a reply whose text is exactly "0" counts as success. Any other text goes to the
            // else branch and the form stays open for another try.
            if (msg.obj.toString() != null && msg.obj.toString().equals("0"))
            {
                utils.showToast(getApplicationContext(), getString(R.string.resume_success));

                // The result code 2001 is set before finish so that the caller can tell a
                // successful post from a plain back press.
                setResult(2001);
                finish();
            }
            else
            {
                utils.showToast(getApplicationContext(), getString(R.string.resume_failure));
                tv_submit.setText(getString(R.string.submit));
                ll_submit.setEnabled(true);
            }
            break;

        case 0x9998:
            // Besides the toast, this case restores the label and the button just like the
            // failed-reply branch, so the user can send again.
            utils.showToast(getApplicationContext(), getString(R.string.dataout));
            tv_submit.setText(getString(R.string.submit));
            ll_submit.setEnabled(true);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed here. The keyboard is hidden before finish, just as in the
        // ll_back click.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setKeyBoadGone();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ((EditText) v).setFocusable(true);
        ((EditText) v).setFocusableInTouchMode(true);

        // Returning false lets the EditText go on to handle the touch itself, so focus and cursor
        // placement still happen after it is made focusable.
        return false;
    }

    /**
     * The checks run in order: star, then name, then content. Only the first missing item gets a
     * toast. A field holding only spaces has a length above zero and passes.
     */
    public boolean isSubmit()
    {
        if (starnum == 0)
        {
            utils.showToast(getApplicationContext(), getString(R.string.pleasestar));
            return false;
        }
        if (et_personname.getText() == null || et_personname.getText().toString().length() == 0)
        {
            utils.showToast(getApplicationContext(), getString(R.string.pleasename));
            return false;
        }
        if (et_content.getText() == null || et_content.getText().toString().length() == 0)
        {
            utils.showToast(getApplicationContext(), getString(R.string.pleasecontants));
            return false;
        }

        return true;
    }

    private void setKeyBoadGone()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields' window tokens are passed, so the keyboard is closed whichever field opened
        // it.
        imm.hideSoftInputFromWindow(et_personname.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }

    InputFilter emojiFilter = new InputFilter()
                            {
                                // Java regex treats each surrogate pair as one code point, so the
                                // first two classes cover the ranges U+1F000 to U+1F3FF and
                                // U+1F400 to U+1F7FF. The third covers U+2600 to U+27FF.
                                Pattern emoji = Pattern
                                                      .compile(
                                                              "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                                                              Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                        int dstart, int dend)
                                {
                                    // The matcher scans the whole source, not just start to end.
                                    // Returning "" drops the entire inserted chunk when any
                                    // character matches, while null keeps the input unchanged.
                                    Matcher emojiMatcher = emoji.matcher(source);
                                    if (emojiMatcher.find())
                                    {
                                        ToastUtils.showToast(getApplicationContext(),
                                                "\u4e0d\u652f\u6301\u8f93\u5165\u8868\u60c5");
                                        return "";
                                    }
                                    return null;
                                }
                            };

    @Override
    protected void onResume()
    {
        super.onResume();
        // The display country of the current locale is compared with the value kept in
        // MyApplication. The first resume only stores it. A later change relaunches the app's
        // launch activity with CLEAR_TOP and then stores the new value.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getDisplayCountry();
        if (MyApplication.nowlanguage == null)
        {
            MyApplication.nowlanguage = language;
        }
        else
        {
            if (!language.equals(MyApplication.nowlanguage))
            {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MyApplication.nowlanguage = language;
            }

        }

        // The analytics resume call here is paired with the onPause call below, so each visible
        // period of this screen is recorded once.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * These three callbacks are left empty. This screen reacts to the post only through
     * handlerMessage.
     */
    @Override
    protected void onsuccess(int what, String str)
    {

    }

    @Override
    protected void onfailure(int what, String str)
    {

    }

    @Override
    protected void ondiscontinue(int what)
    {

    }

}
