/*
 * Feeds a PinnedHeaderListView with rows of four picture cells, grouped into date sections.
 * setData stores the picture list and the per-section picture counts, then computeSections derives
 * a title and a row length for each section. Those arrays back a CountSectionIndexer, which
 * getView, getItemIndex and setItemState query to draw headers. Cells are sized from the screen
 * width and filled from the shared BitmapCache. Each cell is tagged with its absolute picture
 * index, so ItemClickHandler can toggle it in selectedPictures or forward the tap. The
 * SelectionListener only learns whether any picture is selected.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.BitmapCache;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.widget.ItemStateListener;
import com.ei.hdrphoto.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理中图片列表的数据适应器
 * 
 */
final class AlbumAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, ItemStateListener {

    /**
     * 上下文环境
     */
    private Context context;

    /**
     * 计算一个图片显示的宽度
     */
    private int itemSize = 0;

    /**
     * 图片之间的间隙大小
     */
    private int itemGap = 0;

    /**
     * 图片集
     */
    private List<CollectionPicture> pictures;

    /**
     * 数据观察者
     */
    private AdapterObserver observer;

    /**
     * 图片加载器
     */
    private BitmapCache imageLoader;

    /**
     * 用于提供分段信息的方法的索引
     */
    private CountSectionIndexer sectionIndexer;

    /**
     * 分组段
     */
    private String sectionTitles[];
    /**
     * Filled by computeSections with the number of list rows each section spans, not a start row.
     * For row dates A, A, B it holds [2, 1].
     */
    private int sectionStarts[];
    /**
     * Picture count for each section, indexed like the section arrays, as handed to setData.
     * computeSections sums it into totalCount, and the header count text shows one entry per
     * section.
     */
    private List<Integer> sectionCountList;

    /**
     * 分组个数
     */
    private int sectionCount = 0;

    /**
     * 当前图片集中的图片数目
     */
    private int totalCount;

    /**
     * 选择管理模式
     */
    private boolean selectionMode = false;

    /**
     * 用户选择改变后的接口
     */
    private SelectionListener selectionListener;

    /**
     * 用户选择的图片
     */
    List<CollectionPicture> selectedPictures = null;

    /**
     * 图片单击的Listener
     */
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * 每张图片的单击事件的处理者
     */
    private View.OnClickListener clickListener = new ItemClickHandler(this);

    /**
     * @param context 上下文环境
     */
    public AlbumAdapter(Context context) {
        this.context = context;
        observer = new AdapterObserver(this);
        imageLoader = BitmapCache.getInstance(context);
        // Whenever the shared cache notifies its observers, the whole list is rebound through
        // AdapterObserver, so bindItem asks the cache again for cells that had no bitmap.
        imageLoader.addObserver(observer);

        // Multiplying before dividing keeps integer precision. For a 1080 px wide screen, itemSize
        // is 5400 / 22 = 245 and itemGap is 1080 / 55 = 19. Each cell then takes 245 plus a 20 px
        // left margin, so four cells use 1060 of the 1080 px.
        itemSize = context.getResources().getDisplayMetrics().widthPixels * 5 / 22;
        itemGap = context.getResources().getDisplayMetrics().widthPixels / 55;

        selectedPictures = new ArrayList<CollectionPicture>();
    }

    /**
     * 单击接口
     * 
     * @param listener 自定义单击事件的Listener
     */
    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 选择模式的接口
     * 
     * @param listener 选择状态改变的Listener
     */
    public final void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 通知选择图片的变化
     */
    final void notifySelectionChanged() {
        if (selectionListener != null) {
            // The listener only receives whether the selection is non-empty, not which pictures
            // are in it.
            selectionListener.onSelectionChanged(selectedPictures.size() > 0);
        }
    }

    /**
     * 计算图片集的分组信息
     */
    private synchronized void computeSections() {
        // 总图片数目
        totalCount = 0;
        // totalCount is the sum of the query's per-section counts, not the size of the picture
        // list. AlbumFragment compares it with the selection size to decide the select-all state.
        for (int i = 0; i < sectionCountList.size(); i++) {
            totalCount += sectionCountList.get(i);
        }

        sectionCount = 0;
        // 计算日期
        String t = null;
        // The first pass only counts sections so the arrays can be sized. A row belongs to the
        // section of its first picture (index i * 4), and a new section opens whenever that date
        // text differs from the previous row's.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // 按行进行分组
            CollectionPicture p = getPicture(i * 4);
            if (!equalStrings(t, p.getAddTimeStr())) {
                sectionCount++;
                t = p.getAddTimeStr();
            }
        }

