/*
 * Rating dialog with five star buttons, a cancel button and a rate button. onCreate allocates the
 * star array and the five hint strings, and onCreateView fills the array from the layout and tags
 * each star with its zero-based index. Tapping a star stores that index, lights the stars up to it
 * and shows the matching hint, sliding the first tip away on the first tap. The rate button opens
 * the store page only when the fifth star is chosen and the support screen otherwise, then closes
 * the dialog.
 */
package com.talnoria.nightmode.filter.rate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.zendesk.sdk.support.SupportActivity;

/**
 * Rate Dialog
 */
public class RateDialogFragment extends DialogFragment implements View.OnClickListener {
    private RelativeLayout rateTipLayout;
    private TextView rateResultTip;
    private TextView rateTip;

    private ImageButton[] starButtons;
    private Button cancelButton;
    private Button rateButton;

    /**
     * Zero-based index of the chosen star, from 0 to 4, and -1 until a star is tapped. The rate
     * button treats -1 like any rating below five.
     */
    private int rating = -1;

    /**
     * One hint per star, indexed by rating, so it needs an entry for each of the five stars.
     */
    private int[] hintStrings;

    /**
     * Tries the store app's market link first. If no activity can handle it, the same page is
     * opened through the store's web address instead.
     */
    private void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateIntent);
        }
    }

    /**
     * Tags must be set before any click, because onClick reads the rating from the tapped star's
     * tag.
     */
    private void setupStars() {
        for (int i = 0; i < starButtons.length; i++) {
            starButtons[i].setTag(i);
            starButtons[i].setOnClickListener(this);
        }
    }

    /**
     * Example: rating 2 lights stars 0 to 2, dims stars 3 and 4, and shows hintStrings[2]. This
     * runs only after a star tap has set rating, so rating is always between 0 and 4 here.
     */
    private void updateStars() {
        for (int i = 0; i <= rating; i++) {
            starButtons[i].setImageResource(R.drawable.lib_rate_star_on);
        }

        for (int i = rating + 1; i < starButtons.length; i++) {
            if (i < starButtons.length)
                starButtons[i].setImageResource(R.drawable.lib_rate_star);
        }

        rateResultTip.setText(hintStrings[rating]);

        // Slide the initial tip out and the result tip in, only on the first rating
        if (rateTip.getVisibility() == View.VISIBLE) {
            // Both tips move by the layout's width: the first tip leaves to the left while the
            // result tip enters from the right. rateTip is hidden once its animation ends, so
            // later taps skip this block.
            ViewCompat.animate(rateTip).setDuration(400).translationX(-rateTipLayout.getWidth()).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    rateTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            }).start();

            rateResultTip.setTranslationX(rateTipLayout.getWidth());
            rateResultTip.setVisibility(View.VISIBLE);
            ViewCompat.animate(rateResultTip).setDuration(400).translationX(0).start();
        }
    }

    @Override
    public void onClick(View v) {
        // All five star ids share one branch, and which star was hit comes from its tag rather
        // than its id.
        switch (v.getId()) {
            case R.id.rate_star_1:
            case R.id.rate_star_2:
            case R.id.rate_star_3:
            case R.id.rate_star_4:
            case R.id.rate_star_5:
                rating = (int) v.getTag();
                updateStars();
                break;
            case R.id.btn_rate:
                // Index 4 is the fifth star, the highest rating.
                if (rating == 4) {
                    rateApp();
                } else {
                    new SupportActivity.Builder().show(getActivity());
                }

                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allocated here and filled in onCreateView, which runs after onCreate.
        starButtons = new ImageButton[5];
        hintStrings = new int[]{R.string.lib_rate_hate_it, R.string.lib_rate_dislike, R.string.lib_rate_it_is_ok, R.string.lib_rate_like_it, R.string.lib_rate_love_it};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_dialog_rate, null);

        rateTipLayout = (RelativeLayout) rootView.findViewById(R.id.rate_tip_layout);
        rateTip = (TextView) rootView.findViewById(R.id.rate_tip);
        rateResultTip = (TextView) rootView.findViewById(R.id.rate_result_tip);

        starButtons[0] = (ImageButton) rootView.findViewById(R.id.rate_star_1);
        starButtons[1] = (ImageButton) rootView.findViewById(R.id.rate_star_2);
        starButtons[2] = (ImageButton) rootView.findViewById(R.id.rate_star_3);
        starButtons[3] = (ImageButton) rootView.findViewById(R.id.rate_star_4);
        starButtons[4] = (ImageButton) rootView.findViewById(R.id.rate_star_5);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        rateButton = (Button) rootView.findViewById(R.id.btn_rate);

        // The stars are wired only after all five are found, because setupStars walks the whole
        // array.
        setupStars();

        cancelButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        return rootView;
    }

}
