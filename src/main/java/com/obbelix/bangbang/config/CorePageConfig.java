package com.obbelix.bangbang.config;

import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.act.ui.ActivityEntryFragment;
import com.obbelix.bangbang.act.ui.AppWallFragment;
import com.obbelix.bangbang.act.ui.CreditDetailFragment;
import com.obbelix.bangbang.act.ui.CreditFragment;
import com.obbelix.bangbang.act.ui.FriendImpressionFragment;
import com.obbelix.bangbang.act.ui.SignCreditFragment;
import com.obbelix.bangbang.act.ui.SignhelpFragment;
import com.obbelix.bangbang.boot.CommonInvokerFragment;
import com.obbelix.bangbang.boot.CoverAdFragment;
import com.obbelix.bangbang.boot.CoverFragment;
import com.obbelix.bangbang.camera.ui.CameraBurstFragment;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraPictureFragment;
import com.obbelix.bangbang.camera.ui.CameraPublishFragment;
import com.obbelix.bangbang.camera.ui.CameraTextSearchFragment;
import com.obbelix.bangbang.comm.ui.CommCropPictureFragment;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.feed.ui.FeedSearchResultFragment;
import com.obbelix.bangbang.holiday.ui.CommPictureFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerComplaintFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerEditFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerListFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerPagerFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerStartFragment;
import com.obbelix.bangbang.holiday.ui.HolidayAnswerUploadFragment;
import com.obbelix.bangbang.holiday.ui.HolidayWebFragment;
import com.obbelix.bangbang.home.ui.DefaultTabFragment;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.login.ui.GuideFragment;
import com.obbelix.bangbang.login.ui.LoginPhoneFragment;
import com.obbelix.bangbang.login.ui.LoginPwdFragment;
import com.obbelix.bangbang.login.ui.LoginSetPwdFragment;
import com.obbelix.bangbang.login.ui.LoginVerifyFragment;
import com.obbelix.bangbang.login.ui.ReloginFragment;
import com.obbelix.bangbang.pay.ui.PayCardCouponsFragment;
import com.obbelix.bangbang.pay.ui.PayClassMainFragment;
import com.obbelix.bangbang.pay.ui.PayGiftCardExchangeFragment;
import com.obbelix.bangbang.pay.ui.PayMobileFragment;
import com.obbelix.bangbang.pay.ui.PayParentFragment;
import com.obbelix.bangbang.pay.ui.PayRefundDetailFragment;
import com.obbelix.bangbang.pay.ui.PayRefundFragment;
import com.obbelix.bangbang.pay.ui.PayResultFragment;
import com.obbelix.bangbang.pay.ui.PaySubmitOrderFragment;
import com.obbelix.bangbang.pay.ui.PayTransCamFragment;
import com.obbelix.bangbang.setting.ui.AboutFragment;
import com.obbelix.bangbang.setting.ui.DeveloperDeviceFragment;
import com.obbelix.bangbang.setting.ui.DeveloperDirectoryFragment;
import com.obbelix.bangbang.setting.ui.DeveloperMainFragment;
import com.obbelix.bangbang.setting.ui.DeveloperSummaryFragment;
import com.obbelix.bangbang.setting.ui.SettingSystemFragment;
import com.obbelix.bangbang.setting.ui.SettingTermfragment;
import com.obbelix.bangbang.share.QQShareFragment;
import com.obbelix.bangbang.share.WBShareFragment;

/**
 * @说明：app的Fragment配置
 */
public class CorePageConfig {

