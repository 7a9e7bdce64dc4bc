/*
 * Lets a user bind a WeChat receiving account in one of two modes, chosen by the source extra. In
 * HR mode (the default, 0), the name input is hidden and the server is asked at once for a bound
 * receiver. If one exists, its nickname is shown; otherwise a WeChat authorization link is built.
 * In shop mode, the user types a shop name and taps create to build a link that also carries the
 * sid and the encoded name. The link is copied to the clipboard to be opened elsewhere, and in HR
 * mode the binding is looked up again when the screen resumes after a pause.
 */
package com.seldevan.mall.hr;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.bianbiangou.mall.R;

import java.net.URLEncoder;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 实现功能，绑定商家,个人微信;
 */
public final class ActBindWx extends BaseAct{
	/** 角色类型：0为绑定个人微信，1为绑定商家微信;var:byte ;*/
	public static final String INTENT_NAME_SOURCE="B";
	/** 要绑定的微信号的用户uid;var:long .这里指管理员uid也可以是员工uid;*/
	public static final String INTENT_NAME_UID="A";
	/** 要绑定的微信号的商家sid;var:long ;*/
	public static final String INTENT_NAME_SID="C";
	
	/** 名称输入区域;key:view;*/
	@InjectView(id=R.id.abw_v_name)
	private View vName;
	/**生成的链接;key:textview;*/
	@InjectView(id=R.id.fa_tv_link)
	private TextView tvLink;
	/**绑定微信号;key:view; */
	@InjectView(id=R.id.fa_v_bind)
	private View vBind;
	/**微信账号;key:textview; */
	@InjectView(id=R.id.fa_tv_account)
	private TextView tvAccount;
	/**已绑定微信号;key:view; */
	@InjectView(id=R.id.fa_v_account)
	private View vAccount;
	/**复制; */
	@InjectView(id=R.id.fa_bt_copy,click="onClickCallBack")
	private TextView tvCopy;
	/**生成链接; */
	@InjectView(id=R.id.abw_tv_create_link,click="onClickCallBack")
	private TextView tvCreateLink;
	/**名称;key:edittext; */
	@InjectView(id=R.id.abw_et_name)
	private EditText etName;
	
	/** 当前账户实体类;key:BeanMall*/
	private BeanMall mMall=BeanMall.getIns(); 
	/** 角色类型：商家微信绑定;key:byte */
	public static final byte SOURCE_SHOP=1;
	/** 角色类型：HR微信绑定;key:byte */
	public static final byte SOURCE_HR=0;
	/** 标记是否复制了链接;  */
	private boolean isCopyed;
	/**标记activity是否已经暂停;  */
	private boolean isPaused;
	
	/**
	 * 当activity第一次被创造时触发。
	 * 重写生命周期函数;
	 * @param    savedInstanceState 上次保存的Bundle对象; 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_wx);
		initView();
	}
	
	/**
	 * activity可以和用户进行交互时执行此方法；
	 * 若已复制链接且界面曾暂停，则重新查询绑定结果;
	 */
	@Override
	protected void onResume(){
		super.onResume();	
		// Both flags must be set. isCopyed only becomes true in HR mode, and isPaused is never
		// cleared, so once a link was copied every later resume queries the server again.
		if(isCopyed&&isPaused) rqGetReceiver();
	}
	
	/**
	 * activity 暂停,不可见时执行此方法；
	 */
	@Override
	protected void onPause(){
		super.onPause();	
		isPaused=true;
	}
	
	/**
	 * 实现功能，初始化控件,初始化数据;
	 */
	private void initView(){
		// A missing extra reads as 0, so the screen falls back to HR mode. Any other value leaves
		// the name input visible and waits for the create button.
		byte source=getIntent().getByteExtra(INTENT_NAME_SOURCE,(byte)0);
		if(source==SOURCE_HR){
			vName.setVisibility(View.GONE);
			rqGetReceiver();
		}
	}
	
