/*
 * Shows an AlertDialog containing a DatePicker and a 24-hour TimePicker, seeded from a start
 * string, and writes the chosen date into an EditText. showDialog inflates the layout, calls
 * initPickers, builds and shows the dialog, and then forces one onDateChanged call so the title
 * and selectedDate start filled. Both picker listeners route to onDateChanged, which reads the
 * pickers directly. OK copies selectedDate into the target, and Cancel clears the target.
 */
package ai.garravex.seedtech.util;

import ai.garravex.seedtech.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框
 * 
 */
public class DatePickerHelper implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Activity activity;
	private AlertDialog dialog;
	/**
	 * Holds the last formatted pick as yyyy-MM-dd. This is what the OK button writes into the
	 * target.
	 */
	private String selectedDate;
	/**
	 * Used as the dialog's first title. A non-empty value must use the 年/月/日 form that
	 * parseCalendar reads.
	 */
	private String initialDate;

	public DatePickerHelper(Activity activity, String initialDate) {
		super();
		this.activity = activity;
		this.initialDate = initialDate;
	}

	// 日期控件
	public void initPickers(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();

		// For a null or empty start, the calendar stays at the current time. Otherwise it is
		// parsed, and hour and minute still come from the current time because parseCalendar sets
		// only year, month and day.
		if (initialDate == null || "".equals(initialDate)) {
			initialDate = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			calendar = parseCalendar(initialDate);
		}
		// Passing this as the listener means every date change calls onDateChanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public AlertDialog showDialog(final EditText target) {
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout dateTimeLayout = (LinearLayout) inflater.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		initPickers(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity).setTitle(initialDate).setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								target.setText(selectedDate);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消按钮
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								target.setText("");

							}
						}).show();

		// onDateChanged ignores its arguments, so null and zeros just trigger a recompute from the
		// pickers. This call must come after show() has assigned dialog, because onDateChanged
		// sets the dialog title.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	// 当TimePicker改变的时候
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	// 当DatePicker改变年月日的时候
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Every value is taken from the pickers rather than from the parameters, so the result is
		// the same whichever picker fired. Only the date reaches selectedDate, because the
		// yyyy-MM-dd pattern drops the hour and minute set on the calendar.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		dialog.setTitle(selectedDate);
	}

	// 解析字符串到日期

	private Calendar parseCalendar(String initialDate) {
		// For input "Y年M月D日 ...", before is "Y年M月D", year is "Y", month is "M" and day is "D".
		// With M equal to 3, Calendar receives 2, since its months start at 0. Input lacking any
		// of these characters leaves an empty part, and Integer.valueOf then throws
		// NumberFormatException.
		Calendar c = Calendar.getInstance();
		String before = splitAtDelimiter(initialDate, "日", "index", "front");
		String after = splitAtDelimiter(initialDate, "日", "index", "back");
		String year = splitAtDelimiter(before, "年", "index", "front");
		String afterYear = splitAtDelimiter(before, "年", "index", "back");
		String month = splitAtDelimiter(afterYear, "月", "index", "front");
		String day = splitAtDelimiter(afterYear, "月", "index", "back");
		c.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1, Integer.valueOf(day.trim()));

		return c;
	}

	/**
	 * 给定字符串和链接字符串，按照给定字符串的位置向前向后截取字符串
	 */
	public static String splitAtDelimiter(String source, String delimiter, String position, String type) {
		// Returns "" when the delimiter is absent. A position of "index" uses the first occurrence
		// and any other value the last; a type of "front" keeps the text before it and any other
		// value the text after. The +1 skips exactly one character, so the delimiter is taken to
		// be one character long. For example, ("a-b-c", "-", "last", "front") gives "a-b".
		String result = "";
		int delimiterIndex;
		if (position.equalsIgnoreCase("index")) {
			delimiterIndex = source.indexOf(delimiter);
		} else {
			delimiterIndex = source.lastIndexOf(delimiter);
		}
		if (type.equalsIgnoreCase("front")) {
			if (delimiterIndex != -1) {
				result = source.substring(0, delimiterIndex);
			}
		} else if (delimiterIndex != -1) {
			result = source.substring(delimiterIndex + 1, source.length());
		}

		return result;

	}
}
