/*
 * Builds the bar in code as three children of a FrameLayout: back at the start, the title centred,
 * close at the end. Each button gets an id generated once per process. The title text and
 * closeActsAsBack come from the XML attributes at construction. setOnButtonClickListener, called
 * afterwards, wires both buttons to one listener, routing close through it as a back click when
 * closeActsAsBack is set.
 */
package com.solrotra.sdk.oversea.hk.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;

/**
 * Title bar of the SDK pages: a back button on the left, the title, a close button on the right
 * (clicking as Back where the layout sets closeActsAsBack="true").
 * The hosting page (BaseFragment) receives the button clicks; it tells them apart by the ids below.
 */
public class RSTitleBar extends FrameLayout {

    /**
     * Generated once at class load, so every bar shares these ids and a listener tells the buttons
     * apart by comparing getId with them. The ID_ names are aliases holding the same values.
     */
    public static final int BACK_BUTTON_ID = View.generateViewId();
    public static final int CLOSE_BUTTON_ID = View.generateViewId();
    public static final int ID_BACK = BACK_BUTTON_ID;
    public static final int ID_CLOSE = CLOSE_BUTTON_ID;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Button backButton;
    private final Button closeButton;
    private final TextView titleView;
    /**
     * Fixed once the constructor finishes; only setOnButtonClickListener reads it.
     */
    private boolean closeActsAsBack;

    public RSTitleBar(Context context) {
        this(context, null);
    }

    public RSTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        backButton = new Button(context);
        backButton.setId(BACK_BUTTON_ID);
        backButton.setText(R.string.rastar_sdk_title_back);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        closeButton = new Button(context);
        closeButton.setId(CLOSE_BUTTON_ID);
        closeButton.setText(R.string.rastar_sdk_title_close);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // Without attrs, as with the one-argument constructor, the title is empty and
        // closeActsAsBack stays false.
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RSTitleBar);
            closeActsAsBack = array.getBoolean(R.styleable.RSTitleBar_closeActsAsBack, false);
            array.recycle();
            // android:text is read as a resource id first. A literal string in the layout has no
            // resource value, so the 0 default sends it to the plain-value branch.
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (0 != textRes) {
                titleView.setText(textRes);
            } else {
                titleView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setOnButtonClickListener(final View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        // The wrapper passes backButton as the clicked view, so a listener checking getId sees
        // BACK_BUTTON_ID and handles close exactly like back.
        closeButton.setOnClickListener(closeActsAsBack ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(backButton);
            }
        } : listener);
    }
}
