/*
 * Lists friends' summaries, each row showing the user's avatar and name, a description, a
 * formatted entity count and up to two entity avatars. getView creates or reuses a SummaryHolder
 * kept as the row's tag and calls bind, which first resets every view so nothing from the row's
 * previous item lingers. Taps on the entity avatars reach the holder's onClick. It reads the
 * profile stored on the tapped view and forwards it, with the bound position, to the listener
 * given to setClickListener. The backing list can be replaced, appended to or cleared, and
 * replaceItems keeps the caller's list object itself.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserWindowSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友的小世界
 */
public class FriendWorldAdapter extends ListDataAdapter {

    private Context context;
    /**
     * Empty at start so getCount returns 0 before data arrives; replaceItems can put the caller's
     * own list object here.
     */
    private List<UserWindowSummary> summaries = new ArrayList(0);
    /**
     * Optional; while it is null, avatar taps are ignored in SummaryHolder.onClick.
     */
    private OnProfileClickListener clickListener;

    public FriendWorldAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void addItem(Object item) {
        addSummary((UserWindowSummary) item);
    }

    @Override
    public Object getItem(int position) {
        return getSummary(position);
    }

    public void setClickListener(OnProfileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void replaceItems(List result) {
        if (result != null) {
            // Keeps the passed list itself rather than a copy, so later changes through either
            // reference are seen by both; a null result only clears the current list.
            summaries = result;
        } else if (summaries != null) {
            summaries.clear();
        }
    }

    @Override
    public void addAllItems(List result) {
        if (result != null && !result.isEmpty()) {
            if (summaries == null) {
                summaries = new ArrayList<UserWindowSummary>();
            }
            summaries.addAll(result);
        }
    }

    public void addSummary(UserWindowSummary item) {
        if (item != null) {
            if (summaries == null) {
                summaries = new ArrayList<UserWindowSummary>();
            }
            summaries.add(item);
        }
    }

    @Override
    public List<UserWindowSummary> getItems() {
        return summaries;
    }

    @Override
    public int getCount() {
        return summaries != null ? summaries.size() : 0;
    }

    public UserWindowSummary getSummary(int position) {
        return summaries != null ? summaries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (summaries != null) {
            summaries.clear();
        }
    }

    /**
     * Splits rows into two view types by the parity of their position.
     */
    static final class ViewTypes {

        public static int getViewTypeCount3() {
            return 2;
        }

        public static int getViewType(int number) {
            // Even positions give type 0 and odd ones type 1, e.g. position 5 gives 5 % 2 = 1;
            // getView still builds both types from the same layout.
            return number % 2;
        }
    }


    /**
     * Reporting two types makes the list keep separate recycle pools for even and odd rows, which
     * must match the values getItemViewType can return (0 and 1).
     */
    @Override
    public int getViewTypeCount() {
        return ViewTypes.getViewTypeCount3();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewTypes.getViewType(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        UserWindowSummary item = summaries.get(position);
        SummaryHolder holder = null;
        if (row == null) {
            holder = new SummaryHolder(LayoutInflater.from(context));
            row = holder.getItemView();
            row.setTag(holder);
        } else {
            holder = (SummaryHolder) row.getTag();
        }
        // A null entry in the list is logged, and null is returned in place of a row.
        if (item != null) {
            holder.bind(position, item);
        } else {
            Logger.error("chould not render UserWindowSummary on position " + position);
            row = null;
        }
        return row;
    }

    /**
     * Holds one row's views plus the position it is bound to, and is itself the click listener for
     * the two entity avatars.
     */
    class SummaryHolder implements View.OnClickListener {
        protected View itemView;

        protected TextView catalogView;
        /**
         * 世界用户的名字
         */
        protected TextView nameView;

        /**
         * 世界描述
         */
        protected TextView descView;

        /**
         * 关联实体数量
         */
        protected TextView relatedView;

        /**
         * 用户头像
         */
        protected ImageView avatarView;

        /**
         * 实体1的icon
         */
        protected ImageView entityAvatar1;

        /**
         * 实体2头像
         */
        protected ImageView entityAvatar2;

        /**
         * Set by bind after reset has set it to -1; onClick passes it to the listener so the
         * caller knows which row was tapped.
         */
        protected int position;

        public SummaryHolder(LayoutInflater inflater) {
            itemView = inflater.inflate(R.layout.listview_friend_world_item_layout, null);
            catalogView = (TextView) itemView.findViewById(R.id.tv_catalog);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_recommand_desc);
            relatedView = (TextView) itemView.findViewById(R.id.tv_related);
            avatarView = (ImageView) itemView.findViewById(R.id.img_uavatar);
            entityAvatar1 = (ImageView) itemView.findViewById(R.id.img_eavatar1);
            entityAvatar2 = (ImageView) itemView.findViewById(R.id.img_eavatar2);
            // The catalog label is hidden once at creation; neither bind nor reset makes it
            // visible again.
            catalogView.setVisibility(View.GONE);
        }

        public View getItemView() {
            return itemView;
        }

        public void bind(int position, UserWindowSummary item) {
            // Clearing first matters because a reused row may still hold images, tags and
            // listeners from another item. If the new item has fewer than two entities, the unused
            // avatar stays blank and has no click listener.
            reset();
            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(item.user.avatarURL),
                    avatarView, ImageOptions.getFadeOptions());
            nameView.setText(item.user.name);
            if (!TextUtils.isEmpty(item.recommendDesc)) {
                descView.setText(item.recommendDesc);
            } else {
                descView.setText("");
            }
            // The string resource is used as a format pattern and filled with entityCount.
            relatedView.setText(String.format(context.getString(R.string.friend_entity_count), item.entityCount));
            if (item.entities != null && !item.entities.isEmpty()) {
                // Only indexes 0 and 1 are drawn; with three entities the third falls through the
                // switch and is skipped. Each avatar stores its profile as a tag keyed by its own
                // view id, which onClick reads back.
                for (int i = 0; i < item.entities.size(); i++) {
                    EntitySimpleProfile entitySimpleProfile = item.entities.get(i);
                    switch (i) {
                        case 0:
                            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entitySimpleProfile.avatarURL),
                                    entityAvatar1, ImageOptions.getCenterCropOptions());
                            entityAvatar1.setTag(R.id.img_eavatar1, entitySimpleProfile);
                            entityAvatar1.setOnClickListener(this);
                            break;
                        case 1:
                            ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entitySimpleProfile.avatarURL),
                                    entityAvatar2, ImageOptions.getCenterCropOptions());
                            entityAvatar2.setTag(R.id.img_eavatar2, entitySimpleProfile);
                            entityAvatar2.setOnClickListener(this);
                            break;
                    }
                }
            }
            // Stored last, because reset at the start of bind has set it to -1.
            this.position = position;
        }

        protected void reset() {
            catalogView.setText(null);
            nameView.setText(null);
            descView.setText(null);
            relatedView.setText(null);
            avatarView.setImageDrawable(null);
            entityAvatar1.setImageDrawable(null);
            entityAvatar1.setTag(R.id.img_eavatar1, null);
            entityAvatar1.setOnClickListener(null);
            entityAvatar2.setImageDrawable(null);
            entityAvatar2.setTag(R.id.img_eavatar2, null);
            entityAvatar2.setOnClickListener(null);
            position = -1;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                EntitySimpleProfile clickProfile = null;
                // The tapped view's id picks which avatar's tag to read; if that avatar has no
                // stored profile the result is null and no callback is made.
                switch (v.getId()) {
                    case R.id.img_eavatar1:
                        clickProfile = (EntitySimpleProfile) entityAvatar1.getTag(R.id.img_eavatar1);
                        break;
                    case R.id.img_eavatar2:
                        clickProfile = (EntitySimpleProfile) entityAvatar2.getTag(R.id.img_eavatar2);
                        break;
                }
                if (clickProfile != null) {
                    clickListener.onProfileClick(v, position, clickProfile);
                }
            }
        }
    }

    public interface OnProfileClickListener {
        public void onProfileClick(View v, int position, EntitySimpleProfile profile);
    }

}
