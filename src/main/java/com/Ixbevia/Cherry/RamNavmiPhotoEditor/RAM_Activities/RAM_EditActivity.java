/*
 * Runs the photo editing screen: a background image chosen by the launching intent's "position"
 * extra sits behind a photo the user picks from the gallery, crops and can erase, and image and
 * text stickers are layered on top inside one shared FrameLayout. onCreate binds the views and
 * gives each toolbar button its own listener class, and most of those show one panel (effects,
 * brightness, blur or backgrounds) inside the shared toolbar while hiding the others, each panel
 * tracking its own hidden flag. Loading a photo chains activity results through the static
 * ImageHolder.bitmap: the gallery pick (request 100) feeds the free crop screen (111), and the
 * crop or eraser screen (122) hands the result back to photoView. Saving draws the whole container
 * into a bitmap, writes it as a JPEG, then shows an ad and opens the share screen once the ad is
 * gone or could not show.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_View.RAM_HorizontalListView;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.BackgroundAdapter;
import unnamed.EffectAdapter;
import unnamed.FontAdapter;
import unnamed.FrameAdapter;
import unnamed.ImageHolder;
import unnamed.ImageStickerView;
import unnamed.ImageTouchListener;
import unnamed.BitmapEffects;
import unnamed.FilterEffects;
import unnamed.TextStickerView;

/**
 * Keeps all editor state in fields that the inner listener classes read and change directly. The
 * static fields stickerContainer, textBitmap, viewBitmap, viewCanvas, savedImagePath and
 * compositeBitmap outlive any single call and are overwritten each time they are used.
 */
@SuppressLint({"WrongConstant"})
public class RAM_EditActivity extends BaseActivity {
    // Background drawables offered in the background strip. toggleBackgroundPanel uses the tapped
    // position as an index here, both to decode backgroundBitmap and to show the picked image in
    // frameView.
    public static int[] backgroundResIds = new int[]{R.drawable.ram_bg1, R.drawable.ram_bg2, R.drawable.ram_bg3, R.drawable.ram_bg4, R.drawable.ram_bg5, R.drawable.ram_bg6, R.drawable.ram_bg7, R.drawable.ram_bg8, R.drawable.ram_bg9, R.drawable.ram_bg10};
    // Last composite made by the save button, kept after saveBitmap writes it.
    public static Bitmap compositeBitmap;
    public LinearLayout galleryButton;
    // Decoded copy of the background last tapped in the strip. The blur bar blurs this bitmap when
    // editMode is 101.
    public Bitmap backgroundBitmap;

    // Editing surface that receives every image and text sticker. It is assigned in onCreate and
    // drawn whole by captureCanvas when saving.
    public static FrameLayout stickerContainer;
    // Scratch canvas that captureView replaces on each call, together with viewBitmap.
    public static Canvas viewCanvas;
    // Shows the background behind the photo: the intent-chosen image at start, a strip pick later,
    // or a blurred copy set by the blur bar.
    public ImageView frameView;

    public LinearLayout stickerButton, fontListLayout, textButton;

    public RAM_HorizontalListView backgroundList;
    public LinearLayout effectButton, cropButton, blurButton, frameButton, brightnessButton, colorListLayout;
    // Image sticker currently in edit mode. Only one is kept here, and setActiveSticker turns the
    // previous one off before replacing it.
    public ImageStickerView activeSticker;
    public SeekBar brightnessBar;

    public GridView colorGrid;

    // Each panel keeps its own shown or hidden flag, toggled only by its own button, so opening
    // one panel does not reset another panel's flag.
    public boolean backgroundPanelHidden = true, brightnessPanelHidden = true;
    public SeekBar blurBar;
    // Text sticker currently in edit mode, handled like activeSticker but through setActiveText.
    public TextStickerView textSticker;

    public ImageView saveButton;
    // Background decoded in onCreate from the launching intent. While editMode is 100, the blur
    // bar starts from this unblurred copy on every change.
    public Bitmap originalBitmap;
    // Asset file names shown in the font grid. The tapped grid position picks the file that
    // Typeface.createFromAsset loads.
    public String[] fontFileNames = new String[]{"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font49.ttf", "font50.ttf"};
    // Alignment step in the text dialog: 0 center, 1 right, 2 left.
    public int gravityIndex = 0;
    // Typeface from the last font tapped in the font grid. It stays null until a font is chosen.
    public Typeface currentTypeface;
    // Latest rendered and cropped text image, handed to the newest TextStickerView.
    public static Bitmap textBitmap;
    public Dialog textDialog;
    public EditText textEditText;
    public InputMethodManager inputMethodManager;

    public GridView fontGrid;
    public boolean effectPanelHidden = true;
    // Picks the blur source. 100 means originalBitmap and is the start value. 101 is set once a
    // background is tapped in the strip and means backgroundBitmap.
    public int editMode = 100;

