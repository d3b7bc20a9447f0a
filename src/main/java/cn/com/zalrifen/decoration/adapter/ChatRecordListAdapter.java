/*
 * Binds one chat record per list row, inflating the row layout once and caching its five text
 * views in a ViewHolder tag so recycled rows skip the lookups. Each bind builds the title, creator
 * name, content and the labelled begin and end times from the record at that position.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ItemRecord;
import cn.com.zalrifen.utils.Utils;

public class ChatRecordListAdapter extends MyBaseAdapter<ItemRecord>{

	public ChatRecordListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemRecord itemRecord=list_Data.get(position);
		ViewHolder holder;
		// A non-null convertView was inflated by this method earlier, so its tag is always the
		// ViewHolder set below.
		if(convertView!=null){
			holder=(ViewHolder) convertView.getTag();
		}else{
			convertView=View.inflate(context, R.layout.item_adapter_chatrecord, null);
			holder=new ViewHolder();
			holder.title=(TextView) convertView.findViewById(R.id.tv_title_chatrecordlist);
			holder.des=(TextView) convertView.findViewById(R.id.tv_des_chatrecordlist);
			holder.start=(TextView) convertView.findViewById(R.id.tv_start_chatrecordlist);
			holder.end=(TextView) convertView.findViewById(R.id.tv_end_chatrecordlist);
			holder.name=(TextView) convertView.findViewById(R.id.tv_name_chatrecordlist);
			convertView.setTag(holder);
		}
		
		// A chat type with a non-empty name is put in front of the title in brackets, so type "A"
		// and title "B" show "[A]B"; otherwise the title shows alone.
		if (itemRecord.getChatType()!=null&&!Utils.isEmpty(itemRecord.getChatType().getName())) {
			holder.title.setText("["+itemRecord.getChatType().getName()+"]"+itemRecord.getTitle());
		}else {
			holder.title.setText(itemRecord.getTitle());
		}
		// When the creator or its name is missing, the name view is left unchanged.
		if (itemRecord.getCreator()!=null&&!Utils.isEmpty(itemRecord.getCreator().getName())) {
			holder.name.setText(itemRecord.getCreator().getName());
		}
		holder.des.setText(itemRecord.getContent());
		holder.start.setText("开始时间:"+itemRecord.getBeginTime());
		holder.end.setText("结束时间:"+itemRecord.getEndTime());
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView title;
		TextView des;
		TextView start,end,name;
		
	}

}
