/*
 * Lets the user set project search filters and sends the matching projects back by broadcast.
 * Province, city and district are picked from dialogs fed by a nested map parsed from city.xml,
 * the status comes from a dialog over ProjectStatuAdapter, and keywords are typed. childResume
 * refills the fields from a SearchCondition passed in the intent, so it needs initView and findID
 * to have run first. sure() builds a GET URL on a worker thread, parses the reply with Gson and
 * broadcasts the items and the criteria used. It then asks mHandler to close the activity. Text
 * watchers clear the lower location levels whenever a higher one changes.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalrifen.decoration.adapter.ProjectStatuAdapter;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.ProjectList;
import cn.com.zalrifen.decoration.domain.SearchCondition;
import cn.com.zalrifen.decoration.receiver.FindProjectReciver;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSomeProjectActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_clear_findsomeproject;
	private EditText et_province_findsomeproject;
	private EditText et_city_findsomeproject;
	private EditText et_direct_findsomeproject;
	private EditText et_status_findsomeproject;
	private EditText et_keywords_findsomeproject;
	private Button btn_sure_findsomeproject;
	/**
	 * Criteria passed in under the "condition" extra, used only to prefill the fields; the clear
	 * button sets it to null so a later childResume leaves the fields empty.
	 */
	SearchCondition condition;

	private final int SHOW_CHOICE_DIALOG = 2;
	/**
	 * Province text read when the city or district picker is opened.
	 */
	String pString;

	/**
	 * Province name to city name to district list, parsed from city.xml in initView; getDate reads
	 * all three levels from it.
	 */
	Map<String, Map<String, ArrayList<String>>> map;
	/**
	 * Filled by parseData, starting with a -1 "全部" entry added when the vector is first created.
	 */
	Vector<ItemCategory> itemCategories;
	ItemCategory itemCategory;

	private final int FIND_SUCESS = 3;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIND_SUCESS:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void childResume() {
		if (condition != null) {
			et_keywords_findsomeproject.setText(condition.getKeyWords());
			et_province_findsomeproject.setText(condition.getProvince());
			et_city_findsomeproject.setText(condition.getCity());
			et_direct_findsomeproject.setText(condition.getDirect());
			String statu = null;
			Drawable drawable = null;

			// Only status codes 0 to 3 get a label and icon; any other code leaves the field empty
			// with no icon.
			switch (condition.getStatu()) {

			case 0:
				statu = "未开工";
				drawable = getResources().getDrawable(R.drawable.statu_weikaigong);

				break;
			case 1:
				statu = "进行中";
				drawable = getResources().getDrawable(R.drawable.statu_doing);

				break;
			case 2:
				statu = "已竣工";
				drawable = getResources()
						.getDrawable(R.drawable.statu_complete);
				break;
			case 3:
				statu = "暂停";
				drawable = getResources().getDrawable(R.drawable.statu_pause);
				break;
			}
			if (drawable != null) {
				// setCompoundDrawables uses the drawable's bounds as they are, so without setting
				// them to the intrinsic size the icon would not be drawn.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				et_status_findsomeproject.setCompoundDrawables(null, null,
						drawable, null);
			}
			et_status_findsomeproject.setText(statu==null?"":statu);

		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_findsomeproject);
		condition = (SearchCondition) getIntent().getSerializableExtra(
				"condition");
		// Read through the class loader, so city.xml is looked up as a classpath resource rather
		// than an Android resource.
		map = Utils.pullParse(this.getClassLoader().getResourceAsStream(
				"city.xml"));
	}

	@Override
	public void findID() {
		btn_clear_findsomeproject = (Button) findViewById(R.id.btn_clear_findsomeproject);
		et_province_findsomeproject = (EditText) findViewById(R.id.et_province_findsomeproject);
		et_city_findsomeproject = (EditText) findViewById(R.id.et_city_findsomeproject);
		et_direct_findsomeproject = (EditText) findViewById(R.id.et_direct_findsomeproject);
		et_status_findsomeproject = (EditText) findViewById(R.id.et_status_findsomeproject);
		et_keywords_findsomeproject = (EditText) findViewById(R.id.et_keywords_findsomeproject);
		btn_sure_findsomeproject = (Button) findViewById(R.id.btn_sure_findsomeproject);

	}

	@Override
	public void setOnclick() {
		et_status_findsomeproject.setOnClickListener(this);
		btn_sure_findsomeproject.setOnClickListener(this);
		et_city_findsomeproject.setOnClickListener(this);
		et_province_findsomeproject.setOnClickListener(this);
		et_direct_findsomeproject.setOnClickListener(this);
		// The three location fields are not focusable, so a tap opens the picker instead of the
		// keyboard and their text can only come from the map.
		et_province_findsomeproject.setFocusable(false);
		et_city_findsomeproject.setFocusable(false);
		et_direct_findsomeproject.setFocusable(false);
		btn_clear_findsomeproject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_city_findsomeproject.setText("");
				et_direct_findsomeproject.setText("");
				et_province_findsomeproject.setText("");
				et_keywords_findsomeproject.setText("");
				et_status_findsomeproject.setText("");
				if (condition != null) {
					condition = null;
				}
			}
		});

		// A new province makes the old city and district invalid, so both are cleared on every
		// change, including text set by childResume or a dialog.
		et_province_findsomeproject.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				et_city_findsomeproject.setText("");
				et_direct_findsomeproject.setText("");
			}
		});
		// Same rule one level down: a new city clears the district.
		et_city_findsomeproject.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				et_direct_findsomeproject.setText("");
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.et_status_findsomeproject:
			show_statu();
			break;
		case R.id.et_province_findsomeproject:
			String[] provinces = getDate(null, null, citys.Province);
			showChoiceDialog(provinces, et_province_findsomeproject);
			break;
		case R.id.et_city_findsomeproject:

			// Cities are looked up under the province, so an empty province stops here with a
			// message instead of opening the dialog.
			pString = et_province_findsomeproject.getText().toString().trim();
			if (TextUtils.isEmpty(pString)) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "省份不允许为空.");
				return;
			}
			String[] cities = getDate(pString, null, citys.City);
			showChoiceDialog(cities, et_city_findsomeproject);
			break;
		case R.id.et_direct_findsomeproject:

			String cString = et_city_findsomeproject.getText().toString()
					.trim();

			pString = et_province_findsomeproject.getText().toString().trim();
			// Districts are looked up under the province and city; an empty city shows a message
			// and opens no dialog.
			if (TextUtils.isEmpty(cString)) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "市不允许为空.");
				return;
			}
			String[] districts = getDate(pString, cString, citys.District);
			showChoiceDialog(districts, et_direct_findsomeproject);
			break;
		case R.id.btn_sure_findsomeproject:
			sure();

			break;
		}
	}

	enum citys {
		Province, City, District
	}

	/**
	 * Index last tapped in a choice dialog, -1 meaning none; one field serves every location
	 * dialog and is reset to -1 on confirm.
	 */
	private int check = -1;

	private void showChoiceDialog(final String[] items,
			final EditText editText) {
		// The list opens with nothing checked (-1), so confirming without a tap leaves the field
		// unchanged.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(instance)
				.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								check = which;
							}
						}).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only an index inside the current list is applied: with three provinces,
						// check = 1 writes items[1], while check = -1 or 3 writes nothing.
						if (check >= 0 && check < items.length) {
							editText.setText(items[check]);
						}

						check = -1;
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	private void sure() {
		// Runs on a pool thread because getNet blocks; UI work goes back through parentHandler and
		// mHandler.
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
				// A new local SearchCondition shadows the field; only filters actually added to
				// the URL are recorded in it and broadcast.
				SearchCondition condition = new SearchCondition();
				String statu = et_status_findsomeproject.getText().toString()
						.trim();
				String key = et_keywords_findsomeproject.getText().toString()
						.trim();
				String province = et_province_findsomeproject.getText()
						.toString().trim();
				String city = et_city_findsomeproject.getText().toString()
						.trim();
				String direct = et_direct_findsomeproject.getText().toString()
						.trim();
				// Stays -1 when the status text is not one of the four labels, for example when it
				// is empty.
				int statuInt = -1;

				if (statu.equals("未开工")) {
					statuInt = 0;

				} else if (statu.equals("进行中")) {
					statuInt = 1;

				} else if (statu.equals("已竣工")) {
					statuInt = 2;

				} else if (statu.equals("暂停")) {
					statuInt = 3;

				}
				// Base query: the logged-in user's verify credentials and a page size of 20.
				String[] keys = {"VerifyUsername",
						"VerifyPassword",
						"PullCount"};
				String[] values = {MyApplication.user.getVerifyUsername(),
						MyApplication.user.getVerifyPassword(),
						"20"};
				String url = UtilsCompleteNetUrl.completeUrl(false, new String[]{"/ItemApi/", "ItemList"},keys,
						values);
				// An empty status or "全部" adds no Stat filter, so every status is searched; "暂停"
				// adds &Stat=3.
				if (!Utils.isEmpty(statu) && !statu.equals("全部")) {
					url += "&Stat=" + statuInt;
					condition.setStatu(statuInt);

				}
				if (!Utils.isEmpty(key)) {

					// Text values are URL-encoded before being appended, so a keyword "a b"
					// becomes &Keyword=a+b and Chinese place names survive in the query.
					url += "&Keyword="
							+ URLEncoder.encode(key);
					condition.setKeyWords(key);
				}
				if (!Utils.isEmpty(province)) {

					url += "&Province="
							+ URLEncoder.encode(province);
					condition.setProvince(province);

				}
				if (!Utils.isEmpty(city)) {
					url += "&City="
							+ URLEncoder.encode(city);
					condition.setCity(city);

				}
				if (!Utils.isEmpty(direct)) {

					url += "&District="
							+ URLEncoder.encode(direct);
					condition.setDirect(direct);

				}
				// The progress bar is shown before the blocking request starts.
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);

				GetNetHttpByGet byGet = new GetNetHttpByGet();
				String net = byGet.getNet(url);

				if (net != null) {
					Gson gson = new Gson();
					ProjectList projectList = null;
					try {
						// A malformed reply is caught here and leaves projectList null, which the
						// next check turns into a failure message.
						projectList = gson.fromJson(net, ProjectList.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// 空的、无法解析的或出错的应答：提示失败并收起进度条
					if (projectList == null || projectList.getItems() == null) {
						EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, projectList == null ? null : projectList.getMessage());
						return;
					}
					// The broadcast action is FindProjectReciver's class name; the extras are
					// keyed by the simple names "Project" and "SearchCondition".
					Intent intent = new Intent(
							FindProjectReciver.class.getName());
					intent.putExtra(Project.class.getSimpleName(),
							projectList.getItems());
					intent.putExtra(SearchCondition.class.getSimpleName(),
							condition);
					sendBroadcast(intent);
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					// Sent only after the broadcast, so the results are on their way before the
					// activity closes.
					mHandler.sendEmptyMessage(FIND_SUCESS);

				}
			}
		});
	}

	/**
	 * EJSONObject.json yields null, a String or a JSONArray, and each gets its own branch. Null
	 * hides the progress bar and a String is shown as a message. An array is turned into
	 * ItemCategory entries appended to itemCategories, so repeated calls keep adding to the same
	 * vector. It then posts SHOW_CHOICE_DIALOG to mHandler.
	 */
	protected void parseData(String net) throws JSONException {
		EJSONObject jsonObject = new EJSONObject();
		Object object = jsonObject.json(net, "ItemCategories");
		if (object == null) {
			parentHandler.sendEmptyMessage(HIDE_PROGRESS);

		} else if (object instanceof String) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, object);

		} else {
			JSONArray array = (JSONArray) object;
			if (itemCategories == null) {
				itemCategories = new Vector<>();
				itemCategories.add(new ItemCategory(-1, "全部"));
			}
			for (int i = 0; i < array.length(); i++) {
				ItemCategory category = new ItemCategory();
				JSONObject categoryJson = array.getJSONObject(i);
				category.setItemCategoryID(Compatibility
						.compatibility_INT(categoryJson.get("ItemCategoryID")));
				category.setName(categoryJson.getString("Name"));
				itemCategories.add(category);
			}
			ELog.i(this.getClass(), "itemCategories=" + itemCategories.size());
			mHandler.sendEmptyMessage(SHOW_CHOICE_DIALOG);
		}
	}

	/**
	 * Adapter positions 1 to 4 carry the icons for status codes 0 to 3; any other position, such
	 * as 0, shows its text with no icon.
	 */
	private void show_statu() {

		final ProjectStatuAdapter adapter = new ProjectStatuAdapter(instance,
				true);

		AlertDialog.Builder builder = new AlertDialog.Builder(instance).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_status_findsomeproject.setText((String) adapter.getItem(which));
						// The old icon is removed first, so a choice with no icon never keeps the
						// previous one.
						et_status_findsomeproject.setCompoundDrawables(null, null, null, null);
						Drawable drawable = null;
						switch (which) {
						case 1:
							drawable = getResources().getDrawable(R.drawable.statu_weikaigong);

							break;
						case 2:
							drawable = getResources().getDrawable(R.drawable.statu_doing);

							break;
						case 3:
							drawable = getResources().getDrawable(R.drawable.statu_complete);

							break;
						case 4:
							drawable = getResources().getDrawable(R.drawable.statu_pause);

							break;

						default:
							break;
						}
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							et_status_findsomeproject.setCompoundDrawables(null, null, drawable, null);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Returns the choices for one level: every province, the cities of pro, or the districts of
	 * pro and city. For example, City with pro = "广东" returns the key set of map.get("广东").
	 */
	private String[] getDate(String pro, String city, citys citys) {
		switch (citys) {
		case Province:
			Set<String> set = map.keySet();
			String[] p = new String[set.size()];
			return set.toArray(p);
		case City:
			Set<String> set2 = map.get(pro).keySet();
			String[] c = new String[set2.size()];
			return set2.toArray(c);

		case District:
			ArrayList<String> arrayList = map.get(pro).get(city);
			// Null when the city has no district list under that province.
			if (arrayList == null)
				return null;
			String[] ds = new String[arrayList.size()];
			return arrayList.toArray(ds);

		default:
			break;
		}
		return null;
	}

}
