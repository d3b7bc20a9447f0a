/*
 * Lays out the thumbnails of a post's images in a grid and opens a pager activity on tap, starting
 * at the tapped image with all image URLs. Cell size depends on the image count: one image wraps
 * its content, more than two use itemWAH squares, and exactly two keep the layout's own size.
 * Every bitmap decoded from a thumbnail is added to a list that the constructor registers in the
 * caller's SparseArray under pos.
 */
package cn.com.zalrifen.decoration.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.zalrifen.decoration.ProImagePagerActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.Images;
import cn.com.zalrifen.decoration.server.ChatWithSer_BigPic;

import java.util.ArrayList;

public class GridViewForDetailsAdapter extends cn.com.zalrifen.utils.MyBaseAdapter<Images>{
	ArrayList<? extends Images> images;
	Context context;
	/**
	 * Shared with the caller through bitmapsMap, so that code can reach every bitmap this adapter
	 * decoded.
	 */
	private ArrayList<Bitmap> bitmaps;
	/**
	 * Holds only the bitmap of the row being bound, and is reset to null at the end of each
	 * getView.
	 */
	Bitmap decodeFile;
	private Bitmap default_postpic;
	private int itemWAH;
	private int margin;
	
	
	
	public GridViewForDetailsAdapter(Context context,ArrayList<? extends Images> images,
			SparseArray<ArrayList<Bitmap>> bitmapsMap, int pos,
			int itemWAH, int margin) {
		this.margin=margin;
		this.itemWAH=itemWAH;
		this.images=images;
		this.context=context;
		if (default_postpic==null) {
			default_postpic=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_head_big);
		}
		bitmaps=new ArrayList<Bitmap>();
		// append stores the list under key pos in the caller's map.
		bitmapsMap.append(pos, bitmaps);
	}

	@Override
	public int getCount() {
		return images.size();
	}
	
	RelativeLayout.LayoutParams params;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView!=null){
			holder=(ViewHolder) convertView.getTag();
		}else{
			convertView=View.inflate(context, R.layout.item_adapte_postdetails_image, null);
			holder=new ViewHolder();
			holder.iv_image_item_adapter_postdetails=(ImageView) convertView.findViewById(R.id.iv_image_item_adapter_postdetails);
			// Sizing happens only when a row is inflated, since images.size() cannot differ
			// between rows of one adapter.
			params = (RelativeLayout.LayoutParams) holder.iv_image_item_adapter_postdetails.getLayoutParams();
			
			
			holder.iv_image_item_adapter_postdetails.setScaleType(ImageView.ScaleType.FIT_XY);
			// Single image: the view wraps its content, aligns left and is scaled CENTER_INSIDE;
			// more than two: itemWAH squares scaled CENTER_CROP; exactly two: the layout size with
			// FIT_XY.
			if (images.size()==1) {
				params.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.topMargin=RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
				
				holder.iv_image_item_adapter_postdetails.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}else if (images.size()>2) {
				params.width=itemWAH;
				params.topMargin=RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.iv_image_item_adapter_postdetails.setScaleType(ImageView.ScaleType.CENTER_CROP);
				params.height=itemWAH;
			}
			// Margins apply for every count, with none on top.
			params.leftMargin=margin;
			params.bottomMargin=margin;
			params.rightMargin=margin;
			
			convertView.setTag(holder);
			
		}
		if(images.get(position).getThumbUrlLocation()!=null){
			
			decodeFile=BitmapFactory.decodeFile(images.get(position).getThumbUrlLocation());
			// Appends on every bind, so scrolling back to a row decodes and adds its thumbnail
			// again.
			bitmaps.add(decodeFile);
		}
		
		// A null thumbnail path or a failed decode shows the default image, and clicking does
		// nothing.
		if(decodeFile==null){
			holder.iv_image_item_adapter_postdetails.setImageBitmap(default_postpic);
			holder.iv_image_item_adapter_postdetails.setOnClickListener(null);
		}else {
			holder.iv_image_item_adapter_postdetails.setImageBitmap(decodeFile);
			holder.iv_image_item_adapter_postdetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// URLs are read from images at click time, so the pager gets every image in
					// list order.
					String[] url=new String[images.size()];
					for (int i = 0; i < images.size(); i++) {
						url[i]=images.get(i).getUrl();
					}
					Intent intent = new Intent(context, ProImagePagerActivity.class);
					   intent.putExtra("position", position);
					   intent.putExtra("urls", url);
					   context.startActivity(intent);
				}
			});
		}
		// Resetting here keeps a bitmap from one row from reaching the next row's null check.
		decodeFile=null;
		if (decodeFile!=null) {
			holder.iv_image_item_adapter_postdetails.setImageBitmap(null);
			decodeFile.recycle();
			decodeFile=null;
		}
		return convertView;
	}



	@Override
	public Object getItem(int position) {
		return images.get(position);
	}
	
	public ChatWithSer_BigPic.OnGetBigPicStatuChangeListener getOnGetBigPicStatuChangeListener() {
		return onGetBigPicStatuChangeListener;
	}
	
	private ChatWithSer_BigPic.OnGetBigPicStatuChangeListener onGetBigPicStatuChangeListener;

	/**
	 * Caches the single image view so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView iv_image_item_adapter_postdetails;
	}

}
