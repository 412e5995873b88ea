/*
 * Turns one SegmentProfile into a row of media items: link cards for entities and web digests, and
 * play views for audio. setSegmentProfile rebuilds the list in a fixed order. getItemViewType
 * splits items into two view types, so a recycled view is only reused for an item of the same
 * kind. getView picks the builder for that type, each builder sizes its view from itemWidthDp, and
 * getView then applies the shared background resource.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.AudioProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

public class SegmentAdapter extends ListDataAdapter {

    private final Context context;
    private LayoutInflater inflater;
    private float itemWidthDp;
    private int backgroundRes = R.drawable.bg_light_gray_corner;

    private List<MediaLinkable> items = new ArrayList<MediaLinkable>();

    public SegmentAdapter(Context context, float itemWidthDp) {
        this.itemWidthDp = itemWidthDp;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds items in this order: the related entity (only when its name is not blank), audio, web
     * link digest, then the reference entities as listed. profile and profile.content must be
     * non-null. Unlike the other mutators, this one notifies the list.
     */
    public void setSegmentProfile(SegmentProfile profile) {
        clearItems();

        if(profile.relatedEntity != null && !FileUtils.isBlank(profile.relatedEntity.name)) {
            addItem(profile.relatedEntity);
        }

        if(profile.content.audio != null) {
            addItem(profile.content.audio);
        }

        if(profile.content.webLinkDigest != null) {
            addItem(profile.content.webLinkDigest);
        }

        if(profile.referenceEntities != null && profile.referenceEntities.size() > 0) {
            for(int i = 0; i < profile.referenceEntities.size(); ++i) {
                addItem(profile.referenceEntities.get(i));
            }
        }
        
        notifyDataSetChanged();
    }

    public void setItemBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void addItem(Object item) {
        addItem((MediaLinkable)item);
    }    
    
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    
    /**
     * Keeps the caller's list itself, not a copy; null clears the current items instead. No change
     * notification is sent.
     */
    @Override
    public void replaceItems(List items) {
        if (items != null) {
            this.items = items;
        } else if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public void addAllItems(List newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (this.items == null)
                this.items = new ArrayList<MediaLinkable>();
            this.items.addAll(newItems);
        }
    }
    
    @Override
    public List<MediaLinkable> getItems() {
        return this.items;
    }

    /**
     * Appends a non-null item and ignores null, recreating the list first if it is null.
     */
    public void addItem(MediaLinkable item) {
        if (item != null) {
            if (this.items == null)
                this.items = new ArrayList<MediaLinkable>();
            this.items.add(item);
        }
    }

    public MediaLinkable getItemAt(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public void clearItems() {
        if (items != null)
            items.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is a link view, chosen when getMediaLinkType equals the class name of
     * EntitySimpleProfile or WebLinkDigest. Any other item, including null, is type 1 and drawn as
     * audio.
     */
    @Override
    public int getItemViewType(int position) {
        MediaLinkable item = getItemAt(position);
        return item == null || !(TextUtils.equals(item.getMediaLinkType(), EntitySimpleProfile.class.getName()) || TextUtils.equals(item.getMediaLinkType(),WebLinkDigest.class.getName())) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list keeps separate recycle
        // pools and a MediaLinkView is never handed to the audio path.
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view;
        switch (getItemViewType(position)) {
            case 0:
                view = getLinkView(position, convertView, parent);
                break;
            default: // case 1
                view = getAudioView(position, convertView, parent);
                break;
        }

        // The background is set on every call, so a change made through setItemBackgroundRes
        // appears once rows are redrawn.
        view.setBackgroundResource(backgroundRes);

        return view;
    }

    public View getAudioView(int position, View convertView, ViewGroup parent) {
        
    	// The recording layout's root must be a MediaPlayView, and the item must be an
    	// AudioProfile, for the casts below to succeed.
    	View view = convertView == null ? inflater.inflate(
                        R.layout.horizontal_item_recording, null) : convertView;

        // The last item gets the full itemWidthDp and every other item 30 dp less. With
        // itemWidthDp 200, earlier items are 170 dp wide and the last is 200 dp, each converted to
        // pixels by DeviceUtils.dpToPx.
        if (position == getCount() - 1) {
            view.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dpToPx(
                    context, itemWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dpToPx(
                    context, itemWidthDp - 30f),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ((MediaPlayView) view).bindAudio((AudioProfile) getItemAt(position));

        return view;
    }
    
    public View getLinkView(int position, View convertView, ViewGroup parent) {
        
    	// Link cards are built in code rather than inflated, and a recycled view is cast to
    	// MediaLinkView; the view-type split keeps that cast valid.
    	View view = convertView == null ?new MediaLinkView(context):convertView;

        // Same width rule as getAudioView: full width for the last item, 30 dp narrower for the
        // rest.
        if (position == getCount() - 1) {
            view.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dpToPx(
                    context, itemWidthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dpToPx(
                    context, itemWidthDp - 30f),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ((MediaLinkView) view).setMediaLink(getItemAt(position));

        return view;
    }
}
