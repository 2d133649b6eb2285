package com.solritec.homeshiftings.ui.controls.date;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.solritec.homeshiftingsVendor.listeners.DateSelectListener;

import java.util.Calendar;

public class DatePickerFragment extends Fragment implements DatePicker.OnDateChangedListener {

    private static DateSelectListener dateSelectListener;
    private static DatePickerFragment shownPicker;

    public static void setOnDateSelectListener(DateSelectListener listener) {
        dateSelectListener = listener;
    }

    public static void show(DateSelectListener listener) {
        setOnDateSelectListener(listener);
        if (shownPicker != null) {
            shownPicker.getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (getArguments() != null) {
            calendar.set(getArguments().getInt("year"), getArguments().getInt("month"), getArguments().getInt("day"));
        }
        DatePicker picker = new DatePicker(getActivity());
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        shownPicker = this;
        return picker;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shownPicker = null;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(calendar);
        }
    }
}
