/*
 * Stand-in for cn.pedant.SweetAlert.SweetAlertDialog (sweet-alert-dialog), which is not served
 * here in a version with the text-input type; only the members this app calls. The content is
 * built in code: a vertical LinearLayout with a title, a content text, an EditText shown for
 * type 6 (typed input, read back through getFeedbackText()) and cancel / confirm Buttons.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a content text, an optional input field and two buttons whose
 * listeners get the dialog. Setters return the dialog and update the views, also while shown.
 */
public class SweetAlertDialog extends Dialog {

    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    /** The type the app passes as the literal 6: the dialog asks for typed text. */
    private static final int INPUT_TYPE = 6;

    /**
     * Called when the confirm or cancel button is pressed.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final EditText inputView;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView);

        inputView = new EditText(context);
        inputView.setTextColor(Color.BLACK);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(inputView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        changeAlertType(alertType);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * Shows the input field only for type 6 and colours the title by type: green for success,
     * orange for warning.
     */
    public void changeAlertType(int alertType) {
        inputView.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
        if (alertType == SUCCESS_TYPE) {
            titleView.setTextColor(Color.rgb(0x2E, 0x7D, 0x32));
        } else if (alertType == WARNING_TYPE) {
            titleView.setTextColor(Color.rgb(0xE6, 0x51, 0x00));
        } else {
            titleView.setTextColor(Color.BLACK);
        }
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    /**
     * @return the text typed into the input field of a type 6 dialog
     */
    public String getFeedbackText() {
        return inputView.getText().toString();
    }
}
