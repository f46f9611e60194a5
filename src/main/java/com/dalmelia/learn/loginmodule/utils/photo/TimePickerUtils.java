/*
 * Shows a bottom date picker limited to year, month and day between 1900-01-01 and today, writes
 * the chosen date as yyyy-MM-dd into a TextView and notifies a callback. Its state is static and
 * shared, so initTimePicker must run first, because showPickView and setDefaultTime use the picker
 * it stores. A later call to initTimePicker replaces both the picker and the callback.
 * setDefaultTime preselects either today or a saved yyyy-MM-dd date, falling back to today when
 * the saved date fails parsing or lies outside the range.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerUtils  {

    private static TimePickerView mPickerView;


    public static void initTimePicker(Activity act, final TextView childBirthday,CheckSubmitClickable clickAble) {//Dialog 模式下，在底部弹出

        initInterface(clickAble);
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // The end of the selectable range is today.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));

        //时间选择器
        mPickerView = new TimePickerView.Builder(act, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // clickAble must not be null, because it is called right after the text is set.
                childBirthday.setText(getTime(date));
                checkSubmitClickable.timePickerSelect();
            }
        })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCyclic(true)
                .setContentSize(18)
                .setRangDate(startDate,endDate)
                .isCyclic(false)
                .build();
    }

    public interface CheckSubmitClickable
    {
        void timePickerSelect();
    }
    private static void initInterface(CheckSubmitClickable clickAble) {
        checkSubmitClickable = clickAble;
    }
    private static CheckSubmitClickable checkSubmitClickable;


    /**
     * Produces the same yyyy-MM-dd form that setSavedBirthdayTime parses, so shown text can be
     * saved and fed back; for example, 7 May 2010 gives "2010-05-07".
     */
    private static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);

    }
    /**
     * 弹出时间选择器
     */
    public static void showPickView() {
        mPickerView.show();
    }


    /**
     * 保存的时间格式:yyyy-MM-dd
     * @param birthTimeFromKOP 默认时间的格式:yyyy-MM-dd
     */
    public static void setDefaultTime(String  birthTimeFromKOP){
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // The argument must not be null, since isEmpty is called on it; an empty string selects
        // the current date.
        if(birthTimeFromKOP.isEmpty()) {
            mPickerView.setDate(selectedDate);
        }
        else {
            setSavedBirthdayTime(birthTimeFromKOP);
        }
    }

    /**
     * 隐藏键盘
     * @param act Activity
     */
    public static void hintKeyBoard(Activity act){
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null){
            // 拿到view的token 不为空
            // 表示从窗口（Window）中移除输入法，位于当前最顶层的view
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 保存的时间的格式
     * @param strFormKOP  yyyy-MM-dd
     */
    private static void setSavedBirthdayTime(String strFormKOP){
        String splitTimeStr = "-";
        // Input needs at least three "-"-separated numeric parts, or parseInt or the array index
        // throws.
        String[] savedBirthTime = strFormKOP.split(splitTimeStr);
        int year = Integer.parseInt(savedBirthTime[0]);
        int month = Integer.parseInt(savedBirthTime[1]);
        int day = Integer.parseInt(savedBirthTime[2]);
        Calendar calendar = Calendar.getInstance();
        // Joining the parts turns "2010-05-07" into "20100507" for the yyyyMMdd parser.
        String str = savedBirthTime[0]+savedBirthTime[1]+savedBirthTime[2];
        String strN = "19000101";
       SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
           long ls = 0,lss = 0;
        try {
            ls = formatter.parse(str).getTime();
            // One millisecond before 1900-01-01 00:00 local time, so the check ls > lss below
            // still accepts that first day.
            lss = formatter.parse(strN).getTime()-1;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 只接受1900-01-01到当前时间之间的日期
        if((ls != 0) && (ls < Calendar.getInstance().getTimeInMillis()))
        {
            if((lss != 0) &&  (ls > lss)){
                // Calendar months count from 0, so May (5) becomes 4.
                calendar.set(year, month - 1, day);
            }
        }

        mPickerView.setDate(calendar);
    }


}
