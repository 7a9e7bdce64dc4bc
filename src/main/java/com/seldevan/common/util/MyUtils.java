/*
 * Stateless helpers shared by the screens: money and day-code formatting, a phone-number check,
 * clipboard copy, a password dialog, restarting at the login screen and error logging.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common helpers. Money is in hundredths; a day code is the date as the number yyyyMMdd.
 */
public class MyUtils {

    public static boolean and(int value, int flag) {
        // True when value and flag share any bit: and(6, 3) is true, since 6 & 3 is 2.
        return (value & flag) != 0;
    }

    /**
     * 1250 gives "¥12.5", -50 gives "-¥0.5".
     */
    public static String getMoneyWithLabel(int money) {
        // The sign is removed before formatting, so the minus goes in front of the label.
        return money < 0 ? "-¥" + getMoneyNum(-money) : "¥" + getMoneyNum(money);
    }

    /**
     * 1250 gives "12.5", 1200 gives "12".
     */
    public static String getMoneyNum(int money) {
        // valueOf(money, 2) reads 1250 as 12.50; stripTrailingZeros turns 1000 into 1E+1, which
        // toPlainString writes as "10".
        return BigDecimal.valueOf(money, 2).stripTrailingZeros().toPlainString();
    }

    public static int getDay(Calendar cal) {
        // Calendar.MONTH counts from 0, hence the +1: a 0-based month 2 and day 5 add 305 to year
        // times 10000.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static void setCalendar(Calendar cal, int day) {
        // Splits the code back into year, month minus 1 (for Calendar) and day; other fields such
        // as the time of day are left unchanged.
        cal.set(day / 10000, day / 100 % 100 - 1, day % 100);
    }

    public static String getDayFull(int day) {
        // Same split as setCalendar, passing a 0-based month that getDayText turns back to
        // 1-based.
        return getDayText(day / 10000, day / 100 % 100 - 1, day % 100);
    }

    /**
     * month0 counts from 0, as in Calendar. (2024, 0, 5) gives "2024-01-05".
     */
    public static String getDayText(int year, int month0, int dayOfMonth) {
        return String.format(Locale.US, "%d-%02d-%02d", year, month0 + 1, dayOfMonth);
    }

    /**
     * Toasts "<field> 不能为空".
     */
    public static void showToastNull(Context c, int fieldNameRes) {
        Toast.makeText(c, c.getString(fieldNameRes) + c.getString(R.string.util_t_null),
                Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return BbgApplication.getIns().getString(resId);
    }

    /**
     * The field's text without white space; "" when empty.
     */
    public static String getTextTelAndAccountInput(EditText et) {
        // Every white-space character is removed, inner ones included, so a number typed in groups
        // is joined.
        return et.getText().toString().replaceAll("\\s", "");
    }

    /**
     * Opens the login screen as a new task, so the app starts over.
     */
    public static void restart(Activity a) {
        // Unlike BbgConfigCommon.loginOut, this keeps the loaded login, so the login screen signs
        // in again at once when one is loaded.
        Intent it = new Intent(a, BbgApplication.getConfig().getActLogin());
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.startActivity(it);
        a.finish();
    }

    public static void copy(Context c, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null; only its text is set.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(c, R.string.util_t_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts three forms. The first is 11 characters matching the first pattern. The second is 12
     * characters, an area code and number joined by '-' as 3+8 or 4+7 digits. The third is 7 or 8
     * digits not starting with 0.
     */
    public static boolean isPhonenum(String contact) {
        boolean isNum = false;
        int len = contact.length();
        String[] s;
        if (contact.matches("[0,1][0-9]+") && len == 11) {
            isNum = true;
        } else if (contact.matches("[0][0-9]+[-]?[0-9]+") && len == 12) {
            s = contact.split("-");
            if (s.length == 2 && ((s[0].length() == 3 && s[1].length()==8) || (s[0].length() == 4 && s[1].length()==7))) {
                isNum = true;
            }
        } else if (contact.matches("[1-9][0-9]+") && contact.length() > 6 && contact.length() < 9) {
            isNum = true;
        }
        return isNum;
    }

    /**
     * Asks for the password; on confirm cb gets a JSONObject whose "passwd" is the text typed.
     */
    public static void showDialogPasswd(Activity a, final CallbackBbg cb) {
        final EditText et = new EditText(a);
        // Masks the typed characters.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(a).setTitle(R.string.util_dt_passwd).setView(et)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jo = new JSONObject();
                        try {
                            // The typed text is passed as entered, not trimmed.
                            jo.put("passwd", et.getText().toString());
                        } catch (JSONException e) {
                            // a String value is never refused
                        }
                        // Called only on confirm; cancel closes the dialog without calling cb.
                        cb.suc(jo);
                    }
                }).show();
    }

    public static void addBugInfo(Class<?> where, int code, String info) {
        Log.e(where.getSimpleName(), code + ": " + info);
    }

    /**
     * Expected time text, "HH:mm", with "MM-dd " in front when it is not on the order's day; null
     * when timeExpe is 0.
     */
    public static String getTimeExpe(long timeExpe, long orderTime) {
        // Any value of 0 or below means no expected time.
        if (timeExpe <= 0) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(orderTime);
        // The order's day is taken before cal moves to timeExpe; both use the default time zone.
        int dayOrder = getDay(cal);
        cal.setTimeInMillis(timeExpe);
        String time = String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));
        // Days are compared by day code, so a time just after midnight following the order's day
        // gets the month-day prefix.
        return getDay(cal) == dayOrder ? time : String.format(Locale.US, "%02d-%02d ",
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) + time;
    }
}
