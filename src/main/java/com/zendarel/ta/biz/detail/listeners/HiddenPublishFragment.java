/*
 * Lets a user compose and publish a hidden post tied to the entity passed in the fragment
 * arguments, with text, photos, a recorded clip, a quoted segment or a web link, plus a visibility
 * choice. onCreate builds one HiddenRequest from the session and arguments and subscribes to
 * location updates. onClick opens pickers under request codes 1, 2, 3, 4, 6, 8 and 10000, and
 * onActivityResult writes each result into fields, the request and the views. The publish button
 * copies that state into the request: visibility type 1 publishes at once through
 * SegmentPublisher, and any other type shows a dialog whose buttons are handled by separate
 * listener classes. A web link's digest comes back later through onRequestFinished.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.account2.FriendSelectFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.entity.LocationPickerFragment;
import com.zendarel.ta.biz.entity.RelatedEntitySearchFragment;
import com.zendarel.ta.biz.entity.editor.AlbumListFragment;
import com.zendarel.ta.biz.entity.editor.WebLinkInputFragment;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.pojo.param.HiddenRequest;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.biz.provider.options.DistanceOptions;
import com.zendarel.ta.biz.search.SegmentSearchFragment;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.PublishRecordView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.LocationService;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.helper.AudioRecordPlayManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.LongArrayUtils;
import com.zendarel.ta.lib.util.PhotoPicker;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiddenPublishFragment extends BaseFragment implements View.OnClickListener,
        PublishRecordView.RecordListener, MessageHandler, RequestManager.RequestListener {

    Handler handler = new PendingMessageHandler(this);
    private EntitySimpleProfile simpleProfile;

    private EditText contentEdit;

    /**
     * Null until a LOCATION_UPDATE_SUCCESS message reaches handleMessage2. The tv_location click
     * then uses it to seed the location picker.
     */
    private Location location;
    /**
     * Read from the "image_data" argument, shown in hiddenImageView and stored on request.voice.
     */
    private Attachment imageAttachment;
    ArrayList<String> attachmentPaths;
    /**
     * Built only from a visibility result of type 2 with a non-empty user list, and otherwise
     * keeps its previous value. The direct publish branch passes it to publishRelatedSegment.
     */
    long[] visibleUserIds;
    private Button relateTaButton;
    private ImageView relateImageView;
    private Button rightButton2;
    private MediaPlayView playRecordView;
    PublishRecordView recordView;
    /**
     * Starts from the "entity_relate_profile" argument, is replaced by a request code 1 result and
     * is set to null by btn_del_relate_ta. Its entity eid becomes request.segmentId at publish.
     */
    private EntityRelatedEntityProfile relatedProfile;
    /**
     * Set by a request code 3 result. onClick keeps it and webLinkDigest from being chosen
     * together by refusing btn_link while a quote exists and btn_quote while a link exists.
     */
    SegmentProfile quoteSegment;
    private Attachment audioAttachment;
    // photo related definitions
    List<Attachment> photoAttachments=new ArrayList<Attachment>(0);
    ArrayList<String> photoPaths=new ArrayList<String>(0);
    /**
     * A millisecond-timestamp file name created on the btn_camera click and handed back to
     * PhotoPicker.getPickedPath when result 10000 arrives.
     */
    private String photoFileName;
    LinearLayout quoteLayout;
    GridLayout photoGrid;
    private ImageView hiddenImageView;
    // weblink related definitions
    RelativeLayout weblinkLayout;
    private TextView weblinkDigestView;
    private ImageView weblinkImageView;
    private TextView weblinkTitleView;
    /**
     * Created holding only the URL on a request code 8 result, then replaced by the server's
     * digest in onRequestFinished. validateContent counts a non-null value as content.
     */
    WebLinkDigest webLinkDigest;

    /**
     * 1, 2 or 3, labelled by buildVisibleLabel. Only type 1 publishes directly. Types 2 and 3 go
     * through the message dialog first.
     */
    int visibleType=1;
    private ArrayList<UserSimpleProfile> visibleUsers=new ArrayList<UserSimpleProfile>(0);
    private List<UserSimpleProfile> atUsers=new ArrayList<UserSimpleProfile>(0);

    private ImageButton removeRelateButton;
    private Button visibleButton;
    private long entityId;
    private String audioPath;
    /**
     * Length in whole seconds of the last finished recording, or -1 if none. It is sent as
     * request.sourceType.
     */
    private int audioDuration=-1;
    /**
     * Group ids from the visibility picker. They are passed back to that picker as "gids" so it
     * opens with the same groups chosen.
     */
    private List<Long> groupIds;
    /**
     * Created once in onCreate. The result handlers, the location handler and the publish path all
     * mutate this same instance.
     */
    HiddenRequest request;
    /**
     * Wall-clock milliseconds stored in onResume. onPause measures time on screen from it.
     */
    private long resumeTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must hold a non-null "entity_simple_profile", and a session must exist, or
        // the field reads below throw.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Session session=SessionManager.getInstance().getSession();
        simpleProfile = getArguments().getParcelable("entity_simple_profile");
        relatedProfile = (EntityRelatedEntityProfile) getArguments().getParcelable("entity_relate_profile");
        entityId=simpleProfile.eid;

        // The user's uid and session id and the entity eid go into these three request fields.
        // publishRelatedSegment later receives them as its first three arguments, in the order
        // reason, entityId, userId.
        request= new HiddenRequest();
        request.userId =simpleProfile.eid;
        request.reason=session.sessionId;
        request.entityId=session.uid;
        // Every request from this screen is marked anonymous. The flag is passed to
        // publishRelatedSegment as its last argument.
        request.anonymous=true;

        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPurgeable=true;
        imageAttachment = getArguments().getParcelable("image_data");
        request.voice=imageAttachment;
        // Registers before asking for a location, so the LOCATION_UPDATE_SUCCESS reply reaches
        // handleMessage2. onDestroyView removes this listener.
        MessagePump.getInstance().addListener(Message2.MessageType.LOCATION_UPDATE_SUCCESS, this);

        LocationService.getInstance().requestLocation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // contentView survives view recreation, so views are looked up and listeners attached only
        // on the first call. refreshRelatedEntity below still runs every time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_publish_hidden2_layout, null);
            hiddenImageView = (ImageView) contentView.findViewById(R.id.img_hidden_image);

            if (imageAttachment!=null)
            {
                String path=imageAttachment.filePath;
                // Shows the image passed in the arguments, loaded from its local file path.
                ImageLoader.getInstance().displayImage(path, hiddenImageView, ImageOptions.getDefaultOptions());
            }
            View header = contentView.findViewById(R.id.header_nav);
            contentEdit = (EditText) contentView.findViewById(R.id.et_content);

            relateImageView = (ImageView) contentView.findViewById(R.id.img_related_entity);
            photoGrid = (GridLayout) contentView.findViewById(R.id.gl_photos);
            quoteLayout = (LinearLayout) contentView.findViewById(R.id.ll_quote);
            playRecordView=(MediaPlayView)contentView.findViewById(R.id.ly_play_record);
            // The player starts playback by itself once an audio path is set in onRecordFinished.
            playRecordView.setAutoPlay(true);
            weblinkLayout = (RelativeLayout) contentView.findViewById(R.id.rl_link);
            weblinkTitleView = (TextView) contentView.findViewById(R.id.tv_weblink_title);
            weblinkDigestView = (TextView) contentView.findViewById(R.id.tv_weblink_digest);
            weblinkImageView = (ImageView) contentView.findViewById(R.id.img_weblink);
            weblinkLayout.setOnClickListener(this);
            rightButton2 = (Button) header.findViewById(R.id.btn_right);
            // Later replaced in onViewCreated with a fixed literal label.
            rightButton2.setText(getString(R.string.pub_label));
            rightButton2.setOnClickListener(this);
            recordView = (PublishRecordView) contentView.findViewById(R.id.publish_record_view);
            recordView.setListener(this);
            contentView.findViewById(R.id.btn_camera).setOnClickListener(this);
            contentView.findViewById(R.id.btn_photo).setOnClickListener(this);
            contentView.findViewById(R.id.btn_audio).setOnClickListener(this);
            contentView.findViewById(R.id.btn_quote).setOnClickListener(this);
            contentView.findViewById(R.id.btn_link).setOnClickListener(this);

            contentView.findViewById(R.id.tv_location).setOnClickListener(this);
            contentView.findViewById(R.id.tv_area).setOnClickListener(this);

            relateTaButton = (Button) contentView.findViewById(R.id.btn_relate_ta);
            removeRelateButton = (ImageButton) contentView.findViewById(R.id.btn_del_relate_ta);
            visibleButton = (Button) contentView.findViewById(R.id.btn_visible);

            quoteLayout.setOnClickListener(this);
            relateTaButton.setOnClickListener(this);
            removeRelateButton.setOnClickListener(this);
            visibleButton.setOnClickListener(this);

            // The hint is the pub_seg_hint format string with the entity's name substituted in.
            contentEdit.setHint(String.format(getString(R.string.pub_seg_hint),simpleProfile.name));

            // Changes the host activity's window so the soft keyboard resizes the layout instead
            // of covering the input area.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        refreshRelatedEntity();

        // The inflated view is handed on through super.onCreateView rather than returned directly.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so the title and button text set here override the button
        // text set during inflation.
        setTitle2("藏");
        rightButton2.setText("发布");

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        // The (int) cast applies to the millisecond difference before the division. For example,
        // 12,500 ms on screen reports 12 as the event value.
        int friendTime = (int)(System.currentTimeMillis()-resumeTime)/1000;
        com.umeng.analytics.MobclickAgent.onEventValue(getActivity(), "pub_seg_input_content", null, friendTime);
        // Hides the keyboard before pausing, so it does not stay up over the next screen.
        DeviceUtils.hideSoftInput(getActivity(), contentEdit);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // PhotoPicker keeps its selection in a shared instance, so it is cleared here. Otherwise
        // the next screen would inherit these picks.
        PhotoPicker.getInstance().clearSelection();
        // Stops any recording still in progress and drops this fragment's message subscriptions
        // before the view goes away.
        recordView.cancelRecording();
        MessagePump.getInstance().removeListenerFromAllTypes(this);
        super.onDestroyView();
    }


    /**
     * Sets the relate button label by the entity's subType: 2, 3 and 4 each get their own string.
     * For any other subType the button is hidden, but its text is still set. When a related entity
     * is present, its name replaces the label and its thumbnail and remove button are shown.
     */
    private void refreshRelatedEntity() {
        String relateHitLabel = getString(R.string.relate_ta_default);
        switch (simpleProfile.subType) {
            case 2:
                relateHitLabel = getString(R.string.relate_ta_tour);
                break;
            case 3:
                relateHitLabel = getString(R.string.relate_ta_reading);
                break;

            case 4:
                relateHitLabel = getString(R.string.relate_ta_media);
                break;

            default:
                contentView.findViewById(R.id.btn_relate_ta).setVisibility(View.GONE);
                break;
        }

        relateTaButton.setText(relateHitLabel);

        // Same display logic as the request code 1 branch of onActivityResult, used here to
        // restore the state on each view creation.
        if (relatedProfile != null) {
            relateTaButton.setText(
                    String.format(getString(R.string.relate_to_ta), relatedProfile.relatedEntity.name));
            relateImageView.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(relatedProfile.relatedEntity.avatarURL),
                    relateImageView, ImageOptions.getCenterCropOptions());
            removeRelateButton.setVisibility(View.VISIBLE);
        } else {
            relateImageView.setVisibility(View.GONE);
            removeRelateButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRecordFinished() {
        // The recorder keeps a single output path. A clip is only accepted if the file at that
        // path exists.
        audioPath= AudioRecordPlayManager.getInstance().getOutputPath();
        if (FileUtils2.fileExists(audioPath)) {
            // Duration is read in milliseconds and cut to whole seconds, so 7,800 ms gives 7.
            audioDuration= AudioRecordPlayManager.getInstance().getFileDuration(audioPath)/1000;
            playRecordView.setAudioPath(audioPath);
            playRecordView.setTimeLength(audioDuration);
            playRecordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens on cancel. audioPath and audioDuration keep any earlier recording.
     */
    @Override
    public void onRecordCancelled() {

    }

    /**
     * Each request code matches an openForResult call in onClick: 1 related entity, 2 visibility,
     * 3 quoted segment, 4 mentioned users, 6 album, 8 web link. Code 10000 is the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("Request Code: %d, Result Code: %d", requestCode, resultCode);

        switch (requestCode) {
            // Replaces the related entity with the picked profile and shows its name, thumbnail
            // and remove button. A null extra leaves the current state untouched.
            case 1:

                if (resultCode!=Activity.RESULT_OK)
                    break;
                    EntityRelatedEntityProfile relatedEntityProfile =
                            (EntityRelatedEntityProfile) data.getParcelableExtra("entity_profile");

                    if (relatedEntityProfile != null) {
                        relatedProfile = relatedEntityProfile;
                        relateTaButton.setText(
                                String.format(getString(R.string.relate_to_ta), relatedProfile.relatedEntity.name));
                        relateImageView.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(
                                relatedProfile.relatedEntity.avatarURL), relateImageView, ImageOptions.getCenterCropOptions());
                        removeRelateButton.setVisibility(View.VISIBLE);

                    }
                    break;
            case 2:
                if (resultCode==Activity.RESULT_OK){
                    // The current type is the fallback if the picker returns no "visible_type".
                    visibleType = data.getIntExtra("visible_type", visibleType);
                    request.visibility=visibleType;
                    visibleUsers=data.getParcelableArrayListExtra("users");

                    ((TextView) contentView.findViewById(R.id.btn_visible)).setText(buildVisibleLabel(visibleType));
                    // The group ids go both to groupIds, for reopening the picker, and to
                    // request.userIds, for the publish call.
                    long[] gids= data.getLongArrayExtra("gids");
                    TextView textView=(TextView) contentView.findViewById(R.id.tv_area);
                    groupIds= LongArrayUtils.toLongList(gids);
                    request.userIds=gids;
                    // Type 3 fixes the range to the second DistanceOptions entry, sets sortWeight
                    // to 1 and disables tv_area, so its range dialog cannot be opened. Any other
                    // type enables tv_area again.
                    if (visibleType==3){
                        String[] areas=DistanceOptions.getOptions();
                        request.sortWeight=1;
                        textView.setText(areas[1]);
                        textView.setEnabled(false);
                    }
                    else {
                        textView.setEnabled(true);
                    }
                    // Only type 2 builds ids from the users. For example, three picked users give
                    // a 3-element array in list order, stored as request.tagIds.
                    if (visibleType==2) {
                        if (visibleUsers != null && visibleUsers.size() > 0) {
                            visibleUserIds = new long[visibleUsers.size()];
                            int i = 0;
                            for (UserSimpleProfile profile : visibleUsers) {
                                visibleUserIds[i] = profile.uid;
                                i++;
                            }
                            request.tagIds = visibleUserIds;
                        }
                    }
                }
                break;

            case 3:
                if (resultCode!=Activity.RESULT_OK)
                {

                    break;
                }
                // A null profile hides the whole quote block. Otherwise its text, image table,
                // audio and link sub-views are filled in.
                quoteSegment = (SegmentProfile) data.getParcelableExtra("segment_profile");
                if (quoteSegment!=null) {
                    // Show content
                    TextView textView = (TextView) quoteLayout.findViewById(R.id.tv_quote_content);
                    textView.setText(quoteSegment.content.text);
                    // Show image
                    TableLayout tableLayout = (TableLayout) quoteLayout.findViewById(R.id.tl_quote_images);
                    ImageGridHelper.fillImageTable(getActivity(), tableLayout, quoteSegment.content.imageURLs);

                    // Show audio
                    MediaPlayView audioLayout = (MediaPlayView) quoteLayout.findViewById(R.id.mv_quote_audio);

                    if (quoteSegment.content.audio != null) {
                        audioLayout.setVisibility(View.VISIBLE);
                        audioLayout.bindAudio(quoteSegment.content.audio);
                    } else {
                        audioLayout.setVisibility(View.GONE);
                    }

                    // Show weblink
                    if (quoteSegment.content.webLinkDigest != null) {
                        if (!TextUtils.isEmpty(quoteSegment.content.webLinkDigest.title)) {
                            textView = (TextView) quoteLayout.findViewById(R.id.tv_quote_weblink_title);
                            textView.setText(quoteSegment.content.webLinkDigest.title);
                        }

                        textView = (TextView) quoteLayout.findViewById(R.id.tv_quote_weblink_digest);

                        // When the digest is empty, the raw URL is shown in its place.
                        if (!TextUtils.isEmpty(quoteSegment.content.webLinkDigest.digest)) {
                            textView.setText(quoteSegment.content.webLinkDigest.digest);
                        } else {
                            textView.setText(quoteSegment.content.webLinkDigest.url);
                        }

                        // The link image is only loaded when a URL exists, so the view keeps
                        // whatever it showed before otherwise.
                        if (!TextUtils.isEmpty(quoteSegment.content.webLinkDigest.imageURL)) {
                            ImageView imageView = (ImageView) quoteLayout.findViewById(R.id.img_quote_weblink);
                            ImageLoader.getInstance().displayImage(quoteSegment.content.webLinkDigest.imageURL, imageView,
                                    ImageOptions.getHeaderResizeOptions());
                        }

                        quoteLayout.findViewById(R.id.rl_quote_link).setVisibility(View.VISIBLE);
                    } else {
                        quoteLayout.findViewById(R.id.rl_quote_link).setVisibility(View.GONE);
                    }

                    quoteLayout.setVisibility(View.VISIBLE);
                } else {
                    quoteLayout.setVisibility(View.GONE);
                }

                break;
            case 4:
                if (resultCode!=Activity.RESULT_OK)
                {
                    break;
                }
                    // Replaces the whole list of mentioned users with the picker's result.
                    atUsers = data.getParcelableArrayListExtra("users");
                    Logger.debug("Visable List Count: %d", atUsers.size());

                break;

            case 10000:
                // Camera capture result, shown as a file URI
                        String path = PhotoPicker.getPickedPath(this, data, requestCode, resultCode, photoFileName);
                        path = path.startsWith("/") ? "file://" + path : "file:///" + path;
                        addPhoto(path);



                break;

            case 6:


                if (resultCode!=Activity.RESULT_OK)
                {

                    break;
                }
                    // No matter which selection user made
                    // will always got the selected result to show multiple thumbnails
                    if (PhotoPicker.getInstance().getSelectedItems().size() > 0) {
                        handleImagePicks(PhotoPicker.getInstance().getSelectedItems());
                    }

                break;

            case 8:
                // If user did select a weblink
                if (resultCode!=Activity.RESULT_OK) {
                    break;
                }
                     // Only the URL is kept from the returned digest. Title, digest text and image
                     // come from the server request sent below.
                     String url = ((WebLinkDigest) data.getParcelableExtra("weblink")).url;

                    if (!TextUtils.isEmpty(url)) {
                        if (webLinkDigest != null) {
                            webLinkDigest = null;
                        }

                        // Show weblink content
                        webLinkDigest = new WebLinkDigest();
                        webLinkDigest.url = url;

                        weblinkLayout.setVisibility(View.VISIBLE);
                        weblinkDigestView.setText(url);
                        titleView.setText(getString(R.string.weblink_label));

                        // Send request to refresh the weblink info on web
                        Session session = SessionManager.getInstance().getSession();
                        // The reply arrives in onRequestFinished as request type 23001, which
                        // fills in the digest views.
                        getApiClient().execute(ApiRequests.getWeblinkDigest(session.sessionId,
                                session.uid, url), this);
                    }
                break;
        }
    }

    /**
     * Adds one photo tile to the grid and records the photo in both lists. The 9-photo limit is
     * checked by the buttons that start picking, not here.
     */
    void addPhoto(String path) {
        // Add image to the grid table
        FrameLayout imageGridItem = (FrameLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.gridlayout_photo_item_layout, null);
        final FrameLayout tmpGridItem = imageGridItem;
        // The delete button gets a listener that holds this fragment, the tile and the path, so it
        // can find the entries to remove.
        imageGridItem.findViewById(R.id.btn_delete).setOnClickListener(new AttachmentRemoveListener(this, tmpGridItem, path));
        ImageView imageView = (ImageView) imageGridItem.findViewById(R.id.img_photo);
        imageView.setOnClickListener(new SlideImageClickListener(this, path));
        ImageLoader.getInstance().displayImage(path, imageView, ImageOptions.getDefaultOptions());
        // Every photo attachment uses the same name, "photo.png", and points at the URI path. The
        // tile's tag keeps the attachment for later lookup.
        Attachment attachment = new Attachment("photo.png", path);
        imageGridItem.setTag(attachment);
        photoGrid.addView(imageGridItem, new GridLayout.LayoutParams());
        photoAttachments.add(attachment);
        photoPaths.add(path);
    }

    /**
     * Builds a fixed prefix followed by a label for visibleType. A type outside 1 to 3 keeps the
     * default label of type 1. Only the label part is coloured.
     */
    private SpannableStringBuilder buildVisibleLabel(int visibleType) {
        SpannableStringBuilder label = new SpannableStringBuilder();

        label.append("藏给：");

        String visibleLabel = "自己";
        switch (visibleType) {
            case 1:
                visibleLabel = "自己";
                break;
            case 2:
                visibleLabel = "朋友们";
                break;
            case 3:
                visibleLabel = "路人";
                break;
        }
        // With the 3-character prefix, start is 3. For type 3 the 2-character label makes end 5,
        // so the colour span covers [3,5).
        int start=label.length();
        label.append(visibleLabel);
        int end=label.length();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getActivity().getResources().getColor(R.color.app_default_color));
        // EXCLUSIVE_EXCLUSIVE stops text inserted at either edge of the label from taking on the
        // colour.
        label.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return label;
    }

    @Override
    public void onClick(View view) {

        // Read once here. Its uname is used for the friends hint in the publish dialog.
        Session session=SessionManager.getInstance().getSession();

        switch (view.getId()) {
            case R.id.btn_right: {
                if (validateContent()) {
                    // -1 marks "no related entity". The value is written to request.segmentId.
                    long eid = -1;
                    if (relatedProfile != null) {
                        eid = relatedProfile.relatedEntity.eid;
                    }

                    String endDate;
                    String startDate;
                    // The quoted segment's entity eid and sid go through strings and are parsed
                    // back into startTime and endTime. For example, eid 42 and sid 7 give 42 and
                    // 7. Without a quote, both are -1.
                    if (quoteSegment != null) {
                        startDate = quoteSegment.entity.eid + "";
                        endDate = quoteSegment.sid + "";
                    } else {
                        startDate=-1+"";
                        endDate=-1+"";
                    }

                    Attachment[] imageAttachments = null;


                    // imageAttachments stays null when no photos were added, and the request gets
                    // null images.
                    if (photoAttachments.isEmpty() == false) {
                        imageAttachments = new Attachment[photoAttachments.size()];
                        photoAttachments.toArray(imageAttachments);
                    }


                    // Playback is stopped before the recorded file is wrapped as an attachment.
                    playRecordView.stop();

                    // An attachment is only made when the recorded file exists. Otherwise
                    // audioAttachment keeps any value from an earlier publish attempt.
                    if (FileUtils2.fileExists(audioPath))
                    {
                        audioAttachment=  new Attachment("audio.mp3",audioPath);
                    }


                    UploadParam uploadParam = null;
                    // uploadParam is built only when a web link is attached. It copies the
                    // digest's URL, digest text, title and content type into the param's fields.
                    if (webLinkDigest != null) {
                        uploadParam = new UploadParam();
                        uploadParam.url = webLinkDigest.url;
                        uploadParam.mimeType = webLinkDigest.digest;
                        uploadParam.title = webLinkDigest.title;
                        uploadParam.sortOrder = webLinkDigest.content_type;


                        Attachment ImageAttachment = null;
                        // The link image is fetched synchronously, compressed to JPEG and written
                        // to the cache under a timestamp name. Any step that yields null or false
                        // leaves the thumbnail attachment null.
                        if (!TextUtils.isEmpty(webLinkDigest.imageURL)) {
                            Bitmap imageBitmap = ImageLoader.getInstance().loadImageSync(webLinkDigest.imageURL);

                            if (imageBitmap != null) {
                                String imageCachePath = FileUtils2.getImageCachePath(MyApplication.getInstance(),
                                        System.currentTimeMillis() + ".jpg");

                                if (imageCachePath != null) {
                                    byte[] imageBytes = BitmapUtils.compressToJpegBytes(imageBitmap);

                                    if (FileUtils2.writeBytesToFile(imageBytes, imageCachePath)) {
                                        ImageAttachment = new Attachment("web_thum_image.jpg", imageCachePath);


                                    }
                                }
                            }
                        }

                        uploadParam.attachment = ImageAttachment;

                    }
                    long[] userIds = null;
                    // Ids are taken from visibleUsers in list order and end up in request.tagIds.
                    if (!visibleUsers.isEmpty()) {
                        userIds = new long[visibleUsers.size()];
                        for (int i = 0; i < visibleUsers.size(); i++) {

                            userIds[i] = visibleUsers.get(i).uid;
                        }
                    }
                    long[] atIds = null;
                    if (!atUsers.isEmpty()) {
                        atIds = new long[atUsers.size()];
                        for (int i = 0; i < atUsers.size(); i++) {
                            atIds[i] = atUsers.get(i).uid;
                        }
                    }

                    // request is created in onCreate, so this check passes once onCreate has run.
                    if (request != null) {

                        request.segmentId=eid;
                        request.relatedEntity=relatedProfile;
                        request.relatedId=-1;
                        // The whole text of the input box becomes the content. It is sent as a
                        // one-element array in the direct branch.
                        request.content=contentEdit.getText().toString();
                        request.images=imageAttachments;
                        request.startTime=Long.parseLong(startDate);
                        request.endTime=Long.parseLong(endDate);

                        request.segment=quoteSegment;
                        request.visibility=visibleType;
                        request.tagIds=userIds;

                        // The file is read into memory only when fileData is still empty, so a
                        // second publish attempt reuses the bytes already loaded.
                        if (audioAttachment != null && audioAttachment.filePath != null && audioAttachment.fileData == null) {
                            audioAttachment.fileData = FileUtils2.readFileBytes(new File(audioAttachment.filePath));

                        }
                        request.image=audioAttachment;

                        // Duration in seconds, or -1 with no recording.
                        request.sourceType=audioDuration ;
                        // Types 2 and 3 ask for an optional message first. Type 2 swaps in the
                        // friends hint, formatted with the user's name, and the friends message.
                        // The actual send happens in the listener given to each dialog button,
                        // with the uploadParam built above.
                        if (visibleType!=1) {
                            String passByHint = getString(R.string.hidden_msg_tips_passby_hint);
                            String passByMsg = getString(R.string.hidden_msg_tips_passby_msg);
                            if (visibleType == 2) {
                                passByHint = getString(R.string.hidden_msg_tips_friends_hint);
                                passByHint =String.format(passByHint,session.uname);
                                passByMsg = getString(R.string.hidden_msg_tips_friends_msg);
                            }
                            final EditText editText = new EditText(getActivity());
                            editText.setHint(passByHint);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.hidden_msg_tips_title));
                            builder.setMessage(passByMsg);
                            builder.setView(editText);
                            final UploadParam param = uploadParam;
                            builder.setPositiveButton(getString(R.string.send_with_msg_label), new FavoriteSaveListener(this, editText, param));

                            builder.setNegativeButton(getString(R.string.send_without_msg_label), new UnfavoriteSaveListener(this, param));
                            builder.show();
                        }
                        else {
                            // Type 1 sends at once with enabled set to false. Mostly request
                            // fields are passed, plus uploadParam, visibleType and visibleUserIds.
                            // The screen then closes through onBackPressed and shows a toast.
                            request.enabled=false;
                            SegmentPublisher.getInstance().publishRelatedSegment(request.reason, request.entityId,
                                    request.userId,request.relatedEntity,request.relatedId,new String[]{request.content},
                                    request.images,request.image,request.sourceType,request.cover,request.maxCount,
                                    uploadParam,null,
                                    request.segment,null,
                                    null,visibleType,visibleUserIds,
                                    request.userIds,request.voice,
                                    request.place,request.priority,request.location,request.sortWeight,request.extra,request.enabled,request.anonymous);
                            getActivity().onBackPressed();
                            ToastUtils.show(MyApplication.getInstance(), "已藏");
                        }
                    }
                }

                break;
            }


            case R.id.tv_location:

                // The picker always gets update_coords. Coordinates are added only when a location
                // is already known, and no result is requested back.
                Bundle bundle=new Bundle();
                bundle.putBoolean("update_coords", true);
                if (location!=null){
                    bundle.putInt("coordinate_type",location.coordinateType);
                    bundle.putDouble("latitude",location.latitude);
                    bundle.putDouble("longitude",location.longitude);
                }
                ActivityLauncher.open(getActivity(),LocationPickerFragment.class.getName(),bundle);
                break;

            case R.id.btn_link: {
                // A link cannot be added while a segment is quoted. The toast explains this and
                // nothing opens.
                if (quoteSegment != null) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_already_has_quote_segment));
                    break;
                }

                bundle = new Bundle();

                ActivityLauncher.openForResult(this, WebLinkInputFragment.class.getName(), bundle, 8);
                break;
            }


            case R.id.rl_link:
                AlertDialog.Builder preview = new AlertDialog.Builder(getActivity());
                // A three-choice dialog for the attached link. The choice is handled by
                // BrowserDialogListener with this fragment.
                preview.setItems(new String[]{"查看", "删除", "取消"}, new BrowserDialogListener(this));
                preview.show();
                break;

            case R.id.ll_quote:
                String[] items = new String[]{"删除", "取消"};
                AlertDialog.Builder previewBuilder = new AlertDialog.Builder(getActivity());
                // Tapping the quote block offers two choices, handled by ClearImageDialogListener.
                previewBuilder.setItems(items, new ClearImageDialogListener(this));
                previewBuilder.show();
                break;

            case R.id.tv_area:
                final TextView textView=(TextView) contentView.findViewById(R.id.tv_area);

                // The same option array is given to the listener, so it can map the chosen index
                // back to its text and update textView.
                final String[] levels =DistanceOptions.getOptions();

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("选择范围");
                dialog.setItems(levels,new LevelSelectListener(this,textView,levels));
                dialog.create().show();

                break;
            case R.id.btn_relate_ta:
                bundle = new Bundle();

                bundle.putParcelable("entity_simple_profile", simpleProfile);
                // The search screen gets the current entity's profile, and its result returns as
                // request code 1.
                ActivityLauncher.openForResult(this, RelatedEntitySearchFragment.class.getName(), bundle, 1);
                break;
            case R.id.btn_del_relate_ta:
                // Resets the button to its plain label and forgets the related entity, so
                // publishing then uses eid -1.
                removeRelateButton.setVisibility(View.GONE);
                relateTaButton.setText(getString(R.string.seg_relate_ta_label));
                relateImageView.setVisibility(View.GONE);
                relatedProfile = null;
                break;

            case R.id.btn_visible:
                bundle = new Bundle();

                bundle.putString("title", getString(R.string.hidden_label));

                // Passes the current type, users and groups so the picker opens with them
                // selected. The result returns as request code 2.
                bundle.putInt("visible_type", visibleType);
                bundle.putParcelableArrayList("users", visibleUsers);
                bundle.putInt("select_friends_type", 6);
                bundle.putLongArray("gids", LongArrayUtils.toLongArray(groupIds));
                bundle.putBoolean("show_group", true);
                bundle.putBoolean("show_type", true);
                bundle.putBoolean("show_with_entity", false);
                bundle.putBoolean("can_cancle_preselected", true);

                ActivityLauncher.openForResult(this, FriendSelectFragment.class.getName(), bundle, 2);
                break;

            case R.id.btn_camera:
                // The camera is refused once 9 photos are attached. Otherwise a timestamp file
                // name is stored for the 10000 result.
                if (photoAttachments.size()>=9)
                {
                    ToastUtils.show(getActivity(),R.string.seg_upload_image_limit_label);
                    break;
                }
                photoFileName=System.currentTimeMillis()+".jpg";
                PhotoPicker.startCameraTo(this, 10000,false,photoFileName);
                break;

            case R.id.btn_photo:

                if (photoAttachments.size()>=9)
                {
                    ToastUtils.show(getActivity(),R.string.seg_upload_image_limit_label);
                    break;
                }
                bundle = new Bundle();

                // photoAttachments is initialised at declaration, so the first branch is the one
                // taken.
                if (photoAttachments != null) {
                    bundle.putInt("total_image_num", photoAttachments.size());
                } else {
                    bundle.putInt("total_image_num", 0);
                }
                // The album may select only the remaining slots. For example, 4 photos already
                // added allow 5 more.
                bundle.putInt("photo_max_select_num", 9 - photoAttachments.size());

                PhotoPicker.getInstance().clearSelection();
                ActivityLauncher.openForResult(this, AlbumListFragment.class.getName(), bundle,
                        6);
                break;

            case R.id.btn_audio:
                // While recording, this button asks whether to keep the clip, and the dialog's two
                // buttons get their own listeners. When not recording, it starts a new recording.
                if (recordView.isRecording()) {
                    MessageBoxDialog messageBoxDialog = getBaseActivity().getMenuDialog();
                    messageBoxDialog.setHeaderText(getBaseActivity().getString(R.string.if_save_this_record));
                    messageBoxDialog.setMessage("");
                    messageBoxDialog.setRightText(getBaseActivity().getString(R.string.label_save));

                    messageBoxDialog.setRightClickListener(new FirstActionClickListener(this));
                    messageBoxDialog.setLeftClickListener(new SecondActionClickListener(this));
                    messageBoxDialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                }
                else
                {
                    recordView.startRecording();
                }
                break;

            case R.id.btn_quote: {
                // A segment cannot be quoted while a link is attached. Otherwise the search opens
                // scoped to this entity, with request code 3.
                if (webLinkDigest != null) {
                    ToastUtils.show(getActivity(), getString(R.string.tips_already_has_weblink));
                    break;
                }

                bundle = new Bundle();
                bundle.putLong("eid", entityId);

                ActivityLauncher.openForResult(this, SegmentSearchFragment.class.getName(), bundle, 3);
                break;
            }

            case R.id.btn_at:
                // Opens the friend selector titled for mentions. Its result comes back as request
                // code 4 and replaces atUsers.
                bundle = new Bundle();

                bundle.putString("title", getString(R.string.at_label));
                ActivityLauncher.openForResult(this, FriendSelectFragment.class.getName(), bundle, 4);
                break;

            default:
                // Any other view id is passed on to BaseFragment's handler.
                super.onClick(view);
                break;
        }
    }

    @Override
    public void handleMessage2(Message2 message, Bundle data) {
        switch (message.type) {

            case LOCATION_UPDATE_SUCCESS:

                // Only a non-null location updates the address text and request.location. The
                // latest message wins.
                location = data.getParcelable("location");
                if (location!=null) {
                	((TextView) contentView.findViewById(R.id.tv_location)).setText(location.address);
                	Logger.debug(location.address);
                	request.location=location;
                }

                break;

            default:
                break;
        }
    }

    private boolean validateContent() {

        // A post counts as empty only if the player is hidden (no finished recording), there are
        // no photos, the text is empty and no link is attached. A quoted segment alone does not
        // count as content.
        if( playRecordView.getVisibility() == View.GONE
                && photoAttachments.size() == 0
                && TextUtils.isEmpty(contentEdit.getText().toString())
                && webLinkDigest == null) {
            ToastUtils.show(getActivity(), R.string.post_empty_segment);
            return false;
        }

        return true;
    }

    public void handleImagePicks(List<ProfileItem> profileItems) {
        // The picked items are handed, with this fragment, to IdListBuilder, which runs on a
        // ThreadHelper thread instead of the calling thread.
        ThreadHelper.execute(new IdListBuilder(HiddenPublishFragment.this, profileItems));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback whenever the fragment leaves the screen.
        playRecordView.stop();
    }

    @Override
    public void onRequestFinished(com.zendarel.ta.lib.datadroid.requestmanager.Request request, Bundle resultData) {
        StateCode stateCode = resultData.getParcelable(ResponseKeys.retCode);
        // Results are applied only when stateCode.isSystemError() returns true. Any other state
        // code goes to handleServiceError.
        if(stateCode.isSystemError()) {
            switch (request.getRequestType()) {

                // 23001 is the type of the digest request sent from the request code 8 branch. Its
                // digest replaces the URL-only one.
                case 23001:

                    WebLinkDigest webLinkDigest = resultData.getParcelable(
                            "web_link_digest");
                    if (webLinkDigest != null) {
                        this.webLinkDigest = webLinkDigest;

                        // The title is only replaced when it is non-empty. An empty digest text
                        // falls back to the URL, and the image loads only when a URL is given.
                        if (!TextUtils.isEmpty(this.webLinkDigest.title)) {
                            weblinkTitleView.setText(this.webLinkDigest.title);
                        }

                        if (!TextUtils.isEmpty(this.webLinkDigest.digest)) {
                            weblinkDigestView.setText(this.webLinkDigest.digest);
                        } else {
                            weblinkDigestView.setText(this.webLinkDigest.url);
                        }

                        if (!TextUtils.isEmpty(this.webLinkDigest.imageURL)) {
                            ImageLoader.getInstance().displayImage(this.webLinkDigest.imageURL, weblinkImageView,
                                    ImageOptions.getPlainOptions());
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            handleServiceError(request, resultData);
        }
    }

    @Override
    public void onRequestError(com.zendarel.ta.lib.datadroid.requestmanager.Request request, Bundle resultData,int totalLength,int transferredLengh) {
        // Failed requests are passed to the base class's error display, together with the transfer
        // counts.
        showRequestError(request, resultData,totalLength,transferredLengh);
    }


}
