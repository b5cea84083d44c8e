/*
 * Date question shown as a read-only, centred field whose touch opens a DatePickerDialog with
 * spinners only. addAnswerGui builds the field and dialog once, and later calls only re-attach the
 * same layout. bind must come after it: bind loads the stored answer, or today, into
 * year/month/day and the picker, and caps the picker at the end of today. The OK button checks the
 * date against open hours, and the date listener writes the answer. The listener, bind and save
 * share year, month and day; save writes them only while modified is set.
 */
package rux.bom.qtn;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.QtnData;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;

public class DateQtn extends QtnGui 
{
	/**
	 * Created once in addAnswerGui; bind sets its date and maximum, so bind needs addAnswerGui to
	 * have run first.
	 */
	DatePickerDialog datePicker;
	RelativeLayout rLayout;
	EditText edit;
	/**
	 * Refreshed on every addAnswerGui call; the minimum date, the maximum date and the
	 * today/yesterday labels are all measured from it.
	 */
	Date todayDate;
	/**
	 * Last accepted date with Calendar's 0-based month, so 5 March is month 2; year and day of 0
	 * mean nothing has been accepted yet.
	 */
	int year, month, day;
	/**
	 * Read by the dismiss override; stays true after a valid OK and goes false again after an
	 * invalid one.
	 */
	boolean allowDismiss = false;
	
	public DateQtn(QtnData data) {
		super(data);
	}

