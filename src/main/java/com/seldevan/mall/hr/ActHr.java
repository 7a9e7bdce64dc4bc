/*
 * Manages a shop's staff list. It shows the workers held by the current BeanMall and fetches them
 * from the server when that list is empty. It also lets the user search an account, add or bind a
 * worker, open one for editing, call one, or dismiss one. The adapter and every request work on
 * the same workerList, so each change is made to the list first and then the adapter is told to
 * redraw. Adding starts in searchUser, whose server code opens the add dialog in register or bind
 * mode, and ends in rqAddWorker, which appends the worker and opens its edit screen. Row 0 cannot
 * be opened, called or dismissed.
 */
package com.seldevan.mall.hr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MyProperUtil;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActHr extends BaseAct implements MallJob{
	/** 当前账户实体类;key:BeanMall*/
	public BeanMall mMall=BeanMall.getIns();
	/** 界面资源实体类;key:Resources*/	
	private Resources mResource;
	
	/** 用于输入username;key:edittext; */
	@InjectView(id=R.id.ash_et_username)
	private EditText etUsername;
	/** 搜索用户;key:textview; */
	@InjectView(id=R.id.ash_bt_search,click="onClickCallBack")
	private TextView btSearch;
	/** 新建员工;key:textview; */
	@InjectView(id=R.id.ash_bt_new,click="onClickCallBack")
	private TextView btNew;
	
	/** 员工列表控件;key:ListView*/
	@InjectView(id=R.id.id_hr_lv_workers)
	private ListView lvWorkers;
	
	/** 员工列表适配器;key:AdapterWorker */
	private AdapterWorker adapterWorker;
	/** 员工列表;key:List<BeanWorker> */
	private List<BeanWorker>workerList;
	
	/** 重写声明周期函数;  */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hr_act);
		mResource=getResources();
		initView();
	}
	
	/** 初始化数据 */
	private void initView(){
		// workerList is whatever BeanMall returns; if it already has entries, the server fetch at
		// the end of this method is skipped.
		workerList=mMall.getListWorker();
		adapterWorker=new AdapterWorker(this, workerList);
		lvWorkers.setAdapter(adapterWorker);
		lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Position 0 only shows a toast; any other row opens the edit screen.
				if(position>0)gotoActWorker(position);
				else toast(R.string.hda_t_manage);
			}
		});		
		lvWorkers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id){
				// Returning true consumes the long press so no click follows it; row 0 gets no
				// menu.
				if(position>0)showDialogOpt(position);
				return true;
			}
		});
		if(workerList.size()<1)rqGetWorkerList();
	}
	
	/** 跳转到编辑员工信息页 */
	private void gotoActWorker(int posi){
		Intent intent=new Intent(this, ActWorker.class);
		// The worker is passed only by its index in workerList, under key A.
		intent.putExtra("A", posi);
		startActivityForResult(intent, 0);
	}
	
	/** 返回跳转; 成功返回时刷新员工列表*/
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only redraws from workerList; nothing is fetched again, and requestCode is not checked.
		if(resultCode==RESULT_OK){
			adapterWorker.notifyDataSetChanged();
		}
	}
	
	/**联网请求，获取列表; */
	private void rqGetWorkerList(){
		NetBbg.getBbgUi(new NetBbg.GetBbg(){
			@Override
			public void response(JSONObject jo) {
				// Entries are appended to what the list already holds; initView calls this only
				// when the list is empty.
				JSONArray ja=BbgJSONUtil.getJSONArray(jo, "data");
				for(int i=0;i<ja.length();i++){
					workerList.add(new BeanWorker(BbgJSONUtil.getJSONObjectAt(ja, i)));
				}
				adapterWorker.notifyDataSetChanged();
			}
			@Override
			public StringBuilder urlPathAndData(){
				// fk carries the mall id and rqT the organisation type.
				return new StringBuilder("mer/getWorkerList")
				.append("?fk=")
				.append(mMall.getId())
				.append("&rqT=")
				.append(AppContext.ORG_TYPE);
			}
		});
	}
	
	/**
	 * 按钮单击监听回调;
	 * @param    v 单击的控件;  
	 */
	public void onClickCallBack(View v){
		switch(v.getId()){
			case R.id.ash_bt_search:
				searchUser();
				break;
			case R.id.ash_bt_new:
				// Opens the dialog in register mode with an empty account field.
				showDialogWorker(null,"");
				break;
		}
	}
	
	/**根据username查找员工信息; */
	private void searchUser(){
		final String username=etUsername.getText().toString().trim();
		// An empty trimmed username only shows a toast, and no request is sent.
		if(MyUtils.notEmpty(username)){
			Map<String,Object>params=new HashMap<String,Object>();
			params.put("username", username);
			params.put("fk",mMall.getId());
			params.put("rqType",AppContext.ORG_TYPE);
			String url=MyProperUtil.getUrl(this,"check_username");
			new DhNet(url,params).doGet(new NetTask(this){
				@SuppressLint("InflateParams")
				@Override
				public void doInUI(Response response,Integer transfer){
					JSONObject jo=BbgJSONUtil.getJSONObject(response.jSON(), "data");
					// The response code picks the outcome. 664 reports that the account is already
					// a worker, using its name and mark. 665 shows the server message. 125 opens
					// the dialog in bind mode for the found user, and 680 opens it in register
					// mode with the searched username filled in. Any other code does nothing.
					switch(JSONUtil.getInt(response.jSON(), "code")){
						case 664:
							StringBuilder message=new StringBuilder(mResource.getString(R.string.double_quote_left));
							message.append(JSONUtil.getString(jo, "name"))
							.append(JSONUtil.getString(jo,"mark"))
							.append(mResource.getString(
								R.string.ash_d_worker_exist));
							AlertDialog.Builder dialog=new AlertDialog.Builder(ActHr.this);
							dialog.setTitle(R.string.dialog_alert)
							.setMessage(message.toString())
							.setPositiveButton(R.string.known, null).create().show();
							break;
						case 665:
							AlertDialog.Builder dialog1=new AlertDialog.Builder(ActHr.this);
							dialog1.setTitle(R.string.dialog_alert)
							.setMessage(JSONUtil.getString(response.jSON(), "msg"))
							.setPositiveButton(R.string.known, null).create().show();
							break;
						case 125:
							// The username is the searched text, while id, name and tel come from
							// the server data.
							showDialogWorker(new BeanWorker(BbgJSONUtil.getLong(jo,"id"),
								username,
								BbgJSONUtil.getString(jo,"name"),
								BbgJSONUtil.getString(jo,"tel")),"");
							break;
						case 680:
							showDialogWorker(null,username);
							break;
					}
				}
			});
		}else{
			toast(R.string.ash_t_no_account);
		}
	}
	
	/**长按员工item 弹出对话框*/
	private void showDialogOpt(final int position){
		new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null)
		.setNeutralButton(R.string.dr_d_fire_worker,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				showDialogDel(position);
			}
		})
		.setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// The phone number is read from workerList at the moment the call button is
				// pressed, using the position captured when the menu opened.
				MyUtils.call(ActHr.this,workerList.get(position).getTel());
			}
		})
		.create()
		.show();
	}
	/**弹出确认解雇员工对话框 */
	private void showDialogDel(final int position){
		StringBuilder sbMsg=new StringBuilder();
		sbMsg.append(getResources().getString(
			R.string.hr_d_set_status_msg));
		sbMsg.append(workerList.get(position).getName());
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(sbMsg)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm,new
		DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				// The dismissal request is sent only after this second confirmation.
				rqSetStatus(position);
			}
		}).create().show();
	}	
	/**添加员工弹出对话框; */
	private void showDialogWorker(final BeanWorker worker,String account){
		View v=LayoutInflater.from(this).inflate(R.layout.hr_dialog_add,null);			
		final EditText etAccount=(EditText)v.findViewById(R.id.hda_et_account);
		final EditText etName=(EditText)v.findViewById(R.id.hda_et_name);
		final EditText etTel=(EditText)v.findViewById(R.id.hda_et_tel);
		final Spinner spJob=(Spinner)v.findViewById(R.id.hda_sp_job);
		// worker decides the mode: null shows the register fields with the account prefilled, and
		// otherwise the found user's username and name are shown.
		if(worker==null){
			v.findViewById(R.id.hda_v_regist).setVisibility(View.VISIBLE);
			etAccount.setText(account);
		}else{
			v.findViewById(R.id.hda_v_exist).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.hda_tv_username)).setText(worker.getAccount());
			((TextView)v.findViewById(R.id.hda_tv_name)).setText(worker.getName());
		}
		final AlertDialog dialogWorker=new AlertDialog.Builder(this)
		.setTitle(R.string.hr_dt_add_worker).setView(v)
		.setNegativeButton(R.string.cancel, new
		DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.cancel();
			}
		}).setPositiveButton(R.string.ash_bt_add, null).create();
		// The positive button gets its listener only after show(), replacing the dialog's own
		// handling. A failed check therefore returns without closing the dialog, and only a
		// successful rqAddWorker dismisses it.
		dialogWorker.show();
		dialogWorker.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new
		View.OnClickListener(){
			@Override
			public void onClick(View view){
				Map<String,Object>map=new HashMap<String,Object>();
				//添加按钮
				if(worker==null){
					// Register mode checks the account, then the name, then the phone number,
					// stopping at the first failure with a toast; only the account field regains
					// focus.
					String account=com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etAccount);
					if("".equals(account)){
						etAccount.requestFocus();
						toast(R.string.t_account_null);
						return;
					}else{
						String name=etName.getText().toString().trim();
						if("".equals(name)){
							toast(R.string.arn_t_name_null);
							return;
						}else{
							String tel=com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etTel);
							if(MyUtils.isPhonenum(tel)){
								map.put("account", account);
								map.put("name",name);
								map.put("tel",tel);
							}else{
								toast(R.string.t_tel_error);
								return;
							}
						}
					}
				}else{//绑定按钮
					// Bind mode sends only the existing user's uid; no account, name or tel is put
					// in the map.
					map.put("uid", worker.getUid());
				}
				// Job and permission come from the spinner position, and fk is the mall id.
				packJobAndPerm(map,spJob.getSelectedItemPosition());
				//卖家id;
				map.put("fk", mMall.getId());
				rqAddWorker(map,worker,dialogWorker);
			}
		});
	}
	/**根据岗位编号构建岗位分工和权限; */
	private void packJobAndPerm(Map<String,Object>map,int posiJob){
		// Maps the spinner position to a job and permission pair. Position 0 or any unlisted value
		// falls through to JOB_WORKER, perm 3.
		int job,perm;
		switch(posiJob){
			case 1:
				job=MALL_JOB_PART_CAP;
				perm=7;
				break;
			case 2:
				job=MALL_JOB_PART_WORKER;
				perm=3;
				break;
			default:
				job=JOB_WORKER;
				perm=3;
				break;
		}
		// For example, position 1 yields job MALL_JOB_PART_CAP with perm 7, and position 2 yields
		// MALL_JOB_PART_WORKER with perm 3.
		map.put("job", job);
		map.put("perm", perm);
	}	
	/** 联网请求,添加员工; */
	private void rqAddWorker(final Map<String,Object>map, final BeanWorker worker,final AlertDialog dialogWorker){
		//请求来源类型;
		map.put("rqType", AppContext.ORG_TYPE);
		// rqType is added to the same map the dialog built, and request() returns that map as the
		// POST body.
		NetBbg.postBbgUi(new NetBbg.PostBbg(){				
			@Override
			public void response(JSONObject jo){
				if(NetBbg.isSuc(jo)){
					etUsername.setText("");
					dialogWorker.dismiss();
					JSONObject jsonObject=BbgJSONUtil.getJSONObject(jo, "data");
					BeanWorker workerNew;
					// In register mode the new worker takes the uid from the response (0 if
					// absent) and the account, name and tel from the sent map, which that mode
					// always filled. In bind mode the searched worker object itself is added.
					if(worker==null){
						workerNew=new BeanWorker(BbgJSONUtil.getLong(jsonObject,"uid",0L),//uid;
							map.get("account").toString(),//账号;
							map.get("name").toString(),//姓名;
							map.get("tel").toString());//手机号;
					}else{
						workerNew=worker;
					}
					// packJobAndPerm stored job as an Integer, so this cast holds for both modes.
					workerNew.setJob((Integer) map.get("job"));
					workerNew.setRsAdd(jsonObject);
					workerList.add(workerNew);
					toast(R.string.hda_t_add_worker_suc);
					adapterWorker.notifyDataSetChanged();
					// The new worker is last in the list, so index size-1 opens its edit screen
					// right away.
					gotoActWorker(workerList.size()-1);
				}else{
					// On failure the add dialog stays open and the server's msg is shown over it.
					String msg=BbgJSONUtil.getString(jo,"msg");
					showDialogAddWorkerError(msg);
				}
			}
			@Override
			public String urlPath(){
				return "mer/add_worker";
			}
			@Override
			public Map<String,Object>request(){
				return map;
			}
		});
	}

	/**弹出，加上员工失败!之类的对话框; 
	 * @param msg 错误信息 */
	private void showDialogAddWorkerError(String msg){				
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert)
		.setMessage(msg)
		.setPositiveButton(R.string.known,null)
		.create().show();
	}
	
	/**联网请求,改变员工状态为解雇
	 * @param posi */
	private void rqSetStatus(final int posi){
		NetBbg.postBbgUi(new NetBbg.PostBbg(){
			@Override
			public void response(JSONObject jo){
				if(NetBbg.isSuc(jo)){
					// The row is removed only after the server confirms; a failed response changes
					// nothing and shows nothing.
					workerList.remove(posi);
					adapterWorker.notifyDataSetChanged();
					toast(R.string.hr_t_fire_suc);	
				}
			}
			@Override
			public String urlPath(){
				return "mer/set_worker_status";
			}
			@Override
			public Map<String,Object>request(){
				Map<String,Object>map=new HashMap<String,Object>();
				// The id is read from workerList at the captured position when the request is
				// built, so the list must still hold the same worker at that index as at the long
				// press.
				map.put("id",workerList.get(posi).getId());
				map.put("status",WorkerStatus.WORKER_STATUS_DIMISSION);
				map.put("rqType", AppContext.ORG_TYPE);
				return map;
			}
		});
	}
	
	/** 使用系统的toast方法;  */
	@Override
	protected void toast(int resId){
		Toast.makeText(this,resId,Toast.LENGTH_SHORT).show();
	}
	
	/** 使用系统的toast方法;  */
	protected void toast(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
}
