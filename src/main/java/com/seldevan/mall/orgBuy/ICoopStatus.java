package com.seldevan.mall.orgBuy;

/**与区域商家的合作状态*/
public interface ICoopStatus
{
	/**申请中*/
	int COOP_STATUS_APPLY=0;
	/**运营中*/
	int COOP_STATUS_NORMAL=1;
	/**暂停合作*/
	int COOP_STATUS_REST=2;
	/**解雇合作商*/
	int COOP_STATUS_DIMISSION=5;
	/**拒绝合作*/
	int COOP_STATUS_DISAGREE=7;
	/**拉黑合作商*/
	int COOP_STATUS_BLACKlIST=14;
}