    public int selectedStickerRes;
    public LinearLayout toolbarLayout;
    public ImageView colorButton, gravityButton, fontStyleButton, keyboardButton, doneButton;
    // Color used for the next text sticker. It is taken from the color grid and is white until the
    // user picks one.
    public int textColor = Color.WHITE;

    // Stacking order of stickers, with the last entry treated as topmost by the onMoveToTop
    // handlers. Stickers are appended when created and removed when deleted.
    public ArrayList<View> overlayViews = new ArrayList<>();
    public RAM_HorizontalListView effectList;
    public ImageView photoView;
    // Sticker drawables filled by loadFrameIds and shown in the sticker dialog.
    public ArrayList<Integer> frameResIds = new ArrayList<>();



    // Content URI returned by the gallery picker.
    public Uri pickedImageUri;

    // Ad object whose lifecycle calls are forwarded from onPause, onResume and onBackPressed, and
    // which is shown after a save.
    public StartAppAd startAppAd = new StartAppAd(this);
    public static Bitmap viewBitmap;
    // Absolute path of the last JPEG that saveBitmap wrote.
    public static String savedImagePath;

    // Completion callback for the media scan started after a save. It does nothing with the
    // result.
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {


        public void onScanCompleted(String path, Uri uri) {
        }

    }

