/*
 * Runs an onboarding walkthrough on a five-page SparkleMotion view pager, and on its last page
 * collects an email and a 4-digit PIN that are saved to preferences before MainActivity is opened.
 * onCreate first builds four groups of decor views, each tied to a page range and driven by scale,
 * alpha, rotation and translation animations that follow the pager's scroll offset. It then
 * registers id-based animations for views inside the pages, and only after that installs the
 * adapter. The adapter inflates the page layouts and, for the last page, stores the four form
 * fields in activity fields and attaches validators. regDone reads those fields, sets match flags
 * and the values to store, validates the form, and leads to a warning dialog whose confirm step
 * persists the data and finishes the activity.
 */
package com.lantera.timesup.walkthrough;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.DigitLengthRangeValidator;
import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.NumericRangeValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;
import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ifttt.sparklemotion.SparkleMotion;
import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ifttt.sparklemotion.animations.AlphaAnimation;
import com.ifttt.sparklemotion.animations.ParallaxAnimation;
import com.ifttt.sparklemotion.animations.RotationAnimation;
import com.ifttt.sparklemotion.animations.ScaleAnimation;
import com.ifttt.sparklemotion.animations.TranslationAnimation;

public class WalkThroughActivity extends Activity {


    /**
     * The four form fields stay null until the adapter builds page 4, because buildDemoPage is the
     * only code that assigns them; regDone reads them directly.
     */
    FormEditText password;
    FormEditText confirmPassword;
    FormEditText email;
    FormEditText confirmEmail;
    /**
     * Match flags written by every regDone call and read again inside the dialog's confirm
     * listener, so the dialog acts on the result of the most recent regDone call.
     */
    boolean passwordOk = false;
    boolean emailOk = false;
    /**
     * Values written to preferences on final confirmation; each is replaced only when its pair of
     * entries matches, so a failed attempt leaves the previous matching value in place.
     */
    String emailToStore = "";
    String passwordToStore = "";


    /**
     * Wires all decor animations to the single SparkleMotion instance bound to the pager layout,
     * then sets the adapter that supplies the pages those animations act on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_through);

        final SparkleViewPagerLayout sparkleViewPagerLayout = (SparkleViewPagerLayout) findViewById(R.id.view_pager_layout);
        final SparkleMotion sparkleMotion = SparkleMotion.with(sparkleViewPagerLayout);

        buildDecorForPage0(sparkleViewPagerLayout, sparkleMotion);
        buildDecorForPage1(sparkleViewPagerLayout, sparkleMotion);
        buildDecorForPage2(sparkleViewPagerLayout, sparkleMotion);
        buildDecorForPage3(sparkleViewPagerLayout, sparkleMotion);

        float motionTranslationY = 200;

        Page allPages = Page.allPages();
        // The two intro views turn from 0 to -90 degrees while page 0 scrolls, then grow from 1x
        // to 7x while page 1 scrolls, because one animate call pairs both animations with both
        // ids.
        ScaleAnimation scaleAnimation = new ScaleAnimation(Page.singlePage(1), 1f, 1f, 7f, 7f);
        sparkleMotion.animate(new RotationAnimation(Page.singlePage(0), 0, -90), scaleAnimation).on(
                R.id.wt_intro_1,
                R.id.wt_intro_2
        );
        // On every page scroll, wt_intro_2 moves from its starting position down to 200 pixels,
        // taking motionTranslationY as the end Y offset.
        sparkleMotion.animate(new TranslationAnimation(allPages, 0, 0, 0, motionTranslationY, false))
                .on(R.id.wt_intro_2);

        // The ids email, email_2, password and password_2 are the same ids buildDemoPage looks up,
        // so the four form fields slide at different parallax rates, from -3 for email down to
        // -0.1 for the confirm PIN, as page 4 scrolls in.
        sparkleMotion.animate(new ParallaxAnimation(allPages, -2f)).on(R.id.train);
        sparkleMotion.animate(new ParallaxAnimation(allPages, -3f)).on(R.id.email);
        sparkleMotion.animate(new ParallaxAnimation(allPages, -0.5f)).on(R.id.email_2);
        sparkleMotion.animate(new ParallaxAnimation(allPages, -0.25f)).on(R.id.password);
        sparkleMotion.animate(new ParallaxAnimation(allPages, -0.1f)).on(R.id.password_2);

        // The pager gets its adapter only after every animation is registered, so the pages it
        // creates are covered by the id-based animations above.
        sparkleViewPagerLayout.getViewPager().setAdapter(new PagerAdapter());

    }

    /**
     * Adds the phone and time decors behind the pager for pages 0 to 1; both are animated only
     * during page 0's scroll.
     */
    private void buildDecorForPage0(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {
        // Decor 1
        View phone = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_0_phone, parent, false);

        Decor phoneDecor = new Decor.Builder(phone)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // Decor 2
        View time = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_0_time, parent, false);

