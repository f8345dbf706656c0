/*
 * Shows a dialog with two wheels for choosing a province and one of its cities, read from the
 * location_code.txt asset. Each show() parses the whole JSON array into cityList again, preselects
 * the entry whose city_code matches cityCode (110000 when unset) and fills both wheels. Picking a
 * province swaps the city wheel's data. Any selection updates the title, the stored province and
 * city names, and cityCode. Confirm passes those three values to the DialogCallback and then
 * dismisses; cancel only dismisses.
 */
package com.zaltatro.android.ringtone.widget.citypicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONReader;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.CityInfo;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends Dialog implements WheelPicker.OnItemSelectedListener {

    /**
     * Rebuilt on every show(). It is the province wheel's data and the source of each province's
     * city list.
     */
    private final ArrayList<CityInfo> cityList = new ArrayList<>();

    private final WheelPicker provincePicker;
    private final WheelPicker cityPicker;


    /**
     * 0 means unset, and show() then uses 110000. Each wheel selection updates it, so reopening
     * the dialog reselects the last choice.
     */
    private int cityCode = 0;

    /**
     * Set only through updateSelection. They stay null until show() finds a matching code or a
     * wheel moves, so confirming before that sends null names.
     */
    private String province;
    private String city;

    DialogCallback callback;

    public CityPickerDialog(Context context, DialogCallback callback) {
        super(context, R.style.dialogStyle);
        setCallback(callback);
        @SuppressLint("InflateParams") View contentView = View.inflate(context, R.layout.dialog_wheel_city_all, null);
        // The content width is 82% of the screen width held in AppInfo.
        setContentView(contentView, new ViewGroup.LayoutParams((int) (AppInfo.screenWidth * 0.82f), ViewGroup.LayoutParams.WRAP_CONTENT));

        provincePicker = findViewById(R.id.dialog_wheel_left);

        titleView = findViewById(R.id.dialog_title);
        titleView.setVisibility(View.VISIBLE);
        provincePicker.setOnItemSelectedListener(this);
        provincePicker.setItemTextSize(ScreenUtils.scaleSize(context, 18.0f));
        provincePicker.setSelectedItemTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
        provincePicker.setItemTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark_gray_three));

        cityPicker = findViewById(R.id.dialog_wheel_right);
        cityPicker.setOnItemSelectedListener(this);
        cityPicker.setItemTextSize(ScreenUtils.scaleSize(context, 18.0f));
        cityPicker.setSelectedItemTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
        cityPicker.setItemTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark_gray_three));

        provincePicker.setVisibleItemCount(2);
        provincePicker.setAtmospheric(true);
        cityPicker.setVisibleItemCount(2);
        cityPicker.setAtmospheric(true);

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is sent to the callback before the dialog is dismissed.
                submitSelection();
                dismiss();
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        try {
            // The asset is read as a stream with one CityInfo object per array element.
            JSONReader reader = new JSONReader(new InputStreamReader(getContext().getAssets().open("location_code.txt")));
            reader.startArray();

            if (cityCode == 0) {
                cityCode = 110000;
            }
            boolean has = false;
            int currentCityIndex = 0;
            int currentProvinceIndex = 0;
            cityList.clear();
            while (reader.hasNext()) {
                CityInfo code = reader.readObject(CityInfo.class);
                // A province is searched only while no match has been found and province_code * 10
                // - cityCode is below 1000. Any result under 1000 passes, including negative ones;
                // for example, 11000 with cityCode 110000 gives 0. Inside the province, the first
                // city whose code equals cityCode fixes both wheel indexes.
                if (!has && code.province_code * 10 - cityCode < 1000) {
                    List<CityInfo.Cities> cities = code.cities;
                    for (int i = 0; i < cities.size(); i++) {
                        CityInfo.Cities city = cities.get(i);
                        if (city.city_code == cityCode) {
                            currentCityIndex = i;
                            // cityList.size() taken before the add below is this province's index.
                            currentProvinceIndex = cityList.size();
                            //直辖市
                            if (cities.size() == 1) {
                                // A province with exactly one city uses that city's name for both
                                // parts of the selection.
                                updateSelection(city.city, city.city);
                            } else {
                                updateSelection(code.province, city.city);
                            }
                            has = true;
                            break;
                        }
                    }
                }
                // Every province is added, matched or not, so list indexes line up with wheel
                // positions.
                cityList.add(code);
            }

            reader.endArray();
            reader.close();

            provincePicker.setData(cityList);
            provincePicker.setSelectedItemPosition(currentProvinceIndex);

            // With no match, both indexes stay 0, so the first province and its first city are
            // shown while the title and stored names are left unchanged.
            cityPicker.setData(cityList.get(currentProvinceIndex).cities);
            cityPicker.setSelectedItemPosition(currentCityIndex);
        } catch (IOException e) {
            // Asset and parsing failures are only printed, and the wheels keep whatever data they
            // had before.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCityCode(int code) {
        this.cityCode = code;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Only a province change swaps the city wheel's data. The current selection is then read
        // back by position from each wheel.
        if (picker.getId() == R.id.dialog_wheel_left) {
            cityPicker.setData(((CityInfo) data).cities);
        }
        CityInfo selectedProvince = (CityInfo) provincePicker.getData().get(provincePicker.getCurrentItemPosition());
        CityInfo.Cities selectedCity = ((CityInfo.Cities) cityPicker.getData().get(cityPicker.getCurrentItemPosition()));
        if (selectedProvince != null && selectedProvince.cities != null && selectedProvince.cities.size() == 1) {
            updateSelection(selectedCity.city, selectedCity.city);
        } else {
            updateSelection(selectedProvince.province, selectedCity.city);
        }
        // Stored so the next show() reselects this city.
        cityCode = selectedCity.city_code;
    }

    private void updateSelection(String province, String city) {
        // For a single-city province both arguments are the city name, so the title repeats it.
        setTitle(province + "" + city);
        this.province = province;
        this.city = city;
    }

    TextView titleView;

    private void setTitle(String title) {
        titleView.setText(title);
    }

    protected void submitSelection() {
        // The callback receives the names from updateSelection and the current cityCode; nothing
        // is sent when no callback is set.
        if (this.callback != null) {
            this.callback.onSelect(this.province, this.city, this.cityCode);
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

}
