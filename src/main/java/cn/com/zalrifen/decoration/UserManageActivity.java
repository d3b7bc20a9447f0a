/*
 * Lists users and opens UserInfoEditActivity in add mode with request code 100 when the add image
 * is tapped.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

/**
 * 用户管理
 */
public class UserManageActivity extends BaseActivity {
	private ImageView tv_add_usermanage;
	@Override
	public void childResume() {
		
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_usermanage);
		
	}
	@Override
	public void findID() {
		tv_add_usermanage=(ImageView) findViewById(R.id.tv_add_usermanage);
		
	}
	@Override
	public void setOnclick() {
		tv_add_usermanage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserManageActivity.instance, UserInfoEditActivity.class);
				intent.putExtra("title", "添加用户");
				intent.putExtra("isEdit",false);
				startActivityForResult(intent, 100);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to result code 100 with data. The "result" extra is read but not used.
		if(data!=null&&resultCode==100){
			data.getStringExtra("result");// 得到新Activity关闭后返回的数据
		}
	}

}
