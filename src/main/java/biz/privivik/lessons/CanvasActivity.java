/*
 * Shows a drawing lesson as a series of XOR-encoded step images read from external storage, under
 * a PaintCanvas the user draws on, with a toolbar for color, width, opacity, eraser, drag, zoom,
 * undo, redo, clear, save and share. onCreate reads the app and lesson ids from the intent extras,
 * builds the list of step paths and decodes the first step. It also gives each toolbar button a
 * touch listener and a click listener. The next and previous buttons move the position field and
 * call loadPage, which decodes that step and cross-fades to it through the back view. The dragMode
 * and eraseMode flags mirror the canvas's own mode, so they change only through enableDragMode,
 * disableDragMode and toggleEraseMode, which update both sides together. setAdView on the static
 * BaseAdActivity.activity receives the canvas layout at most once per instance, guarded by hasAd.
 */
package biz.privivik.lessons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;
import biz.talrolor.core.BaseAdActivity;
import biz.lantetec.dyejd.ColorPickerDialog;

@SuppressWarnings("deprecation")
public class CanvasActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {

	ImageView btnFB;
	ImageView btnDrag;
	/**
	 * Mirrors whether the canvas is in drag mode; changed only by enableDragMode and
	 * disableDragMode.
	 */
	private boolean dragMode = false;
	/**
	 * Absolute paths of the step images in step order, filled in onCreate; its length equals
	 * imgCount.
	 */
	private String[] stepFiles;
	/**
	 * One-shot flag: the unlock dialog or fullscreen call on wrapping past the last step happens
	 * at most once per activity instance.
	 */
	boolean showAdOnLastLesson = true;
	/**
	 * Mirrors whether the canvas is erasing; flipped only by toggleEraseMode.
	 */
	private boolean eraseMode = false;
	/**
	 * Set once the canvas layout has been handed to setAdView, so neither onCreate nor onResume
	 * hands it over a second time.
	 */
	boolean hasAd = false;
	AppUtils mtools;
	Context context;
	AppResources resources;
	/**
	 * Static so that the static setWidth can reach it. It holds the canvas of the most recently
	 * created instance.
	 */
	static PaintCanvas imgMain;
	ImageView back;
	BaseAdActivity activity;
	int app;
	LinearLayout list;
	RelativeLayout painter;
	int lesson;
	String title;
	/**
	 * The package name, whose bytes are the XOR key for decoding step images.
	 */
	String pass;
	/**
	 * Number of step files found (png plus jpg); the last valid position is imgCount - 1.
	 */
	int imgCount;
	int width;
	int height;
	/**
	 * Index into stepFiles of the step on screen; 0 is the first step.
	 */
	int position = 0;
	ImageView btnEraser;
	ImageView btnRedo;
	ImageView btnSave;
	ImageView btnUndo;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean consumed = false;
		// Both the down and the up event of the back key are consumed, but only the down event
		// tears down the ad and finishes. Other keys return false without reaching the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (e.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (activity != null)
					activity.destroyAd();
				finish();
				break;
			}
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries the ad hookup on each resume when onCreate could not do it, for example because
		// the device was offline then. The non-short-circuit & still evaluates both sides, which
		// is harmless here.
		if (!hasAd & activity != null) {
			if (mtools.isOnline()) {
				list = (LinearLayout) findViewById(R.id.canvas);
				hasAd = true;
				activity.setAdView(list);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canvas);
		context = this;
		// Stored for use as the XOR key when step images are decoded.
		pass = this.getPackageName();
		resources = new AppResources(this);
		mtools = new AppUtils(this);
		imgMain = (PaintCanvas) findViewById(R.id.imgMain);
		back = (ImageView) findViewById(R.id.imgMain_back);
		list = (LinearLayout) findViewById(R.id.canvas);
		painter = (RelativeLayout) findViewById(R.id.painter_layout);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// May be null when no BaseAdActivity has set it, so every use below checks for null first.
		activity = BaseAdActivity.activity;

		// The serie resource selects one of two background setups; any other value keeps the
		// layout's own backgrounds.
		if (resources.getString("serie").equals("H10D")
				|| resources.getString("serie").equals("H12D")) {
			painter = (RelativeLayout) findViewById(R.id.painter_layout);
			painter.setBackgroundDrawable(resources.getDrawable("bg_3"));
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) painter
					.getLayoutParams();
			// Only the left margin resource is read, and it is used for both the left and right
			// margins.
			lp.setMargins(resources.getDimensPx("layout_margin_left"), 0, resources.getDimensPx("layout_margin_left"), 0);
		} else if (resources.getString("serie").equals("H11D")
				|| resources.getString("serie").equals("H4D")
				|| resources.getString("serie").equals("H13D")
				|| resources.getString("serie").equals("H14D")) {
			// This local shadows the painter field, so the field still points to the relative
			// layout that btnFB is later added to.
			LinearLayout painter = (LinearLayout) findViewById(R.id.canvas);
			painter.setBackgroundDrawable(resources.getDrawable("bg_canvas"));
		}
		// The first ad hookup attempt; when it is skipped here, onResume tries again.
		if ((activity != null & list != null) && mtools.isOnline()) {
			hasAd = true;
			activity.setAdView(list);
		}
		// The intent must carry extras, since b is used without a null check.
		Bundle b = this.getIntent().getExtras();
		app = b.getInt("appid");
		lesson = b.getInt("lessonid");
		title = b.getString("title");
		this.setTitle(title);
		// Builds the lesson folder name with two-digit numbers; app 3 and lesson 7 give
		// "app03/lesson07".
		String locPath = String.format("app%02d/lesson%02d", app, lesson);
		// Counts the png and jpg step files separately and adds the two counts. With step_00.png,
		// step_01.jpg and step_02.png the total is 3, and the loop below then probes indices 0 to
		// 2.
		imgCount = mtools.countFiles(
				resources.extStore.getAbsolutePath() + "/assets/" + locPath
						+ "/", ".png", "step_");
		imgCount += mtools.countFiles(
				resources.extStore.getAbsolutePath() + "/assets/" + locPath
						+ "/", ".jpg", "step_");
		stepFiles = new String[imgCount];
		String fileName;
		// each step is stored as png or, failing that, as jpg
		for (int i = 0; i < imgCount; ++i) {
			// Falls back to the jpg name without checking that it exists; a missing file shows up
			// later as an IOException when that step is loaded.
			if (new File(resources.extStore.getAbsolutePath() + "/assets/"
					+ locPath + "/" + String.format("step_%02d.png", i))
					.exists()) {
				fileName = String.format("step_%02d.png", i);
				stepFiles[i] = resources.extStore.getAbsolutePath()
						+ "/assets/" + locPath + "/" + fileName;
			} else {
				fileName = String.format("step_%02d.jpg", i);
				stepFiles[i] = resources.extStore.getAbsolutePath()
						+ "/assets/" + locPath + "/" + fileName;
			}
		}
		// A read failure or a lesson without steps is ignored here, and the canvas starts without
		// a step image.
		try {
			// step images are XOR-encoded with the package name as key
			InputStream raw = new AppUtils.XORInputStream(new FileInputStream(
					stepFiles[0]), pass.getBytes());
			imgMain.setImageBitmap(BitmapFactory.decodeStream(new BufferedInputStream(raw)));
			raw.close();
		} catch (IOException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		// Square size for the navigation and history buttons, one eighth of the screen width; 720
		// pixels wide gives 90.
		final int button_size = getResources().getDisplayMetrics().widthPixels / 8;

		final ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
		btnNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		btnNext.getLayoutParams().width = button_size;
		btnNext.getLayoutParams().height = button_size;
		// Each touch listener below only swaps the pressed and normal icon. It returns false so
		// the event is not consumed and the button's click listener still fires.
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageBitmap(resources.getBitmap("tl_next_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageBitmap(resources.getBitmap("tl_next"));
					break;
				}
				return false;
			}
		});
		final ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		btnPrev.getLayoutParams().width = button_size;
		btnPrev.getLayoutParams().height = button_size;
		btnPrev.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
					break;
				}
				return false;
			}
		});
		final ImageView btnColor = (ImageView) findViewById(R.id.btnColor);
		btnColor.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		btnColor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnColor.setImageBitmap(resources.getBitmap("tl_colorpick_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
					break;
				}
				return false;
			}
		});
		final ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
		btnClear.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		btnClear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
					break;
				}
				return false;
			}
		});
		final ImageView btnOpacity = (ImageView) findViewById(R.id.btnOpacity);
		btnOpacity.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		btnOpacity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
					break;
				}
				return false;
			}
		});
		final ImageView btnWidth = (ImageView) findViewById(R.id.btnWidth);
		btnWidth.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		btnWidth.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
					break;
				}
				return false;
			}
		});
		btnEraser = (ImageView) findViewById(R.id.btnEraser);
		btnEraser.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		btnEraser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
					break;
				}
				return false;
			}
		});
		final ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		btnShare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setImageBitmap(resources.getBitmap("tl_share_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnShare.setImageBitmap(resources.getBitmap("tl_share"));
					break;
				}
				return false;
			}
		});
		btnDrag = (ImageView) findViewById(R.id.btnDrag);
		btnDrag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		btnDrag.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
					break;
				}
				return false;
			}
		});
		final SeekBar opacityBar = (SeekBar) findViewById(R.id.seekBar);
		final SeekBar widthBar = (SeekBar) findViewById(R.id.widthBar);
		// Set before the width listener is attached below, so this starting value does not reach
		// the canvas by itself.
		widthBar.setProgress(15);

		final ImageView magnifier = (ImageView) findViewById(R.id.btnMagnifier);
		magnifier.setScaleType(ImageView.ScaleType.FIT_CENTER);
		magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));

		magnifier.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom_on"));
					break;
				case MotionEvent.ACTION_UP:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
					break;
				}
				return false;
			}
		});
		btnUndo = (ImageView) findViewById(R.id.btnUndo);
		btnUndo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		btnUndo.getLayoutParams().width = button_size;
		btnUndo.getLayoutParams().height = button_size;
		btnUndo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
					break;
				}
				return false;
			}
		});
		btnRedo = (ImageView) findViewById(R.id.btnRedo);
		btnRedo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		btnRedo.getLayoutParams().width = button_size;
		btnRedo.getLayoutParams().height = button_size;
		btnRedo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
					break;
				}
				return false;
			}
		});
		btnSave = (ImageView) findViewById(R.id.btnSave);
		btnSave.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		btnSave.getLayoutParams().width = button_size;
		btnSave.getLayoutParams().height = button_size;
		btnSave.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSave.setImageBitmap(resources.getBitmap("tl_save_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnSave.setImageBitmap(resources.getBitmap("tl_save"));
					break;
				}
				return false;
			}
		});
		magnifier.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				Context context = CanvasActivity.this.context;
				AppResources res = resources;
				Toast toast = Toast.makeText(context, res.getString("toast_magnifier"),
						Toast.LENGTH_SHORT);
				toast.show();
				// Zoom state lives in the canvas; this activity keeps no flag for it.
				imgMain.toggleZoom();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the last step, next wraps to index 1, not 0. Otherwise the position simply
				// advances.
				if (position == imgCount - 1) {
					position = 1;
					// Runs only on the first wrap for this instance. When the app is locked, a
					// coin flip chooses between the unlock dialog and the fullscreen call; when
					// unlocked, the fullscreen call is always chosen.
					if (showAdOnLastLesson) {
						showAdOnLastLesson = false;
						if (AppSettings.isLocked) {
							if (Math.random() > 0.5) {
								String dlg_title = resources.getString("dlg_unlock_title");
								String dlg_msg = resources.getString("dlg_unlock_msg");
								// If showConfirmDialog returns true, the locked flag is cleared
								// and saved before the store page opens.
								if (mtools.showConfirmDialog(dlg_title, dlg_msg)) {
									if (AppSettings.isLocked) {
										AppSettings.isLocked = false;
										AppSettings.SaveSettings();
									}
									mtools.openStorePage();
								}
							} else if (activity != null) {
								activity.showAdFullscreen();
							}
						} else if (activity != null) {
							activity.showAdFullscreen();
						}
					}
				} else {
					position++;
				}
				boolean fb_installed = mtools.isPackageInstalled("com.facebook.katana");
				// The share button is added once, when the step before last is first reached and the
				// Facebook app is installed. shareToFacebook targets that package, so this check is what
				// gives its intent an app to open.
				if (position == imgCount - 2 & fb_installed & btnFB == null) {
					btnFB = new ImageView(context);
					btnFB.setImageBitmap(resources.getBitmap("btn_fb_share"));
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (width * 0.7),
							(int) (width * 0.7 * 0.193));
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					btnFB.setLayoutParams(params);
					btnFB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareToFacebook();
						}
					});
					painter.addView(btnFB);
				}
				// Runs after both the wrap and the advance, so the title and image always follow
				// the new position.
				loadPage(position);
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back from the first step leaves the activity instead of wrapping.
				if (position <= 0) {
					finish();
				} else {
					position--;
					loadPage(position);
				}
			}
		});
		btnColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				showColorPicker();
				// Opening the picker also leaves drag and erase modes, so the chosen color is
				// applied to painting.
				if (dragMode) {
					disableDragMode();
				}
				if (eraseMode) {
					toggleEraseMode();
				}
			}
		});
		btnDrag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				if (dragMode) {
					disableDragMode();
				} else {
					enableDragMode();
				}
			}
		});
		btnWidth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, resources.getString("toast_width"),
						Toast.LENGTH_SHORT);
				toast.show();
				// Toggles the width bar and always hides the opacity bar, so at most one bar is
				// shown. Drag mode is left, but erase mode is kept.
				if (widthBar.getVisibility() == View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.GONE);
				} else {
					widthBar.setVisibility(View.GONE);
				}
				if (dragMode) {
					disableDragMode();
				}
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				confirmClear();
			}
		});
		btnOpacity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, resources.getString("toast_opacity"),
						Toast.LENGTH_SHORT);

				toast.show();
				// VISIBLE is 0, and INVISIBLE and GONE are positive, so any hidden state shows the
				// bar. A visible bar is hidden.
				if (opacityBar.getVisibility() > 0) {
					opacityBar.setVisibility(View.VISIBLE);
					widthBar.setVisibility(View.GONE);
				} else {
					opacityBar.setVisibility(View.GONE);
				}
			}
		});
		btnEraser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				// Eraser toggling leaves drag mode so strokes reach the canvas.
				toggleEraseMode();
				if (dragMode) {
					disableDragMode();
				}
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareImage();
			}
		});
		btnUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgMain.Undo();
			}
		});
		btnRedo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgMain.Redo();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveImage();
			}
		});
		opacityBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Reverses the scale so more progress means more transparent. A progress
						// of 0 gives alpha 255, 40 gives 153, and 100 gives 0.
						float i = 100 - progress;
						imgMain.setAlpha((int) (i * 2.55));

					}
				});
		widthBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Maps progress onto a stroke width of up to 80; a progress of 15 gives
						// 12, and 50 gives 40.
						double i = (double) progress / 100 * 80;
						imgMain.setWidth((int) i);
					}
				});
	}

	protected void saveImage() {
		// Destroying the old cache before building makes the snapshot reflect the current strokes,
		// not a stale earlier image.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();
		// The bitmap is captured before the dialog opens, so strokes made while it is open are not
		// saved.
		final Bitmap toSave = imgMain.getDrawingCache();
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		editalert.setTitle(resources.getString("dlg_save"));
		final EditText input = new EditText(this);
		input.setText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);
		editalert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = input.getText().toString();
						// Spaces and newlines become underscores; "My cat" is saved as My_cat.png.
						name = name.replace(" ", "_");
						name = name.replace("\n", "_");
						FileOutputStream fOut = null;
						File path = null;
						// Uses the public Pictures folder when external storage is mounted, and
						// the app's private files folder otherwise.
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						} else {
							path = getFilesDir();
						}
						if (!path.exists())
							path.mkdir();
						File file = new File(path + "/" + name + ".png");
						// Deleting first makes a save under an existing name overwrite that file.
						if (file.exists()) {
							file.delete();
						}
						try {
							// A failure here is only logged; opening the stream below is what
							// aborts the save.
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return;
						}
						BufferedOutputStream bos = new BufferedOutputStream(
								fOut);
						// PNG is lossless, so the quality value 80 has no effect. Errors on close
						// are ignored, and the toast reports the path whether or not the write
						// succeeded.
						toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
						try {
							bos.close();
						} catch (Exception e) {
						}
						Toast toast = Toast.makeText(
								getApplicationContext(),
								resources.getString("toast_save")
										+ file.toString(),
								Toast.LENGTH_LONG);
						toast.show();
					}
				});
		editalert.show();
	}

	protected void shareImage() {
		// Rebuilds the drawing cache so the shared image matches the current canvas.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		FileOutputStream fOut = null;
		File path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
		}
		if (!path.exists())
			path.mkdir();
		// Uses one fixed file name, so each share overwrites the previous shared image.
		File file = new File(path + "/" + "how2draw" + ".png");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fOut);
		imgMain.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 80, bos);
		try {
			bos.close();
		} catch (Exception e) {
		}
		Uri uri = Uri.parse("file://" + file.getAbsolutePath());
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, mtools.buildStoreUrl("123"));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	public void shareToFacebook() {
	    // Sends only the store URL as plain text, limited by setPackage to the one package whose
	    // presence btnNext checks before adding this button.
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, mtools.buildStoreUrl("123"));
	    share.setPackage("com.facebook.katana");
	    startActivity(share);
	}

	protected void showColorPicker() {
		// Opens with the canvas's current paint color; the chosen color comes back through
		// onColorChanged.
		new ColorPickerDialog(this, this,
				imgMain.mPaint.getColor()).show();
	}

	protected void confirmClear() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(resources.getString("dlg_clear_title"));
		alert.setMessage(resources.getString("dlg_clear_text"));
		// Not cancelable, so the user must choose one of the two buttons.
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						imgMain.clear();
						// After clearing, erase mode is left so the next stroke paints.
						if (eraseMode) {
							toggleEraseMode();
						}
					}
				});
		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	void loadPage(int position) {
		try {
			// Drops the cached bitmap so fadeToImage snapshots the image now on screen.
			imgMain.destroyDrawingCache();
			try {
				InputStream raw = new AppUtils.XORInputStream(new FileInputStream(
						stepFiles[position]), pass.getBytes());
				fadeToImage(this, imgMain,
						BitmapFactory.decodeStream(new BufferedInputStream(raw)));
				raw.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A step that cannot be read is replaced by the launcher icon instead of leaving
				// the previous step visible.
				imgMain.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_launcher));
			}
			int num = position;
			// Shows the position against the last index; title "Cat" at position 2 with 5 steps
			// reads "Cat 2 / 4".
			this.setTitle(title + " " + num + " / " + (imgCount - 1));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void fadeToImage(Context ctx, ImageView view, Bitmap newImage) {
		// Snapshots the image now shown, which the back view displays on top while it fades out.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// the old picture stays visible behind the new one while it fades out
		back.setVisibility(View.VISIBLE);
		back.setImageBitmap(view.getDrawingCache());
		Animation anim_in = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_in);
		Animation anim_out = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_out);
		// The new image is set before either animation starts, so the fade-in reveals it under the
		// fading snapshot.
		view.setImageBitmap(newImage);
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Hides the back view once the fade-out ends, so it does not cover the canvas.
				back.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		back.startAnimation(anim_out);
		view.startAnimation(anim_in);
	}

	@Override
	public void onColorChanged(int color) {
		imgMain.setColor(color);
	}

	public static void setWidth(int width) {
		// Works on the canvas of the most recently created instance, because the field is static.
		imgMain.setWidth(width);
	}

	public void enableDragMode() {
		dragMode = true;
		// Hides undo, redo and save while dragging; disableDragMode shows them again.
		imgMain.enableDragMode();
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		btnUndo.setVisibility(View.INVISIBLE);
		btnRedo.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		Toast toast = Toast.makeText(this, resources.getString("toast_drag"),
				Toast.LENGTH_SHORT);

		toast.show();
	}

	public void disableDragMode() {
		dragMode = false;
		imgMain.disableDragMode();
		// Sets a different icon than enableDragMode does.
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));
		btnUndo.setVisibility(View.VISIBLE);
		btnRedo.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		Toast toast = Toast
				.makeText(this, resources.getString("toast_paint"),
						Toast.LENGTH_SHORT);
		toast.show();
	}

	public void toggleEraseMode() {
		// Flips the flag and the canvas mode together, with a toast and icon change for each
		// direction, so the flag always matches the canvas.
		if (eraseMode) {
			Toast toast = Toast.makeText(context,
					resources.getString("toast_paint"), Toast.LENGTH_SHORT);
			toast.show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
			eraseMode = false;
			imgMain.paintMode();
		} else {
			Toast toast = Toast.makeText(context,
					resources.getString("toast_erase"), Toast.LENGTH_SHORT);
			toast.show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));
			eraseMode = true;
			imgMain.eraserMode();
		}
	}
}