        // 计算图片的分组
        sectionTitles = new String[sectionCount];
        sectionStarts = new int[sectionCount];
        t = null;
        count = getCount(); // 按行进行分组
        int n = 0;
        int r = 0;
        // Second pass, traced for rows dated A, A, B. Row 0 opens A (titles[0] = A). Row 2 opens B
        // and stores starts[0] = 2. Being the last row, it also stores starts[1] = 0 + 1. The
        // result is titles [A, B] and starts [2, 1].
        for (int i = 0; i < count; i++) {
            r++;
            CollectionPicture p = getPicture(i * 4);
            String text = p.getAddTimeStr();

            if (!equalStrings(t, text)) {
                sectionTitles[n] = text;
                // r was reset to 0 at the previous change, so it now counts the rows after the
                // previous section's first row up to and including this one: that section's length.
                if (n != 0) {
                    sectionStarts[n - 1] = r;
                }
                r = 0;
                t = text;
                n++;
            }
            // The last row closes the section still open. Because r counts the rows after that
            // section's first row, adding one includes the first row itself, so a trailing one-row
            // section gets 1.
            if (i == count - 1) {
                sectionStarts[n - 1] = r + 1;
            }
        }
    }

    /**
     * 比较两个字符串是否相等
     * 
     * @param from 比较字符串
     * @param to 比较字符串
     * @return 是否相等
     */
    private static boolean equalStrings(String from, String to) {
        // Null-safe comparison: two nulls are equal and null against text is not. As a result, the
        // first row opens a section whenever its date text is non-null.
        if (from == null) {
            return (to == null) ? true : false;
        }
        return from.equals(to);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        if (pictures != null) {
            // Counts rows, not pictures, at four per row rounded up. 9 pictures give ceil(2.25) =
            // 3 rows, and no data gives 0.
            return (int) Math.ceil(pictures.size() / 4.0);
        }
        return 0;
    }

    /**
     * @return 当前的图片总数目
     */
    public final int getTotalCount() {
        return totalCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        return (pictures != null) ? pictures.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once, its views are cached in a ViewHolder and each cell is
        // sized by styleCell. Recycled rows reuse the holder stored in the tag and keep those
        // sizes.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.presentation_album_item, null);
            holder = new ViewHolder(this);
            holder.dateText = (TextView)
                    convertView.findViewById(R.id.presentation_album_date);
            holder.countText = (TextView)
                    convertView.findViewById(R.id.presentation_album_count);
            holder.headerLayout = (ViewGroup)
                    convertView.findViewById(R.id.presentation_album_item_header);

            holder.frame1 = (FrameLayout)
                    convertView.findViewById(R.id.presentation_album_frame_1);
            holder.image1 = (AlbumImageItem)
                    convertView.findViewById(R.id.presentation_album_item1);
            holder.progress1 = (ProgressBar)
                    convertView.findViewById(R.id.presentation_album_progress1);
            styleCell(holder.frame1, holder.image1);

            holder.frame2 = (FrameLayout)
                    convertView.findViewById(R.id.presentation_album_frame_2);
            holder.image2 = (AlbumImageItem)
                    convertView.findViewById(R.id.presentation_album_item2);
            holder.progress2 = (ProgressBar)
                    convertView.findViewById(R.id.presentation_album_progress2);
            styleCell(holder.frame2, holder.image2);

            holder.frame3 = (FrameLayout)
                    convertView.findViewById(R.id.presentation_album_frame_3);
            holder.image3 = (AlbumImageItem)
                    convertView.findViewById(R.id.presentation_album_item3);
            holder.progress3 = (ProgressBar)
                    convertView.findViewById(R.id.presentation_album_progress3);
            styleCell(holder.frame3, holder.image3);

            holder.frame4 = (FrameLayout)
                    convertView.findViewById(R.id.presentation_album_frame_4);
            holder.image4 = (AlbumImageItem)
                    convertView.findViewById(R.id.presentation_album_item4);
            holder.progress4 = (ProgressBar)
                    convertView.findViewById(R.id.presentation_album_progress4);
            styleCell(holder.frame4, holder.image4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 每行显示四张图片
        CollectionPicture p1 = getPicture(position * 4);
        // Cell k of row position shows picture position * 4 + k. On a short last row, getPicture
        // returns null for indexes past the end, and bindItem hides those cells.
        bindItem(holder.progress1, holder.image1, p1);
        // The absolute picture index stored here is what ItemClickHandler parses to find the
        // tapped picture.
        holder.image1.setTag(Integer.valueOf(position * 4));

        CollectionPicture p2 = getPicture(position * 4 + 1);
        bindItem(holder.progress2, holder.image2, p2);
        holder.image2.setTag(Integer.valueOf(position * 4 + 1));

        CollectionPicture p3 = getPicture(position * 4 + 2);
        bindItem(holder.progress3, holder.image3, p3);
        holder.image3.setTag(Integer.valueOf(position * 4 + 2));

        CollectionPicture p4 = getPicture(position * 4 + 3);
        bindItem(holder.progress4, holder.image4, p4);
        holder.image4.setTag(Integer.valueOf(position * 4 + 3));

        // 绑定信息
        holder.dateText.setText(p1.getAddTimeStr());
        // The count text is set only when the indexer maps the row to a section inside
        // sectionCountList. Otherwise the text is left unchanged.
        int section = getSectionForPosition(position);
        if (section >= 0 && section < sectionCountList.size()) {
            holder.countText.setText(context.getString(R.string.presentation_album_count,
                    sectionCountList.get(section)));
        }
        // The inline header shows on row 0, or when this row's first date differs from the
        // previous row's first date. So only the first row of each section shows it. With rows
        // dated A, A, B, the header shows on rows 0 and 2.
        if (position > 0) {
            CollectionPicture p = getPicture((position - 1) * 4);
            if (p.getAddTimeStr().equals(p1.getAddTimeStr())) {
                holder.headerLayout.setVisibility(View.GONE);
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * @param progressBar 进度条
     * @param imageView 图片所在画布
     * @param p 当前图片数据
     */
    private void bindItem(ProgressBar progressBar, AlbumImageItem imageView, CollectionPicture p) {
        // A null picture (past the end of the list) or an empty picture hides both the image and
        // its progress bar, leaving a blank slot.
        if (p == null || p.isEmpty()) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            String[] multiSmallThumbnail = p.getMultiSmallThumbnail();
            Bitmap bitmap = null;
            // Only the first small thumbnail is looked up. On a cache miss the bitmap stays null,
            // the cell gets a drawable with no bitmap, and the progress bar stays visible until a
            // later rebind finds the image.
            if (multiSmallThumbnail != null && multiSmallThumbnail.length > 0) {
                bitmap = imageLoader.getBitmap(multiSmallThumbnail[0]);
            }
            imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                    bitmap));
            if (bitmap != null) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Checked and highlighted states are set on every bind because row views are recycled.
            // Membership uses CollectionPicture's equals.
            if (selectedPictures != null && selectedPictures.contains(p)) {
                imageView.setChecked(true);
            } else {
                imageView.setChecked(false);
            }

            if (p.isHdr()) {
                imageView.setHighlighted(true);
            } else {
                imageView.setHighlighted(false);
            }
        }
    }

    /**
     * @param position 当前第几张图片
     * @return 当前图片对应的图片实体对象
     */
    public final CollectionPicture getPicture(int position) {
        // Bounds-checked: any index outside 0 to size - 1 yields null instead of an exception. It
        // needs setData to have supplied a list.
        if (position >= 0 && position < pictures.size()) {
            return pictures.get(position);
        } else {
            return null;
        }
    }

    /**
     * 选择所有的图片
     */
    public void selectAll() {
        // Rebuilds the selection from scratch and skips empty pictures. The list is redrawn first,
        // so the check marks match what the listener is told afterwards.
        selectedPictures.clear();
        if (pictures != null && !pictures.isEmpty()) {
            for (int i = 0; i < pictures.size(); i++) {
                CollectionPicture p = pictures.get(i);
                if (!p.isEmpty()) {
                    selectedPictures.add(p);
                }
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 清除全部选择集合
     */
    public void clearSelection() {
        // Empties the selection, then redraws and notifies the listener in the same order as
        // selectAll.
        selectedPictures.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * @return 获取当前用户选择的图片
     */
    public List<CollectionPicture> getSelectedPictures() {
        // Returns the adapter's own list, so changes a caller makes alter the selection directly.
        return selectedPictures;
    }

    /**
     * 设置图片显示大小等属性
     * 
     * @param frame Frame组件
     * @param image ImageView组件
     */
    private void styleCell(FrameLayout frame, ImageView image) {
        // All cells share one ItemClickHandler, which tells them apart by the index tag set in
        // getView.
        image.setOnClickListener(clickListener);

        // The cast requires each frame to sit inside a LinearLayout in the row layout.
        LinearLayout.LayoutParams frameParams =
                (LinearLayout.LayoutParams) frame.getLayoutParams();
        frameParams.width = itemSize;
        frameParams.height = itemSize;
        frameParams.leftMargin = itemGap + 1;
        // The vertical gap is halved into top and bottom margins, so two neighbouring rows end up
        // about itemGap apart. With a gap of 19, each half is 9, giving 18 because of integer
        // halving.
        frameParams.topMargin = itemGap / 2;
        frameParams.bottomMargin = itemGap / 2;

        frame.setLayoutParams(frameParams);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget .AbsListView, int)
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
     * AbsListView, int, int, int)
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Keeps the pinned header in step with the first visible row. Other list types are
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public final Object[] getSections() {
        // Before setData there is no indexer, so a single empty title is returned.
        return (sectionIndexer == null) ? (new String[] {
                ""
        }) : sectionIndexer.getSections();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public final int getPositionForSection(int section) {
        // -1 signals that there is no indexer yet.
        return (sectionIndexer == null) ? (-1) : sectionIndexer
                .getPositionForSection(section);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public final int getSectionForPosition(int position) {
        return (sectionIndexer == null) ? (-1) : sectionIndexer
                .getSectionForPosition(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ei.hdrphoto.widget.ItemStateListener#getItemIndex(int)
     */
    @Override
    public final int getItemIndex(int position) {
        // Returns 0 when there is no indexer or the position is negative. It returns 2 for the row
        // just before the row the indexer gives for the next section, and 1 otherwise, including
        // when there is no next section (-1). If the next section is reported at row 5, row 4
        // yields 2.
        if (sectionIndexer == null) {
            return 0;
        }
        if (position < 0) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSect = section + 1;
        int nextSecPos = getPositionForSection(nextSect);
        if (nextSecPos == -1) {
            return 1;
        }
        if (position == nextSecPos - 1) {
            return 2;
        }
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ei.hdrphoto.widget.ItemStateListener#setItemState(android.view.View,
     * int)
     */
    @Override
    public final void setItemState(View containerView, int position) {
        // Fills the pinned header container with the section's title and picture count. A position
        // with no section (-1) leaves it untouched. section can only be 0 or more once an indexer
        // exists, so the indexer lookup below cannot meet a null indexer.
        int section = getSectionForPosition(position);
        if (section >= 0) {
            String title = (String) sectionIndexer.getSections()[section];
            ((TextView) containerView.findViewById(R.id.presentation_album_date))
                    .setText(title);
            ((TextView) containerView.findViewById(R.id.presentation_album_count))
                    .setText(context.getString(R.string.presentation_album_count,
                            sectionCountList.get(section)));
        }
    }

    /**
     * 设置数据
     * 
     * @param list 图片集
     * @param counts 分组集合
     */
    public final void setData(List<CollectionPicture> list, List<Integer> counts) {
        // The adapter keeps the caller's list references. AlbumFragment later refills those same
        // lists and calls setData again.
        this.pictures = list;

        sectionCountList = counts;
        // computeSections must run before the indexer is built, because it fills the title and
        // row-length arrays the indexer is given. This method does not redraw; callers call
        // notifyDataSetChanged.
        computeSections();
        sectionIndexer = new CountSectionIndexer(sectionTitles, sectionStarts);
    }

    /**
     * @return 获取当期的模式
     */
    public final boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 设置编辑模式
     * 
     * @param selectionMode 设置选择模式
     */
    public final void setSelectionMode(boolean selectionMode) {
        // Only flips the flag. Clearing the selection and redrawing are left to the fragment.
        this.selectionMode = selectionMode;
    }
}
