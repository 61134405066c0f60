/*
 * Full-screen dialog where the user picks a date and a time, with labels above the pickers showing
 * the current choice in readable form. onCreateView inflates the layout and configures the window.
 * It then runs initComponents, setUpTheme, prepareViews and setOnClickListners in that order,
 * since the later steps use the views the first one finds. Done merges both pickers into one
 * Calendar and hands it to mCallback, while Cancel and a touch outside close the dialog without a
 * callback.
 */
package com.ixrovex.android.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.ixrovex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SimpleDateTimePickerFragment extends DialogFragment{
	
	private View view;
	private Button btnDone, btnCancel;
	/**
	 * Done calls this without a null check, so it must be assigned before the user can press Done.
	 */
	OnSimpleDateTimePickerResponseListener mCallback;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private TextView txt_datetime_time,txt_datetime_date;
	private LinearLayout lnr_datetime_picker_buttons;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			view = inflater.inflate(R.layout.simple_date_time_picker,
					container, false);
		getDialog().setCanceledOnTouchOutside(true);
		// Removes the title bar; window features have to be requested before content is added,
		// which for a DialogFragment happens after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Stretches the dialog window to fill the screen in both directions.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT );
		initComponents();
		setUpTheme();
		prepareViews();
		setOnClickListners();
		return view;
	}
	protected void initComponents() {
		btnCancel = (Button) view.findViewById(R.id.btn_datetime_picker_cancel);
		btnDone = (Button) view.findViewById(R.id.btn_datetime_picker_done);
		timePicker = (TimePicker)view.findViewById(R.id.datetime_time_picker_simple);
		datePicker = (DatePicker)view.findViewById(R.id.datetime_date_picker_simple);
		txt_datetime_date = (TextView)view.findViewById(R.id.txt_datetime_date_picker);
		txt_datetime_time = (TextView)view.findViewById(R.id.txt_datetime_time_picker);
		lnr_datetime_picker_buttons = (LinearLayout)view.findViewById(R.id.lnr_datetime_picker_buttons);
		
	}

	
	protected void prepareViews() {

		// Both labels start from the current moment, and the date picker opens on today.
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// Gives the weekday name, then day, abbreviated month and year separated by slashes, with
		// US names whatever the device locale.
		final SimpleDateFormat dateFormet = new SimpleDateFormat(
				"EEEE, dd/MMM/yyyy", Locale.US);
		String date = dateFormet.format(currentDate);
		txt_datetime_date.setText(date);
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// A fresh Calendar keeps the current time of day; only the date fields
						// change, which is all this label shows.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						String dateOfSSelectedDate = dateFormet.format(cal
								.getTime());

						txt_datetime_date.setText(dateOfSSelectedDate);

					}
				});

		// 12-hour clock with AM/PM; for example, 14:05 shows as 02:05 PM.
		final SimpleDateFormat timeFormet = new SimpleDateFormat(
				"hh:mm a", Locale.US);
		String time = timeFormet.format(currentDate);
		txt_datetime_time.setText(time);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker timePicker,
							int hour, int min) {

						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, min);
						String selectedTime = timeFormet.format(cal
								.getTime());
						txt_datetime_time.setText(selectedTime);

					}
				});

		// API 11 and above get white backgrounds; older releases get black with a dark gray button
		// bar.
		if (Build.VERSION.SDK_INT >= 11) {
			view.setBackgroundColor(Color.WHITE);
			lnr_datetime_picker_buttons.setBackgroundColor(Color.WHITE);
		} else {
			view.setBackgroundColor(Color.BLACK);
			lnr_datetime_picker_buttons.setBackgroundColor(Color.DKGRAY);
		}
	}
	
	protected void setOnClickListners() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts from now, so seconds and milliseconds are those of the moment Done is
				// pressed.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
				cal.set(Calendar.MONTH,datePicker.getMonth());
				cal.set(Calendar.YEAR,datePicker.getYear());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				// Example: a picked hour of 14 sets AM_PM to PM before HOUR_OF_DAY is set to 14
				// below.
				if(timePicker.getCurrentHour() >= 12){
					cal.set(Calendar.AM_PM, Calendar.PM);
				}	
				else{
					cal.set(Calendar.AM_PM, Calendar.AM);
				}
				// Set after AM_PM, so that the picked hour of day, not the current 12-hour
				// value, decides the hour.
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());

				mCallback.OnSimpleDateTimePickerDoneButtonClick(cal);
				
				// The dialog closes only after the callback returns.
				getDialog().dismiss();
			}
		});
	}
	
	protected void setUpTheme() {
		
	}

	public interface OnSimpleDateTimePickerResponseListener {

		public void OnSimpleDateTimePickerDoneButtonClick(Calendar cal);
	}
	
	

}
