/*
 * Draggable floating button that snaps to the nearer side edge when released, opens the game
 * center on tap, and switches to an edge-specific collapsed animation after three idle seconds.
 * Touch events move the window through setPos. On release, pullBack animates x to the edge, and
 * its end calls collapse, which stamps dropTime and schedules collapseAnim. display toggles
 * visibility with zoom animations. The touch listener, click listener and collapse timer share
 * isDraging and the anim field, so a touch or a new collapse first cancels any running collapsed
 * animation.
 */
package com.pt.sdk.app.main.floater;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIHandler;
import com.pt.sdk.lib.utils.Utils;
import com.pt.sdk.lib.utils.widget.FloatView;

public class FloatButton extends FloatView {
	private static final String TAG = "FloatButton";

	/**
	 * Time of the last collapse() call, in milliseconds. It is static, so every FloatButton
	 * instance shares it, and collapseAnim compares against it so that only the latest scheduled
	 * collapse can run.
	 */
	private static long dropTime = 0;

	private ImageView el_float_view;
	/**
	 * Current collapsed animation, assigned only by collapseAnim. The click listener and collapse
	 * cancel and reset it.
	 */
	private Animation anim;

	/**
	 * Set by the first ACTION_MOVE and cleared on release; collapseAnim returns early while it is
	 * true.
	 */
	private boolean isDraging = false;

	@Override
	public void onCreate() {
		Logger.d(TAG, "init float view");

		setContentView(R.layout.sdk_float_btn, false);

		el_float_view = (ImageView) findViewById(R.id.el_float_view);

		// Starts at the left edge (x 0), vertically at half the screen height minus 24dp; repaint
		// restores this same position.
		setPos(0, Utils.SCREEN_HEIGHT / 2 - Utils.dp2px(24));

		el_float_view.setOnTouchListener(new View.OnTouchListener() {
			// Kept across events: x and y are the touch point inside the view at ACTION_DOWN, and
			// mx and my are the computed window position.
			private int mx;
			private int my;
			private float x;
			private float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clears any fill-after collapsed animation so the button appears normal while
					// touched.
					resetAnim();

					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					isDraging = true;

					// Subtracting the grab offset keeps the finger on the same point of the
					// button; Y also drops Utils.STATUS_HEIGHT.
					mx = (int) (event.getRawX() - x);
					my = (int) (event.getRawY() - Utils.STATUS_HEIGHT - y);

					// Clamps Y to 0 through SCREEN_HEIGHT minus the view height; for example, 1920
					// and 120 give an upper limit of 1800.
					if (my < 0) {
						my = 0;
					} else if (my > Utils.SCREEN_HEIGHT - v.getHeight()) {
						my = Utils.SCREEN_HEIGHT - v.getHeight();
					}

					setPos(mx, my);
					break;
				case MotionEvent.ACTION_UP:
					if (isDraging) {
						mx = (int) (event.getRawX() - x);
						my = (int) (event.getRawY() - Utils.STATUS_HEIGHT - y);

						// Snaps to the nearer side: with width 1080 and view 120 the threshold is
						// 480, so mx 500 goes to 960 and mx 300 goes to 0.
						if (mx > (Utils.SCREEN_WIDTH - v.getWidth()) / 2) {
							mx = Utils.SCREEN_WIDTH - v.getWidth();
						} else {
							mx = 0;
						}

						if (my < 250) {
							my = 250;
						} else if (my > Utils.SCREEN_HEIGHT - 250 - v.getHeight()) {
							my = Utils.SCREEN_HEIGHT - 250 - v.getHeight();
						}

						isDraging = false;
						// Animates from the current window x, not the finger position, to the
						// snapped edge; Y stays where the last move left it.
						pullBack(getLayoutParams().x, mx);
						// A drag ends as a cancel, so the ImageView takes it for no tap.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
					break;
				default:
					break;
				}
				// Returning false lets the ImageView's own touch handling run, so taps still reach
				// the click listener; a drag reaches it as a cancel.
				return false;
			}
		});

		el_float_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG, "float button click");

				if (anim != null) {
					anim.cancel();
					anim.reset();
				}

				SDKProxy.getInstance().openGameCenter();
			}
		});
	}

	@Override
	public void init() {
		// 自定义初始化
	}

	@Override
	public void display(boolean show) {
		// Acts only on an actual change; the flag is set before posting so displayAnim reads the
		// new state.
		if (isShow() != show) {
			setShow(show);

			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					displayAnim();
				}
			});
		}
	}

	private void displayAnim() {
		Animation anim = null;
		if (isShow()) {
			// The window is attached before the zoom-in; zoom-out skips this because it ends in
			// destroy.
			attach();
			anim = AnimationUtils.loadAnimation(AppContextHelper.context(), AppContextHelper.getContextIdentifier("sdk_zoom_in", "anim"));
		} else {
			anim = AnimationUtils.loadAnimation(AppContextHelper.context(), AppContextHelper.getContextIdentifier("sdk_zoom_out", "anim"));
		}

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isShow()) {
					// destroy is posted to the view's queue rather than called inside the
					// animation callback.
					el_float_view.post(new Runnable() {
						@Override
						public void run() {
							destroy();
						}
					});
				} else {
					// After zoom-in finishes, the idle countdown starts just as it does after a
					// drag.
					collapse();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				Logger.d(TAG, "onAnimationStart");
			}
		});
		anim.setFillAfter(true);
		el_float_view.startAnimation(anim);
	}

	@Override
	public void repaint() {
		setPos(0, Utils.SCREEN_HEIGHT / 2 - Utils.dp2px(24));
	}

	private void pullBack(int x, int toX) {
		// Only x is animated, over 300 ms with acceleration; each frame reuses the current layout
		// y.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(x, toX);
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int x = (Integer) animation.getAnimatedValue();
				setPos(x, getLayoutParams().y);
			}

		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				collapse();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		valueAnimator.start();
	}

	private void collapse() {
		dropTime = System.currentTimeMillis();
		if (anim != null) {
			anim.cancel();
			anim.reset();
		}

		// Each call schedules a new runnable and earlier ones stay queued, but they find a newer
		// dropTime and return.
		UIHandler.postDelay(new Runnable() {
			@Override
			public void run() {
				collapseAnim();
			}
		}, 3000);
	}

	private void collapseAnim() {
		if (isDraging) {
			return;
		}

		long now = System.currentTimeMillis();
		// Example: collapse runs at t=0 and again at t=1000. The first runnable fires at 3000,
		// sees 2000 elapsed and returns; the second fires at 4000, sees 3000 and runs.
		if (now - dropTime < 3000) {
			return;
		}

		if (anim != null) {
			anim.cancel();
			anim.reset();
		}

		// animation resource depends on which screen edge the button sits at
		if (getLayoutParams().x == 0) {
			// x equals 0 only at the left edge; every other x, including the right edge, takes the
			// second resource.
			anim = AnimationUtils.loadAnimation(AppContextHelper.context(), 2030239744);
		} else {
			anim = AnimationUtils.loadAnimation(AppContextHelper.context(), 2030239745);
		}

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		anim.setFillAfter(true);
		el_float_view.startAnimation(anim);
	}

	private void expand() {

	}

	private void resetAnim() {
		// Cancels whatever animation is on the view, not just anim, then clears it and redraws.
		if (el_float_view.getAnimation() != null) {
			el_float_view.getAnimation().cancel();
			el_float_view.getAnimation().reset();
		}
		el_float_view.clearAnimation();
		el_float_view.invalidate();
	}
}