	/**创建微信绑定链接 
	 * @param isShop 是否为商家绑定*/
	private void createLink(boolean isShop,String shopName){
		// The bind area is shown even when no link can be built below, in which case the link text
		// stays empty.
		vBind.setVisibility(View.VISIBLE);
		long id=getIntent().getLongExtra(INTENT_NAME_UID,0);
		// A uid of 0, which is also what a missing extra reads as, produces no link.
		if(id!=0){
			getIntent().getByteExtra(INTENT_NAME_SOURCE,(byte)0);
			String appId=isShop?"YOUR_WX_APP_ID_SHOP":"YOUR_WX_APP_ID_WORKER";
			StringBuilder sbLink=new StringBuilder("https://open.weixin.qq.com/connect/oauth2/authorize?appid=");
			sbLink.append(appId)
			.append("&redirect_uri=http://merchant.example/business/wx_client_authority_success?");
			// The redirect query holds one sid parameter whose parts are joined by @@@. For
			// example, uid 42 and fid 7 give sid=0@@@5@@@42@@@7, and shop mode with sid 3 then
			// appends @@@3@@@ and the URL-encoded shop name.
			sbLink.append("sid=0@@@5@@@");
			sbLink.append(id+"@@@"+mMall.getFid());
			if(isShop){
				sbLink.append("@@@"+getIntent().getLongExtra(INTENT_NAME_SID, 0)+"@@@"+URLEncoder.encode(shopName));
			}
			sbLink.append("&response_type=code&scope=snsapi_userinfo&state=smIAfMJ7yN9S&component_appid=YOUR_WX_COMPONENT_APP_ID#wechat_redirect");
			tvLink.setText(sbLink);
		}
	}
	
	/**创建商家绑定链接 */
	private void createLinkShop(){
		// Only a trimmed, non-empty name reaches createLink; an empty one just shows a toast.
		String name=etName.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(this,R.string.arn_t_name_null, Toast.LENGTH_SHORT).show();
		}else{
			etName.clearFocus();
			createLink(true, name);
		}
	}
	
	/**
	 * 按钮单击监听回调;
	 * @param    v 单击的控件;  
	 */
	public void onClickCallBack(View v){
		switch(v.getId()){
			case R.id.abw_tv_create_link:
				createLinkShop();
				break;					
			case R.id.fa_bt_copy:
				//复制到系统剪贴板
				ClipboardManager cbm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// Copies whatever the link view holds, which is empty if no link was built yet.
				cbm.setText(tvLink.getText().toString());
				// Back from binding, HR mode looks its binding up again (see onResume).
				isCopyed=getIntent().getByteExtra(INTENT_NAME_SOURCE,(byte)0)==SOURCE_HR;
				Toast.makeText(this,com.seldevan.common.R.string.t_copy_link, Toast.LENGTH_SHORT).show();
				break;
		}
	}
		
	/**
	 * 联网请求，获取当前用户的微信收款人账号；
	 */
	private void rqGetReceiver(){
		NetBbg.getBbgUi(new NetBbg.GetBbg(){
			@Override
			public void response(JSONObject jo){
				// Success means a receiver is already bound, so the bind area is replaced by the
				// account view showing its nickname. Any other result falls back to building the
				// HR-mode link with no shop name.
				if(NetBbg.isSuc(jo)){
					vBind.setVisibility(View.GONE);
					vAccount.setVisibility(View.VISIBLE);
					JSONObject jsonObject=BbgJSONUtil.getJSONObject(jo, "data");
					tvAccount.setText(
						BbgJSONUtil.getString(jsonObject,"nickname"));
				}else{
					createLink(false, null);
				}
			}
			@Override
			public StringBuilder urlPathAndData(){
				// Queries by AppContext.uid, not by the uid extra that createLink puts into the
				// link.
				return new StringBuilder("user/get_wx_receiver")
				.append("?uid=")
				.append(AppContext.uid);
			}			
		});
	}
}
