/*
 * Folder browser for choosing the export directory, with currentDir as the state every handler
 * shares. It opens at the saved export dir, or at the external storage root when that is not a
 * directory. The list shows the visible subfolders, and tapping one moves into it. Up climbs to
 * the parent but stops at the storage root. Confirm writes the current path to the default shared
 * preferences and closes.
 */
package com.ei.hdrphoto.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片导出路径设置
 */
public class SettingExportActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String tag = SettingExportActivity.class.getSimpleName();

	private ViewGroup upItem;

	private ImageButton backButton;
	private ImageButton confirmButton;

	private TextView pathText;
	private ListView folderList;

	//存放路径集合
	private List<String> pathList = new ArrayList<String>();

	/**
	 * Built when the field is set, so it exists before onCreate hands it to the list.
	 */
	private ExportFileAdapter folderAdapter = new ExportFileAdapter(this);

	/**
	 * Time of the last "at root" toast, used to show it at most once per 1500 ms.
	 */
	private long lastBackToast = 0;

	//当前目录
	private File currentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_export);

		//回到上一级目录
		upItem = (ViewGroup) findViewById(R.id.up);
		upItem.setOnClickListener(this);

		//返回按钮
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		//确定按钮
		confirmButton = (ImageButton) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		
		pathText = (TextView) findViewById(R.id.path);
		folderList = (ListView) findViewById(R.id.list);

		// 根据保存的配置获取已经选定的路径
		currentDir = new File(SettingPrefs.getExportDir());
		// A saved path that is missing or not a directory falls back to the external storage root.
		if (!currentDir.isDirectory()) {
			currentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		pathText.setText(currentDir.getAbsolutePath());

		//配置路径界面的adapter
		folderAdapter.setFiles(listSubFolders(currentDir));
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {//按下返回键，直接退出
			this.finish();
		} else if (v == confirmButton) {//配置当前的路径，退出
			// The absolute path is stored under "export_dir" and committed at once, before the
			// toast and finish.
			String path = currentDir.getAbsolutePath();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.instance);
			SharedPreferences.Editor se = sp.edit();
			se.putString("export_dir", path);
			se.commit();

			Toast t = Toast.makeText(this, R.string.setting_export_confirm, Toast.LENGTH_SHORT);
			t.show();

			this.finish();
		} else if (v == upItem) {//进入上级目录
			// Reaching the parent of external storage means the current folder is the storage
			// root; with storage at /mnt/sdcard, going up from /mnt/sdcard gives /mnt, so the
			// toast shows and nothing moves.
			File parentDir = currentDir.getParentFile();
			//已到达存储根目录，提示用户
			if (parentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath())) {
				// Taps within 1500 ms of the last toast are ignored without a new toast.
				if (System.currentTimeMillis() - lastBackToast < 1500) {
					return;
				}
				lastBackToast = System.currentTimeMillis();
				Toast t = Toast.makeText(this, R.string.setting_export_to_root, Toast.LENGTH_SHORT);
				t.show();
				return;
			}
			//获取当前文件路径下面的子文件，把隐藏文件忽略掉
			currentDir = parentDir;
			pathText.setText(currentDir.getAbsolutePath());

			folderAdapter.setFiles(listSubFolders(currentDir));
		}
	}

	//该路径下所有的子文件夹
	private static List<File> listSubFolders(File dir) {
		// Keeps directories whose name does not start with a dot and whose path, ignoring case, is
		// not App.albumPath.
		List<File> sub = new ArrayList<File>();
		File[] files = dir.listFiles();
		// 目录不可读时返回空列表
		if (files == null) {
			return sub;
		}
		for (File file : files) {
			if (file.isDirectory() && 
				!App.albumPath.toLowerCase().equals(file.getAbsolutePath().toLowerCase()) &&
				!file.getName().startsWith(".")) {
				sub.add(file);
			}
		}
		return sub;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped folder becomes the current one, and its own subfolders replace the list.
		currentDir = (File) folderAdapter.getItem(position);
		pathText.setText(currentDir.getAbsolutePath());

		folderAdapter.setFiles(listSubFolders(currentDir));
	}

}
