/*
 * Shows a vertical strip of image cells in a ScrollView over a stitched frame, and lets the user
 * reorder the cells by long-press drag. setBitmaps must run after the cell container has been laid
 * out, because it sizes each cell from the container width and sizes the frame layers from the
 * stacked height. setStitchPattern loads eight asset images per pattern and scales them by a
 * factor that the first setBitmaps call fixes. The package-private drag fields are shared:
 * CellLongClickListener starts a drag, ScrollTouchListener and DragTouchListener move the copy and
 * swap cells, SwapAnimationListener finishes each swap, and endDrag rebuilds order from the final
 * cell positions.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ei.engine.util.AnimationAdapter;
import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;

public final class CollageLayout extends FrameLayout implements View.OnTouchListener {

	/**
	 * Null until the first long press; it stays set after a drag ends, which the ACTION_UP branch
	 * of onTouch relies on.
	 */
	ImageView dragView;
	ScrollView scrollView;
	RelativeLayout cellContainer;
	/**
	 * order[p] is the index of the bitmap shown at position p from the top. It has nine entries.
	 */
	public int[] order = new int[9];

	boolean dragging;
	boolean swapping;
	boolean targetBelow;
	/**
	 * -1 means no MOVE has been seen yet in the current drag; DragTouchListener records the finger
	 * position on the first one, and endDrag restores -1.
	 */
	float downX = -1;
	float downY = -1;
	/**
	 * The dragged cell's top when the drag began, shifted by SwapAnimationListener after each swap
	 * so that finger travel still maps onto the copy's top.
	 */
	float startTop;
	float startLeft;
	/**
	 * Set by endDrag and cleared by reset.
	 */
	public boolean settled;

	ImageView sourceView;
	ImageView[] cells;
	private int index;
	private FrameLayout frameBackground;
	ImageView image1, image2, image3, image4;
	FrameLayout background1, background2, background3, background4;
	ImageView cornerMark1, cornerMark2, cornerMark3, cornerMark4;
	private ImageView overlay;
	private RelativeLayout frameContainer;
	private Animation showAnim;
	private Animation hideAnim;
	private Bitmap currentBitmap;
	private int cellWidth;
	private int cellHeight;

	/**
	 * The cell being swapped, or -1; it stays fixed while swapping is true.
	 */
	int targetIndex = -1;
	boolean touched = false;
	private CellLongClickListener longClickListener;
	DragTouchListener dragListener;

	public Bitmap[] bitmaps;

	/**
	 * Stays -1 until the first setBitmaps, which sets it to 5% of the container width and sets
	 * scale to cellGap / 26. A 520 px container gives gap 26 and scale 1; a 1040 px container
	 * gives gap 52 and scale 2.
	 */
	private int cellGap = -1;
	private float scale = 1.0f;

	public CollageLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		initViews();
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Any exception thrown while drawing the children is swallowed and ends that draw pass
		// without propagating.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
		}
	}

	private void initViews() {
		// At the start, position i shows bitmap i.
		for (int i = 0; i < 9; i++) {
			order[i] = i;
		}

		longClickListener = new CellLongClickListener(this);
		dragListener = new DragTouchListener(this);

		// Inflating with attachToRoot true adds the layout under this FrameLayout, so the
		// findViewById calls below can find its views.
		LayoutInflater.from(getContext()).inflate(R.layout.collage_view, this, true);

		cellContainer = (RelativeLayout) findViewById(R.id.cell_container);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.setOnTouchListener(new ScrollTouchListener(this));

		frameBackground = (FrameLayout) findViewById(R.id.frame_background);
		overlay = (ImageView) findViewById(R.id.overlay);

		showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_corner_stitch_show_bounce);
		// Zero durations make the show and hide transitions take effect at once.
		showAnim.setDuration(0);
		hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_corner_stitch_hide);
		hideAnim.setDuration(0);
		hideAnim.setAnimationListener(new AnimationAdapter.OnEndINVISIBLE(overlay));

		frameContainer = (RelativeLayout) findViewById(R.id.frame_container);
		image1 = (ImageView) findViewById(R.id.image1);
		background1 = (FrameLayout) findViewById(R.id.background1);
		image2 = (ImageView) findViewById(R.id.image2);
		background2 = (FrameLayout) findViewById(R.id.background2);
		image3 = (ImageView) findViewById(R.id.image3);
		background3 = (FrameLayout) findViewById(R.id.background3);
		image4 = (ImageView) findViewById(R.id.image4);
		background4 = (FrameLayout) findViewById(R.id.background4);
		cornerMark1 = (ImageView) findViewById(R.id.corner_mark_1);
		cornerMark2 = (ImageView) findViewById(R.id.corner_mark_2);
		cornerMark3 = (ImageView) findViewById(R.id.corner_mark_3);
		cornerMark4 = (ImageView) findViewById(R.id.corner_mark_4);
	}

	public final int getCellWidth() {
		return cellWidth;
	}

	public final int getCellHeight() {
		return cellHeight;
	}

	public final ScrollView getScrollView() {
		return scrollView;
	}

	int stitchIndex = 0;

	public final void setStitchPattern(Bitmap background, int index) {
		overlay.setVisibility(View.VISIBLE);
		// stitchIndex still holds the previous pattern here, so the overlay shows the outgoing
		// frame (blank if it was 4) while the new one is set behind it.
		switch (stitchIndex) {
		case 4:
			overlay.setImageResource(R.drawable.blank);
			break;
		default:
			overlay.setImageBitmap(currentBitmap);
			break;
		}
		overlay.startAnimation(hideAnim);

		if (index != 4) {
			Bitmap tile = background;
			// Pattern 6 tiles a bundled resource instead of the passed bitmap, but currentBitmap
			// still records the passed one.
			if (index == 6) {
				tile = BitmapFactory.decodeResource(getResources(), R.drawable.stitch_original_background);
			}
			BitmapDrawable drawable = new BitmapDrawable(tile);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			frameBackground.setBackgroundDrawable(drawable);

			currentBitmap = background;
		} else if (index == 4) {
			frameBackground.setBackgroundResource(R.drawable.blank);
		}
		frameBackground.startAnimation(showAnim);

		stitchIndex = index;
		// Each pattern folder holds eight images. Images 1, 3, 5 and 7 go to the four image views.
		// Images 2, 4, 6 and 8 become their backgrounds, tiled alternately along x and along y.
		Bitmap b1 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/1.png");
		Bitmap bitmap1 = scaleBitmap(b1);
		Bitmap b2_1 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/2.png");
		Bitmap bitmap2_1 = scaleBitmap(b2_1);
		Bitmap b2_2 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/3.png");
		Bitmap bitmap2_2 = scaleBitmap(b2_2);
		Bitmap b3_1 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/4.png");
		Bitmap bitmap3_1 = scaleBitmap(b3_1);
		Bitmap b3_2 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/5.png");
		Bitmap bitmap3_2 = scaleBitmap(b3_2);
		Bitmap b4_1 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/6.png");
		Bitmap bitmap4_1 = scaleBitmap(b4_1);
		Bitmap b4_2 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/7.png");
		Bitmap bitmap4_2 = scaleBitmap(b4_2);
		Bitmap b5 = ImageUtil.loadBitmapFromAssets("collage/Stitching/" + index + "/8.png");
		Bitmap bitmap5 = scaleBitmap(b5);

		// The sources are recycled only after scaleBitmap has made separate copies of all eight.
		b1.recycle();
		b2_1.recycle();
		b2_2.recycle();
		b3_1.recycle();
		b3_2.recycle();
		b4_1.recycle();
		b4_2.recycle();
		b5.recycle();

		BitmapDrawable h2 = new BitmapDrawable(bitmap2_1);
		h2.setTileModeX(Shader.TileMode.REPEAT);
		BitmapDrawable h3 = new BitmapDrawable(bitmap3_1);
		h3.setTileModeY(Shader.TileMode.REPEAT);
		BitmapDrawable h4 = new BitmapDrawable(bitmap4_1);
		h4.setTileModeX(Shader.TileMode.REPEAT);
		BitmapDrawable h5 = new BitmapDrawable(bitmap5);
		h5.setTileModeY(Shader.TileMode.REPEAT);

		image1.setImageBitmap(bitmap1);
		background1.setBackgroundDrawable(h2);
		image2.setImageBitmap(bitmap2_2);
		background2.setBackgroundDrawable(h3);
		image3.setImageBitmap(bitmap3_2);
		background3.setBackgroundDrawable(h4);
		image4.setImageBitmap(bitmap4_2);
		background4.setBackgroundDrawable(h5);
	}

	/**
	 * Scales by the factor derived from cellGap, so calling this before setBitmaps leaves assets
	 * at their original size. Always returns a copy: createBitmap gives back the source itself for
	 * a scale of 1, and the caller recycles the source.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), false) : scaled;
	}

	/**
	 * Each cell gets its index as its view id, which CellLongClickListener matches against. The
	 * cells are stacked top to bottom with a scaled gap between them.
	 */
	public final void setBitmaps(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
		// Removes the earlier cells and any drag copy left in the container.
		cellContainer.removeAllViews();
		int padding = cellContainer.getPaddingLeft();
		int gap = padding / 2;
		int w = cellContainer.getWidth() - gap;
		cells = new ImageView[bitmaps.length];
		int top = 0;
		for (index = 0; index < bitmaps.length; index++) {
			// The height keeps the bitmap's aspect ratio, and multiplying before dividing keeps
			// integer precision. For example, w 600 with a 1200x900 bitmap gives 450.
			int h = w * bitmaps[index].getHeight() / bitmaps[index].getWidth();
			cells[index] = new ImageView(getContext());
			cells[index].setImageBitmap(bitmaps[index]);
			cells[index].setId(index);
			cells[index].setScaleType(ImageView.ScaleType.CENTER_CROP);
			cells[index].setOnLongClickListener(longClickListener);
			cells[index].setOnTouchListener(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.topMargin = top;
			cellContainer.addView(cells[index], params);

			// This runs only on the first call ever, so later calls and setStitchPattern keep the
			// first gap and scale.
			if (cellGap == -1) {
				cellGap = (int) (cellContainer.getWidth() * 0.05f);
				scale = cellGap / 26.0f;
			}
			top = top + App.scaleDimension(cellGap) + h;
		}
		// The gap added after the last cell is taken back and the vertical padding is added. The
		// result is the full strip height: the frame layers are resized to it, and getCellHeight
		// returns it.
		top = top + cellContainer.getPaddingBottom() + cellContainer.getPaddingTop()
				- App.scaleDimension(cellGap);

		View[] descendant = { frameBackground, overlay, frameContainer };
		final int size = descendant.length;
		for (int i = 0; i < size; i++) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) descendant[i].getLayoutParams();
			params.height = top;
			descendant[i].setLayoutParams(params);
		}
		cellWidth = w;
		cellHeight = top;
		Bitmap blankCorner = Bitmap.createBitmap(cellGap, cellGap, Bitmap.Config.ARGB_8888);
		cornerMark1.setImageBitmap(blankCorner);
		cornerMark2.setImageBitmap(blankCorner);
		cornerMark3.setImageBitmap(blankCorner);
		cornerMark4.setImageBitmap(blankCorner);
	}

	public final void reset() {
		settled = false;
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	/**
	 * Called on finger release. It restores the hidden cell, clears the drag state, and rebuilds
	 * order by ranking the cells by top margin.
	 */
	public final void endDrag() {
		cellContainer.removeView(dragView);
		sourceView.setVisibility(View.VISIBLE);
		dragging = false;
		downX = -1;
		downY = -1;
		settled = true;

		// Each cell's top margin is collected, and a sorted copy gives the ranking; sortedIndex[i]
		// becomes cell i's position from the top.
		int[] tops = new int[cells.length];
		for (int i = 0; i < cells.length; i++) {
			tops[i] = ((RelativeLayout.LayoutParams) cells[i].getLayoutParams()).topMargin;
		}
		int[] sorted = new int[tops.length];
		for (int i = 0; i < tops.length; i++) {
			sorted[i] = tops[i];
		}
		for (int i = 0; i < sorted.length; i++) {
			for (int j = i + 1; j < sorted.length; j++) {
				if (sorted[i] > sorted[j]) {
					int b = sorted[i];
					sorted[i] = sorted[j];
					sorted[j] = b;
				}
			}
		}
		int[] sortedIndex = new int[9];
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells.length; j++) {
				if (tops[i] == sorted[j]) {
					sortedIndex[i] = j;
				}
			}
		}

		// Inverting the ranking puts the cell index into order at each position. For example, tops
		// 450, 0 and 950 for cells 0, 1 and 2 rank as 1, 0, 2, and order becomes 1, 0, 2.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells.length; j++) {
				if (i == sortedIndex[j]) {
					order[i] = j;
				}
			}
		}
	}

	// Index of the cell the dragged view overlaps near its top or bottom edge, or -1.
	int findSwapTarget() {
		RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
		int dragTop = dragParams.topMargin;
		int dragBottom = dragTop + dragParams.height * 4 / 5;
		int countTop = dragParams.topMargin + dragParams.height * 1 / 5;
		for (int i = 0; i < cells.length; i++) {
			// The hidden source cell is skipped, and the first match in array order wins.
			if (cells[i] != null && cells[i] != sourceView && cells[i] != dragView) {
				RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) cells[i].getLayoutParams();

				// A hit means the copy's point four fifths down lies inside a cell's top fifth, or
				// its point one fifth down lies inside a cell's bottom fifth. For example, a copy
				// of height 500 at 399 puts 799 inside 700..800 of a cell at 700 with height 500;
				// at 400 it reaches 800 and misses.
				if (dragBottom > countParams.topMargin && dragBottom < countParams.topMargin + countParams.height
						* 1 / 5) {
					return i;
				} else if (countTop < countParams.topMargin + countParams.height
						&& countTop > countParams.topMargin + countParams.height * 4 / 5) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// While CollageActivity.editing is set, touches go to the callback, which setCallback must
		// have supplied, and none of the drag cleanup runs.
		if (CollageActivity.editing) {
			callback.resetBackground();
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			// A release on a cell removes the copy and shows all cells. Unlike endDrag, it leaves
			// order and settled unchanged.
			case MotionEvent.ACTION_UP:
				if (dragView != null) {
					cellContainer.removeView(dragView);
					for (int i = 0; i < cells.length; i++) {
						cells[i].setVisibility(View.VISIBLE);
					}
					dragging = false;
					downX = -1;
					downY = -1;
				}
				break;
			}
		}
		// Returning false lets the cell's own touch handling run, so long presses still reach
		// CellLongClickListener.
		return false;
	}

	CollageView callback;

	public final void setCallback(CollageView callback) {
		this.callback = callback;
	}
}
