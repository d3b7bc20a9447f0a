/*
 * Backs a grid where a user picks images for a new post. It shows one square cell per chosen
 * image, each with a delete button, and always adds one last cell that acts as an add button. Both
 * kinds of click go through the single OnWhichClickListener, with the image position for delete
 * and -1 for add.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.PostImage;
import cn.com.zalrifen.decoration.tools.Utils;

public class GridViewCreatNewPostAdapter extends
		cn.com.zalrifen.utils.MyBaseAdapter<PostImage> implements ListAdapter, IllegalStateException_Adapter{

	
	/**
	 * Optional; when it is null, clicks on the add cell and on delete buttons do nothing.
	 */
	private OnWhichClickListener onWhichClickListener;
	private Context context;
	/** 中间显示图片的宽和高*/
	private int width;
	public GridViewCreatNewPostAdapter(Context context,int width) {
		this.context=context;
		this.width=width;
	}
	@Override
	public int getCount() {
		// One slot more than the data for the add cell: three images give four cells, and position
		// 3 is the add cell.
		return list_Data==null?1:list_Data.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return list_Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView!=null){
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}else{
			holder=new ViewHolder();
			view=View.inflate(context, R.layout.item_adapter_gv_createnewpost, null);
			holder.image=(ImageView) view.findViewById(R.id.iv_showimage_item_gv_createnewpost);
			holder.del=(ImageView) view.findViewById(R.id.iv_delimage_item_gv_createnewpost);
			holder.relativeLayout=(RelativeLayout) view.findViewById(R.id.rl_itme_gv_createnewpost);
			view.setTag(holder);
		}
		// Position equal to the list size is the trailing add cell; a null list yields only that
		// cell.
		if(list_Data==null||position==list_Data.size()){
			holder.image.setBackgroundDrawable(Utils.getSelector2Image(context, R.drawable.add_newpic, R.drawable.add_newpic_press));
			holder.del.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.add_newpic);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onWhichClickListener!=null) {
						// -1 tells the listener to add an image rather than delete one.
						onWhichClickListener.getWhichDelOrAdd(-1);
					}
				}
			});
		}else{
			PostImage postImage = list_Data.get(position);
			holder.del.setVisibility(View.VISIBLE);
			
			// Decodes the full file at getToShow on every bind, with no scaling or caching.
			holder.image.setImageBitmap(BitmapFactory.decodeFile(postImage.getToShow()));
			// A recycled view may have been the add cell, so its image click listener is cleared.
			holder.image.setOnClickListener(null);
			// Only image cells are resized, to a width-by-width square.
			ViewGroup.LayoutParams params=new AbsListView.LayoutParams(width, width);
			holder.relativeLayout.setLayoutParams(params);
			
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onWhichClickListener!=null) {
						// position is final so the delete listener reports the index this cell was
						// bound to.
						onWhichClickListener.getWhichDelOrAdd(position);
					}
					
				}
			});
		}
		
		
		return view;
	}
	
	
	
	public void setOnWhichClickListener(OnWhichClickListener onWhichClickListener) {
		this.onWhichClickListener = onWhichClickListener;
	}
	
	public interface OnWhichClickListener{
		void getWhichDelOrAdd(int which);
	}
	
	static class ViewHolder{
		ImageView image,del;
		RelativeLayout relativeLayout;
	}

}