        Decor timeDecor = new Decor.Builder(time)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // animate
        ScaleAnimation scaleAnimation = new ScaleAnimation(Page.singlePage(0), 1f, 1f, 12f, 12f);
        // The phone decor grows from 1x to 12x while page 0 scrolls away.
        sparkleMotion.animate(scaleAnimation)
                .on(phoneDecor);

        // ScreenConfig.getWindowSize returns an array whose index 1 this code uses as the height,
        // and the time decor's slide distance depends on it.
        int[] windowSize = ScreenConfig.getWindowSize(this);
        int windowHeight = windowSize[1];
        // Scaling 1 to 0 together with a slide of one full window height makes the time decor
        // shrink and drop out of view at the same time during page 0.
        ScaleAnimation scaleDown = new ScaleAnimation(Page.singlePage(0), 1f, 1f, 0f, 0f);
        TranslationAnimation slideDownAnim = new TranslationAnimation(
                Page.singlePage(0), 0, 0,
                0, windowHeight, true);
        // animate
        sparkleMotion.animate(slideDownAnim, scaleDown)
                .on(timeDecor);
    }

    /**
     * Builds the page 1 scene: a clock with minute and hour hands, notes, text, and several icons
     * that each fade in and grow over pages 0 to 1, then usually fade out and grow larger over
     * pages 1 to 2.
     */
    private void buildDecorForPage1(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {

        int screenParts = ScreenConfig.getWindowSize(this)[0];

        // Decor 1
        View notes = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_notes, parent, false);

        Decor notesDecor = new Decor.Builder(notes)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // Decor 2
        View viewClock = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_clock, parent, false);
        // The clock face is the only page 1 decor attached to all pages; its visibility is still
        // shaped by the page 0 and page 1 scale animations below.
        Decor clockDecor = new Decor.Builder(viewClock)
                .setPage(Page.allPages())
                .behindViewPage()
                .build();


        View viewMinute = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_minute, parent, false);
        Decor minuteDecor = new Decor.Builder(viewMinute)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();


        View viewHour = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_hour, parent, false);
        Decor hourDecor = new Decor.Builder(viewHour)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();


        View viewCoc = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_coc, parent, false);
        Decor cocDecor = new Decor.Builder(viewCoc)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // First stage for this icon: it fades from 0 to 0.3 while scaling from 0 up to full size
        // across pages 0 to 1.
        AlphaAnimation alphaAnimationCoc1 = new AlphaAnimation(Page.pageRange(0, 1), 0.0f, 0.3f);
        ScaleAnimation scaleAnimationCoc1 = new ScaleAnimation(Page.pageRange(0, 1), 0f, 0f, 1f, 1f);

        // Second stage picks up where the first ended, at alpha 0.3 and scale 1, and fades out
        // while growing to 3.7x over pages 1 to 2.
        AlphaAnimation alphaAnimationCoc2 = new AlphaAnimation(Page.pageRange(1, 2), 0.3f, 0.0f);
        ScaleAnimation scaleAnimationCoc2 = new ScaleAnimation(Page.pageRange(1, 2), 1f, 1f, 3.7f, 3.7f);

        // The no-argument AccelerateInterpolator uses a factor of 1, so both stages ease in with
        // the same curve.
        scaleAnimationCoc1.setInterpolator(new AccelerateInterpolator(1f));
        scaleAnimationCoc2.setInterpolator(new AccelerateInterpolator());

        sparkleMotion.animate(scaleAnimationCoc1, alphaAnimationCoc1)
                .on(cocDecor);

        sparkleMotion.animate(scaleAnimationCoc2, alphaAnimationCoc2)
                .on(cocDecor);


        View viewCandy = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_candy, parent, false);
        Decor candyDecor = new Decor.Builder(viewCandy)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();


        // The same two-stage pattern applies with other numbers: fade 0 to 0.7 and scale 0 to 1.6,
        // then fade 0.7 to 0 and scale 1.6 to 9.7; each stage starts at the value where the
        // previous one ended, so nothing jumps at page 1.
        AlphaAnimation alphaAnimationCandy1 = new AlphaAnimation(Page.pageRange(0, 1), 0.00f, 0.7f);
        ScaleAnimation scaleAnimationCandy1 = new ScaleAnimation(Page.pageRange(0, 1), 0f, 0f, 1.6f, 1.6f);

        AlphaAnimation alphaAnimationCandy2 = new AlphaAnimation(Page.pageRange(1, 2), 0.7f, 0f);
        ScaleAnimation scaleAnimationCandy2 = new ScaleAnimation(Page.pageRange(1, 2), 1.6f, 1.6f, 9.7f, 9.7f);

        scaleAnimationCandy1.setInterpolator(new AccelerateInterpolator(1f));
        // A factor of 2 makes the curve steeper than the default, so most of the 1.6x to 9.7x
        // growth happens late in the scroll.
        scaleAnimationCandy2.setInterpolator(new AccelerateInterpolator(2f));

        sparkleMotion.animate(alphaAnimationCandy1, scaleAnimationCandy1)
                .on(candyDecor);

        sparkleMotion.animate(scaleAnimationCandy2, alphaAnimationCandy2)
                .on(candyDecor);


        View viewMine = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_mine, parent, false);
        Decor mineDecor = new Decor.Builder(viewMine)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // Same two-stage pattern, reaching full opacity at 1.1x before growing to 4.7x while
        // fading out; the second stage uses a steeper factor of 3.
        AlphaAnimation alphaAnimationMine1 = new AlphaAnimation(Page.pageRange(0, 1), 0.00f, 1f);
        ScaleAnimation scaleAnimationMine1 = new ScaleAnimation(Page.pageRange(0, 1), 0f, 0f, 1.1f, 1.1f);

        AlphaAnimation alphaAnimationMine2 = new AlphaAnimation(Page.pageRange(1, 2), 1f, 0f);
        ScaleAnimation scaleAnimationMine2 = new ScaleAnimation(Page.pageRange(1, 2), 1.1f, 1.1f, 4.7f, 4.7f);

        scaleAnimationMine1.setInterpolator(new AccelerateInterpolator(2f));
        scaleAnimationMine2.setInterpolator(new AccelerateInterpolator(3f));

        sparkleMotion.animate(alphaAnimationMine1, scaleAnimationMine1)
                .on(mineDecor);
        sparkleMotion.animate(alphaAnimationMine2, scaleAnimationMine2)
                .on(mineDecor);


        View viewTempo = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_tempo, parent, false);
        Decor tempoDecor = new Decor.Builder(viewTempo)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // This decor has only one stage, and it fades out (1 to 0) while growing from 0 to 2.6x
        // over pages 0 to 1, so it is never fully visible at full size.
        AlphaAnimation alphaAnimationTempo1 = new AlphaAnimation(Page.pageRange(0, 1), 1f, 0f);
        ScaleAnimation scaleAnimationTempo1 = new ScaleAnimation(Page.pageRange(0, 1), 0f, 0f, 2.6f, 2.6f);

        scaleAnimationTempo1.setInterpolator(new AccelerateInterpolator(2f));
        alphaAnimationTempo1.setInterpolator(new AccelerateInterpolator());

        sparkleMotion.animate(alphaAnimationTempo1, scaleAnimationTempo1)
                .on(tempoDecor);



        /*Cards*/
        View viewTom = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_zombie, parent, false);
        Decor tomDecor = new Decor.Builder(viewTom)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();

        // Two stages as for the other icons: up to alpha 0.5 at 0.7x, then down to alpha 0 at
        // 5.7x; the fade-out alone uses factor 3, so it lags the scale.
        AlphaAnimation alphaAnimationTom1 = new AlphaAnimation(Page.pageRange(0, 1), 0f, 0.5f);
        ScaleAnimation scaleAnimationTom1 = new ScaleAnimation(Page.pageRange(0, 1), 0f, 0f, 0.7f, 0.7f);

        AlphaAnimation alphaAnimationTom2 = new AlphaAnimation(Page.pageRange(1, 2), 0.5f, 0f);
        ScaleAnimation scaleAnimationTom2 = new ScaleAnimation(Page.pageRange(1, 2), 0.7f, 0.7f, 5.7f, 5.7f);

        scaleAnimationTom1.setInterpolator(new AccelerateInterpolator());
        scaleAnimationTom2.setInterpolator(new AccelerateInterpolator());
        alphaAnimationTom2.setInterpolator(new AccelerateInterpolator(3f));

        sparkleMotion.animate(alphaAnimationTom1, scaleAnimationTom1)
                .on(tomDecor);

        sparkleMotion.animate(alphaAnimationTom2, scaleAnimationTom2)
                .on(tomDecor);


        /*
        * Text*/
        View viewText = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_1_text, parent, false);
        Decor textDecor = new Decor.Builder(viewText)
                .setPage(Page.pageRange(0, 1))
                .behindViewPage()
                .build();


        // The notes decor grows 0 to 1.3x on page 0, then 1.3x to 1.9x on page 1, with matching
        // values at the hand-off.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(Page.singlePage(0), 0f, 0f, 1.3f, 1.3f);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(Page.singlePage(1), 1.3f, 1.3f, 1.9f, 1.9f);

        sparkleMotion.animate(scaleAnimation1).on(notesDecor);
        sparkleMotion.animate(scaleAnimation2).on(notesDecor);

        // One scale instance is shared by the clock face, the text and both hands, so all four
        // grow from 0 to 1x together during page 0.
        ScaleAnimation clockScaleAnimation1 = new ScaleAnimation(Page.singlePage(0), 0f, 0f, 1f, 1f);
        // Across pages 0 to 1 the minute hand turns 390 degrees while the hour hand turns 100.
        RotationAnimation minuteRotateAnimation = new RotationAnimation(Page.pageRange(0, 1), 0, 390);

        RotationAnimation hourRotateAnimation = new RotationAnimation(Page.pageRange(0, 1), 0, 100);

        sparkleMotion.animate(clockScaleAnimation1).on(clockDecor, textDecor);
        sparkleMotion.animate(clockScaleAnimation1, minuteRotateAnimation).on(minuteDecor);
        sparkleMotion.animate(clockScaleAnimation1, hourRotateAnimation).on(hourDecor);

        // Index 1 of the window size is used as the height; it sets how far the page 1 text slides
        // up.
        int windowHeight = ScreenConfig.getWindowSize(this)[1];

        // simply translate the text from bottom to top in and out of view of the page
        TranslationAnimation slideUpAnim = new TranslationAnimation(
                Page.singlePage(1), 0, 0,
                0, -windowHeight, true);
        // During page 1 the clock group scales 1x to 8x; the second rotations continue from where
        // the first ended (390 to 690 for minutes, 100 to 200 for hours), so the hands keep
        // turning without a jump.
        ScaleAnimation clockScaleAnimation2 = new ScaleAnimation(Page.singlePage(1), 1f, 1f, 8f, 8f);
        RotationAnimation minuteRotateAnimation2 = new RotationAnimation(Page.singlePage(1), 390, 690);
        RotationAnimation hourRotateAnimation2 = new RotationAnimation(Page.singlePage(1), 100, 200);
        // This fade is applied only to the two hands, so on page 1 they vanish while the clock
        // face keeps its opacity as it grows.
        AlphaAnimation alphaAnimation = new AlphaAnimation(Page.singlePage(1), 1.0f, 0.0f);

        sparkleMotion.animate(clockScaleAnimation2).on(clockDecor);
        // The text shares the clock's 8x zoom but also slides up by one window height, so it
        // leaves the view from the top.
        sparkleMotion.animate(clockScaleAnimation2, slideUpAnim).on(textDecor);
        sparkleMotion.animate(clockScaleAnimation2, minuteRotateAnimation2, alphaAnimation).on(minuteDecor);
        sparkleMotion.animate(clockScaleAnimation2, hourRotateAnimation2, alphaAnimation).on(hourDecor);

    }

    /**
     * Builds page 2's decors: two clouds and a paper plane tied to page 1's scroll, plus a flower,
     * a second flower and text that appear over page 1 and leave during page 2.
     */
    private void buildDecorForPage2(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {

        // One margin value is used as both the left and top margin of the small cloud.
        int offset = getResources().getDimensionPixelOffset(R.dimen.icon_cloud_margin);
        Drawable cloudDrawable = ContextCompat.getDrawable(this, R.drawable.cloud);

        // first decor, a cloud in the top left
        FrameLayout.LayoutParams lpSmallCloud = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpSmallCloud.leftMargin = offset; // the distance of the image view left edge to the page left edge
        lpSmallCloud.topMargin = offset; // the distance of the image view top edge to the page top edge

        final ImageView smallCloud = new ImageView(parent.getContext());
        // Worked example for the start offset set below: with a 100 px tall drawable and a 20 px
        // margin the translationY is -120, so the view's top sits at -100 and its bottom at 0,
        // right at the page's top edge.
        smallCloud.setLayoutParams(lpSmallCloud);
        // make it entirely invisible in the first page
        smallCloud.setTranslationY(-cloudDrawable.getIntrinsicHeight() - lpSmallCloud.topMargin); // the default translationY of a view is 0, align the bottom of the view to the top of the page
        smallCloud.setImageDrawable(cloudDrawable);

        // second decor, a cloud aligns to the right edge of the page
        FrameLayout.LayoutParams lpBigCloud = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpBigCloud.gravity = Gravity.RIGHT;
        // The big cloud's top margin is 1.6 times the drawable height, truncated to an int (e.g.
        // 50 px gives 80).
        lpBigCloud.topMargin = (int) (cloudDrawable.getIntrinsicHeight() * 1.6f);

        final ImageView bigCloud = new ImageView(parent.getContext());
        bigCloud.setLayoutParams(lpBigCloud);
        // make it entirely invisible in the first page
        bigCloud.setTranslationY(-cloudDrawable.getIntrinsicHeight() * 1.6f - lpBigCloud.topMargin); // the default translationY of a view is 0, align the bottom of the view to the top of the page
        // Scaling is set on the view itself, so the scale of 1.6 holds for the cloud's whole life,
        // separate from any animation.
        bigCloud.setScaleX(1.6f); // make it bigger
        bigCloud.setScaleY(1.6f);
        bigCloud.setImageDrawable(cloudDrawable);

        // The appear page
        Page page = Page.singlePage(1);

        // Both clouds are shown only on page 1 and use slideOut, unlike most decors here.
        Decor cloudDecor1 = new Decor.Builder(smallCloud)
                .behindViewPage()
                .setPage(page)
                .slideOut()
                .build();

        Decor cloudDecor2 = new Decor.Builder(bigCloud)
                .behindViewPage()
                .setPage(page)
                .slideOut()
                .build();

        // This animation flys in the cloud from the left top outside the screen
        TranslationAnimation translationAnimation1 = new TranslationAnimation(page, 0, smallCloud.getTranslationY(), 0, 0, true);
        // This animation flys in the cloud from the right top outside the screen
        TranslationAnimation translationAnimation2 = new TranslationAnimation(page, 0, bigCloud.getTranslationY(), 0, 0, true);

        // Each cloud moves from the off-screen Y captured above back to 0, so the start values
        // depend on setTranslationY having run before the animations were built.
        sparkleMotion.animate(translationAnimation1)
                .on(cloudDecor1);

        sparkleMotion.animate(translationAnimation2)
                .on(cloudDecor2);

        // The inflated root of this layout must be a PaperPlaneView; otherwise the cast throws
        // ClassCastException.
        final PaperPlaneView view = (PaperPlaneView) LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_2_plane, parent, false);

        Decor decor = new Decor.Builder(view)
                .setPage(Page.singlePage(1))
                .slideOut()
                .build();

        // A custom Animation passes the page 1 scroll fraction straight to the plane view's own
        // animate(float) method, instead of using one of the library's built-in transforms.
        sparkleMotion.animate(new Animation(Page.singlePage(1)) {
            @Override
            public void onAnimate(View v, float offset, float offsetInPixel) {
                offset = Math.abs(offset); // the animation calculates the negative fraction as well, but we only need the positive fraction
                view.animate(offset);
            }
        }).on(decor);

        // Index 1 of the window size is again used as the height, for the page 2 exit slides.
        int[] windowSize = ScreenConfig.getWindowSize(this);

        int windowHeight = windowSize[1];

        TranslationAnimation slideUpAnim = new TranslationAnimation(
                Page.singlePage(2), 0, 0,
                0, -windowHeight, true);

        View viewFlower = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_2_flower, parent, false);
        // The flower is attached for pages 1 to 2, but its entry and exit are split across
        // single-page animations.
        Decor flowerDecor = new Decor.Builder(viewFlower)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();

        // The fade-in runs over pages 1 to 2 while the 0 to 0.9x scale-up finishes within page 1,
        // so the flower reaches full size before full opacity.
        AlphaAnimation alphaAnimationFlower1 = new AlphaAnimation(Page.pageRange(1, 2), 0f, 1f);
        ScaleAnimation scaleAnimationFlower1 = new ScaleAnimation(Page.singlePage(1), 0f, 0f, 0.9f, 0.9f);

        // This exit fade is shared by the flower, the second flower and the text, so all three
        // vanish in step during page 2.
        AlphaAnimation alphaAnimationFlower2 = new AlphaAnimation(Page.singlePage(2), 1f, 0f);
        ScaleAnimation scaleAnimationFlower2 = new ScaleAnimation(Page.singlePage(2), 0.9f, 0.9f, 4.7f, 4.7f);

        alphaAnimationFlower1.setInterpolator(new AccelerateInterpolator(2f));
        alphaAnimationFlower2.setInterpolator(new AccelerateInterpolator(3f));

        // The flowers move down by one window height on page 2, while the text created below moves
        // up by the same distance, so they part in opposite directions.
        TranslationAnimation slideDownAnim = new TranslationAnimation(
                Page.singlePage(2), 0, 0,
                0, windowHeight, true);

        sparkleMotion.animate(alphaAnimationFlower1, scaleAnimationFlower1)
                .on(flowerDecor);
        sparkleMotion.animate(alphaAnimationFlower2, slideDownAnim)
                .on(flowerDecor);


        /*
        * Text*/

        View viewText = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_2_text, parent, false);
        // The text for this page is attached for pages 1 to 2, the same range as the flowers.
        Decor textDecor = new Decor.Builder(viewText)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();


        View viewFlowerOne = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_2_flower_one, parent, false);
        Decor flowerOneDecor = new Decor.Builder(viewFlowerOne)
                .setPage(Page.pageRange(1, 2))
                .behindViewPage()
                .build();

        // The second flower fades in over pages 1 to 2 and scales 0 to 1.1x within page 1, then
        // leaves with the flower's shared fade and downward slide.
        AlphaAnimation alphaAnimationMine1 = new AlphaAnimation(Page.pageRange(1, 2), 0f, 1f);
        ScaleAnimation scaleAnimationMine1 = new ScaleAnimation(Page.singlePage(1), 0f, 0f, 1.1f, 1.1f);

        ScaleAnimation scaleAnimationMine2 = new ScaleAnimation(Page.singlePage(2), 1.1f, 1.1f, 19.7f, 19.7f);

        sparkleMotion.animate(alphaAnimationMine1, scaleAnimationMine1)
                .on(flowerOneDecor);
        sparkleMotion.animate(alphaAnimationFlower2, slideDownAnim)
                .on(flowerOneDecor);

        // The text grows from 0 to full size during page 1, then fades and slides up during page
        // 2.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(Page.singlePage(1), 0f, 0f, 1f, 1f);

        sparkleMotion.animate(scaleAnimation1).on(textDecor);
        sparkleMotion.animate(alphaAnimationFlower2, slideUpAnim).on(textDecor);


    }

    /**
     * Builds the last decor group for pages 2 to 4: a sun that crosses the top of the pager, text
     * that slides out left, and a report image with a backing layer that grow at different rates.
     */
    private void buildDecorForPage3(SparkleViewPagerLayout parent, SparkleMotion sparkleMotion) {
        ImageView sunImageView = new ImageView(parent.getContext());
        sunImageView.setImageResource(R.drawable.sun);

        // set the layout parameters
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.icon_sun_size);
        // A square sun, sized from one dimension resource, is used both for the view's size and
        // for every offset below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
        sunImageView.setLayoutParams(lp);

        // translate the sun at the beginning so that it's in the top right corner of the view pager
        sunImageView.setTranslationY(-dimensionPixelSize);
        // Shifting the view right by its width and up by its height starts the sun just outside
        // the pager's top-left area.
        sunImageView.setTranslationX(dimensionPixelSize);

        Decor decor = new Decor.Builder(sunImageView)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        // During page 2 the sun moves from (size, -size) to (-size/3, -size/3); with size 120 it
        // goes from (120, -120) to (-40, -40), and the 3.0f divisor keeps fractional pixels for
        // sizes not divisible by 3.
        TranslationAnimation translationAnimation = new TranslationAnimation(Page.singlePage(2), dimensionPixelSize, -dimensionPixelSize, -dimensionPixelSize / 3.0f, -dimensionPixelSize / 3.0f, true);

        sparkleMotion.animate(translationAnimation)
                .on(decor);

        int[] windowSize = ScreenConfig.getWindowSize(this);

        // Index 0 of the window size is used as the width; it sets the text's exit slide.
        int windowWidth = windowSize[0];

        // Decor 1
        View viewText = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_3_text, parent, false);
        Decor textDecor = new Decor.Builder(viewText)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        // The text grows from 0 to 1x on page 2, then on page 3 fades out while moving one window
        // width to the left.
        ScaleAnimation textScaleAnimation = new ScaleAnimation(Page.singlePage(2), 0f, 0f, 1f, 1f);
        TranslationAnimation slideOutAnim = new TranslationAnimation(
                Page.singlePage(3), 0, 0,
                -windowWidth, 0, true);
        AlphaAnimation alphaAnimationText = new AlphaAnimation(Page.singlePage(3), 1f, 0f);

        sparkleMotion.animate(textScaleAnimation).on(textDecor);
        sparkleMotion.animate(alphaAnimationText, slideOutAnim).on(textDecor);

        // Decor 2
        View viewReportBack = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_3_report_back, parent, false);
        Decor reportBackDecor = new Decor.Builder(viewReportBack)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        // Decor 3
        View viewReport = LayoutInflater.from(parent.getContext()).inflate(R.layout.sparkle_page_3_report, parent, false);
        // Unlike the other decors in this method, the report is not marked behindViewPage, so it
        // is layered differently from its backing layer.
        Decor reportDecor = new Decor.Builder(viewReport)
                .setPage(Page.pageRange(2, 4))
                .build();

        // On page 2 the report and its back grow together from 0 to 1x; on page 3 the back grows
        // to 13x while the report grows only to 3x.
        ScaleAnimation reportScaleAnimation1 = new ScaleAnimation(Page.singlePage(2), 0f, 0f, 1f, 1f);
        ScaleAnimation reportScaleAnimation2 = new ScaleAnimation(Page.singlePage(3), 1f, 1f, 3F, 3F);
        ScaleAnimation reportBackScaleAnimation1 = new ScaleAnimation(Page.singlePage(3), 1f, 1f, 13F, 13F);

        sparkleMotion.animate(reportScaleAnimation1).on(reportDecor, reportBackDecor);
        sparkleMotion.animate(reportBackScaleAnimation1).on(reportBackDecor);
        // The report reuses the text's page 3 fade, so it disappears in step with the text as it
        // grows.
        sparkleMotion.animate(reportScaleAnimation2, alphaAnimationText).on(reportDecor);
    }

    /**
     * Supplies five pages; page index 1 has no layout of its own and shows an empty View, so only
     * decors are visible while it is on screen.
     */
    private class PagerAdapter extends ViewPagerAdapter {

        @Override
        protected View getView(int pos, ViewGroup container) {
            View view;
            // Only indexes 0, 2, 3 and 4 have layouts; any other index falls through to the
            // default case.
            switch (pos) {
                case 0:
                    view = buildFirstPage(container);
                    break;

                case 2:
                    view = buildSecondPage(container);
                    break;

                case 3:
                    view = buildThirdPage(container);
                    break;

                case 4:
                    view = buildDemoPage(container);
                    break;


                default:
                    view = new View(container.getContext());
                    break;
            }

            return view;
        }

        @Override
        public int getCount() {
            // The count of five must stay in step with the switch above and the page indexes used
            // by the decor animations, which run up to page 4.
            return 5;
        }

        private View buildFirstPage(ViewGroup container) {

            return LayoutInflater.from(container.getContext()).inflate(R.layout.sparkle_page_0, container, false);
        }


        private View buildSecondPage(ViewGroup container) {

            return LayoutInflater.from(container.getContext()).inflate(R.layout.sparkle_page_2, container, false);
        }

        private View buildThirdPage(ViewGroup container) {

            return LayoutInflater.from(container.getContext()).inflate(R.layout.sparkle_page_3, container, false);
        }


        /**
         * Builds the registration page and captures its four fields into the activity, which is
         * the only way regDone gets non-null fields.
         */
        private View buildDemoPage(ViewGroup container) {

            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.sparkle_page_4, container, false);

            password = (FormEditText) root.findViewById(R.id.password);
            confirmPassword = (FormEditText) root.findViewById(R.id.password_2);
            email = (FormEditText) root.findViewById(R.id.email);
            confirmEmail = (FormEditText) root.findViewById(R.id.email_2);

            // The email and confirm email fields each get the same email check, wrapped so that
            // the wrapper's message is the one shown.
            email.addValidator(new OrValidator("This is not a correct email", new EmailValidator(null)));
            confirmEmail.addValidator(new OrValidator("This is not a correct email", new EmailValidator(null)));

            // DigitLengthRangeValidator takes the length up to but not including its max.
            password.addValidator(new AndValidator(new NumericRangeValidator("it must be a 4 digit number", 0, 9999), new DigitLengthRangeValidator("it must be a 4 digit number", 4, 5) {
            }));

            // The confirm field gets its own identical validator pair, so each PIN field is
            // checked on its own before the two are compared.
            confirmPassword.addValidator(new AndValidator(new NumericRangeValidator("it must be a 4 digit number", 0, 9999), new DigitLengthRangeValidator("it must be a 4 digit number", 4, 5) {
            }));
            return root;
        }
    }

    /**
     * Submit handler for the last page; the View argument is not read.
     */
    public void regDone(View v) {

        // The pairs start out different ("" against "1"), so if the fields were never captured
        // both comparisons below fail and both flags become false.
        String pass1 = "";
        String pass2 = "1";
        String mail = "";
        String mail2 = "1";

        if (password == null || confirmPassword == null || email == null || confirmEmail == null) {
        } else {
            pass1 = password.getText().toString();
            pass2 = confirmPassword.getText().toString();
            mail = email.getText().toString();
            mail2 = confirmEmail.getText().toString();
        }
        // A pair is accepted only if both entries are identical and the first is neither empty nor
        // a single space; e.g. "1234" and "1234" set passwordOk, while "1234" and "1243" clear it.
        if (pass1.equals(pass2) && !"".equals(pass1) && !" ".equals(pass1) && pass1 != null) {
            passwordOk = true;
            passwordToStore = pass1;
        } else {
            passwordOk = false;
        }
        // Same rule for the email pair; a match replaces emailToStore, and a mismatch only clears
        // the flag.
        if (mail.equals(mail2) && !"".equals(mail) && !" ".equals(mail) && mail != null) {
            emailOk = true;
            emailToStore = mail;
        } else {
            emailOk = false;
        }
        CommonUtils.LogI("password1", "password1 length: " + pass1.length());
        CommonUtils.LogI("password1", "password2 length: " + pass2.length());
        CommonUtils.LogI("password1", "password email1: " + mail);
        CommonUtils.LogI("password1", "password email2: " + mail2);

        // Because && short-circuits, fields are tested in order (email, PIN, confirm email,
        // confirm PIN) and testing stops at the first invalid one; the match flags are acted on
        // only when all four are valid.
        if (email.testValidity() && password.testValidity() && confirmEmail.testValidity() && confirmPassword.testValidity()) {

            // An email mismatch is reported before a PIN mismatch, so the user fixes one problem
            // at a time, with focus moved to the failing field.
            if (!emailOk) {
                email.requestFocus();
                Style style = new Style();
                style.animations = SuperToast.Animations.POPUP;
                style.background = SuperToast.Background.RED;
                style.textColor = Color.WHITE;
                style.buttonTextColor = Color.LTGRAY;
                style.dividerColor = Color.WHITE;

                SuperActivityToast superActivityToast = new SuperActivityToast(this, style);
                superActivityToast.setDuration(SuperToast.Duration.SHORT);
                superActivityToast.setText(getString(R.string.wt_alert_1));
                superActivityToast.show();

            } else if (!passwordOk) {
                // Same red popup style as the email case, with the PIN alert text and focus on the
                // first PIN field.
                password.requestFocus();
                Style style = new Style();
                style.animations = SuperToast.Animations.POPUP;
                style.background = SuperToast.Background.RED;
                style.textColor = Color.WHITE;
                style.buttonTextColor = Color.LTGRAY;
                style.dividerColor = Color.WHITE;

                SuperActivityToast superActivityToast = new SuperActivityToast(this, style);
                superActivityToast.setDuration(SuperToast.Duration.SHORT);
                superActivityToast.setText(getString(R.string.wt_alert_2));
                superActivityToast.show();

            } else {

                // Both pairs match, so the user sees a warning dialog first; nothing is stored
                // until it is confirmed.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.lock_warning))
                        .setContentText(getString(R.string.lock_warning_text))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmText(getString(R.string.confirm))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Cancelling only closes the dialog; the flags and stored values
                                // stay as they are for the next attempt.
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // The flags are read again when the confirm button is tapped, so
                                // they reflect the latest regDone call rather than the one that
                                // opened the dialog.
                                if (passwordOk && emailOk) {

                                    // The same dialog is turned into a success dialog, with no
                                    // cancel button and a new confirm listener that does the
                                    // saving.
                                    sDialog.setTitleText(getString(R.string.wt_done))
                                            .setContentText("")
                                            .setConfirmText("OK")
                                            .showCancelButton(false)
                                            .setCancelClickListener(null)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                /*
                                                * Store data to preference and change Task
                                                * */

                                                    MyApp.getMyApp().getPreferencesUtils().setStringForKey("email", emailToStore);
                                                    // The email, the PIN and the wt_done1 flag are
                                                    // written before MainActivity is started.
                                                    MyApp.getMyApp().getPreferencesUtils().setStringForKey("password", passwordToStore);
                                                    MyApp.getMyApp().getPreferencesUtils().setBoolForKey("wt_done1", true);
                                                    // Starting MainActivity and then finishing this
                                                    // activity removes the walkthrough from the back
                                                    // stack.
                                                    startActivity(new Intent(WalkThroughActivity.this, MainActivity.class));
                                                    finish();
                                                }
                                            })
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                }
                            }
                        })
                        .show();
            }
        }

    }
}
