/*
 * Maps integer request codes to operation objects for a RequestService subclass. In the DataDroid
 * design this class follows, the base service passes each incoming code to getOperationForType,
 * which builds a fresh Operation through one large switch and returns it. Codes are grouped by
 * their leading digits: 10xxx and 1000xx build account classes, 11xxx profile classes, 13xxx emsg
 * classes, 14xxx entity classes, 15xxx segment classes, 16xxx schedule classes, and so on up to
 * 27xxx. getInstance lazily creates one shared factory using double-checked locking over a
 * volatile field, and getMaximumNumberOfThreads returns three.
 */
package com.zendarel.ta.net.service;

import android.content.Context;

import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.net.account.BindMobileRequest;
import com.zendarel.ta.net.account.BindMobileRequest2;
import com.zendarel.ta.net.operation.account.MobileLoginRequest;
import com.zendarel.ta.net.operation.account.WeixinLoginRequest;
import com.zendarel.ta.net.account.ChangeMobileRequest;
import com.zendarel.ta.net.account.ChangeMobileRequest2;
import com.zendarel.ta.net.account.CheckMobileRequest;
import com.zendarel.ta.net.account.DoubanLoginHandler;
import com.zendarel.ta.net.operation.account.QqLoginRequest;
import com.zendarel.ta.net.account.LoginHandler;
import com.zendarel.ta.net.operation.account.MobileRegisterRequest;
import com.zendarel.ta.net.operation.account.LogoutRequest;
import com.zendarel.ta.net.operation.account.WeiboLoginRequest;
import com.zendarel.ta.net.account.PasswordLoginHandler;
import com.zendarel.ta.net.account.PasswordSessionHandler;
import com.zendarel.ta.net.account.QqBindRequest;
import com.zendarel.ta.net.account.RegisterDoubanAction;
import com.zendarel.ta.net.account.RegisterMobileAction;
import com.zendarel.ta.net.account.RegisterQqAction;
import com.zendarel.ta.net.account.RegisterWeiboAction;
import com.zendarel.ta.net.account.RegisterWeixinAction;
import com.zendarel.ta.net.operation.account.DoubanLoginRequest;
import com.zendarel.ta.net.account.SendCaptchaRequest;
import com.zendarel.ta.net.account.SendMobileCodeRequest;
import com.zendarel.ta.net.account.SendSmsCodeAction;
import com.zendarel.ta.net.operation.account.LoginAccountsRequest;
import com.zendarel.ta.net.account.SessionHandler;
import com.zendarel.ta.net.account.SessionTimeoutHandler;
import com.zendarel.ta.net.account.SetPasswordRequest;
import com.zendarel.ta.net.operation.account.UpdateNicknameRequest;
import com.zendarel.ta.net.account.UserSessionRequest;
import com.zendarel.ta.net.operation.account.CaptchaSessionRequest;
import com.zendarel.ta.net.account.VerifyCaptchaPasswordRequest;
import com.zendarel.ta.net.account.VerifyMobileCaptchaRequest;
import com.zendarel.ta.net.account.VerifyPasswordRequest;
import com.zendarel.ta.net.account.WeiboBindRequest;
import com.zendarel.ta.net.account.WeixinBindRequest;
import com.zendarel.ta.net.device.DeviceTokenRequest;
import com.zendarel.ta.net.emsg.ActiveEMsgsRequest;
import com.zendarel.ta.net.emsg.ActiveEntityMsgListHandler;
import com.zendarel.ta.net.emsg.BlockEMsgRequest;
import com.zendarel.ta.net.emsg.BlockTypeStateHandler;
import com.zendarel.ta.net.emsg.BlockTypesHandler;
import com.zendarel.ta.net.emsg.EMsgActionRequest;
import com.zendarel.ta.net.emsg.EntityMsgListHandler;
import com.zendarel.ta.net.emsg.EntityOnlyStateHandler;
import com.zendarel.ta.net.emsg.EntityStateHandler;
import com.zendarel.ta.net.emsg.MessageStateHandler;
import com.zendarel.ta.net.emsg.SessionStateHandler;
import com.zendarel.ta.net.emsg.UnreadEMsgsSummaryRequest;
import com.zendarel.ta.net.emsg.UnreadSummaryHandler;
import com.zendarel.ta.net.emsg.UserStateRequest;
import com.zendarel.ta.net.entity.AbandonedEntitiesRequest;
import com.zendarel.ta.net.entity.AfterSegmentsRequest;
import com.zendarel.ta.net.entity.ApplicantRequest;
import com.zendarel.ta.net.entity.ApplyEntityMessageRequest;
import com.zendarel.ta.net.entity.ApplyEntityTask;
import com.zendarel.ta.net.entity.ApplyMessageRequest;
import com.zendarel.ta.net.entity.AssocEntityRequest;
import com.zendarel.ta.net.entity.BackgroundUploadRequest;
import com.zendarel.ta.net.entity.BatchFriendRequest;
import com.zendarel.ta.net.entity.BeforeSegmentsRequest;
import com.zendarel.ta.net.entity.CheckUpdateRequest;
import com.zendarel.ta.net.entity.CloseStatusRequest;
import com.zendarel.ta.net.entity.CloseStatusRequest2;
import com.zendarel.ta.net.entity.CreateEntityTask;
import com.zendarel.ta.net.entity.CreateSimpleEntityTask;
import com.zendarel.ta.net.entity.CreateTimeRangeLoader;
import com.zendarel.ta.net.entity.CreatedPickedStatusRequest;
import com.zendarel.ta.net.entity.DeleteLabelTask;
import com.zendarel.ta.net.entity.EavatarUploadRequest;
import com.zendarel.ta.net.entity.EntityActionRequest;
import com.zendarel.ta.net.entity.EntityAssociationTask;
import com.zendarel.ta.net.entity.EntityLabelHandler;
import com.zendarel.ta.net.entity.EntityLabelTask;
import com.zendarel.ta.net.entity.EntityListRequest;
import com.zendarel.ta.net.entity.EntityLocationHandler;
import com.zendarel.ta.net.entity.EntityMoodHandler;
import com.zendarel.ta.net.entity.EntityOpenHandler;
import com.zendarel.ta.net.entity.EntityOwnersTask;
import com.zendarel.ta.net.entity.EntityPagedListRequest;
import com.zendarel.ta.net.entity.EntityPickerLoader;
import com.zendarel.ta.net.entity.EntityProfileHandler;
import com.zendarel.ta.net.entity.EntityProfileRequest;
import com.zendarel.ta.net.entity.EntityRelationHandler;
import com.zendarel.ta.net.entity.EntityRenameHandler;
import com.zendarel.ta.net.entity.EntityRequest;
import com.zendarel.ta.net.entity.EntityShowHandler;
import com.zendarel.ta.net.entity.EntityStateRequest;
import com.zendarel.ta.net.entity.EntityTypeDescriptionLoader;
import com.zendarel.ta.net.entity.EntityVisibilityHandler;
import com.zendarel.ta.net.entity.FinishStatusRequest;
import com.zendarel.ta.net.entity.IdentityLoader;
import com.zendarel.ta.net.entity.InvitationCodeHandler;
import com.zendarel.ta.net.entity.InvitationCodeRequest;
import com.zendarel.ta.net.entity.InvitationProfileHandler;
import com.zendarel.ta.net.entity.LabelSegmentsLoader;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.entity.LikeSegmentsLoader;
import com.zendarel.ta.net.entity.MySegmentsRequest;
import com.zendarel.ta.net.entity.NearbyEntitiesRequest;
import com.zendarel.ta.net.entity.NearbyEntityCountRequest;
import com.zendarel.ta.net.entity.NearbyEntityListRequest;
import com.zendarel.ta.net.entity.NewestSegmentListLoader;
import com.zendarel.ta.net.entity.NewestSegmentsRequest;
import com.zendarel.ta.net.entity.OwnerListLoader;
import com.zendarel.ta.net.entity.OwnerUidsRequest;
import com.zendarel.ta.net.entity.RelatableEntityListLoader;
import com.zendarel.ta.net.entity.RelatedEntityProfileLoader;
import com.zendarel.ta.net.entity.SegRelatableEntityListRequest;
import com.zendarel.ta.net.entity.SendMessageTask;
import com.zendarel.ta.net.entity.SendTargetMessageTask;
import com.zendarel.ta.net.entity.SessionRequest;
import com.zendarel.ta.net.entity.ShakenEntitiesRequest;
import com.zendarel.ta.net.entity.SimpleProfileListRequest;
import com.zendarel.ta.net.entity.UserPickerListLoader;
import com.zendarel.ta.net.entity.VisibleUserListLoader;
import com.zendarel.ta.net.request.AvatarUpdateRequest;
import com.zendarel.ta.net.request.EntityIdsRequest;
import com.zendarel.ta.net.request.FollowStatusRequest;
import com.zendarel.ta.net.request.FollowerListRequest;
import com.zendarel.ta.net.request.SegmentListRequest;
import com.zendarel.ta.net.request.SelectedEntityListRequest;
import com.zendarel.ta.net.event.schedule.EventStartRequest;
import com.zendarel.ta.net.event.schedule.EventVisibilityRequest;
import com.zendarel.ta.net.event.schedule.FoundHiddenList;
import com.zendarel.ta.net.event.schedule.HiddenAvatarUploadRequest;
import com.zendarel.ta.net.event.schedule.HiddenDistanceRequest;
import com.zendarel.ta.net.event.schedule.HiddenDurationRequest;
import com.zendarel.ta.net.event.schedule.HiddenEventRequest;
import com.zendarel.ta.net.event.schedule.HiddenFounderList;
import com.zendarel.ta.net.event.schedule.HiddenLocationRequest;
import com.zendarel.ta.net.event.schedule.HiddenRediscoverRequest;
import com.zendarel.ta.net.event.schedule.HiddenTopDiscoverRequest;
import com.zendarel.ta.net.event.schedule.NearbyHiddensRequest;
import com.zendarel.ta.net.event.schedule.PublishedHiddensRequest;
import com.zendarel.ta.net.event.schedule.RealSceneQuery;
import com.zendarel.ta.net.event.schedule.SegmentPublish;
import com.zendarel.ta.net.event.schedule.SegmentsBySidQuery;
import com.zendarel.ta.net.entity.action.CommentsLoader;
import com.zendarel.ta.net.entity.action.EntityDetailLoader;
import com.zendarel.ta.net.entity.action.EntityReplyRequest;
import com.zendarel.ta.net.entity.action.EntityRepostLoader;
import com.zendarel.ta.net.entity.action.EventActionRequest;
import com.zendarel.ta.net.entity.action.HiddenProfilesLoader;
import com.zendarel.ta.net.entity.action.LabelUpdateRequest;
import com.zendarel.ta.net.entity.action.LikersLoader;
import com.zendarel.ta.net.entity.action.NearbySegmentsLoader;
import com.zendarel.ta.net.entity.action.PlaceEntityRequest;
import com.zendarel.ta.net.entity.action.RealSceneListRequest;
import com.zendarel.ta.net.entity.action.SceneStateRequest;
import com.zendarel.ta.net.entity.action.SegmentCommentRequest;
import com.zendarel.ta.net.entity.action.SegmentDiscoverRequest;
import com.zendarel.ta.net.entity.action.SegmentProfileLoader;
import com.zendarel.ta.net.entity.action.SegmentPublishRequest;
import com.zendarel.ta.net.entity.action.SegmentRemoveRequest;
import com.zendarel.ta.net.entity.action.SegmentUpdateRequest;
import com.zendarel.ta.net.entity.action.TeidActionRequest;
import com.zendarel.ta.net.entity.action.VisibilityEntityRequest;
import com.zendarel.ta.net.entity.action.VisibilityRequest;
import com.zendarel.ta.net.entityaction.EntityOperationRequest;
import com.zendarel.ta.net.entityaction.EntityPairOperationRequest;
import com.zendarel.ta.net.profile.BadassRequest;
import com.zendarel.ta.net.profile.BlacklistParser;
import com.zendarel.ta.net.profile.EventRequest;
import com.zendarel.ta.net.profile.FetchFriendRelation;
import com.zendarel.ta.net.profile.FriendInvitationParser;
import com.zendarel.ta.net.profile.FriendListParser;
import com.zendarel.ta.net.profile.FriendRequest;
import com.zendarel.ta.net.profile.FriendWindowParser;
import com.zendarel.ta.net.profile.FromUserRequest;
import com.zendarel.ta.net.profile.GroupCreateRequest;
import com.zendarel.ta.net.profile.GroupListParser;
import com.zendarel.ta.net.profile.GroupMemberParser;
import com.zendarel.ta.net.profile.GroupRemoveUsersRequest;
import com.zendarel.ta.net.profile.GroupRequest;
import com.zendarel.ta.net.profile.GroupUsersRequest;
import com.zendarel.ta.net.profile.GroupWithMembersParser;
import com.zendarel.ta.net.profile.InviteUserRequest;
import com.zendarel.ta.net.profile.MobileContactsRequest;
import com.zendarel.ta.net.profile.NewFriendsLoader;
import com.zendarel.ta.net.profile.NotUserMobileContactsLoader;
import com.zendarel.ta.net.profile.PickedStatusRequest;
import com.zendarel.ta.net.profile.RelatedEntityListRequest;
import com.zendarel.ta.net.profile.RelatedEntityProfileRequest;
import com.zendarel.ta.net.profile.RelationshipLoader;
import com.zendarel.ta.net.profile.RemoveGroupMembers;
import com.zendarel.ta.net.profile.ReportContent;
import com.zendarel.ta.net.profile.SetAge;
import com.zendarel.ta.net.profile.SetBackgroundTheme;
import com.zendarel.ta.net.profile.SetBadassUid;
import com.zendarel.ta.net.profile.SetEntityFollowed;
import com.zendarel.ta.net.profile.SetEventSeqs;
import com.zendarel.ta.net.profile.SetFollowState;
import com.zendarel.ta.net.profile.SetFriendMemoName;
import com.zendarel.ta.net.profile.SetGender;
import com.zendarel.ta.net.profile.SetGroupInfo;
import com.zendarel.ta.net.profile.SetMood;
import com.zendarel.ta.net.profile.SetNickname;
import com.zendarel.ta.net.profile.SetNotifiable;
import com.zendarel.ta.net.profile.SetUnfriendMsgBlocked;
import com.zendarel.ta.net.profile.SetVerifiable;
import com.zendarel.ta.net.profile.SetWorldVisible;
import com.zendarel.ta.net.profile.ThemeUpdateRequest;
import com.zendarel.ta.net.profile.UnfriendContactsLoader;
import com.zendarel.ta.net.profile.UnfriendMobileContactsLoader;
import com.zendarel.ta.net.profile.UnreadCountParser;
import com.zendarel.ta.net.profile.UpdateEntityIdsRequest;
import com.zendarel.ta.net.profile.UploadAvatar;
import com.zendarel.ta.net.profile.UploadBackground;
import com.zendarel.ta.net.profile.UploadFriendships;
import com.zendarel.ta.net.profile.UploadGroupAvatar;
import com.zendarel.ta.net.profile.UserPrivateSettingLoader;
import com.zendarel.ta.net.profile.UserProfileLoader;
import com.zendarel.ta.net.profile.UserSourceRequest;
import com.zendarel.ta.net.profile.UserUpdatesRequest;
import com.zendarel.ta.net.profile.UserWindowsLoader;
import com.zendarel.ta.net.recommend2.RecommendFigureRequest;
import com.zendarel.ta.net.recommend2.RecommendTopicContentRequest;
import com.zendarel.ta.net.recommend2.RecommendTopicRequest;
import com.zendarel.ta.net.recommend2.RecommendTopicWithContentsRequest;
import com.zendarel.ta.net.scan.ScanSegmentProcessor;
import com.zendarel.ta.net.search.EntityInsideSegmentsProcessor;
import com.zendarel.ta.net.search.EntityKeywordProcessor;
import com.zendarel.ta.net.search.EntitySearchProcessor;
import com.zendarel.ta.net.search.SegmentKeywordProcessor;
import com.zendarel.ta.net.search.SegmentSearchProcessor;
import com.zendarel.ta.net.search.UserSearchRequest;
import com.zendarel.ta.net.recommend.RecommendWebsitesHandler;
import com.zendarel.ta.net.image.config.DeviceAdaptionsLoader;
import com.zendarel.ta.net.image.config.DeviceAdaptionsSecondLoader;
import com.zendarel.ta.net.image.config.EntityAvatarsLoader;
import com.zendarel.ta.net.image.config.TreeThemesLoader;
import com.zendarel.ta.net.image.config.UserBackgroundThemesLoader;
import com.zendarel.ta.net.version.VersionLoader;
import com.zendarel.ta.net.weather.WeatherLoader;
import com.zendarel.ta.net.webgate.WebLinkDigestLoader;
import com.zendarel.ta.net.website.DeleteWebsiteRequest;
import com.zendarel.ta.net.website.FetchCommonWebsitesRequest;
import com.zendarel.ta.net.website.SaveWebsiteRequest;

