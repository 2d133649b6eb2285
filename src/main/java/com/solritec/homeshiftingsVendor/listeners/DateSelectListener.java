package com.solritec.homeshiftingsVendor.listeners;

import java.util.Calendar;

public interface DateSelectListener {
	void onDateSelected(Calendar calendar);
}
