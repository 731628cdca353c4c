/*
 * Bridges the game's UserSystemBase calls to the PoolSdkHelper SDK for init, login, logout, user
 * center, payment, role data upload and exit. initSDK hands the current activity to each listener
 * singleton and then starts SDK init; InitListener holds the init flag that checkInit reads, and
 * most methods return early while it is false. AccountListener's needLogout flag is shared state:
 * login sets it, and logout either consumes a false flag or performs an SDK logout action.
 * extraAPI routes integer flags to exit, item upload or role data upload. Payment and role data
 * are copied field by field from ProductInfo objects into SDK info objects.
 */
package com.veltevio.jni.usersystem.implement;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.gzyouai.fengniao.sdk.framework.PoolPayInfo;
import com.gzyouai.fengniao.sdk.framework.PoolRoleInfo;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;

import org.json.JSONException;

public class UserSystem extends UserSystemBase {

	@Override
	public void initSDK() {
		// Every listener singleton gets the activity before PoolSdkHelper.init runs, so the
		// listeners passed to init and setLogoutCallback already hold it.
		InitListener.getInstance().setCurrentActivity(mActivity);
		AccountListener.getInstance().setCurrentActivity(mActivity);
		LoginListener.getInstance().setCurrentActivity(mActivity);
		PayListener.getInstance().setCurrentActivity(mActivity);
		ExitListener.getInstance().setCurrentActivity(mActivity);
		ExitDialogListener.getInstance().setCurrentActivity(mActivity);
		RoleDataListener.getInstance().setCurrentActivity(mActivity);
		
		try {
			// Init completes through InitListener, and its isInit() result is what checkInit
			// returns. An exception here is only logged, so checkInit stays as InitListener
			// reports it.
			PoolSdkHelper.init(mActivity, InitListener.getInstance());
			PoolSdkHelper.setLogoutCallback(AccountListener.getInstance());
			LogE("usersystem init success");
		} catch (Exception e) {
			e.printStackTrace();
			LogE("usersystem init fail");
		}
	}
	
	/**
	 * Most methods here use this as a guard and return without calling the SDK while it is false;
	 * hasUserCenter returns false in that case.
	 */
	public boolean checkInit() {
		return InitListener.getInstance().isInit();
	}
	
	@Override
	public void login() {
		// When init has not finished, login retries init and returns without issuing a login, so
		// the caller has to call login again later.
		if(!checkInit()) {
			PoolSdkHelper.init(mActivity, InitListener.getInstance());
			return ;
		}
		
		try {
			super.login();
			PoolSdkHelper.login("NormalLogin", LoginListener.getInstance());
			// This is set only after the login request returns without throwing, so a following
			// logout() reaches the SDK branches below.
			AccountListener.getInstance().setNeedLogout(true);
			LogE("usersystem login success");
		} catch (Exception e) {
			e.printStackTrace();
			LogE("usersystem login fail");
		}
	}

	@Override
	public void logout() {
		if(!checkInit())
			return ;
		
		
		// A false flag makes this call only re-arm it to true, and nothing is sent to the SDK; the
		// next logout call takes the else branch.
		if(!AccountListener.getInstance().getNeedLogout()) {
			AccountListener.getInstance().setNeedLogout(true);
			LogE("usersystem to logout not need logout");
		} else {
			// The first capability the SDK reports wins, in this order: switch account, logout,
			// then channel center.
			if(PoolSdkHelper.hasSwitchAccount()) {
				PoolSdkHelper.switchAccount(mActivity);
				LogE("usersystem login switchAccount");
			} else if(PoolSdkHelper.hasLogout()) {
				PoolSdkHelper.logout(mActivity);
				LogE("usersystem login logout");
			} else if(PoolSdkHelper.hasChannelCenter()) {
				PoolSdkHelper.openChannelCenter();
				LogE("usersystem login openChannelCenter");
			} else {
				LogE("usersystem login nothing");
			}

			LogE("usersystem logout");
		}
	}

	@Override
	public void switchAccount() {
		if(!checkInit())
			return ;
	}

	@Override
	public boolean hasUserCenter() {
		if(!checkInit())
			return false;
		
		LogE("usersystem hasUserCenter");
		return PoolSdkHelper.hasChannelCenter();
	}

	@Override
	public void openUserCenter() {
		if(!checkInit())
			return ;
		
		PoolSdkHelper.openChannelCenter();
		LogE("usersystem openChannelCenter");		
	}

	@Override
	public void changeAccount() {
		if(!checkInit())
			return ;
	}

	@Override
	public UserSystemConfig.USPayType[] getSupportPayType() {
		return null;
	}

