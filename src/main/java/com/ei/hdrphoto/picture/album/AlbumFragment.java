/*
 * Shows the album screen: a pinned-header list of picture rows plus top and bottom button panels
 * whose visibility follows the "action" argument. reload posts message 1 to a RefreshHandler
 * running on a private HandlerThread's looper. loadPictures queries PictureQuery on its calling
 * thread and posts a PictureListUpdater back through handler, which refills the pictures and
 * sectionCounts lists that the adapter also holds. A PictureObserver on PicturesTable.CONTENT_URI
 * calls reload on table changes. Edit mode drives the adapter's selection, and delete, import and
 * camera requests are handed to tasks or other activities.
 */
package com.ei.hdrphoto.picture.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ei.engine.util.UIUtils;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.BitmapCache;
import com.ei.hdrphoto.db.PicturesTable;
import com.ei.hdrphoto.picture.camera.CameraActivity;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理用于展示图片列表的Fragment
 * 
 */
public final class AlbumFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectionListener {

    /**
     * 顶部按钮
     */
    private ImageButton cameraButton;
    private ImageButton systemAlbumButton;

    /**
     * 标注Home键和关闭键
     */
    private ImageButton homeButton;
    private ImageButton closeButton;

    /**
     * 当前的操作类型
     */
    private int action;

    /**
     * 运行模式
     */
    private int mode;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it.
     * PictureListUpdater and PictureObserver callbacks run there.
     */
    private Handler handler = new Handler();

    /**
     * 图片列表
     */
    List<CollectionPicture> pictures = new ArrayList<CollectionPicture>();

    /**
     * 图片分组信息
     */
    List<Integer> sectionCounts = new ArrayList<Integer>();

    /**
     * 显示图片的列表
     */
    PinnedHeaderListView listView;

    /**
     * 列表的适配器
     */
    AlbumAdapter adapter;

    /**
     * 图片管理底部按钮
     */
    private ViewGroup normalPanel;
    private ViewGroup editPanel;
    private ViewGroup extraPanel;
    private ImageButton selectAllButton;
    private ImageButton deleteButton;
    private ImageButton shareButton;

    /**
     * 编辑按钮
     */
    ImageButton editButton;

    private ImageView toggleIcon;

    /**
     * Tracks whether every picture is selected. onSelectionChanged sets it, leaving edit mode
     * resets it, and it decides what the next select-all tap does.
     */
    private boolean allSelected = false;

    /**
     * 更新列表中数据的句柄
     */
    private RefreshHandler loadHandler = null;

    /**
     * 工作线程
     */
    private Looper workerLooper = null;

    /**
     * 数据观察者
     */
    private PictureObserver observer;

    /**
     * Delete confirmation dialog, built on the first delete tap and reused afterwards.
     */
    private ChoiceDialog dialog;

    private BitmapCache imageLoader;