	@Override
	protected void addAnswerGui(final LinearLayout layout) {
		todayDate = Util.getCurrentTime();
		if (!created)
		{
			// define listener
			final android.app.DatePickerDialog.OnDateSetListener listener = new android.app.DatePickerDialog.OnDateSetListener ()
			{
				public void onDateSet(DatePicker datePicker, int y, int m, int d)
				{
					// cal is midnight of the chosen day, while the minimum keeps a time of day, so
					// the minimum is shifted back one day: with a minimum of 10:00 on the 5th,
					// choosing the 5th gives 00:00, which is not before 10:00 on the 4th and is
					// accepted.
					Calendar cal = new GregorianCalendar(y, m, d);
					// On Lollipop a date outside the allowed range can still be chosen,
					// so the range is checked here and the selection rolled back.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP &&
							(cal.getTime().before(new Date(datePicker.getMinDate() - DateUtils.DAY_IN_MILLIS))
									|| cal.getTime().after(new Date(datePicker.getMaxDate())))) // out of range, roll back to the prev section date
					{
						Toast.makeText(datePicker.getContext(), MLHelper.get("errorNoSelectionBody"), Toast.LENGTH_SHORT).show();
						Calendar selected_cal = new GregorianCalendar();
						// With no accepted date yet, the picker is reset to todayDate instead.
						if (year != 0 && day != 0) selected_cal = new GregorianCalendar(year, month, day);
						else selected_cal.setTime(todayDate);
						datePicker.updateDate(selected_cal.get(Calendar.YEAR), selected_cal.get(Calendar.MONTH), selected_cal.get(Calendar.DAY_OF_MONTH));
					}
					else {
						// within the section date
						year = y; month = m; day = d;
						// The answer is written immediately, not only in save, and the field shows
						// the date in human format.
						setAnswered(true);
						data.setAnswer("date", cal.getTime());
						onChange();
						edit.setText(Util.DATE_HUMAN_FORMAT.format(cal.getTime()));
					}
				}
			};

			// define date picker dialog
			datePicker = new DatePickerDialog(layout.getContext(), listener, year, month, day) {
				@Override
				public void dismiss() {
					// Keeps the dialog open unless the OK handler has allowed the close.
					if(allowDismiss) {
						super.dismiss();
					}
				}
				@Override
				public void onDateChanged(DatePicker view, int y, int m, int d){
					super.onDateChanged(view, y, m, d);

					if(data.getUseOpenHour()) {
						this.setTitle(MLHelper.get("openHourMsg"));
					} else {
						setTitle("");
					}
				}
			};

			// The positive button is replaced so that the open-hours check can reject a date and
			// keep the dialog open.
			datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, MLHelper.get("ok"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					DatePicker dp = datePicker.getDatePicker();
					int y = datePicker.getDatePicker().getYear();
					int m = datePicker.getDatePicker().getMonth();
					int d = datePicker.getDatePicker().getDayOfMonth();
					Calendar cal = new GregorianCalendar(y, m, d);

					if (data.getUseOpenHour()) {

						// Check valid date, if true -> run onDateSet
						if (checkValidDate(cal)) {
							// allowDismiss is set inside the click handler, so the dialog's own
							// dismiss after the click succeeds only for an accepted date.
							listener.onDateSet(dp, y, m, d);
							allowDismiss = true;
						}
						//if false -> toast openHourInvalid
						else {
							Toast toast = Toast.makeText(layout.getContext(), MLHelper.get("openHourInvalid"), Toast.LENGTH_SHORT);
							toast.show();
							// With allowDismiss false, the dismiss that follows the click does
							// nothing, and the user can pick another day.
							allowDismiss = false;
							}
					}
					else {
						listener.onDateSet(dp, y, m, d);
						allowDismiss = true;
					}
				}
			});
			// An empty label keeps the negative button hidden, since AlertDialog shows no button
			// whose text is empty.
			datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "", datePicker);

			// show only the spinners, not the calendar view
			datePicker.getDatePicker().setCalendarViewShown(false);
			// Blocks focus on the spinners' text fields, so values can only be changed by
			// scrolling, not typed.
			datePicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			rLayout = new RelativeLayout(layout.getContext());
			edit = new EditText(layout.getContext());
			edit.setTag("textAnswer");
			edit.setGravity(Gravity.CENTER);
			// Not focusable, so the field cannot be typed into; touching it only opens the dialog.
			edit.setFocusable(false);
			
			WindowManager wm = (WindowManager) layout.getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			int deviceWidth = displayMetrics.widthPixels;
			int deviceHeight = displayMetrics.heightPixels;
			//Calculate height and width as percentage of 
			//device dimensions to be used for various layout 
			int editWidth = (int)(deviceWidth * 0.7);
			// On a 1080 by 1920 display the field is 756 by 288 pixels.
			int editHeight = (int)(deviceHeight * 0.15);
			edit.setWidth(editWidth);
			edit.setHeight(editHeight);

			String hintText = "<i>" + MLHelper.get("selectadate") + "</i>";
			edit.setHint(Html.fromHtml(hintText)); // Hint when editText empty
			
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setCornerRadius(25);
			shape.setColor(Color.WHITE);
			
			//Red border around the edit field for client 78
			if (Global.ACTIVE_CLIENT.equals("78"))
					shape.setStroke(2, Color.parseColor("#B20E10"));

			//Below 16 (JellyBean) set the background with the deprecated method,
			//otherwise with the regular one
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				edit.setBackgroundDrawable(shape);
			}else 
				edit.setBackground(shape);
			edit.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.calendar_small, 0);
			edit.setPadding(0, 0, 10, 0);
			
			//Restrict the selectable dates to the QtnDef's date range (in days before today)
			String dateRange = data.getDateRange();
			if(dateRange != null && !dateRange.isEmpty())
				try {
					long noOfDaysLimit = Long.parseLong(dateRange);
					// dateRange counts days back from now: "7" sets the minimum to now minus 7
					// days, "0" to one second before now, which allows only today, a negative
					// number sets no minimum, and non-numeric text is only logged.
					if (noOfDaysLimit > 0){
						datePicker.getDatePicker().setMinDate(todayDate.getTime() - DateUtils.DAY_IN_MILLIS * noOfDaysLimit);
					} else if (noOfDaysLimit == 0) {
						datePicker.getDatePicker().setMinDate(todayDate.getTime() - DateUtils.SECOND_IN_MILLIS);
					}
				}catch (NumberFormatException nfe)
				{
					Log.d("DateQtn", "ERROR in parsing QtnDef's Date Range value. "+nfe.getMessage());
				}
			edit.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent motionEvent) 
				{
					datePicker.show();
					// Returns true to consume the event; show() runs on every touch event the
					// field receives, not only on a tap.
					return true;
				}
			});
			rLayout.addView(edit);
			// The holder is at least 30% of the display height, for example 576 pixels on a
			// 1920-pixel display, with the field centred in it.
			int layoutHeight = (int) (deviceHeight * 0.3);
			rLayout.setMinimumHeight(layoutHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			edit.setLayoutParams(params);


			created = true;
		}
		else 
		{
			// The reused holder must leave its old parent before it is added again, because a view
			// can have only one parent.
			removeParentViews(rLayout);
		}
		layout.setGravity(Gravity.CENTER);
		layout.addView(rLayout);
	}

	@Override
	public void bind() {
		Calendar c = Calendar.getInstance();
		c.setTime(todayDate);
		Date date;
		try {
			// An answer that is missing or cannot be parsed leaves c at todayDate, so the picker
			// opens on today.
			date = Util.DATE_DATABASE_FORMAT_ENGLISH.parse(data.getAnswer().getStringVal());
		}catch (Exception ex)
		{
			date = null;
			Log.d("Exception date", ex.getMessage());
		}
		if(date != null)
			c.setTimeInMillis(date.getTime());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		datePicker.updateDate(year, month, day);

		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(todayDate.getTime());
		Calendar maxDate = new GregorianCalendar();
		// The maximum is 23:59:59 on today's date, so any time today passes and tomorrow is
		// excluded.
		maxDate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
		datePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

		// The field text and answered state are set only for a stored answer, although the picker
		// was positioned above in either case.
		if (!data.getAnswer().isNull()) 
		{
			setAnswered(true);
			edit.setText(Util.DATE_HUMAN_FORMAT.format(c.getTime()));
		}
	}

	@Override
	public boolean save() {
		if (modified) 
		{
			setAnswered(true);
			// Stored as midnight of the chosen day, the same value the listener writes.
			data.setAnswer("date", new GregorianCalendar(year, month, day).getTime());
			modified = false;
			return true;
		}
		return false;
	}

	/**
	 * The day key is the US-English weekday abbreviation in lower case, for example "mon". The
	 * result is true when open hours are off, absent or have no entry for that day; otherwise
	 * SiteObject.checkOpen decides.
	 */
	public boolean checkValidDate(Calendar cal){
		if (data.getUseOpenHour()) {
			SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
			Date date = new Date(cal.getTimeInMillis());

			String day = sdf.format(date);
			OpenHours openHours = SiteObject.getOpenHours(Global.siteObject);
			if (openHours != null) {
				String dayValue = openHours.getOpenHour(day.toLowerCase());

				if (dayValue != null && !dayValue.isEmpty()){
					return SiteObject.checkOpen(dayValue);
				}
			}
		}
		return true;
	}

	/**
	 * Builds an HTML label: a bold today or yesterday when cal matches those days as dd-MM-yyyy
	 * strings, otherwise the full weekday name in the default locale, then ", " and the device's
	 * long date format. A Wednesday two days back gives "Wednesday, " plus the long date.
	 */
	public String displayDateMessage(Calendar cal){
		SimpleDateFormat sd = new SimpleDateFormat("EEEE");
		SimpleDateFormat sdd = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getLongDateFormat(qnrAct.getApplicationContext());
		Calendar currDate = new GregorianCalendar();
		currDate.setTime(todayDate);

		String msg = sd.format(cal.getTime());
		if (sdd.format(cal.getTime()).equals(sdd.format(currDate.getTime()))) {
			msg = "<b>"+MLHelper.get("today")+"</b>";
		} else {
			// currDate is moved back one day so that the second comparison tests for yesterday.
			currDate.add(Calendar.DATE, -1);
			if (sdd.format(cal.getTime()).equals(sdd.format(currDate.getTime()))) {
				msg = "<b>"+MLHelper.get("yesterday")+"</b>";
			}
		}
		msg += (", " + sdf.format(cal.getTime()));
		return msg;
	}

} // class DateQtn
