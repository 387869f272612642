/*
 * A custom view group, inflated from the welcome layout, that shows a logo and the login and
 * register buttons. Once layout has run, the logo fades in and rises by half its height to a point
 * set as a percentage of its parent's height. Button clicks go to the listener.
 * animateLogoToPosition stores the screen positions, scale and margin it used in fields, and
 * animateLogoToOriginalPosition reads them back to play the reverse, so it does nothing until a
 * forward call has run.
 */
package com.valberex.architecture.activity.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The only constructor takes a listener as well as a context, which the view-constructor lint
 * check flags.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.activity_welcome)
class WelcomeActivityView extends BaseView {

    /**
     * Shared by hideButtons and showButtons so that fading out and fading in take the same time.
     */
    private static final int BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS = 250;

    private final WelcomeActivityViewListener listener;

    @ViewById
    Button bLogin;

    @ViewById
    Button bRegister;

    @ViewById
    View buttonsHolder;

    @ViewById
    View ivLogo;

    /**
     * Screen x and y of the logo, captured when animateLogoToPosition starts; null until then,
     * which animateLogoToOriginalPosition checks.
     */
    private int[] logoPositionOnScreen;

    /**
     * Screen x and y of the target view, captured with the logo position; only index 1 (y) is
     * used.
     */
    private int[] targetPositionOnScreen;

    /**
     * Boxed so that null can mean no forward animation has run; it holds target height divided by
     * logo height.
     */
    private Float logoScale;

    /**
     * The dp margin converted to pixels and kept, so the reverse translation starts exactly where
     * the forward one ended.
     */
    private float bottomMarginPx;

    public WelcomeActivityView(Context context, WelcomeActivityViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The cast assumes the logo's parent is a RelativeLayout; with any other parent it throws
        // ClassCastException.
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        logoLayoutParams.setMargins(getPadding(), 0, getPadding(), 0);
        ivLogo.setLayoutParams(logoLayoutParams);
        // Heights are only known after layout, and the listener removes itself first so later
        // layout passes do not restart the animation.
        ivLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runLogoStartAnimation();
            }
        });
    }

    private int getPadding() {
        // The padding resource is in dp and is rounded to whole pixels for setMargins.
        return Math.round(Utils.dpToPx(getContext(), getResources().getInteger(R.integer.main_screen_logo_padding)));
    }

    private void runLogoStartAnimation() {
        // The logo starts half its height below the target line and fully transparent, then yBy
        // moves it up by that same half. For example, with a 2000 px parent, a percentage of 30
        // and a 200 px logo, it starts at y 700 and ends at y 600.
        ivLogo.setY(getLogoPosition() + ivLogo.getHeight() / 2.0f);
        ivLogo.setAlpha(0);
        ivLogo
                .animate()
                .alpha(1)
                .setDuration(1000)
                .yBy(-ivLogo.getHeight() / 2f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private float getLogoPosition() {
        // The int product height times percentage is divided by 100f, so the result is a float
        // pixel offset from the parent's top.
        return ((View) (ivLogo.getParent())).getHeight() * getResources().getInteger(R.integer.main_screen_logo_position_percentage) / 100f;
    }

    @Click
    void bLoginClicked() {
        listener.onLoginFragmentRequested();
    }

    @Click
    void bRegisterClicked() {
        listener.onRegisteringFragmentRequested(null);
    }

    public void hideButtons() {
        // The buttons are disabled before fading, because a view at alpha 0 still takes clicks.
        bLogin.setEnabled(false);
        bRegister.setEnabled(false);
        buttonsHolder
                .animate()
                .alpha(0)
                .setDuration(BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS)
                .start();
    }

    public void showButtons(long delay) {
        // The buttons are enabled at once, even though the fade-in waits for delay milliseconds.
        bLogin.setEnabled(true);
        bRegister.setEnabled(true);
        buttonsHolder
                .animate()
                .alpha(1)
                .setStartDelay(delay)
                .setDuration(BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS)
                .start();
    }

    /**
     * The logo moves only vertically and shrinks to the target's height. For example, with a
     * target top at 300, a logo top at 600 and 10 dp at density 2 (20 px), it moves by -280 px; a
     * 100 px target and a 200 px logo give a scale of 0.5. fillAfter holds the end state, because
     * view animations do not move the laid-out view.
     */
    public void animateLogoToPosition(View targetView, long duration, int bottomMargin) {

        targetPositionOnScreen = new int[2];
        targetView.getLocationOnScreen(targetPositionOnScreen);

        logoPositionOnScreen = new int[2];
        ivLogo.getLocationOnScreen(logoPositionOnScreen);
        logoScale = (float) targetView.getHeight() / ivLogo.getHeight();

        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(true);

        bottomMarginPx = Utils.dpToPx(getContext(), bottomMargin);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, targetPositionOnScreen[1] - logoPositionOnScreen[1] + bottomMarginPx);
        animation.addAnimation(translateAnimation);

        // The scale pivots on the horizontal centre, with the vertical pivot at half the scaled
        // height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, logoScale, 1, logoScale, ivLogo.getWidth() / 2f, ivLogo.getHeight() * logoScale / 2f);
        animation.addAnimation(scaleAnimation);

        ivLogo.startAnimation(animation);
    }

    public void animateLogoToOriginalPosition(long duration) {
        // If the forward animation never ran, this returns silently and leaves the logo as it is.
        if (logoPositionOnScreen == null || targetPositionOnScreen == null || logoScale == null) {
            return;
        }
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(true);

        // The logo starts at the offset where the forward animation ended and ends at its laid-out
        // position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, targetPositionOnScreen[1] - logoPositionOnScreen[1] + bottomMarginPx, 0);
        animation.addAnimation(translateAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(logoScale, 1, logoScale, 1, ivLogo.getWidth() / 2f, ivLogo.getHeight() / 2f);
        animation.addAnimation(scaleAnimation);

        ivLogo.startAnimation(animation);
    }

    public void showPermissionNotGrantedDialog(DialogInterface.OnClickListener positiveButtonListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        // Not cancelable, so the positive button is the only way to close the dialog. It is styled
        // and shown through BaseView's styleAndShowDialog.
        dialog.setCancelable(false);
        dialog.setMessage(R.string.text_location_permission_explanation);
        dialog.setPositiveButton(R.string.btn_ok, positiveButtonListener);
        styleAndShowDialog(getContext(), dialog, getResources().getString(R.string.title_permissions));
    }
}
