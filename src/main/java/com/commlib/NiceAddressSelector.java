/*
 * Shows three spinners in one row for province, city and area. Their data is a JSON array read
 * once from a raw resource and cached in a static field shared by every instance. Picking a
 * province loads its cities into the city spinner and clears the city and area levels. Picking a
 * city loads that city's areas into the area spinner. setAddress selects through the same select
 * calls, so each level's list is filled before the next level is searched.
 */
package com.commlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melredor.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * 省、市、区三级地址选择，数据来自res/raw/address.json；未选的一级返回空串
 */
public class NiceAddressSelector extends LinearLayout {
    /**
     * Filled lazily under the class lock by loadProvinces; the province listener reads it directly
     * and relies on the constructor having loaded it first.
     */
    private static JSONArray provinces;
    private NiceSpinner spProvince;
    private NiceSpinner spCity;
    private NiceSpinner spArea;
    /**
     * Cities of the currently chosen province; it stays empty until a province is picked, and
     * until then the city spinner has no items to choose.
     */
    private JSONArray cities = new JSONArray();

    public NiceAddressSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spProvince = addSpinner("省");
        spCity = addSpinner("市");
        spArea = addSpinner("区");
        spProvince.setDataList(names(loadProvinces(context), "name"));
        spProvince.setOnItemSelectedListener((spinner, position) -> {
            // Each province object carries a "city" array; each city object has a "name" and an
            // "area" array of plain strings, which is why areas are listed with a null key.
            cities = provinces.optJSONObject(position).optJSONArray("city");
            spCity.setDataList(names(cities, "name"));
            reset(spCity, "市");
            reset(spArea, "区");
        });
        spCity.setOnItemSelectedListener((spinner, position) -> {
            spArea.setDataList(names(cities.optJSONObject(position).optJSONArray("area"), null));
            reset(spArea, "区");
        });
    }

    private NiceSpinner addSpinner(String hint) {
        NiceSpinner spinner = new NiceSpinner(getContext());
        reset(spinner, hint);
        spinner.setPadding(8, 16, 8, 16);
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    private void reset(NiceSpinner spinner, String hint) {
        spinner.setText("");
        spinner.setHint(hint);
    }

    private static synchronized JSONArray loadProvinces(Context context) {
        if (provinces == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.address);
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                // The "\\A" delimiter makes the Scanner return the whole stream as one token,
                // which is then parsed as a single array.
                provinces = new JSONArray(scanner.useDelimiter("\\A").next());
            } catch (Exception e) {
                e.printStackTrace();
                // On any read or parse failure an empty array is cached, so the province list
                // stays empty and later calls do not retry.
                provinces = new JSONArray();
            }
        }
        return provinces;
    }

    /**
     * key为空时数组本身就是名称
     */
    private static List<String> names(JSONArray array, String key) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // With a null key each element is taken as a string; otherwise each element is an
            // object and its key field is read.
            list.add(key == null ? array.optString(i) : array.optJSONObject(i).optString(key));
        }
        return list;
    }

    /**
     * 按名称依次选中省、市、区，找不到的一级及其下级保持未选
     */
    public void setAddress(String province, String city, String area) {
        pick(spProvince, province);
        pick(spCity, city);
        pick(spArea, area);
    }

    private void pick(NiceSpinner spinner, String name) {
        // Matches by exact string equality. A null or unknown name gives -1 and leaves that
        // spinner and its lower levels as they were.
        int index = spinner.getDataList().indexOf(name);
        if (index >= 0) {
            spinner.select(index);
        }
    }

    /**
     * Returns the displayed text, which reset sets to "", so an unpicked level yields an empty
     * string.
     */
    public String getProvince() {
        return spProvince.getText();
    }

    public String getCity() {
        return spCity.getText();
    }

    public String getArea() {
        return spArea.getText();
    }
}
