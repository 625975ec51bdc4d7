/*
 * Feeds a grid of menu icons, and each row shows only a bitmap from ImageUtils. Every BubbleMenu
 * carries two images: an active one (getMenu_action_y) and an inactive one (getMenu_action_n).
 * getView picks between them using the selection state that updateList sets along with the list.
 */
package com.caldavel.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavel.sdk.model.BubbleMenu;
import com.caldavel.sdk.utils.ImageUtils;
import com.caldavel.sdk.utils.ResourceUtils;

import java.util.List;

public class BubbleMenuAdapter extends BaseAdapter {
	private List<BubbleMenu> list;
	private Context context;
	/**
	 * positionType is the selected index and is used only when type is true; while type is false,
	 * item 0 is drawn as selected.
	 */
	private int positionType;
	private boolean type = false;
	private GridView gridView;

	public BubbleMenuAdapter(Context context, List<BubbleMenu> list,
			GridView gridView) {
		this.list = list;
		this.context = context;
		this.gridView=gridView;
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

	public void updateList(List<BubbleMenu> listUpdate, int positionType,
			boolean type) {
		this.list = listUpdate;
		notifyDataSetChanged();
		this.type = type;
		this.positionType = positionType;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		BubbleMeueHolder bm_Holder;
		// Rows are recycled, and the holder caches the ImageView so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			bm_Holder = new BubbleMeueHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtils
							.getLayoutId("qp_layout_bubblemenu_list"),
					null);
			bm_Holder.ig_menu_icon = (ImageView) convertView
					.findViewById(ResourceUtils.getId("ig_menu_icon"));
			convertView.setTag(bm_Holder);
		} else {
			bm_Holder = (BubbleMeueHolder) convertView.getTag();
		}
		
		BubbleMenu bm = list.get(position);
		
		// 未指定选中项时默认高亮第一项
		if (position == 0&&(!type)) {
			bm_Holder.ig_menu_icon.setImageBitmap(ImageUtils.getBitmap(bm.getMenu_action_y()));
		} else if (type&&positionType==position){
			bm_Holder.ig_menu_icon.setImageBitmap(ImageUtils.getBitmap(bm.getMenu_action_y()));
		}else{
			bm_Holder.ig_menu_icon.setImageBitmap(ImageUtils.getBitmap(bm.getMenu_action_n()));
		}
		
		return convertView;

	}

	class BubbleMeueHolder {
		/**
		 * Never assigned here, because rows show only the icon.
		 */
		public TextView tv_menu_font;
		public ImageView ig_menu_icon;
	}

}
