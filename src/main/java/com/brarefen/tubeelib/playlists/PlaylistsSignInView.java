/*
 * Builds a full-size sign-in panel in code: a light grey background holding a vertical column with
 * a centred message and a bold sign-in button. Clicking the button starts SSAccountManager's
 * sign-in with the YouTube OAuth scope, but only when the view was built with a FragmentActivity.
 * The panel consumes every touch, so nothing beneath it can be tapped while it is shown.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;

public class PlaylistsSignInView extends LinearLayout {
    public TextView textView;
    public Button loginButton;

    public PlaylistsSignInView(final Context context)
    {
        super(context);

        setBackgroundColor(0xFFF3F3F3);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(VERTICAL);

        textView = new TextView(context);
        textView.setText(R.string.sign_into_youtube_with_your_google_account);
        textView.setTextSize(20);
        // The text gets 32dp of padding on the sides and bottom and none on top, converted to
        // pixels by SSUtil.dpToPixel. The bottom padding is the gap above the button.
        textView.setPadding(SSUtil.dpToPixel(32), SSUtil.dpToPixel(0), SSUtil.dpToPixel(32), SSUtil.dpToPixel(32));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.addView(textView, textViewLayoutParams);

        loginButton = new Button(context);
        loginButton.setTextSize(14);
        loginButton.setTypeface(null, Typeface.BOLD);
        loginButton.setText(R.string.action_signin);
        loginButton.setPadding(SSUtil.dpToPixel(16), 0, SSUtil.dpToPixel(16), 0);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in needs a FragmentActivity, so with any other context the click does
                // nothing.
                if (context instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    SSAccountManager.shared().signIn(activity, Constants.YOUTUBE_OAUTH_SCOPE);
                }
            }
        });

        LinearLayout.LayoutParams loginButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentView.addView(loginButton, loginButtonLayoutParams);

        LayoutParams contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The outer LinearLayout keeps the default horizontal orientation, so the vertical part of
        // this gravity is what centres the column in the panel's height.
        contentViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(contentView, contentViewLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true for every touch event keeps taps from falling through to the list under
        // the overlay; only the button, which handles its own touches first, responds.
        return true;
    }
}
