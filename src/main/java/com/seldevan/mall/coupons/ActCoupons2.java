/*
 * Lists a mall's coupon rules, each holding a full amount, a money amount and a validity number,
 * and adds or edits them in a dialog. Rules come from _logic when it has them; otherwise they come
 * from mall/getCouponsRules and are stored in _logic before the list is bound. A tap opens
 * ActCouponsDetail at that row position. A long press, or the right icon, opens the dialog, whose
 * confirm sends an add or set request. The list is then updated from the values that were sent.
 */
package com.seldevan.mall.coupons;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 优惠券 */
public final class ActCoupons2 extends BaseActLv {
  private BeanMall _mall;
  private LogicCoupons2 _logic;

  private BaseAdapter _adapterRule;
  private List<CouponsRuleDO2> _rules;

  public ActCoupons2() {
    _mall = BeanMall.getIns();
    _logic = LogicCoupons2.getIns();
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
    // Rules already held by _logic are bound without a request.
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
        // A failed load shows nothing and leaves _rules null, which rqAddRule checks before
        // adding.
        if (NetBbg.isSuc(msg) == false) return;
        final JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
        final int len = ja.length();
        final List<CouponsRuleDO2> rules = new ArrayList<CouponsRuleDO2>(len);
        for (int i = 0; i < len; i++) {
          rules.add(new CouponsRuleDO2(BbgJSONUtil.getJSONObjectAt(ja, i)));
        }
        _logic.setRules(rules);
        showCoupons();
      }
    });
  }

  private void showCoupons() {
    _rules = _logic.getRules();
    // ArrayAdapter writes each rule's toString text into the built-in one-line row. It wraps
    // _rules itself, so adding to that list and calling notifyDataSetChanged shows the new row.
    _adapterRule =
        new ArrayAdapter<CouponsRuleDO2>(this, android.R.layout.simple_list_item_1, _rules);
    lv.setAdapter(_adapterRule);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is passed on, not the rule id.
        ActCouponsDetail.start(ActCoupons2.this, position);
      }
    });
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDialogCouponsRule(_rules.get(position));
        return true;
      }
    });
  }

  /** 添加或修改优惠券规则, ruleDO为null时添加 */
  private void showDialogCouponsRule(final CouponsRuleDO2 ruleDO) {
    View v = LayoutInflater.from(this).inflate(R.layout.coupons_d_add2, null);
    final EditText etFull = (EditText) v.findViewById(R.id.cda_et_full);
    final EditText etSub = (EditText) v.findViewById(R.id.cda_et_sub);
    final EditText etValid = (EditText) v.findViewById(R.id.cda_et_valid);
    final RadioButton rbDay = (RadioButton) v.findViewById(R.id.cda_rb_day);
    final RadioButton rbHour = (RadioButton) v.findViewById(R.id.cda_rb_hour);
    int titleId;
    if (ruleDO == null) {
      titleId = R.string.coupons_dt_add;
    } else {
      // For an edit, the boxes start from the rule: the amounts go through MyUtils.getMoneyNum,
      // and the validity is shown as a plain integer.
      titleId = R.string.coupons_dt_set;
      etFull.setText(MyUtils.getMoneyNum(ruleDO.getFull()));
      etSub.setText(MyUtils.getMoneyNum(ruleDO.getMoney()));
      etValid.setText(Integer.toString(ruleDO.getValid()));
    }
    final AlertDialog dg =
        new AlertDialog.Builder(this).setTitle(titleId).setView(v)
            .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, null)
            .create();
    dg.show();
    dg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Integer moneyFull = MyUtils.getIntValue(etFull);
        Integer moneyOne = MyUtils.getIntValue(etSub);
        // If either amount fails to parse, one params_error toast covers both and nothing is sent.
        if (moneyFull == null || moneyOne == null) {
          MyUtils.showToastNull(ActCoupons2.this, com.seldevan.common.R.string.params_error);
          return;
        }
        // The text is trimmed, so a box holding only spaces counts as empty.
        String sValidity = etValid.getText().toString().trim();
        if (sValidity.length() < 1) {
          MyUtils.showToastNull(ActCoupons2.this, R.string.coupons_valid);
          return;
        }
        int validity;
        try {
          validity = Integer.parseInt(sValidity);
        } catch (NumberFormatException e) {
          // Text that is no whole number, e.g. too many digits, counts as no validity.
          MyUtils.showToastNull(ActCoupons2.this, R.string.coupons_valid);
          return;
        }
        // The parsed validity goes into the request methods' parameter named deadline and is sent
        // under the key validity.
        if (ruleDO == null) {
          rqAddRule(dg, moneyFull, moneyOne, validity);
        } else {
          rqSetRule(dg, ruleDO, moneyFull, moneyOne, validity);
        }
      }
    });
  }

  private void rqAddRule(final AlertDialog dg, final int moneyFull, final int moneyOne,
      final int deadline) {
    Map<String, Object> rqMap = getRqMap(moneyFull, moneyOne, deadline);
    // An add names the mall by fk, while a set names the rule by id.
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
          // The new row uses the id from data (0 when absent) and the values that were sent.
          _rules
              .add(new CouponsRuleDO2(BbgJSONUtil.getLong(jo, "data", 0L), moneyFull, moneyOne,
                  deadline));
          _adapterRule.notifyDataSetChanged();
        }
        dg.dismiss();
      }
    });
  }

  private void rqSetRule(final AlertDialog dg, final CouponsRuleDO2 ruleDO, final int moneyFull,
      final int moneyOne, final int deadline) {
    Map<String, Object> rqMap = getRqMap(moneyFull, moneyOne, deadline);
    rqMap.put("id", ruleDO.getId());
    NetBbg.postBbgUi("mall/setCouponsRule", rqMap, false, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Only a 200 reply is read. Whatever the reply, the dialog closes afterwards, and a failed
        // result first shows the server's msg.
        if (msg.what == 200) {
          JSONObject jo = (JSONObject) msg.obj;
          if (NetBbg.isSuc(jo)) {
            BbgJSONUtil.getJSONObject(jo, "data");
            // The rule takes the values that were sent, not values read from the reply.
            ruleDO.set(moneyFull, moneyOne, deadline);
            _adapterRule.notifyDataSetChanged();
          } else {
            Toast
                .makeText(ActCoupons2.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT)
                .show();
          }
        }
        dg.dismiss();
      }
    });
  }

  /**
   * Builds the body for add and set: the money amount is sent under both money and compensation,
   * the full amount under full, and the validity under validity.
   */
  private Map<String, Object> getRqMap(final int moneyFull, final int moneyOne, final int deadline) {
    Map<String, Object> rqMap = new HashMap<String, Object>(4);
    rqMap.put("validity", deadline);
    rqMap.put("money", moneyOne);
    rqMap.put("compensation", moneyOne);
    rqMap.put("full", moneyFull);
    rqMap.put("editor", _mall.getUid());
    return rqMap;
  }

}
