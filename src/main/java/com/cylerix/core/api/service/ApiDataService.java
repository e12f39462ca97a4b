/*
 * Declares the client's HTTP API as a Retrofit interface, so calls go out through a generated
 * proxy rather than hand-written code. Each method returns an RxJava Observable that sends one
 * request when subscribed. Almost every app-server call takes a per-call header map plus a body
 * map, and gets back a BaseData wrapper around its payload type. The GET methods under /v1 take
 * the key, the search text, the paging values and the rating as query parameters, and get back a
 * GiphyBaseData list. Relative paths resolve against the base URL of whichever Retrofit instance
 * builds the proxy.
 */
package com.cylerix.core.api.service;

import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.api.entities.GiphyBaseData;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.CategoryEntitises;
import com.cylerix.core.api.entities.CheckNewRecord;
import com.cylerix.core.api.entities.CheckVersion;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.api.entities.CreateTaskResultInfo;
import com.cylerix.core.api.entities.EffectEntities;
import com.cylerix.core.api.entities.FeedBackOption;
import com.cylerix.core.api.entities.FilterEntities;
import com.cylerix.core.api.entities.GiphySearchEntities;
import com.cylerix.core.api.entities.GuideEntities;
import com.cylerix.core.api.entities.HomeBgREntities;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.api.entities.MaterialCategoryEntities;
import com.cylerix.core.api.entities.MaterialEntities;
import com.cylerix.core.api.entities.MusicRs;
import com.cylerix.core.api.entities.NewestStickerEntities;
import com.cylerix.core.api.entities.NewestTemplateEntities;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.PayItemRs;
import com.cylerix.core.api.entities.RecommendTemplateEntities;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.api.entities.StickerEntities;
import com.cylerix.core.api.entities.StyleEntitises;
import com.cylerix.core.api.entities.StyleResultInfo;
import com.cylerix.core.api.entities.TemplateDetailsEntities;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.core.api.entities.TextFontDetailsEntities;
import com.cylerix.core.api.entities.TextFontEntities;
import com.cylerix.core.api.entities.TextFunnyWordEntities;
import com.cylerix.core.api.entities.TextStyleEntities;
import com.cylerix.core.api.entities.TransferEffectEntities;
import com.cylerix.core.api.entities.TransferTransitionEntities;
import com.cylerix.core.api.entities.TransitionEntities;
import com.cylerix.core.api.entities.TutorialEntities;
import com.cylerix.core.api.entities.UpdateRecordListEntitises;
import com.cylerix.core.api.entities.UserWealthRs;
import com.cylerix.core.api.entities.request.PushUserRequest;
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo;
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo;
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse;
import com.cylerix.core.module.benefit.bean.InviteCodeResponse;
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse;
import com.cylerix.core.module.benefit.bean.RewardInfo;
import com.cylerix.core.module.benefit.bean.SignInResponse;
import com.cylerix.core.module.benefit.bean.SignInfo;
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse;
import com.cylerix.core.module.msg.bean.ChatMsg;
import com.cylerix.core.module.msg.bean.CheckMsgInfo;
import com.cylerix.core.module.msg.bean.SendMsgResponse;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Most methods differ only in path and payload type, so adding an endpoint usually means copying a
 * neighbour and changing the annotation and the generic type. The two loadStickerList methods are
 * overloads: the app-server version takes maps, and the /v1 search version takes query values.
 * Some calls vary from the common shape. checkToken, logout and guestClearAccount send headers
 * only. logUpload is multipart with no header map. pushUser sends a typed PushUserRequest body. In
 * the /v1 calls, a null String query value is left out of the URL, but limit and offset are ints
 * and are always sent.
 */
public interface ApiDataService {