    // Turns seek bar progress into a brightness offset on photoView and keeps the bar visible
    // while it moves.
    class BrightnessChangeListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The offset added to each color channel is (progress + 100) - 255, that is progress -
            // 155. Progress 155 leaves the photo unchanged, 0 darkens each channel by 155, and 255
            // brightens each by 100.
            applyBrightness(photoView, progress + 100);
            brightnessBar.setVisibility(View.VISIBLE);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    // Handles taps on the effect strip by passing photoView to a FilterEffects preset chosen by
    // the tapped cell.
    class EffectClickListener implements AdapterView.OnItemClickListener {
        /**
         * Positions 0 to 16 map to applyEffect0 to applyEffect16, one for each of the 17 items that
         * setupEffectList adds.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The checks are separate ifs, but the positions are distinct, so at most one call
            // runs. A position above 16 does nothing.
            if (position == 0) {
                FilterEffects.applyEffect0(photoView);
            }
            if (position == 1) {
                FilterEffects.applyEffect1(photoView);
            }
            if (position == 2) {
                FilterEffects.applyEffect2(photoView);
            }
            if (position == 3) {
                FilterEffects.applyEffect3(photoView);
            }
            if (position == 4) {
                FilterEffects.applyEffect4(photoView);
            }
            if (position == 5) {
                FilterEffects.applyEffect5(photoView);
            }
            if (position == 6) {
                FilterEffects.applyEffect6(photoView);
            }
            if (position == 7) {
                FilterEffects.applyEffect7(photoView);
            }
            if (position == 8) {
                FilterEffects.applyEffect8(photoView);
            }
            if (position == 9) {
                FilterEffects.applyEffect9(photoView);
            }
            if (position == 10) {
                FilterEffects.applyEffect10(photoView);
            }
            if (position == 11) {
                FilterEffects.applyEffect11(photoView);
            }
            if (position == 12) {
                FilterEffects.applyEffect12(photoView);
            }
            if (position == 13) {
                FilterEffects.applyEffect13(photoView);
            }
            if (position == 14) {
                FilterEffects.applyEffect14(photoView);
            }
            if (position == 15) {
                FilterEffects.applyEffect15(photoView);
            }
            if (position == 16) {
                FilterEffects.applyEffect16(photoView);
            }

        }







    }

    // Paints each color grid cell as a plain square of one palette color by reusing the platform's
    // one-line list item TextView.
    static class ColorAdapter extends ArrayAdapter<Integer> {
        final ArrayList<Integer> colors;

        ColorAdapter(Context context, ArrayList<Integer> arrayList) {
            super(context, android.R.layout.simple_list_item_1, arrayList);
            this.colors = arrayList;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            // The super call inflates or reuses a TextView from simple_list_item_1, so the cast
            // holds.
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setBackgroundColor(this.colors.get(position));
            // The text is cleared so only the background color shows.
            v.setText("");
            // New AbsListView params are set first so the width and height below apply to that
            // type. The cell ends up 80 by 80 pixels.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
            params.width = 80;
            params.height = 80;
            v.setLayoutParams(params);
            v.requestLayout();
            return v;
        }


    }

    // Hides the open panels, then either opens the gallery picker when reading storage is allowed,
    // or asks for that permission with request code 1.
    class GalleryClickListener implements View.OnClickListener {
        public void onClick(View view) {
            toolbarLayout.setVisibility(View.GONE);
            blurBar.setVisibility(View.GONE);
            brightnessBar.setVisibility(View.GONE);
            // Below API 23, permissions are granted at install. From 23, READ_EXTERNAL_STORAGE
            // must be granted at runtime before the gallery picker opens.
            if (Build.VERSION.SDK_INT < 23) {
                pickImage();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    // Turns off edit mode on the current image and text stickers, if any.
    class DeselectClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            if (textSticker != null) {
                textSticker.setInEdit(false);
            }
        }
    }

    // Works like DeselectClickListener but also hides the toolbar and the blur bar. This is the
    // listener the container ends up with after onCreate.
    class ContainerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            toolbarLayout.setVisibility(View.GONE);
            blurBar.setVisibility(View.GONE);
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            if (textSticker != null) {
                textSticker.setInEdit(false);
            }
        }
    }

    // Opens a dialog listing the frameResIds images. A tap adds a new sticker to the container,
    // makes it the active sticker and closes the dialog.
    class StickerButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            toolbarLayout.setVisibility(View.GONE);
            // A new dialog is built on each press, from the ram_frames layout and with a
            // transparent window background.
            final Dialog stickerDialog = new Dialog(RAM_EditActivity.this);
            stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stickerDialog.setContentView(R.layout.ram_frames);
            GridView stickerGrid = stickerDialog.findViewById(R.id.gridview);
            stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            stickerGrid.setAdapter(new FrameAdapter(RAM_EditActivity.this, frameResIds));
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    final ImageStickerView sticker = new ImageStickerView(RAM_EditActivity.this);
                    // The resource id is read from frameResIds by grid position, which matches the
                    // tapped cell because the adapter is built from the same list.
                    selectedStickerRes = frameResIds.get(position);
                    sticker.setImageResource(selectedStickerRes);
                    // The listener captures this sticker, so delete removes exactly this one from
                    // both overlayViews and the container.
                    sticker.setOperationListener(new ImageStickerView.OperationListener() {
                        public void onDelete() {
                            overlayViews.remove(sticker);
                            stickerContainer.removeView(sticker);
                        }

                        // Moves edit mode to the tapped sticker, with the same steps as
                        // setActiveSticker.
                        public void onSelect(ImageStickerView stickerView) {
                            if (activeSticker != null) {
                                activeSticker.setInEdit(false);
                            }
                            activeSticker = stickerView;
                            stickerView.setInEdit(true);
                        }

                        public void onMoveToTop(ImageStickerView stickerView) {
                            // Moves the sticker to the end of overlayViews. For [a, b, c], moving
                            // a gives [b, c, a]. A sticker that is already last is left alone, and
                            // only the list is reordered here.
                            int index = overlayViews.indexOf(stickerView);
                            if (index != overlayViews.size() - 1) {
                                overlayViews.add(overlayViews.remove(index));
                            }
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    // addView below receives its own params, which replace these, so the sticker
                    // is added full size and centered.
                    sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                    stickerContainer.addView(sticker, params);
                    overlayViews.add(sticker);
                    setActiveSticker(sticker);
                    stickerDialog.dismiss();
                }
            });
            stickerDialog.show();
        }
    }

    // Toggles the effect strip when a photo is loaded, first ending sticker editing so no
    // selection frame stays in view. Without a photo it only shows a toast.
    class EffectButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (photoView.getDrawable() != null) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (textSticker != null) {
                    textSticker.setInEdit(false);
                }
                // The toolbar and effect strip are shown before the flag is checked, and the hide
                // branch below then undoes that.
                toolbarLayout.setVisibility(View.VISIBLE);
                brightnessBar.setVisibility(View.GONE);
                blurBar.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                effectList.setVisibility(View.VISIBLE);
                if (effectPanelHidden) {
                    brightnessBar.setVisibility(View.GONE);
                    blurBar.setVisibility(View.GONE);
                    effectList.setVisibility(View.VISIBLE);
                    effectPanelHidden = false;
                    return;
                }
                // Second press: hides the toolbar and the strip again.
                toolbarLayout.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                effectPanelHidden = true;
                return;
            }
            Toast.makeText(RAM_EditActivity.this, "Please Select Image first", Toast.LENGTH_SHORT).show();
        }
    }

    // Toggles the brightness bar in the same way as the effect strip, using brightnessPanelHidden.
    class BrightnessButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (photoView.getDrawable() != null) {
                toolbarLayout.setVisibility(View.VISIBLE);
                backgroundList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                blurBar.setVisibility(View.GONE);
                if (brightnessPanelHidden) {
                    brightnessBar.setVisibility(View.VISIBLE);
                    blurBar.setVisibility(View.GONE);
                    brightnessPanelHidden = false;
                    return;
                }
                toolbarLayout.setVisibility(View.GONE);
                brightnessBar.setVisibility(View.GONE);
                blurBar.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                return;
            }
            Toast.makeText(RAM_EditActivity.this, "Please Select Image first", Toast.LENGTH_SHORT).show();
        }
    }

    // Opens a new text dialog through showTextDialog.
    class TextButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            showTextDialog();
        }
    }

    // Toggles the background strip through toggleBackgroundPanel.
    class FrameButtonClickListener implements View.OnClickListener {


        public void onClick(View v) {
            toggleBackgroundPanel();
        }

    }

    // Blurs the current background source by the bar's progress and shows the result in frameView.
    class BlurChangeListener implements SeekBar.OnSeekBarChangeListener {


        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("#progre", String.valueOf(progress));
            // Each change blurs from the untouched source bitmap, so moving the bar back lowers
            // the blur instead of adding to it. An editMode other than 100 or 101 leaves frameView
            // as it is.
            if (editMode == 100) {
                frameView.setImageBitmap(BitmapEffects.blur(originalBitmap, progress));
            } else if (editMode == 101) {
                frameView.setImageBitmap(BitmapEffects.blur(backgroundBitmap, progress));
            }


        }


    }

    // Saves the composed picture and then moves on to the share screen.
    class SaveButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Edit mode is turned off before the capture so selection frames and handles are not
            // drawn into the saved image.
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            if (textSticker != null) {
                textSticker.setInEdit(false);
            }
            if (photoView.getDrawable() != null) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (textSticker != null) {
                    textSticker.setInEdit(false);
                }
                toolbarLayout.setVisibility(View.GONE);
                blurBar.setVisibility(View.GONE);
                // The capture happens after the panels are hidden, and the bitmap takes the
                // container's current size.
                compositeBitmap = captureCanvas();


                if (!saveBitmap(compositeBitmap)) {
                    Toast.makeText(RAM_EditActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The share screen opens from either adHidden or adNotDisplayed, so it follows the
                // ad whether or not one was shown. Clicks alone do not open it.
                startAppAd.showAd(new AdDisplayListener() {
                    public void adHidden(Ad ad) {
                        RAM_EditActivity.this.startActivity(new Intent(RAM_EditActivity.this, RAM_ShareActivity.class));
                    }

                    public void adDisplayed(Ad ad) {
                    }

                    public void adClicked(Ad ad) {
                    }

                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(RAM_EditActivity.this, RAM_ShareActivity.class));
                    }
                });
                return;
            }
            Toast.makeText(RAM_EditActivity.this, "Please Select Image first", Toast.LENGTH_SHORT).show();
        }


    }

    // Builds a fully opaque color from a hue in degrees and a saturation and value between 0 and
    // 1.
    public static int hsvToColor(float h, float s, float v) {
        float[] hsv = new float[]{h, s, v};
        return Color.HSVToColor(255, hsv);
    }

    // Builds the text color palette in four runs: full colors, three lighter tints per hue, two
    // darker shades per hue, then grays.
    public static ArrayList<Integer> buildColorPalette() {
        ArrayList<Integer> colors = new ArrayList<>();
        // Hue runs 0, 20 and so on up to 360, which is 19 steps. Hues 360 and 0 give the same
        // color.
        for (int h = 0; h <= 360; h += 20) {
            colors.add(hsvToColor(h, 1.0f, 1.0f));
        }
        // Three tints per hue add 57 entries.
        for (int h = 0; h <= 360; h += 20) {
            colors.add(hsvToColor(h, 0.25f, 1.0f));
            colors.add(hsvToColor(h, 0.5f, 1.0f));
            colors.add(hsvToColor(h, 0.75f, 1.0f));
        }
        // Two shades per hue add 38 entries, which brings the hue runs to 114 entries before the
        // grays.
        for (int h = 0; h <= 360; h += 20) {
            colors.add(hsvToColor(h, 1.0f, 0.5f));
            colors.add(hsvToColor(h, 1.0f, 0.75f));
        }
        // Grays from black upward, in value steps of 0.1 with zero saturation.
        for (float v = 0.0f; v <= 1.0f; v += 0.1f) {
            colors.add(hsvToColor(0.0f, 0.0f, v));
        }
        return colors;

    }

    // Renders a view into a new ARGB bitmap, which is both stored in viewBitmap and returned.
    public static Bitmap captureView(View view) {
        // A view that was never laid out has height 0, so it is measured and laid out at the
        // origin first to give it a size to draw. A view that is already laid out keeps its
        // bounds. A size of zero in either dimension makes Bitmap.createBitmap throw.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);
        } else {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(viewCanvas);
        }
        return viewBitmap;
    }

    // Opens the background strip in the toolbar and hides the other panels, or closes the strip on
    // the next call, using backgroundPanelHidden.
    @SuppressLint("WrongConstant")
    public void toggleBackgroundPanel() {
        if (this.backgroundPanelHidden) {
            if (this.activeSticker != null) {
                this.activeSticker.setInEdit(false);
            }
            if (this.textSticker != null) {
                this.textSticker.setInEdit(false);
            }
            this.effectList.setVisibility(View.GONE);
            this.brightnessBar.setVisibility(View.GONE);
            this.blurBar.setVisibility(View.GONE);
            this.backgroundList.setVisibility(View.VISIBLE);
            this.toolbarLayout.setVisibility(View.VISIBLE);
            // The adapter and the tap listener are set again each time the strip opens.
            this.backgroundList.setAdapter(new BackgroundAdapter(this, backgroundResIds));
            this.backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Picking a background switches the blur source to it, so later blur bar moves
                    // blur this image instead of originalBitmap.
                    editMode = 101;
                    backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResIds[position]);
                    frameView.setImageResource(backgroundResIds[position]);
                }
            });
            this.backgroundPanelHidden = false;
            return;
        }
        this.toolbarLayout.setVisibility(View.GONE);
        this.backgroundList.setVisibility(View.GONE);
        this.backgroundPanelHidden = true;
    }


    // Every entry uses the same icon. The list length only sets how many cells the effect strip
    // shows and lines up with EffectClickListener's 17 positions.
    public void setupEffectList() {
        ArrayList<Integer> effectList = new ArrayList<>();
        Integer v = R.drawable.ram_icon_filter;
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        effectList.add(v);
        // The adapter only controls the icons shown. Taps reach EffectClickListener by position.
        this.effectList.setAdapter(new EffectAdapter(this, effectList));
        this.effectList.setOnItemClickListener(new EffectClickListener());
    }


    // Draws stickerContainer and all of its children into a new bitmap of the container's size.
    // The container must already be laid out, because a zero width or height makes createBitmap
    // throw.
    public Bitmap captureCanvas() {
        stickerContainer.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.TRANSPARENT);
        stickerContainer.draw(new Canvas(b));
        return b;
    }

    // Crops a bitmap to the smallest rectangle that holds every pixel whose alpha is above zero.
    // Returns null when every pixel is fully transparent.
    public Bitmap cropToContent(Bitmap bmp) {
        // The bounds start inverted (min at the size, max at -1) so the first visible pixel sets
        // all four.
        int minX = bmp.getWidth();
        int maxX = -1;
        int minY = bmp.getHeight();
        int maxY = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int. Every pixel is read, so the cost grows
                // with width times height.
                if (((bmp.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        // Bounds that are still inverted mean no visible pixel was found.
        if (maxX < minX || maxY < minY) {
            return null;
        }
        // The bounds are inclusive. With visible pixels at x 10 to 19 and y 5 to 9, the crop
        // starts at (10, 5) and is 10 by 5.
        return Bitmap.createBitmap(bmp, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    // Builds and shows a new full-screen text dialog on each call, where the user types text and
    // picks font, color and alignment. Done turns the text into a bitmap and adds it to the
    // container as a TextStickerView.
    @SuppressLint("WrongConstant")
    public void showTextDialog() {
        this.toolbarLayout.setVisibility(View.GONE);
        this.textDialog = new Dialog(this);
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.textDialog.setContentView(R.layout.ram_activity_text);
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled so the user can type straight away.
        this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // This TextView is given the same font, color and alignment as the edit field.
        final TextView previewText = new TextView(this);
        this.textEditText = this.textDialog.findViewById(R.id.edittext);
        this.textEditText.requestFocus();
        this.fontListLayout = this.textDialog.findViewById(R.id.lyfontlist);

        // The font and color panels start hidden. The style and color buttons each show one panel
        // and hide the other.
        this.fontListLayout.setVisibility(View.GONE);
        this.fontGrid = this.textDialog.findViewById(R.id.gvfontlist);
        this.fontGrid.setAdapter(new FontAdapter(this, this.fontFileNames));
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The font is loaded from assets on every tap, by the tapped position in
                // fontFileNames.
                RAM_EditActivity.this.currentTypeface = Typeface.createFromAsset(RAM_EditActivity.this.getAssets(), RAM_EditActivity.this.fontFileNames[position]);
                RAM_EditActivity.this.textEditText.setTypeface(RAM_EditActivity.this.currentTypeface);
                previewText.setTypeface(RAM_EditActivity.this.currentTypeface);
            }
        });

        this.colorListLayout = this.textDialog.findViewById(R.id.lycolorlist);
        this.colorListLayout.setVisibility(View.GONE);
        this.colorGrid = this.textDialog.findViewById(R.id.gvcolorlist);
        // The grid items are the palette's color ints, so getItemAtPosition returns the chosen
        // color.
        final ArrayList<Integer> colors = buildColorPalette();
        this.colorGrid.setAdapter(new ColorAdapter(getApplicationContext(), colors));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View convertView, int position, long id) {
                RAM_EditActivity.this.textColor = (Integer) listView.getItemAtPosition(position);
                RAM_EditActivity.this.textEditText.setTextColor(RAM_EditActivity.this.textColor);
                previewText.setTextColor(RAM_EditActivity.this.textColor);
            }
        });
        // Shows the keyboard and closes both pickers, so only one input aid is up at a time.
        this.keyboardButton = this.textDialog.findViewById(R.id.iv_keyboard);
        this.keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InputMethodManager) RAM_EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(RAM_EditActivity.this.textEditText, InputMethodManager.SHOW_FORCED);
                RAM_EditActivity.this.fontListLayout.setVisibility(View.GONE);
                RAM_EditActivity.this.colorListLayout.setVisibility(View.GONE);
            }
        });
        // Shows the font picker and hides the keyboard and the color picker.
        this.fontStyleButton = this.textDialog.findViewById(R.id.iv_fontstyle);
        this.fontStyleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RAM_EditActivity.this.fontListLayout.setVisibility(View.VISIBLE);
                RAM_EditActivity.this.colorListLayout.setVisibility(View.GONE);
                ((InputMethodManager) RAM_EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(RAM_EditActivity.this.textEditText.getWindowToken(), 0);
            }
        });
        // Shows the color picker and hides the keyboard and the font picker.
        this.colorButton = this.textDialog.findViewById(R.id.iv_color);
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InputMethodManager) RAM_EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(RAM_EditActivity.this.textEditText.getWindowToken(), 0);
                RAM_EditActivity.this.colorListLayout.setVisibility(View.VISIBLE);
                RAM_EditActivity.this.fontListLayout.setVisibility(View.GONE);
            }
        });
        this.gravityButton = this.textDialog.findViewById(R.id.iv_gravity);
        this.gravityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Alignment cycles center (0) to right (1) to left (2) and back. The icon set in
                // each state shows the next step.
                if (RAM_EditActivity.this.gravityIndex == 0) {
                    RAM_EditActivity.this.gravityIndex = 1;
                    RAM_EditActivity.this.gravityButton.setImageDrawable(RAM_EditActivity.this.getResources().getDrawable(R.drawable.ram_alignright));
                    RAM_EditActivity.this.textEditText.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (RAM_EditActivity.this.gravityIndex == 1) {
                    RAM_EditActivity.this.gravityButton.setImageDrawable(RAM_EditActivity.this.getResources().getDrawable(R.drawable.ram_alignleft));
                    RAM_EditActivity.this.textEditText.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    RAM_EditActivity.this.gravityIndex = 2;
                } else if (RAM_EditActivity.this.gravityIndex == 2) {
                    RAM_EditActivity.this.gravityIndex = 0;
                    RAM_EditActivity.this.gravityButton.setImageDrawable(RAM_EditActivity.this.getResources().getDrawable(R.drawable.ram_aligncenter));
                    RAM_EditActivity.this.textEditText.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }
            }
        });
        this.doneButton = this.textDialog.findViewById(R.id.iv_done);
        // TextView from the dialog layout that renders the typed text. Its drawing cache becomes
        // the sticker image.
        final TextView enteredText = this.textDialog.findViewById(R.id.txtEnteredText);
        enteredText.setDrawingCacheEnabled(true);
        this.doneButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                RAM_EditActivity.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String enteredTextValue = RAM_EditActivity.this.textEditText.getText().toString();
                // Empty text keeps the dialog open and shows a toast. Otherwise the text is
                // rendered and added as a sticker.
                if (!enteredTextValue.isEmpty()) {
                    enteredText.setText(enteredTextValue);
                    enteredText.setTypeface(RAM_EditActivity.this.currentTypeface);
                    enteredText.setTextColor(RAM_EditActivity.this.textColor);
                    // The rendered text is always centered, whatever alignment the edit field
                    // shows.
                    enteredText.setGravity(Gravity.CENTER);
                    ImageView textImageView = new ImageView(RAM_EditActivity.this);
                    // The text is rendered in steps: the TextView's drawing cache goes into an
                    // ImageView, captureView turns that ImageView into a bitmap, and cropToContent
                    // trims the transparent margin.
                    enteredText.buildDrawingCache();
                    textImageView.setImageBitmap(enteredText.getDrawingCache());
                    RAM_EditActivity.textBitmap = RAM_EditActivity.captureView(textImageView);
                    RAM_EditActivity.textBitmap = RAM_EditActivity.this.cropToContent(RAM_EditActivity.textBitmap);
                    // Caching is turned off after the copy. The next dialog builds a new TextView
                    // and turns caching on again.
                    enteredText.setDrawingCacheEnabled(false);
                    ((InputMethodManager) RAM_EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(RAM_EditActivity.this.textEditText.getWindowToken(), 0);
                    // This local shadows the textSticker field. The field is updated by
                    // setActiveText below.
                    final TextStickerView textSticker = new TextStickerView(RAM_EditActivity.this);
                    textSticker.setBitmap(RAM_EditActivity.textBitmap);
                    // Added full size and centered, then recorded in overlayViews so the stacking
                    // and delete handlers can find it.
                    RAM_EditActivity.stickerContainer.addView(textSticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    RAM_EditActivity.this.overlayViews.add(textSticker);
                    textSticker.setInEdit(true);
                    RAM_EditActivity.this.setActiveText(textSticker);
                    textSticker.setOperationListener(new TextStickerView.OperationListener() {
                        public void onDelete() {
                            RAM_EditActivity.this.overlayViews.remove(textSticker);
                            RAM_EditActivity.stickerContainer.removeView(textSticker);
                        }

                        public void onMoveToTop(TextStickerView textStickerView) {
                            int position = RAM_EditActivity.this.overlayViews.indexOf(textStickerView);
                            if (position != RAM_EditActivity.this.overlayViews.size() - 1) {
                                RAM_EditActivity.this.overlayViews.add(RAM_EditActivity.this.overlayViews.remove(position));
                            }
                        }

                        public void onSelect(TextStickerView textStickerView) {
                            // The field is non-null here, because setActiveText sets it before
                            // this listener is attached.
                            RAM_EditActivity.this.textSticker.setInEdit(false);
                            RAM_EditActivity.this.textSticker = textStickerView;
                            textStickerView.setInEdit(true);
                        }
                    });
                    RAM_EditActivity.this.textDialog.dismiss();
                    return;
                }
                Toast.makeText(RAM_EditActivity.this, "text empty", Toast.LENGTH_SHORT).show();
            }
        });

        // The window size is set after show() so the dialog fills the screen in both directions.
        this.textDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = this.textDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }



    // Opens the system image picker. The result returns to onActivityResult with request code 100.
    public void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
    }

    // Writes the bitmap as a JPEG (quality 100) named from the current time to second resolution,
    // inside a folder named after the app on external storage. Two saves within the same second
    // would get the same name. savedImagePath is set before the write, and the share screen opened
    // afterwards relies on it. Returns false when the file could not be written.
    public boolean saveBitmap(Bitmap bitmap) {

        File rootSdDirectory = Environment.getExternalStorageDirectory();
        File myDir = new File(rootSdDirectory.getAbsolutePath() + "/" + getString(R.string.app_name));
        myDir.mkdirs();
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(myDir, fname);
        Log.e("#file2", String.valueOf(file));

        // This file URI string is only logged.
        String uri = "file://" + rootSdDirectory.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fname;
        savedImagePath = rootSdDirectory.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fname;
        Log.d("cache uri=", uri);
        Log.e("#_url", savedImagePath);
        // The media scan is started once the file is written. A failed write is reported to the
        // caller.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{savedImagePath}, null, new MediaScanListener());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    // Appends the 36 sticker images in order. Each call appends another 36, and onCreate calls it
    // once.
    public final void loadFrameIds() {
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats1));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats2));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats3));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats4));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats5));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats6));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats7));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats8));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats9));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats10));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats11));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats12));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats13));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats14));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats15));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats16));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats17));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats18));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats19));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats20));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats21));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats22));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats23));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats24));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats25));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats26));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats27));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats28));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats29));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats30));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats31));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats32));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats33));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats34));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats35));
        this.frameResIds.add(Integer.valueOf(R.mipmap.ram_cats36));
    }


    // Shifts red, green and blue by value - 255 with a 4x5 color matrix whose last column holds
    // the offsets, and leaves alpha as it is. For example, value 300 adds 45 to each channel, and
    // value 255 changes nothing.
    public void applyBrightness(ImageView image, int value) {
        float brightness = value - 255;
        image.setColorFilter(new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, brightness, 0.0f, 1.0f, 0.0f, 0.0f, brightness, 0.0f, 0.0f, 1.0f, 0.0f, brightness, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
    }


    // Makes v the only image sticker in edit mode, turning off the previous one first.
    public void setActiveSticker(ImageStickerView v) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = v;
        v.setInEdit(true);
    }


    // Does the same for text stickers, through the textSticker field.
    public void setActiveText(TextStickerView v) {
        if (this.textSticker != null) {
            this.textSticker.setInEdit(false);
        }
        this.textSticker = v;
        v.setInEdit(true);
    }

    // Chains the photo loading steps through ImageHolder.bitmap. A gallery pick (100) is read into
    // it and handed to the free crop screen (111). When the crop or eraser (122) screen returns OK
    // with data, photoView shows whatever ImageHolder.bitmap then holds.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("#enn", requestCode + "-" + resultCode);
        if (resultCode == RESULT_OK && requestCode == 100) {
            pickedImageUri = data.getData();

            try {
                // A read failure leaves pickedImageUri set but does not change ImageHolder.bitmap.
                ImageHolder.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
                // The crop screen is not started when the picked image could not be read.
                Toast.makeText(this, "Image not loaded", Toast.LENGTH_SHORT).show();
                return;
            }
            // The crop screen is started for a result, so its output returns under request code
            // 111.
            startActivityForResult(new Intent(getApplicationContext(), RAM_FreeCropActivity.class), 111);

        } else if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            Log.e("#resy", requestCode + "-" + resultCode);
            // The image comes through ImageHolder.bitmap, not through the returned intent, which
            // is only checked for null.
            photoView.setImageBitmap(ImageHolder.bitmap);

        } else if (requestCode == 122 && resultCode == RESULT_OK && data != null) {
            Log.e("#ersw", requestCode + "-" + resultCode);
            photoView.setImageBitmap(ImageHolder.bitmap);
        }
        // The base class is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    // Closes the editor and passes the back press on to the ad object.
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        this.startAppAd.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be dropped before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ram_edit_activity_main);
        this.frameView = findViewById(R.id.frame);
        this.stickerButton = findViewById(R.id.sticker);
        this.effectButton = findViewById(R.id.img_effect);
        this.frameButton = findViewById(R.id.all_frame);
        this.cropButton = findViewById(R.id.all_crop);
        this.blurButton = findViewById(R.id.all_blur);
        this.brightnessButton = findViewById(R.id.brightness);
        this.saveButton = findViewById(R.id.save);
        this.galleryButton = findViewById(R.id.galary);
        this.brightnessBar = findViewById(R.id.brightness_bar);
        this.blurBar = findViewById(R.id.blur_bar);
        this.backgroundList = findViewById(R.id.listview);
        this.effectList = findViewById(R.id.effect_list);
        this.photoView = findViewById(R.id.img_gallrey1);
        this.textButton = findViewById(R.id.text);
        this.toolbarLayout = findViewById(R.id.linearLay);
        stickerContainer = findViewById(R.id.framelayout);
        this.photoView.setOnTouchListener(new ImageTouchListener());
        this.originalBitmap = BitmapFactory.decodeResource(getResources(),
                RAM_ImageGrid.backgroundIds[getIntent().getIntExtra("position", 0)]);
        Log.e("#src", String.valueOf(this.originalBitmap));
        this.frameView.setImageResource(RAM_ImageGrid.backgroundIds[getIntent().getIntExtra("position", 0)]);
        loadFrameIds();
        setupEffectList();
        this.galleryButton.setOnClickListener(new GalleryClickListener());
        // A View keeps only one click listener, so the ContainerClickListener set below replaces
        // this one on the container. photoView keeps DeselectClickListener.
        stickerContainer.setOnClickListener(new DeselectClickListener());
        this.photoView.setOnClickListener(new DeselectClickListener());
        this.stickerButton.setOnClickListener(new StickerButtonClickListener());
        stickerContainer.setOnClickListener(new ContainerClickListener());
        this.effectButton.setOnClickListener(new EffectButtonClickListener());
        this.saveButton.setOnClickListener(new SaveButtonClickListener());
        this.brightnessButton.setOnClickListener(new BrightnessButtonClickListener());
        this.brightnessBar.setOnSeekBarChangeListener(new BrightnessChangeListener());
        this.textButton.setOnClickListener(new TextButtonClickListener());
        this.frameButton.setOnClickListener(new FrameButtonClickListener());
        this.cropButton.setOnClickListener(new CropButtonClickListener());
        this.blurButton.setOnClickListener(new BlurButtonClickListener());
        this.blurBar.setOnSeekBarChangeListener(new BlurChangeListener());
    }

    // Closes all panels, then starts the eraser screen for the current photo with request code
    // 122. Without a photo it only shows a toast.
    class CropButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            blurBar.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
            backgroundList.setVisibility(View.GONE);
            effectList.setVisibility(View.GONE);
            brightnessBar.setVisibility(View.GONE);
            if (photoView.getDrawable() != null) {
                startActivityForResult(new Intent(getApplicationContext(), RAM_ImageEraser.class), 122);
                return;
            }
            Toast.makeText(RAM_EditActivity.this, "Please Select Image first", Toast.LENGTH_SHORT).show();
        }
    }

    // Shows the blur bar in the toolbar and sets its progress to 1. SeekBar calls its listener
    // only when progress changes, so this applies a level 1 blur unless the bar was already at 1.
    class BlurButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            blurBar.setVisibility(View.VISIBLE);
            blurBar.setProgress(1);
            toolbarLayout.setVisibility(View.VISIBLE);
            backgroundList.setVisibility(View.GONE);
            effectList.setVisibility(View.GONE);
            brightnessBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // The ad's lifecycle follows the activity's pause and resume.
    @Override
    public void onPause() {
        super.onPause();
        this.startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startAppAd.onResume();
    }
}
