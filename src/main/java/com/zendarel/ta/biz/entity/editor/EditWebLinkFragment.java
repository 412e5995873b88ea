/*
 * Shows the summary of one web address and lets the user edit it before handing it back to the
 * caller as a WebLinkDigest. onCreate seeds the digest with the address from the arguments.
 * onCreateView builds the views once and starts a LinkFetcher, whose WebLinkDigestCallback writes
 * the fetched title, description and cover into the shared digest and widgets. The cover can be
 * replaced through PhotoPicker, whose bitmap arrives in onActivityResult. The right button fixes
 * the title, stores the cover as a local JPEG, sets content_type and finishes the activity with
 * RESULT_OK and the digest under "weblink".
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.link.LinkFetcher;
import com.zendarel.ta.lib.photo.link.SourceMatcher;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

/**
 *
 * 用户输入网页地址后 提取网页摘要，编辑后待发送
 *
 */
public class EditWebLinkFragment extends BaseFragment implements View.OnClickListener, RequestManager.RequestListener {

	/**
	 * Looked up lazily by getProgressBar, which WebLinkDigestCallback also uses to show and hide
	 * it during the fetch.
	 */
	protected ProgressBar progressBar;
	/**
	 * titleEdit, coverImage and digest are package-visible so WebLinkDigestCallback can write into
	 * them. digest is the one object returned to the caller, and onRequestFinished may replace it
	 * whole.
	 */
	EditText titleEdit;
	ImageView coverImage;
	WebLinkDigest digest;
	private LinkFetcher digestLoader;
	/**
	 * Cover picked by the user. When it is non-null it wins over digest.imageURL on submit.
	 */
	private Bitmap selectedBitmap;
	private TextView urlText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		digest=new WebLinkDigest();
		// The arguments must carry "browser_url", which WebLinkInputFragment puts there. With no
		// arguments, getArguments() returns null and this line throws.
		digest.url = getArguments().getString("browser_url");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views and the fetch are set up only while contentView is null, so a recreated view
		// starts no second fetch and keeps the edited text.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_edit_weblink_layout, container, false);
			titleEdit=(EditText)contentView.findViewById(R.id.et_weblink);
			urlText = (TextView) contentView.findViewById(R.id.tv_weblink);
			coverImage = (ImageView) contentView.findViewById(R.id.img_weblink);
			coverImage.setOnClickListener(this);
			contentView.findViewById(R.id.btn_img).setOnClickListener(this);

			contentView.findViewById(R.id.btn_left).setOnClickListener(this);
			contentView.findViewById(R.id.btn_right).setOnClickListener(this);
			TextView digestTextView = (TextView) contentView.findViewById(R.id.tv_weblink);
			digestTextView.setText(digest.url);
			digestLoader = new LinkFetcher();
			// The callback holds this fragment and fills digest, titleEdit and coverImage when the
			// fetch completes.
			digestLoader.fetch(new WebLinkDigestCallback(this), digest.url);


		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
				setRightIcon(R.drawable.ic_nav_finish_white_selector, this);
		setTitle2(getString(R.string.title_edit_weblink));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right: {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);

				// An empty edit falls back to a default label, so the returned digest always has a
				// title. The edit may hold title and description joined by WebLinkDigestCallback,
				// and that whole text becomes the title.
				if (TextUtils.isEmpty(titleEdit.getText())) {
					digest.title=getString(R.string.label_weblink_title);
				} else {
					digest.title=titleEdit.getText().toString();
				}

				// A picked bitmap takes precedence and is written as JPEG under a name made from
				// the current millis, such as <millis>.jpg. If the path is null or the write
				// fails, imageURL keeps its previous value.
				if (selectedBitmap != null) {
					String imagePath = FileUtils2.getImageCachePath(MyApplication.getInstance(),
							System.currentTimeMillis() + ".jpg");
					if ((imagePath != null) && FileUtils2.writeBytesToFile(BitmapUtils.compressToJpegBytes(selectedBitmap), imagePath)) {
						// The saved path gets the file prefix unless it already starts with it, so
						// a stored cover is always referenced as a prefixed file URI.
						if (imagePath.startsWith(UriPrefixes.filePrefix)) digest.imageURL= imagePath;
						else digest.imageURL=(UriPrefixes.filePrefix + imagePath);
					}
				} else {
					// With no picked image, the fetched cover is loaded synchronously and re-saved
					// locally the same way. If loading yields null, digest.imageURL stays the
					// fetched address.
					Bitmap wallpaperBitmap = ImageLoader.getInstance().loadImageSync(digest.imageURL, ImageOptions.getPlainOptions());
					if (wallpaperBitmap != null) {
						String imagePath = FileUtils2.getImageCachePath(MyApplication.getInstance(),
								System.currentTimeMillis() + ".jpg");
						if ((imagePath != null) && FileUtils2.writeBytesToFile(BitmapUtils.compressToJpegBytes(wallpaperBitmap), imagePath)) {
							if (imagePath.startsWith(UriPrefixes.filePrefix)) digest.imageURL= imagePath;
							else digest.imageURL= UriPrefixes.filePrefix + imagePath;
						}
					}
				}
				// content_type is derived from the original URL at submit time, not from the
				// edited title.
				digest.content_type= SourceMatcher.matchSource(digest.url);
				Intent intent=new Intent();
				intent.putExtra("weblink",digest);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();

				break;
			}
			case R.id.img_weblink:
			case R.id.btn_img:
				// Both the cover and its button open the picker, and the chosen bitmap comes back
				// through onActivityResult.
				PhotoPicker.showPickDialog(this, "修改头像", true);
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	/**
	 * Works only after onCreateView has inflated contentView, which WebLinkDigestCallback relies
	 * on when the fetch starts.
	 */
	protected ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) contentView.findViewById(R.id.center_progressbar);
		}

		return progressBar;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);
		// getPickedBitmap decides from the request and result codes. A null result leaves the
		// current cover and selectedBitmap untouched.
		Bitmap bitmap = PhotoPicker.getPickedBitmap(this, data, requestCode, resultCode);
		if (bitmap != null) {
			selectedBitmap = bitmap;
			coverImage.setImageBitmap(bitmap);
		}
	}
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The popup is dismissed before anything else, so it closes on every outcome.
		getBaseActivity().getPopupDialog().dismiss();
		StateCode stateCode = (StateCode) resultData.getParcelable(ResponseKeys.retCode);
		// When isSystemError() reports false, the response goes to the shared service-error
		// handler; only the other branch reads the payload.
		if (!stateCode.isSystemError()) {
			handleServiceError(request, resultData);
		} else {
			switch (request.getRequestType()) {
				// web link digest extraction
				case 23001:
					WebLinkDigest webLinkDigest = resultData.getParcelable("web_link_digest");
					if (webLinkDigest != null) {
						// The server digest replaces the local one, url included. The widgets
						// change only for non-empty title or image, so otherwise the edit keeps
						// the user's text.
						digest = webLinkDigest;
						if (!TextUtils.isEmpty(digest.title)) {
							titleEdit.setText(digest.title);
						}
						if (!TextUtils.isEmpty(digest.imageURL)) {
							ImageLoader.getInstance().displayImage(digest.imageURL,coverImage, ImageOptions.getPlainOptions());
						}
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorCode, int responseCode) {
		getBaseActivity().getPopupDialog().dismiss();
		showRequestError(request, resultData, errorCode, responseCode);
	}

}
