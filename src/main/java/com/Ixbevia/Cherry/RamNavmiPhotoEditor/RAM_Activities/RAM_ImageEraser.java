/*
 * Runs a touch editor that removes the background of one picture, with a brush eraser, a brush
 * that brings pixels back, a tap-to-fill colour remover and a lasso that keeps only the inside of
 * a drawn outline. The picture arrives in ImageHolder.bitmap and is fitted down into workBitmap.
 * Edits are drawn there live, and each finished stroke or fill is also stored in parallel undo
 * lists, so redrawHistory can rebuild the view by replaying the lists over baseBitmap. On share,
 * the edit is carried back to the full-size picture, saved as a file and placed in
 * ImageHolder.bitmap, and the activity finishes with RESULT_OK. Setup order matters: layoutViews
 * must set viewWidth and viewHeight before loadImage can fit the picture.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Utils.RAM_BrushView;
import com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Utils.RAM_ETouchImageView;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import unnamed.ImageHolder;

@SuppressLint("WrongConstant")
public class RAM_ImageEraser extends Activity {

	/**
	 * Overlay that draws the brush circle or lasso outline; this activity writes its offset,
	 * centerX, centerY, radius and lassoPath fields directly.
	 */
	private RAM_BrushView brushView;
	/**
	 * 1 while a brush-like tool (erase, restore, lasso) is chosen and 2 for the target-area tool;
	 * it only picks which vertical offset the magnifier crop uses.
	 */
	private int toolMode = 1;
	/**
	 * Brush diameter in screen pixels; the width seek bar maps progress 0..100 to 20..120, so the
	 * default 70 sits at progress 50.
	 */
	private float brushSize = 70;
	/**
	 * Active tool: 1 erase, 2 restore, 4 target-area flood fill, 7 lasso; 3 is the whole-image
	 * colour replace branch. The same numbers, with fills stored as 6, go into undoModes.
	 */
	private int editMode = 1;
	/**
	 * multiTouch is set once a stroke has moved moveThreshold times, and from then on extra
	 * fingers no longer cancel it. strokeInside records whether the stroke ever reached the
	 * bitmap, and strokes that never did are not kept. useWhiteBackground makes the save task
	 * flatten onto white and write a JPEG.
	 */
	private boolean multiTouch, imageScaled, strokeInside, useWhiteBackground;
	/**
	 * When true, loadImage starts from the internal file BITMAP_EDITED instead of a fresh scaled
	 * copy.
	 */
	private boolean loadSavedEdit;
	/**
	 * touchState is 0 when idle, 1 during a one-finger stroke and 5 during a multi-finger pan or
	 * zoom; undo, redo, share and fit do nothing unless it is 0.
	 */
	private int moveCount, moveThreshold = 20, touchState = 0;
	private RAM_ETouchImageView imageView;
	/**
	 * Vertical distance in screen pixels between the finger and the point that is edited, so the
	 * finger does not hide it; both offset seek bars cover 0..350.
	 */
	private int brushOffset = 250;
	/**
	 * Blur radius for the live stroke preview only; the smooth seek bar maps 0..20 to 1..21.
	 */
	private float blurRadius = 1.0f;
	/**
	 * Largest per-channel difference, from 0 to 255, at which colorMatch still treats two colours
	 * as equal.
	 */
	private int colorTolerance = 50;

	private ImageButton fitBtn, resetBtn, undoBtn, redoBtn, shareBtn, lassoBtn, eraseBtn, restoreBtn, targetAreaBtn, zoomBtn;
	/**
	 * Subtracted from each top-bar button width; at 0 each of the five buttons gets a sixth of the
	 * screen width.
	 */
	private int buttonMargin = 0;
	private LinearLayout bannerLayout, topBar, bottomBar, bottomBarSecond, widthContainer, thresholdContainer, lassoContainer;
	private RelativeLayout imageViewContainer;
	/**
	 * Draws into workBitmap, the bitmap shown in imageView; it is rebuilt whenever loadImage runs.
	 */
	private Canvas workCanvas;
	/**
	 * sourceImage is the full-size input, scaledSource is that input fitted to the view,
	 * workBitmap holds the visible edit, and resultBitmap is the output built by prepareResult.
	 */
	private Bitmap sourceImage, scaledSource, workBitmap, resultBitmap;
	/**
	 * Starting picture that history is replayed over; commitOldestStroke bakes old entries into it
	 * for good.
	 */
	private Bitmap baseBitmap;
	/**
	 * Cap on undo entries; at this size the oldest one is merged into baseBitmap and can no longer
	 * be undone.
	 */
	private int maxHistory = 10;
	/**
	 * undoPaths, undoModes, undoSizes and undoPixels are parallel lists that always grow and
	 * shrink together, one index per edit; the redo lists mirror them the same way.
	 */
	private Vector<Integer> undoSizes = new Vector<Integer>();
	private float touchX = 0, touchY = 0;
	private Vector<Integer> undoModes = new Vector<Integer>();
	private boolean zoomMode = false;

	private SeekBar offsetSeekBar = null;
	private SeekBar lassoSeekBar = null;
	private ArrayList<Path> undoPaths = new ArrayList<Path>();//history paths
	private Vector<Integer> redoSizes = new Vector<Integer>();
	private Vector<Integer> redoModes = new Vector<Integer>();
	private ArrayList<Path> redoPaths = new ArrayList<Path>();
	private ArrayList<Vector<Point>> redoPixels = new ArrayList<Vector<Point>>();
	private ArrayList<Vector<Point>> undoPixels = new ArrayList<Vector<Point>>();
	private SeekBar thresholdSeekBar = null;
	/**
	 * The stroke being drawn, in bitmap coordinates; pushHistory hands it to the undo list and
	 * starts a new one.
	 */
	private Path currentPath;
	/**
	 * Pixels cleared by the current fill or colour replace, kept so that undo and revertLastFill
	 * can find them.
	 */
	private Vector<Point> currentPixels;
	private SeekBar widthSeekBar = null;
	private SeekBar smoothSeekBar = null;
	/**
	 * Brush width in bitmap pixels, fixed when a stroke starts from the zoom at that moment.
	 */
	private int strokeWidth;
	private Point screenSize;
	private ImageView strokeImage;
	private CircleImageView magnifier;
	private RelativeLayout magnifierContainer;
	private int density;
	/**
	 * Fixed 66 dp offset, in pixels, used instead of brushOffset for target-area taps and their
	 * magnifier crop.
	 */
	private float toolOffset;
	/**
	 * Size of the area the picture is fitted into: full screen width by the height left between
	 * the bars.
	 */
	private int viewWidth, viewHeight;
	private static final int CAMERA_REQUEST = 2;
	private static final int SELECT_PHOTO = 1;
	private Uri imageUri;
	private ProgressBar progressBar;
	private CheckBox magnifierCheckBox;
	private ImageView[] toolIcons;
	private TextView[] toolLabels;
	/**
	 * thresholdChanged makes the next startFlood undo the previous fill first. pendingApply is
	 * true while the last tap fill can still be refilled with a new threshold. floodX and floodY
	 * hold that fill's seed pixel.
	 */
	private boolean thresholdChanged;
	private boolean pendingApply;
	private int floodX, floodY;
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Returns the orientation column of the first row, or 0 when the query returns no cursor or no
	 * row. The value is used as a rotation angle for the picked image.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(
				photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);
		if (cursor == null) {
			return 0;
		}

		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			// Runs on every return path, including the two early returns inside the try.
			cursor.close();
		}
	}

	/**
	 * Looks up every view this activity uses. toolIcons and toolLabels are parallel arrays, so
	 * index i of one belongs to index i of the other. highlightTool depends on that pairing, and
	 * layoutViews and setListeners need these fields set first.
	 */
	public void initViews() {
		LinearLayout rootLayout = findViewById(R.id.mainLayOut);
		toolIcons = new ImageView[5];
		toolLabels = new TextView[5];

		widthContainer = findViewById(R.id.widthcontainer);
		thresholdContainer = findViewById(R.id.thresholdcontainer);
		lassoContainer = findViewById(R.id.lassocontainer);

		// The screen opens in erase mode, so only the brush width panel stays visible.
		thresholdContainer.setVisibility(View.GONE);
		lassoContainer.setVisibility(View.GONE);

		imageView = findViewById(R.id.drawingImageView);
		brushView = findViewById(R.id.brushContainingView);
		topBar = findViewById(R.id.topBar);
		bottomBar = findViewById(R.id.bottomBar);
		bottomBarSecond = findViewById(R.id.bottomBar1);
		
		imageViewContainer = findViewById(R.id.imageViewContainer);

		fitBtn = findViewById(R.id.fitBtn);
		resetBtn = findViewById(R.id.resetBtn);
		shareBtn = findViewById(R.id.shareBtn);
		undoBtn = findViewById(R.id.undoBtn);
		redoBtn = findViewById(R.id.redoBtn);
		lassoBtn = findViewById(R.id.lassoBtn);
		eraseBtn = findViewById(R.id.eraseBtn);
		restoreBtn = findViewById(R.id.restoreBtn);
		targetAreaBtn = findViewById(R.id.targetAreaBtn);
		zoomBtn = findViewById(R.id.zoomBtn);
		lassoSeekBar = findViewById(R.id.lassoSeekBar);
		lassoSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ram_progress_bar));
		offsetSeekBar = findViewById(R.id.offsetSeekBar);
		offsetSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ram_progress_bar));
		smoothSeekBar = findViewById(R.id.smoothSeekBar);
		smoothSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ram_progress_bar));
		widthSeekBar = findViewById(R.id.widthSeekBar);
		widthSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ram_progress_bar));
		thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
		thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ram_progress_bar));
		TextView offsetText = findViewById(R.id.ofsetText);

		toolIcons[0] = eraseBtn;
		toolIcons[1] = targetAreaBtn;
		toolIcons[2] = lassoBtn;
		toolIcons[3] = restoreBtn;
		toolIcons[4] = zoomBtn;
		
		toolLabels[0] = findViewById(R.id.txtErase);
		toolLabels[1] = findViewById(R.id.txtAuto);
		toolLabels[2] = findViewById(R.id.txtLasso);
		toolLabels[3] = findViewById(R.id.txtRepair);
		toolLabels[4] = findViewById(R.id.txtZoom);
		
	}

	/**
	 * Mode 1 draws a translucent red disc as wide as the brush, doubled on non-tablets, so size 70
	 * becomes a 140 px bitmap. Mode 2 draws a fixed 70 px ring with a crosshair and ignores size.
	 * For any other mode the preview image is set to null.
	 */
	protected void updateBrushPreview(int size, int brushEditMode) {
		Bitmap bmpReturned = null;

		if (brushEditMode == 1) {
			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();

			paint.setAntiAlias(true);
			paint.setColor(Color.argb(200, 255, 0, 0));
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
			if (isTablet(getApplicationContext())) {
				bmpReturned = bmp;
			} else {
				// phones get a doubled preview
				Matrix matrix = new Matrix();
				matrix.postScale(2.0f, 2.0f);
				bmpReturned = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
		} else if (brushEditMode == 2) {
			int sizeTemp = 70;
			Bitmap bmp = Bitmap.createBitmap(sizeTemp, sizeTemp, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();

			paint.setColor(Color.argb(200, 255, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setAntiAlias(true);
			canvas.drawCircle(sizeTemp / 2, sizeTemp / 2, sizeTemp / 2 - 2, paint);

			// crosshair
			paint.setStrokeWidth(1);
			canvas.drawLine(0, sizeTemp / 2, sizeTemp, sizeTemp / 2, paint);
			canvas.drawLine(sizeTemp / 2, 0, sizeTemp / 2, sizeTemp, paint);
			bmpReturned = bmp;
		}

		strokeImage.setImageBitmap(bmpReturned);
		strokeImage.invalidate();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public boolean isTablet(Context ctxt) {
		// True for large and extra-large screen layouts, since the size bits are compared as
		// ordered values.
		return ((ctxt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	protected void selectLasso() {
		updateBrushPreview(70, 2);
		widthContainer.setVisibility(View.GONE);
		thresholdContainer.setVisibility(View.GONE);
		lassoContainer.setVisibility(View.VISIBLE);

		// Coming from restore, editMode is switched before the replay so that redrawHistory leaves
		// out the green restore tint.
		if (editMode == 2) {
			editMode = 7;
			redrawHistory(false);
		}

		zoomMode = false;
		editMode = 7;
		highlightTool(lassoBtn);
		brushView.setMode(3);
		brushView.invalidate();
	}

	/**
	 * Extends the current path with the finger position mapped into bitmap pixels: subtract the
	 * image offset and divide by zoom, after first lifting y by brushOffset. For example, x = 300
	 * with offset.x = 50 and zoom 2.5 gives imageX = 100. The twentieth move also sets multiTouch,
	 * so later extra fingers no longer cancel the stroke.
	 */
	private void continueStroke(RAM_ETouchImageView imageView, Bitmap editableMap, float x, float y) {
		if (moveCount < moveThreshold && ++moveCount == moveThreshold) {
			multiTouch = true;
		}

		float zoom = getZoom();
		int imageX;
		int imageY;
		float shiftedY = y - brushOffset;
		PointF offset = getImageOffset();
		imageX = (int) ((x - offset.x) / zoom);
		imageY = (int) ((shiftedY - offset.y) / zoom);
		// Row 0 and column 0 do not count as inside because the tests are strict.
		if (!strokeInside
				&& imageX > 0
				&& imageX < editableMap.getWidth()
				&& imageY > 0
				&& imageY < editableMap.getHeight()) {
			strokeInside = true;
		}
		currentPath.lineTo(imageX, imageY);
	}

	/**
	 * Fills resultBitmap. If the picture was scaled down, the edit is carried to full size: a
	 * white full-size mask has the stretched workBitmap cut out of it with DST_OUT, so the mask
	 * stays opaque only where the edit is transparent. That mask is then cut out of the source, so
	 * the source keeps pixels only where the edit kept them. Otherwise workBitmap is simply
	 * copied.
	 */
	private void prepareResult() {
		if (imageScaled) {
			// build a mask from the edited small image and cut it out of the full-size source
			Config config = sourceImage.getConfig();
			Bitmap maskBmp = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), config);
			Canvas maskCanvas = new Canvas(maskBmp);
			Paint maskPaint = new Paint();
			maskPaint.setColor(Color.argb(255, 255, 255, 255));
			Rect smallRect = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
			Rect bigRect = new Rect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());

			maskCanvas.drawRect(bigRect, maskPaint);
			maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

			maskCanvas.drawBitmap(workBitmap, smallRect, bigRect, maskPaint);
			resultBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
			Canvas canvasBig = new Canvas(resultBitmap);
			canvasBig.drawBitmap(sourceImage, 0, 0, null);
			Paint bigPaint = new Paint();
			bigPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
			canvasBig.drawBitmap(maskBmp, 0, 0, bigPaint);
		} else {
			resultBitmap = workBitmap.copy(workBitmap.getConfig(), true);
		}

	}

	/**
	 * Starts a stroke at the mapped finger point. Any new stroke empties redo. strokeWidth is the
	 * brush size divided by zoom, so 70 px at zoom 2 stores 35 bitmap pixels and the stroke
	 * matches the on-screen circle.
	 */
	private void startStroke(RAM_ETouchImageView imageView, Bitmap editableMap, float x, float y) {
		float zoom = getZoom();
		int imageX;
		int imageY;
		float shiftedY = y - brushOffset;
		if (redoPaths.size() > 0) {
			clearRedo();
		}

		PointF imageOffset = getImageOffset();
		imageX = (int) ((x - imageOffset.x) / zoom);
		imageY = (int) ((shiftedY - imageOffset.y) / zoom);
		currentPath.moveTo(imageX, imageY);
		strokeWidth = (int) (brushSize / zoom);
	}

	public void restoreMode() {
		updateBrushPreview((int) brushSize, 1);

		if (editMode != 2) {
			// On entering restore, the view is repainted as the original under a white wash of
			// alpha 100 with the current edit on top, so erased areas show as a faded original
			// that the restore brush can paint back.
			Config config = workBitmap.getConfig();
			Bitmap bigBmp = workBitmap.copy(config, false);
			workCanvas.drawBitmap(scaledSource, 0, 0, null);
			workCanvas.drawColor(Color.argb(100, 255, 255, 255));
			workCanvas.drawBitmap(bigBmp, 0, 0, null);
		}

		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.GONE);
		lassoContainer.setVisibility(View.GONE);

		zoomMode = false;
		editMode = 2;
		highlightTool(restoreBtn);
		brushView.setMode(1);
		brushView.invalidate();
	}

	/**
	 * Scans every pixel, column by column, and sets to targetColor each one that colorMatch pairs
	 * with fromColor. This affects the whole bitmap, not a connected area. Each changed pixel goes
	 * into currentPixels so the change can be recorded and replayed.
	 */
	public void replaceColor(Bitmap source, int fromColor, int targetColor) {
		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {
				if (colorMatch(source.getPixel(x, y), fromColor)) {
					source.setPixel(x, y, targetColor);
					currentPixels.add(new Point(x, y));
				}
			}
		}

		Log.e("invalidate", "occur");
		imageView.invalidate();
	}

	/**
	 * Moves the newest redo entry back onto the undo lists, the same index in all four lists, then
	 * rebuilds the view from baseBitmap.
	 */
	public void redo() {
		if (touchState != 0) {
			System.out.println("redoBtnClicked return");
			return;
		}
		pendingApply = false;
		int count = redoPaths.size();
		if (count == 0) {
			return;
		}
		// This is the last redo entry, so the button is turned off before the entry is moved.
		if (count == 1) {
			redoBtn.setEnabled(false);
		}

		int index = count - 1;
		undoPixels.add(redoPixels.remove(index));
		undoPaths.add(redoPaths.remove(index));
		undoModes.add(redoModes.remove(index));
		undoSizes.add(redoSizes.remove(index));
		if (!undoBtn.isEnabled()) {
			undoBtn.setEnabled(true);
		}

		redrawHistory(false);
	}

	/**
	 * Asks before discarding every edit. "No" sits in the neutral slot and "Yes" in the negative
	 * slot.
	 */
	public void confirmReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!");
		builder.setMessage("Progress will be lost. Are you sure?");
		builder.setNeutralButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reset also rebuilds baseBitmap from scaledSource, so entries already baked in by
				// commitOldestStroke, and any loaded saved edit, are lost too.
				clearHistory();
				workCanvas.drawBitmap(scaledSource, 0, 0, null);
				if (baseBitmap != null) {
					baseBitmap.recycle();
				}
				baseBitmap = scaledSource.copy(scaledSource.getConfig(),
						true);
				imageView.invalidate();
				undoBtn.setEnabled(false);
				redoBtn.setEnabled(false);
				pendingApply = false;
			}
		});
		builder.show();
	}

	/**
	 * Empties both histories and disables both buttons; the picture itself is left as it is.
	 */
	public void clearHistory() {
		undoBtn.setEnabled(false);
		redoBtn.setEnabled(false);
		undoPixels.clear();
		redoPixels.clear();
		undoPaths.clear();
		undoSizes.clear();
		undoModes.clear();
		redoPaths.clear();
		redoSizes.clear();
		redoModes.clear();
	}

	public void clearRedo() {
		redoBtn.setEnabled(false);
		redoPixels.clear();
		redoPaths.clear();
		redoSizes.clear();
		redoModes.clear();
	}

	/**
	 * Fits the source into viewWidth by viewHeight by its longer side. A 4000x3000 landscape
	 * picture with viewWidth 1080 gives 1080x810 at scale 0.27. If the fitted size would be larger
	 * than the source in either dimension, the source object itself is returned and imageScaled
	 * stays false, so prepareResult then copies workBitmap directly.
	 */
	public Bitmap scaleSource(boolean mark) {
		// scale source image down to view
		Bitmap scaledBmp = null;
		float width = sourceImage.getWidth();
		float height = sourceImage.getHeight();
		float newWidth;
		float newHeight;

		if (width > height) {
			newWidth = viewWidth;
			newHeight = viewWidth * height / width;
		} else {
			newHeight = viewHeight;
			newWidth = viewHeight * width / height;
		}

		if (newWidth > width || newHeight > height) {
			return sourceImage;
		}

		scaledBmp = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
		Canvas smallCanvas = new Canvas(scaledBmp);
		float scale = newWidth / width;
		float xTranslation = 0.0f;
		float yTranslation = (newHeight - height * scale) / 2.0f;
		Matrix transformation = new Matrix();
		transformation.postTranslate(xTranslation, yTranslation);
		transformation.preScale(scale, scale);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		smallCanvas.drawBitmap(sourceImage, transformation, paint);
		imageScaled = true;
		return scaledBmp;
	}

	/**
	 * Writes the bitmap into a "Background" folder on external storage and returns the PNG file.
	 * It returns null when a needed output stream cannot be opened.
	 */
	public File saveBitmap(Bitmap bmp, int type) {
		File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "Background");
		pictureFileDir.mkdir();

		// The name joins month, day, year, hour, minute and second with no padding or separators,
		// and Calendar.MONTH counts from 0.
		Calendar calendar = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(toText(calendar.get(Calendar.MONTH)));
		sb.append(toText(calendar.get(Calendar.DAY_OF_MONTH)));
		sb.append(toText(calendar.get(Calendar.YEAR)));
		sb.append(toText(calendar.get(Calendar.HOUR_OF_DAY)));
		sb.append(toText(calendar.get(Calendar.MINUTE)));
		sb.append(toText(calendar.get(Calendar.SECOND)));

		String filename;
		File pictureFile;
		FileOutputStream outStream = null;
		if (type == 2) {
			try {
				filename = sb.toString() + ".jpg";
				pictureFile = new File(pictureFileDir, filename);
				outStream = new FileOutputStream(pictureFile);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		filename = sb.toString() + ".png";
		pictureFile = new File(pictureFileDir, filename);
		try {
			outStream = new FileOutputStream(pictureFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		try {
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pictureFile;
	}

	/**
	 * Order matters here: old bitmaps are freed, the source is fitted, and baseBitmap is chosen.
	 * Then workBitmap is created at base size, painted with the base and attached to the view
	 * before history is cleared and erase mode is chosen. scaleSource needs viewWidth and
	 * viewHeight from layoutViews.
	 */
	public void loadImage() {
		imageScaled = false;

		if (scaledSource != null) {
			scaledSource.recycle();
			scaledSource = null;
		}

		if (workBitmap != null) {
			workBitmap.recycle();
			workBitmap = null;
		}
		workCanvas = null;
		scaledSource = scaleSource(true);

		// A saved edit is used only if the file exists and decodes; otherwise it falls back to the
		// fresh scaled copy.
		if (loadSavedEdit) {
			Bitmap tempEditedBitmap = loadEditedBitmap();
			if (tempEditedBitmap != null) {
				baseBitmap = tempEditedBitmap.copy(Config.ARGB_8888, true);
				tempEditedBitmap.recycle();
			} else {
				baseBitmap = scaledSource.copy(Config.ARGB_8888, true);
			}
		} else {
			baseBitmap = scaledSource.copy(Config.ARGB_8888, true);
		}

		workBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		workCanvas = new Canvas(workBitmap);
		workCanvas.drawBitmap(baseBitmap, 0, 0, null);
		imageView.setImageBitmap(workBitmap);
		clearHistory();
		selectEraseMode();
	}

	/**
	 * Wires the buttons. toolMode is set before each brush or fill tool is chosen so the magnifier
	 * uses the matching offset; the zoom button leaves toolMode unchanged.
	 */
	void setListeners() {
		fitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fitImage();
			}
		});

		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmReset();
			}
		});

		undoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				undo();
			}
		});

		redoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redo();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		lassoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolMode = 1;
				selectLasso();
			}
		});

		eraseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolMode = 1;
				selectEraseMode();
			}
		});

		restoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolMode = 1;
				restoreMode();
			}
		});

		targetAreaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolMode = 2;
				selectErase();
			}
		});

		zoomBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomMode();
			}
		});

	}

	/**
	 * Sizes views from the screen size. density is cut to a whole number, so a factor of 2.625
	 * acts as 2. The image area gets the screen height minus the three bars, and that size becomes
	 * the fitting box for scaleSource.
	 */
	protected void layoutViews() {
		getWindowManager().getDefaultDisplay().getSize((screenSize = new Point()));
		density = (int) getResources().getDisplayMetrics().density;
		toolOffset = density * 66;
		imageViewContainer.getLayoutParams().height = screenSize.y
				- (topBar.getLayoutParams().height + bottomBar.getLayoutParams().height + bottomBarSecond.getLayoutParams().height);

		// The spinner is centred by assuming it is 66 dp wide.
		progressBar.setTranslationX(screenSize.x / 2 - (33 * density));
		progressBar.setTranslationY(imageViewContainer.getLayoutParams().height / 2 - (33 * density));

		viewWidth = screenSize.x;
		viewHeight = imageViewContainer.getLayoutParams().height;

		// The two side-by-side seek bars share the width left after 105 dp of labels, half each.
		int widthSeekBarWidth = screenSize.x - (55 * density + 50 * density);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) widthSeekBar.getLayoutParams();
		layoutParams.width = widthSeekBarWidth / 2;

		layoutParams = (LinearLayout.LayoutParams) offsetSeekBar.getLayoutParams();
		layoutParams.width = widthSeekBarWidth / 2;

		// The threshold bar spans the screen less 40 dp on each side, but never more than 350 dp.
		int seekbarWidth = screenSize.x - 40 * 2 * density;
		if ((seekbarWidth / density) > 350) {
			seekbarWidth = 350 * density;
		}

		layoutParams = (LinearLayout.LayoutParams) thresholdSeekBar.getLayoutParams();
		layoutParams.width = seekbarWidth;
		thresholdSeekBar.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) fitBtn.getLayoutParams();
		layoutParams.width = screenSize.x / 6 - buttonMargin;
		fitBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) resetBtn.getLayoutParams();
		layoutParams.width = screenSize.x / 6 - buttonMargin;
		resetBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) undoBtn.getLayoutParams();
		layoutParams.width = screenSize.x / 6 - buttonMargin;
		undoBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) redoBtn.getLayoutParams();
		layoutParams.width = screenSize.x / 6 - buttonMargin;
		redoBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) shareBtn.getLayoutParams();
		layoutParams.width = screenSize.x / 6 - buttonMargin;
		shareBtn.setLayoutParams(layoutParams);

				layoutParams = (LinearLayout.LayoutParams) lassoBtn.getLayoutParams();
		layoutParams.width = screenSize.x/5;
		lassoBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) eraseBtn.getLayoutParams();
		layoutParams.width = screenSize.x/5;
		eraseBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) restoreBtn.getLayoutParams();
		layoutParams.width = screenSize.x/5;
		restoreBtn.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) targetAreaBtn.getLayoutParams();
		layoutParams.width = screenSize.x/5;
		targetAreaBtn.setLayoutParams(layoutParams);
		
		layoutParams = (LinearLayout.LayoutParams) zoomBtn.getLayoutParams();
		layoutParams.width = screenSize.x/5;
		zoomBtn.setLayoutParams(layoutParams);
	}

	/**
	 * Builds resultBitmap and saves it on a background task. In restore mode the history is first
	 * replayed without the green tint, because prepareResult reads the alpha of workBitmap. The
	 * tint is put back afterwards so the screen looks unchanged.
	 */
	public void share() {
		if (touchState != 0) {
			System.out.println("shareBtnClicked return");
			return;
		}
		if (editMode == 2) {
			redrawHistory(true);

			prepareResult();
			Config config = workBitmap.getConfig();
			Bitmap bigBmp = workBitmap.copy(config, false);
			workCanvas.drawBitmap(scaledSource, 0, 0, null);
			workCanvas.drawColor(Color.argb(150, 0, 255, 20));
			workCanvas.drawBitmap(bigBmp, 0, 0, null);
		} else {
			prepareResult();
		}
		progressBar.setVisibility(View.VISIBLE);
		useWhiteBackground = false;

		new ImageSaveTask().execute();

	}

	/**
	 * Chooses the tap-to-fill tool. pendingApply is dropped so the threshold bar cannot refill an
	 * earlier fill.
	 */
	public void selectErase() {
		updateBrushPreview(70, 2);
		pendingApply = false;

		widthContainer.setVisibility(View.GONE);
		thresholdContainer.setVisibility(View.VISIBLE);
		lassoContainer.setVisibility(View.GONE);

		if (editMode == 2) {
			editMode = 4;
			// redraw history with no base bitmap to
			// allow irregular erases
			redrawHistory(false);
		}

		brushView.setMode(2);

		editMode = 4;
		highlightTool(targetAreaBtn);
		zoomMode = false;
		 brushView.invalidate();
	}

	/**
	 * Flattens a bitmap with transparency onto opaque white at the same size.
	 */
	public Bitmap whiteBackground(Bitmap bmp) {
		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.argb(255, 255, 255, 255));
		canvas.drawBitmap(bmp, 0, 0, null);
		return bitmap;
	}

	/**
	 * Routes each touch. With zoom mode off and one finger, or a stroke already past
	 * moveThreshold, touches draw. Otherwise they go to imageView for pan and zoom, and a stroke
	 * in progress is dropped.
	 */
	private void handleTouch(View v, MotionEvent me) {
		int maskedAction = me.getAction();
		if (!zoomMode
				&& (me.getPointerCount() == 1
				|| multiTouch)) {
			if (maskedAction == MotionEvent.ACTION_DOWN) {
				strokeInside = false;
				// The view sees the down event too, so it can track a gesture if a second finger
				// joins.
				imageView.onTouchEvent(me);
				touchState = 1;
				moveCount = 0;
				multiTouch = false;
				if (editMode == 1 || editMode == 2 || editMode == 7) {
					startStroke((RAM_ETouchImageView) v, workBitmap, me.getX(), me.getY());
				}

				if (editMode == 7) {
					brushView.lassoMoveTo(me.getX(), me.getY());
				}

				updateMagnifier(me.getX(), me.getY());

			} else if (maskedAction == MotionEvent.ACTION_MOVE) {
				// touchX and touchY still hold the previous move here, since they are updated
				// below. A crop that falls off the edge of the cache throws, and the magnifier
				// then keeps its last picture.
				if (magnifierCheckBox.isChecked()) {
					try {
						// copy a 150x150 area around the brush into the magnifier
						magnifierContainer.setVisibility(View.VISIBLE);
						v.setDrawingCacheEnabled(true);
						v.buildDrawingCache();
						Bitmap cache = v.getDrawingCache();

						float left = touchX - 75;
						float top = 0;
						if (toolMode == 1) {
							top = touchY - 75 - brushView.offset;
						} else if (toolMode == 2) {
							top = touchY - 75 - toolOffset;
						}

						Matrix matrix = new Matrix();
						matrix.postScale(1.0f, 1.0f);

						Bitmap magnified = Bitmap.createBitmap(cache, Math.round(left), Math.round(top), 150, 150, matrix, true);
						magnifier.setImageBitmap(magnified);
						magnifier.invalidate();

						v.destroyDrawingCache();
						v.setDrawingCacheEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Only a stroke begun by a single-finger down goes on; after a multi-finger
				// gesture touchState is 5 until the next up.
				if (touchState == 1) {
					touchX = me.getX();
					touchY = me.getY();

					if (editMode == 7) {
						brushView.lassoLineTo(me.getX(), me.getY());
					}

					updateMagnifier(touchX, touchY);
					if (editMode == 1 || editMode == 2 || editMode == 7) {
						continueStroke((RAM_ETouchImageView) v, workBitmap, touchX, touchY);
						if (editMode != 7) {
							drawPreviewStroke();
						}
					}
				}

			} else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_POINTER_UP) {
				if (touchState == 1) {
					// Each tap resets the tolerance to 25 before filling, so the threshold bar
					// only adjusts a fill after it is made.
					if (editMode == 4) {
						colorTolerance = 25;
						thresholdSeekBar.setProgress(25);
						floodFillAt(me.getX(), me.getY());
					} else if (editMode == 3) {
						replaceColorAt(me.getX(), me.getY());
					} else if (editMode == 1 || editMode == 2 || editMode == 7) {
						// A tap with no movement records nothing. A lasso is applied and recorded
						// only if its outline reached the bitmap.
						if (moveCount > 0) {
							if (editMode == 7) {
								brushView.lassoPath.reset();
								brushView.invalidate();

								if (strokeInside) {
									applyPathMask();
								}
							}

							if (strokeInside) {
								pushHistory();
							}
						}
					}
				}
				multiTouch = false;
				moveCount = 0;
				touchState = 0;
			}
		} else {
			// A second finger during a stroke drops what was drawn. Brush strokes are wiped by
			// replaying history, and a lasso loses its outline and its path. Nothing is recorded.
			if (moveCount > 0) {
				// a second finger cancels the stroke in progress
				if (editMode == 1 || editMode == 2) {
					redrawHistory(false);
					currentPath.reset();
				} else if (editMode == 7) {
					brushView.lassoPath.reset();
					brushView.invalidate();
					currentPath.reset();
				}
				moveCount = 0;
			}
			imageView.onTouchEvent(me);
			touchState = 5;
		}

		// Any lift hides the magnifier and returns to idle, including after a pan or zoom.
		if (maskedAction == MotionEvent.ACTION_UP
				|| maskedAction == MotionEvent.ACTION_POINTER_UP) {
			magnifierContainer.setVisibility(View.GONE);
			touchState = 0;
		}
	}

	/**
	 * Moves the newest undo entry onto the redo lists and rebuilds the view from baseBitmap.
	 * Entries already baked in by commitOldestStroke cannot come back.
	 */
	public void undo() {
		if (touchState != 0) {
			System.out.println("undoBtnClicked return");
			return;
		}
		pendingApply = false;

		int count = undoPaths.size();
		if (count == 0) {
			return;
		}
		if (count == 1) {
			undoBtn.setEnabled(false);
		}

		int index = count - 1;
		redoPixels.add(undoPixels.remove(index));
		redoPaths.add(undoPaths.remove(index));
		redoModes.add(undoModes.remove(index));
		redoSizes.add(undoSizes.remove(index));
		if (!redoBtn.isEnabled()) {
			redoBtn.setEnabled(true);
		}
		redrawHistory(false);
	}

	/**
	 * Used when the threshold bar refills: if the newest entry is a fill, each of its pixels is
	 * copied back from scaledSource and the entry is dropped completely, not moved to redo.
	 */
	public void revertLastFill() {
		int index = undoPaths.size() - 1;
		if (undoModes.get(index) == 6) {
			Vector<Point> pix = undoPixels.get(index);
			for (int i = 0; i < pix.size(); i++) {
				Point p = pix.get(i);
				workBitmap.setPixel(p.x, p.y, scaledSource.getPixel(p.x, p.y));
			}

			undoPixels.remove(index);
			undoPaths.remove(index);
			undoModes.remove(index);
			undoSizes.remove(index);
		}
	}

	/**
	 * Moves the brush overlay to the finger, with the current offset and a radius of half the
	 * brush size.
	 */
	public void updateMagnifier(float x, float y) {
		brushView.offset = brushOffset;
		brushView.centerX = x;
		brushView.centerY = y;
		brushView.radius = brushSize / 2;
		brushView.invalidate();
	}

	private void initPathAndPixels() {
		currentPath = new Path();
		currentPixels = new Vector<Point>();
	}

	/**
	 * Moves the overlay centre by the change in offset, then stores the new offset; going from 250
	 * to 300 adds 50 to centerY.
	 */
	public void updateBrushOffset() {
		int oldOffset = brushOffset;
		brushView.centerY += oldOffset - brushView.offset;
		brushView.offset = oldOffset;
		brushView.invalidate();
	}

	/**
	 * Clears connected pixels that match the seed colour within colorTolerance and logs each one
	 * in currentPixels. A transparent seed does nothing and ends any pending refill.
	 */
	void floodFill(Bitmap bmp, Point pt, int targetColor, int replacementColor) {
		if (targetColor == Color.TRANSPARENT) {
			pendingApply = false;
			return;
		}

		// scanline flood fill, recording every changed pixel
		Queue<Point> q = new LinkedList<Point>();
		q.add(pt);
		// For each queued point that still matches, the row is walked left from the point and
		// right from the next column. Matches directly above and below are queued on the way.
		// Points may be queued more than once, but a cleared pixel is transparent and never
		// matches again, so the loop ends. Every pixel is compared with the seed colour, not with
		// its neighbour.
		while (q.size() > 0) {
			Point n = q.poll();
			if (colorMatch(bmp.getPixel(n.x, n.y), targetColor)) {
				Point w = new Point(n.x + 1, n.y), e = new Point(n.x, n.y);
				while ((e.x > 0) && colorMatch(bmp.getPixel(e.x, e.y), targetColor)) {
					bmp.setPixel(e.x, e.y, replacementColor);
					currentPixels.add(new Point(e.x, e.y));
					if (e.y > 0 && colorMatch(bmp.getPixel(e.x, e.y - 1), targetColor)) {
						q.add(new Point(e.x, e.y - 1));
					}
					if (e.y < bmp.getHeight() - 1 && colorMatch(bmp.getPixel(e.x, e.y + 1), targetColor)) {
						q.add(new Point(e.x, e.y + 1));
					}
					e.x--;
				}

				while (w.x < bmp.getWidth() - 1 && colorMatch(bmp.getPixel(w.x, w.y), targetColor)) {
					bmp.setPixel(w.x, w.y, replacementColor);
					currentPixels.add(new Point(w.x, w.y));
					if (w.y > 0 && colorMatch(bmp.getPixel(w.x, w.y - 1), targetColor)) {
						q.add(new Point(w.x, w.y - 1));
					}
					if (w.y < bmp.getHeight() - 1 && colorMatch(bmp.getPixel(w.x, w.y + 1), targetColor)) {
						q.add(new Point(w.x, w.y + 1));
					}
					w.x++;
				}
			}
		}

	}

	void updateBrushWidth() {
		brushView.radius = brushSize / 2;
		brushView.invalidate();
	}

	/**
	 * Rebuilds workBitmap by clearing it, drawing baseBitmap and replaying each undo entry in
	 * order, since later lassos and fills depend on earlier strokes. Passing true leaves out the
	 * restore tint and the view refresh; share uses this before reading the pixels.
	 */
	public void redrawHistory(boolean includeBase) {
		workCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		workCanvas.drawBitmap(baseBitmap, 0, 0, null);

		for (int i = 0; i < undoPaths.size(); i++) {
			int size = undoSizes.get(i);
			int action = undoModes.get(i);
			Paint paint = new Paint();

			// Erase: a transparent stroke drawn with SRC sets the alpha under the brush to zero.
			if (action == 1) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
				paint.setStrokeWidth(size);

				workCanvas.drawPath(undoPaths.get(i), paint);
			} else if (action == 2) {
				paint.setStrokeWidth(size);
				paint.setStyle(Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);

				BitmapShader shader = new BitmapShader(scaledSource, TileMode.REPEAT, TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);

				workCanvas.drawPath(undoPaths.get(i), paint);
			} else if (action == 7) {
				// lasso: keep only what lies inside the path
				Config config = workBitmap.getConfig();
				Bitmap bigBmp = workBitmap.copy(config, true);
				Canvas bigCanvas = new Canvas(bigBmp);
				bigCanvas.drawBitmap(workBitmap, 0, 0, null);

				Canvas smallCanvas = new Canvas(workBitmap);
				smallCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

				paint = new Paint();
				smallCanvas.drawPath(undoPaths.get(i), paint);

				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				smallCanvas.drawBitmap(bigBmp, 0, 0, paint);

			} else if (action == 6) {
				Vector<Point> pix = undoPixels.get(i);
				for (int j = 0; j < pix.size(); j++) {
					Point p = pix.get(j);
					workBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
				}
			}
		}
		if (!includeBase) {

			// In restore mode the edit is laid over the original with a green wash of alpha 150,
			// so removed areas stay visible as targets.
			if (editMode == 2) {
				Config config = workBitmap.getConfig();
				Bitmap bigBmp = workBitmap.copy(config, false);
				workCanvas.drawBitmap(scaledSource, 0, 0, null);
				workCanvas.drawColor(Color.argb(150, 0, 255, 20));
				workCanvas.drawBitmap(bigBmp, 0, 0, null);
			}

			imageView.invalidate();
		}
	}

	/**
	 * Sends every touch to imageView for pan and zoom. editMode is kept, so the brush tool works
	 * again once another tool is chosen.
	 */
	public void zoomMode() {
		zoomMode = true;
		highlightTool(zoomBtn);
		brushView.setMode(0);
		brushView.invalidate();
	}

	/**
	 * Draws undo entry 0 into baseBitmap for good, using the same rules as redrawHistory. The
	 * caller must remove that entry from all four lists afterwards.
	 */
	public void commitOldestStroke() {
		Canvas bigCanvas = new Canvas(baseBitmap);
		for (int i = 0; i < 1; i++) {
			int size = undoSizes.get(i);
			int action = undoModes.get(i);
			Paint paint = new Paint();

			if (action == 1) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
				paint.setStrokeWidth(size);
				bigCanvas.drawPath(undoPaths.get(i), paint);

			} else if (action == 2) {
				paint.setStrokeWidth(size);
				paint.setStyle(Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);

				BitmapShader shader = new BitmapShader(scaledSource, TileMode.REPEAT, TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);

				bigCanvas.drawPath(undoPaths.get(i), paint);
			} else if (action == 7) {
				Config config = baseBitmap.getConfig();
				Bitmap bigBmp = baseBitmap.copy(config, true);
				Canvas smallCanvas = new Canvas(bigBmp);
				smallCanvas.drawBitmap(baseBitmap, 0, 0, null);

				bigCanvas = new Canvas(baseBitmap);
				bigCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

				paint = new Paint();
				paint.setAntiAlias(true);
				bigCanvas.drawPath(undoPaths.get(i), paint);

				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				bigCanvas.drawBitmap(bigBmp, 0, 0, paint);
			} else if (action == 6) {
				Vector<Point> pix = undoPixels.get(i);
				for (int j = 0; j < pix.size(); j++) {
					Point p = pix.get(j);
					baseBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
				}
			}

		}
	}

	/**
	 * Stores the current path, pixels, width and tool as a new undo entry. When the cap is reached
	 * the oldest entry is baked into baseBitmap first. Both tap tools are stored as 6, so replay
	 * clears their pixels.
	 */
	private void pushHistory() {
		if (undoPaths.size() >= maxHistory) {
			// history full: bake the oldest entry into the base bitmap
			commitOldestStroke();
			undoPixels.remove(0);
			undoPaths.remove(0);
			undoModes.remove(0);
			undoSizes.remove(0);
		}

		// The first entry turns undo on; redo is turned off because a new edit starts a new
		// branch.
		if (undoPaths.size() == 0) {
			undoBtn.setEnabled(true);
			redoBtn.setEnabled(false);
		}

		if (editMode == 1) {
			undoModes.add(1);
		} else if (editMode == 2) {
			undoModes.add(2);
		} else if (editMode == 4 || editMode == 3) {
			undoModes.add(6);
		} else if (editMode == 7) {
			undoModes.add(7);
		}

		undoSizes.add(strokeWidth);
		// The stored path and pixel list now belong to the history; new empty ones are made so
		// later edits cannot change the stored entry.
		undoPaths.add(currentPath);
		currentPath = new Path();
		undoPixels.add(currentPixels);
		currentPixels = new Vector<Point>();
	}

	/**
	 * Maps the tap to a bitmap pixel using the fixed toolOffset rather than brushOffset. Taps
	 * outside the bitmap are ignored. The seed is kept so a later threshold change can refill from
	 * the same point.
	 */
	private void floodFillAt(float x, float y) {
		Log.e("appply", "flood fill");
		pendingApply = false;
		float zoom = getZoom();
		int imageX;
		int imageY;

		float shiftedY = y - toolOffset;
		PointF offset = getImageOffset();
		imageX = (int) ((x - offset.x) / zoom);
		imageY = (int) ((shiftedY - offset.y) / zoom);

		if (imageX < 0 || imageX >= workBitmap.getWidth()
				|| imageY < 0 || imageY >= workBitmap.getHeight()) {
			return;
		}

		pendingApply = true;
		floodX = imageX;
		floodY = imageY;
		thresholdChanged = false;

		startFlood();
	}

	/**
	 * Blocks all touches and the threshold bar, then fills 100 ms later and unblocks 100 ms after
	 * that. On a threshold change the previous fill is undone first, so the new fill replaces it
	 * instead of stacking on top.
	 */
	private void startFlood() {
		thresholdContainer.setVisibility(View.GONE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		thresholdSeekBar.setEnabled(false);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (thresholdChanged) {
					Log.e("async", "exceute for thresold change");
					// undo the previous fill before refilling with the new threshold
					revertLastFill();
				}
				floodFill(workBitmap, new Point(floodX, floodY),
						workBitmap.getPixel(floodX, floodY), Color.TRANSPARENT);

				// floodFill clears pendingApply for a transparent seed, so nothing is recorded
				// then.
				if (pendingApply) {
					Log.e("come from", "apply flood with progressbar");
					pushHistory();
					clearRedo();
					undoBtn.setEnabled(true);
					redoBtn.setEnabled(false);
				}

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.e("async", "handler");
						// The threshold panel comes back only if the tool is still chosen.
						if (editMode == 4) {
							thresholdContainer.setVisibility(View.VISIBLE);
						}
						thresholdSeekBar.setEnabled(true);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
				}, 100);
			}
		}, 100);
	}

	/**
	 * Live lasso: same as the lasso replay, but with the path still being drawn and with
	 * antialiasing.
	 */
	private void applyPathMask() {
		Config config = workBitmap.getConfig();
		Bitmap bigBmp = workBitmap.copy(config, true);
		Canvas bigCanvas = new Canvas(bigBmp);
		bigCanvas.drawBitmap(workBitmap, 0, 0, null);
		workCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		workCanvas.drawPath(currentPath, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		workCanvas.drawBitmap(bigBmp, 0, 0, paint);
		imageView.invalidate();
	}

	/**
	 * Colour-replace tap: clears every pixel in the whole bitmap close to the tapped colour. Taps
	 * outside the bitmap or on transparent pixels do nothing, and an entry is recorded only if at
	 * least one pixel changed.
	 */
	private void replaceColorAt(float x, float y) {
		pendingApply = false;
		float zoom = getZoom();
		int imageX;
		int imageY;

		float shiftedY = y - toolOffset;
		PointF offset = getImageOffset();
		imageX = (int) ((x - offset.x) / zoom);
		imageY = (int) ((shiftedY - offset.y) / zoom);

		if (imageX < 0 || imageX >= workBitmap.getWidth()
				|| imageY < 0 || imageY >= workBitmap.getHeight()) {
			return;
		}

		if (workBitmap.getPixel(imageX, imageY) == Color.TRANSPARENT) {
			return;
		}
		floodX = imageX;
		floodY = imageY;

		replaceColor(workBitmap, workBitmap.getPixel(imageX, imageY), Color.TRANSPARENT);

		if (currentPixels.size() != 0) {
			pendingApply = true;
			if (redoPaths.size() > 0) {
				clearRedo();
			}
			Log.e("come from", "apply replace color");
			pushHistory();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
		} else {
			// The camera sends back a small bitmap in the "data" extra.
			if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
				if (sourceImage != null) {
					sourceImage.recycle();
					sourceImage = null;
				}

				sourceImage = (Bitmap) data.getExtras().get("data");
				loadSavedEdit = false;
				fitImage();
				loadImage();
			}
			// image picked from the gallery
			else if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
				imageUri = data.getData();
				String path = getRealPath(this, imageUri);
				try {
					if (sourceImage != null) {
						sourceImage.recycle();
						sourceImage = null;
					}
					if (scaledSource != null) {
						scaledSource.recycle();
						scaledSource = null;
					}
					if (workBitmap != null) {
						workBitmap.recycle();
						workBitmap = null;
					}
					// The picture is decoded from its content stream, then rotated by the angle
					// stored for it in the media store; 0 leaves it as it is.
					InputStream in = getContentResolver().openInputStream(imageUri);
					sourceImage = BitmapFactory.decodeStream(in);
					in.close();

					Matrix matrix = new Matrix();
					System.out.println("dhaka before setBitMap");
					matrix.postRotate(getOrientation(getBaseContext(), data.getData()));

					sourceImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage
							.getHeight(), matrix, true);
					// fitImage runs before loadImage so the view's zoom and offset are reset for
					// the new bitmap.
					loadSavedEdit = false;
					fitImage();
					loadImage();
				} catch (IOException e) {
					System.out.println("dhaka before FileNotFoundException");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Lets the ad object handle back first, then closes the screen as usual.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//notification bar hide
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.ram_activity_eraseimage);

	bannerLayout = findViewById(R.id.baannnerbottom);
	if (isOnline()) {
		bannerLayout.setVisibility(View.VISIBLE);
	}
	else
	{
		bannerLayout.setVisibility(View.GONE);
	}

		magnifier = findViewById(R.id.imageMag);
		magnifierContainer = findViewById(R.id.relMag);
		strokeImage = findViewById(R.id.imageStroke);
		magnifierCheckBox = findViewById(R.id.checkbox);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// set up progress bar
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		initPathAndPixels();
		initViews();
		layoutViews();
		setListeners();
		if (sourceImage != null) {
			sourceImage.recycle();
			sourceImage = null;
		}

		sourceImage = ImageHolder.bitmap;
		fitImage();
		loadSavedEdit = false;
		loadImage();

		updateMagnifier(screenSize.x / 2, screenSize.y / 2);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				handleTouch(v, me);
				// Returning true keeps every touch here; handleTouch passes pan and zoom on to the
				// image view itself.
				return true;
			}
		});

		smoothSeekBar.setMax(20);
		smoothSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				blurRadius = progress + 1;
			}
		});

		widthSeekBar.setMax(100);
		widthSeekBar.setProgress((int) (brushSize - 20));
		updateBrushPreview((int) brushSize, 1);
		// Brush size is progress plus 20; the overlay circle and the preview image both follow it.
		widthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				brushSize = progress + 20;
				updateBrushWidth();
				updateBrushPreview((int) brushSize, 1);
			}
		});

		offsetSeekBar.setMax(350);
		offsetSeekBar.setProgress(brushOffset);
		// The two offset bars each copy their value into the other, so they always show the same
		// offset.
		offsetSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				brushOffset = progress;
				updateBrushOffset();
				lassoSeekBar.setProgress(progress);
			}
		});

		lassoSeekBar.setMax(350);
		lassoSeekBar.setProgress(brushOffset);
		lassoSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				brushOffset = progress;
				updateBrushOffset();
				offsetSeekBar.setProgress(progress);
			}
		});

		thresholdSeekBar.setMax(50);
		thresholdSeekBar.setProgress(25);
		thresholdSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// The new threshold is used only when the finger lifts, and a refill happens only if a
			// fill is still pending. Flood mode undoes and redoes the last fill. Replace mode runs
			// replaceColor again on the stored seed.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (editMode == 3 || editMode == 4) {
					colorTolerance = seekBar.getProgress();
					if (!pendingApply) {
						return;
					}

					if (editMode == 4) {
						// refill with the new threshold, replacing the last fill
						thresholdChanged = true;
						startFlood();
					} else if (editMode == 3) {
						replaceColor(workBitmap, workBitmap.getPixel(floodX, floodY), Color.TRANSPARENT);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("dhaka:onSaveInstanceState");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("dhaka:onStop");

	}

	/**
	 * Tints the given icon and its label with the selected colour and all others white. The icon
	 * is found by identity in toolIcons.
	 */
	public void highlightTool(ImageView icon) {
		for (int i = 0; i < toolIcons.length; i++) {
			if (toolIcons[i] == icon) {
				toolIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.selected));
				toolLabels[i].setTextColor(getResources().getColor(R.color.selected));
			} else {
				toolIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.white));
				toolLabels[i].setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Fully transparent colours never match. Other colours match when each of red, green and blue
	 * differs by at most colorTolerance, and alpha is not compared. With tolerance 25,
	 * (200,100,50) matches (220,80,70) but not (230,100,50).
	 */
	boolean colorMatch(int c, int color) {
		if (c == Color.TRANSPARENT || color == Color.TRANSPARENT)
			return false;
		if (c == color)
			return true;
		if (Math.abs(Color.red(c) - Color.red(color)) <= colorTolerance
				&& Math.abs(Color.green(c) - Color.green(color)) <= colorTolerance
				&& Math.abs(Color.blue(c) - Color.blue(color)) <= colorTolerance) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws the whole current path on every move, transparent for erase and from the original for
	 * restore. Redrawing earlier segments changes nothing for these paints. The blur applies only
	 * here; history replay draws without it.
	 */
	private void drawPreviewStroke() {
		Paint paint = new Paint();
		paint.setMaskFilter(new BlurMaskFilter(blurRadius, Blur.NORMAL));
		if (editMode == 1) {
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);

			paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
		} else if (editMode == 2) {

			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			BitmapShader shader = new BitmapShader(scaledSource, TileMode.REPEAT, TileMode.REPEAT);
			paint.setColor(Color.WHITE);
			paint.setShader(shader);

		}

		workCanvas.drawPath(currentPath, paint);

		imageView.invalidate();
	}

	/**
	 * Coming from restore mode, history is replayed, which also drops the restore tint.
	 */
	protected void selectEraseMode() {
		// Erase shows the solid disc preview at the current brush size.
		updateBrushPreview((int) brushSize, 1);
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.GONE);
		lassoContainer.setVisibility(View.GONE);

		if (editMode == 2) {
			editMode = 1;
			redrawHistory(false);
		}

		zoomMode = false;
		editMode = 1;
		highlightTool(eraseBtn);
		brushView.setMode(1);
		brushView.invalidate();
	}

	/**
	 * Ignored mid-touch so the view's transform does not change under an active stroke.
	 */
	protected void fitImage() {
		if (touchState != 0) {
			System.out.println("fitBtnClicked return");
			return;
		}

		imageView.fitToScreen();
	}

	/**
	 * Saves resultBitmap off the main thread with touches blocked. Afterwards it hands the result
	 * back through ImageHolder.bitmap, shows an ad, and finishes with RESULT_OK once the ad is
	 * closed or not shown.
	 */
	private class ImageSaveTask extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// share always clears useWhiteBackground, so its saves take the PNG path and keep
				// transparency.
				if (useWhiteBackground) {
					return saveBitmap(whiteBackground(resultBitmap), 2) != null;
				} else {
					return saveBitmap(resultBitmap, 1) != null;
				}
			} catch (Exception exception) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			ImageHolder.bitmap = resultBitmap;
			Log.e("#eebmppp", resultBitmap +"-"+ ImageHolder.bitmap);
			if (!result) {
				// The edit still goes back to the editor; only the file in "Background" is missing.
				Toast.makeText(RAM_ImageEraser.this, "Image not saved", Toast.LENGTH_SHORT).show();
			}
			startAppAd.showAd(new AdDisplayListener() {
				@Override
				public void adHidden(Ad ad) {
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}

				@Override
				public void adDisplayed(Ad ad) {

				}

				@Override
				public void adClicked(Ad ad) {

				}

				@Override
				public void adNotDisplayed(Ad ad) {

					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}

		@Override
		protected void onPreExecute() {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Plain decimal text with no zero padding.
	 */
	public String toText(int i) {
		return String.valueOf(i);
	}

	/**
	 * Reads the app-private file BITMAP_EDITED. Returns null when the file is missing or cannot be
	 * read; a file that does not decode also gives null.
	 */
	public Bitmap loadEditedBitmap() {
		System.out.println("dhaka gatBmEditedfromInternalStorage");
		FileInputStream fis;
		try {
			fis = openFileInput("BITMAP_EDITED");
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			return b;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("dhaka FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("dhaka IOException");
		}
		return null;
	}

	/**
	 * Screen position used as the bitmap origin in every screen-to-bitmap mapping in this
	 * activity.
	 */
	PointF getImageOffset() {
		return imageView.getTransform();
	}

	/**
	 * Current zoom factor of the image view; dividing screen distances by it gives bitmap pixels.
	 */
	float getZoom() {
		return imageView.getCurrentZoom();
	}

	/**
	 * Looks up the DATA column for the picked picture and returns the first row's value, or null.
	 */
	public String getRealPath(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			// A provider may answer with no cursor, no row or no data column: there is no path then.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return column_index < 0 ? null : cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
