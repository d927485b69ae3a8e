/*
 * Draws a circular drag control made of colour-tinted icons, with a central handle that the user
 * presses and drags onto one of four target icons placed left, right, top and bottom on the
 * circle. onTouchEvent sets mode, the drag offset and the over* flags. Animation threads move the
 * press fields (ringRadius, ringProgress, alphaProgress) and the ripple alphas, and onDraw reads
 * all of these to place icons and draw dotted rings. Releasing over a target sends message 100–103
 * to the supplied Handler; otherwise startRipple launches a RippleThread that fades the rings out.
 * animLock guards the ripple thread state and touchLock guards the press thread state and the
 * released flag. destroy stops both threads and recycles the glow bitmap.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.R;
import com.evrotia.goscreenlock.theme.typeplan.RootView;

public final class RadialDragView extends View {

	public static void noopBegin() {
	}

	public static void noopEnd() {
	}

	/**
	 * Kept for the status bar height lookup and for vibration on target entry.
	 */
	private Context context = null;

	private Drawable circleIcon = null;

	/**
	 * Diameter of the target circle; each target icon is centred on a point of its edge.
	 */
	private int diameter = AppConfig.dp(200);

	/**
	 * offsetX and offsetY shift both the glow layer and the glow bitmap left of and above the raw
	 * finger position, so the glow shows around a point beside the finger.
	 */
	private int offsetX = -AppConfig.dp(12);

	private int offsetY = -AppConfig.dp(24);

	/**
	 * Sets the glow size: the glow bitmap is (int)(innerRadius * 1.415) * 2 pixels square, e.g. 38
	 * px gives (int)53.77 = 53, so 106 x 106.
	 */
	private int innerRadius = AppConfig.dp(38);

	/**
	 * Applied at the start of every onDraw so that bitmaps are filtered and edges anti-aliased.
	 */
	private PaintFlagsDrawFilter drawFilter;

	/**
	 * The drag handle; its intrinsic size defines the press hit box, the box tested against the
	 * target rects, and the snapped image drawn on a target.
	 */
	private Drawable bigIcon = null;

	private Drawable homeIcon = null;

	private Drawable shareIcon = null;

	/**
	 * Shared by the press ring, the dotted field and the ripple, so style, alpha and shader are
	 * set again before each use.
	 */
	private Paint ringPaint;

	/**
	 * DST_IN keeps the layer's dots only where glowBitmap is opaque, so the dots fade out with
	 * distance from the glow centre.
	 */
	private Paint glowPaint;

	/**
	 * Alpha mask, opaque at the centre and transparent at the edge; recycled and set to null in
	 * destroy.
	 */
	private Bitmap glowBitmap;

	private Drawable centerIcon = null;

	private Drawable cameraIcon = null;

	private Drawable wallpaperIcon = null;

	/**
	 * Largest allowed distance between the dragged handle centre and the circle centre.
	 */
	private float maxDragDistance = 0;

	/**
	 * dragDx and dragDy are the handle's offset from where the finger went down, after clamping.
	 */
	private float dragDx = 0;

	private float dragDy = 0;

	/**
	 * 0 draws the idle circle and centre icons; set to 1 when a press lands on the handle, which
	 * switches onDraw and ACTION_MOVE to the press state.
	 */
	int mode = 0;

	/** The touch x. */
	float touchX;

	/** The touch y. */
	float touchY;

	/** The icon x. */
	private float iconX = 0;

	/** The icon y. */
	private float iconY = 0;

	/** The base y. */
	private float baseY = 0;

	/**
	 * When true the circle sits against the screen bottom; otherwise it is raised by the status
	 * bar height.
	 */
	private boolean atBottom = false;

	/** The color. */
	private int color = Color.WHITE;

	/**
	 * Called at every ACTION_DOWN so that a new press starts from the rest position.
	 */
	public void resetDrag() {
		dragDx = 0;
		dragDy = 0;
		invalidate();
	}

	/**
	 * Must run after the constructor, because it offsets the already built hit rects. Only the
	 * vertical position depends on this flag, so iconX and the rects' x values stay.
	 */
	public void setBottomMode(boolean bottom) {
		float oldBaseY = baseY;
		atBottom = bottom;
		if (atBottom) {
			// Same formula as the constructor; both places must stay in step or the rects and the
			// drawing drift apart.
			baseY = AppConfig.screenHeight - diameter;
		} else {
			baseY = AppConfig.screenHeight - AppConfig.statusBarHeight(context) - diameter;
		}
		if (wallpaperIcon != null) {
			// Raises the circle by half the wallpaper icon's height so the bottom target, centred
			// on the circle's lower edge, stays on screen.
			baseY -= (wallpaperIcon.getIntrinsicHeight() >> 1);
		}
		iconY = baseY + diameter / 2 - bigIcon.getIntrinsicHeight() / 2;
		// The hit rectangles move with the circle.
		int dy = (int) (baseY - oldBaseY);
		// E.g. with a 24 px status bar, switching to bottom mode makes baseY 24 larger, and each
		// rect moves down 24; the int cast drops any fraction of the difference.
		cameraRect.offset(0, dy);
		homeRect.offset(0, dy);
		shareRect.offset(0, dy);
		wallpaperRect.offset(0, dy);
	}

	/**
	 * handler receives the target messages 100–103 on release; color tints every icon and the ring
	 * paint.
	 */
	public RadialDragView(Context context, Handler handler, boolean bottom, int color) {
		super(context);
		this.handler = handler;
		this.atBottom = bottom;
		this.color = color;
		// init button circle paint
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(color);

		glowPaint = new Paint();
		glowPaint.setAntiAlias(true);
		glowPaint.setStyle(Style.FILL);
		glowPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		this.context = context;
		// drawable
		bigIcon = getResources().getDrawable(R.drawable.big);
		circleIcon = getResources().getDrawable(R.drawable.circle);
		centerIcon = getResources().getDrawable(R.drawable.center);
		homeIcon = getResources().getDrawable(R.drawable.home);
		cameraIcon = getResources().getDrawable(R.drawable.camera);
		wallpaperIcon = getResources().getDrawable(R.drawable.change_wallpaper);
		shareIcon = getResources().getDrawable(R.drawable.share);

		// Gradient centre and radius equal half the bitmap size, so the filled circle runs from
		// opaque black in the middle to transparent at its rim; the corners stay transparent from
		// eraseColor.
		glowBitmap = Bitmap.createBitmap((int) (innerRadius * 1.415f) * 2,
				(int) (innerRadius * 1.415f) * 2, Config.ARGB_8888);
		glowBitmap.eraseColor(Color.TRANSPARENT);
		Canvas glowCanvas = new Canvas(glowBitmap);
		Paint glowBitmapPaint = new Paint();
		glowBitmapPaint.setAntiAlias(true);
		glowBitmapPaint.setStyle(Style.FILL);
		RadialGradient shader = new RadialGradient(
				(int) (innerRadius * 1.415f),
				(int) (innerRadius * 1.415f),
				(int) (innerRadius * 1.415f),
				Color.argb(255, 0, 0, 0),
				Color.argb(0, 0, 0, 0),
				TileMode.MIRROR);
		glowBitmapPaint.setShader(shader);

		glowCanvas.drawCircle(
				(int) (innerRadius * 1.415f),
				(int) (innerRadius * 1.415f),
				(int) (innerRadius * 1.415f), glowBitmapPaint);
		// Rest position of the circle top; see setBottomMode, which repeats this calculation.
		if (atBottom) {
			baseY = AppConfig.screenHeight - diameter;
		} else {
			baseY = AppConfig.screenHeight - AppConfig.statusBarHeight(this.context) - diameter;
		}
		if (wallpaperIcon != null) {
			baseY -= (wallpaperIcon.getIntrinsicHeight() >> 1);
		}
		iconY = baseY + diameter / 2 - bigIcon.getIntrinsicHeight() / 2;
		// Centres the handle horizontally on the screen; with iconY it is centred in the circle.
		iconX = AppConfig.screenWidth / 2 - bigIcon.getIntrinsicWidth() / 2;
		// dp(112.667) is about 112.667 px at density 1.
		maxDragDistance = AppConfig.dp(112.667f);
		// Each rect is the target icon's size, centred on its point of the circle: camera on the
		// left edge, home on the right, share on the top (baseY), wallpaper on the bottom (baseY +
		// diameter). E.g. width 1080, diameter 200 and a 60 px camera icon give left 410 and right
		// 470.
		cameraRect = new Rect(AppConfig.screenWidth / 2 - diameter / 2 - cameraIcon.getIntrinsicWidth()
				/ 2,
				(int) (baseY + diameter / 2 - cameraIcon.getIntrinsicHeight() / 2),
				AppConfig.screenWidth / 2 - diameter / 2 + cameraIcon.getIntrinsicWidth()
						/ 2,
				(int) (baseY + diameter / 2 + cameraIcon.getIntrinsicHeight() / 2));
		homeRect = new Rect(AppConfig.screenWidth / 2 + diameter / 2 - homeIcon.getIntrinsicWidth()
				/ 2,
				(int) (baseY + diameter / 2 - homeIcon.getIntrinsicHeight() / 2),
				AppConfig.screenWidth / 2 + diameter / 2 + homeIcon.getIntrinsicWidth() / 2,
				(int) (baseY + diameter / 2 + homeIcon.getIntrinsicHeight() / 2));
		shareRect = new Rect(AppConfig.screenWidth / 2 - shareIcon.getIntrinsicWidth() / 2,
				(int) (baseY - (shareIcon.getIntrinsicHeight() / 2)),
				AppConfig.screenWidth / 2 + shareIcon.getIntrinsicWidth() / 2,
				(int) (baseY + (shareIcon.getIntrinsicHeight() / 2)));
		wallpaperRect = new Rect(AppConfig.screenWidth / 2 - wallpaperIcon.getIntrinsicWidth()
				/ 2,
				(int) (baseY + diameter - wallpaperIcon.getIntrinsicHeight() / 2),
				AppConfig.screenWidth / 2 + wallpaperIcon.getIntrinsicWidth() / 2,
				(int) (baseY + diameter + wallpaperIcon.getIntrinsicHeight() / 2));
	}

	/** The released. */
	boolean released;

	/**
	 * Start delayed.
	 */
	public void startDelayed() {
		// Posts an InvalidateTask to this view's message queue to run 200 ms later.
		postDelayed(new InvalidateTask(this), 200);
	}

	/**
	 * Starts the ripple animation unless it is already running.
	 */
	final void startRipple() {
		// Check and start under animLock so a ripple is not started twice from the touch thread
		// and the press thread.
		synchronized (animLock) {
			// Refuses while RootView reports not resumed or while a ripple is already running or
			// allocated; this check and the start sit under the same lock so two callers cannot
			// both pass.
			if (!RootView.resumed || rippleRunning || rippleThread != null)
				return;
			rippleThread = new RippleThread(this);
			for (int i = 0; i < ringCount; i++) {
				// Ring i begins i * 33 ms after rippleStart, so ring 11 begins at 363 ms, the lead
				// time RippleThread allows for.
				ringStarts[i] = i * 33;
				// Rings stay invisible until their start time is reached.
				ringAlphas[i] = 0x00;
			}
			rippleRunning = true;
			rippleThread.start();
		}
	}

	/**
	 * Clears each running flag before interrupting, so each thread's loop exits even if the
	 * interrupt lands outside sleep. glowBitmap is null afterwards.
	 */
	public void destroy() {
		rippleRunning = false;
		if (rippleThread != null) {
			rippleThread.interrupt();
			rippleThread = null;
		}

		Log.i("ldj", "onDestroy");
		pressRunning = false;
		if (pressThread != null) {
			pressThread.interrupt();
			pressThread = null;
		}
		if (glowBitmap != null) {
			if (!glowBitmap.isRecycled()) {
				glowBitmap.recycle();
			}
			glowBitmap = null;
		}
	}

	/**
	 * Zero-length arrays used only as monitors; being static, they are shared by every instance of
	 * this view.
	 */
	static final byte[] animLock = new byte[0];

	static final byte[] touchLock = new byte[0];

	/** The Constant ringCount. */
	final int ringCount = 12;

	/** The ring speed factor. */
	private final float ringSpeedFactor = 2.7f;

	/** The ring thread. */
	Thread rippleThread;

	/** The ring starts. */
	long[] ringStarts;

	/** The ring alphas. */
	int[] ringAlphas;

	/** The alpha per ms. */
	float alphaPerMs;

	/** The ring running. */
	boolean rippleRunning;

	/** The ring frame ms. */
	final int ringFrameMs = 33;

	/** The ring start. */
	long rippleStart;

	/** The duration. */
	long duration = 700;

	{
		// 255 / (700 / 2) = 255 / 350, about 0.729 alpha units per millisecond, so a full fade
		// takes 350 ms.
		alphaPerMs = (float) 0xFF / (float) (duration / 2);
		ringStarts = new long[ringCount];
		ringAlphas = new int[ringCount];
	}

	/**
	 * Draws the button with ripple animation.
	 * 
	 * @param canvas
	 *            the canvas
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		// Idle state: only the tinted outer circle and centre icons are drawn.
		if (mode == 0) {
			// Draw the background.
			circleIcon.setBounds(AppConfig.screenWidth / 2 - circleIcon.getIntrinsicWidth()
					/ 2, (int) (baseY + diameter / 2 - circleIcon.getIntrinsicHeight() / 2),
					AppConfig.screenWidth / 2 + circleIcon.getIntrinsicWidth() / 2,
					(int) (baseY + diameter / 2 + circleIcon.getIntrinsicHeight() / 2));
			circleIcon.setColorFilter(color, Mode.SRC_IN);
			circleIcon.draw(canvas);

			// Draw the inner circle (background).
			centerIcon.setBounds(AppConfig.screenWidth / 2 - centerIcon.getIntrinsicWidth()
					/ 2, (int) (baseY + diameter / 2 - centerIcon.getIntrinsicHeight() / 2),
					AppConfig.screenWidth / 2 + centerIcon.getIntrinsicWidth() / 2,
					(int) (baseY + diameter / 2 + centerIcon.getIntrinsicHeight() / 2));
			centerIcon.setColorFilter(color, Mode.SRC_IN);
			centerIcon.draw(canvas);
		}
		// Press state: a stroked ring of radius diameter/2 - ringRadius, width dp(2) *
		// ringProgress and alpha up to 50 grows out to the target circle as ringRadius falls to 0.
		if (mode == 1) {
			ringPaint.setStyle(Style.STROKE);
			ringPaint.setStrokeWidth(AppConfig.dp(2) * ringProgress);
			ringPaint.setAlpha((int) (50 * alphaProgress));
			canvas.drawCircle(AppConfig.screenWidth / 2, baseY + diameter / 2, diameter / 2
					- ringRadius, ringPaint);
			// While the handle is over a target, the handle image is drawn on that target's point
			// (nudged by dp(1) or dp(5)) instead of the dotted glow.
			if (overLeft) {
				bigIcon.setBounds(AppConfig.screenWidth / 2 - diameter / 2
						- bigIcon.getIntrinsicWidth() / 2 + AppConfig.dp(1), (int) baseY
						+ diameter / 2 - bigIcon.getIntrinsicHeight() / 2, AppConfig.screenWidth / 2
						- diameter / 2 + bigIcon.getIntrinsicWidth() / 2 + AppConfig.dp(1),
						(int) (baseY + diameter / 2 + bigIcon.getIntrinsicHeight() / 2));
				bigIcon.setColorFilter(color, Mode.SRC_IN);
				bigIcon.draw(canvas);
			} else if (overRight) {
				bigIcon.setBounds(AppConfig.screenWidth / 2 + diameter / 2
						- bigIcon.getIntrinsicWidth() / 2 - AppConfig.dp(1), (int) baseY
						+ diameter / 2 - bigIcon.getIntrinsicHeight() / 2, AppConfig.screenWidth / 2
						+ diameter / 2 + bigIcon.getIntrinsicWidth() / 2 - AppConfig.dp(1),
						(int) (baseY + diameter / 2 + bigIcon.getIntrinsicHeight() / 2));
				bigIcon.setColorFilter(color, Mode.SRC_IN);
				bigIcon.draw(canvas);
			} else if (overTop) {
				bigIcon.setBounds(AppConfig.screenWidth / 2 - bigIcon.getIntrinsicWidth() / 2,
						(int) (baseY - bigIcon.getIntrinsicHeight() / 2 + AppConfig.dp(5)),
						AppConfig.screenWidth / 2 + bigIcon.getIntrinsicWidth() / 2,
						(int) (baseY + bigIcon.getIntrinsicHeight() / 2 + AppConfig.dp(5)));
				bigIcon.setColorFilter(color, Mode.SRC_IN);
				bigIcon.draw(canvas);
			} else if (overBottom) {
				bigIcon.setBounds(
						AppConfig.screenWidth / 2 - bigIcon.getIntrinsicWidth() / 2,
						(int) (baseY + diameter - bigIcon.getIntrinsicHeight() / 2 + AppConfig
								.dp(5)),
						AppConfig.screenWidth / 2 + bigIcon.getIntrinsicWidth() / 2,
						(int) (baseY + diameter + bigIcon.getIntrinsicHeight() / 2 + AppConfig
								.dp(5)));
				bigIcon.setColorFilter(color, Mode.SRC_IN);
				bigIcon.draw(canvas);
			} else if (!released) {
				ringPaint.setStyle(Style.FILL);
				ringPaint.setAlpha(255);
				ringPaint.setShader(null);
				// The layer is a square of half-width (int)(innerRadius * 1.415 - 1) around the
				// shifted finger point, so only dots under the glow are kept.
				int layer = canvas.saveLayer((int) (touchX - (int) (innerRadius * 1.415f - 1) + offsetX),
						(int) (touchY - (int) (innerRadius * 1.415f - 1) + offsetY),
						(int) (touchX + (int) (innerRadius * 1.415f - 1) + offsetX),
						(int) (touchY + (int) (innerRadius * 1.415f - 1) + offsetY), null,
						Canvas.ALL_SAVE_FLAG);
				for (int i = 0; i < ringCount; i++) {
					// Local dot radius, hiding the ringRadius field: rings nearer the centre get
					// bigger dots, e.g. at density 1 ring 0 gives (int)2.3 = 2 and ring 11 gives
					// (int)1.57 = 1.
					int ringRadius = (int) (AppConfig.dp(1.5f) + AppConfig.dp(0.8f)
							* (((float) (ringCount - i)) / (float) ringCount));
					// Ring i lies (diameter/2)/ringCount * i from the centre; its dot count is
					// AppConfig.floor of π times that radius, divided by ringSpeedFactor * dp(2.3)
					// / dot radius and truncated, so larger rings and larger dots get more dots.
					int ringStep = (int) (AppConfig.floor(((float) (diameter >> 1))
							/ (float) ringCount
							* i * (float) Math.PI) / ((ringSpeedFactor * AppConfig.dp(2.3f)) / (float) ringRadius));
					for (int j = 0; j < ringStep; j++) {
						canvas.save();
						// Each dot is drawn at the top of its ring and the canvas is rotated about
						// the circle centre, spacing ringStep dots evenly at 360 / ringStep
						// degrees.
						canvas.rotate((float) 360 / (float) ringStep * j, AppConfig.screenWidth / 2,
								baseY + diameter / 2);
						canvas.drawCircle(
								AppConfig.screenWidth / 2,
								baseY + diameter / 2 - (((float) (diameter >> 1)) / (float) ringCount)
										* i, ringRadius, ringPaint);
						canvas.restore();
					}
				}
				// Placed with the same offsets as the layer so the mask centre matches the layer
				// centre.
				canvas.drawBitmap(glowBitmap, touchX - innerRadius * 1.415f + offsetX, touchY
						- innerRadius * 1.415f + offsetY, glowPaint);
				// Composites the masked layer onto the canvas.
				canvas.restoreToCount(layer);
			}
			// 映射位置和大小，根据上面legth和半径变化
			int circleAlpha = (int) (alphaProgress * 255);
			cameraIcon.setAlpha(circleAlpha);
			cameraIcon.setBounds(
					(int) (AppConfig.screenWidth / 2
							- diameter
							/ 2
							- cameraIcon.getIntrinsicWidth()
							/ 2
							+ (1 - ringProgress)
							* cameraIcon.getIntrinsicWidth() / 2 + ringRadius),
					(int) (baseY + diameter / 2 - cameraIcon.getIntrinsicHeight() / 2 + (1 - ringProgress)
							* cameraIcon.getIntrinsicHeight() / 2),
					(int) (AppConfig.screenWidth
							/ 2
							- diameter
							/ 2
							+ cameraIcon.getIntrinsicWidth()
							/ 2
							- (1 - ringProgress)
							* cameraIcon.getIntrinsicWidth() / 2 + ringRadius),
					(int) (baseY + diameter / 2 + cameraIcon.getIntrinsicHeight() / 2 - (1 - ringProgress)
							* cameraIcon.getIntrinsicHeight() / 2));
			cameraIcon.setColorFilter(color, Mode.SRC_IN);
			cameraIcon.draw(canvas);
			homeIcon.setAlpha(circleAlpha);
			homeIcon.setBounds(
					(int) (AppConfig.screenWidth
							/ 2
							+ diameter
							/ 2
							- homeIcon.getIntrinsicWidth()
							/ 2
							+ (1 - ringProgress)
							* homeIcon.getIntrinsicWidth() / 2 - ringRadius),
					(int) (baseY + diameter / 2 - homeIcon.getIntrinsicHeight() / 2 + (1 - ringProgress)
							* homeIcon.getIntrinsicHeight() / 2),
					(int) (AppConfig.screenWidth
							/ 2
							+ diameter
							/ 2
							+ homeIcon.getIntrinsicWidth()
							/ 2
							- (1 - ringProgress)
							* homeIcon.getIntrinsicWidth() / 2 - ringRadius),
					(int) (baseY + diameter / 2 + homeIcon.getIntrinsicHeight() / 2 - (1 - ringProgress)
							* homeIcon.getIntrinsicHeight() / 2));
			homeIcon.setColorFilter(color, Mode.SRC_IN);
			homeIcon.draw(canvas);
			shareIcon.setAlpha(circleAlpha);
			shareIcon.setBounds(
					(int) (AppConfig.screenWidth / 2 - shareIcon.getIntrinsicWidth() / 2 + (1 - ringProgress)
							* shareIcon.getIntrinsicWidth() / 2),
					(int) (baseY - shareIcon.getIntrinsicHeight() / 2 + (1 - ringProgress)
							* shareIcon.getIntrinsicHeight() / 2 + ringRadius),
					(int) (AppConfig.screenWidth / 2 + shareIcon.getIntrinsicWidth() / 2 - (1 - ringProgress)
							* shareIcon.getIntrinsicWidth() / 2),
					(int) (baseY + shareIcon.getIntrinsicHeight() / 2 - (1 - ringProgress)
							* shareIcon.getIntrinsicHeight() / 2 + ringRadius));
			shareIcon.setColorFilter(color, Mode.SRC_IN);
			shareIcon.draw(canvas);
			wallpaperIcon.setAlpha(circleAlpha);
			wallpaperIcon.setBounds(
					(int) (AppConfig.screenWidth / 2 - wallpaperIcon.getIntrinsicWidth() / 2 + (1 - ringProgress)
							* wallpaperIcon.getIntrinsicWidth() / 2),
					(int) (baseY + diameter - wallpaperIcon.getIntrinsicHeight() / 2 + (1 - ringProgress)
							* wallpaperIcon.getIntrinsicHeight() / 2 - ringRadius),
					(int) (AppConfig.screenWidth / 2 + wallpaperIcon.getIntrinsicWidth() / 2 - (1 - ringProgress)
							* wallpaperIcon.getIntrinsicWidth() / 2),
					(int) (baseY + diameter + wallpaperIcon.getIntrinsicHeight() / 2 - (1 - ringProgress)
							* wallpaperIcon.getIntrinsicHeight() / 2 - ringRadius));
			wallpaperIcon.setColorFilter(color, Mode.SRC_IN);
			wallpaperIcon.draw(canvas);
		}
		if (rippleRunning) { // Don't draw the circle as well if it's not running.
			ringPaint.setStyle(Style.FILL);
			ringPaint.setShader(null);
			// RippleThread writes ringAlphas while holding this view's monitor, so each frame
			// reads one consistent set of alphas.
			synchronized (this) {
				for (int i = 0; i < ringCount; i++) {
					ringPaint.setAlpha(ringAlphas[i]);
					// Ripple dots use dp(1.3) + dp(1.2) * (ringCount - i) / ringCount and spacing
					// dp(2.5); otherwise placed as in the press field.
					int ringRadius = (int) (AppConfig.dp(1.3f) + AppConfig.dp(1.2f)
							* (((float) (ringCount - i)) / (float) ringCount));
					int ringStep = (int) (AppConfig.floor(((float) (diameter >> 1)) / (float) ringCount
							* i * (float) Math.PI) / ((ringSpeedFactor * AppConfig.dp(2.5f)) / (float) ringRadius));
					for (int j = 0; j < ringStep; j++) {
						canvas.save();
						canvas.rotate((float) 360 / (float) ringStep * j, AppConfig.screenWidth / 2,
								baseY + diameter / 2);
						canvas.drawCircle(
								AppConfig.screenWidth / 2,
								baseY + diameter / 2 - (((float) (diameter >> 1)) / (float) ringCount)
										* i, ringRadius, ringPaint);
						canvas.restore();
					}
				}
			}
		}
		super.onDraw(canvas);
	}

	/** The press animation. */
	Thread pressThread;

	/** The press running. */
	boolean pressRunning;

	/** The press frame ms. */
	private final int pressFrameMs = 33;

	/** The press start. */
	long pressStart;

	/** The press duration. */
	int pressDuration = 300;

	/** The ring progress. */
	float ringProgress;

	/** The alpha progress. */
	float alphaProgress;

	/** The ring radius. */
	float ringRadius;

	private float downX = 0;

	private float downY = 0;

	/**
	 * At most one over* flag is set at a time; ACTION_MOVE chooses it, and onDraw and ACTION_UP
	 * read it.
	 */
	private boolean overBottom = false;

	private boolean overLeft = false;

	private boolean overRight = false;

	private boolean overTop = false;

	private Handler handler = null;

	/**
	 * Set when any target is hit; only a move outside mode 1 clears it, so ACTION_UP also checks
	 * the over* flags and falls back to the ripple when none is set.
	 */
	private boolean triggered = false;

	/**
	 * Limits vibration to one per entry into a target; cleared when the handle leaves all targets.
	 */
	private boolean vibrated = false;

	/**
	 * Touch uses raw screen coordinates and all positions come from AppConfig screen sizes, so
	 * these rects are in screen coordinates.
	 */
	private Rect cameraRect = null;

	private Rect homeRect = null;

	private Rect shareRect = null;

	private Rect wallpaperRect = null;

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		// Recorded for every event so the glow follows the finger.
		touchX = x;
		touchY = y;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				resetDrag();
				// Only a press inside the handle's box starts the press state; others just reset
				// the drag.
				if (y > iconY && y < iconY + bigIcon.getIntrinsicHeight() && x > (iconX)
						&& x < (iconX + bigIcon.getIntrinsicWidth())) {
					// 落在icon上
					downX = x;
					downY = y;
					// A break here leaves the switch, so a press made while paused or while a
					// press animation still runs does not restart it, though downX and downY are
					// already updated.
					synchronized (touchLock) {
						if (!RootView.resumed || pressRunning || pressThread != null)
							break;
					}
					Log.i("ldj", "按下动画开始");
					pressStart = System.currentTimeMillis();
					ringRadius = AppConfig.dp(20);
					ringProgress = 0;
					alphaProgress = 0;
					// Spread over 300 ms: radius shrinks from dp(20) to 0, and ring and alpha
					// progress each go from 0 to 1.
					float radiusProgressPerMs = ringRadius / pressDuration;// 最大半径/总时间
					float ringProgressPerMs = (1 - ringProgress) / pressDuration;// 最小/总时间
					float alphaProgressPerMs = (1 - alphaProgress) / pressDuration;// 最小/总时间
					pressThread = new com.evrotia.goscreenlock.theme.typeplan.animation.AnimationThread(this, radiusProgressPerMs, ringProgressPerMs,
							alphaProgressPerMs);
					pressRunning = true;
					released = false;
					mode = 1;
					pressThread.start();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// touchRawX and touchRawY are the dragged handle's centre; the distance to the
				// circle centre decides the clamp.
				if (mode == 1) {
					dragDx = x - downX;
					dragDy = y - downY;

					float touchRawX = dragDx + iconX + (bigIcon.getIntrinsicWidth() / 2);
					float touchRawy = dragDy + iconY + (bigIcon.getIntrinsicHeight() / 2);
					float circleCenterX = AppConfig.screenWidth / 2;
					float circleCenterY = baseY + diameter / 2;
					// 移动距离
					double draggedLength = Math.sqrt((touchRawX - circleCenterX)
							* (touchRawX - circleCenterX) + (touchRawy - circleCenterY)
							* (touchRawy - circleCenterY));
					// The unit vector is only used when draggedLength exceeds maxDragDistance, so
					// the zero-length case never reaches it.
					double lengthUnitY = (float) (touchRawy -circleCenterY)	/ Math.sqrt((touchRawy -circleCenterY)	* (touchRawy -circleCenterY)
							+ (touchRawX -circleCenterX) * (touchRawX -circleCenterX));
					double lengthUnitX = (float) (touchRawX - circleCenterX) / Math.sqrt((touchRawX - circleCenterX)	* (touchRawX - circleCenterX)
							+ (touchRawy -circleCenterY) * (touchRawy -circleCenterY));
					if (draggedLength > maxDragDistance) {
						// Pins the handle on the limit circle in the drag direction, e.g. a drag
						// of 150 px straight right with a 112.667 limit gives dragDx 112.667.
						dragDx = (float) (lengthUnitX * maxDragDistance);
						dragDy = (float) (lengthUnitY * maxDragDistance);
					} else if (dragDy + iconY >= AppConfig.screenHeight
							- bigIcon.getIntrinsicHeight() - AppConfig.dp(24)){
						dragDy = AppConfig.screenHeight - iconY - bigIcon.getIntrinsicHeight() - AppConfig.dp(24);
					}
					// Tested in order camera, home, share, wallpaper; the first rect the handle
					// box touches wins.
					if (cameraRect.intersects((int) (iconX + dragDx), (int) (iconY + dragDy),
							(int) (iconX + dragDx + bigIcon.getIntrinsicWidth()), (int) (iconY + dragDy + bigIcon.getIntrinsicHeight()))) {
						// Vibrates only on entry to a target and only when RootView.quakeEnabled
						// is set.
						if (RootView.quakeEnabled && !vibrated) {
							HiWorldUtil.vibrate(context);
						}
						triggered = true;
						overLeft = true;
						overRight = overTop = overBottom = false;
						vibrated = true;
					} else if (homeRect.intersects((int) (iconX + dragDx), (int) (iconY + dragDy),
							(int) (iconX + dragDx + bigIcon.getIntrinsicWidth()), (int) (iconY + dragDy + bigIcon.getIntrinsicHeight()))) {
						if (RootView.quakeEnabled && !vibrated) {
							HiWorldUtil.vibrate(context);
						}
						triggered = true;
						overRight = true;
						overLeft = overTop = overBottom = false;
						vibrated = true;
					} else if (shareRect.intersects((int) (iconX + dragDx), (int) (iconY + dragDy),
							(int) (iconX + dragDx + bigIcon.getIntrinsicWidth()), (int) (iconY + dragDy + bigIcon.getIntrinsicHeight()))) {
						if (RootView.quakeEnabled && !vibrated) {
							HiWorldUtil.vibrate(context);
						}
						triggered = true;
						overTop = true;
						overLeft = overRight = overBottom = false;
						vibrated = true;
					} else if (wallpaperRect.intersects((int) (iconX + dragDx), (int) (iconY + dragDy),
							(int) (iconX + dragDx + bigIcon.getIntrinsicWidth()), (int) (iconY + dragDy + bigIcon.getIntrinsicHeight()))) {
						if (RootView.quakeEnabled && !vibrated) {
							HiWorldUtil.vibrate(context);
						}
						triggered = true;
						overBottom = true;
						overLeft = overRight = overTop = false;
						vibrated = true;
					} else {
						overLeft = overRight = overTop = overBottom = false;
						vibrated = false;
					}
				} else {
					triggered = false;
					vibrated = false;
					overLeft = overRight = overTop = overBottom = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Set under touchLock because the press thread reads it under the same lock to
				// decide whether to start the ripple.
				synchronized (touchLock) {
					released = true;
				}
				if (mode == 1) {
					// Left sends 100, right 101, top 102, bottom 103.
					if (triggered) {
						if (overLeft) {
							handler.sendEmptyMessage(100);
						} else if (overRight) {
							handler.sendEmptyMessage(101);
						} else if (overTop) {
							handler.sendEmptyMessage(102);
						} else if (overBottom) {
							handler.sendEmptyMessage(103);
						} else {
							startRipple();
						}
					} else {
						startRipple();
					}
				}
				// Cleared after dispatch so the next frame no longer draws the handle snapped to a
				// target.
				overLeft = overRight = overTop = overBottom = false;
				break;
			default:
				// Other actions (such as cancel) count as a release but send no message and start
				// no ripple.
				synchronized (touchLock) {
					released = true;
				}
				overLeft = overRight = overTop = overBottom = false;
				break;
		}
		return true;
	}

	/**
	 * The Class AnimationThread.
	 */
	class AnimationThread extends Thread {

		/** The view. */
		private RadialDragView view;

		/** The ring progress per ms. */
		private float ringProgressPerMs;

		/** The alpha progress per ms. */
		private float alphaProgressPerMs;

		/** The ring radius per ms. */
		private float ringRadiusPerMs;

		/**
		 * Instantiates a new animation thread.
		 * 
		 * @param view
		 *            the view
		 * @param ringRadiusPerMs
		 *            the ring radius per ms
		 * @param ringProgressPerMs
		 *            the ring progress per ms
		 * @param alphaProgressPerMs
		 *            the alpha progress per ms
		 */
		AnimationThread(RadialDragView view, float ringRadiusPerMs, float ringProgressPerMs,
				float alphaProgressPerMs) {
			// Stores per-ms rates; the radius rate is subtracted from dp(20), and the progress
			// rates are multiplied by elapsed time.
			this.view = view;
			this.ringRadiusPerMs = ringRadiusPerMs;
			this.ringProgressPerMs = ringProgressPerMs;
			this.alphaProgressPerMs = alphaProgressPerMs;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// pressStart, ringRadius, ringProgress, alphaProgress and released belong to the
			// enclosing RadialDragView, while pressRunning and pressThread are reached through
			// view.
			super.run();

			long now;
			long elapsed;

			do {
				// Stops early when destroy clears pressRunning or the thread is interrupted.
				if (!view.pressRunning || interrupted()) {
					break;
				}
				now = System.currentTimeMillis();
				elapsed = now - pressStart;

				// From the press start: the radius shrinks from dp(20) to 0 while ring and alpha
				// progress go from 0 to 1.
				ringRadius = AppConfig.dp(20) - Math.min(elapsed, pressDuration) * ringRadiusPerMs;
				ringProgress = Math.min(elapsed, pressDuration) * ringProgressPerMs;
				alphaProgress = Math.min(elapsed, pressDuration) * alphaProgressPerMs;

				// postInvalidate is used because this runs off the UI thread.
				view.postInvalidate();
				try {
					sleep(pressFrameMs);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that sleep cleared, then releases the press
					// state before leaving.
					currentThread().interrupt();
					synchronized (touchLock) {
						view.pressRunning = false;
						view.pressThread = null;
					}
					return;
				}
			} while (elapsed < pressDuration);
			// Clearing pressThread lets the next ACTION_DOWN start a press. If the finger is
			// already up the ripple starts here, and startRipple's own guard stops a second ripple
			// if ACTION_UP already started one.
			synchronized (touchLock) {
				view.pressRunning = false;
				view.pressThread = null;
				if (released)
					view.startRipple();
			}
		}
	}
}
