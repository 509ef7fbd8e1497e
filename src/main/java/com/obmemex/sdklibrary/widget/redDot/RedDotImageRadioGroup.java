/*
 * Turns children into tabs as they are added: onViewAdded points each RedDotRadioButton's click at
 * the group, and onClick routes the click into check. The unread flags are read once, on the first
 * attach to a window, and a single FloatMenuDataManager callback is registered then. Each later
 * update from that callback looks its button up by resource name.
 */
package com.obmemex.sdklibrary.widget.redDot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * Keeps one RedDotRadioButton checked among its children and reports the newly checked one.
 * Children with ids rdrb_gift, rdrb_notify and rdrb_update follow FloatMenuDataManager's unread state.
 */
public class RedDotImageRadioGroup extends LinearLayout implements View.OnClickListener {

    /**
     * check always passes true for checked, and checkedId is the button's view id.
     */
    public interface onCheckedChangeListener {
        void onCheckedChange(RedDotRadioButton button, int checkedId, boolean checked);
    }

    private onCheckedChangeListener mListener;
    private FloatMenuDataManager.NewMessageCallback mMessageCallback;

    public RedDotImageRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedListener(onCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Other kinds of child views keep their own click handling and are ignored by check.
        if (child instanceof RedDotRadioButton) {
            child.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because only RedDotRadioButton children are given this listener.
        check((RedDotRadioButton) v);
    }

    /**
     * 选中按钮，取消其他按钮；已选中的按钮不再通知
     */
    public void check(RedDotRadioButton button) {
        // Returning early keeps a second tap on the current tab from firing the listener again.
        if (button.isChecked()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RedDotRadioButton) {
                ((RedDotRadioButton) child).setChecked(child == button);
            }
        }
        if (mListener != null) {
            mListener.onCheckedChange(button, button.getId(), true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered at most once per group, so a re-attach after detaching
        // neither re-reads the flags nor adds a second callback.
        if (mMessageCallback != null) {
            return;
        }
        FloatMenuDataManager manager = FloatMenuDataManager.instance(getContext());
        setRedDot("rdrb_gift", manager.isGiftUnRead());
        setRedDot("rdrb_notify", manager.isNotifyUnRead());
        setRedDot("rdrb_update", manager.isUpdateUnRead());
        mMessageCallback = new FloatMenuDataManager.NewMessageCallback() {
            @Override
            public void onCheckGiftNewMessage(boolean isGiftUnRead) {
                setRedDot("rdrb_gift", isGiftUnRead);
            }

            @Override
            public void onCheckNotifyNewMessage(boolean isNotifyUnRead) {
                setRedDot("rdrb_notify", isNotifyUnRead);
            }

            @Override
            public void onCheckSdkUpdateNewMessage(boolean isSdkUpdateUnRead) {
                setRedDot("rdrb_update", isSdkUpdateUnRead);
            }
        };
        manager.addNewMessageCallBack(mMessageCallback);
    }

    private void setRedDot(String idName, boolean visible) {
        // A null lookup or a view of another type fails the instanceof test, so the flag is
        // dropped without error.
        View button = findViewById(GetResIdUtil.getId(getContext(), "id", idName));
        if (button instanceof RedDotRadioButton) {
            ((RedDotRadioButton) button).setRedDotVisible(visible);
        }
    }
}