    /**
     * 初始化
     */
    @POST("/enter/init")
    Observable<BaseData<InitEntities>> init(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取模板列表
     */
    @POST("/material/templateList")
    Observable<BaseData<TemplateEntities>> loadTemplateList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 按媒体获取模板列表
     */
    @POST("/material/templateListByMedia")
    Observable<BaseData<TemplateEntities>> loadTemplateListByMedia(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 按作者获取模板列表
     */
    @POST("/material/templateListByAuthor")
    Observable<BaseData<TemplateEntities>> loadTemplateAuthor(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取模板详情
     */
    @POST("/material/templateItem")
    Observable<BaseData<TemplateDetailsEntities>> loadTemplateDetails(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取模板分类
     */
    @POST("/material/templateCategoryList")
    Observable<BaseData<SortEntities>> loadTemplateSortList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取文字气泡信息
     */
    @POST("/material/bubbleList")
    Observable<BaseData<TextStyleEntities>> loadTextStyleList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取字体
     */
    @POST("/material/typefaceList")
    Observable<BaseData<TextFontEntities>> loadTextFontList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取字体详情
     */
    @POST("/material/typefaceInfo")
    Observable<BaseData<TextFontDetailsEntities>> loadTextFontDetails(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取花字列表
     */
    @POST("/material/funnyWordList")
    Observable<BaseData<TextFunnyWordEntities>> loadFlowerTextList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取特效列表
     */
    @POST("/material/v2/specialEffectList")
    Observable<BaseData<EffectEntities>> loadEffectList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取背景列表
     */
    @POST("/material/v1/backgroundList")
    Observable<BaseData<BackgroundEntitises>> getBackgroundList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取背景分类
     */
    @POST("/material/backgroundCategoryList")
    Observable<BaseData<BackgroundEntitises>> getBackgroundCategoryList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取推荐模板数据
     */
    @POST("/material/templateRecommend")
    Observable<BaseData<RecommendTemplateEntities>> loadRecommendTemplateList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 特效分类列表
     */
    @POST("/material/specialEffectCategoryList")
    Observable<BaseData<SortEntities>> loadEffectSortList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 贴纸分类列表
     */
    @POST("/material/stickersCategoryList")
    Observable<BaseData<SortEntities>> loadStickerSortList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 贴纸列表
     */
    @POST("/material/v1/stickersList")
    Observable<BaseData<StickerEntities>> loadStickerList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 滤镜分类列表
     */
    @POST("/material/filterCategoryList")
    Observable<BaseData<SortEntities>> loadFilterSortList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 转场分类列表
     */
    @POST("/material/transitionCategoryList")
    Observable<BaseData<SortEntities>> loadTransitionSortList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 滤镜列表
     */
    @POST("/material/v1/filterList")
    Observable<BaseData<FilterEntities>> loadFilterList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 转场列表
     */
    @POST("/material/v2/transitionList")
    Observable<BaseData<TransitionEntities>> loadTransitionList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 查询老转场转新转场关系表
     */
    @POST("/material/v2/transitionRelation")
    Observable<BaseData<TransferTransitionEntities>> queryNewTransition(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 查询老特效转新特效关系表
     */
    @POST("/material/v2/specialEffectRelation")
    Observable<BaseData<TransferEffectEntities>> queryNewEffect(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 验证token
     */
    @GET("/tokens/check")
    Observable<BaseData<LoginEntities>> checkToken(@HeaderMap Map<String, String> headerMap);

    /**
     * 检查版本
     */
    @POST("/sys/checkVersion")
    Observable<BaseData<CheckVersion>> checkVersion(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取最新的模板
     */
    @POST("/material/newestTemplate")
    Observable<BaseData<NewestTemplateEntities>> checkNewestTemplate(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取最新的贴纸
     */
    @POST("/material/v1/newestSticker")
    Observable<BaseData<NewestStickerEntities>> checkNewestSticker(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 第三方登录
     */
    @POST("/users/third_tokens")
    Observable<BaseData<LoginEntities>> thirdLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 游客登录
     */
    @POST("/users/guest_login")
    Observable<BaseData<LoginEntities>> guestLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 邮件登录
     */
    @POST("/users/email_login")
    Observable<BaseData<LoginEntities>> emailLogin(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 邮件注册
     */
    @POST("/users/email_register")
    Observable<BaseData<LoginEntities>> emailRegister(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 邮件恢复账号
     */
    @POST("/users/recovery_email_data")
    Observable<BaseData<LoginEntities>> emailRecoveryAccount(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 发送邮件验证码
     */
    @POST("/users/send_email_code")
    Observable<BaseData<JsonObject>> sendEmailCode(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 验证邮箱
     */
    @POST("/users/validate_email")
    Observable<BaseData<JsonObject>> validateEmail(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 校验邮箱验证码
     */
    @POST("/users/check_email_code")
    Observable<BaseData<JsonObject>> checkEmailCode(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 验证邮件密码
     */
    @POST("/users/check_password")
    Observable<BaseData<JsonObject>> emailVerifi(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 重置邮箱密码
     */
    @POST("/users/reset_password")
    Observable<BaseData<JsonObject>> resetPassword(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 修改用户邮箱
     */
    @POST("/users/update_email")
    Observable<BaseData<JsonObject>> updateEmail(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 修改用户头像
     */
    @POST("/users/update_head_url")
    Observable<BaseData<JsonObject>> updateHeadUrl(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 修改用户昵称
     */
    @POST("/users/update_nick_name")
    Observable<BaseData<JsonObject>> updateNickname(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 修改用户密码
     */
    @POST("/users/change_password")
    Observable<BaseData<JsonObject>> updatePassword(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 模板反馈提交
     */
    @POST("/sys/templateFeedback")
    Observable<BaseData<JsonObject>> templateFeedbackSubmit(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 意见反馈提交
     */
    @POST("/sys/feedback")
    Observable<BaseData<JsonObject>> feedbackSubmit(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 提交fcm token
     */
    @POST("/user/fcmToken")
    Observable<BaseData<JsonObject>> pushToken(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取更新日志
     */
    @POST("/shop/updateRecordList")
    Observable<BaseData<UpdateRecordListEntitises>> getUpdateRecordList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取横幅
     */
    @POST("/sys/banner")
    Observable<BaseData<BannerEntities>> getBanner(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取反馈配置
     */
    @POST("/app/option")
    Observable<BaseData<List<FeedBackOption>>> getFeedbackOption(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 检查是否有新记录
     */
    @POST("/shop/checkNewRecord")
    Observable<BaseData<CheckNewRecord>> getCheckNewRecord(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取背景素材
     */
    @POST("/sys/backgroundResource")
    Observable<BaseData<HomeBgREntities>> requestBackgroundResource(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 创建任务
     */
    @POST("/task/createTask")
    Observable<BaseData<CreateTaskResultInfo>> createTask(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);
    /**
     * 获取配置
     */
    @POST("/sys/config")
    Observable<BaseData<ConfigEntities>> loadConfig(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取样式列表
     */
    @POST("/material/v1/styleList")
    Observable<BaseData<StyleEntitises>> getStyleList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 查询任务完成情况
     */
    @POST("/task/checkTask")
    Observable<BaseData<StyleResultInfo>> checkTask(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取引导
     */
    @POST("/sys/guide")
    Observable<BaseData<GuideEntities>> getSysGuide(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取引导展示
     */
    @POST("/sys/guideShow")
    Observable<BaseData<TutorialEntities>> getSysGuideShow(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取字体分类列表
     */
    @POST("/material/typefaceCategoryList")
    Observable<BaseData<CategoryEntitises>> getTypefaceCategoryList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取音乐分类列表
     */
    @POST("/material/musicCategoryList")
    Observable<BaseData<MusicRs>> getMusicCategory(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取音乐列表
     */
    @POST("/material/musicList")
    Observable<BaseData<MusicRs>> getMusic(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取音效分类列表
     */
    @POST("/material/soundEffectCategoryList")
    Observable<BaseData<MusicRs>> getSoundCategory(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);
    /**
     * 获取音效列表
     */
    @POST("/material/soundEffectList")
    Observable<BaseData<MusicRs>> getSound(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取付费引导
     */
    @POST("/sys/welraRel")
    Observable<BaseData<WelraRelEntities>> getWelraRel(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取财富
     */
    @POST("/user/userWealth")
    Observable<BaseData<UserWealthRs>> getUserWealth(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 扣除财富
     */
    @POST("/user/deductWealth")
    Observable<BaseData<UserWealthRs>> deductWealth(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 更新财富
     */
    @POST("/user/updateVersionWealth")
    Observable<BaseData<UserWealthRs>> updateVersionWealth(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取付费项
     */
    @POST("/pay/item")
    Observable<BaseData<PayItemRs>> getPayItems(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 谷歌支付验证
     */
    @POST("/pay/googleVerify")
    Observable<BaseData<UserWealthRs>> googleVerify(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 更新作品数
     */
    @POST("/user/updateWorksCount")
    Observable<BaseData<JsonObject>> updateWorkCount(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 游客清除数据
     */
    @POST("/users/guest_clear_data")
    Observable<BaseData<JsonObject>> guestClearAccount(@HeaderMap Map<String, String> headerMap);

    /**
     * 注销登录
     */
    @POST("/users/logout")
    Observable<BaseData<JsonObject>> logout(@HeaderMap Map<String, String> headerMap);

    /**
     * 上传日志
     */
    @Multipart
    @POST("/file/logUpload")
    Observable<BaseData<JsonObject>> logUpload(@PartMap Map<String, RequestBody> maps, @Part MultipartBody.Part part);

    /**
     * 获取素材库分类
     */
    @POST("/material/v1/materialLibraryCategoryList")
    Observable<BaseData<MaterialCategoryEntities>> getMaterialCategory(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取素材库列表
     */
    @POST("/material/v1/materialLibraryList")
    Observable<BaseData<MaterialEntities>> getMaterial(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 注销帐号
     */
    @POST("/users/clear_data")
    Observable<BaseData<JsonObject>> cancellationAccount(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     *  获取贴纸
     */
    @GET("/v1/stickers/search")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadStickerList(@Query("api_key") String apiKey, @Query("q") String key, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang);

    /**
     *  获取贴纸
     */
    @GET("/v1/stickers/trending")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadStickerDefList(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating);

    /**
     *  获取emoji表情
     */
    @GET("/v1/emoji")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadEmojiDefList(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating);

    /**
     * 获取文字
     */
    @GET("/v1/text/search")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadTextList(@Query("api_key") String apiKey, @Query("q") String key, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang);

    /**
     * 获取文字
     */
    @GET("/v1/text/trending")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadTextDefList(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating);

    /**
     * 获取Gif
     */
    @GET("/v1/gifs/search")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadGifList(@Query("api_key") String apiKey, @Query("q") String key, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang);

    /**
     * 获取Gif
     */
    @GET("/v1/gifs/trending")
    Observable<GiphyBaseData<List<GiphySearchEntities>>> loadGifDefList(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating);

    /**
     * 检测是否有新得消息
     */
    @POST("/msg/checkNewMsg")
    Observable<BaseData<CheckMsgInfo>> checkNewMsg(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 拉取消息列表
     */
    @POST("/msg/msgList")
    Observable<BaseData<ChatMsg>> pullChatMsgList(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 发送聊天消息
     */
    @POST("/msg/sendMsg")
    Observable<BaseData<SendMsgResponse>> sendChatMsg(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 获取签到记录
     */
    @POST("/welfare/signList")
    Observable<BaseData<SignInfo>> getSignInfo(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 每日签到
     */
    @POST("/welfare/sign")
    Observable<BaseData<SignInResponse>> requestBenefitSignIn(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 奖励列表
     */
    @POST("/welfare/rewardList")
    Observable<BaseData<RewardInfo>> requestRewardInfo(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 领取奖励
     */
    @POST("/welfare/receiveReward")
    Observable<BaseData<ReceiveRewardResponse>> requestReceiveReward(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 兑换
     */
    @POST("/welfare/exchangeReward")
    Observable<BaseData<ExchangeRewardResponse>> requestExchangeReward(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 任务信息
     */
    @POST("/welfare/taskInfo")
    Observable<BaseData<BenefitTaskInfo>> getBenefitTaskInfo(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);


    /**
     * 邀请码
     */
    @POST("/welfare/getInviteCode")
    Observable<BaseData<InviteCodeResponse>> requestInviteCode(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 提交邀请码
     */
    @POST("/welfare/setInviteCode")
    Observable<BaseData<SubmitInviteCodeResponse>> requestSubmitInviteCode(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 积分记录
     */
    @POST("/welfare/pointItemList")
    Observable<BaseData<BenefitHistoryInfo>> requestBenefitHistoryInfo(@HeaderMap Map<String, String> headerMap, @Body Map<String, Object> requestMap);

    /**
     * 推送用户
     */
    @POST("/push/push_user")
    Observable<BaseData<JsonObject>> pushUser(@HeaderMap Map<String, String> headerMap, @Body PushUserRequest requestMap);
}
