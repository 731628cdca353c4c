/*
 * Backs the list of saved login accounts from SdkManager.getUserList, with one row per UserEntity
 * showing its username. Each row's holder keeps the row's current position and owns a delete
 * button that opens a ConfirmDialog. Confirming removes that entry from the list and saves the
 * list back through SdkManager.setUserList. It then refreshes the rows, clears LoginActivity's
 * stored credentials for that name, and resets the login form once no accounts remain.
 */
package com.valtavo.msdk.ui;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.image.SdkManager;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.ConfirmDialog;
import com.valtavo.msdk.entity.UserEntity;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<UserEntity> users;
	private LoginActivity activity;
	
	public UserListAdapter(LoginActivity activity){
		this.activity = activity;
		// The adapter keeps this list reference and removes entries from it on delete, so the list
		// must allow removal.
		this.users = SdkManager.getUserList();
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are plain positions, so they shift after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		UserViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in; otherwise the holder in the
		// view's tag is reused, along with its delete listener.
		if(view==null){
			view = inflater.inflate(SOCommonUtil.getRes4Lay(activity, "xp_user_listitem"), null);
			holder = new UserViewHolder(view,position);
			view.setTag(holder);
		}else {
			holder = (UserViewHolder)view.getTag();
		}
		// recycled views show another row
		holder.position = position;
		
		UserEntity user = users.get(position);
		holder.nameView.setText(user.getUsername());
		
		return view;
	}
	
	public class UserViewHolder{
		public TextView nameView;
		public ImageButton deleteButton;
		private int position;
		
		/**
		 * The listener is attached once per inflated view and reads the holder's position field at
		 * click time, not the parameter captured here.
		 */
		public UserViewHolder(View convertView, final int position){
			this.position = position;
			this.nameView = (TextView) convertView.findViewById(SOCommonUtil.getRes4Id(activity, "xp_tv_userlist_name"));
			this.deleteButton = (ImageButton) convertView.findViewById(SOCommonUtil.getRes4Id(activity, "xp_ib_userlist_del"));
			this.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
					builder.setMessage(SOCommonUtil.S(activity, "xp_is_delete"))
							.setConfirmText(SOCommonUtil.S(activity, "xp_delete"))
							.setCancelText(SOCommonUtil.S(activity, "xp_cancel"));
					builder.setConfirmListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: the third account's row has position 2, so remove(2) drops
							// that UserEntity and the entries after it move up by one.
							users.remove(UserViewHolder.this.position);
							// Saves the shortened list; the adapter goes on showing this same list
							// object.
							SdkManager.setUserList(activity, users);
							/*更新列表数据*/
							notifyDataSetChanged();
							//清除密码数据
							activity.clearCredentialsFor(nameView.getText().toString());
							//重置
							if(users.isEmpty()){
								activity.resetLoginForm();
							}
							dialog.dismiss();
						}
					});
					builder.setCancelListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		}
		
	}
	
	
	
}
