/*
 * Backs a RecyclerView of editable progress steps kept in one static list; each row shows a step
 * name, a whole-number percent and a role label. Edits to the two text fields are written back
 * into the list item for that row. Drag reordering comes in through onItemMove, which moves the
 * item through the list and then notifies the view. A drag starts when the handle gets a
 * touch-down, through OnStartDragListener. Role choice and delete clicks are passed to the
 * callbacks registered through the two setters, and only when those callbacks are set.
 */
package com.quasalin.project.view.swipery;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.project.R;
import com.quasalin.project.bean.ProjectDetailRybean;
import com.quasalin.project.view.swipery.helper.ItemTouchHelperAdapter;
import com.quasalin.project.view.swipery.helper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Static, so every ItemAdapter instance and any outside code using this field share one list;
     * getItemCount, binding, moves and text write-back all read or change it.
     */
    public static List<ProjectDetailRybean.ResultValueItem> itemList = new ArrayList<>();
    private final Context context;
    /**
     * Required at construction and used without a null check on every touch-down of a drag handle.
     */
    private final OnStartDragListener dragStartListener;
    /**
     * Optional; role-label clicks are ignored while this is null.
     */
    private IchooseCallBack ichooseCallBack;
    /**
     * Optional; delete clicks are ignored while this is null.
     */
    private IcallRemoveListItem icallRemoveListItem;

    public void setIcallRemoveListItem(IcallRemoveListItem icallRemoveListItem) {
        this.icallRemoveListItem = icallRemoveListItem;
    }

    public ItemAdapter(Context context, OnStartDragListener dragStartListener) {
        this.context = context;
        this.dragStartListener = dragStartListener;
    }

    /**
     * Leaves the list and the view unchanged, so a swipe reported here removes nothing.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Moves the item one adjacent swap at a time so the elements in between shift by one; e.g.
     * moving from 1 to 3 swaps (1,2) then (2,3), so the old items 2 and 3 end at 1 and 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(itemList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(itemList, i, i - 1);
            }
        }


        for (int i = 0; i < itemList.size(); i++) {

            Log.i("TAG",itemList.get(i).stepName);
        }
        // Runs after the list is reordered so the view's positions match the data.
        notifyItemMoved(fromPosition, toPosition);
    }
    /**
     * Position must be between 0 and the list size inclusive, or List.add throws
     * IndexOutOfBoundsException before anything is notified.
     */
    public  void  addItem(int position ,ProjectDetailRybean.ResultValueItem item){
        itemList.add(position,item);
        notifyItemInserted(position);
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnIchooseCallBack(IchooseCallBack ichooseCallBack) {
        this.ichooseCallBack = ichooseCallBack;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        final ProjectDetailRybean.ResultValueItem progressSettingBean = itemList.get(position);
        // The tag always holds the latest bound position, so only the watcher added by that bind
        // writes back, to the row's current adapter position, which follows drags.
        // Each bind replaces the watchers the holder's previous bind added.
        itemViewHolder.percentEdit.setTag(position);
        // The watcher field is null on a holder's first bind.
        itemViewHolder.percentEdit.removeTextChangedListener(itemViewHolder.percentWatcher);
        itemViewHolder.percentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int current = itemViewHolder.getAdapterPosition();
                // The tag is unboxed to int for the comparison; the size check keeps get from
                // throwing if the list shrank.
                if ((Integer) itemViewHolder.percentEdit.getTag() == position &&current!=RecyclerView.NO_POSITION&&current<itemList.size()){
                    itemList.get(current).stepPercent=s.toString();
                }

            }
        };
        // Added before the setText calls below, so the text those calls set also passes through
        // this watcher.
        itemViewHolder.percentEdit.addTextChangedListener(itemViewHolder.percentWatcher);
        itemViewHolder.stepeditText.setTag(position);
        itemViewHolder.stepeditText.removeTextChangedListener(itemViewHolder.stepWatcher);
        itemViewHolder.stepWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                int current = itemViewHolder.getAdapterPosition();
                if ((Integer) itemViewHolder.stepeditText.getTag() == position &&current!=RecyclerView.NO_POSITION&&current<itemList.size()){
                    itemList.get(current).stepName=s.toString();
                }
            }
        };
        itemViewHolder.stepeditText.addTextChangedListener(itemViewHolder.stepWatcher);
        // progressType and stepeditText look up the same view id, so this setText also fires the
        // step watcher added just above.
        if (!TextUtils.isEmpty(progressSettingBean.stepName)) {
            itemViewHolder.progressType.setText(progressSettingBean.stepName);
        } else {
            itemViewHolder.progressType.setText("");
        }

        if (!TextUtils.isEmpty(progressSettingBean.stepPercent)) {
            if (progressSettingBean.stepPercent.contains(".")){
                // The cast truncates toward zero, so "12.5" is shown as "12"; text containing a
                // dot that is not a number makes parseDouble throw NumberFormatException.
                int petcent = (int) Double.parseDouble(progressSettingBean.stepPercent);
                itemViewHolder.percentEdit.setText(petcent+"");
            }else {
                itemViewHolder.percentEdit.setText(progressSettingBean.stepPercent+"");
            }
        } else {
            // An empty or null percent is shown as "0".
            itemViewHolder.percentEdit.setText("0");
        }
        // sysRoleId: 1管理员 2店长 3施工队长 4设计 5监理 6销售 7总监 8财务 9平台超管
        String sysId = progressSettingBean.sysRoleId;
        // Each id is compared in turn; an empty or null id shows the prompt label instead.
        if (!TextUtils.isEmpty(sysId)) {
            if (sysId.equals("1")) {
                itemViewHolder.juese.setText("管理员");
            }
            if (sysId.equals("2")) {
                itemViewHolder.juese.setText("店长");
            }
            if (sysId.equals("3")) {
                itemViewHolder.juese.setText("施工队长");
            }
            if (sysId.equals("4")) {
                itemViewHolder.juese.setText("设计");
            }
            if (sysId.equals("5")) {
                itemViewHolder.juese.setText("监理");
            }
            if (sysId.equals("6")) {
                itemViewHolder.juese.setText("销售");
            }
            if (sysId.equals("7")) {
                itemViewHolder.juese.setText("总监");
            }
            if (sysId.equals("8")) {
                itemViewHolder.juese.setText("财务");
            }
            if (sysId.equals("9")) {
                itemViewHolder.juese.setText("平台超管");
            }
        } else {
            itemViewHolder.juese.setText("选择角色");
        }
        // Both click callbacks receive the row's current adapter position.
        itemViewHolder.juese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ichooseCallBack != null) {
                    // The position is RecyclerView.NO_POSITION (-1) if the row has been removed
                    // from the adapter.
                    ichooseCallBack.chooseBack(itemViewHolder.getAdapterPosition());
                }
            }
        });
        itemViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (icallRemoveListItem != null) {
                    // The cast needs the inflated row root to be a SwipeMenuLayout, or the click
                    // throws ClassCastException.
                    SwipeMenuLayout contentView = (SwipeMenuLayout) itemViewHolder.contentView;
                    icallRemoveListItem.callRemoveListItem(itemViewHolder.getAdapterPosition(), contentView);
                }

            }
        });

        // Start a drag whenever the handle view is touched
        itemViewHolder.ivReorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down starts a drag; later move and up events are ignored here.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(itemViewHolder);
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the parent supplies no layout params and the root's own
        // layout_ attributes are not applied.
        View itemView = View.inflate(context, R.layout.grocery_adapter, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
        return itemViewHolder;

    }

    /**
     * View holder that implements {@link ItemTouchHelperViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder, View.OnClickListener {

        /**
         * Found by the same id as stepeditText, so both fields hold the first view with that id.
         */
        protected TextView progressType;
        protected ImageView ivReorder;
        protected RelativeLayout container;
        protected TextView juese;
        View contentView;
        protected Button delete;
        private EditText stepeditText;
        private EditText percentEdit;
        /**
         * Kept on the holder so the next bind can remove the watcher this bind added.
         */
        private TextWatcher stepWatcher;
        private TextWatcher percentWatcher;


        public ItemViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container);
            progressType = (TextView) v.findViewById(R.id.item_progresssetting_buzhou);
            ivReorder = (ImageView) v.findViewById(R.id.ivReorder);
            juese = (TextView) v.findViewById(R.id.item_progresssetting_juese);
            delete = (Button) v.findViewById(R.id.item_progresssetting__btnDelete);
            // Same id as progressType.
            stepeditText = (EditText) v.findViewById(R.id.item_progresssetting_buzhou);
            percentEdit = (EditText) v.findViewById(R.id.item_project_setting_edit);
            contentView = v;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemSelected(Context context) {
        }

        @Override
        public void onItemClear(Context context) {
            // Resets the row background to white when the touch helper reports the drag or swipe
            // finished.
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Implemented by the owner of the touch helper; the adapter calls it with the row's holder on
     * a touch-down of the handle.
     */
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    /**
     * The position passed is the clicked row's current adapter position.
     */
    public interface IchooseCallBack {
        void chooseBack(int position);
    }

    /**
     * Also receives the row's root view cast to SwipeMenuLayout, next to the row's current adapter
     * position.
     */
    public interface IcallRemoveListItem {
        void callRemoveListItem(int position, SwipeMenuLayout contentView);
    }
}
