/*
 * A themed dialog that can show a header icon, an icon, a message, a checkable list and up to two
 * image buttons. Callers set its fields through the setters before the dialog is first shown.
 * onCreate reads those fields once to fill each part and to show or hide it, so setters called
 * after creation do not update the views. ChoiceAdapter reads items, itemIcons, selectedIndex,
 * showCheckMark and textColor from this dialog. ItemClickListener and DialogButtonListener send
 * clicks back to the listeners stored here.
 */
package com.ei.hdrphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.R;

/**
 * 自定义Dialog(字体选择等)
 *
 */
public final class ChoiceDialog extends Dialog {
    /**
     * Row text read by ChoiceAdapter; package-private so the adapter and listeners can reach it.
     */
    String[] items;
    /**
     * Index of the checked row, where -1 checks none; ItemClickListener overwrites it on each row
     * click.
     */
    int selectedIndex = -1;
    /**
     * Row icon resource ids; setItems sets this to null, so those lists show text only.
     */
    int[] itemIcons;
    /**
     * True only between onStart and onStop.
     */
    private boolean started = false;
    /**
     * Read by ChoiceAdapter when it inflates a row, to choose the check mark drawable or none.
     */
    boolean showCheckMark = true;

    private ViewGroup headerBar;
    private ViewGroup footerBar;
    private ViewGroup buttonBar;
    private ImageView headerIcon;
    private ImageView iconView;
    private ImageView footerIcon;
    private TextView messageView;
    private ImageButton negativeButton;
    private ImageButton positiveButton;
    private ListView listView;
    private View dividerView;

    private String message;
    private int headerIconRes;
    private int footerIconRes;
    private int iconRes;
    private int backgroundColor;
    private int positiveIcon;
    private int negativeIcon;
    private int titleBackgroundRes;
    private Drawable titleBackground;
    /**
     * A value of 0 means unset, and the layout's colours stay.
     */
    int textColor;
    /**
     * Called by ItemClickListener with the clicked row position.
     */
    DialogInterface.OnClickListener itemListener;
    /**
     * Called by DialogButtonListener after the dialog is dismissed.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    /**
     * Created in onCreate and null before it; ItemClickListener calls notifyDataSetChanged on it
     * after each click.
     */
    ChoiceAdapter adapter;

    private View.OnClickListener buttonListener = new DialogButtonListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    public ChoiceDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 95% of the display width; for example, a 1080 px display gives 1026 px.
        params.width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.95);
        getWindow().setAttributes(params);
        headerIcon = (ImageView) findViewById(R.id.header_icon);
        headerBar = (ViewGroup) findViewById(R.id.header_bar);
        footerBar = (ViewGroup) findViewById(R.id.footer_bar);
        buttonBar = (ViewGroup) findViewById(R.id.button_bar);
        negativeButton = (ImageButton) findViewById(R.id.negative_button);
        positiveButton = (ImageButton) findViewById(R.id.positive_button);
        iconView = (ImageView) findViewById(R.id.icon_view);
        footerIcon = (ImageView) findViewById(R.id.footer_icon);
        messageView = (TextView) findViewById(R.id.message_view);
        dividerView = findViewById(R.id.divider);
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new ChoiceAdapter(this);
        listView.setAdapter(adapter);
        // The plain colour is set first so that a title background drawable or resource below
        // overrides it.
        headerBar.setBackgroundColor(backgroundColor);
        // A title background drawable, or else its resource, replaces the plain header colour.
        if (titleBackground != null) {
            headerBar.setBackgroundDrawable(titleBackground);
        } else if (titleBackgroundRes != 0) {
            headerBar.setBackgroundResource(titleBackgroundRes);
        }
        // The header bar shows only when a header icon is set, so a title background alone stays
        // hidden.
        if (headerIconRes == 0) {
            headerBar.setVisibility(View.GONE);
            headerIcon.setVisibility(View.GONE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
            headerIcon.setVisibility(View.VISIBLE);
            headerIcon.setImageResource(headerIconRes);
        }
        iconView.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        iconView.setImageResource(iconRes);
        boolean flag;
        // The list counts as having content when either array has at least one entry.
        if ((itemIcons != null && itemIcons.length > 0)
                || (items != null && items.length > 0)) {
            flag = true;
        } else {
            flag = false;
        }
        // An empty list is made INVISIBLE rather than GONE, so it keeps its space, and it gets the
        // item click listener only when it has content.
        if (flag) {
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            listView.setVisibility(View.INVISIBLE);
        }
        if (footerIconRes == 0) {
            footerIcon.setVisibility(View.GONE);
        } else {
            footerIcon.setVisibility(View.VISIBLE);
            footerIcon.setImageResource(footerIconRes);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            // A colour of 0 means not set, and keeps the layout's text colour.
            if (textColor != 0) {
                messageView.setTextColor(textColor);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        // The footer bar stays if any of list, footer icon or message is present.
        footerBar.setVisibility(flag || footerIconRes != 0
                || !TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
        // The bar hides only when both button icons are 0; a button with icon 0 is hidden even
        // when it has a listener.
        buttonBar.setVisibility(negativeIcon == 0 && positiveIcon == 0 ? View.GONE : View.VISIBLE);
        buttonBar.setBackgroundColor(getContext().getResources().getColor(
                R.color.dialog_title_divider));
        if (negativeIcon == 0) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(buttonListener);
            negativeButton.setImageResource(negativeIcon);
        }
        if (positiveIcon == 0) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(buttonListener);
            positiveButton.setImageResource(positiveIcon);
        }
        // The divider between the buttons is shown only when both buttons are visible.
        if (negativeIcon == 0 || positiveIcon == 0) {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected final void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * 不设置字符，仅显示图
     */
    public final void setFooterIcon() {
        // The footer icon is a fixed drawable, and there is no way to clear it back to 0.
        this.footerIconRes = R.drawable.alert_icon2;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setHeaderIcon(int iconId) {
        headerIconRes = iconId;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Background of the header bar; a non-null drawable is used instead of the resource.
     */
    public final void setTitleBackground(int resId, Drawable drawable) {
        // Both are stored; onCreate prefers a non-null drawable and uses the resource only when it
        // is non-zero.
        titleBackgroundRes = resId;
        titleBackground = drawable;
    }

    /**
     * Text colour of the message and the list rows.
     */
    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setIcon() {
        // A fixed drawable; onCreate shows the icon view only when this is non-zero.
        iconRes = R.drawable.edit_done_main;
    }

    public final void setItems(String[] items, int selectedItem, OnClickListener listener) {
        // Clearing itemIcons makes the list text only, and selectedItem -1 leaves every row
        // unchecked.
        this.itemIcons = null;
        this.items = items;
        selectedIndex = selectedItem;
        itemListener = listener;
    }

    public final void setNegativeButton(int iconId, OnClickListener listener) {
        // An icon of 0 hides this button in onCreate, whatever listener is given.
        negativeIcon = iconId;
        negativeListener = listener;
    }

    public final void setPositiveButton(int iconId, OnClickListener listener) {
        positiveIcon = iconId;
        positiveListener = listener;
    }
}
