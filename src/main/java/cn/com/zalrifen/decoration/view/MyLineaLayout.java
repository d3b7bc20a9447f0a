/*
 * A vertical LinearLayout that inflates a contact-row layout into itself. Callers reach its child
 * views through getters to fill in content and attach click handling.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;

/**
 * 项目联系人一行：头像、姓名、身份、电话和私信按钮，下面一条分隔线
 */
public class MyLineaLayout extends LinearLayout {
	private ImageView head, tel, msg;
	private TextView name, identify;
	private LinearLayout line;

	public MyLineaLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// With this view as root the layout's content is attached as children, so the findViewById
		// lookups below search it.
		inflate(context, R.layout.item_mylinealayout, this);
		head = (ImageView) findViewById(R.id.iv_head_item_mylinealayout);
		name = (TextView) findViewById(R.id.tv_name_item_mylinealayout);
		identify = (TextView) findViewById(R.id.tv_identity_item_mylinealayout);
		tel = (ImageView) findViewById(R.id.iv_tel_item_mylinealayout);
		msg = (ImageView) findViewById(R.id.iv_msg_item_mylinealayout);
		line = (LinearLayout) findViewById(R.id.ll_line_item_mylinealayout);
	}

	public ImageView getHead() {
		return head;
	}

	public ImageView getTel() {
		return tel;
	}

	public ImageView getMsg() {
		return msg;
	}

	public TextView getName() {
		return name;
	}

	public TextView getIdentify() {
		return identify;
	}

	public LinearLayout getLine() {
		return line;
	}
}