	@Override
	public void purchase(ProductInfo product, UserSystemConfig.USPayType payType) {
		if(!checkInit())
			return ;
		
		try {
			// The concatenation with "" turns numbers into text and turns a null field into the
			// text "null"; for example, a null zoneName is sent as "null". roleID and roleName are
			// passed as they are.
			PoolPayInfo poolPayInfo = new PoolPayInfo();
			poolPayInfo.setAmount(""+product.itemInfo.amount);
			poolPayInfo.setServerID(""+product.roleInfo.zoneID);
			poolPayInfo.setServerName(""+product.roleInfo.zoneName);
			poolPayInfo.setRoleID(product.roleInfo.roleID);
			poolPayInfo.setRoleName(product.roleInfo.roleName);
			poolPayInfo.setRoleLevel(""+product.roleInfo.roleLevel);
			poolPayInfo.setProductID(""+product.itemInfo.productID);
			// The product name and the exchange value are fixed here rather than read from
			// ProductInfo, and notifyParams travels in the custom field.
			poolPayInfo.setProductName("元宝");
			poolPayInfo.setProductDesc(product.itemInfo.description);
			poolPayInfo.setExchange("10");
			poolPayInfo.setCustom(""+product.itemInfo.notifyParams);
			// A null itemInfo or roleInfo throws before this call; the catch below logs it, and no
			// payment is started.
			PoolSdkHelper.pay(poolPayInfo, PayListener.getInstance());
			LogE("usersystem pay success:"+ product.itemInfo.notifyURL + " " +product.itemInfo.productName +" "+ product.itemInfo.amount +" "+
					product.itemInfo.gold +" "+ product.roleInfo.roleName +" "+ product.roleInfo.zoneID + " "+product.itemInfo.notifyParams);
		} catch (Exception e) {
			e.printStackTrace();
			LogE("usersystem pay fail");
		} 
	}

	@Override
	public void extraAPI(int extra, String info) {
		LogE("usersystem extraAPI: flag="+ extra+"msg="+info);
		// Flags not listed here go to uploadUserData, which submits only for its own three flags
		// and ignores the rest.
		switch(extra) {
		case 100008:
			break;
		case 100009:
			exit();
			break;
		case 100007:
			uploadBuyItemData(info);
			break;
		default:
			uploadUserData(extra, info);
		}
	}

	@Override
	public void update(String url) {
		super.update(url);
	}
	
	public void exit() {
		if(!checkInit())
			return ;
		
		// The SDK's exit dialog is used when the SDK offers one; otherwise the local confirmation
		// dialog is shown.
		if(!PoolSdkHelper.hasExitDialog()) {
			showGameExitTips();
		} else {
			try {
				PoolSdkHelper.showExitDialog(ExitDialogListener.getInstance());
				LogE("usersystem showExitDialog success");
			} catch (Exception e) {
				e.printStackTrace();
				LogE("usersystem showExitDialog fail");
			}
		}
	}
	
	public void uploadUserData(int extra, String info) {
		if(!checkInit())
			return ;
		
		PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
		// map the role event flag to the SDK's call type
		switch(extra) {
		case 100002:
			poolRoleInfo.setCallType("1");
			break;
		case 100001:
			poolRoleInfo.setCallType("2");
			break;
		case 100003:
			poolRoleInfo.setCallType("3");
			break;
		default:
			// Any other flag returns before parsing, so nothing is submitted.
			return ;
		}
		try {
			// Malformed JSON throws JSONException, which the catch below logs as a failed submit.
			ProductInfo.RoleInfo roleInfo = ProductInfo.RoleInfo.parse(info);
			poolRoleInfo.setRoleID(""+roleInfo.roleID);
			poolRoleInfo.setRoleLevel(""+roleInfo.roleLevel);
			poolRoleInfo.setRoleSex(""+roleInfo.sex);
			poolRoleInfo.setRoleName(""+roleInfo.roleName);
			poolRoleInfo.setServerID(""+roleInfo.zoneID);
			poolRoleInfo.setServerName(""+roleInfo.zoneName);
			poolRoleInfo.setCustom("");
			// If createTime is null or not a number, this throws NumberFormatException, which the
			// catch below reports as a failed submit. The same createTime is also sent as the
			// change time.
			poolRoleInfo.setRoleCTime(Long.parseLong(roleInfo.createTime));
			poolRoleInfo.setPartyName(""+roleInfo.partyName);
			poolRoleInfo.setRoleType(""+roleInfo.career);
			poolRoleInfo.setRoleChangeTime(Long.parseLong(roleInfo.createTime));
			poolRoleInfo.setVipLevel(""+roleInfo.vipLevel);
			poolRoleInfo.setDiamond(""+roleInfo.balance);
			poolRoleInfo.setMoneyType("元宝");
			PoolSdkHelper.submitRoleData(poolRoleInfo, RoleDataListener.getInstance());
			LogE("usersystem submitRoleData success");
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			LogE("usersystem submitRoleData fail");
		}
	}
	
	public void uploadBuyItemData(String info) {
		if(!checkInit())
			return ;
	}
	
    /**
     * The positive button only closes the dialog, and the negative button closes it and then asks
     * the SDK to exit the game through ExitListener.
     */
    private void showGameExitTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        })
        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	try {
            		PoolSdkHelper.exitGame(ExitListener.getInstance());
            		LogE("usersystem showGameExitTips success");
				} catch (Exception e) {
					e.printStackTrace();
					LogE("usersystem showGameExitTips fail");
				}
            }
        }).setMessage("确定要退出游戏吗?").create().show();
    }
}
