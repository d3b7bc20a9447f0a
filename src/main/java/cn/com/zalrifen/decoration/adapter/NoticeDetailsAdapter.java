/*
 * Renders a notice thread. Row 0 is a header with title, content and review count, and every later
 * row is a post card. Row 1 holds the notice's own body and rows from 2 onward are replies, so the
 * same card icons act on either the notice or a reply depending on position. Edit and reply taps
 * go straight to the registered OnNoticeDetailsAdapterClickListener. Delete calls the web service
 * on a pool thread, then either hands the notice to the listener or removes the reply locally. The
 * caller supplies the notice list and a shared SparseArray of per-row bitmap lists that each
 * card's image grid receives.
 */
package cn.com.zalrifen.decoration.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.JustCodeMassage;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.server.SmileyParser;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoticeDetailsAdapter extends BaseAdapter {
	private ArrayList<Notice> notices;
	private Context context;
	/**
	 * Formatted once at construction, so every relative time shown is measured against when the
	 * adapter was created, not when a row is bound.
	 */
	private String totaldateNow;
	SmileyParser parser;
	/**
	 * Pixel spacing between grid images; it is passed to each grid adapter and subtracted twice
	 * per column in getitemW.
	 */
	private int MARGIN=3;
	private SparseArray<ArrayList<Bitmap>> bitmapsMap;

	@SuppressLint("SimpleDateFormat")
	public NoticeDetailsAdapter(Context context,SparseArray<ArrayList<Bitmap>> bitmapsMap,
			ArrayList<Notice> notices) {
		this.context = context;
		this.notices = notices;
		// 获取当前时间
		Date dateNow = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The same "yyyy-MM-dd HH:mm:ss" pattern is used as the reference for Utils.complete.
		this.totaldateNow = sdf.format(dateNow);
		this.bitmapsMap=bitmapsMap;
		parser=SmileyParser.getInstance(context);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notice notice = notices.get(position);
		// The two row kinds use different layouts, so a recycled view is reused only when its
		// layout matches this row's kind.
		if (position == 0) {
			ViewHolder holder1;
			// A view that contains tv_name_2 came from the card layout, so row 0 inflates a fresh
			// header instead of reusing it.
			if (convertView == null || convertView
					.findViewById(R.id.tv_name_2) != null) {
				holder1 = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_adapter_1_notifacationdetails, null);
				holder1.tv_form_1 = ((TextView) convertView
						.findViewById(R.id.tv_form_1));
				holder1.tv_replaynum_1 = ((TextView) convertView
						.findViewById(R.id.tv_replaynum_1));
				holder1.tv_title_1 = ((TextView) convertView
						.findViewById(R.id.tv_title_1));
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.catalogpost_answer);
				// setCompoundDrawables draws nothing unless bounds are set, so the icon is sized
				// to 20dp by 20dp first.
				drawable.setBounds(0, 0, UtilsPic.Dp2Px(context, 20),
						UtilsPic.Dp2Px(context, 20));
				holder1.tv_replaynum_1
						.setCompoundDrawables(drawable, null, null, null);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
				
			}

			holder1.tv_form_1.setText(notice.getContent());
			holder1.tv_replaynum_1
					.setText(new StringBuilder().append(
							notice.getReviewCount()).toString());
			holder1.tv_title_1.setText(notice.getTitle());
		} else {
			ViewHolder holder2;
			// The reverse check: a header view lacks tv_name_2, so a card row inflates its own
			// layout instead of reusing it.
			if (convertView == null || convertView
					.findViewById(R.id.tv_name_2) == null) {
				holder2 = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_adapter_2_notifacationdetails, null);
				holder2.gd_pic_2 = ((GridView) convertView
						.findViewById(R.id.gd_pic_2));
				holder2.iv_head_2 = ((ImageView) convertView
						.findViewById(R.id.tv_head_2));
				holder2.tv_name_2 = ((TextView) convertView
						.findViewById(R.id.tv_name_2));
				holder2.tv_content_2 = ((TextView) convertView
						.findViewById(R.id.tv_content_2));
				holder2.tv_floor_2 = ((TextView) convertView
						.findViewById(R.id.tv_floor_2));
				holder2.tv_time_2 = ((TextView) convertView
						.findViewById(R.id.tv_time_2));
				holder2.iv_del_2 = ((ImageView) convertView
						.findViewById(R.id.iv_del_2));
				holder2.iv_edit_2 = ((ImageView) convertView
						.findViewById(R.id.iv_edit_2));
				holder2.iv_replay_2 = ((ImageView) convertView
						.findViewById(R.id.iv_replay_2));
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder) convertView.getTag();
				
			}
			
			// 权限设置
			if(MyApplication.user.JudgePermission(User.TYPE_POSTPERMISSION.EDIT,notice.getMember().getUserID())){
				holder2.iv_edit_2.setVisibility(View.VISIBLE);
			}else{
				holder2.iv_edit_2.setVisibility(View.GONE);
			}
			// The edit and delete icons each appear only when JudgePermission grants that action
			// for the post's member user ID.
			if(MyApplication.user.JudgePermission(User.TYPE_POSTPERMISSION.DEL,notice.getMember().getUserID())){
				holder2.iv_del_2.setVisibility(View.VISIBLE);
			}else{
				holder2.iv_del_2.setVisibility(View.GONE);
			}
			//点击事件
			
			holder2.iv_del_2.setOnClickListener(new OnMyClick(position==1?TYPE_CLICK.DEL_NOTICE:TYPE_CLICK.DEL_REPLAY,notice,((BaseActivity) context)));
			holder2.iv_edit_2.setOnClickListener(new OnMyClick(position==1?TYPE_CLICK.EDIT_NOTICE:TYPE_CLICK.EDIT_REPLAY,notice,((BaseActivity) context)));
			holder2.iv_replay_2.setOnClickListener(new OnMyClick(position==1?TYPE_CLICK.REPLAY_NOTICE:TYPE_CLICK.REPLAY_REPLAY,notice,((BaseActivity) context)));
			// The head is decoded from the user's local path on every bind; if decoding yields no
			// bitmap, the default large head is shown.
			Bitmap bmp = BitmapFactory.decodeFile(notice
					.getUser().getHeadLocation());
			if (bmp == null) {
				holder2.iv_head_2
						.setImageResource(R.drawable.default_head_big);
			} else {
				holder2.iv_head_2.setImageBitmap(bmp);
			}
			holder2.tv_name_2.setText(notice.getUser().getName());
			String content=notice.getContent();
			//内容替换
			CharSequence span =parser.strToSmiley(content);
			holder2.tv_content_2.setText(span);
			// Floors are numbered by list position, so the notice body is floor 1 and the first
			// reply is floor 2.
			holder2.tv_floor_2.setText(position + "楼");
			holder2.tv_time_2.setText(Utils.complete(
					notice.getCreationDate(), totaldateNow));
			// With no images the grid is hidden. Two or more images use 3 columns and a single
			// image uses 1 column.
			if(notice.getImages().size() == 0){
				holder2.gd_pic_2.setVisibility(View.GONE);
			}else{
				holder2.gd_pic_2.setVisibility(View.VISIBLE);
				int num;
				if(notice.getImages().size() >= 2){
					num = 3;
				}else{
					num = notice.getImages().size();
				}
				holder2.gd_pic_2.setNumColumns(num);
				// Replaces any bitmap list stored for this row with an empty one before the map
				// and position are handed to the new grid adapter.
				bitmapsMap.put(position, new ArrayList<Bitmap>());
				GridViewForDetailsAdapter gridViewForDetailsAdapter=new GridViewForDetailsAdapter(context,notice.getImages(), bitmapsMap,position, getitemW(num),MARGIN);
				holder2.gd_pic_2.setAdapter(gridViewForDetailsAdapter);
				holder2.gd_pic_2.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_form_1;
		TextView tv_replaynum_1;
		TextView tv_title_1;
		GridView gd_pic_2;
		ImageView iv_edit_2;
		ImageView iv_del_2;
		ImageView iv_replay_2;
		ImageView iv_head_2;
		TextView tv_name_2;
		TextView tv_content_2;
		TextView tv_floor_2;
		TextView tv_time_2;
	}

	/**
	 * Item width is the screen width minus 60dp and the margins, split evenly. For example, with a
	 * 1080px screen at density 3, num 3 gives (1080 - 180 - 3*3*2) / 3 = 294.
	 */
	public int getitemW(int num){
		int w=UtilsPic.getScreenWAH((Activity) context)[0];
		w=w-UtilsPic.Dp2Px(context, 60)-(MARGIN*num*2);
	   return w/num;	
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}
	class OnMyClick implements View.OnClickListener{
		private TYPE_CLICK click;
		private Notice notice;
	    private BaseActivity baseActivity;
		public OnMyClick(TYPE_CLICK click,Notice notice,BaseActivity baseActivity) {
			this.click=click;
			this.notice=notice;
			this.baseActivity=baseActivity;
		}
		@Override
		public void onClick(View v) {
			switch (click) {
			case DEL_REPLAY://回复的删除
				del(false);
				break;
			case EDIT_REPLAY://编辑回复
				edit(false);
				break;
			case EDIT_NOTICE://编辑公告
				edit(true);
				break;
			case REPLAY_NOTICE://回复公告
				replay(true);
				break;
			case REPLAY_REPLAY://回复公告中的回复
				replay(false);
				break;
			case DEL_NOTICE://删除公告
				del(true);
				break;
			}
		}
		/**
		 * Runs the network call off the UI thread; progress show and hide are posted through the
		 * activity's parentHandler around the request.
		 */
		private void del(final boolean isNotice) {
			UtilsTheadPool.runThead(new Runnable() {
				@Override
				public void run() {
					// Notice and reply deletions call different NoticeApi methods, but both send
					// the user's verify credentials and the NoticeID.
					String url= UtilsCompleteNetUrl.completeUrl(
							cn.com.zalrifen.decoration.server.Const.HOSTIP_WS,
							new String[] { "NoticeApi", isNotice?"NoticeRemove":"NoticeReviewRemove" }, 
							new String[] {"VerifyUsername",
									"VerifyPassword","NoticeID"},
							new String[] {
								MyApplication.user.getVerifyUsername(),
								MyApplication.user.getVerifyPassword(),
								notice.getNoticeID()+""});
					EMessage.obtain(baseActivity.parentHandler,
							BaseActivity.SHOW_PROGRESSBAR);
					GetNetHttpByGet getNet=new GetNetHttpByGet();
					String result=getNet.getNet(url);
					EMessage.obtain(baseActivity.parentHandler,
							BaseActivity.HIDE_PROGRESS);
					Gson gson=new Gson();
					JustCodeMassage justCodeMassage=gson.fromJson(result, JustCodeMassage.class);
					// A missing or unparsable response gives a message with no text. A result code
					// other than 200 shows the server's message. Only code 200 counts as success.
					if(justCodeMassage==null){
						EMessage.obtain(baseActivity.parentHandler,
								BaseActivity.SHOW_ALL_MESSAGE);
					}else if(justCodeMassage.getResultCode()!=200){
						EMessage.obtain(baseActivity.parentHandler,
								BaseActivity.SHOW_ALL_MESSAGE,justCodeMassage.getMessage());
					}else{
						// delNotice is called on the pool thread, so implementations must move any
						// UI work to the main thread themselves.
						if(isNotice){
							if(onNoticeDetailsAdapterClickListener!=null){
								onNoticeDetailsAdapterClickListener.delNotice(notice);
							}
						}else{
							// List changes and the refresh run on the UI thread, where the adapter
							// is read.
							baseActivity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									notices.remove(notice);
									// Row 0 is the header, so removing a reply also lowers the
									// review count it shows by one.
									notices.get(0).setReviewCount(notices.get(0).getReviewCount()-1);
									notifyDataSetChanged();
								}
							});
						}
					}
				}
			});
		}
		/**
		 * Edit and reply only forward the notice and whether it is the notice itself; nothing
		 * happens when no listener is registered.
		 */
		private void edit(boolean isNotice){
			if(onNoticeDetailsAdapterClickListener!=null){
				onNoticeDetailsAdapterClickListener.OnClickEdit(notice, isNotice);
			}
		}
		private void replay( boolean isNotice){
			if(onNoticeDetailsAdapterClickListener!=null){
				onNoticeDetailsAdapterClickListener.OnClickReplay(notice, isNotice);
			}
		}
	}
	//点击类型
	enum TYPE_CLICK{
		/**
		 * Pairs each card icon (delete, edit, reply) with its target, either the notice at row 1
		 * or a reply at a later row.
		 */
		DEL_REPLAY,
		EDIT_REPLAY,
		EDIT_NOTICE,
		REPLAY_NOTICE,
		REPLAY_REPLAY,
		DEL_NOTICE
	}
	
	//点击回调
	private OnNoticeDetailsAdapterClickListener onNoticeDetailsAdapterClickListener;
    /**
     * Callbacks for actions the adapter can't finish itself. delNotice runs after the server has
     * confirmed the deletion.
     */
    public interface OnNoticeDetailsAdapterClickListener{
    	//删除
    	void delNotice(Notice notice);
    	//编辑
    	void OnClickEdit(Notice notice,boolean isNotice);
    	//回复
    	void OnClickReplay(Notice notice,boolean isNotice);
    }
	public void setOnNoticeDetailsAdapterClickListener(
			OnNoticeDetailsAdapterClickListener onNoticeDetailsAdapterClickListener) {
		this.onNoticeDetailsAdapterClickListener = onNoticeDetailsAdapterClickListener;
	}
	
}
