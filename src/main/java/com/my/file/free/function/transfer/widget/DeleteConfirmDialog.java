/*
 * Shows a dialog fragment with an optional title and two text options. A null title is removed
 * from the layout, and null option texts keep whatever the layout holds. The first option always
 * closes the dialog after its listener, if one is set. The second option gets a click handler only
 * if its listener was set before onCreateDialog; otherwise it is greyed out and clicking it does
 * nothing.
 */
package com.my.file.free.function.transfer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.function.transfer.MyFiletransfer;

public class DeleteConfirmDialog extends android.support.v7.app.AppCompatDialogFragment {
    private MyFiletransfer titleText;
    private MyFiletransfer firstView;
    private MyFiletransfer secondView;

    private String titleValue;
    private String firstValue;
    private String secondValue;

    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;


    public static DeleteConfirmDialog newInstance() {
        return new DeleteConfirmDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.delete_dialog_confirm,
                null);
        titleText = (MyFiletransfer) rootView.findViewById(R.id.title);
        firstView = (MyFiletransfer) rootView.findViewById(R.id.tv_first);
        secondView = (MyFiletransfer) rootView.findViewById(R.id.tv_second);
        if (titleValue != null) {
            titleText.setTextCustom(titleValue);
        } else {
            // GONE removes the title row instead of leaving blank space.
            titleText.setVisibility(View.GONE);
        }
        if (firstValue != null) {
            firstView.setTextCustom(firstValue);
        }
        if (secondValue != null) {
            secondView.setTextCustom(secondValue);
        }
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstListener != null) {
                    firstListener.onClick(v);
                }
                dismiss();
            }
        });
        // The check happens once at creation, so a listener set after the dialog is built neither
        // enables the option nor restores its colour.
        if (secondListener != null) {
            secondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondListener != null) {
                        secondListener.onClick(v);
                    }
                    dismiss();
                }
            });
        } else {
            // No listener: show the second option greyed out
            secondView.setTextColor(Color.parseColor("#4c000000"));
        }
        builder.setView(rootView);
        return builder.create();
    }


    /**
     * Unlike the text setters, the listener setters return void and cannot be chained.
     */
    public void setFirstListener(View.OnClickListener firstText) {
        this.firstListener = firstText;
    }

    public void setSecondListener(View.OnClickListener secondText) {
        this.secondListener = secondText;
    }


    public DeleteConfirmDialog setFirstText(String data) {
        this.firstValue = data;
        return this;
    }

    public DeleteConfirmDialog setSecondText(String data) {
        this.secondValue = data;
        return this;
    }

}
