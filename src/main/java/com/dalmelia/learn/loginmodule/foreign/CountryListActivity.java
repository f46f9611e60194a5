/*
 * Builds the country list from one string resource, sorted by the whole entry text, which begins
 * with the display name. Row headers and the side index both key on the first letter of the
 * English name through letterOf and isFirstOfLetter. One index view is added at each position
 * where that letter changes, and tapping it scrolls the list to that position. A tapped row
 * returns both names and closes.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择国家：按首字母分组的国家列表，右侧字母条跳到该字母；返回 "city"（显示名）和 "english"
 */
public class CountryListActivity extends MyBaseActivity {

    /**
     * Each element is {display name, English name}; rows, headers and results all index into this
     * list by position.
     */
    private final List<String[]> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_country_list);
        // 每项 "显示名|英文名"，以 ";" 分隔
        String[] entries = getString(R.string.lm_countries).split(";");
        // Sorting raw entries orders by display name first, since that part comes first; ties fall
        // to the English name.
        Arrays.sort(entries, String.CASE_INSENSITIVE_ORDER);
        for (String entry : entries) {
            String[] names = entry.split("\\|");
            // An entry without "|" uses its display name as the English name too, e.g. "Chad"
            // gives {"Chad", "Chad"}.
            countries.add(new String[]{names[0], names.length > 1 ? names[1] : names[0]});
        }
        final ListView list = (ListView) findViewById(R.id.lv_country);
        list.setAdapter(new CountryAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The city extra carries the display name and english carries the English name.
                result.putExtra("city", countries.get(position)[0]);
                result.putExtra("english", countries.get(position)[1]);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        LinearLayout letters = (LinearLayout) findViewById(R.id.mllv_country_letter);
        // One index letter per group: a view is added only where isFirstOfLetter holds, and its
        // click jumps to that group's first row.
        for (int i = 0; i < countries.size(); i++) {
            if (isFirstOfLetter(i)) {
                final int position = i;
                TextView letter = new TextView(this);
                letter.setText(letterOf(i));
                letter.setPadding(8, 2, 8, 2);
                letter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.setSelection(position);
                    }
                });
                letters.addView(letter);
            }
        }
        findViewById(R.id.btn_country_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String letterOf(int position) {
        // Group key is the upper-cased first character of the English name, e.g. "france" gives
        // "F".
        return countries.get(position)[1].substring(0, 1).toUpperCase();
    }

    private boolean isFirstOfLetter(int position) {
        // True at position 0 and wherever the letter differs from the row above, e.g. Fiji
        // followed by France gives false for France.
        return position == 0 || !letterOf(position).equals(letterOf(position - 1));
    }

    private class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so header visibility and both texts are set every time to
            // clear the previous row's values.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.lm_list_item, parent, false);
            TextView alpha = (TextView) row.findViewById(R.id.item_alpha);
            // GONE on non-first rows removes the header's space, not just its text.
            alpha.setVisibility(isFirstOfLetter(position) ? View.VISIBLE : View.GONE);
            alpha.setText(letterOf(position));
            ((TextView) row.findViewById(R.id.item_name)).setText(countries.get(position)[0]);
            return row;
        }
    }
}
