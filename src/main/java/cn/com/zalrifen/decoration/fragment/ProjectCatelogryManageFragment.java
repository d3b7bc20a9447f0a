/*
 * Manages the project's item categories: on load it fetches the category list on a pool thread and
 * hands each parsed entry to mHandler, which appends it to categories and redraws the list on the
 * UI thread. Tapping a row offers rename, delete or reorder. Add and rename share one name dialog,
 * and delete and save run as authenticated GET requests off the UI thread. Reorder sends the list
 * to DragListViewActivity and takes back the new order. The categories vector is the state shared
 * by the row menu, the network threads and the handler, and every change ends with an
 * UPDATA_LISTVIEW message.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.zalrifen.decoration.DragListViewActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.ProjectCatelogoryManagAdapter;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCatelogryManageFragment extends BaseFragment {
	public static final int UPDATA_LISTVIEW = 0;
	View layout;
	private ListView lv_usercatelogorymanage;
	private File tempFile;
	ProjectCatelogoryManagAdapter adapter;
	/**
	 * Backing list in display order; row positions from the list view index straight into it, and
	 * it is changed from pool threads (add, remove) as well as from the handler.
	 */
	Vector<ItemCategory> categories = new Vector<ItemCategory>();
	/**
	 * Message code for a category parsed on a background thread; its obj must be an ItemCategory,
	 * or the message is dropped.
	 */
	private final int ADDNEWITEM = 2;
	/**
	 * A Handler built with no Looper argument is bound to the thread that constructs the fragment,
	 * so list changes and redraws queued here run in order on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATA_LISTVIEW:
				updateListView(adapter, categories,getActivity());
				break;

			case ADDNEWITEM:

				Object o = msg.obj;

				if (null != o) {
					if (o instanceof ItemCategory) {

						ItemCategory category = (ItemCategory) o;
						categories.add(category);
						// The redraw is queued rather than done inline, so each added item
						// triggers its own refresh: three parsed categories give three appends and
						// three redraws.
						mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
					}
				}
				break;

			default:
				break;
			}

		}
	};

	/*
	 * 弹出菜单选择条目的内容
	 */
	String[] items = new String[] { "编辑项目分组名称", "删除", "移动", };
	private ItemCategory modPiccategory = null;
	/**
	 * Endpoint name, ItemCategoryAdd or ItemCategoryEdit, set when the name dialog is built and
	 * read later by the confirm thread, so it follows the most recently opened dialog.
	 */
	String action = null;

	/**
	 * A null category puts the shared name dialog into add mode.
	 */
	public void addNewCatelogry() {

		showModNameDialog(null);
	}

	protected void parseDate(String net) throws JSONException {

		// A null body shows the parent's generic message, and no categories are parsed.
		if (net == null) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
		} else {
			JSONObject json = new JSONObject(net);

			if (null == categories)
				categories = new Vector<ItemCategory>();

			// Each element needs Name and ItemCategoryID. A missing key throws JSONException and
			// stops the loop, so earlier elements are still delivered and later ones are not.
			JSONArray array = json.getJSONArray("ItemCategories");

			for (int i = 0; i < array.length(); i++) {
				ItemCategory category = new ItemCategory();
				category.setName(array.getJSONObject(i).getString("Name"));
				category.setItemCategoryID(Compatibility
						.compatibility_INT(array.getJSONObject(i).get(
								"ItemCategoryID")));
				// Each item is posted to mHandler instead of being added here, because this runs
				// on a pool thread; the handler does the append and then the redraw.
				EMessage.obtain(mHandler, ADDNEWITEM, category);
			}
		}

	}

	@Override
	public void findID() {
		lv_usercatelogorymanage = (ListView) layout
				.findViewById(R.id.lv_usercatelogorymanage);

		// The request and the parse run on a pool thread; only progress and results return through
		// the handlers.
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {

				final String url = UtilsCompleteNetUrl.completeUrl(
						new String[] { "/CompanyApi/", "ItemCategoryList" });
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,
						"正在获取分类详情.");
				GetNetHttpByGet httpByGet = new GetNetHttpByGet();

				String net = httpByGet.getNet(url);
				// The progress bar is hidden before parsing, whether or not a body came back.
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				try {

					parseDate(net);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void setOnClick() {
		// The adapter is created in initView, so initView must run before this.
		lv_usercatelogorymanage.setAdapter(adapter);

		lv_usercatelogorymanage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						// position is captured as final, so each menu choice acts on the category
						// at that index when the choice is made.
						new AlertDialog.Builder(getActivity())
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// which is the index into items: 0 renames, 1
												// deletes, 2 opens the reorder screen.
												if (which == 0)
													showModNameDialog(categories
															.get(position));
												else if (which == 1)
													delCategoty(categories
															.get(position));
												else if (which == 2) {

													Intent intent = new Intent(
															getActivity(),
															DragListViewActivity.class);
													// The whole Vector goes as a Serializable extra, and
													// the sorted list comes back in onActivityResult.
													intent.putExtra(
															"categories",
															categories);
													intent.putExtra("title",
															"项目分组排序");
													// Request code 100 pairs with onActivityResult,
													// which checks for result code 100.
													startActivityForResult(
															intent, 100);

												}

												dialog.dismiss();
											}
										}).create().show();

					}
				});
	}

	

	/**
	 * 判断是否存在SD卡
	 */
	private boolean hasSdcard() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * 弹出修改名称的对话框：
	 * 
	 * @param editedCategory
	 */
	private void showModNameDialog(
			final ItemCategory editedCategory) {
		// v is read again by the confirm thread after the dialog closes, to get the entered name.
		final EditText v = new EditText(getActivity());
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(v);
		if (editedCategory == null) {
			builder.setTitle("添加项目分组");
			action = "ItemCategoryAdd";
		} else {
			v.setText(editedCategory.getName());
			action = "ItemCategoryEdit";
			builder.setTitle("编辑项目分组名称");
		}

		dialog = builder.setPositiveButton("确定\t", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {

				UtilsTheadPool.runThead(new Runnable() {

					@Override
					public void run() {

						String url;
						
						// An empty or whitespace-only name stops here, before any request, and
						// shows a message.
						if(Utils.isEmpty(v.getText().toString().trim())){
							
							EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "项目分组的名字不允许.");
							return;
						}

						// The credentials from MyApplication.user and the trimmed name become
						// query parameters, and action picks add or edit.
						url = UtilsCompleteNetUrl
								.completeUrl(
										false,
										new String[] {
												"/CompanyApi/",
												action },
										new String[] { "VerifyUsername",
												"VerifyPassword", "Name" },
										new String[] {
												(MyApplication.user
														.getVerifyUsername()),
												(MyApplication.user
														.getVerifyPassword()),
												v.getText().toString().trim(), });

						// Edits also name their target: ID 7 appends &ItemCategoryID=7 to the URL.
						if (editedCategory != null)
							url += ("&ItemCategoryID=" + editedCategory
									.getItemCategoryID());

						parentHandler
								.sendEmptyMessage(SHOW_PROGRESSBAR);

						GetNetHttpByGet httpByGet = new GetNetHttpByGet();
						String net = httpByGet.getNet(url);

						parentHandler
								.sendEmptyMessage(HIDE_PROGRESS);

						if (net == null)
							// 提示网络中断
							EMessage.obtain(parentHandler,
									SHOW_ALL_MESSAGE);
						else {

							try {
								JSONObject json = new JSONObject(net);
								// Only ResultCode 200 changes local state; any other code leaves
								// the list as it is and shows nothing.
								if (json.getInt("ResultCode") == 200) {

									// An edit renames the existing object in place, so its row
									// changes at the next redraw. An add builds a new category
									// from the reply's ItemCategory object, which carries the
									// server's ID.
									if (editedCategory != null)
										editedCategory.setName(v.getText()
												.toString().trim());
									else {

										JSONObject json2 = new JSONObject(net)
												.getJSONObject("ItemCategory");
										ItemCategory category = new ItemCategory();
										category.setName(json2
												.getString("Name"));
										category.setItemCategoryID(Compatibility
												.compatibility_INT(json2
														.get("ItemCategoryID")));

										categories.add(category);

									}
									
									// Both branches end with a single redraw.
									mHandler.sendEmptyMessage(UPDATA_LISTVIEW);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

			}
		}).setNegativeButton("取消", null).create();

		dialog.show();
	}

	/**
	 * Removes a category on the server by its ID, then drops the same object from categories when
	 * the reply's ResultCode is 200.
	 */
	private void delCategoty(final ItemCategory category) {

		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {

				String url = UtilsCompleteNetUrl.completeUrl(false,
						new String[] { "/CompanyApi/",
								"ItemCategoryRemove" },
						new String[] { "VerifyUsername", "VerifyPassword",
								"ItemCategoryID" }, new String[] {
								(MyApplication.user.getVerifyUsername()),
								(MyApplication.user.getVerifyPassword()),
								(category.getItemCategoryID() + "") });

				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,
						"正在删除分组");

				GetNetHttpByGet httpByGet = new GetNetHttpByGet();
				String net = httpByGet.getNet(url);

				if (net != null) {
					try {

						JSONObject json = new JSONObject(net);

						if (json.getInt("ResultCode") == 200) {// 删除成功

							// Vector.remove(Object) removes by equals on the object the menu
							// picked, not by position.
							categories.remove(category);
							mHandler.sendEmptyMessage(UPDATA_LISTVIEW);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally runs whenever a body came back, whether parsing succeeded or
						// threw.
						parentHandler
								.sendEmptyMessage(HIDE_PROGRESS);
					}
				} else
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
			}
		});
	}

	/** DragListViewActivity排好序后返回100和新顺序 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100 && data != null) {
			// The data extra is read as an ArrayList and copied into a new Vector that replaces
			// the list, and the redraw that follows shows the new order.
			categories = new Vector<ItemCategory>((ArrayList<ItemCategory>) data.getSerializableExtra("data"));
			mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without being attached. The adapter is created here so that
		// setOnClick can set it on the list.
		layout = inflater.inflate(R.layout.activity_usercatelogorymanage,
				container, false);
		adapter = new ProjectCatelogoryManagAdapter(getActivity());

		return layout;
	}

}
