/*
 * Date-time picker made of five WheelViews whose indexes map directly to values. The year index
 * points into years, the month index is 0 to 11, the day index is 0-based, and the hour and minute
 * indexes equal their values. updateDays rebuilds the day wheel from the chosen year and month,
 * both in onCreate and from a listener on those two wheels. OK formats the five indexes into the
 * result string; cancel returns RESULT_CANCELED.
 */
package com.bratanor.edusun.publicmodule.wheel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮选择日期时间：年、月、日、时、分。确定后以"datetime"返回"yyyy-MM-dd HH:mm"格式的字符串。
 *
 */
public class WheelMainActivity extends BaseActivity implements View.OnClickListener {

	private WheelView wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute;
	private String[] years;	// 去年、今年、明年

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_main);

		wheelYear = (WheelView) findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) findViewById(R.id.wheel_month);
		wheelDay = (WheelView) findViewById(R.id.wheel_day);
		wheelHour = (WheelView) findViewById(R.id.wheel_hour);
		wheelMinute = (WheelView) findViewById(R.id.wheel_minute);
		Button btnOk = (Button) findViewById(R.id.wheel_btn_ok);
		Button btnCancel = (Button) findViewById(R.id.wheel_btn_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 默认选中当前时间
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		years = new String[] { String.valueOf(year - 1), String.valueOf(year), String.valueOf(year + 1) };
		wheelYear.setAdapter(new ArrayWheelAdapter<String>(years));
		// Index 1 is the current year in the three-entry array.
		wheelYear.setCurrentItem(1);
		wheelMonth.setAdapter(new ArrayWheelAdapter<String>(numbers(1, 12)));
		// Calendar.MONTH is 0-based, which matches the month wheel's index.
		wheelMonth.setCurrentItem(now.get(Calendar.MONTH));
		// The day adapter must exist before setCurrentItem, which does nothing while the wheel has
		// no items.
		updateDays();
		wheelDay.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
		wheelHour.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 23)));
		wheelHour.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
		wheelMinute.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 59)));
		wheelMinute.setCurrentItem(now.get(Calendar.MINUTE));

		// 年、月变化时，日的个数跟着变（如2月28或29天）
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Listeners are added after the defaults are set, so setting the defaults does not call
		// updateDays again.
		wheelYear.addChangingListener(dateListener);
		wheelMonth.addChangingListener(dateListener);
	}

	/**
	 * 两位数字的字符串数组，如numbers(1, 3)为{"01","02","03"}
	 */
	private static String[] numbers(int from, int to) {
		String[] array = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			array[i - from] = String.format(Locale.US, "%02d", i);
		}
		return array;
	}

	/**
	 * 按选中的年月重设日的选项，原来的日超出时取当月最后一天
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time fields, so only the year and month decide the month's
		// length.
		c.set(Calendar.YEAR, Integer.parseInt(years[wheelYear.getCurrentItem()]));
		c.set(Calendar.MONTH, wheelMonth.getCurrentItem());
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The clamp happens inside WheelView.setAdapter and does not notify listeners. For
		// example, day index 30 in a 31-day month becomes 29 when a 30-day month is chosen.
		wheelDay.setAdapter(new ArrayWheelAdapter<String>(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_btn_ok:
			// Month and day indexes are 0-based, hence +1; hour and minute indexes already equal
			// their values. For example, month index 2 and day index 4 give "-03-05".
			String datetime = String.format(Locale.US, "%s-%02d-%02d %02d:%02d", years[wheelYear.getCurrentItem()],
					wheelMonth.getCurrentItem() + 1, wheelDay.getCurrentItem() + 1, wheelHour.getCurrentItem(),
					wheelMinute.getCurrentItem());
			Intent data = new Intent();
			data.putExtra("datetime", datetime);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.wheel_btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
