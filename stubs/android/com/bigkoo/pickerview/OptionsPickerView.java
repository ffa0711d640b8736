// Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog listing the options.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** A tap on a row reports onOptionsSelect(row, 0, 0, rowView) and closes the dialog. */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int selectOption;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSelectOptions(int option) {
            selectOption = option;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Dialog dialog;
    private final ListView listView;
    private final List<String> options = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private int selectOption;

    private OptionsPickerView(final Builder builder) {
        selectOption = builder.selectOption;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        listView = new ListView(builder.context);
        listView.setId(android.R.id.list);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOption = position;
                // The choice is reported as soon as a row is tapped, and the second and third
                // indexes are always 0. The library's picker reports only when its confirm button
                // is pressed.
                builder.listener.onOptionsSelect(position, 0, 0, view != null ? view : listView);
                dialog.dismiss();
            }
        });
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPicker(List<String> optionsItems) {
        options.clear();
        options.addAll(optionsItems);
        adapter.notifyDataSetChanged();
    }

    public void setSelectOptions(int option) {
        selectOption = option;
    }

    public void show() {
        if (selectOption < options.size()) {
            listView.setItemChecked(selectOption, true);
            listView.setSelection(selectOption);
        }
        dialog.show();
    }
}
