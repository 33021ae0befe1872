/*
 * Builds and shows the app's modal dialogs. The three custom dialogs share one setup: no title
 * bar, a layout resource, a transparent window background, and full width with content height;
 * each then fills in its message and wires its buttons to dismiss. The date picker opens on
 * today's date and hands the chosen date to the caller's listener.
 */
package com.belbemex.afferent.sandpuppy.utils.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbemex.afferent.sandpuppy.R;

import java.util.Calendar;

/**
 * <p>
 * Dialog Utils
 */

public class DialogUtils
{
    public interface ConfirmationDialogListener
    {
        void OnConfirmed();

        void OnCancelled();
    }

    public static void showConfirmationDialog(Context context, String message, final ConfirmationDialogListener listener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation_layout);
        // Cancelable, so the back key closes it without calling either listener method.
        dialog.setCancelable(true);

        // A transparent window background lets the layout draw its own background.
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(ContextCompat.getColor(context, R.color.colorTransparent)));

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView = dialog.findViewById(R.id.txtview_alert);
        textView.setText(message);

        TextView yesButton = dialog.findViewById(R.id.button_yes);
        TextView noButton = dialog.findViewById(R.id.button_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The listener is called without a null check, so callers must pass one.
                listener.OnConfirmed();
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                listener.OnCancelled();
            }
        });

        dialog.show();
    }

    public interface OkDialogListener
    {
        void OnOk();
    }

    public static Dialog showInformationDialog(Context context, String message,
                                               final OkDialogListener okDialogListener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);
        // Not cancelable: only the OK button closes it.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(ContextCompat.getColor(context, R.color.colorTransparent)));

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        SpTextView textView = dialog.findViewById(R.id.information_msg_tv);
        textView.setText(message);

        SpTextView okButton = dialog.findViewById(R.id.ok_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dismiss and may be null.
                if (okDialogListener != null) okDialogListener.OnOk();

                dialog.dismiss();
            }
        });

        dialog.show();

        // The shown dialog is returned, so it can be dismissed from code.
        return dialog;
    }

    public static Dialog showFaultsDialog(Context context, String message)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_faults);
        // Cancelable and with no listener: both OK and back just dismiss it.
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(ContextCompat.getColor(context, R.color.colorTransparent)));

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        SpTextView textView = dialog.findViewById(R.id.fault_text);
        textView.setText(message);

        SpTextView okButton = dialog.findViewById(R.id.ok_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener callback)
    {
        // Starts from the current date in the default time zone.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so no adjustment is
        // needed.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // create instance of date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, callback, year, month, day);

        // open the dialog
        datePickerDialog.show();
    }
}