    /**
     * 重新加载列表中的数据
     */
    public final void reload() {
        // Only enqueues message 1 on the worker-looper handler, so it needs onCreate to have
        // created loadHandler.
        loadHandler.sendEmptyMessage(1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments must be set on the fragment. Missing keys default to action 2 and mode 0.
        action = arguments.getInt("action", 2);
        mode = arguments.getInt("mode", 0);

        imageLoader = BitmapCache.getInstance(getActivity().getApplicationContext());
        // Registered here and unregistered in onDestroy, so table changes trigger reloads for the
        // fragment's whole lifetime.
        registerObserver();

        HandlerThread thread = new HandlerThread("AlbumCollectionFragment");
        thread.start();
        // getLooper waits until the new thread has prepared its looper. The thread ends when
        // onDestroy quits that looper.
        workerLooper = thread.getLooper();
        loadHandler = new RefreshHandler(this, workerLooper);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.presentation_album, container, false);

        homeButton = (ImageButton) view
                .findViewById(R.id.presentation_album_home);
        homeButton.setOnClickListener(this);

        closeButton = (ImageButton) view
                .findViewById(R.id.presentation_album_close);
        closeButton.setOnClickListener(this);

        editButton = (ImageButton) view
                .findViewById(R.id.presentation_album_edit);
        editButton.setOnClickListener(this);

        listView = (PinnedHeaderListView) view
                .findViewById(android.R.id.list);

        normalPanel = (ViewGroup) view
                .findViewById(R.id.presentation_album_bottom_layout);
        editPanel = (ViewGroup) view
                .findViewById(R.id.presentation_album_edit_layout);
        extraPanel = (ViewGroup) view
                .findViewById(R.id.presentation_album_edit_extra_layout);

        cameraButton = (ImageButton) view
                .findViewById(R.id.presentation_album_camera);
        cameraButton.setOnClickListener(this);

        // Mode 1 only swaps the camera icon here. The mode value is also forwarded to
        // CameraActivity.
        if (mode == 1) {
            cameraButton.setImageResource(R.drawable.presentation_btn_camera_ar);
        }

        systemAlbumButton = (ImageButton) view
                .findViewById(R.id.presentation_album_system_button);
        systemAlbumButton.setOnClickListener(this);

        shareButton = (ImageButton) view
                .findViewById(R.id.presentation_album_share);
        shareButton.setOnClickListener(this);
        // Share starts disabled, and delete below does too. onSelectionChanged enables both once
        // anything is selected.
        shareButton.setEnabled(false);

        selectAllButton = (ImageButton) view
                .findViewById(R.id.presentation_album_select_all);
        selectAllButton.setOnClickListener(this);

        deleteButton = (ImageButton) view
                .findViewById(R.id.presentation_album_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setEnabled(false);

        // The adapter starts on the fragment's still-empty shared lists, so the list works before
        // the first load finishes. PictureListUpdater refills the lists and calls setData again.
        adapter = new AlbumAdapter(getActivity().getApplicationContext());
        adapter.setData(pictures, sectionCounts);
        adapter.setOnItemClickListener(this);
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        // The adapter is also the scroll listener, so scrolling updates the pinned header.
        listView.setOnScrollListener(adapter);

        toggleIcon = (ImageView) view.findViewById(R.id.presentation_album_toggle);

        ((ImageView) view.findViewById(R.id.presentation_album_cancel))
                .setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.millet_btn_photo_cancel));
        ((ImageView) view.findViewById(R.id.presentation_album_reload))
                .setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.bottom_back_line));

        // 状态设置
        switch (action) {
        // Actions 1 and 2 give the same layout: close instead of home, with no edit button and no
        // extra panel. Action 3 is the reverse, and any other value keeps the layout's defaults.
        case 1:
            homeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            editButton.setVisibility(View.GONE);

            extraPanel.setVisibility(View.GONE);

            break;
        case 2:
            homeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            editButton.setVisibility(View.GONE);

            extraPanel.setVisibility(View.GONE);

            break;
        case 3:
            homeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            editButton.setVisibility(View.VISIBLE);

            extraPanel.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // The first load is requested only after listView and adapter exist, because
        // PictureListUpdater uses both.
        reload();

        return view;
    }

    /**
     * 加载图片信息
     */
    final synchronized void loadPictures() {
        // Grouping is requested for every action except 2. counts is passed in empty and handed to
        // the updater together with the picture list.
        boolean grouped = (action != 2);
        ArrayList<Integer> counts = new ArrayList<Integer>();
        // The query runs on the calling thread, while its result is applied on handler's thread by
        // PictureListUpdater. Being synchronized, two loads on this fragment never overlap.
        List<CollectionPicture> list =
                PictureQuery.queryGrouped(getActivity().getApplicationContext(),
                        grouped, counts);

        // 更新图片信息
        handler.post(new PictureListUpdater(this, list, counts));
    }

    @Override
    public final void onClick(View button) {
        switch (button.getId()) {
        case R.id.presentation_album_home:
            Intent home = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TOP removes activities above an existing HomeActivity in the task, and this
            // activity is finished as well.
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            getActivity().finish();
            break;
        case R.id.presentation_album_close:
            getActivity().finish();
            break;
        case R.id.presentation_album_edit:
            // Edit toggles selection mode and swaps the bottom panels and icons to match.
            adapter.setSelectionMode(!adapter.isSelectionMode());
            if (adapter.isSelectionMode()) {
                normalPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                editButton.setImageResource(R.drawable.presentation_btn_edit_done);
                toggleIcon.setImageResource(R.drawable.millet_btn_switch_to_page_2);
            } else {
                // Leaving edit mode clears the selection first. That calls onSelectionChanged,
                // which disables delete and share, before the panels and select-all state are
                // reset.
                adapter.clearSelection();
                normalPanel.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.GONE);
                selectAllButton.setImageResource(R.drawable.presentation_btn_album_select_all);
                editButton.setImageResource(R.drawable.presentation_btn_edit);
                toggleIcon.setImageResource(R.drawable.millet_btn_switch_to_page_1);
                allSelected = false;
            }
            break;
        case R.id.presentation_album_select_all:
            // Acts on allSelected. The adapter then reports back through onSelectionChanged, which
            // recomputes allSelected from the counts.
            if (allSelected) {
                adapter.clearSelection();
                selectAllButton.setImageResource(R.drawable.presentation_btn_album_select_all);
            } else {
                adapter.selectAll();
                selectAllButton.setImageResource(R.drawable.presentation_btn_album_clear_all);
            }
            break;
        case R.id.presentation_album_delete:
            // The dialog is created lazily and kept. Its negative button has no listener, and its
            // positive button starts deletion through AlbumDeleteConfirmListener.
            if (dialog == null) {
                dialog = new ChoiceDialog(getActivity());
                dialog.setMessage(getString(R.string.presentation_photo_delete_confirm));
                dialog.setNegativeButton(R.drawable.millet_btn_blue_cancel, null);
                dialog.setPositiveButton(R.drawable.millet_btn_red_confirm,
                        new AlbumDeleteConfirmListener(this));
            }

            dialog.show();
            break;
        case R.id.presentation_album_share:
            new DeleteAllPicturesTask(this).execute();
            break;
        case R.id.presentation_album_camera:
            Intent camera = new Intent(getActivity(), CameraActivity.class);
            // The current mode goes along so the camera screen can match it.
            camera.putExtra("mode", mode);
            startActivity(camera);
            break;
        case R.id.presentation_album_system_button:
            Intent folder = new Intent(getActivity(), AlbumSystemActivity.class);
            // Request code 101 is matched in onActivityResult to import the chosen albums.
            startActivityForResult(folder, 101);
            break;
        default:
            break;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. For request 101 the result intent must carry an
        // "output" parcelable list, which goes to an ImportAlbumsTask.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    ArrayList list = data
                            .getParcelableArrayListExtra("output");
                    new ImportAlbumsTask(this, list).execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 注册图片内容的观察者
     */
    final void registerObserver() {
        try {
            // One observer is created and reused across registrations. Passing true also reports
            // changes to URIs below CONTENT_URI.
            if (observer == null) {
                observer = new PictureObserver(this, handler);
            }
            getActivity().getContentResolver().registerContentObserver(PicturesTable.CONTENT_URI, true,
                    observer);
        } catch (Exception e) {
            // Failures, such as having no activity attached, are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 取消注册的观察者
     */
    final void unregisterObserver() {
        try {
            getActivity().getContentResolver()
                    .unregisterContentObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在所属的Activity中显示对话框
     */
    static void showActivityDialog(AlbumFragment fragment, int id) {
        // Does nothing when the fragment has no activity, because getActivity returns null once it
        // is detached.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.showDialog(id, null);
        }
    }

    /**
     * 关闭所属的Activity中的对话框
     */
    static void dismissActivityDialog(AlbumFragment fragment, int id) {
        // Same detached-fragment guard as showActivityDialog.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.dismissDialog(id);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Here position is an absolute picture index taken from a cell's tag by ItemClickHandler,
        // not a list row, and parent is null.
        if (position >= 0) {
            CollectionPicture picture = adapter.getPicture(position);
            boolean exist = true;
            // The picture opens only if every file in multiPath exists. A null or empty path array
            // counts as missing. If one of two paths was deleted, the toast is shown instead.
            String[] multiPath = picture.getMultiPath();
            if (multiPath != null && multiPath.length > 0) {
                for (int i = 0; i < multiPath.length; i++) {
                    String s = multiPath[i];
                    File f = new File(s);
                    if (!f.exists()) {
                        exist = false;
                    }
                }
            } else {
                exist = false;
            }
            if (exist) {
                // Action 2 hands one image to AlbumMainActivity, with its cached small thumbnail
                // and a Uri parsed from its path. Action 1 loads all its paths, and action 3 opens
                // PreviewActivity by id when a small thumbnail name exists.
                if (action == 2) {
                    FragmentActivity parentActivity = getActivity();
                    if (parentActivity instanceof AlbumMainActivity) {
                        Uri uri = Uri.parse(picture.getPath());
                        ((AlbumMainActivity) parentActivity).addImage(imageLoader.getBitmap(picture.getSmallThumbnail()), uri, true);
                    }
                } else if (action == 1) {
                    FragmentActivity parentActivity = getActivity();
                    if (parentActivity instanceof AlbumMainActivity) {
                        ((AlbumMainActivity) parentActivity).loadImages(true, picture.getMultiPath());
                    }
                } else if (action == 3) {
                    if (picture != null && !TextUtils.isEmpty(picture.getSmallThumbnail())) {

                        Intent preview = new Intent(getActivity(), PreviewActivity.class);
                        preview.putExtra("selectID", picture.get_id());
                        startActivity(preview);
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        R.string.presentation_album_no_file_tip,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ei.hdrphoto.picture.album.SelectionListener#onSelectionChanged
     * (boolean)
     */
    @Override
    public final void onSelectionChanged(boolean hasSelection) {
        // Delete and share are enabled exactly when the selection is non-empty.
        if (hasSelection) {
            deleteButton.setEnabled(true);
            shareButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
        }

        // Compares the summed section counts with the selection size. With 10 counted pictures and
        // 10 selected, the button switches to clear-all and allSelected becomes true.
        if (adapter.getTotalCount() == adapter.getSelectedPictures().size()) {
            selectAllButton.setImageResource(R.drawable.presentation_btn_album_clear_all);
            allSelected = true;
        } else {
            selectAllButton.setImageResource(R.drawable.presentation_btn_album_select_all);
            allSelected = false;
        }
    }

    public final void onBackPressed() {
        // This is not a Fragment callback, so the host activity must call it. In edit mode,
        // clicking the edit button reuses its exit path instead of finishing.
        if (adapter.isSelectionMode()) {
            // 退出编辑模式
            editButton.performClick();
        } else {
            getActivity().finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public final void onDestroy() {
        // Unregistering first stops content changes from calling reload. Quitting the looper then
        // ends the worker thread.
        unregisterObserver();
        workerLooper.quit();
        super.onDestroy();
    }

}
