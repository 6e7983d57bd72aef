/*
 * Shows draggable floating icons over other apps from a started Service, each built from the
 * extras of a start intent that set its images and its tap and long-press actions. onCreate adds
 * shared overlay windows: a full-screen layer that ignores touches and holds the drag targets, a
 * dimmed confirmation panel at the bottom, and a zero-size marker at the origin. onStartCommand
 * creates one FloatingWidget per nonzero id, stops any earlier widget with that id, and records
 * the new one in a static map. While a widget is dragged, its touch handler moves its window and
 * shows the dismiss target; on release it snaps the icon to the nearer side edge and saves the
 * position in shared preferences under its id. All animations and delayed hides or removals run on
 * one Handler, and onDestroy removes the shared overlays before it stops the remaining widgets.
 */
package br.com.belrenex.taxi.drivermachine;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.widget.ImageViewCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.AcionarPanicoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FloatingWidgetService extends Service
{
    /**
     * Extra keys read by onStartCommand. The id extra must be nonzero or the start request creates
     * nothing; the action extras carry FloatingWidgetActionEnum.getData() values, and the image
     * extras are drawable resource ids.
     */
    public static String INTENT_FLOATING_WIDGET_ID = "INTENT_FLOATING_WIDGET_ID";
    public static String INTENT_FLOATING_WIDGET_BACKGROUND = "INTENT_FLOATING_WIDGET_BACKGROUND";
    public static String INTENT_FLOATING_WIDGET_FOREGROUND = "INTENT_FLOATING_WIDGET_FOREGROUND";
    public static String INTENT_FLOATING_WIDGET_ON_CLICK_ACTION = "INTENT_FLOATING_WIDGET_ON_CLICK_ACTION";
    public static String INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION = "INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION";
    public static String INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION = "INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION";

    /**
     * Actions a widget can run on tap or long press, each carried through an intent as its int;
     * for example PANICO.getData() is 2 and get(2) gives PANICO back.
     */
    public static enum FloatingWidgetActionEnum
    {
        BRING_APP_TO_FOREGROUND(1),
        PANICO(2),
        TOAST_PANICO(3);

        private int id;
        FloatingWidgetActionEnum(int id)
        {
            this.id = id;
        }

        /**
         * Any int outside 1 to 3 returns null; the widget then stores a null action, no branch in
         * onClick or onCustomLongClick matches it, and the gesture does nothing.
         */
        public static FloatingWidgetActionEnum get(int id)
        {
            switch (id)
            {
                case 1: return BRING_APP_TO_FOREGROUND;
                case 2: return PANICO;
                case 3: return TOAST_PANICO;
            }
            return null;
        }

        public int getData()
        {
            return this.id;
        }
    }

    /**
     * One floating icon in its own overlay window. It is its own touch and click listener, so the
     * drag, tap and long-press logic below share the per-gesture fields declared here.
     */
    public class FloatingWidget implements View.OnTouchListener, View.OnClickListener
    {
        /**
         * When false, dragging never shows the dismiss target and a release over it cannot stop
         * the widget.
         */
        public boolean showDismissAction = true;
        public View view;
        public int id;
        /**
         * Stay null unless the start intent set them, in which case the matching gesture does
         * nothing.
         */
        FloatingWidgetActionEnum onClickAction;
        FloatingWidgetActionEnum onLongClickAction;

        /**
         * Raw screen coordinates of the previous move sample. They are reset to 0 on each
         * ACTION_DOWN, and 0 marks that no sample exists yet.
         */
        public float lastX;
        public float lastY;
        /**
         * Length of the finger's path since touch down, summed from the step between consecutive
         * move samples; it decides whether a gesture counts as a drag.
         */
        public float moveDistSum;
        /**
         * Difference between the icon's on-screen corner and the finger at touch down, added to
         * later raw coordinates so the icon keeps its place under the finger.
         */
        public float offsetX;
        public float offsetY;
        public boolean moving;
        /**
         * On-screen position of the icon at touch down, used to detect whether a move has actually
         * shifted it.
         */
        public int originalXPos;
        public int originalYPos;

        public ImageView imgBackground;
        public ImageView imgForeground;

        /**
         * Measured size of the icon layout, 0 until its first layout pass; until then the drag
         * threshold iconWidth / 2 is 0.
         */
        public int iconWidth;
        public int iconHeight;

        /**
         * Set once by doStop and never cleared; afterwards touches, moves and the
         * bring-to-foreground action are ignored while the shrink runs and the window is removed.
         */
        boolean isStoping = false;

        /**
         * didStartClick is set on touch down and cleared by whichever of onClick or
         * onCustomLongClick runs first, so one press runs at most one action; last_click_id tags
         * each press for the delayed long-press check.
         */
        boolean didStartClick = false;
        int last_click_id = 0;

        /**
         * Builds the overlay window, adds it hidden at the saved or default position, and only
         * shows it after the first layout pass has measured the icon and the position has been
         * clamped to the screen.
         */
        public FloatingWidget(Context context, int id)
        {
            this.id = id;

            Display display = wm.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);

            // statusBarHeight is a field of the service shared by all widgets; it stays 0 when the
            // platform dimension is not found.
            statusBarHeight = 0;
            int resourceId = FloatingWidgetService.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBarHeight = FloatingWidgetService.this.getResources().getDimensionPixelSize(resourceId);

            // Below Android O the window uses TYPE_PHONE; from O on it uses
            // TYPE_APPLICATION_OVERLAY, the type those versions require for app overlays.
            int OVERLAY_TYPE = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ?
                    WindowManager.LayoutParams.TYPE_PHONE :
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            LayoutInflater inflater = LayoutInflater.from(context);
            View floating_widget = inflater.inflate(R.layout.floating_widget, null);
            floating_widget.setOnTouchListener(this);
            floating_widget.setOnClickListener(this);

            // The window never takes key focus and lets touches outside its bounds reach the
            // windows below, so only the icon itself captures input; FLAG_LAYOUT_NO_LIMITS lets it
            // be placed partly off screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, OVERLAY_TYPE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;

            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            // Without a saved value the icon starts at x = screen width and y = a quarter of the
            // height; on a 1080 x 1920 screen that is (1080, 480), and x is pulled back once the
            // icon is measured.
            params.x = sharedPreferences.getInt(String.format(FLOATING_WIDGET_POSITION_X, id), size.x);
            params.y = sharedPreferences.getInt(String.format(FLOATING_WIDGET_POSITION_Y, id), (int) (size.y * 0.25f));

            floating_widget.setLayoutParams(params);
            // Kept invisible so the icon does not appear at an unclamped position before
            // onGlobalLayout has measured it.
            floating_widget.setVisibility(View.INVISIBLE);
            wm.addView(floating_widget, params);

            this.imgBackground = (ImageView) floating_widget.findViewById(R.id.imgBackground);
            this.imgForeground = (ImageView) floating_widget.findViewById(R.id.imgForeground);

            final RelativeLayout layout = (RelativeLayout) floating_widget.findViewById(R.id.layout);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removing the listener first makes the clamp and the grow-in run only once,
                    // not on every later layout pass.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    iconHeight = layout.getMeasuredHeight();
                    iconWidth = layout.getMeasuredWidth();

                    // mWidth and mHeight are service fields shared by all widgets, so each
                    // widget's layout pass overwrites them. With a 1080 x 1920 screen and a 150 x
                    // 150 icon, mWidth = 930 and mHeight = 1770.
                    mWidth = size.x - iconHeight;
                    mHeight = size.y - iconWidth;

                    WindowManager.LayoutParams params = (WindowManager.LayoutParams)floating_widget.getLayoutParams();
                    // Keeps the icon fully on screen horizontally; in the example the default x of
                    // 1080 becomes 930, flush with the right edge.
                    if (params.x >= mWidth) {
                        params.x = mWidth;
                    } else if (params.x < 0) {
                        params.x = 0;
                    }
                    // A saved y above the top or below mHeight is not clamped but reset to the
                    // default of a quarter of the screen height.
                    if (params.y < 0 || params.y > mHeight) {
                        params.y = (int) (size.y * 0.25f);
                    }
                    wm.updateViewLayout(floating_widget, params);

                    floating_widget.setVisibility(View.VISIBLE);
                    // Grows the icon from scale 0 to 1 now that it sits at its final position.
                    showViewResizing(floating_widget,true);
                }
            });
            this.view = floating_widget;
        }

        // parar esse floating widget
        public void doStop()
        {
            // Stops without the dismissed flag; used after the bring-to-foreground action, when
            // the same id is started again and when the service is destroyed.
            doStop(false);
        }

        // parar esse floating widget
        public void doStop(final boolean dismissed)
        {
            // Later calls return at once, so a widget is removed from the map and from the window
            // manager only once even if several paths stop it.
            if(isStoping) return;

            isStoping = true;

            // remover da lista
            floatingWidgets.remove(this.id);
            // The id leaves the map at once, so getInstanceFromId no longer finds it, while the
            // window lingers for the shrink animation.
            showViewResizing(this.view, false);

            final FloatingWidget thisObj = this;
            // The window is removed only after RESIZING_ANIMATION_DURATION, the same length as the
            // shrink, so the animation can finish first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wm.removeView(thisObj.view);
                }
            }, RESIZING_ANIMATION_DURATION);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning false while stopping leaves the event unconsumed, so no drag or long press
            // starts on a widget that is being removed.
            if(this.isStoping)
                return false;

            event.getActionIndex();
            // Touch down: records the icon position and finger offset, resets the drag counters,
            // shrinks the icon and schedules the long-press check.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                float xPos = event.getRawX();
                float yPos = event.getRawY();

                moving = false;
                didStartClick = true;

                int location[] = new int[2];
                view.getLocationOnScreen(location);

                originalXPos = location[0];
                originalYPos = location[1];

                // Example: icon at (930, 480) and finger at (980, 520) give an offset of (-50,
                // -40); a later finger at (700, 900) places the icon at (650, 860).
                offsetX = originalXPos - xPos;
                offsetY = originalYPos - yPos;

                // Zero marks that no move sample exists yet, so the first ACTION_MOVE adds nothing
                // to moveDistSum.
                lastX = 0;
                lastY = 0;
                moveDistSum = 0;

                animateClick(true);

                // Each touch down increments the counter, so a delayed check from an earlier press
                // finds a newer id and does nothing.
                int click_id = ++last_click_id;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The check runs CUSTOM_LONG_CLICK_DELAY after touch down even if the
                        // finger was lifted; onCustomLongClick then ignores it when onClick has
                        // already cleared didStartClick or the finger moved too far.
                        if(click_id == last_click_id) {
                            onCustomLongClick();
                        }
                    }

                }, CUSTOM_LONG_CLICK_DELAY);
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                int location[] = new int[2];
                // topLeftView is a zero-size overlay at window position (0, 0); its on-screen
                // location is the offset between screen and window coordinates, subtracted below
                // before the icon is placed.
                topLeftView.getLocationOnScreen(location);

                float mx = event.getRawX();
                float my = event.getRawY();

                // Adds the straight distance between consecutive samples; with a 150-pixel icon
                // the drag starts once the path reaches 75 pixels.
                if (lastX > 0 && lastY > 0)
                {
                    moveDistSum += Math.hypot(Math.abs(mx - lastX), Math.abs(my - lastY));
                }

                lastX = mx;
                lastY = my;

                // Below the threshold the event is left unconsumed and the icon stays still, so a
                // small wobble still counts as a tap or long press.
                if (moveDistSum < iconWidth / 2)
                {
                    return false;
                }

                int xPos = (int) (offsetX + event.getRawX());
                int yPos = (int) (offsetY + event.getRawY());

                // Ignores moves that would not shift the icon by at least a pixel, unless a drag
                // is already in progress.
                if (Math.abs(xPos - originalXPos) < 1 && Math.abs(yPos - originalYPos) < 1 && !moving)
                {
                    return false;
                }

                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                // Window coordinates are the screen position minus the origin offset measured from
                // topLeftView.
                params.x = xPos - location[0];
                params.y = yPos - location[1];
                wm.updateViewLayout(view, params);

                moving = true;

                // The icon hovers over the dismiss target when its bottom edge passes the target's
                // top, both in window coordinates; the same test on release decides whether the
                // widget is stopped.
                if(showDismissAction && params.y + iconHeight > layDismiss.getY() + imgDismiss.getY() - statusBarHeight)
                {
                    onHoverAction(imgDismiss, ColorStateList.valueOf(Color.RED), true);
                }
                else
                {
                    onHoverAction(imgDismiss, null, false);
                }

                // showingActions is shared by all widgets; the first move of a drag fades in the
                // dismiss layer, and the flag is cleared again on release or cancel.
                if(!showingActions)
                {
                    showingActions = true;

                    if(showDismissAction)
                    {
                        // The dismiss image is hidden until the layer has faded in, then slides up
                        // after RESIZING_ANIMATION_DURATION.
                        imgDismiss.setVisibility(View.INVISIBLE);
                        showViewFading(layDismiss, true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgDismiss.setVisibility(View.VISIBLE);
                                imgDismiss.startAnimation(slide_up_animation);
                            }
                        }, RESIZING_ANIMATION_DURATION);
                    }
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Release restores the icon size and hides the target layers whether or not a drag
                // took place.
                animateClick(false);

                showViewFading(layPanico, false);

                showViewFading(layDismiss, false);

                showingActions = false;

                // Without a drag the event is left unconsumed, so the view's own click handling
                // can still call onClick.
                if (moving)
                {
                    final int posAtualX = (int) (offsetX + event.getRawX());
                    // The y to save and animate from has statusBarHeight removed.
                    final int posAtualY = (int) (offsetY + event.getRawY()) - statusBarHeight;
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                    SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

                    // A release over the dismiss target stops the widget and returns without
                    // saving a position or snapping.
                    if (showDismissAction && params.y + iconHeight > layDismiss.getY() + imgDismiss.getY() - statusBarHeight)
                    {
                        doStop(true);
                        return true;
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The icon snaps to the nearer side: with mWidth 930, a release at x 400 is
                    // left of 465 and saves 0, while a release at x 600 saves 930.
                    if(posAtualX < mWidth/2) {
                        editor.putInt(String.format(FLOATING_WIDGET_POSITION_X, this.id), 0);
                    }
                    else {
                        editor.putInt(String.format(FLOATING_WIDGET_POSITION_X, this.id), mWidth);
                    }

                    editor.putInt(String.format(FLOATING_WIDGET_POSITION_Y, this.id), posAtualY);
                    // commit writes the preferences synchronously, so a widget with the same id
                    // created next reads the new position.
                    editor.commit();

                    // Only the animated fraction is used, so the 0 to 300 value range does not
                    // affect the motion.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                            // Distance to the chosen edge: in the example a release at x 400 gives
                            // fx = -400, and at interpolation 0.5 the icon is at x 200.
                            int fx = (posAtualX < mWidth/2) ? 0 - posAtualX : mWidth - posAtualX;
                            // sem destino fixo em y: mantém a posição dentro dos limites da tela
                            int finalY = -1;
                            // fy is recomputed on each frame from the window's current y, which
                            // the previous frame wrote, clamped between 0 and mHeight -
                            // statusBarHeight.
                            int fy = (finalY >= 0) ?
                                    (finalY - posAtualY) :
                                    (Math.min(mHeight - statusBarHeight, Math.max(params.y, 0)) - posAtualY);
                            params.x = (int) (posAtualX + fx * interpolator.getInterpolation(animation.getAnimatedFraction()));
                            params.y = (int) (posAtualY + fy * interpolator.getInterpolation(animation.getAnimatedFraction()));
                            // Once the widget is stopping, frames stop updating a window that may
                            // already have been removed.
                            if(!isStoping)
                                wm.updateViewLayout(view, params);
                        }
                    });
                    valueAnimator.setDuration(DRAG_ANIMATION_DURATION_MILLIS);
                    // A failure to start the snap animation is reported to Crashlytics with the
                    // two flags instead of ending the touch handling, and the icon simply stays
                    // where it was dropped.
                    try
                    {
                        valueAnimator.start();
                    }
                    catch (Throwable e)
                    {
                        Crashlytics.setBool("isStoping", isStoping);
                        Crashlytics.setBool("showingActions", showingActions);
                        Crashlytics.logException(e);
                    }

                    // Consuming the release of a drag keeps onClick from firing for it.
                    return true;
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // A cancelled gesture undoes the visual state of a press but saves nothing and
                // runs no action.
                animateClick(false);

                showViewFading(layPanico, false);

                showViewFading(layDismiss, false);

                showingActions = false;
            }
            return false;
        }

        @Override
        public void onClick(View v)
        {
            // Runs only for a press that began with touch down and has not yet run an action, then
            // clears the flag so the pending long-press check does nothing.
            if(!didStartClick) return;

            if(onClickAction == FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND)
            {
                actionBringToForeground();
            }
            else if(onClickAction == FloatingWidgetActionEnum.PANICO)
            {
                actionPanico();
            }
            else if(onClickAction == FloatingWidgetActionEnum.TOAST_PANICO)
            {
                actionShowPanicoToast();
            }

            didStartClick = false;
        }

        public void onCustomLongClick()
        {
            // Skips presses already handled by onClick and presses that turned into a drag.
            if(!didStartClick) return;

            if (moveDistSum >= iconWidth / 2)
                return;

            boolean result = false;

            if(onLongClickAction == FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND)
            {
                result = actionBringToForeground();
            }
            else if(onLongClickAction == FloatingWidgetActionEnum.PANICO)
            {
                result = actionPanico();
            }
            else if(onLongClickAction == FloatingWidgetActionEnum.TOAST_PANICO)
            {
                result = actionShowPanicoToast();
            }

            // Vibrates only when the action reports it ran; actionBringToForeground reports false
            // for a stopping widget.
            if(result)
            {
                ManagerUtil.vibrate(FloatingWidgetService.this, 300);
            }

            didStartClick = false;
        }

        /**
         * Takes a drawable resource id, as carried by the INTENT_FLOATING_WIDGET_FOREGROUND extra.
         */
        public void setForeground(int resId)
        {
            this.imgForeground.setImageResource(resId);
        }

        /**
         * Takes a drawable resource id, as carried by the INTENT_FLOATING_WIDGET_BACKGROUND extra.
         */
        public void setBackground(int resId)
        {
            this.imgBackground.setImageResource(resId);
        }

        public void setOnClickAction(FloatingWidgetActionEnum action)
        {
            this.onClickAction = action;
        }

        public void setOnLongClickAction(FloatingWidgetActionEnum action)
        {
            this.onLongClickAction = action;
        }

        // private

        private void animateClick(final boolean touchDown)
        {
            // On touch down, scales the icon from 1 to 1 - CLICK_RESIZING_PERCENTAGE (0.8) over
            // RESIZING_ANIMATION_DURATION.
            if(this.view == null) return;

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // When touchDown is false every frame sets 1.0, so a release restores full
                    // size at once instead of growing back.
                    float scaleFactor = 1.0f;
                    if (touchDown)
                        scaleFactor -= CLICK_RESIZING_PERCENTAGE * animation.getAnimatedFraction();

                    if(view != null) {
                        view.setScaleX(scaleFactor);
                        view.setScaleY(scaleFactor);
                    }
                }
            });
            valueAnimator.setDuration(RESIZING_ANIMATION_DURATION);
            valueAnimator.start();
        }

        private boolean actionBringToForeground()
        {
            // A stopping widget neither shrinks nor launches anything, and the false result
            // suppresses the long-press vibration.
            if(isStoping) return false;

            // Shrinks the icon first; the launch waits the same duration so the shrink is visible.
            showViewResizing(view, false);

            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent notificationIntent = new Intent(FloatingWidgetService.this, MainTaxistaActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    // Sends a PendingIntent for MainTaxistaActivity from the service context; if
                    // sending fails the trace is printed and the widget is still stopped below.
                    PendingIntent intent = PendingIntent.getActivity(FloatingWidgetService.this, 0, notificationIntent, 0);
                    try
                    {
                        intent.send();
                    } catch (PendingIntent.CanceledException e)
                    {
                        e.printStackTrace();
                    }

                    // The widget stops itself after bringing the app forward.
                    doStop();
                }

            }, RESIZING_ANIMATION_DURATION);

            return true;
        }

        private boolean actionPanico()
        {
            // Only shows the confirmation panel; the request is built and sent when the OK button
            // calls this callback.
            showAlertaPanico(new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resultado) {
                    ICallback callback = new ICallback() {
                        @Override
                        public void callback(String mensagem, Serializable resultado) {
                            // A warning is shown when the service returns no result or a result
                            // that is not a success, and only if it also returned a non-empty
                            // message.
                            boolean avisar = resultado == null || !((AcionarPanicoService.AcionarPanicoObj)resultado).isSuccess();
                            if (avisar && !Util.ehVazio(mensagem)) {
                                Util.showMessageAviso(FloatingWidgetService.this, mensagem);
                            }
                        }
                    };

                    AcionarPanicoService panicoService = new AcionarPanicoService(FloatingWidgetService.this, callback);
                    AcionarPanicoService.AcionarPanicoObj panico = new AcionarPanicoService.AcionarPanicoObj();

                    // Latitude and longitude come from the retriever's current GPS data at the
                    // moment OK is pressed, not when the panel opened.
                    GPSDataObj gpsData = LocationGooglePlayRetriever.getInstance(FloatingWidgetService.this).getCurrentGPSData();
                    panico.setLat(gpsData.getLatitude());
                    panico.setLng(gpsData.getLongitude());

                    TaxiSetupObj taxi = TaxiSetupObj.carregar(FloatingWidgetService.this);
                    panico.setTaxista_id(taxi.getTaxistaID());

                    panicoService.enviar(panico);
                }
            });

            // Returns true as soon as the panel is shown, so a long press vibrates whether or not
            // the request is later confirmed.
            return true;
        }

        private boolean actionShowPanicoToast()
        {
            // Short toast shown instead of the action, telling the user to hold the icon until it
            // vibrates.
            Toast.makeText(FloatingWidgetService.this, "Pressione por 2 segundos até o dispositivo vibrar para acionar o pânico.", Toast.LENGTH_SHORT).show();
            return true;
        }

        public void setShowDismissAction(boolean show) {
            this.showDismissAction = show;
        }
    }

    /**
     * Loaded once in onCreate and read only to choose the initial visibility of layPanico.
     */
    ConfiguracaoTaxistaSetupObj configObj;
    private WindowManager wm;

    /**
     * Formatted with the widget id, so each id has its own saved position; id 7 uses
     * FLOATING_WIDGET_7_POSITION_X.
     */
    private String FLOATING_WIDGET_POSITION_X = "FLOATING_WIDGET_%1$d_POSITION_X";
    private String FLOATING_WIDGET_POSITION_Y = "FLOATING_WIDGET_%1$d_POSITION_Y";

    /**
     * Static map from widget id to widget, created in onCreate and set to null in onDestroy;
     * doStop removes entries and onStartCommand adds them.
     */
    private static HashMap<Integer, FloatingWidget> floatingWidgets;
    /**
     * Lets other code find a running widget by id without a reference to the service; returns null
     * before onCreate, after onDestroy or for an unknown id.
     */
    public static FloatingWidget getInstanceFromId(int id)
    {
        if(floatingWidgets != null && floatingWidgets.containsKey(id))
        {
            return floatingWidgets.get(id);
        }

        return null;
    }

    /**
     * Milliseconds from touch down to the long-press check.
     */
    public int CUSTOM_LONG_CLICK_DELAY = 1500;

    private AccelerateDecelerateInterpolator interpolator;
    private Animation slide_down_animation;
    private Animation slide_up_animation;
    private Animation exit_down_animation;

    /**
     * Shared overlays created once in onCreate: topLeftView is the zero-size origin marker,
     * actionsView the full-screen layer that holds layDismiss and layPanico.
     */
    private View topLeftView;
    private View actionsView;
    private View layDismiss;
    private View layPanico;

    private ImageView imgDismiss;
    private ImageView imgPanico;

    /**
     * Shared by all widgets; true while a drag is showing the target layers, so they fade in only
     * once per drag.
     */
    boolean showingActions = false;

    /**
     * Created in onCreate on the service's main thread; every delayed hide, removal and launch in
     * the file is posted here.
     */
    private Handler handler;

    /**
     * All durations are in milliseconds.
     */
    private int DRAG_ANIMATION_DURATION_MILLIS = 300;
    private float CLICK_RESIZING_PERCENTAGE = 0.2f;
    private int RESIZING_ANIMATION_DURATION = 100;
    private int SLIDING_ANIMATION_DURATION = 300;

    /**
     * Right-most x and bottom-most y for an icon, written by each widget's first layout pass and
     * shared by all widgets.
     */
    int mWidth;
    int mHeight;
    int statusBarHeight;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent gives id 0, which takes the early return below.
        int floatingWidgetId = 0;
        if(intent != null)
        {
            floatingWidgetId = intent.getIntExtra(INTENT_FLOATING_WIDGET_ID, 0);
        }

        if(floatingWidgetId == 0)
        {
            return super.onStartCommand(intent, flags, startId);
        }

        FloatingWidget floatingWidget;
        // A widget already running under this id is stopped first, which also removes it from the
        // map before the new one is stored.
        if(floatingWidgets.containsKey(floatingWidgetId))
        {
            floatingWidget = floatingWidgets.get(floatingWidgetId);
            if(floatingWidget != null)
            {
                floatingWidget.doStop();
            }
        }

        // Extras that are absent leave the widget defaults: no images set, null actions and the
        // dismiss target enabled.
        floatingWidget = new FloatingWidget(this, floatingWidgetId);
        if(intent.hasExtra(INTENT_FLOATING_WIDGET_BACKGROUND))
        {
            floatingWidget.setBackground(intent.getIntExtra(INTENT_FLOATING_WIDGET_BACKGROUND, 0));
        }

        if(intent.hasExtra(INTENT_FLOATING_WIDGET_FOREGROUND))
        {
            floatingWidget.setForeground(intent.getIntExtra(INTENT_FLOATING_WIDGET_FOREGROUND, 0));
        }

        if(intent.hasExtra(INTENT_FLOATING_WIDGET_ON_CLICK_ACTION))
        {
            floatingWidget.setOnClickAction(FloatingWidgetActionEnum.get(intent.getIntExtra(INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, 0)));
        }

        if(intent.hasExtra(INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION))
        {
            floatingWidget.setOnLongClickAction(FloatingWidgetActionEnum.get(intent.getIntExtra(INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, 0)));
        }

        if(intent.hasExtra(INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION))
        {
            // Defaults to true if the extra is present but not a boolean.
            floatingWidget.setShowDismissAction(intent.getBooleanExtra(INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION, Boolean.TRUE));
        }

        // Stored under the id so getInstanceFromId and a later start with the same id can find it.
        floatingWidgets.put(floatingWidgetId, floatingWidget);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Recomputes the shared status bar height, which the FloatingWidget constructor also
        // writes.
        statusBarHeight = 0;
        int resourceId = FloatingWidgetService.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = FloatingWidgetService.this.getResources().getDimensionPixelSize(resourceId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the map and wm exist when widgets are
        // built.
        floatingWidgets = new HashMap<>();

        this.configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        this.interpolator = new AccelerateDecelerateInterpolator();
        this.slide_down_animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);
        this.slide_down_animation.setInterpolator(interpolator);
        this.slide_down_animation.setDuration(SLIDING_ANIMATION_DURATION);
        this.exit_down_animation= AnimationUtils.loadAnimation(this, R.anim.anim_slide_exit_down);
        this.exit_down_animation.setInterpolator(interpolator);
        this.exit_down_animation.setDuration(SLIDING_ANIMATION_DURATION);
        this.slide_up_animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
        this.slide_up_animation.setInterpolator(interpolator);
        this.slide_up_animation.setDuration(SLIDING_ANIMATION_DURATION);

        // The Handler binds to the looper of the thread running onCreate.
        this.handler = new Handler();

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final int OVERLAY_TYPE;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        else
            OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Full-screen layer that is never touchable or focusable, so touches pass through to apps
        // below while it shows the drag targets; its target layouts start hidden.
        if(actionsView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            actionsView = inflater.inflate(R.layout.floating_widget_actions, null);

            layDismiss = actionsView.findViewById(R.id.layDismiss);
            imgDismiss = (ImageView) actionsView.findViewById(R.id.imgDismiss);

            layPanico = actionsView.findViewById(R.id.layPanico);
            imgPanico = (ImageView) actionsView.findViewById(R.id.imgPanico);
            if(configObj.getExibe_botao_panico())
            {
                layPanico.setVisibility(View.GONE);
            }
            else
            {
                layPanico.setVisibility(View.INVISIBLE);
            }

            // The dismiss layout stays hidden until a drag begins.
            layDismiss.setVisibility(View.INVISIBLE);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    OVERLAY_TYPE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            actionsView.setLayoutParams(params);
            wm.addView(actionsView, params);
        }

        if(alertaView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            alertaView = inflater.inflate(R.layout.confirmacao_panico, null);

            layAlertaPanico = alertaView.findViewById(R.id.layAlertaPanico);
            txtAlertaPanico = (TextView) alertaView.findViewById(R.id.txtAlertaPanico);

            btnOkPanico = (Button)alertaView.findViewById(R.id.btnOkPanico);
            btnCancelarPanico = (Button)alertaView.findViewById(R.id.btnCancelarPanico);

            alertaView.setVisibility(View.GONE);
            // The confirmation panel can take key focus, so this listener can close it on the back
            // key while it is visible.
            alertaView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK && alertaView.getVisibility() == View.VISIBLE)
                    {
                        hideAlertaPanico();
                        return true;
                    }
                    return false;
                }
            });

            btnCancelarPanico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlertaPanico();
                }
            });

            // Sized to the content and placed at the bottom, dimming everything behind it by half
            // while visible; it starts GONE and only showAlertaPanico makes it visible.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    OVERLAY_TYPE,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            params.dimAmount = 0.5f;
            params.gravity = Gravity.BOTTOM;

            wm.addView(alertaView, params);
        }

        if(topLeftView == null)
        {
            WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    OVERLAY_TYPE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // A zero-size window at (0, 0) whose on-screen location gives the offset drag moves
            // subtract to turn screen coordinates into window coordinates.
            topLeftView = new View(this);
            topLeftParams.gravity = Gravity.LEFT | Gravity.TOP;
            topLeftParams.x = 0;
            topLeftParams.y = 0;
            topLeftParams.width = 0;
            topLeftParams.height = 0;
            wm.addView(topLeftView, topLeftParams);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the three shared overlays and clears their fields, so a later onCreate builds
        // them again.
        wm.removeView(topLeftView);
        wm.removeView(actionsView);
        wm.removeView(alertaView);
        topLeftView = null;
        actionsView = null;
        alertaView = null;

        if(floatingWidgets != null)
        {
            // doStop remove o widget do mapa, por isso percorre uma cópia
            for(FloatingWidget fw : new ArrayList<>(floatingWidgets.values()))
            {
                // Each widget shrinks and is removed after the usual delay; the map is then set to
                // null, and getInstanceFromId returns null from then on.
                fw.doStop();
            }

            floatingWidgets = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started with an intent, not bound.
        return null;
    }

    /**
     * Sets the tint of the dismiss image and vibrates briefly when entering hover.
     */
    private void onHoverAction(ImageView img, ColorStateList colorStateList, boolean vibrate)
    {
        // The check compares the stored tint object by reference, so clearing an already cleared
        // tint returns before vibrating.
        if(ImageViewCompat.getImageTintList(img) == colorStateList) return;

        ImageViewCompat.setImageTintList(img, colorStateList);

        if(vibrate)
        {
            ManagerUtil.vibrate(this, 100);
        }
    }

    private TextView txtAlertaPanico;
    private Button btnOkPanico;
    private Button btnCancelarPanico;
    private View alertaView;
    private View layAlertaPanico;
    /**
     * Slides the confirmation panel in and re-enables both buttons, which hideAlertaPanico left
     * disabled.
     */
    private void showAlertaPanico(final ICallback callbackOk)
    {
        this.alertaView.setVisibility(View.VISIBLE);

        this.layAlertaPanico.startAnimation(slide_up_animation);

        this.btnOkPanico.setEnabled(true);
        this.btnCancelarPanico.setEnabled(true);

        // The OK listener is replaced on each call, so only the latest callback runs.
        this.btnOkPanico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the panel is hidden.
                callbackOk.callback(null, null);
                hideAlertaPanico();
            }
        });
    }

    private void hideAlertaPanico()
    {
        // The panel slides out first and is set GONE only after SLIDING_ANIMATION_DURATION.
        this.layAlertaPanico.startAnimation(exit_down_animation);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertaView.setVisibility(View.GONE);
            }
        }, SLIDING_ANIMATION_DURATION);

        // Both buttons are disabled at once, so taps during the exit animation cannot run the
        // callback or close the panel twice.
        this.btnCancelarPanico.setEnabled(false);
        this.btnOkPanico.setEnabled(false);
    }

    private void showViewResizing(final View view, final boolean show)
    {
        // Scales the view linearly from 0 to 1 when showing or 1 to 0 when hiding over
        // RESIZING_ANIMATION_DURATION; only the animated fraction is used.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleFactor = show
                        ? animation.getAnimatedFraction()
                        : 1 - animation.getAnimatedFraction();

                if(view != null) {
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        });
        valueAnimator.setDuration(RESIZING_ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * Fades a view with the shared interpolator over RESIZING_ANIMATION_DURATION: showing makes it
     * visible, then animates alpha from 0 to 1, and hiding animates alpha from 1 to 0.
     */
    public void showViewFading(final View view, final boolean show)
    {
        if(show)
        {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);
        }
        else
        {
            // The view is set invisible when the fade-out ends, and alpha goes back to 1 so the
            // next show starts from a known state.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(view == null) return;

                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(1.0f);
                }
            }, RESIZING_ANIMATION_DURATION);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(view == null) return;

                // The interpolated fraction gives the fade an ease-in, ease-out curve; hiding uses
                // 1 minus it, so alpha falls from 1 to 0.
                float alpha = interpolator.getInterpolation(animation.getAnimatedFraction());
                if (!show)
                    alpha = 1 - alpha;

                view.setAlpha(alpha);
            }
        });
        valueAnimator.setDuration(RESIZING_ANIMATION_DURATION);
        valueAnimator.start();
    }
}