/**
 * Maps an integer request code to a new request object. Each supported code has exactly one case
 * in getOperationForType; a code with no case yields null. The only state is the instance kept for
 * getInstance.
 */
public final class RequestFactory extends RequestService {
    /**
     * Holds the lazily built shared factory. It starts null and is assigned at most once, inside
     * the synchronized block of getInstance. volatile makes that write visible to threads that
     * read the field without taking the lock, so no thread sees a non-null reference to an object
     * whose construction is still running. The public constructor can still create separate
     * factories, and none of those are stored here.
     */
    private static volatile RequestFactory instance;

    /**
     * Returns the cached factory, building it on the first call. Only the first call's context
     * reaches the constructor, and later arguments are ignored. For example, getInstance(a)
     * followed by getInstance(b) returns the object built with a, and b is never used. Concurrent
     * first calls still produce one instance because the build happens only under the class lock
     * after a second check.
     */
    public static RequestFactory getInstance(Context context) {
        // This fast path reads the volatile field without locking, so once the factory exists,
        // callers never contend for the monitor.
        if (instance == null) {
            // Locks on the class object, the same monitor a static synchronized method would use,
            // so only one thread at a time can run the check-and-create step below.
            synchronized (RequestFactory.class) {
                // This second check is required because another thread may have passed the outer
                // check, taken the lock first and already built the instance. Without it, a thread
                // that waited on the lock would build a second factory and overwrite the field.
                if (instance == null) {
                    // Assigning to the volatile field publishes the fully constructed object. The
                    // assignment happens after the constructor returns, so a reader that sees
                    // non-null also sees the initialized superclass state.
                    instance = new RequestFactory(context);
                }
            }
        }

        // Returns the cached instance on every path. The value is non-null here unless the
        // constructor threw, in which case the exception propagates and the field stays null for
        // the next attempt.
        return instance;
    }

