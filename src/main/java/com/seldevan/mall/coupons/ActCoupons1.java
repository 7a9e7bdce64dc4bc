/*
 * Lists a mall's coupon rules and adds or edits them in a dialog. init binds the list at once when
 * _logic already holds rules; otherwise it loads them from mall/getCouponsRules, stores them in
 * _logic and then binds. A tap hands the row position to ActCouponsDetail. A long press, or the
 * title bar's right icon, opens the dialog. The dialog's text watchers and confirm handler share
 * the _moneyAll, _compensation and _num fields. Confirm checks the input and posts an add or a set
 * request, and the reply updates the list and redraws the adapter.
 */
package com.seldevan.mall.coupons;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 优惠券 */
public final class ActCoupons1 extends BaseActLv {
  private BeanMall _mall;
  private LogicCoupons _logic;

  private AdapterRule _adapterRule;
  private List<CouponsRuleDO1> _rules;

  /**
   * Dialog state shared by the two text watchers, the confirm checks and getRqMap: the total typed
   * in etAll, one coupon's compensation, and the count derived from them.
   */
  private int _moneyAll;
  private int _compensation;
  private int _num;

  public ActCoupons1() {
    _mall = BeanMall.getIns();
    _logic = LogicCoupons.getIns();
  }

  @Override
  protected void init() {
    wtb.setText(R.string.coupons_title);
    wtb.setOnClickListenerRightIv(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialogCouponsRule(null);
      }
    });
    // Rules already held by _logic are shown without a request.
    if (_logic.getRules() == null) {
      rqGetCoupons();
    } else {
      showCoupons();
    }
  }

  private void rqGetCoupons() {
    final StringBuilder sb = new StringBuilder("mall/getCouponsRules");
    sb.append("?fk=").append(_mall.getId());
    NetBbg.getBbgUi(sb, false, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // A failed load stores and shows nothing and leaves _rules null, which is the case
        // rqAddRule checks for.
        if (NetBbg.isSuc(msg) == false) return;
        final JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
        final int len = ja.length();
        final List<CouponsRuleDO1> rules = new ArrayList<CouponsRuleDO1>(len);
        for (int i = 0; i < len; i++) {
          rules.add(new CouponsRuleDO1(BbgJSONUtil.getJSONObjectAt(ja, i)));
        }
        // The rules go into _logic first because showCoupons reads them back from there.
        _logic.setRules(rules);
        showCoupons();
      }
    });
  }

  private void showCoupons() {
    _rules = _logic.getRules();
    // rqAddRule and rqSetRule change _rules or its items and then call notifyDataSetChanged on
    // this adapter to redraw.
    _adapterRule = new AdapterRule(this, _rules);
    lv.setAdapter(_adapterRule);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActCouponsDetail.start(ActCoupons1.this, position);
      }
    });
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press edits the rule at that list position; a plain tap opens its coupons.
        showDialogCouponsRule(_rules.get(position));
        return true;
      }
    });
  }

  /** 添加或修改优惠券规则, ruleDO为null时添加 */
  private void showDialogCouponsRule(final CouponsRuleDO1 ruleDO) {
    View v = LayoutInflater.from(this).inflate(R.layout.coupons_d_add, null);
    final EditText etAll = (EditText) v.findViewById(R.id.cda_et_all);
    final EditText etOne = (EditText) v.findViewById(R.id.cda_et_one);
    final EditText etCompensaction = (EditText) v.findViewById(R.id.cda_et_compensaction);
    final EditText etValid = (EditText) v.findViewById(R.id.cda_et_valid);
    final TextView tvNum = (TextView) v.findViewById(R.id.cda_tv_num);
    etAll.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
            _moneyAll =
                s.length() > 0 ? MyUtils.getIntValue(s.toString()).intValue()
                    : 0;
        // The count follows the total only once a compensation above zero is set, which avoids a
        // division by zero. For example, total 1000 with compensation 300 gives 1000 / 300 = 3,
        // and the remainder 100 is dropped.
        if (_compensation > 0) {
          _num = _moneyAll > 0 ? _moneyAll / _compensation : 0;
          tvNum.setText(Integer.toString(_num));
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    etCompensaction.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        _compensation = s.length() > 0 ? MyUtils.getIntValue(s.toString()).intValue() : 0;
        // Unlike the total watcher, this one always rewrites the count. A compensation of 0 gives
        // a count of 0 instead of dividing; total 1000 with compensation 250 gives 4.
        _num = _compensation > 0 ? _moneyAll / _compensation : 0;
        tvNum.setText(Integer.toString(_num));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    final Calendar cld = Calendar.getInstance();
    int titleId;
    if (ruleDO == null) {
      titleId = R.string.coupons_dt_add;
      // The add form starts empty, so no value of an earlier dialog may pass its checks.
      _moneyAll = _compensation = _num = 0;
    } else {
      titleId = R.string.coupons_dt_set;
      // For an edit, the total is derived as count × compensation, e.g. 5 × 200 = 1000. Both
      // watchers are already attached, so the setText calls below fire them, and the fields end up
      // as parsed back from the shown text.
      _compensation = ruleDO.getCompensaction();
      _num = ruleDO.getNum();
      _moneyAll = _num * _compensation;
      etAll.setText(MyUtils.getMoneyNum(_moneyAll));
      etOne.setText(MyUtils.getMoneyNum(ruleDO.getMoney()));
      etCompensaction.setText(MyUtils.getMoneyNum(_compensation));
      etValid.setText(MyUtils.getDayFull(ruleDO.getDeadline()));
      tvNum.setText(Integer.toString(_num));
      // The date picker opens on the rule's deadline; for a new rule cld keeps the current date
      // and time.
      MyUtils.setCalendar(cld, ruleDO.getDeadline());
    }
    etValid.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new DatePickerDialog(ActCoupons1.this, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // A refused date leaves cld on the shown one, which is the deadline sent.
            Calendar picked = (Calendar) cld.clone();
            picked.set(year, month, dayOfMonth);
            // The picked day keeps cld's time of day, so a day is refused when that moment of it
            // has already passed.
            if (picked.getTimeInMillis() < System.currentTimeMillis()) {
              toast(R.string.coupons_t_valid_error);
            } else {
              cld.set(year, month, dayOfMonth);
              etValid.setText(MyUtils.getDayText(year, month, dayOfMonth));
            }
          }
        }, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DATE)).show();
      }
    });
    final AlertDialog dg =
        new AlertDialog.Builder(this).setTitle(titleId).setView(v)
            .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, null)
            .create();
    dg.show();
    // The listener is set only after show(), because getButton returns null before the dialog is
    // shown. Replacing the builder's null listener means a failed check leaves the dialog open
    // instead of dismissing it.
    dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checks run in this order and stop at the first failure: a compensation of at least
        // 1, a count of at least 1, a chosen date, a parsable coupon value, and a value not below
        // the compensation. For example, value 500 with compensation 600 is refused.
        if (_compensation < 1) {
          MyUtils.showToastNull(ActCoupons1.this, R.string.coupons_compensaction);
          return;
        }
        if (_num < 1) {
          MyUtils.showToastNull(ActCoupons1.this, R.string.coupons_money_all);
          return;
        }
        CharSequence sDay = etValid.getText();
        if (sDay.length() < 1) {
          MyUtils.showToastNull(ActCoupons1.this, R.string.coupons_valid);
          return;
        }
        Integer moneyOne = MyUtils.getIntValue(etOne);
        if (moneyOne == null) {
          MyUtils.showToastNull(ActCoupons1.this, R.string.coupons_money_one);
          return;
        }
        if (moneyOne.intValue() < _compensation) {
          toast(R.string.coupons_t_compensaction_large_than_value);
          return;
        }
        // The deadline sent comes from cld, not from the text in etValid.
        int day = MyUtils.getDay(cld);
        if (ruleDO == null) {
          rqAddRule(dg, moneyOne, day);
        } else {
          rqSetRule(dg, ruleDO, moneyOne, day);
        }
      }
    });
  }

  private void rqAddRule(final AlertDialog dg, final int moneyOne, final int deadline) {
    // These are copied at send time because the fields are shared with any dialog opened later,
    // which resets or overwrites them.
    final int compensation = _compensation, num = _num;
    Map<String, Object> rqMap = getRqMap(moneyOne, deadline);
    rqMap.put("fk", _mall.getId());
    NetBbg.postBbgUi("mall/addCouponsRule", rqMap, false, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // On a failed reply the dialog stays open with its input.
        if (NetBbg.isSuc(msg) == false) return;
        JSONObject jo = (JSONObject) msg.obj;
        // Added before the list came: loading it now brings the new rule too.
        if (_rules == null) {
          rqGetCoupons();
        } else {
          // The rule keeps the compensation and count that were sent.
          _rules.add(new CouponsRuleDO1(BbgJSONUtil.getLong(jo, "data", 0L), moneyOne, compensation,
              num, deadline));
          _adapterRule.notifyDataSetChanged();
        }
        dg.dismiss();
      }
    });
  }

  private void rqSetRule(final AlertDialog dg, final CouponsRuleDO1 ruleDO, final int moneyOne,
      final int deadline) {
    final int compensation = _compensation, num = _num;
    Map<String, Object> rqMap = getRqMap(moneyOne, deadline);
    rqMap.put("id", ruleDO.getId());
    NetBbg.postBbgUi("mall/setCouponsRule", rqMap, false, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Unlike an add, the dialog closes whatever the reply. A non-200 reply closes it silently,
        // and a failed result first shows the server's msg.
        if (NetBbg.isCode200(msg)) {
          JSONObject jo = (JSONObject) msg.obj;
          if (NetBbg.isSuc(jo)) {
            jo = BbgJSONUtil.getJSONObject(jo, "data");
            // With a remain of 0 or more, the rule is updated only from the reply's num
            // (defaulting to the count sent) and remain. Without remain, read as -1, the rule
            // takes the four values that were sent.
            int remain = BbgJSONUtil.getInt(jo, "remain", -1);
            if (remain < 0) {
              ruleDO.set(moneyOne, compensation, num, deadline);
            } else {
              ruleDO.set(BbgJSONUtil.getInt(jo, "num", num), remain);
            }
            _adapterRule.notifyDataSetChanged();
          } else {
            Toast.makeText(ActCoupons1.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT)
                .show();
          }
        }
        dg.dismiss();
      }
    });
  }

  /**
   * Builds the body shared by add and set. Count and compensation are read from the fields at call
   * time, matching the copies the callers take.
   */
  private Map<String, Object> getRqMap(final int moneyOne, final int deadline) {
    Map<String, Object> rqMap = new HashMap<String, Object>(4);
    rqMap.put("deadline", deadline);
    rqMap.put("money", moneyOne);
    rqMap.put("compensation", _compensation);
    rqMap.put("num", _num);
    rqMap.put("editor", _mall.getUid());
    return rqMap;
  }

}
