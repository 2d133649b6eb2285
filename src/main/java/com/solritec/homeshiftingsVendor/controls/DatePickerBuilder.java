/*
 * Dialog fragment that shows a light-themed DatePickerDialog seeded from a Calendar and passes the
 * chosen date to an optional listener. The Context constructors build the dialog at once, so
 * setMinDate, setMaxDate and setDate act on it right away. With the no-arg constructor the dialog
 * is built only in onCreateDialog, and a min or max set before then is dropped.
 */
package com.solritec.homeshiftingsVendor.controls;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The fragment system recreates fragments through the no-arg constructor, so after recreation the
 * calendar resets to now and every setter must be applied again.
 */
@SuppressLint("ValidFragment")
public class DatePickerBuilder extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
  private Calendar                             calendar;
  private DatePickerDialog                     dialog;
  private DatePickerDialog.OnDateSetListener   dateSetListener   = null;
  private String                               title             = "Pick a date.";

  public DatePickerBuilder()
  {
    calendar = Calendar.getInstance();
  }

  public DatePickerBuilder(Context context)
  {
    calendar = Calendar.getInstance();
    createDialog(context);
  }

  public DatePickerBuilder(Context context, Calendar calendar)
  {
    this.calendar = calendar;
    createDialog(context);
  }

  private void createDialog(Context context)
  {
    // Calendar months are zero-based, as DatePickerDialog expects, so they pass through unchanged.
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    dialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
  }

  public void setMinDate(long date)
  {
    // the picker holds its day at midnight: a minimum later on that same day makes DatePicker throw
    Calendar day = Calendar.getInstance();
    day.setTimeInMillis(date);
    // For example, 15:30 on the 5th becomes 00:00:00 on the 5th in the default time zone.
    day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    // The six-argument set leaves milliseconds untouched, so they are zeroed separately.
    day.set(Calendar.MILLISECOND, 0);
    if (dialog != null) dialog.getDatePicker().setMinDate(day.getTimeInMillis());
  }

  public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener)
  {
    dateSetListener = listener;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setMaxDate(long date)
  {
    if (dialog != null) dialog.getDatePicker().setMaxDate(date);
  }

  public void setDate(long date)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);
    // Needs an existing dialog, so call this after a Context constructor or after onCreateDialog.
    dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    TextView v = new TextView(getActivity());

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    v.setLayoutParams(params);

    v.setPadding(10, 10, 10, 10);

    v.setGravity(Gravity.CENTER);

    v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    v.setText(title);
    v.setTextColor(Color.parseColor("#ff0000"));
    v.setBackgroundColor(Color.parseColor("#FFD2DAA7"));

    // On the no-arg path, builds the dialog now from the activity and the calendar's date.
    if (dialog == null) createDialog(getActivity());
    dialog.setTitle(title);

    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
  {
    // Without a listener the picked date is discarded.
    if (dateSetListener != null)
    {
      dateSetListener.onDateSet(view, year, month, dayOfMonth);
    }
  }

}
