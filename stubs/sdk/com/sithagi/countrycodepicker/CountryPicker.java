// Stand-in for the country code picker library: a small working replacement used by this
// project's build. A support DialogFragment with a search field over a list of countries built in
// code; names are English Locale names, dial codes ("+86") come from libphonenumber.
package com.sithagi.countrycodepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private EditText mSearchEditText;
    private CountryPickerListener mListener;
    private final List<String[]> mAll = new ArrayList<>();
    private final List<String[]> mShown = new ArrayList<>();

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("dialogTitle"));
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        mAll.clear();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
            mAll.add(new String[]{name, region, "+" + util.getCountryCodeForRegion(region)});
        }
        Collections.sort(mAll, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareToIgnoreCase(b[0]);
            }
        });

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mSearchEditText = new EditText(getActivity());
        mSearchEditText.setHint("Search");
        root.addView(mSearchEditText);
        ListView list = new ListView(getActivity());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        fill(adapter, "");
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fill(adapter, s.toString().trim().toLowerCase(Locale.ENGLISH));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    String[] c = mShown.get(position);
                    mListener.onSelectCountry(c[0], c[1], c[2]);
                }
            }
        });
        return root;
    }

    /** Shows the countries whose name starts with the query, as "Name (+code)". */
    private void fill(ArrayAdapter<String> adapter, String query) {
        mShown.clear();
        adapter.clear();
        for (String[] c : mAll) {
            if (c[0].toLowerCase(Locale.ENGLISH).startsWith(query)) {
                mShown.add(c);
                adapter.add(c[0] + " (" + c[2] + ")");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
