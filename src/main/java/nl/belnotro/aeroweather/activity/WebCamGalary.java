/*
 * Shows the webcams passed in by WebCamActivity as full-screen pages that the user flings through
 * horizontally. onCreate builds one ViewFlipper page and one grey indicator dot per list entry,
 * loading each image asynchronously through ImageLoader. It then jumps to the start index from the
 * intent. Page i, dot i and list entry i always refer to the same webcam. currentposition tracks
 * the shown index, and every move updates the dot, age text and title together.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.WebCam;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.ImageLoader;

public class WebCamGalary extends Activity {

    ArrayList<WebCam> webcamlist = new ArrayList<WebCam>();
    public Animation animFlipInNext;
    public Animation animFlipOutNext;
    public Animation animFlipInPrevious;
    public Animation animFlipOutPrevious;
    ImageSwitcher imageSwitcher;
    private GestureDetector swipeDetector;
    private View.OnTouchListener SwipeListener;
    private ViewFlipper viewFlipper;
    private LinearLayout dotLayout;
    private int currentposition = 0;
    private TextView ageOfImage, imageTitle;
    private static String LOG_TAG = "WebCamGalary : ";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcamgalary);
        CommonFunctions.setContext(this.getApplicationContext());

        int flipperChildViewIndex = 0;
        // The index of the tapped row in WebCamActivity, or -1 if the extra is absent.
        flipperChildViewIndex = getIntent().getIntExtra("currentposition", -1);
        webcamlist = getIntent().getParcelableArrayListExtra("webcamlist");
        Log.v(LOG_TAG, "check   " + webcamlist.size());
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper1);
        ageOfImage = (TextView) findViewById(R.id.webcamgallery_age_of_image_text);
        imageTitle = (TextView) findViewById(R.id.webcamgallery_image_title_text);

        viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dotLayout = (LinearLayout) findViewById(R.id.webcamgallery_dot_layout);
        // One full-size params object is shared by each page and each image view.
        final ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        for (int i = 0; i < webcamlist.size(); i++) {

            // Centers the progress spinner in its page.
            final RelativeLayout.LayoutParams layoutParamsWC = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            final RelativeLayout linearLayout = new RelativeLayout(this);
            layoutParamsWC.addRule(RelativeLayout.CENTER_IN_PARENT);
            final ImageView imageView = new ImageView(this);
            final ProgressBar pg = new ProgressBar(this);
            // The image is added before the spinner, so the spinner is drawn on top until
            // ImageLoader replaces or hides it.
            linearLayout.addView(imageView, layoutparams);
            linearLayout.addView(pg, layoutParamsWC);
            viewFlipper.addView(linearLayout, layoutparams);
            final ImageLoader imageloader = new ImageLoader(this);
            // The image URL is built only from webcamId, not from the thumbnail URL stored in the
            // entry.
            imageloader.DisplayImage("http://images.webcams.travel/webcam/" + webcamlist.get(i).webcamId + ".jpg", this, imageView, pg);

            // The dot is added in the same loop pass as its page, which keeps dot and page indexes
            // aligned.
            ImageView imView = new ImageView(this);
            imView.setBackgroundResource(R.drawable.greydot);
            dotLayout.addView(imView);
        }

        animFlipInNext = AnimationUtils.loadAnimation(this, R.anim.flipinnext);
        animFlipOutNext = AnimationUtils.loadAnimation(this, R.anim.flipoutnext);

        animFlipInPrevious = AnimationUtils.loadAnimation(this, R.anim.flipinprevious);
        animFlipOutPrevious = AnimationUtils.loadAnimation(this, R.anim.flipoutprevious);

        swipeDetector = new GestureDetector(new SwipeDetector());
        SwipeListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeDetector.onTouchEvent(event);
            }
        };

        viewFlipper.setOnTouchListener(SwipeListener);

        viewFlipper.setDisplayedChild(flipperChildViewIndex);
        viewFlipper.invalidate();

        // Must match the displayed child so later flings and dot updates start from the right
        // index.
        currentposition = flipperChildViewIndex;

        setCurrentPosition(flipperChildViewIndex);
        setImageTitle(currentposition);
        setAgeOfImage(currentposition);

    }

    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Flings are ignored while the flipper is auto-flipping.
            if (viewFlipper.isFlipping()) {
                return true;
            }
            // A negative difference means the finger moved right. A start at x=100 and an end at
            // x=250 give -150, which moves to the previous image. Movement of 10 px or less is not
            // a swipe.
            if ((e1.getX() - e2.getX()) < -10) {

                // At index 0 the fling is consumed without moving.
                if (currentposition == 0) {// at first image so cant fling current
                    // to previous

                    return true;
                } else {

                    viewFlipper.setInAnimation(animFlipInNext);
                    viewFlipper.setOutAnimation(animFlipOutNext);
                    viewFlipper.showPrevious();
                    // The old dot is greyed before the index changes, so exactly one dot stays
                    // black.
                    resetCurrentPosition(currentposition);
                    currentposition = currentposition - 1;
                    setCurrentPosition(currentposition);
                    setAgeOfImage(currentposition);
                    setImageTitle(currentposition);
                    return true;
                }

            } else if ((e1.getX() - e2.getX()) > 10) {

                // A leftward swipe of more than 10 px moves to the next image unless the last
                // index is showing.
                if (currentposition == (webcamlist.size() - 1)) {// at last image so
                    // cant fling current to next

                    return true;
                } else {

                    viewFlipper.setInAnimation(animFlipInPrevious);
                    viewFlipper.setOutAnimation(animFlipOutPrevious);
                    viewFlipper.showNext();
                    resetCurrentPosition(currentposition);
                    currentposition = currentposition + 1;
                    setCurrentPosition(currentposition);
                    setAgeOfImage(currentposition);
                    setImageTitle(currentposition);
                    return true;
                }

            } else {
                // Returning false leaves near-vertical or tiny flings unconsumed.
                return false;

            }

        }
    }

    /**
     * Marks the dot at imageNumber black. The index must lie within the dot count, or getChildAt
     * returns null.
     */
    public void setCurrentPosition(final int imageNumber) {
        final ImageView iv1 = (ImageView) dotLayout.getChildAt(imageNumber);
        iv1.setBackgroundResource(R.drawable.blackdot);
    }

    public void resetCurrentPosition(final int imageNumber) {
        final ImageView iv1 = (ImageView) dotLayout.getChildAt(imageNumber);
        iv1.setBackgroundResource(R.drawable.greydot);
    }

    /**
     * Ages over 60 minutes show in dark red, ages from 0 to 60 in green. An age of 90 gives red
     * "90 min", 45 gives green "45 min". A negative age, such as -1 from a failed parse, shows
     * green "<0 min".
     */
    public void setAgeOfImage(final int currentposition) {

        if (webcamlist.get(currentposition).ageOfImage >= 0) {
            if (webcamlist.get(currentposition).ageOfImage > 60) {
                ageOfImage.setText(Html.fromHtml("<b><font color=\"" + "#8e0000" + "\">" + webcamlist.get(currentposition).ageOfImage + " " + getResources().getString(R.string.min) + "</font>" + " </b>"));
            } else {
                ageOfImage.setText(Html.fromHtml("<b><font color=\"" + "green" + "\">" + webcamlist.get(currentposition).ageOfImage + " " + getResources().getString(R.string.min) + "</font>" + " </b>"));
            }
        } else {
            ageOfImage.setText(Html.fromHtml("<b><font color=\"" + "green" + "\">" + "&lt;0" + " " + getResources().getString(R.string.min) + "</font>" + " </b>"));
        }

    }

    /**
     * Shows the title of the webcam at the given index.
     */
    public void setImageTitle(final int currentposition) {
        imageTitle.setText(webcamlist.get(currentposition).title);

    }
}
