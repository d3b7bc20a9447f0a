/*
 * Chat screen that hosts a `ChatFragment` in `fl_chat`. On a fresh start it builds the fragment
 * from the `Project` extra. Tapping the person-info text opens `UserDetails` for the current
 * user's CSID. `finish` calls the fragment's `destorySer` before closing.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.fragment.ChatFragment;

public class ChatActivity extends BaseActivity {
	private TextView tv_personinfo_chat;
	ChatFragment chatFragment;
	@Override
	public void childResume() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		if(savedInstanceState==null){
			// The `Project` extra is keyed by the class's simple name; senders must use that same
			// key.
			chatFragment=new ChatFragment(instance,(Project) getIntent().getSerializableExtra(Project.class.getSimpleName()));
		}else{
			// On restore, the fragment manager has already rebuilt the fragment in fl_chat; the
			// replace below then keeps it.
			chatFragment=(ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fl_chat);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat, chatFragment).commit();
	}

	@Override
	public void findID() {
		tv_personinfo_chat=(TextView) findViewById(R.id.tv_personinfo_chat);
	}

	@Override
	public void setOnclick() {
		// Runs after `findID()`, so `activity_chat` must contain `tv_personinfo_chat`.
		tv_personinfo_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(instance,UserDetails.class);
				intent.putExtra("title", "个人信息");
				intent.putExtra("userID", MyApplication.user.getCSID());
				// `isChatNow` marks that `UserDetails` was opened from an active chat.
				intent.putExtra("isChatNow", true);
				startActivity(intent);
				
			}
		});

	}

	@Override
	public void finish() {
		// Runs before `super.finish()`, so `chatFragment` must be non-null by then, which
		// `initView(Bundle)` ensures on a fresh start.
		chatFragment.destorySer();
		super.finish();
	}
	
	
}