    /**
     * page mapping
     */
    public static String[][] PAGES_MAPPING = {
            // 公共处理类
            {CommWebFragment.class.getSimpleName(), CommWebFragment.class.getName()},
            {CommonInvokerFragment.class.getSimpleName(), CommonInvokerFragment.class.getName()},
            {CommCropPictureFragment.class.getSimpleName(), CommCropPictureFragment.class.getName()},
            {CommPictureFragment.class.getSimpleName(), CommPictureFragment.class.getName()},

            // camera
            {CameraBurstFragment.class.getSimpleName(), CameraBurstFragment.class.getName()},
            {CameraPictureFragment.class.getSimpleName(), CameraPictureFragment.class.getName()},
            {CameraMultiFragment.class.getSimpleName(), CameraMultiFragment.class.getName()},
            {CameraPublishFragment.class.getSimpleName(), CameraPublishFragment.class.getName()},
            {CameraTextSearchFragment.class.getSimpleName(), CameraTextSearchFragment.class.getName()},

            //		feed
            {FeedSearchResultFragment.class.getSimpleName(), FeedSearchResultFragment.class.getName()},
            {ObbelixMainFragment.class.getSimpleName(), ObbelixMainFragment.class.getName()},

            // boot
            {CoverFragment.class.getSimpleName(), CoverFragment.class.getName()},
            {GuideFragment.class.getSimpleName(), GuideFragment.class.getName()},
            {DefaultTabFragment.class.getSimpleName(), DefaultTabFragment.class.getName()},
            {CoverAdFragment.class.getSimpleName(), CoverAdFragment.class.getName()},

            // login
            {LoginPhoneFragment.class.getSimpleName(), LoginPhoneFragment.class.getName()},
            {LoginVerifyFragment.class.getSimpleName(), LoginVerifyFragment.class.getName()},
            {LoginPwdFragment.class.getSimpleName(), LoginPwdFragment.class.getName()},
            {LoginSetPwdFragment.class.getSimpleName(), LoginSetPwdFragment.class.getName()},
            {ReloginFragment.class.getSimpleName(), ReloginFragment.class.getName()},
            // pay
            {PayResultFragment.class.getSimpleName(), PayResultFragment.class.getName()},
            {PayParentFragment.class.getSimpleName(), PayParentFragment.class.getName()},
            {PaySubmitOrderFragment.class.getSimpleName(), PaySubmitOrderFragment.class.getName()},
            {PayCardCouponsFragment.class.getSimpleName(), PayCardCouponsFragment.class.getName()},
            {PayRefundFragment.class.getSimpleName(), PayRefundFragment.class.getName()},
            {PayTransCamFragment.class.getSimpleName(), PayTransCamFragment.class.getName()},
            {PayRefundDetailFragment.class.getSimpleName(), PayRefundDetailFragment.class.getName()},
            {PayGiftCardExchangeFragment.class.getSimpleName(), PayGiftCardExchangeFragment.class.getName()},
            {PayClassMainFragment.class.getSimpleName(), PayClassMainFragment.class.getName()},
            {PayMobileFragment.class.getSimpleName(), PayMobileFragment.class.getName()},

            // 分享与设置
            {QQShareFragment.class.getSimpleName(), QQShareFragment.class.getName()},
            {WBShareFragment.class.getSimpleName(), WBShareFragment.class.getName()},
            {SettingSystemFragment.class.getSimpleName(), SettingSystemFragment.class.getName()},
            {AboutFragment.class.getSimpleName(), AboutFragment.class.getName()},
            {SettingTermfragment.class.getSimpleName(), SettingTermfragment.class.getName()},

            // 活动中心
            {ActiveFragment.class.getSimpleName(), ActiveFragment.class.getName()},
            {AppWallFragment.class.getSimpleName(), AppWallFragment.class.getName()},
            {ActivityEntryFragment.class.getSimpleName(), ActivityEntryFragment.class.getName()},

            // 积分中心
            {CreditFragment.class.getSimpleName(), CreditFragment.class.getName()},
            {CreditDetailFragment.class.getSimpleName(), CreditDetailFragment.class.getName()},
            {SignhelpFragment.class.getSimpleName(), SignhelpFragment.class.getName()},
            {SignCreditFragment.class.getSimpleName(), SignCreditFragment.class.getName()},
            {FriendImpressionFragment.class.getSimpleName(), FriendImpressionFragment.class.getName()},

            // 开发者页面
            {DeveloperMainFragment.class.getSimpleName(), DeveloperMainFragment.class.getName()},
            {DeveloperDirectoryFragment.class.getSimpleName(), DeveloperDirectoryFragment.class.getName()},
            {DeveloperSummaryFragment.class.getSimpleName(), DeveloperSummaryFragment.class.getName()},
            {DeveloperDeviceFragment.class.getSimpleName(), DeveloperDeviceFragment.class.getName()},

            //寒假答疑
            {HolidayWebFragment.class.getSimpleName(), HolidayWebFragment.class.getName()},
            {HolidayAnswerStartFragment.class.getSimpleName(), HolidayAnswerStartFragment.class.getName()},
            {HolidayAnswerUploadFragment.class.getSimpleName(), HolidayAnswerUploadFragment.class.getName()},
            {HolidayAnswerPagerFragment.class.getSimpleName(), HolidayAnswerPagerFragment.class.getName()},
            {HolidayAnswerComplaintFragment.class.getSimpleName(), HolidayAnswerComplaintFragment.class.getName()},
            {HolidayAnswerListFragment.class.getSimpleName(), HolidayAnswerListFragment.class.getName()},
            {HolidayAnswerEditFragment.class.getSimpleName(), HolidayAnswerEditFragment.class.getName()},

            // Pages of the other parts, which their pages open by name
            {"CameraImagePublishFragment", "com.obbelix.bangbang.camera.ui.CameraImagePublishFragment"},
            {"CameraMultiCameraFragment", "com.obbelix.bangbang.camera.ui.CameraMultiCameraFragment"},
            {"ClassLiveSubmitOrderFragment", "com.obbelix.bangbang.classlive.ui.ClassLiveSubmitOrderFragment"},
            {"ClassLivePaySuccessFragment", "com.obbelix.bangbang.classlive.ui.ClassLivePaySuccessFragment"},
            {"CollectCenterDetailMainFragment", "com.obbelix.bangbang.collect.ui.CollectCenterDetailMainFragment"},
            {"CollectEntranceFragment", "com.obbelix.bangbang.collect.ui.CollectEntranceFragment"},
            {"CollectListFragment", "com.obbelix.bangbang.collect.ui.CollectListFragment"},
            {"CollectCenterDetailFragment", "com.obbelix.bangbang.collect.ui.CollectCenterDetailFragment"},
            {"CollectDetailFragment", "com.obbelix.bangbang.collect.ui.CollectDetailFragment"},
            {"CollectModifySubjectFragment", "com.obbelix.bangbang.collect.ui.CollectModifySubjectFragment"},
            {"CompClipsFragment", "com.obbelix.bangbang.comp.ui.CompClipsFragment"},
            {"CompCommentComplaintFragment", "com.obbelix.bangbang.comp.ui.CompCommentComplaintFragment"},
            {"CompComplaintFragment", "com.obbelix.bangbang.comp.ui.CompComplaintFragment"},
            {"CompContriFragment", "com.obbelix.bangbang.comp.ui.CompContriFragment"},
            {"CompDetailFragment", "com.obbelix.bangbang.comp.ui.CompDetailFragment"},
            {"CompInfoFullFragment", "com.obbelix.bangbang.comp.ui.CompInfoFullFragment"},
            {"CompListFragment", "com.obbelix.bangbang.comp.ui.CompListFragment"},
            {"CompMainFragment", "com.obbelix.bangbang.comp.ui.CompMainFragment"},
            {"CompMaterialFragment", "com.obbelix.bangbang.comp.ui.CompMaterialFragment"},
            {"CompPreviousFragment", "com.obbelix.bangbang.comp.ui.CompPreviousFragment"},
            {"CompSearchFragment", "com.obbelix.bangbang.comp.ui.CompSearchFragment"},
            {"CompSearchResultFragment", "com.obbelix.bangbang.comp.ui.CompSearchResultFragment"},
            {"ExercisePassAnalyzeFragment", "com.obbelix.bangbang.exercise.ui.ExercisePassAnalyzeFragment"},
            {"ExercisePassDisplayFragment", "com.obbelix.bangbang.exercise.ui.ExercisePassDisplayFragment"},
            {"ExercisePassFragment", "com.obbelix.bangbang.exercise.ui.ExercisePassFragment"},
            {"ExerciseResultFragment", "com.obbelix.bangbang.exercise.ui.ExerciseResultFragment"},
            {"ExerciseSubmitConfirmFragment", "com.obbelix.bangbang.exercise.ui.ExerciseSubmitConfirmFragment"},
            {"GuWenAuthorFragment", "com.obbelix.bangbang.guwen.ui.GuWenAuthorFragment"},
            {"GuWenDetailFragment", "com.obbelix.bangbang.guwen.ui.GuWenDetailFragment"},
            {"GuWenExerciseMainFragment", "com.obbelix.bangbang.guwen.ui.GuWenExerciseMainFragment"},
            {"GuWenMainFragment", "com.obbelix.bangbang.guwen.ui.GuWenMainFragment"},
            {"GuWenSearchFragment", "com.obbelix.bangbang.guwen.ui.GuWenSearchFragment"},
            {"GuWenWordDetailFragment", "com.obbelix.bangbang.guwen.ui.GuWenWordDetailFragment"},
            {"GuWenWordListFragment", "com.obbelix.bangbang.guwen.ui.GuWenWordListFragment"},
            {"GuWenWordSearchFragment", "com.obbelix.bangbang.guwen.ui.GuWenWordSearchFragment"},
            {"HistoryListMainFragment", "com.obbelix.bangbang.history.ui.HistoryListMainFragment"},
            {"KefuChatFragment", "com.obbelix.bangbang.kefu.ui.KefuChatFragment"},
            {"KefuMainFragment", "com.obbelix.bangbang.kefu.ui.KefuMainFragment"},
            {"KefuShowBigImageFragment", "com.obbelix.bangbang.kefu.ui.KefuShowBigImageFragment"},
            {"LiveComplaintFragment", "com.obbelix.bangbang.live.ui.LiveComplaintFragment"},
            {"LiveFeedFragment", "com.obbelix.bangbang.live.ui.LiveFeedFragment"},
            {"LiveFragment", "com.obbelix.bangbang.live.ui.LiveFragment"},
            {"LiveIntroductFragment", "com.obbelix.bangbang.live.ui.LiveIntroductFragment"},
            {"LiveRatingFragment", "com.obbelix.bangbang.live.ui.LiveRatingFragment"},
            {"LiveSTCancelFragment", "com.obbelix.bangbang.live.ui.LiveSTCancelFragment"},
            {"LiveTCCancelFragment", "com.obbelix.bangbang.live.ui.LiveTCCancelFragment"},
            {"MessageFragment", "com.obbelix.bangbang.message.ui.MessageFragment"},
            {"PhotoSelectorAlbumFragment", "com.obbelix.bangbang.photoselector.ui.PhotoSelectorAlbumFragment"},
            {"PhotoSelectorFragment", "com.obbelix.bangbang.photoselector.ui.PhotoSelectorFragment"},
            {"ScanwordInputWordFragment", "com.obbelix.bangbang.scanword.ui.ScanwordInputWordFragment"},
            {"ScanwordTupuFragment", "com.obbelix.bangbang.scanword.ui.ScanwordTupuFragment"},
            {"UserAddClassFragment", "com.obbelix.bangbang.user.ui.UserAddClassFragment"},
            {"UserAddSchoolFragment", "com.obbelix.bangbang.user.ui.UserAddSchoolFragment"},
            {"UserBindPhoneFragment", "com.obbelix.bangbang.user.ui.UserBindPhoneFragment"},
            {"UserBindQQFragment", "com.obbelix.bangbang.user.ui.UserBindQQFragment"},
            {"UserClassFragment", "com.obbelix.bangbang.user.ui.UserClassFragment"},
            {"UserGradeFragment", "com.obbelix.bangbang.user.ui.UserGradeFragment"},
            {"UserNickNameModifyFragment", "com.obbelix.bangbang.user.ui.UserNickNameModifyFragment"},
            {"UserPasswordEditFragment", "com.obbelix.bangbang.user.ui.UserPasswordEditFragment"},
            {"UserProfileFragment", "com.obbelix.bangbang.user.ui.UserProfileFragment"},
            {"UserSchoolSelectFragment", "com.obbelix.bangbang.user.ui.UserSchoolSelectFragment"},
            {"UserUnBindQQFragment", "com.obbelix.bangbang.user.ui.UserUnBindQQFragment"},
            {"UserUnReceiveVerifyCodeFragment", "com.obbelix.bangbang.user.ui.UserUnReceiveVerifyCodeFragment"},
    };
}
