/*
 * Receives LinkFetcher progress for one EditWebLinkFragment and copies the fetched page summary
 * into that fragment's digest, title edit and cover image.
 */
package com.zendarel.ta.biz.entity.editor;

import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.lib.photo.link.LinkCallback;
import com.zendarel.ta.lib.photo.link.LinkInfo;
import com.zendarel.ta.lib.photo.link.SourceMatcher;

class WebLinkDigestCallback implements LinkCallback {
	final EditWebLinkFragment fragment;

	WebLinkDigestCallback(EditWebLinkFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onFetchStart() {
		ToastUtils.show(fragment.getActivity(), "正在链接获取摘要..");
		fragment.getProgressBar().setVisibility(View.VISIBLE);
	}

	@Override
	public void onDigestLoaded(LinkInfo linkInfo, boolean fromCache) {
		// Progress is hidden first, so it clears even when the fetch fails. A valid result
		// overwrites title and description and, when there are images, the cover chosen by
		// SourceMatcher. A null or invalid result leaves the digest as it was, and the widgets are
		// still refreshed from it.
		fragment.getProgressBar().setVisibility(View.GONE);
		if(linkInfo!=null&&linkInfo.isValid()){
			if (linkInfo.getImages().size() > 0) {
				fragment.digest.imageURL=SourceMatcher.pickImageUrl(linkInfo.getSource(), linkInfo.getImages());
			}
			fragment.digest.title=linkInfo.getTitle();
			fragment.digest.digest=linkInfo.getDescription();
		}

		// Title and description are joined with one space, so "Foo" and "Bar" give "Foo Bar".
		// Either one alone is used as is, and with neither the edit keeps its text.
		if(!TextUtils.isEmpty(fragment.digest.title)){
			if(!TextUtils.isEmpty(fragment.digest.digest)){
				fragment.titleEdit.setText(String.format("%s %s", fragment.digest.title,fragment.digest.digest));
			}else {
				fragment.titleEdit.setText(fragment.digest.title);
			}
		}else if(!TextUtils.isEmpty(fragment.digest.digest)){
			fragment.titleEdit.setText(fragment.digest.digest);
		}

		if (!TextUtils.isEmpty(fragment.digest.imageURL)) {
			ImageLoader.getInstance().displayImage(
					fragment.digest.imageURL, fragment.coverImage, ImageOptions.getPlainOptions());
		}
	}


}
