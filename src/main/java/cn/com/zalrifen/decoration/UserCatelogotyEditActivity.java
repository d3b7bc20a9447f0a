/*
 * Edits an existing category or adds a new one, and saves it to the company API with a GET
 * request. The category is a member group with business permissions, a process step, a risk type
 * or a consultation type, chosen by the Intent extras. initView reads the extras and, for an
 * edited member group, fetches that group's permissions on a pool thread. findID binds the views,
 * and setOnclick fills the form and wires the save button and the permission field, so it needs
 * the views bound first. Worker threads report back by messages: progress and errors go to
 * parentHandler, while mHandler finishes the screen, shows the permission dialog or fills the
 * permission text.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Permission;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCatelogotyEditActivity extends BaseActivity {

	private EditText name;
	private EditText permissionEditText;
	private TextView tv_save_usercatelogoryediy;
	/** 编辑还是添加的标记 */
	boolean isEdit;
	/**
	 * The item from the "userCatelogory" extra, or null when adding. Its class must match the
	 * flags, because saving casts it by flag to ChatType, RaskType or Process, and to MemberGroup
	 * when no flag is set.
	 */
	UserGroupsOrProcess userGroupsOrProcess;
	/** 权限对象列表 */
	Vector<Permission> listPermissions;
	/** 用户组原有的权限是否已在列表中选中（只选中一次，之后以用户的选择为准） */
	boolean groupPermissionsChecked;
	/** 显示权限 */
	private final int SHOW_DIALOG_PERMISSION = 0;
	/**
	 * These codes are sent only to mHandler, so they need to differ only from each other and from
	 * SHOW_DIALOG_PERMISSION.
	 */
	private final int SAVE_SUCESS = 1;
	private final int SETDATE = 2;
	private TextView tv_name_usercatelogoryediy;
	private LinearLayout ll_premission_usercatelogoryediy;
	/** 标记是否是工序还是用户组 */
	boolean isProcess;
	/** 标记是否是风险类型 */
	boolean isRask;
	/** 标记是否是会商类型 */
	boolean isChat;

	@Override
	public void childResume() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_usercatelogoryedit);
		// 有这个对象是编辑
		userGroupsOrProcess = (UserGroupsOrProcess) getIntent()
				.getSerializableExtra("userCatelogory");
		isProcess = getIntent().getBooleanExtra("isProcess", false);
		isRask = getIntent().getBooleanExtra("isRask", false);
		isChat = getIntent().getBooleanExtra("isChat", false);
		// Editing is decided only by whether an object came with the Intent; the kind of item
		// comes from the flags read above.
		if (userGroupsOrProcess == null) {
			isEdit = false;
		} else {
			isEdit = true;
		}
		// Only an edited member group needs a fetch, because its permissions are not in the object
		// passed in; the other kinds only show a name they already carry.
		if (isEdit && userGroupsOrProcess instanceof MemberGroup) {
			UtilsTheadPool.runThead(new Runnable() {

				@Override
				public void run() {
					String url = UtilsCompleteNetUrl.completeUrl(false,
							new String[] { "/CompanyApi/", "MemberGroupInfo" },
							new String[] { "VerifyUsername",
									"VerifyPassword", "MemberGroupID" },
							new String[] {
									MyApplication.user.getVerifyUsername(),
									MyApplication.user.getVerifyPassword(),
									(((MemberGroup) userGroupsOrProcess)
											.getMemberGroupID())
											+ "" });
					// SHOW_PROGRESSBAR is paired with the HIDE_PROGRESS sent in the finally block, so
					// every exit after this point sends HIDE_PROGRESS.
					EMessage.obtain(
							parentHandler,
							SHOW_PROGRESSBAR,
							"正在获取用户组的详细信息");
					GetNetHttpByGet byGet = new GetNetHttpByGet();
					String data = byGet.getNet(url);
					EJSONObject eJsonObject = new EJSONObject();
					try {
						Object obj = eJsonObject
								.json(data, "MemberGroup");
						// A null result sends an empty message, and a String result is shown as
						// the error text; any other result is taken to be the group object holding
						// the BuesnessPermissions array.
						if (obj == null) {
							parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
						} else if (obj instanceof String) {
							EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, obj);
						} else {
							JSONObject json = (JSONObject) obj;
							JSONArray array = json
									.getJSONArray("BuesnessPermissions");
							// Each entry is appended to the group's own permission vector. The
							// dialog pre-checks these IDs, and the save request sends them if the
							// permission list was never loaded.
							for (int i = 0; i < array.length(); i++) {
								Permission permission = new Permission();
								permission
										.setBuesnessPermissionID(Compatibility
												.compatibility_INT(array
														.getJSONObject(i).get(
																"BuesnessPermissionID")));
								permission.setName(array.getJSONObject(i)
										.getString("Name"));
								((MemberGroup) userGroupsOrProcess)
										.getPermissions().add(permission);
							}
							// The text field is filled through mHandler rather than from this
							// worker thread.
							mHandler.sendEmptyMessage(SETDATE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
				}
			});
		}
	}

	@Override
	public void findID() {
		tv_save_usercatelogoryediy = (TextView) findViewById(R.id.tv_save_usercatelogoryediy);
		name = (EditText) findViewById(R.id.et_usercatelogoryname_usercatelogoryediy);
		tv_name_usercatelogoryediy = (TextView) findViewById(R.id.tv_name_usercatelogoryediy);
		ll_premission_usercatelogoryediy = (LinearLayout) findViewById(R.id.ll_premission_usercatelogoryediy);
		permissionEditText = (EditText) findViewById(R.id.et_usercatelogorypermission_usercatelogoryediy);
		// Removing the key listener and focus stops typing, so the field's text comes only from
		// SETDATE and the dialog, and a click on it opens the permission dialog.
		permissionEditText.setKeyListener(null);
		permissionEditText.setFocusable(false);
	}

	@Override
	public void setOnclick() {

		// Pre-fills the name from whichever of the four kinds was passed in; when adding, the
		// field starts empty.
		if (isEdit) {
			if (userGroupsOrProcess instanceof MemberGroup)
				name.setText(((MemberGroup) userGroupsOrProcess).getName());
			else if (userGroupsOrProcess instanceof cn.com.zalrifen.decoration.domain.Process)
				name.setText(((cn.com.zalrifen.decoration.domain.Process) userGroupsOrProcess)
						.getName());
			else if (userGroupsOrProcess instanceof ChatType) {
				name.setText(((ChatType) userGroupsOrProcess)
						.getName());
			}else if (userGroupsOrProcess instanceof RaskType) {
				name.setText(((RaskType) userGroupsOrProcess)
						.getName());
			}
		}

		// The flags are checked in the order chat, risk, process, and any of them hides the
		// permission row; a member group keeps the layout's default label and the permission row.
		if (isChat) {
			tv_name_usercatelogoryediy.setText("会商类型名称");
			ll_premission_usercatelogoryediy.setVisibility(View.GONE);
		}else if (isRask) {
			tv_name_usercatelogoryediy.setText("风险类型名称");
			ll_premission_usercatelogoryediy.setVisibility(View.GONE);
		}else if (isProcess) {
			tv_name_usercatelogoryediy.setText("工序名称");
			ll_premission_usercatelogoryediy.setVisibility(View.GONE);

		}

		tv_save_usercatelogoryediy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No flag set means a member group, the only kind that sends permission IDs.
				if (!isProcess && !isChat && !isRask) {
					UtilsTheadPool.runThead(new Runnable() {

						@Override
						public void run() {
							String keyurl;
							if (isEdit) {
								keyurl = "MemberGroupEdit";
							} else {
								keyurl = "MemberGroupAdd";
							}
							String newName = name.getText().toString().trim();
							// The name is trimmed first, so a name made only of spaces is
							// rejected.
							if (Utils.isEmpty(newName)) {
								EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
										"用户组名称不允许为空.");
								// Returning here happens before SHOW_PROGRESSBAR is sent, so skipping the
								// finally block's HIDE_PROGRESS keeps the pair balanced.
								return;
							}
							String url = UtilsCompleteNetUrl.completeUrl(false,
									new String[] { "/CompanyApi/", keyurl },
									new String[] { "VerifyUsername",
											"VerifyPassword", "Name" },
									new String[] {
											MyApplication.user.getVerifyUsername(),
											MyApplication.user.getVerifyPassword(),
											newName });
							// Each checked permission adds a repeated parameter. For example,
							// checked IDs 3 and 7 give
							// "&BuesnessPermissionIDs=3&BuesnessPermissionIDs=7". If the list was
							// never loaded, an edited group keeps the permissions it holds.
							StringBuffer buffer = new StringBuffer(url);
							if (listPermissions != null) {
								for (int i = 0; i < listPermissions.size(); i++) {
									if (listPermissions.get(i).isChecked()) {
										buffer.append(
												"&BuesnessPermissionIDs=")
												.append(listPermissions.get(i)
														.getBuesnessPermissionID());
									}
								}
							} else if (isEdit) {
								for (Permission p : ((MemberGroup) userGroupsOrProcess).getPermissions())
									buffer.append("&BuesnessPermissionIDs=").append(p.getBuesnessPermissionID());
							}
							// Editing identifies the group by MemberGroupID; adding sends no ID.
							if (isEdit)
								buffer.append(
										"&MemberGroupID=")
										.append(((MemberGroup) userGroupsOrProcess)
												.getMemberGroupID());
							EMessage.obtain(
									parentHandler,
									SHOW_PROGRESSBAR,
									"正在提交");
							GetNetHttpByGet byGet = new GetNetHttpByGet();
							String resultString = byGet
									.getNet(buffer.toString());
							EJSONObject eJsonObject = new EJSONObject();
							try {
								// Only a true result sets a result and finishes the screen.
								// Editing returns code 103 and adding returns 104, each with the
								// raw response under "result"; otherwise the screen stays open.
								boolean success = eJsonObject.json(resultString,
										instance);
								if (success) {
									Intent intent = new Intent();
									intent.putExtra("result",
											resultString);
									if (isEdit)
										setResult(103,
												intent);
									else
										setResult(104,
												intent);
									mHandler.sendEmptyMessage(SAVE_SUCESS);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								parentHandler.sendEmptyMessage(HIDE_PROGRESS);
							}
						}
					});

				} else {
					UtilsTheadPool.runThead(new Runnable() {

						@Override
						public void run() {
							String keyurl;

							// The same chat, risk, process order picks the endpoint, for example
							// isRask with an item passed in gives "ItemRiskTypeEdit".
							if (isEdit) {
								if (isChat) {
									keyurl = "ItemNotifTypeEdit";
								} else if (isRask) {
									keyurl = "ItemRiskTypeEdit";
								}else {
									keyurl = "ItemStepEdit";
								}
							} else {
								if (isChat) {
									keyurl = "ItemNotifTypeAdd";
								} else if (isRask) {
									keyurl = "ItemRiskTypeAdd";
								}else {
									keyurl = "ItemStepAdd";
								}
							}

							String newName = name.getText().toString().trim();
							// The empty-name check returns before SHOW_PROGRESSBAR, so no
							// HIDE_PROGRESS from the finally block is needed.
							if (Utils.isEmpty(newName)) {

								if (isChat) {
									EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
											"会商类型名称不允许为空.");
								} else if (isRask) {
									EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
											"风险类型名称不允许为空.");
								}else {
									EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, 
											"工序名称不允许为空.");
								}

								return;
							}
							String url = UtilsCompleteNetUrl.completeUrl(false,
									new String[] { "/CompanyApi/", keyurl },
									new String[] { "VerifyUsername",
											"VerifyPassword", "Name" },
									new String[] {
											MyApplication.user.getVerifyUsername(),
											MyApplication.user.getVerifyPassword(),
											newName });
							// Editing appends the ID under the parameter name for its kind, for
							// example a risk type with ID 5 adds "&ItemRiskTypeID=5".
							if (isEdit) {
								if (isChat)
									url += "&ItemNotifTypeID="
											+ ((ChatType) userGroupsOrProcess)
													.getItemNotifTypeID();
								else if (isRask)
									url += "&ItemRiskTypeID="
											+ ((RaskType) userGroupsOrProcess)
													.getItemRiskTypeID();
								else
									url += "&ItemStepID="
											+ ((cn.com.zalrifen.decoration.domain.Process) userGroupsOrProcess)
													.getItemStepID();
							}
							EMessage.obtain(
									parentHandler,
									SHOW_PROGRESSBAR,
									"正在提交");
							GetNetHttpByGet byGet = new GetNetHttpByGet();
							String resultString = byGet.getNet(url);
							EJSONObject eJsonObject = new EJSONObject();
							try {
								boolean success = eJsonObject.json(resultString,
										instance);
								if (success) {
									Intent intent = new Intent();
									intent.putExtra("result",
											resultString);
									if (isEdit)
										setResult(103,
												intent);
									else
										setResult(104,
												intent);
									mHandler.sendEmptyMessage(SAVE_SUCESS);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								parentHandler.sendEmptyMessage(HIDE_PROGRESS);
							}
						}
					});
				}
			}
		});

		// 权限设置
		permissionEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The permission list is fetched only while it is null or empty, so a later click
				// reuses the loaded list and keeps the user's checks; an empty server list leads
				// to another fetch on the next click.
				if (listPermissions == null
						|| listPermissions.size() == 0) {

					// The progress message is sent before the worker starts, and the worker's
					// finally block sends the matching HIDE_PROGRESS.
					EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,
							"正在获取权限列表");
					UtilsTheadPool.runThead(new Runnable() {

						@Override
						public void run() {
							try {
								showPermission();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								parentHandler.sendEmptyMessage(HIDE_PROGRESS);
							}
						}
					});
				} else {
					mHandler.sendEmptyMessage(SHOW_DIALOG_PERMISSION);
				}

			}
		});

	}

	/**
	 * Runs on a pool thread, and the caller logs a JSONException; the dialog itself is shown later
	 * through mHandler.
	 */
	protected void showPermission() throws JSONException {
		String url = UtilsCompleteNetUrl.completeUrl(
				new String[] { "/Api/", "BuesnessPermissionList" });
		GetNetHttpByGet byGet = new GetNetHttpByGet();
		String data = byGet.getNet(url);
		EJSONObject eJsonObject = new EJSONObject();
		Object obj = eJsonObject.json(data, "BuesnessPermissions");
		if (obj == null) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
					"获取权限列表失败.");
		} else if (obj instanceof String) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, obj);
		} else {
			// The list is created on first use and entries are appended, which builds it once
			// because the click handler calls this only while the list is null or empty.
			if (listPermissions == null) {
				listPermissions = new Vector<Permission>();
			}
			JSONArray array = (JSONArray) obj;
			for (int i = 0; i < array.length(); i++) {
				Permission permission = new Permission();
				permission.setBuesnessPermissionID(Compatibility
						.compatibility_INT(array.getJSONObject(i).get(
								"BuesnessPermissionID")));
				permission.setName(array.getJSONObject(i).getString(
						"Name"));
				listPermissions.add(permission);

			}
			// Sent only when entries were parsed, so a failed fetch shows a message and no dialog.
			mHandler.sendEmptyMessage(SHOW_DIALOG_PERMISSION);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCESS:
				finish();
				break;

			case SHOW_DIALOG_PERMISSION:
				showPermissionDialog();
				break;
			// Sent after initView has loaded an edited group's permissions.
			case SETDATE:
				if (userGroupsOrProcess instanceof MemberGroup) {
					Vector<Permission> permissions = ((MemberGroup) userGroupsOrProcess)
							.getPermissions();
					StringBuffer permissionsText = new StringBuffer();
					// Names are joined with a trailing comma, for example permissions "A" and "B"
					// give "A,B,".
					for (int i = 0; i < permissions.size(); i++) {
						permissionsText.append(permissions.get(i).getName())
								.append(",");
					}
					permissionEditText.setText(permissionsText.toString());
				}
				break;
			}
		}
	};

	/** 设置权限对话框 */
	private void showPermissionDialog() {
		// Both arrays follow listPermissions by index, which lets the dialog's "which" index point
		// back into listPermissions.
		final String[] permissionNames = new String[listPermissions.size()];
		boolean[] choose = new boolean[listPermissions.size()];
		// 用户组修改时，该用户组默认拥有的权限，需要标记选中
		if (userGroupsOrProcess != null
				&& userGroupsOrProcess instanceof MemberGroup && !groupPermissionsChecked) {
			Vector<Permission> permissions = ((MemberGroup) userGroupsOrProcess)
					.getPermissions();
			groupPermissionsChecked = permissions.size() != 0;
			// Permissions the group already holds are matched by ID and marked checked, on the first
			// showing after they have arrived; later showings keep the user's checks and clears.
			for (int i = 0; i < listPermissions.size(); i++) {
				for (int j = 0; j < permissions.size(); j++) {
					if (listPermissions.get(i).getBuesnessPermissionID() == permissions
							.get(j).getBuesnessPermissionID()) {
						listPermissions.get(i).setChecked(true);
					}
				}
			}
		}
		// Any permission already checked, from an earlier showing or from the group, starts
		// checked in the dialog.
		for (int i = 0; i < listPermissions.size(); i++) {
			permissionNames[i] = listPermissions.get(i).getName();
			if (listPermissions.get(i).isChecked())
				choose[i] = true;
		}
		new AlertDialog.Builder(instance).setMultiChoiceItems(permissionNames, choose,
				new DialogInterface.OnMultiChoiceClickListener() {
					/**
					 * listPermissions中checked与界面显示保持一致，即界面显示为选中的，则
					 * Checked为true
					 */
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Keeps the checked flags in listPermissions in step with the dialog,
						// since the save request reads those flags and not the dialog.
						listPermissions.get(which).setChecked(isChecked);
					}

				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					/**
					 * 点击确定时，设置权限标签
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the label from the checked entries only, in the same
						// trailing-comma form as SETDATE.
						StringBuffer text = new StringBuffer();
						for (int i = 0; i < listPermissions.size(); i++) {
							if (listPermissions.get(i).isChecked()) {
								text.append(listPermissions.get(i).getName())
										.append(",");
							}
						}
						permissionEditText.setText(text.toString());

						dialog.dismiss();
					}
				})
				.setNegativeButton("清除权限",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Unchecking every entry makes a later save send no permission
								// IDs, because listPermissions is no longer null and the group's
								// own permissions are not used.
								for (int i = 0; i < listPermissions.size(); i++) {
									listPermissions.get(i).setChecked(false);

								}
								permissionEditText.setText("");
							}
						}).create().show();
	}

}
