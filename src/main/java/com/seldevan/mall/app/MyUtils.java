/*
 * Static helpers for the mall app, layered on the common MyUtils. Input checks show a toast and
 * return false for a bad account or password. Money is handled as int or long counts of
 * hundredths: getIntValue turns typed text into that form and getRealValue turns it back into
 * text. Dates and times are formatted in the device's default zone, and the phone and dialog
 * helpers need an Android Context. No state is kept between calls, and every formatter builds its
 * own SimpleDateFormat.
 */
package com.seldevan.mall.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bianbiangou.mall.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MyUtils extends com.seldevan.common.util.MyUtils {

	/**
	 * Whitespace counts as content here, while notEmpty trims first, so a string of spaces is not
	 * empty for isEmpty but is empty for notEmpty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	public static boolean notEmpty(String str) {
		return str!=null && str.trim().length() > 0;
	}

	/**
	 * Accepts lengths from 6 to 15 inclusive. Each rejection shows its own toast, so callers only
	 * need the boolean.
	 */
	public static boolean checkUsername(Context context, String username) {
		boolean checked = false;
		if (isEmpty(username)) {
			Toast.makeText(context, R.string.t_account_null, Toast.LENGTH_SHORT).show();
		} else if (username.length() < 6 || username.length() > 15) {

			Toast.makeText(context, R.string.t_account_length_error, Toast.LENGTH_SHORT).show();
		} else {
			checked = true;
		}
		return checked;
	}

	/**
	 * Uses the same 6 to 15 range as checkUsername, but with separate too-short and too-long
	 * messages; the null message comes from the common module's resources.
	 */
	public static boolean checkPasswd(Context context, String passwd) {
		boolean checked = false;
		if (isEmpty(passwd)) {
			Toast.makeText(context, com.seldevan.common.R.string.t_passwd_null, Toast.LENGTH_SHORT).show();
		} else if (passwd.length() < 6) {

			Toast.makeText(context, R.string.t_passwd_short, Toast.LENGTH_SHORT).show();
		} else if (passwd.length() > 15) {

			Toast.makeText(context, R.string.t_passwd_too_long, Toast.LENGTH_SHORT).show();
		} else {
			checked = true;
		}
		return checked;
	}

  /**
   * Builds the server address from AppContext.config, then the wechat index path and the id, so id
   * 7 ends in ?C7#2. The StringBuilder itself is returned, typed as CharSequence.
   */
  public static CharSequence getLink(Long id) {
    StringBuilder link = new StringBuilder(AppContext.config.getIp())
        .append("/bbg/wechat/index.html?C")
        .append(id)
        .append("#2");
    return link;
  }

	/**
	 * Wraps the whole map as one JSON string under the single key data, so a map holding a=1
	 * becomes a map whose data value is the text {"a":1}.
	 */
	public static Map<String, Object> packPostData(Map<String, Object> map) {
		JSONObject jo = new JSONObject(map);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", jo.toString());
		return params;
	}

	/**
	 * Trailing zeros are stripped only when a dot appears after the first character, so 12.500
	 * becomes 12.5, 3.00 becomes 3 and 100 is left as it is. The lazy 0+? still removes every
	 * trailing zero because it is anchored to the end.
	 */
	public static String subZeroAndDot(String s){
		if(s.indexOf(".") > 0){
			s = s.replaceAll("0+?$", "");//去掉多余的0
			s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
		}
		return s;
	}

	/**
	 * Returns midnight at the start of the current day in the default time zone, as epoch
	 * milliseconds.
	 */
	public static long getTodayBegin() {
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTimeInMillis();
	}

	public static String getFormatDate(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(date);
	}

	public static String getFormatDate(long date) {
		return getFormatDate(new Date(date));
	}

	public static String getFormatDateNoTime(long date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(new Date(date));
	}

	public static String getFormatDateNoYear(long date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return simpleDateFormat.format(new Date(date));
	}

	public static String getFormatTime(Time time) {
		String formatTime = null;
		if (time != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
			formatTime = simpleDateFormat.format(time);
		}
		return formatTime;
	}

	/**
	 * A time of zero or less gives null, the same result as a null Time.
	 */
	public static String getFormatTime(long time) {
		return time <= 0 ? null : getFormatTime(new Time(time));
	}

	/**
	 * Pads each part to two digits, so (9, 5) gives 09:05.
	 */
	public static StringBuilder getFormatTime(int hourOfDay, int minute) {
		StringBuilder time = new StringBuilder();
		if (hourOfDay < 10) {
			time.append("0");
		}
		time.append(hourOfDay).append(":");
		if (minute < 10) {
			time.append("0");
		}
		time.append(minute);
		return time;
	}

	/**
	 * index counts the dot plus the digits after it in Float.toString. For 1.5 it is 2, so a 0 is
	 * appended to give 1.50; 1.25 gives 3 and is kept. 1.256 gives 4 and recurses on
	 * (int)(125.6)/100f = 1.25, so extra digits are cut, not rounded.
	 */
	public static StringBuilder parseDot2(float s) {
		String tmp = Float.toString(s);
		int index = tmp.length() - tmp.indexOf('.');
		StringBuilder rs = new StringBuilder();
		if (index == 3) {
			rs.append(tmp);
		} else if (index < 3) {
			rs.append(tmp).append("0");
		} else {
			rs = parseDot2((int) (s * 100) / 100f);
		}
		return rs;
	}

	public static void showRealValue(TextView tv, int value) {
		tv.setText(getRealValue(value));
	}

	public static void showRealValue(TextView tv, Integer value) {
		tv.setText(getRealValue(value));
	}

	public static Integer getIntValue(EditText et) {
		String s = et.getText().toString().trim();
		return getIntValue(s);
	}

	/**
	 * Reads text as a decimal amount and returns it in rounded hundredths, so 12.34 becomes 1234.
	 * An empty string gives null, and other non-numeric text throws NumberFormatException from
	 * Float.parseFloat.
	 */
	public static Integer getIntValue(String tmp) {
		return tmp.equals("") ? null : Math.round(Float.parseFloat(tmp) * 100);
	}

	/**
	 * Turns hundredths into decimal text without trailing zeros: 5 gives 0.05, 50 gives 0.5, 1200
	 * gives 12, 1230 gives 12.3, 1234 gives 12.34, and -5 gives -0.05 through the negation branch.
	 */
	public static String getRealValue(int value) {
		String s;
		if (value == 0) {
			s = "0";
		} else if (value < 0) {
			s = "-" + getRealValue(0 - value);
		} else if (value < 10) {
			s = "0.0" + value;
		} else if (value < 100) {
			int sub = value%10;
			s = sub == 0 ? "0." + value/10 : "0." + value;
		} else {
			String rs = Integer.toString(value);
			s = rs.endsWith("00") ? rs.substring(0, rs.length() - 2) :
				rs.endsWith("0") ? new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").append(rs.substring(rs.length() - 2, rs.length() - 1)).toString() :
					new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").append(rs.substring(rs.length() - 2)).toString();

		}
		return s;
	}

	/**
	 * Null and negative values show as an empty string, so the negative branch of the int version
	 * is reached only through direct int calls.
	 */
	public static String getRealValue(Integer value) {
		return value != null && value > -1 ? getRealValue(value.intValue()) : "";
	}

	@Deprecated
	public static String parse(float s) {
		String sTemp = "" + s;
		if (sTemp.endsWith(".0")) {
			sTemp = sTemp.replace(".0", "");
		}
		return sTemp;
	}

	/**
	 * Follows the same rules as the int version, for long amounts.
	 */
	public static String getRealValue(long value) {
    String s;
    if (value == 0) {
      s = "0";
    } else if (value < 0) {
      s = "-" + getRealValue(0 - value);
    } else if (value < 10) {
      s = "0.0" + value;
    } else if (value < 100) {
      long sub = value%10;
      s = sub == 0 ? "0." + value/10 : "0." + value;
    } else {
      String rs = Long.toString(value);
      s = rs.endsWith("00") ? rs.substring(0, rs.length() - 2) :
        rs.endsWith("0") ? new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").append(rs.substring(rs.length() - 2, rs.length() - 1)).toString() :
          new StringBuilder(rs.substring(0, rs.length() - 2)).append(".").append(rs.substring(rs.length() - 2)).toString();

    }
    return s;
  }

	/**
	 * Drops a trailing .0, so 3.0 gives 3.
	 */
	public static String parse(double s) {
		String sTemp = "" + s;
		if (sTemp.endsWith(".0")) {
			sTemp = sTemp.replace(".0", "");
		}
		return sTemp;
	}

	/**
	 * Needs an Activity as the context for the permission request. When CALL_PHONE is not granted,
	 * it asks for it with request code 23 and shows a toast but places no call, so the user must
	 * trigger the call again after granting. With the permission, ACTION_CALL starts the call
	 * directly.
	 */
	public static void call(Context context, String tel) {
		if (tel == null) {
			Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT).show();
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 23);
			Toast.makeText(context, com.seldevan.common.R.string.t_tel_permission, Toast.LENGTH_LONG).show();
		} else {
			Uri uri = Uri.parse("tel:" + tel);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(uri);
			context.startActivity(intent);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no permission check is made
	 * here.
	 */
	public static void dial(Context context, String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		context.startActivity(intent);
	}

	/**
	 * An alert with the message followed by the link, a cancel button and a copy button that puts
	 * the link on the clipboard.
	 */
	public static void showDialogCopyLink(final Context context, int msgRes, final CharSequence link) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_alert)
				.setMessage(new StringBuilder(context.getString(msgRes)).append(link))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.seldevan.common.R.string.copy,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// copy is inherited from the common MyUtils base class.
								copy(context, link);
							}

						}).create().show();
	}

	/**
	 * Rounds half up at one decimal, then drops a trailing .0, so 1.25 gives 1.3 and 2.04 gives
	 * 2.0 and then 2.
	 */
	public static String round1(float num) {
		float result = Math.round(num * 10f)/10f;
		return parse(result);
	}

	public static String round2(float num) {
		float result = Math.round(num * 100f)/100f;
		return parse(result);
	}

	public static String round2(double num) {
		double result = Math.round(num * 100)/100d;
		return parse(result);
	}

  /**
   * Returns the float itself rather than text, unlike round1 and round2.
   */
  public static float round3(float num) {
    return Math.round(num * 1000f)/1000f;
  }

  /**
   * Sets the dialog's only OnShowListener, replacing any earlier one. Call it before show so the
   * keyboard toggle runs when the dialog appears.
   */
  public static void showSoftInputWhenShowDailog(final Context mContext, final AlertDialog dialog) {
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    });
  }

}
