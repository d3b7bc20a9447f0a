/*
 * Shows one user's profile. initView reads the target user ID and chat flag from the launching
 * intent and runs getUserDetails on a pool thread. getUserDetails parses the JSON reply into the
 * string fields, then posts SETDATE to mHandler so setDate can fill the views on the main thread.
 * setDate starts an avatar download, whose completion posts SETHEAD with a local file path that
 * the handler decodes into the image view. Progress and error display go through the inherited
 * parentHandler.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends BaseActivity {
	/**
	 * Static reference set in initView; setDate uses it as the context for dp conversion and the
	 * avatar download.
	 */
	public static UserDetails instance;
	private Button btn_sendmsg_userdetails;
	private TextView tv_name_userdetails, tv_mobile_userdetails,
			tv_email_userdetails, tv_group_userdetails, tv_time_userdetails;
	private ImageView iv_head_userdetails;
	String userName, email, mobile, group, creationDate, head;
	/**
	 * Message code for filling the text views; it must differ from SETHEAD (1) so the handler
	 * switch can tell the two apart.
	 */
	private final int SETDATE = 0;
	private int userID;
	/**
	 * True only when the caller passed "isChatNow"; it makes the send-message button finish this
	 * screen instead of opening a new chat.
	 */
	private boolean isChatNow;
	String headLocation;
	public final static int SETHEAD = 1;

	@Override
	public void childResume() {
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETDATE:
				setDate();
				break;
			case SETHEAD:
				String path = (String) msg.obj;
				Bitmap bm = BitmapFactory.decodeFile(path);
				// decodeFile returns null for a missing or undecodable file, in which case the
				// current image is kept.
				if (bm != null) {
					iv_head_userdetails.setImageBitmap(bm);
				}
				break;
			}
		}

	};

	protected void setDate() {
		// Each field that Utils.isEmpty reports as empty is replaced with "" before being appended
		// to its label.
		if (Utils.isEmpty(userName))
			userName = "";
		tv_name_userdetails.setText("姓名：" + userName);
		if (Utils.isEmpty(mobile))
			mobile = "";
		else {
			//加电话图片
			Drawable drawable= getResources().getDrawable(R.drawable.telephone_details);
			  // 必须设置边界,否则不会显示.
			  drawable.setBounds(0, 0, UtilsPic.Dp2Px(instance, 20), UtilsPic.Dp2Px(instance, 20));
			  // The 20 dp square icon goes in the third (right-hand) slot, after the text.
			  tv_mobile_userdetails.setCompoundDrawables(null,null, drawable,null);
			  //加监听，跳转到电话拨打
			  tv_mobile_userdetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read from the field at click time, not when the listener is
					// attached.
					Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
		             startActivity(intent);
				}
			});
		}
		tv_mobile_userdetails.setText("电话：" + mobile);
		if (Utils.isEmpty(email))
			email = "";
		tv_email_userdetails.setText("电子邮件：" + email);
		if (Utils.isEmpty(group))
			group = "";
		tv_group_userdetails.setText("部门：" + group);
		if (Utils.isEmpty(creationDate))
			creationDate = "";
		tv_time_userdetails.setText("创建时间：" + creationDate);

		try {
			Utils utils = new Utils();
			utils.setGetImageComplete(new GetImageCompleteListener() {

				@Override
				public void getImgaeComplete(Utils.TYPE_PIC type, String path, int arg2) {
					// This callback may run off the main thread, so the path is passed to mHandler
					// instead of being decoded here.
					EMessage.obtain(mHandler, SETHEAD, path);
				}
			});
			// 设置头像
			utils.getPicFromNet2Location(instance, head, Utils.TYPE_PIC.IMAGE_HEAD);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_userdetails);
		instance = this;
		// 获取好友ID
		userID = getIntent().getIntExtra("userID", MyApplication.user.getUserID());
		isChatNow = getIntent().getBooleanExtra("isChatNow", false);
		// 获取用户信息
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				getUserDetails(userID);
			}
		});
	}

	/**
	 * 获取用户详情
	 * 
	 * @param userID
	 */
	protected void getUserDetails(int userID) {
		String vruname = MyApplication.user.getVerifyUsername();
		String vrpwd = MyApplication.user.getVerifyPassword();
		String userDetailsUrl = UtilsCompleteNetUrl
				.completeUrl(false, new String[] { "/CompanyApi/",
						"UserDetails" },
						new String[] { "VerifyUsername", "VerifyPassword",
								"UserID" },
						new String[] { vruname, vrpwd, userID + "" });

		// Runs on the pool thread, so the progress bar is shown by message rather than by a direct
		// call.
		parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		GetNetHttpByGet gn = new GetNetHttpByGet();
		String back = gn.getNet(userDetailsUrl);
		EJSONObject ej = new EJSONObject();
		try {
			// The branches below treat null as a failure, a String as a message to show, and
			// anything else as the member object.
			Object o = ej.json(back, "Member");
			// 失败
			if (o == null) {
				parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
				// Each return still runs the finally block, so SETDATE and HIDE_PROGRESS are
				// always sent; on failure the labels show empty values.
				return;
			} else if (o instanceof String) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, o);
				return;
			}
			// 解析用户信息
			JSONObject member = (JSONObject) o;
			userName = member.getString("Name");
			email = member.getString("Email");
			mobile = member.getString("Mobile");
			creationDate = member.getString("CreationDate");
			head = cn.com.zalrifen.decoration.server.Const.HOSTIP_WS1 + "/Head/" + (member.getString("Head"));
			// Without "MemberGroups", group keeps its previous value, and setDate turns a null
			// value into "".
			if (!member.has("MemberGroups"))
				return;
			JSONArray groups = member.getJSONArray("MemberGroups");
			StringBuffer grs = new StringBuffer();
			JSONObject groupItem;
			for (int i = 0; i < groups.length(); i++) {
				groupItem = groups.getJSONObject(i);
				// A comma goes before every name except the first, so groups "A" and "B" become
				// "A,B".
				if (i != 0)
					grs.append(",");
				grs.append(groupItem.getString("Name"));
			}
			group = grs.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			EMessage.obtain(mHandler, SETDATE);
			parentHandler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}

	@Override
	public void findID() {
		btn_sendmsg_userdetails = (Button) findViewById(R.id.btn_sendmsg_userdetails);
		tv_name_userdetails = (TextView) findViewById(R.id.tv_name_userdetails);
		tv_mobile_userdetails = (TextView) findViewById(R.id.tv_mobile_userdetails);
		tv_email_userdetails = (TextView) findViewById(R.id.tv_email_userdetails);
		tv_group_userdetails = (TextView) findViewById(R.id.tv_group_userdetails);
		tv_time_userdetails = (TextView) findViewById(R.id.tv_time_userdetails);
		iv_head_userdetails = (ImageView) findViewById(R.id.iv_head_userdetails);

		// 如果userid是当前用户不显示
		if (userID == MyApplication.user.getUserID())
			btn_sendmsg_userdetails.setVisibility(View.GONE);
		else
			btn_sendmsg_userdetails.setVisibility(View.VISIBLE);

	}

	@Override
	public void setOnclick() {
		// 跳转到聊天界面
		btn_sendmsg_userdetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When opened from a chat, closing this screen returns to that chat instead of
				// stacking a second one.
				if (isChatNow)
					finish();
				else {
					Intent intent = new Intent(UserDetails.this,
							ChatActivity.class);
					intent.putExtra("title", userName);
					// The chat room data is set on the shared user object, with this screen's
					// userID, before ChatActivity starts.
					MyApplication.user.setChatRoomData(0, userID, 1);
					startActivity(intent);
				}
			}
		});
	}

}
