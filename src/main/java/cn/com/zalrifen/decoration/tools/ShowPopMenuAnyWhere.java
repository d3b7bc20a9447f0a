/*
 * Shows a full-screen dimmed popup whose bottom-anchored list displays `SimapleUser` entries with
 * name, user name and a head image. `showPop` builds a plain `ListView` with the inner adapter,
 * wraps it in a `PopupWindow` anchored at the bottom of the given view, and then installs an
 * item-click handler. Any tap on a row reports the row's item, its position and the anchor view's
 * id to the listener if one is set, then always closes the popup. `hiddenPop` dismisses and clears
 * the current window, so each `showPop` creates a new one.
 */
package cn.com.zalrifen.decoration.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.SimapleUser;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;

import java.util.ArrayList;

public class ShowPopMenuAnyWhere<T> {

	private PopupWindow popupWindow;
	private OnPopMenuClickListener<T> onPopMenuClickListener;
	ListView listView;


	public ListView getListView() {
		return listView;
	}

	@SuppressLint("NewApi")
	public void showPop(Context context, final View v, ArrayList<T> list) {

		ColorDrawable drawable = new ColorDrawable();
		// On older releases the drawable keeps its default colour, so the background is not
		// darkened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawable.setColor(Color.BLACK);
			drawable.setAlpha(200);
		}

		listView = new ListView(context);



		listView.setAdapter(new PopAdapter(context,list,v));
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The wrapper fills the window and the gravity pins the list to the bottom, leaving the
		// dimmed area above it.
		params.gravity = Gravity.BOTTOM;
		layout.addView(listView, params);
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(layout);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.menushow);
		popupWindow.update();
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// Set after `showAtLocation`, which is harmless because no touch is processed before this
		// method returns.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(onPopMenuClickListener!=null){
					// Reads the item back from the adapter, so the listener receives exactly what
					// the row displayed.
					T t = (T) listView.getAdapter().getItem(position);
					onPopMenuClickListener.onclickPosition(t, position, v.getId());
				}
				// Dismisses even when no listener is set, so a tap always closes the menu.
				hiddenPop();
			}
		});
	}

	public void hiddenPop() {
		// Does nothing when no popup exists or it is already closed, so repeated calls are
		// harmless.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	enum TYPE_OBJECT {
		String, Store;
	}

	static class ViewHolder {
		TextView name;
		TextView userName;
		ImageView head;
	}

	class PopAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<T> list;

		private View touchView;

		public PopAdapter(Context context, ArrayList<T> list, View touchView) {
			this.context = context;
			this.list = list;
			this.touchView = touchView;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are built only for `SimapleUser` items; other types leave a recycled row's
			// previous contents in place.
			T t = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pop_showanywhere, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_login);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_username_item_login);
				holder.head = (ImageView) convertView.findViewById(R.id.iv_head_item_login);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			if (t instanceof SimapleUser) {
				SimapleUser u = (SimapleUser) t;
				holder.name.setText(u.getName());
				holder.userName.setText(u.getUserName());
				// Decodes the image at the stored path on every bind; when decoding returns null,
				// the default head image is shown instead.
				Bitmap bitmap = BitmapFactory.decodeFile(u.getHeadLocation());
				if (bitmap != null) {
					holder.head.setImageBitmap(bitmap);
				} else {
					holder.head.setImageResource(R.drawable.default_head_big);
				}
			}


			return convertView;
		}
	}

	public void setOnPopMenuClickListener(
			OnPopMenuClickListener<T> onPopMenuClickListener) {
		this.onPopMenuClickListener = onPopMenuClickListener;
	}


}
