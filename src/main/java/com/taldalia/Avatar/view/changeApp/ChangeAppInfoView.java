/*
 * Shows a panel for renaming an app and choosing its icon, then saves or resets that choice
 * through LibDBManager. The host calls setIconData with the icon list, then setData with the
 * ApkItem to edit. The listener hears onAddPicture when the empty camera slot is tapped, and
 * setCameraBmp puts a picture into that slot and selects it. The grid shows pages of 12 slots:
 * slot 0 is always the camera cell, and the other slots show icons from the list starting at
 * firstIconIndex. The chosen cell is tracked in selectedData and selectedView, which OK reads when
 * it writes the typed name and the icon.
 */
package com.taldalia.Avatar.view.changeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.BitmapUtils;
import com.common.util.StringUtils;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.lib.utils.ShortcutUtils;

import demo.example.com.libex.database.LibDBManager;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

public class ChangeAppInfoView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private LinearLayout rootLayout;
	private TextView titleView;
	private EditText inputEdit;
	private TextView changeIconBtn;
	private GridView iconList;
	private ChangeIconView cameraView;
	private ChangeIconView selectedView;
	private TextView resetBtn, okBtn;
	private ApkItem apkItem;
	private ChangeIconData cameraData, selectedData;
	private IconAdapter iconAdapter;
	private ArrayList<ChangeIconData> iconDataList;
	/**
	 * Index in iconDataList of the icon shown in grid slot 1. showNextIconPage advances it and
	 * setData resets it to 0.
	 */
	private int firstIconIndex = 0;
	/**
	 * Count of slots on the current page that lie past the end of the list. IconAdapter.getCount
	 * writes it, and showNextIconPage uses it once and then zeroes it.
	 */
	private int lastPageShortfall = 0;
	private final int iconPageSize = 12;//Icon每页显示个数
	
	public interface ChangeAppListener {
		public void onDismiss();

		public void onAddPicture();
	}

	private ChangeAppListener listener;

	public ChangeAppInfoView(Context context) {
		this(context, null);
	}

	public ChangeAppInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeAppInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Example with 20 icons: pages start at 0, then 11. At 11, getCount sets lastPageShortfall to 12 -
	 * (21 - 11) = 2. The next step gives 13 + 11 = 24, which is past the list, so paging wraps to
	 * 0.
	 */
	private void showNextIconPage() {
		LogUtil2.logDebug("changeIconList mFirstIconId>>" + firstIconIndex);
		LogUtil2.logDebug("changeIconList mEditIconId>>" + lastPageShortfall);
		
		// getCount sets the shortfall only when the page reaches past the end of the list, so a
		// nonzero value means the page just shown was the last one.
		if (lastPageShortfall != 0) {
			//补上最后一页不足的个数
			firstIconIndex += lastPageShortfall;
			lastPageShortfall = 0;
		}
		
		//每页12个位置，首个为相机图标，故每页显示11个图标
		firstIconIndex += (iconPageSize - 1);
		
		// Wrapping keeps the start index inside the list. With an empty list every step lands back
		// on 0.
		if (iconDataList.size() <= firstIconIndex) {
			firstIconIndex = 0;
		}
		
		// Paging drops the selection, so OK saves no icon that is no longer shown.
		if (selectedData != null) {
			selectedData.selected = false;
			selectedData = null;
			selectedView = null;
		}
		
		// Rebinding redraws every cell from the new start index, which also hides the check mark
		// of the dropped selection.
		iconAdapter.notifyDataSetChanged();
	}

	private void initViews(Context context) {
		this.context = context;
		
		// The layout is inflated into this view itself, so the findViewById calls below search the
		// inflated layout.
		inflate(context, R.layout.view_change_app, this);
		
		setOnClickListener(this);
		
		rootLayout = (LinearLayout) findViewById(R.id.ChangeAppRoot);
		// The panel needs its own listener so that a tap on it reaches onClick as rootLayout and
		// is ignored there, and does not count as a tap on the background.
		rootLayout.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.ChangeAppTitle);
		
		inputEdit = (EditText) findViewById(R.id.ChangeAppInput);
		
		changeIconBtn = (TextView) findViewById(R.id.ChangeAppChangIcon);
		changeIconBtn.setOnClickListener(this);
		
		iconList = (GridView) findViewById(R.id.ChangeAppIconList);
		iconList.setOnItemClickListener(this);
		
		// One camera view is kept for the life of the panel. getView returns it for slot 0 and
		// onItemClick refreshes it directly.
		cameraView = new ChangeIconView(context);
		cameraData = new ChangeIconData();
		cameraData.isCamera = true;

		iconAdapter = new IconAdapter();
		iconList.setAdapter(iconAdapter);
		
		resetBtn = (TextView) findViewById(R.id.ChangeAppResetBtn);
		resetBtn.setOnClickListener(this);
		
		okBtn = (TextView) findViewById(R.id.ChangeAppOkBtn);
		okBtn.setOnClickListener(this);
	}
	
	//还原应用名称和图标
	private void resetApp() {
		// Deleting the stored row for this package and userID, and clearing mIconPath, drops both
		// the custom name and the icon. The item is then passed to PluginUtils.resolveLabel.
		LibDBManager.initIfNot(context);
		LibDBManager.delAppInfo(apkItem.mPackageName, apkItem.userID);
		
		apkItem.mIconPath = null;
		PluginUtils.resolveLabel(apkItem);
		
		if (listener != null) {
			listener.onDismiss();
		}
	}
	
	private void saveAppInfo() {
		// The current label is the fallback, so an empty text field saves the name unchanged.
		String newName = apkItem.mLabel;
		
		LogUtil2.logDebug("ChangeAppInfoView saveAppInfo>>" + newName);
		
		if (!StringUtils.isEditTextEmpty(inputEdit)) {
			newName = inputEdit.getText().toString();
			apkItem.mLabel = newName;
		}
		
		// filePath stays empty when no icon is selected, when the camera slot holds no picture, or
		// when the app icon can't be loaded.
		String filePath = "";
		
		if (selectedData != null) {
			if (selectedData.equals(cameraData)) {
				if (selectedData.bitmap != null) {
					// The file name is the package name followed by the userID, so each app and
					// user pair reuses one name.
					filePath = BitmapUtils.saveBitmap(context, selectedData.bitmap, apkItem.mPackageName + apkItem.userID);
				}
			} else {
				Drawable icon = selectedData.getIcon(context);
				
				if (icon != null) {
					// Adaptive (non-bitmap) icons are redrawn into a bitmap.
					Bitmap bitmap = ShortcutUtils.drawableToBitmap(context, icon, false);
					filePath = BitmapUtils.saveBitmap(context, bitmap, apkItem.mPackageName + apkItem.userID);
				}
			}
			
			// mIconPath changes only when some cell is selected. Otherwise it keeps its old value,
			// while the empty path is still written below.
			apkItem.mIconPath = filePath;
		}
		
		LogUtil2.logDebug("ChangeAppInfoView saveAppInfo newName>>" + newName);
		LogUtil2.logDebug("ChangeAppInfoView saveAppInfo filePath>>" + filePath);
		
		LibDBManager.initIfNot(context);
		
		LibDBManager.saveAppInfo(apkItem.mPackageName, apkItem.userID, newName, filePath);
	}

	public void setListener(ChangeAppListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(changeIconBtn)) {
			showNextIconPage();
		} else if (v.equals(resetBtn)) {
			resetApp();
		} else if (v.equals(okBtn)) {
			saveAppInfo();
			
			if (listener != null) {
				listener.onDismiss();
			}
		} else {
			// This branch is reached for taps on this view's own background. rootLayout is
			// excluded so that a tap on the panel does nothing.
			if (listener != null && !v.equals(rootLayout)) {
				listener.onDismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// getView only returns ChangeIconView cells, so these checks just return early for a
		// missing or different view.
		if (v == null) {
			return;
		}
		
		if (!(v instanceof ChangeIconView)) {
			return;
		}
		
		// An empty camera slot asks the host for a picture instead of being selected. Once it
		// holds a bitmap it toggles like any other cell.
		if (position == 0 && cameraData.bitmap == null) {
			if (listener != null) {
				listener.onAddPicture();
			}
		} else {
			// Choosing another cell discards the camera picture. The camera view switches to the
			// add-button drawable before the bitmap is recycled.
			if (position != 0 && cameraData.bitmap != null) {
				Bitmap tmp = cameraData.bitmap;
				cameraData.bitmap = null;
				cameraView.refreshIcon();
				tmp.recycle();
			}
			
			// Only a different cell is cleared here. A second tap on the selected cell falls
			// through, and the toggle below deselects it.
			if (selectedView != null) {
				if (!selectedView.equals(v)) {
					selectedView.setSelect(false);
					selectedData.selected = false;
				}
			}
			
			ChangeIconView selectView = ((ChangeIconView) v);
			ChangeIconData selectData = selectView.getData();
			// Each tap flips the flag, so tapping the selected cell again leaves selectedView and
			// selectedData null.
			selectData.selected = !selectData.selected;
			selectView.setSelect(selectData.selected);
			if (selectData.selected) {
				selectedView = selectView;
				selectedData = selectData;
			} else {
				selectedView = null;
				selectedData = null;
			}
		}
	}

	public void setCameraBmp(Bitmap newbmp) {
		// The old selection is only flagged off here. The notifyDataSetChanged call below rebinds
		// the grid, which hides its check mark and shows the new bitmap checked in the camera
		// cell.
		if (selectedData != null) {
			selectedData.selected = false;
		}
		
		cameraData.bitmap = newbmp;
		cameraData.selected = true;
		
		selectedView = cameraView;
		selectedData = cameraData;
		
		iconAdapter.notifyDataSetChanged();
	}

	public void setData(ApkItem apkItem) {
		this.apkItem = apkItem;
		
		// The title is the change_app string followed by the app's current label in 【】 brackets.
		String title = context.getResources().getString(R.string.change_app) 
				+ "【" + this.apkItem.mLabel + "】"; 
		titleView.setText(title);
		
		selectedView = null;
		selectedData = null;
		
		// This loop reads iconDataList, so setIconData must run first. Clearing the flags and both
		// indexes starts the list on its first page with no selection recorded.
		for (ChangeIconData iconData : iconDataList) {
			iconData.selected = false;
		}
		
		firstIconIndex = 0;
		lastPageShortfall = 0;
		
		iconAdapter.notifyDataSetChanged();
	}

	public void setIconData(ArrayList<ChangeIconData> iconDatas) {
		LogUtil2.logDebug("ChangeAppInfoView setIconData>>" + iconDatas);
		
		// The list is kept by reference and the grid is not refreshed here. The next setData or
		// page step redraws it.
		iconDataList = iconDatas;
	}

	class IconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A full page of 12 slots (fewer when the list is shorter), or only the camera slot when no list is set. As a
			// side effect, lastPageShortfall records how many slots lie past the end of the list, and
			// showNextIconPage adds that on its next step.
			int count = iconPageSize;
			
			if (iconDataList == null) {
				count = 1;
			} else {
				// Example: a list of 5 gives min(12, 6) = 6 slots, the camera plus 5 icons.
				count = Math.min(iconPageSize, iconDataList.size() + 1);
				//iconDataList数量再+1（相机图标）加上显示位置计算与总数的差值
				int diff = iconDataList.size() + 1 - firstIconIndex;
				
				if (diff < iconPageSize) {
					lastPageShortfall = iconPageSize - diff;
				}
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChangeIconView ciView = null;
			
			// Slot 0 ignores convertView and always gets cameraView, the instance that onItemClick
			// refreshes.
			if (position == 0) {
				cameraView.setData(cameraData);
				ciView = cameraView;
			} else {
				if (convertView == null) {
					ciView = new ChangeIconView(context);
				} else {
					ciView = (ChangeIconView) convertView;
				}
				
				// Slots past the end wrap to the start of the list.
				int dataIndex = (position - 1 + firstIconIndex) % iconDataList.size();
				
				// This line runs only when getCount gave more than one slot, so the list is
				// non-empty. Example: with 20 icons at index 11, slots 1 to 11 show indexes 11 to
				// 19, then 0 and 1.
				ChangeIconData data = iconDataList.get(dataIndex);
				
				ciView.setData(data);
			}
			
			return ciView;
		}

	}
}
