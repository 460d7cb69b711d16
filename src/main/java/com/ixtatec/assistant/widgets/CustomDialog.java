/*
 * Builds a centred, title-less dialog that is 90% of the screen wide, with a cancel button, a
 * confirm button and one of four message layouts. The constructor inflates the layout, finds its
 * views, labels the buttons and shows the views for the chosen type. Button clicks go to a
 * listener that can be set at any time, since the click handlers read the listener field only when
 * a click happens.
 */
package com.ixtatec.assistant.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;

public final class CustomDialog extends Dialog {

    /**
     * Icon types show the icon and the icon message area, Text types show the text message area,
     * and One or Two sets how many message lines are shown.
     */
    public enum DialogType {
        IconDialogMsgOne, IconDialogMsgTwo, TextDialogMsgOne, TextDialogMsgTwo
    }

    /**
     * Neither button closes the dialog in this class, so closing is left to these callbacks.
     */
    public interface ButtonClickListener {
        void onCancel();

        void onConfirm();
    }

    private TextView iconMsgFirst;
    private TextView iconMsgSecond;
    private TextView textMsgFirst;
    private TextView textMsgSecond;
    private View iconMsgContainer;
    private View textMsgContainer;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView iconView;

    /**
     * Stays null until setListener is called, and while it is null button clicks do nothing.
     */
    private ButtonClickListener listener;


    public CustomDialog(Context context, DialogType type, String cancel, String confirm) {
        super(context, R.style.transparentFrameWindowStyle);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), R.layout.common_custom_dialog_layout, null));
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        iconView = (ImageView) findViewById(android.support.v7.preference.R.id.icon);
        iconMsgFirst = (TextView) findViewById(R.id.icon_msg_first);
        iconMsgSecond = (TextView) findViewById(R.id.icon_msg_second);
        textMsgFirst = (TextView) findViewById(R.id.text_msg_first);
        textMsgSecond = (TextView) findViewById(R.id.text_msg_second);

        iconMsgContainer = findViewById(R.id.icon_msg_container);
        textMsgContainer = findViewById(R.id.text_msg_container);

        confirmButton = (TextView) findViewById(R.id.confirm);
        cancelButton = (TextView) findViewById(R.id.cancel);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);

        final Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.setGravity(Gravity.CENTER_VERTICAL);

        // The dialog width is derived from the screen width, so a 1080 px wide screen gives a
        // dialog 972 px wide.
        double width = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (width * 0.9);
        window.setAttributes(lp);

        // Each case only makes views VISIBLE, so a view the chosen type does not name keeps the
        // visibility it has in the layout.
        switch (type) {
            case IconDialogMsgOne:
                iconView.setVisibility(View.VISIBLE);
                iconMsgContainer.setVisibility(View.VISIBLE);
                iconMsgFirst.setVisibility(View.VISIBLE);
                break;

            case IconDialogMsgTwo:
                iconView.setVisibility(View.VISIBLE);
                iconMsgContainer.setVisibility(View.VISIBLE);
                iconMsgFirst.setVisibility(View.VISIBLE);
                iconMsgSecond.setVisibility(View.VISIBLE);
                break;
            case TextDialogMsgOne:
                textMsgContainer.setVisibility(View.VISIBLE);
                textMsgFirst.setVisibility(View.VISIBLE);
                break;
            case TextDialogMsgTwo:
                textMsgContainer.setVisibility(View.VISIBLE);
                textMsgFirst.setVisibility(View.VISIBLE);
                textMsgSecond.setVisibility(View.VISIBLE);
                break;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets only the first text-area line.
     */
    public void setTextMsg(String msg) {
        textMsgFirst.setText(msg);
    }

}
