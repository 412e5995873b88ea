package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendarel.ta.net.model.item.base.LabelProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout of label tags. Each normal tag holds its LabelProfile as its View tag. A group given
 * an android:hint in its layout takes typed tags: its last child is an input tag showing that hint,
 * where new labels are typed; tapping a tag there checks it, tapping it again deletes it. Tags may be dragged to a new place after a
 * long press when the drag listener allows it.
 */
public class TagGroup extends ViewGroup {

    /** Typed tags: onAppend after the input tag became a normal tag, onDelete after removal. */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, TagView tagView);

        void onDelete(TagGroup tagGroup, TagView tagView);

        boolean canDelete(TagGroup tagGroup, TagView tagView);
    }

    /** Taps and drags on normal tags. */
    public interface OnTagDragListener {
        boolean onTagDragStart(TagGroup tagGroup, TagView tagView);

        void onTagDragEnd(TagGroup tagGroup, TagView tagView);

        void onTagToggled(TagGroup tagGroup, TagView tagView);
    }

    private static final int COLOR = 0xFF3DA8E0;

    OnTagChangeListener onTagChangeListener;
    int maxTagLength = 10;
    private OnTagDragListener onTagDragListener;
    private boolean appendMode;
    private CharSequence inputHint;
    private TagView draggingTag;
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        inputHint = a.getText(0);
        a.recycle();
        appendMode = inputHint != null;
        if (appendMode) {
            setOnClickListener(new TagGroupClickListener(this));
            appendInputTag();
        }
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        onTagChangeListener = listener;
    }

    public void setOnTagDragListener(OnTagDragListener listener) {
        onTagDragListener = listener;
    }

    /** Replaces all normal tags; the input tag, if any, keeps its text. */
    public void setTags(List<LabelProfile> tags) {
        TagView input = getInputTag();
        removeAllViews();
        if (tags != null) {
            for (LabelProfile label : tags) {
                addView(new TagView(getContext(), this, label));
            }
        }
        if (input != null) {
            addView(input);
        }
    }

    public ArrayList<LabelProfile> getTags() {
        ArrayList<LabelProfile> tags = new ArrayList<LabelProfile>();
        for (int i = 0; i < getChildCount(); i++) {
            TagView tag = (TagView) getChildAt(i);
            if (!tag.input) {
                tags.add((LabelProfile) tag.getTag());
            }
        }
        return tags;
    }

    protected TagView getInputTag() {
        int count = getChildCount();
        TagView last = count > 0 ? (TagView) getChildAt(count - 1) : null;
        return last != null && last.input ? last : null;
    }

    public TagView getLastNormalTag() {
        int index = getChildCount() - (getInputTag() != null ? 2 : 1);
        return index >= 0 ? (TagView) getChildAt(index) : null;
    }

    public TagView getCheckedTag() {
        for (int i = 0; i < getChildCount(); i++) {
            TagView tag = (TagView) getChildAt(i);
            if (tag.checked) {
                return tag;
            }
        }
        return null;
    }

    /** Adds an empty input tag at the end. */
    public void appendInputTag() {
        TagView input = new TagView(getContext(), this, null);
        addView(input);
        input.requestFocus();
    }

    /** Turns typed text into a normal tag (onAppend) and opens a new input tag. */
    public void submitTag() {
        TagView input = getInputTag();
        if (input != null && input.isInputAvailable()) {
            input.endInput();
            if (onTagChangeListener != null) {
                onTagChangeListener.onAppend(this, input);
            }
            appendInputTag();
        }
    }

    /** True when typed text was waiting; it is submitted now, so the caller waits for its append. */
    public boolean hasPendingChanges() {
        TagView input = getInputTag();
        if (input == null || !input.isInputAvailable()) {
            return false;
        }
        submitTag();
        return true;
    }

    public void onTagClick(TagView tag) {
        if (appendMode && tag.deleteEnabled) {
            if (tag.checked) {
                if (onTagChangeListener == null || onTagChangeListener.canDelete(this, tag)) {
                    removeView(tag);
                    if (onTagChangeListener != null) {
                        onTagChangeListener.onDelete(this, tag);
                    }
                }
            } else {
                TagView checked = getCheckedTag();
                if (checked != null) {
                    checked.setChecked(false);
                }
                tag.setChecked(true);
            }
        }
        if (onTagDragListener != null) {
            onTagDragListener.onTagToggled(this, tag);
        }
    }

    void onTagLongPress(TagView tag) {
        if (onTagDragListener != null && onTagDragListener.onTagDragStart(this, tag)) {
            draggingTag = tag;
            tag.setAlpha(0.5f);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (draggingTag != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            endDrag();
        }
        return draggingTag != null;
    }

    private void endDrag() {
        TagView tag = draggingTag;
        draggingTag = null;
        tag.setAlpha(1f);
        onTagDragListener.onTagDragEnd(this, tag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggingTag == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // The dragged tag takes the place of the normal tag under the finger.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != draggingTag && !((TagView) child).input
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    removeView(draggingTag);
                    addView(draggingTag, i);
                    break;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthSize : widest + getPaddingRight();
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > r - l - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.tags = getTags();
        TagView checked = getCheckedTag();
        state.checkedPosition = checked != null ? indexOfChild(checked) : -1;
        TagView input = getInputTag();
        state.input = input != null ? input.getText().toString() : null;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setTags(saved.tags);
        if (saved.checkedPosition >= 0 && saved.checkedPosition < getChildCount()) {
            ((TagView) getChildAt(saved.checkedPosition)).setChecked(true);
        }
        TagView input = getInputTag();
        if (input != null && saved.input != null) {
            input.setText(saved.input);
        }
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new TagGroupSavedStateCreator();

        ArrayList<LabelProfile> tags;
        int checkedPosition;
        String input;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            tags = in.createTypedArrayList(LabelProfile.CREATOR);
            checkedPosition = in.readInt();
            input = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeTypedList(tags);
            out.writeInt(checkedPosition);
            out.writeString(input);
        }
    }

    /** One tag: a normal label (tapped, checked, dragged) or the input tag (typed into). */
    public static class TagView extends TextView {
        final TagGroup tagGroup;
        GestureDetector gestureDetector;
        boolean checked;
        boolean deleteEnabled;
        boolean input;

        TagView(Context context, TagGroup group, LabelProfile label) {
            super(context);
            tagGroup = group;
            deleteEnabled = group.appendMode;
            int pad = group.spacing;
            setPadding(pad + pad / 2, pad / 2, pad + pad / 2, pad / 2);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextColor(COLOR);
            input = label == null;
            if (input) {
                setHint(group.inputHint);
                setInputType(InputType.TYPE_CLASS_TEXT);
                setImeOptions(EditorInfo.IME_ACTION_DONE);
                setMovementMethod(ArrowKeyMovementMethod.getInstance());
                setFocusableInTouchMode(true);
                setOnEditorActionListener(new TagInputDoneEditorListener(this, group));
                setOnKeyListener(new TagInputKeyListener(this, group));
                addTextChangedListener(new TagInputTextWatcher(this, group));
            } else {
                setText(label.label);
                setTag(label);
                becomeNormal();
            }
            updateLook();
        }

        private void becomeNormal() {
            input = false;
            setFocusable(false);
            setFocusableInTouchMode(false);
            setMovementMethod(null);
            setHint(null);
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tagGroup.onTagClick(TagView.this);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    tagGroup.onTagLongPress(TagView.this);
                }
            });
            setOnTouchListener(new TagInputTouchListener(this, tagGroup));
        }

        @Override
        protected boolean getDefaultEditable() {
            return true;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            updateLook();
        }

        private void updateLook() {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(tagGroup.spacing * 2);
            shape.setColor(checked ? COLOR : 0);
            if (input) {
                shape.setStroke(2, COLOR, tagGroup.spacing / 2, tagGroup.spacing / 2);
            } else {
                shape.setStroke(2, COLOR);
            }
            setBackgroundDrawable(shape);
            setTextColor(checked ? 0xFFFFFFFF : COLOR);
        }

        public boolean isInputAvailable() {
            return input && !TextUtils.isEmpty(getText().toString().trim());
        }

        /** Makes this input tag a normal tag holding a new label with the typed text. */
        public void endInput() {
            LabelProfile label = new LabelProfile();
            label.label = getText().toString().trim();
            setText(label.label);
            setTag(label);
            becomeNormal();
            updateLook();
        }

        public void finishInput() {
            tagGroup.submitTag();
        }
    }
}