    /**
     * Public constructor used by getInstance. Each direct call produces an independent factory
     * that is not cached in the instance field.
     */
    public RequestFactory(Context context) {
        // Passes the context to RequestService. This class keeps no copy of it, and any use of the
        // context happens in the superclass.
        super(context);
    }


    /**
     * Overrides the RequestService hook for the worker count. In DataDroid's multithreaded
     * service, this value sizes the executor that runs operations, so at most three operations run
     * at the same time and further ones queue.
     */
    @Override
    protected int getMaximumNumberOfThreads() {
        // A fixed constant, so the limit is the same for every request code and does not depend on
        // the context or the device.
        return 3;
    }

    /**
     * Builds the operation for one request code. Each call constructs a new object, so calling
     * twice with the same code returns two distinct instances, and fields an operation sets during
     * one run never carry into another. Every constructor here takes no arguments, so the code
     * alone decides the concrete class. Each class assigned below must be assignable to
     * RequestService.Operation, or this method would not compile.
     */
    @Override
    public RequestService.Operation getOperationForType(int type) {
        // The null initializer is the result for any code without a case, because the switch has
        // no default branch to assign anything else.
        RequestService.Operation request = null;

        // A plain int switch with exact matches and no ranges. A code that differs by one digit,
        // such as 10018 instead of 100018, matches nothing and leaves the result null. Adding a
        // code means adding one case with its own break, because a missing break would fall
        // through and the next case's object would replace this one.
        switch (type) {
            //account
            case 10001:
                // The five-digit account block runs from 10001 to 10017 with no gaps, and then
                // skips to 10031. Codes 10018 through 10030 have no case in this range; the
                // similar-looking account codes further down are six digits long.
                request = new MobileLoginRequest();
                break;
            case 10002:
                request = new LogoutRequest();
                break;
            case 10003:
                request = new CaptchaSessionRequest();
                break;
            case 10004:
                request = new CheckMobileRequest();
                break;
            case 10005:
                request = new VerifyMobileCaptchaRequest();
                break;
            case 10006:
                request = new UpdateNicknameRequest();
                break;
            case 10007:
                request = new RegisterMobileAction();
                break;
            case 10008:
                request = new SendSmsCodeAction();
                break;
            case 10009:
                request = new SendMobileCodeRequest();
                break;
            case 10010:
                request = new MobileRegisterRequest();
                break;
            case 10011:
                // Class suffixes vary across cases (Request, Handler, Action, Loader, Parser,
                // Task, Processor). The switch treats them all alike as RequestService.Operation,
                // so the suffix has no effect on how this factory builds or returns them.
                request = new SessionTimeoutHandler();
                break;
            case 10012:
                request = new UserSessionRequest();
                break;
            case 10013:
                request = new VerifyCaptchaPasswordRequest();
                break;
            case 10014:
                request = new LoginAccountsRequest();
                break;
            case 10015:
                request = new WeiboLoginRequest();
                break;
            case 10016:
                request = new QqLoginRequest();
                break;
            case 10017:
                // DoubanLoginRequest, from the operation.account package, is a different class
                // from DoubanLoginHandler at 100026, which comes from the account package.
                request = new DoubanLoginRequest();
                break;
            case 10031:
                // 10031 sits apart from the 10001 to 10017 run. Its six-digit neighbour 100031 has
                // no case, so only the five-digit code reaches WeixinLoginRequest.
                request = new WeixinLoginRequest();
                break;

            //profile
            case 11001:
                // The profile block covers 11001 through 11055 with every value in between
                // present. That makes 55 codes, each mapped to a different class.
                request = new UserProfileLoader();
                break;
            case 11002:
                request = new RelatedEntityListRequest();
                break;
            case 11003:
                request = new UpdateEntityIdsRequest();
                break;
            case 11004:
                request = new SetEventSeqs();
                break;
            case 11005:
                request = new SetMood();
                break;
            case 11006:
                request = new UploadAvatar();
                break;
            case 11007:
                request = new UploadBackground();
                break;
            case 11008:
                request = new SetNickname();
                break;
            case 11009:
                request = new SetGender();
                break;
            case 11010:
                request = new SetAge();
                break;
            case 11011:
                // Several profile codes build classes named Parser, such as 11011, 11014, 11015
                // and 11016. This method constructs them the same way as the Request and Set
                // classes and does no parsing itself.
                request = new BlacklistParser();
                break;
            case 11012:
                request = new SetBadassUid();
                break;
            case 11013:
                request = new BadassRequest();
                break;
            case 11014:
                request = new UnreadCountParser();
                break;
            case 11015:
                request = new FriendListParser();
                break;
            case 11016:
                request = new FriendWindowParser();
                break;
            case 11017:
                request = new UserWindowsLoader();
                break;
            case 11018:
                request = new SetFriendMemoName();
                break;
            case 11019:
                request = new FriendRequest();
                break;
            case 11020:
                request = new FriendInvitationParser();
                break;
            case 11021:
                request = new InviteUserRequest();
                break;
            case 11022:
                request = new UserSourceRequest();
                break;
            case 11023:
                request = new FetchFriendRelation();
                break;
            case 11024:
                request = new FromUserRequest();
                break;
            case 11025:
                request = new UnfriendContactsLoader();
                break;
            case 11026:
                request = new UnfriendMobileContactsLoader();
                break;
            case 11027:
                request = new NotUserMobileContactsLoader();
                break;
            case 11028:
                // UploadFriendships at 11028 and MobileContactsRequest at 11029 are adjacent codes
                // but separate classes. Changing either case changes only that code's result.
                request = new UploadFriendships();
                break;
            case 11029:
                request = new MobileContactsRequest();
                break;
            case 11030:
                request = new RelationshipLoader();
                break;
            case 11031:
                request = new PickedStatusRequest();
                break;
            case 11032:
                request = new RelatedEntityProfileRequest();
                break;
            case 11033:
                request = new SetFollowState();
                break;
            case 11034:
                request = new ReportContent();
                break;
            case 11035:
                request = new NewFriendsLoader();
                break;
            case 11036:
                // Group codes 11036 through 11045 form a contiguous run inside the profile block.
                // RemoveGroupMembers (11044) and GroupRemoveUsersRequest (11045) are distinct
                // classes with distinct codes.
                request = new GroupListParser();
                break;
            case 11037:
                request = new GroupWithMembersParser();
                break;
            case 11038:
                request = new GroupCreateRequest();
                break;
            case 11039:
                request = new UploadGroupAvatar();
                break;
            case 11040:
                request = new SetGroupInfo();
                break;
            case 11041:
                request = new GroupRequest();
                break;
            case 11042:
                request = new GroupMemberParser();
                break;
            case 11043:
                request = new GroupUsersRequest();
                break;
            case 11044:
                request = new RemoveGroupMembers();
                break;
            case 11045:
                request = new GroupRemoveUsersRequest();
                break;
            case 11046:
                request = new UserUpdatesRequest();
                break;
            case 11047:
                request = new UserPrivateSettingLoader();
                break;
            case 11048:
                request = new SetVerifiable();
                break;
            case 11049:
                request = new SetNotifiable();
                break;
            case 11050:
                request = new SetWorldVisible();
                break;
            case 11051:
                request = new SetUnfriendMsgBlocked();
                break;
            case 11052:
                request = new SetEntityFollowed();
                break;
            case 11053:
                request = new SetBackgroundTheme();
                break;
            case 11054:
                request = new ThemeUpdateRequest();
                break;
            case 11055:
                // 11055 is the last profile code. The next case is 12001, so 11056 and above fall
                // through to null.
                request = new EventRequest();
                break;

            //weather
            case 12001:
                // Weather has a single code. 12001 is the only value in the 12xxx range with a
                // case.
                request = new WeatherLoader();
                break;

            //emsg
            case 13001:
                // The emsg block covers 13001 through 13014 contiguously, 14 codes in all.
                request = new UnreadSummaryHandler();
                break;
            case 13002:
                request = new UnreadEMsgsSummaryRequest();
                break;
            case 13003:
                request = new UserStateRequest();
                break;
            case 13004:
                request = new EMsgActionRequest();
                break;
            case 13005:
                request = new ActiveEntityMsgListHandler();
                break;
            case 13006:
                request = new ActiveEMsgsRequest();
                break;
            case 13007:
                request = new SessionStateHandler();
                break;
            case 13008:
                request = new EntityMsgListHandler();
                break;
            case 13009:
                request = new EntityOnlyStateHandler();
                break;
            case 13010:
                request = new MessageStateHandler();
                break;
            case 13011:
                request = new EntityStateHandler();
                break;
            case 13012:
                request = new BlockTypesHandler();
                break;
            case 13013:
                request = new BlockEMsgRequest();
                break;
            case 13014:
                request = new BlockTypeStateHandler();
                // 13014 ends the emsg block. Codes 13015 through 14000 return null.
                break;

            //entity
            case 14001:
                // The entity block is the largest, running from 14001 to 14065 with no missing
                // values. Blank lines inside it, before 14058, 14063 and 14065, separate cases
                // visually and have no effect on matching.
                request = new IdentityLoader();
                break;
            case 14002:
                request = new EntityProfileRequest();
                break;
            case 14003:
                request = new RelatableEntityListLoader();
                break;
            case 14004:
                request = new RelatedEntityProfileLoader();
                break;
            case 14005:
                request = new EntityAssociationTask();
                break;
            case 14006:
                request = new AssocEntityRequest();
                break;
            case 14007:
                request = new EntityRelationHandler();
                break;
            case 14008:
                request = new NewestSegmentsRequest();
                break;
            case 14009:
                request = new LikeSegmentsLoader();
                break;
            case 14010:
                request = new MySegmentsRequest();
                break;
            case 14011:
                request = new EntityTypeDescriptionLoader();
                break;
            case 14012:
                request = new CreateSimpleEntityTask();
                break;
            case 14013:
                request = new CreateEntityTask();
                break;
            case 14014:
                request = new EntityStateRequest();
                break;
            case 14015:
                request = new EavatarUploadRequest();
                break;
            case 14016:
                request = new BackgroundUploadRequest();
                break;
            case 14017:
                request = new EntityRenameHandler();
                break;
            case 14018:
                request = new EntityMoodHandler();
                break;
            case 14019:
                request = new EntityShowHandler();
                break;
            case 14020:
                request = new EntityLocationHandler();
                break;
            case 14021:
                request = new OwnerListLoader();
                break;
            case 14022:
                request = new EntityOwnersTask();
                break;
            case 14023:
                request = new OwnerUidsRequest();
                break;
            case 14024:
                request = new EntityProfileHandler();
                break;
            case 14025:
                // EntityRequest here is the imported class from the entity package. Code 24001
                // builds a different class with the same simple name from the request package,
                // which is why that case is written fully qualified.
                request = new EntityRequest();
                break;
            case 14026:
                // EntityActionRequest resolves to the imported entity package class. 24002 builds
                // the request package class of the same simple name.
                request = new EntityActionRequest();
                break;
            case 14027:
                request = new SendMessageTask();
                break;
            case 14028:
                request = new ApplicantRequest();
                break;
            case 14029:
                request = new ApplyMessageRequest();
                break;
            case 14030:
                request = new VisibleUserListLoader();
                break;
            case 14031:
                request = new EntityVisibilityHandler();
                break;
            case 14032:
                request = new EntityOpenHandler();
                break;
            case 14033:
                request = new UserPickerListLoader();
                break;
            case 14034:
                request = new EntityPickerLoader();
                break;
            case 14035:
                request = new EntityPagedListRequest();
                break;
            case 14036:
                // EntityListRequest resolves to the entity package import. Two other classes share
                // this simple name: recommend2 at 22005 and request at 24005. Both of those are
                // written fully qualified, because Java allows only one single-type import per
                // simple name.
                request = new EntityListRequest();
                break;
            case 14037:
                request = new SimpleProfileListRequest();
                break;
            case 14038:
                request = new NearbyEntityListRequest();
                break;
            case 14039:
                request = new NearbyEntityCountRequest();
                break;
            case 14040:
                request = new NewestSegmentListLoader();
                break;
            case 14041:
                request = new CheckUpdateRequest();
                break;
            case 14042:
                request = new InvitationCodeRequest();
                break;
            case 14043:
                request = new InvitationCodeHandler();
                break;
            case 14044:
                request = new InvitationProfileHandler();
                break;
            case 14045:
                request = new BatchFriendRequest();
                break;
            case 14046:
                request = new SendTargetMessageTask();
                break;
            case 14047:
                request = new ApplyEntityTask();
                break;
            case 14048:
                request = new ApplyEntityMessageRequest();
                break;
            case 14049:
                request = new SessionRequest();
                break;
            case 14050:
                request = new FinishStatusRequest();
                break;
            case 14051:
                request = new AbandonedEntitiesRequest();
                break;
            case 14052:
                request = new SegRelatableEntityListRequest();
                break;
            case 14053:
                // 14053 builds CloseStatusRequest2 and 14054 builds CloseStatusRequest, so the
                // class with the numeric suffix comes first. They are separate types, and swapping
                // these cases would change what each code returns.
                request = new CloseStatusRequest2();
                break;
            case 14054:
                request = new CloseStatusRequest();
                break;
            case 14055:
                request = new NearbyEntitiesRequest();
                break;
            case 14056:
                request = new CreatedPickedStatusRequest();
                break;
            case 14057:
                // The label-related entity codes are 14057 through 14060 and 14063. They all come
                // from the entity package, unlike the label codes in the 15xxx block.
                request = new EntityLabelTask();
                break;

            case 14058:
                request = new DeleteLabelTask();
                break;
            case 14059:
                // LabelsLoader resolves to the entity package import. Code 15021 builds the
                // entity.action class of the same simple name.
                request = new LabelsLoader();
                break;
            case 14060:
                request = new LabelSegmentsLoader();
                break;
            case 14061:
                request = new BeforeSegmentsRequest();
                break;
            case 14062:
                request = new AfterSegmentsRequest();
                break;

            case 14063:
                request = new EntityLabelHandler();
                break;
            case 14064:
                request = new CreateTimeRangeLoader();
                break;

            case 14065:
                // 14065 is the last entity code, so 14066 returns null. ShakenEntitiesRequest is
                // reached only through this code.
                request = new ShakenEntitiesRequest();
                break;
            //segment
            case 15001:
            // Case 15001 has no body and falls through. Both 15001 and 15002 construct
            // SegmentPublishRequest with no arguments, so this method returns equivalent objects
            // for the two codes.
            case 15002:
                // SegmentPublishRequest, from entity.action, is a different class from
                // SegmentPublish in the schedule package, which is built for 16001.
                request = new SegmentPublishRequest();
                break;
            case 15003:
                request = new EntityDetailLoader();
                break;
            case 15004:
                request = new VisibilityRequest();
                break;
            case 15005:
                request = new VisibilityEntityRequest();
                break;
            case 15006:
                request = new LikersLoader();
                break;
            case 15007:
                request = new SceneStateRequest();
                break;
            case 15008:
                request = new EventActionRequest();
                break;
            case 15009:
                request = new CommentsLoader();
                break;
            case 15010:
                request = new SegmentCommentRequest();
                break;
            case 15011:
                request = new SegmentRemoveRequest();
                break;
            case 15012:
                request = new SegmentDiscoverRequest();
                break;
            case 15013:
                request = new RealSceneListRequest();
                break;
            case 15014:
                request = new EntityRepostLoader();
                break;
            case 15015:
                request = new NearbySegmentsLoader();
                break;
            case 15016:
                request = new SegmentProfileLoader();
                break;
            case 15017:
                request = new SegmentUpdateRequest();
                break;
            case 15018:
                request = new EntityReplyRequest();
                break;
            case 15019:
                request = new PlaceEntityRequest();
                break;
            case 15020:
                request = new HiddenProfilesLoader();
                break;
            case 15021:
                // This is written fully qualified because the simple name LabelsLoader already
                // refers to the entity package import used at 14059.
                request = new com.zendarel.ta.net.entity.action.LabelsLoader();
                break;
            case 15022:
                // LabelUpdateRequest pairs with the entity.action LabelsLoader at 15021 by
                // package. Neither class is reachable from any 14xxx code.
                request = new LabelUpdateRequest();
                break;
            case 15023:
                request = new TeidActionRequest();
                // 15023 ends the segment block, which is contiguous from 15001. The next case is
                // 16001.
                break;

            //schedule
            case 16001:
                // The schedule block covers 16001 through 16016 contiguously, and every class
                // comes from the event.schedule package. Some, such as FoundHiddenList,
                // HiddenFounderList and RealSceneQuery, carry no Request suffix at all.
                request = new SegmentPublish();
                break;
            case 16002:
                // RealSceneQuery at 16002 and RealSceneListRequest at 15013 come from different
                // packages. Each is reached only by its own code.
                request = new RealSceneQuery();
                break;
            case 16003:
                request = new EventVisibilityRequest();
                break;
            case 16004:
                request = new HiddenAvatarUploadRequest();
                break;
            case 16005:
                request = new HiddenLocationRequest();
                break;
            case 16006:
                request = new HiddenDistanceRequest();
                break;
            case 16007:
                request = new EventStartRequest();
                break;
            case 16008:
                request = new HiddenDurationRequest();
                break;
            case 16009:
                request = new HiddenRediscoverRequest();
                break;
            case 16010:
                request = new HiddenTopDiscoverRequest();
                break;
            case 16011:
                request = new NearbyHiddensRequest();
                break;
            case 16012:
                request = new PublishedHiddensRequest();
                break;
            case 16013:
                request = new FoundHiddenList();
                break;
            case 16014:
                request = new HiddenFounderList();
                break;
            case 16015:
                request = new SegmentsBySidQuery();
                break;
            case 16016:
                request = new HiddenEventRequest();
                // 16016 is the final schedule code. Nothing maps from 16017 through 17000.
                break;

            //scan
            case 17001:
                // The scan group has a single code, 17001.
                request = new ScanSegmentProcessor();
                break;

            //search
            case 18001:
                // The search block covers 18001 through 18006. Five of its classes are named
                // Processor and one is UserSearchRequest, and all are built without arguments like
                // the rest.
                request = new EntitySearchProcessor();
                break;
            case 18002:
                request = new EntityKeywordProcessor();
                break;
            case 18003:
                request = new SegmentKeywordProcessor();
                break;
            case 18004:
                request = new SegmentSearchProcessor();
                break;
            case 18005:
                request = new UserSearchRequest();
                break;
            case 18006:
                request = new EntityInsideSegmentsProcessor();
                break;

            case 19001:
                // The groups from 19001 to 27003 have no header comment. Each leading number (19,
                // 20, 21 and so on) keeps to its own short run, starting again at 001.
                request = new EntityOperationRequest();
                break;
            case 19002:
                request = new EntityPairOperationRequest();
                break;
            case 20001:
                // VersionLoader and DeviceTokenRequest each have a single code, 20001 and 21001.
                request = new VersionLoader();
                break;
            case 21001:
                request = new DeviceTokenRequest();
                break;
            case 22001:
                // Recommend codes 22001 through 22005 all build classes from the recommend2
                // package. The separate recommend package supplies only code 26001.
                request = new RecommendTopicRequest();
                break;
            case 22002:
                request = new RecommendTopicWithContentsRequest();
                break;
            case 22003:
                request = new RecommendTopicContentRequest();
                break;
            case 22004:
                request = new RecommendFigureRequest();
                break;
            case 22005:
                // Written fully qualified because the simple name EntityListRequest already
                // resolves to the entity package import used at 14036.
                request = new com.zendarel.ta.net.recommend2.EntityListRequest();
                break;

            case 23001:
                // 23001 is the only webgate code.
                request = new WebLinkDigestLoader();
                break;

            case 24001:
                // Fully qualified so that 24001 reaches the request package class rather than the
                // entity package EntityRequest imported for 14025.
                request = new com.zendarel.ta.net.request.EntityRequest();
                break;
            case 24002:
                // Fully qualified for the same reason: the simple name EntityActionRequest already
                // refers to the entity package class at 14026.
                request = new com.zendarel.ta.net.request.EntityActionRequest();
                break;
            case 24003:
                request = new FollowStatusRequest();
                break;
            case 24004:
                request = new FollowerListRequest();
                break;
            case 24005:
                // The third EntityListRequest in this method, also fully qualified. Codes 14036,
                // 22005 and 24005 therefore build three different classes.
                request = new com.zendarel.ta.net.request.EntityListRequest();
                break;
            case 24006:
                request = new AvatarUpdateRequest();
                break;
            case 24007:
                request = new SegmentListRequest();
                break;
            case 24008:
                request = new SelectedEntityListRequest();
                break;
            case 24009:
                // 24009 ends the request package run, which is contiguous from 24001.
                request = new EntityIdsRequest();
                break;

            case 25001:
                // Image config codes run from 25001 to 25005. DeviceAdaptionsLoader at 25001 and
                // DeviceAdaptionsSecondLoader at 25003 are not adjacent codes, because
                // TreeThemesLoader sits between them at 25002.
                request = new DeviceAdaptionsLoader();
                break;
            case 25002:
                request = new TreeThemesLoader();
                break;
            case 25003:
                request = new DeviceAdaptionsSecondLoader();
                break;
            case 25004:
                request = new UserBackgroundThemesLoader();
                break;
            case 25005:
                request = new EntityAvatarsLoader();
                break;

            case 26001:
                // 26001 is the only code for the recommend package, separate from the recommend2
                // codes at 22xxx.
                request = new RecommendWebsitesHandler();
                break;

            case 27001:
                // Website codes run from 27001 to 27003. This is the highest five-digit group;
                // anything from 27004 up to 100017 has no case.
                request = new FetchCommonWebsitesRequest();
                break;
            case 27002:
                request = new SaveWebsiteRequest();
                break;
            case 27003:
                request = new DeleteWebsiteRequest();
                break;
            //account

            case 100018:
                // The six-digit account codes start at 100018 and continue the suffixes after
                // 10017. Because they carry an extra digit, 10018 and 100018 are different codes,
                // and only the six-digit form has a case.
                request = new RegisterWeiboAction();
                break;
            case 100019:
                request = new RegisterQqAction();
                break;

            case 100020:
                request = new RegisterDoubanAction();
                break;

            case 100021:
                request = new SendCaptchaRequest();
                break;
            case 100022:
                // 100022 builds BindMobileRequest2 and 100023 builds BindMobileRequest, so here
                // too the numbered class takes the lower code. They are two separate types.
                request = new BindMobileRequest2();
                break;
            case 100023:
                request = new BindMobileRequest();
                break;
            case 100024:
                request = new WeiboBindRequest();
                break;
            case 100025:
                request = new QqBindRequest();
                break;
            case 100026:
                // DoubanLoginHandler at 100026 and DoubanLoginRequest at 10017 are different
                // classes from different packages, each reached only through its own code.
                request = new DoubanLoginHandler();
                break;
            case 100027:
                request = new SessionHandler();
                break;
            case 100028:
                request = new PasswordLoginHandler();
                break;
            case 100029:
                request = new PasswordSessionHandler();
                break;
            case 100030:
                // 100027 through 100030 build four distinct handler classes: SessionHandler,
                // PasswordLoginHandler, PasswordSessionHandler and LoginHandler.
                request = new LoginHandler();
                break;
            case 100032:
                // The six-digit run skips 100031 and resumes at 100032. A request with code 100031
                // therefore gets null, while the five-digit 10031 builds WeixinLoginRequest.
                request = new RegisterWeixinAction();
                break;
            case 100033:
                request = new WeixinBindRequest();
                break;
            case 100034:
                request = new SetPasswordRequest();
                break;

            case 100035:
                // 100035 builds ChangeMobileRequest2 and 100036 builds ChangeMobileRequest, again
                // with the numbered variant on the lower code. Neither class is reachable any
                // other way.
                request = new ChangeMobileRequest2();
                break;
            case 100036:
                request = new ChangeMobileRequest();
                break;
            case 100037:
                // 100037 is the highest code with a case. Any larger value returns null.
                request = new VerifyPasswordRequest();
                break;
        }
        // Returns either the single object built by the matching case or null. The method itself
        // never throws for an unknown code, and any exception can only come from a constructor
        // above.
        return request;
    }

}
