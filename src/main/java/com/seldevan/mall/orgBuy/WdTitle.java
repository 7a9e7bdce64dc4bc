/*
 * Shows a title row with its name, user and a status label, and lets a long press change that
 * status on the server. setTitleInfo fills the three text views from an ITitle and must run before
 * any long press, because the dialogs read that object. A long press opens a dialog with a call
 * button and, while the status code is below 5, a second button that leads to a list of later
 * statuses. Choosing one posts its code to the server, and only a success reply updates the ITitle
 * and the label.
 */
package com.seldevan.mall.orgBuy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WdTitle extends LinearLayout {
	private TextView _tvTitle, _tvUser, _tvStatus;
	private ITitle _title;

	public static final int TITLE_TYPE_ORG_BUY = 0;
	public static final int TITLE_TYPE_CARD = 1;
	/**
	 * Supplies the data shown. getStatus should hold one of the codes below to get a label, and
	 * setStatus receives the new code after a confirmed change.
	 */
	public interface ITitle {
		int getType();
		Long getId();
		String getTitle();
		CharSequence getUser();
		Integer getStatus();
		void setStatus(int status);
		String getTel();
	}
	
	/**
	 * Status codes in workflow order; showDOpt compares them numerically, so their values must
	 * keep this order.
	 */
	final int TITLE_STATUS_NEW 			= 0x0;
	final int TITLE_STATUS_MADE 		= 0x1;
	final int TITLE_STATUS_SENDING 		= 0x2;
	final int TITLE_STATUS_COUR_ORDER 	= 0x3;
	final int TITLE_STATUS_COUR_RECEIVED= 0x4;
	final int TITLE_STATUS_COUR_FINISH 	= 0x5;
	final int TITLE_STATUS_FINISH 		= 0x6;
	
	public WdTitle(final Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.wd_title, this, true);
		_tvTitle = (TextView) v.findViewById(R.id.wt_tv_title);
		_tvUser = (TextView) v.findViewById(R.id.wt_tv_user);
		_tvStatus = (TextView) v.findViewById(R.id.wt_tv_status);
		
		// Inflating with attachToRoot true returns this view itself, so the whole row takes the
		// long press; returning true consumes it.
		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDOpt(context);
				return true;
			}
		});
	}

	public void setTitleInfo(ITitle title) {
		this._title = title;
		this._tvTitle.setText(_title.getTitle());
		this._tvUser.setText(_title.getUser());
		// setText gets a resource id here, so a code outside 0 to 6 shows the shared empty string
		// resource instead of failing.
		this._tvStatus.setText(getStatusResId());
	}

	private int getStatusResId() {
		int resId;
		// The Integer status is unboxed for the switch, so it must not be null.
		switch (_title.getStatus()) {
		case TITLE_STATUS_NEW:
			resId = R.string.wt_status_new;
			break;

		case TITLE_STATUS_MADE:
			resId = R.string.wt_status_made;
			break;
			
		case TITLE_STATUS_SENDING:
			resId = R.string.wt_status_sending;
			break;
			
		case TITLE_STATUS_COUR_ORDER:
			resId = R.string.wt_status_cour_order;
			break;
			
		case TITLE_STATUS_COUR_RECEIVED:
			resId = R.string.order_status_got_goods;
			break;
			
		case TITLE_STATUS_COUR_FINISH:
			resId = R.string.wt_status_cour_finish;
			break;
			
		case TITLE_STATUS_FINISH:
			resId = R.string.wt_status_finish;
			break;
			
		default:
			resId = com.seldevan.common.R.string.empty;
			break;
		}
		return resId;
	}
	
	private void showDOpt(final Context context){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setNegativeButton(R.string.wt_dbtne, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.call(context, _title.getTel());
			}
		});
		
		// Codes 0 to 4 can still move forward, so they get the set-status button; at 5 or 6 only
		// the call button remains. For example, status 3 shows both buttons and status 5 shows
		// only the call one.
		if (_title.getStatus() < TITLE_STATUS_COUR_FINISH)
			dialog.setPositiveButton(R.string.wt_dbtp, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDSetStatus(context);
				}
			});
		
		dialog.create().show();
	}
	
	private void showDSetStatus(final Context context){
		final Status[] statuss = getArrayStatus(context.getResources());
		new AlertDialog.Builder(context).setTitle(R.string.wt_dt_set_status)
		.setItems(statuss, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same array passed to setItems, so the chosen Status carries
				// the matching code.
				rqSetStatus(context, statuss[which]);
			}
		}).create().show();
	}
	
	private Status[] getArrayStatus(Resources resources){
		Status statusMade 		= new Status(resources, R.string.wt_status_made, TITLE_STATUS_MADE);
		Status statusSending 	= new Status(resources, R.string.wt_status_sending, TITLE_STATUS_SENDING);
		Status statusCourFinish = new Status(resources, R.string.wt_status_cour_finish, TITLE_STATUS_COUR_FINISH);
		
		Status[] statuss;
		
		// Only forward moves are offered. From 0 the choices are 1, 2 and 5; from 1 they are 2 and
		// 5; from 2, 3 or 4 the only choice is 5.
		switch (_title.getStatus()) {
		case TITLE_STATUS_NEW:
			statuss = new Status[]{statusMade, statusSending, statusCourFinish};
			break;
			
		case TITLE_STATUS_MADE:
			statuss = new Status[]{statusSending, statusCourFinish};
			break;

		default:
			statuss = new Status[]{statusCourFinish};
			break;
		}
		return statuss;
	}
	
	private void rqSetStatus(Context context, final Status status){
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			
			@Override
			public void response(JSONObject jo) {
				// Local state changes only after the server confirms; on failure the title and
				// label stay as they were.
				if (NetBbg.isSuc(jo)) {
					// hashCode yields the code, e.g. 5 for the courier-finish entry, and setText
					// with the Status shows its resolved name.
					_title.setStatus(status.hashCode());
					_tvStatus.setText(status);
				}
			}
			
			@Override
			public String urlPath() {
				return "mer/set_status_title";
			}
			
			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", _title.getId());
				map.put("type", _title.getType());
				map.put("stype", AppContext.RQ_TYPE);
				// The same code that is stored on success, so the request and the local state
				// agree.
				map.put("status", status.hashCode());
				map.put("editor", AppContext.uid);
				return map;
			}
		});
	}
	
	// Display text for a status; hashCode() carries the status code
	private class Status implements CharSequence{
		private String _name;
		private int _status;
		
		/**
		 * Resolves the label once at construction. Every CharSequence method delegates to it, and
		 * that is what setItems and setText display.
		 */
		Status(Resources resources, int resId, int status) {
			_name = resources.getString(resId);
			_status = status;
		}

		@Override
		public int length() {
			return _name.length();
		}

		@Override
		public char charAt(int index) {
			return _name.charAt(index);
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return _name.subSequence(start, end);
		}
		
		@Override
		public int hashCode() {
			return _status;
		}
		
		@Override
		public String toString() {
			return _name;
		}
	}
}
