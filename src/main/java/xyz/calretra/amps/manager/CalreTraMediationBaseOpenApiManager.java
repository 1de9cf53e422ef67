/*
 * Runs one mediated ad request for a single ad space, from config to a delivered, shown and closed
 * ad. The constructor builds the space config, and initData creates a filter, a dispatcher, an
 * adapter loader and a price comparator. The last three share the loadAdResourceDatas map, and the
 * loader also fills loadAdResourceAdapters. startLoad applies the filter, arms the bidding,
 * request and floor timers, then loads the first batch of sources. Each adapter result comes back
 * through onAdLoaded or onAdFailed, which compares prices and dispatches more sources until
 * callBackAdLoadSuccess picks a winner or callBackAdLoadFail reports once and destroys. show then
 * displays the winner, and its show, click and dismiss callbacks are forwarded to the outer
 * listener and logged through uploadLog.
 */
package xyz.calretra.amps.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.ad.banner.AMPSBannerLoadEventListener;
import xyz.calretra.amps.ad.draw.AMPSDrawLoadEventListener;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapter;
import xyz.calretra.amps.ad.nativead.AMPSNativeLoadEventListener;
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdapter;
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener;
import xyz.calretra.amps.ad.unified.AMPSUnifiedNativeLoadEventListener;
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedPattern;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.control.bid.CalreTraMediationPriceComparator;
import xyz.calretra.amps.control.bid.inter.ICalreTraMediationPriceComparatorInterface;
import xyz.calretra.amps.control.cache.AMPSCacheController;
import xyz.calretra.amps.control.dispatch.CalreTraMediationDisPatcherFactory;
import xyz.calretra.amps.control.dispatch.inter.IMediationDispatcherInterface;
import xyz.calretra.amps.control.filter.CalreTraMediationFilter;
import xyz.calretra.amps.control.filter.inter.ICalreTraMediationFilterInterface;
import xyz.calretra.amps.control.load.CalreTraMediationAdapterLoader;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;
import xyz.calretra.amps.inner.AMPSBaseAdAdapterListener;
import xyz.calretra.amps.manager.inter.AMPSLoadEventListener;
import xyz.calretra.amps.manager.inter.IAMPSAdGeneralListener;
import xyz.calretra.amps.manager.inter.IAMPSAdLoadedListener;
import xyz.calretra.amps.manager.inter.IAMPSUploadLogListener;
import xyz.calretra.amps.manager.inter.IAmpsAdClickedListener;
import xyz.calretra.amps.manager.inter.IAmpsAdFailedListener;
import xyz.calretra.amps.mediation.ad.splash.CalreTraSplashHybridConverter;
import xyz.calretra.amps.model.AMPSCycleModel;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.cache.AMPSAdSourceCacheInfo;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.AuctionStrategyModel;
import xyz.calretra.amps.model.config.response.LoadStrategyModel;
import xyz.calretra.amps.model.config.response.MaterialManagerModel;
import xyz.calretra.amps.model.config.response.SpaceModel;
import xyz.calretra.amps.model.frequency.AMPSFrequencyEventModel;
import xyz.calretra.amps.model.material.AMPSUploadMaterial;
import xyz.calretra.amps.report.AMPSEventReportCode;
import xyz.calretra.amps.report.AMPSReportConstants;
import xyz.calretra.amps.report.AMPSReportLoader;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.material.MaterialManager;
import xyz.calretra.amps.tool.task.AMPSManagerTask;
import xyz.calretra.amps.tool.task.inter.IBiddingTimeoutTimerCallBack;
import xyz.calretra.amps.tool.task.inter.IDispatchFloorAdSourceTimerCallBack;
import xyz.calretra.amps.tool.task.inter.IRequestTimeoutTimerCallBack;
import xyz.calretra.amps.tool.util.AMPSRandomUtil;
import xyz.calretra.amps.tool.util.AMPSStringUtil;
import xyz.calretra.common.info.DeviceInfo;

/**
 * T only bounds what the constructor and refreshListener accept; the listener is stored as the
 * base type and each outer event is routed by instanceof checks. The manager passes itself to the
 * dispatcher factory and the loader, so adapter results arrive through the
 * AMPSBaseAdAdapterListener methods below.
 */
public abstract class CalreTraMediationBaseOpenApiManager<T extends AMPSLoadEventListener> implements AMPSBaseAdAdapterListener, IAMPSUploadLogListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * 当前上下文信息
     */
    private Context mContext;

    /**
     * 请求参数
     */
    private AMPSRequestParameters mAMPSRequestParameters;

    /**
     * 外层的回调
     */
    private AMPSLoadEventListener ampsLoadEventListener;

    /**
     * 广告位ID
     */
    private String mSpaceId;

    /**
     * 本次请求的会话ID
     */
    private String mSessionId;

    /**
     * 广告位配置信息
     */
    private SpaceModel mSpaceModel;

    /**
     * 广告源请求超时时间
     */
    private long mAdRequestTimeout = 5000;

    /**
     * 广告源分发方式，优先级模式下为0
     */
    private int mAdRequestType = 0;

    /**
     * 优先级开关
     */
    protected int mIsPriority = 0;
    /**
     * 同价开关
     */
    protected int mIsSamePrice = 0;

    /**
     * 竞价超时时间
     */
    private long mBidAdTimeout = 5000;

    /**
     * 兜底延时请求时间
     */
    private long mFloorDelayTime = 5000;

    /**
     * s2s
     */
    private List<AdSourceModel> mS2SAdSourceList = null;

    /**
     * c2s
     */
    private List<AdSourceModel> mC2SAdSourceList = null;

    /**
     * 此次请求的所有广告源以及属性
     */
    private Map<String, AMPSBaseAdapter> loadAdResourceAdapters = new HashMap<>();

    /**
     * Keyed by each source's network space id, which is also how adapter callbacks find their
     * source. initData hands this same instance to the dispatcher factory, the loader and the
     * comparator, so the status values set here (5 on load, 6 on failure) are what they read.
     * destroy leaves it filled.
     */
    private Map<String, AdSourceModel> loadAdResourceDatas = new HashMap<>();

    /**
     * 是否支持自动刷新
     */
    private int mAdAutoRefreshSwitch = 0;

    /**
     * 广告位缓存有效时间
     */
    private long mSpaceCachedOffersTimeout;

    /**
     * 最终胜利的广告源 展示数据
     */
    private AMPSBaseAdapter mAMPSBaseAdapter;

    /**
     * 最终胜利的广告源 数据
     */
    private AdSourceModel mWinAdSourceModel;

    /**
     * 竞价、超时计时器
     */
    private AMPSManagerTask mAmpsManagerTask = null;

    /**
     * 是否已经有广告源广告加载成功
     */
    private boolean isHasLoadingSuccess = false;

    /**
     * 是否已经分发过兜底广告源
     */
    private boolean isDispatchFloorAdSource = false;

    /**
     * 当前广告位是否超时
     */
    private boolean isRequestTimeout = false;

    /**
     * Set in initData, which may run late inside the init callback; the success and failure logs
     * report their elapsed time from here.
     */
    private long mediationStartTime;

    /**
     * Space-level progress: 1 once callBackAdLoadSuccess delivers a winner, 2 after the winner's
     * onAdShow, 3 once callBackAdLoadFail has reported. callBackAdLoadSuccess refuses to run at 1
     * or more, and a failure is reported only while it is not 3.
     */
    private int mSpaceAdStatus = 0;

    /**
     * 开启兜底缓存
     */
    private int mIsFloorCache = 0;

    /**
     * Chooses the winning source from the loaded ones and computes the win and loss notice prices.
     * destroy nulls it, which turns comparePrice and handleCallbackAdSourceLoadResult into no-ops.
     */
    private ICalreTraMediationPriceComparatorInterface mCalreTraMediationPriceComparator;
    /**
     * Decides which sources to request: the first batch, the next ones after each source result,
     * the ones after the bidding timeout, and the floor list.
     */
    private IMediationDispatcherInterface iMediationDispatcherInterface;
    /**
     * Creates adapters for the lists it is given, fills both shared maps and starts their
     * requests. The callbacks refuse to process results while it is null.
     */
    private CalreTraMediationAdapterLoader calreTraMediationAdapterLoader;
    /**
     * Its platformFilter gates the whole request in start, and it receives the request, show and
     * click frequency events through addFilterEvent.
     */
    private ICalreTraMediationFilterInterface iCalreTraMediationFilterInterface;

    /**
     * First item of a unified-native adapter whose source ad type differs from the space's. show
     * hands it to the splash converter when the winner has that kind of cross-format result.
     */
    protected AMPSUnifiedNativeItem item;

    /**
     * Last view given to show(ViewGroup) or saveWinAdSourceMaterial(View); MaterialManager is
     * built with it when material is saved.
     */
    protected View currentViewGroup;

    /**
     * Set on the winner's first dismiss. After that, further dismisses reach only banner
     * listeners.
     */
    private boolean isAdClosed;

    /**
     * A new session id is made per manager, so every event logged by this instance shares it. When
     * the space model cannot be built here, initData is skipped and all collaborators stay null
     * until startLoad's init callback retries.
     */
    public CalreTraMediationBaseOpenApiManager(Context context, AMPSRequestParameters ampsRequestParameters, T ampsLoadEventListener) {
        this.mContext = context;
        this.mAMPSRequestParameters = ampsRequestParameters;
        if (null != ampsRequestParameters) {
            mSpaceId = ampsRequestParameters.getSpaceId();
        }
        this.ampsLoadEventListener = ampsLoadEventListener;
        this.mSessionId = AMPSStringUtil.createRequestId();

        mSpaceModel = AMPSAdSourceDataProvider.getInstance().buildDispatcherModel(ampsRequestParameters);

        if (null == mSpaceModel) {
            return;
        }
        initData();
    }

    /**
     * Creation order matters here: the filter must exist before the dispatcher factory, which
     * receives it. The dispatcher, loader and comparator all get the same loadAdResourceDatas map,
     * and the loader also gets the adapter map.
     */
    private void initData() {
        mediationStartTime = System.currentTimeMillis();
        if (null != mSpaceModel) {
            mSpaceId = mSpaceModel.getSpaceId();
            mSpaceCachedOffersTimeout = mSpaceModel.getCachedOffersTimeout();
            LoadStrategyModel loadStrategyModel = mSpaceModel.getLoadStrategy();
            if (loadStrategyModel != null) {
                mAdRequestType = loadStrategyModel.getBidMethod();
                mIsPriority = loadStrategyModel.getIsPriority();
                mIsSamePrice = loadStrategyModel.getIsSamePrice();
                // Priority mode overrides the bid method. For example, with bidMethod 1 and
                // isPriority 1 the type becomes 0, so handlerBiddingTimeout arms no bidding timer
                // and onAdLoaded takes the per-source dispatch branch.
                if (1 == mIsPriority) {
                    mAdRequestType = 0;
                }
                mIsFloorCache = loadStrategyModel.getIsFloorCache();
            } else {
                // Without a load strategy, the distribution method comes from the space, and the
                // priority, same-price and floor-cache switches stay at 0.
                mAdRequestType = mSpaceModel.getBidDistributionMethod();
            }
            mBidAdTimeout = mSpaceModel.getBidAdTimeout();
            mAdRequestTimeout = mSpaceModel.getAdTimeout();
            mS2SAdSourceList = mSpaceModel.getS2sAdSourceList();
            mC2SAdSourceList = mSpaceModel.getC2sAdSourceList();
            mAdAutoRefreshSwitch = mSpaceModel.getAutoRefreshSwitch();
            // These overwrite the 5000 ms defaults with whatever the space model returns,
            // including zero.
            mFloorDelayTime = mSpaceModel.getFloorDelayTime();
            //初始化计时器
            mAmpsManagerTask = new AMPSManagerTask();

            /**
             * 初始化过滤器
             */
            iCalreTraMediationFilterInterface = new CalreTraMediationFilter(mSpaceModel);

            /**
             * 广告源分发器
             */
            iMediationDispatcherInterface = new CalreTraMediationDisPatcherFactory(mSpaceModel, this, iCalreTraMediationFilterInterface, loadAdResourceDatas)
                    .createDispatcher(mAdRequestType, mIsPriority, mIsSamePrice);


            /**
             * 初始化广告源加载器
             */
            calreTraMediationAdapterLoader = new CalreTraMediationAdapterLoader(mSpaceModel, this, this.mContext, mAMPSRequestParameters, loadAdResourceDatas, loadAdResourceAdapters);

            /**
             * 比价器
             */
            mCalreTraMediationPriceComparator = new CalreTraMediationPriceComparator(mS2SAdSourceList, mC2SAdSourceList, mAdRequestType, loadAdResourceDatas);
        }
    }

    /**
     * Does nothing in this class; requests start only from startLoad.
     */
    public void preLoad() {

    }

    /**
     * If the constructor could not build the space model, this registers an SDK init callback and
     * returns at once. On success that callback rebuilds the model, runs initData and then start;
     * on failure, or a second null model, it reports a parameter error. Exceptions are printed and
     * swallowed, so the caller then gets no result callback.
     */
    public void startLoad() {
        try {
            if (null == this.mSpaceModel) {
                AMPSSDKManager.getInstance().setInitResultCallBack(new IAMPSInitCallback() {
                    @Override
                    public void successCallback() {
                        mSpaceModel = AMPSAdSourceDataProvider.getInstance().buildDispatcherModel(mAMPSRequestParameters);
                        if (null == mSpaceModel) {
                            handleSpaceModelInitializationFailure();
                            return;
                        }
                        initData();
                        start();
                    }

                    @Override
                    public void failCallback(AMPSError ampsError) {
                        handleSpaceModelInitializationFailure();
                    }
                });
                return;
            }
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the mediation load event that start would have logged, then fails the space. The floor
     * flag makes callBackAdLoadFail skip floor dispatch, because no dispatcher exists here. It
     * therefore reports to the listener directly and ends in destroy.
     */
    private void handleSpaceModelInitializationFailure() {
        uploadLog(null, AMPSEventReportCode.EVENT_MEDIATION_LOAD_CODE, "", "", 0);
        isDispatchFloorAdSource = true;
        callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_PARAM_ERROR.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_PARAM_ERROR.getErrorMsg());
    }

    /**
     * Steps run in a fixed order: validate, filter, record the request frequency event, arm the
     * timers, then dispatch. The timers are armed before the first dispatch, so a winner reached
     * inside loaderAdSources finds and cancels them in callBackAdLoadSuccess.
     */
    private void start() {
        uploadLog(null, AMPSEventReportCode.EVENT_MEDIATION_LOAD_CODE, "", "", 0);
        // Any missing collaborator means initData never ran. The floor flag is set so
        // callBackAdLoadFail does not call into the null dispatcher.
        if (null == mSpaceModel || null == mAMPSRequestParameters || null == iCalreTraMediationFilterInterface || null == iMediationDispatcherInterface) {
            isDispatchFloorAdSource = true;
            callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_PARAM_ERROR.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_PARAM_ERROR.getErrorMsg());
            return;
        }
        uploadLog(null, AMPSEventReportCode.EVENT_SPACE_FILTER_CODE, "", "", 0);
        boolean platformFilterResult = iCalreTraMediationFilterInterface.platformFilter();
        // A failed platform filter ends the request before any timer or source starts, reporting
        // the filter error code.
        if (!platformFilterResult) {
            isDispatchFloorAdSource = true;
            uploadLog(null, AMPSEventReportCode.EVENT_SPACE_FILTER_FAIL_CODE, "", "", 0);
            callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_FILTER_NOT_PASS.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_FILTER_NOT_PASS.getErrorMsg());
            return;
        }
        uploadLog(null, AMPSEventReportCode.EVENT_SPACE_FILTER_SUCCESS_CODE, "", "", 0);

        //记录监测到频次管理
        addFilterEvent("", "request");
        handlerBiddingTimeout();
        //广告位维度的超时
        handlerRequestedTimeout();
        //分发兜底广告源
        dispatchAdSourceByFloor();
        //分发核心广告源请求
        uploadLog(null, AMPSEventReportCode.EVENT_FORWARD_BEGIN_CODE, "", "", 0);
        // The loader registers this batch in the shared maps and starts the requests. From here
        // progress continues only through the adapter callbacks and the timers.
        List<AdSourceModel> adSourceModels = iMediationDispatcherInterface.firstDisPatchAdSource();
        calreTraMediationAdapterLoader.loaderAdSources(adSourceModels);
    }

    /**
     * The floor list is fetched now, but a timer only starts if it is non-empty and the timer task
     * exists; the same list is loaded when the timer fires. The isDispatchFloorAdSource flag is
     * shared with callBackAdLoadFail, so whichever runs first dispatches floor sources and the
     * other skips. Example: with a 2000 ms floor delay and a core source loaded at 1500 ms,
     * isHasLoadingSuccess is true and the firing timer loads nothing.
     */
    private void dispatchAdSourceByFloor() {
        try {
            List<AdSourceModel> mFloorAdSourceList = iMediationDispatcherInterface.dispatchAdSourceByFloor();
            if (null != mFloorAdSourceList && mFloorAdSourceList.size() != 0 && null != mAmpsManagerTask) {
                mAmpsManagerTask.startDispatchFloorAdSourceTimerTask(mFloorDelayTime, new IDispatchFloorAdSourceTimerCallBack() {
                    @Override
                    public void callBackDispatchFloorAdSource() {
                        // With floor caching on, the timer starts a floor-cache load for this
                        // space and session instead of loading the floor sources here.
                        // callBackAdLoadFail then takes the result from that cache.
                        if (mIsFloorCache == 1) {
                            AMPSLogUtil.d("amps_log_tag", TAG + " dispatchAdSourceByFloor 开启兜底广告源缓存:");
                            //兜底缓存处理
                            AMPSCacheController.getInstance().getFloorCache().startLoad(mSpaceModel, mContext, mAMPSRequestParameters, mSessionId);

                        } else {
                            //如果没有请求成功过，并且没有分发兜底广告源，分发
                            if (!isHasLoadingSuccess && !isDispatchFloorAdSource) {
                                isDispatchFloorAdSource = true;
                                AMPSLogUtil.d("amps_log_tag", TAG + " dispatchAdSourceByFloor 分发兜底广告源:");
                                calreTraMediationAdapterLoader.loaderAdSources(mFloorAdSourceList);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 聚合前端调起展示，普通广告的与广告源设置相同，则代表是聚合对象转型
     * @param adViewGroup
     */
    public void show(ViewGroup adViewGroup) {
        // Stored before any checks, so material capture uses this view even when the show then
        // fails.
        this.currentViewGroup = adViewGroup;
        try {
            if (null != mAMPSBaseAdapter && null != adViewGroup) {
                // A winner of the space's own ad type, or any winner when the space type is "9",
                // is shown by its adapter directly. Otherwise the winner came from a
                // unified-native source for a different format, and the splash converter renders
                // it with the stored item.
                if (mWinAdSourceModel.getAdType().equals(mSpaceModel.getAdType()) || mSpaceModel.getAdType().equals("9")) {
                    // The adapter is handed this manager as its listener before showing, so the
                    // show, click and dismiss callbacks come back to the methods below.
                    mAMPSBaseAdapter.refreshAMPSAdAdapterListener(this);
                    mAMPSBaseAdapter.showAd(adViewGroup);
                } else {
                    new CalreTraSplashHybridConverter().startSplashShow(item, mAMPSBaseAdapter, mWinAdSourceModel, mContext, adViewGroup, ampsLoadEventListener, this);
                }
            } else {
                // With no winner or no view the error goes through the load failure path. The
                // floor flag keeps it from dispatching floor sources, so unless the status is
                // already 3 this reaches the listener and ends in destroy().
                isDispatchFloorAdSource = true;
                callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No ad-type branching for the Activity form. A missing activity or winner goes through the
     * same load-failure path as the ViewGroup overload.
     */
    public void show(Activity activity) {
        try {
            if (null != activity && null != mAMPSBaseAdapter) {
                mAMPSBaseAdapter.refreshAMPSAdAdapterListener(this);
                mAMPSBaseAdapter.showAd(activity);
            } else {
                isDispatchFloorAdSource = true;
                callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sources still below status 5 are reported as failed before their adapters are destroyed.
     * Afterwards the adapter map, space model, source lists, dispatcher, comparator and context
     * are null, and the timers are cancelled. The source data map stays populated for late
     * callbacks.
     */
    public void destroy() {
        try {
            if (null != loadAdResourceDatas && !loadAdResourceDatas.isEmpty()) {
                for (AdSourceModel adSourceModel : loadAdResourceDatas.values()) {
                    // Status below 5 covers sources registered but with no load result yet, so
                    // they are logged as request failures tagged onDestroy.
                    if (null != adSourceModel && adSourceModel.getAdStatus() < 5) {
                        uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_FAIL_CODE, AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_LOAD_REQUEST_FAIL.getErrorCode(), AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_LOAD_REQUEST_FAIL.getErrorMsg() + " onDestroy", 0);
                    }
                }
            }
            if (null != loadAdResourceAdapters && loadAdResourceAdapters.size() > 0) {
                for (Map.Entry<String, AMPSBaseAdapter> entry : loadAdResourceAdapters.entrySet()) {
                    AMPSBaseAdapter mAMPSBaseAdapter = entry.getValue();
                    if (null != mAMPSBaseAdapter) {
                        mAMPSBaseAdapter.destroy();
                    }
                }
            }
            if (null != loadAdResourceAdapters) {
                loadAdResourceAdapters.clear();
            }
            // Lookups such as callBackAdLoadSuccess and the loss notices need this map, so they
            // stop working after destroy.
            loadAdResourceAdapters = null;

            mSpaceModel = null;
            if (null != mS2SAdSourceList) {
                mS2SAdSourceList.clear();
            }
            mS2SAdSourceList = null;
            if (null != mC2SAdSourceList) {
                mC2SAdSourceList.clear();
            }
            mC2SAdSourceList = null;
            // The filter, loader, outer listener and winner fields are not cleared.
            // mAMPSBaseAdapter still points at the adapter that was just destroyed.
            iMediationDispatcherInterface = null;

            mCalreTraMediationPriceComparator = null;
            mContext = null;
            if (null != mAmpsManagerTask) {
                mAmpsManagerTask.cancelBiddingTimerTask();
                mAmpsManagerTask.cancelDispatchFloorAdSourceTimerTask();
                mAmpsManagerTask.cancelRequestedTimerTask();
                mAmpsManagerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by network space id string rather than object identity, so any adapter reporting the
     * winner's id counts as the winner. An empty id, or no winner yet, gives false, which makes
     * the event callbacks drop every loser's events.
     */
    public boolean isWinAdSource(AMPSBaseAdapter ampsBaseAdapter) {
        if (null != ampsBaseAdapter) {
            String spaceId = ampsBaseAdapter.getNetworkSpaceId();
            if (!TextUtils.isEmpty(spaceId)) {
                if (null != mAMPSBaseAdapter && mAMPSBaseAdapter.getNetworkSpaceId().equals(spaceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAdLoaded(AMPSBaseAdapter ampsBaseAdapter) {
        if (null == ampsBaseAdapter) {
            return;
        }
        try {
            String spaceId = ampsBaseAdapter.getNetworkSpaceId();
            // Results are ignored for adapters whose id is not in the shared map, or when initData
            // never built the loader.
            if (null == calreTraMediationAdapterLoader
                    || TextUtils.isEmpty(spaceId)
                    || !loadAdResourceDatas.containsKey(spaceId)) {
                return;
            }
            AdSourceModel adSourceModel = loadAdResourceDatas.get(spaceId);
            if (null == adSourceModel) {
                return;
            }
            // Sources taken from cache made no request in this session, so they skip the
            // load-success log and report time 0.
            long time = 0;
            if (!adSourceModel.isCache()) {
                time = System.currentTimeMillis() - adSourceModel.getRequestStartTime();
                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_SUCCESS_CODE, "", "", time);
            }
            AMPSLogUtil.e("amps_log_tag", TAG + " channel:" + adSourceModel.getSeatId() + " spaceId:" + spaceId + ", onAdLoaded success time:" + time);

            // Status 5 is what startCacheLoadSuccessAdSource, the pending-comparison sweep in
            // callBackAdLoadSuccess and destroy's pending check look for.
            adSourceModel.setAdStatus(5);

            if (!adSourceModel.getAdType().equals(mSpaceModel.getAdType()) && !mSpaceModel.getAdType().equals("9")) {
                // Precondition: when the source's ad type differs from the space's and the space
                // type is not "9", the adapter is a unified native adapter with at least one item.
                // Any exception here is caught below and drops the callback. Once a winner exists,
                // item stays the one taken before it.
                AMPSUnifiedNativeItem nativeItem = ((AMPSUnifiedNativeAdapter) ampsBaseAdapter).getNativeListInfo().get(0);
                if (null == mAMPSBaseAdapter) {
                    item = nativeItem;
                }
                // Video-pattern native items go back to status 4 and return before any comparison,
                // so they cannot win here. judgeIsHasNoResultAdSource counts them as still
                // pending, so the space does not fail while they wait. The request timeout later
                // marks them failed.
                if (nativeItem != null && AMPSUnifiedPattern.AD_PATTERN_VIDEO.equals(nativeItem.getAdPattern())) {
                    adSourceModel.setAdStatus(4);
                    return;
                }
            }

            //如果有一个核心广告源加载成功,则变为true
            isHasLoadingSuccess = true;

            // After a winner exists, a fresh waterfall load goes into the ad-source cache for
            // later requests rather than competing.
            if (null != mAMPSBaseAdapter && !adSourceModel.isCache() && "WF".equalsIgnoreCase(adSourceModel.getBiddingType())) {
                AMPSCacheController.getInstance().addAdSourceCacheInfo(mSpaceModel, adSourceModel, ampsBaseAdapter);
            }

            //比价触发
            int result = comparePrice(adSourceModel);

            //竞价执行直接返回
            if (result == 3) {
                // Result 3 from the comparator means this source wins immediately, so it is
                // delivered without waiting for the other sources.
                callBackAdLoadSuccess(adSourceModel);
                return;
            }

            // With bid type 1 or a floor source, no further sources are dispatched from a load.
            // The code only checks whether the space can be decided. Otherwise a loaded bidding
            // source, for example a C2S source under type 0, first lets the dispatcher choose the
            // next sources. A loaded waterfall source dispatches nothing.
            if (mAdRequestType == 1 || adSourceModel.getIsFloor() == 1) {
                handleCallbackAdSourceLoadResult();
            } else {
                if (isC2SOrS2SAdSource(adSourceModel.getBiddingType())) {
                    //请求下一个广告源
                    dispatchAdSourceByChannelResult(adSourceModel);
                }
                handleCallbackAdSourceLoadResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed(AMPSBaseAdapter ampsBaseAdapter, AMPSError error) {
        try {
            AMPSLogUtil.d("amps_log_tag", TAG + " onAdFailed code: " + (null != error ? error.getCode() : "") + ";message:" + (null != error ? error.getMessage() : "") + " spaceID:" + (null != ampsBaseAdapter ? ampsBaseAdapter.getNetworkSpaceId() : ""));
            if (null == ampsBaseAdapter) {
                return;
            }
            String spaceId = ampsBaseAdapter.getNetworkSpaceId();
            if (null == calreTraMediationAdapterLoader
                    || TextUtils.isEmpty(spaceId)
                    || !loadAdResourceDatas.containsKey(spaceId)) {
                return;
            }
            AdSourceModel adSourceModel = loadAdResourceDatas.get(spaceId);
            if (null == adSourceModel) {
                return;
            }
            // Sources already marked failed, by the request timeout, a dismiss or an earlier
            // callback, are not logged or updated twice. The dispatcher still receives the source
            // below, whichever branch ran. Request time is measured from the source's own request
            // start.
            if (adSourceModel.getAdStatus() != 6) {
                long requestTime = System.currentTimeMillis() - adSourceModel.getRequestStartTime();

                adSourceModel.setAdStatus(6);
                String code = "";
                String msg = "";
                if (null != error) {
                    code = error.getCode();
                    msg = error.getMessage();
                }
                adSourceModel.setErrorCode(code);
                adSourceModel.setErrorMsg(msg);

                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_FAIL_CODE, code, msg, requestTime);
            }
            //继续请求下一个广告源
            dispatchAdSourceByChannelResult(adSourceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShow(AMPSBaseAdapter ampsBaseAdapter) {
        try {
            // No outer listener means no show handling at all, including the show logs and
            // frequency event.
            if (null == ampsLoadEventListener) {
                return;
            }
            if (!isWinAdSource(ampsBaseAdapter)) {
                return;
            }

            // mWinAdSourceModel is set here because isWinAdSource passed, and mAMPSBaseAdapter is
            // only assigned after it. Material is saved on show for every type except native
            // express and native unified.
            if (!AMPSReportConstants.REPORT_AD_TYPE.AD_TYPE_NATIVE_EXPRESS.getCode().equals(mWinAdSourceModel.getAdType()) &&
                    !AMPSReportConstants.REPORT_AD_TYPE.AD_TYPE_NATIVE_UNIFIED.getCode().equals(mWinAdSourceModel.getAdType())) {
                // 保存物料
                saveWinAdSourceMaterial();
            }
            // Status 2 still allows a later failure to be reported, since callBackAdLoadFail only
            // stops at 3.
            mSpaceAdStatus = 2;
            if (ampsLoadEventListener instanceof IAMPSAdGeneralListener) {
                ((IAMPSAdGeneralListener) ampsLoadEventListener).onAmpsAdShow();
            }
            if (null != mAMPSBaseAdapter) {
                String winSpaceId = mAMPSBaseAdapter.getNetworkSpaceId();
                //记录监测事件
                addFilterEvent(winSpaceId, "show");
                AdSourceModel adSourceModel = loadAdResourceDatas.get(winSpaceId);
                if (null != adSourceModel) {
                    // Both a show event and an exposure event are logged for the same source on
                    // each winner show.
                    uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_SHOW_CODE, "", "", 0);
                    uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_EXPOSURE_CODE, "", "", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShowFailed(AMPSBaseAdapter ampsBaseAdapter, AMPSError error) {
        try {
            if (null == mWinAdSourceModel) {
                return;
            }
            if (!isWinAdSource(ampsBaseAdapter)) {
                return;
            }
            // Only a winner still at status 5 is failed. Because the winner adapter is set,
            // callBackAdLoadFail skips the floor cache. The floor flag then sends it straight to
            // reporting, status 3 and destroy.
            if (mWinAdSourceModel.getAdStatus() != 5) {
                return;
            }
            String code = "";
            String msg = "";
            if (null != error) {
                code = error.getCode();
                msg = error.getMessage();
            }
            uploadLog(mWinAdSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_SHOW_FAIL_CODE, code, msg, 0);
            isDispatchFloorAdSource = true;
            String winSpaceId = mWinAdSourceModel.getSpaceId();

            //如果广告源缓存的广告源需要在展示失败时移除
            AMPSCacheController.getInstance().removeAdSourceCacheInfo(mSpaceId, winSpaceId);

            //发送请求失败的回调
            callBackAdLoadFail(code, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(AMPSBaseAdapter ampsBaseAdapter) {
        try {
            AMPSLogUtil.d("amps_log_tag", TAG + " onAdClicked ");
            if (null == ampsLoadEventListener) {
                return;
            }
            if (!isWinAdSource(ampsBaseAdapter)) {
                return;
            }
            // A reward-video listener gets only the video-click callback, because it is checked
            // first, even if it also implements IAmpsAdClickedListener.
            if (ampsLoadEventListener instanceof AMPSRewardVideoLoadEventListener) {
                ((AMPSRewardVideoLoadEventListener) ampsLoadEventListener).onAmpsAdVideoClick();
            } else if (ampsLoadEventListener instanceof IAmpsAdClickedListener) {
                ((IAmpsAdClickedListener) ampsLoadEventListener).onAmpsAdClicked();
            }

            if (null != mAMPSBaseAdapter) {
                String winSpaceId = mAMPSBaseAdapter.getNetworkSpaceId();
                //记录监测事件
                addFilterEvent(winSpaceId, "click");
                AdSourceModel adSourceModel = loadAdResourceDatas.get(winSpaceId);
                if (null != adSourceModel) {
                    uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_CLICK_CODE, "", "", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDismiss(AMPSBaseAdapter ampsBaseAdapter) {
        try {
            AMPSLogUtil.d("amps_log_tag", TAG + " onAdDismiss ");
            //避免重复关闭
            if (isAdClosed) {
                // A repeated dismiss is forwarded only to banner listeners, and only when it comes
                // from the winner; nothing is logged again.
                if (!isWinAdSource(ampsBaseAdapter)) {
                    return;
                }

                if (ampsLoadEventListener instanceof AMPSBannerLoadEventListener) {
                    //banner重复关闭时仍回调
                    ((AMPSBannerLoadEventListener) ampsLoadEventListener).onAmpsAdDismiss();
                }
                return;
            }

            if (!isWinAdSource(ampsBaseAdapter)) {
                return;
            }
            // Marked closed before the listener check, so without a listener the first dismiss is
            // consumed and later ones take the repeat branch.
            isAdClosed = true;
            if (null == ampsLoadEventListener) {
                return;
            }
            //回调外层关闭事件
            if (ampsLoadEventListener instanceof IAMPSAdGeneralListener) {
                ((IAMPSAdGeneralListener) ampsLoadEventListener).onAmpsAdDismiss();
            }


            //上报Dismiss广告源事件
            if (null != mAMPSBaseAdapter) {
                String winSpaceId = mAMPSBaseAdapter.getNetworkSpaceId();
                if (!TextUtils.isEmpty(winSpaceId)) {
                    AdSourceModel adSourceModel = loadAdResourceDatas.get(winSpaceId);
                    if (null != adSourceModel) {
                        //对于广告被关闭之后的所有广告源，都标记为request_fail
                        for (AdSourceModel adSource : loadAdResourceDatas.values()) {
                            // Sources with no result by close time are set to 6 and logged with
                            // the request-timeout code, so a late onAdFailed for them is not
                            // logged again.
                            if (null != adSource && adSource.getAdStatus() < 5) {
                                adSource.setAdStatus(6);
                                uploadLog(adSource, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_FAIL_CODE, AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorCode(), AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorMsg() + " , onAdDismiss", 0);
                            }
                        }
                        uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_CLOSE_CODE, "", "", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 竞价策略超时计时器
     */
    private void handlerBiddingTimeout() {
        try {
            if (null != mAmpsManagerTask && mAdRequestType != 0) {
                if ((mS2SAdSourceList != null && mS2SAdSourceList.size() > 0) || (mC2SAdSourceList != null && mC2SAdSourceList.size() > 0)) {
                    mAmpsManagerTask.startBiddingTimerTask(mBidAdTimeout, new IBiddingTimeoutTimerCallBack() {
                        @Override
                        public void callBackBiddingTimeout() {
                            dispatchAdSourceByTimeOut();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On expiry isRequestTimeout is set unconditionally, which stops callBackAdLoadFail from
     * dispatching floor sources afterwards. The rest runs only if no winner exists and the timer
     * task has not been nulled by callBackAdLoadSuccess or destroy.
     */
    private void handlerRequestedTimeout() {
        try {
            if (null != mAmpsManagerTask) {
                mAmpsManagerTask.startRequestedTimerTask(mAdRequestTimeout, new IRequestTimeoutTimerCallBack() {
                    @Override
                    public void callBackRequestedTimeout() {
                        try {
                            isRequestTimeout = true;
                            //广告位尚未产生结果
                            if (null != mAmpsManagerTask && null == mAMPSBaseAdapter && null != loadAdResourceDatas) {
                                for (AdSourceModel adSourceModel : loadAdResourceDatas.values()) {
                                    if (null != adSourceModel && adSourceModel.getAdStatus() < 5) {
                                        AMPSEventReportCode reportCode = AMPSEventReportCode.EVENT_ADSOURCE_LOAD_FAIL_CODE;
                                        // A bidding source still below status 3 is logged as a
                                        // bidding failure, others as load failures. Example: a C2S
                                        // source at 2 gets BIDDING_FAIL, a waterfall source at 2
                                        // gets LOAD_FAIL, and any source at 5 is untouched.
                                        if (isC2SOrS2SAdSource(adSourceModel.getBiddingType()) && adSourceModel.getAdStatus() < 3) {
                                            reportCode = AMPSEventReportCode.EVENT_ADSOURCE_BIDDING_FAIL_CODE;
                                        }
                                        adSourceModel.setAdStatus(6);
                                        adSourceModel.setErrorCode(AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorCode());
                                        adSourceModel.setErrorMsg(AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorMsg() + " , handlerRequestedTimeout");

                                        uploadLog(adSourceModel, reportCode, AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorCode(), AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorMsg() + " , handlerRequestedTimeout", 0);
                                    }
                                }

                                if (null != mCalreTraMediationPriceComparator) {
                                    // After the pending sources are failed, the comparator settles
                                    // on whatever has loaded. No winner becomes a request-timeout
                                    // failure, otherwise that source is delivered.
                                    mCalreTraMediationPriceComparator.comparePriceTimeout();
                                    AdSourceModel adSourceModel = mCalreTraMediationPriceComparator.getWinAdSourceModel();
                                    if (null == adSourceModel) {
                                        callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_REQUEST_TIME_OUT.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_REQUEST_TIME_OUT.getErrorMsg());
                                        return;
                                    }
                                    callBackAdLoadSuccess(adSourceModel);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dispatcher turns one source's result into the next list to request. After destroy the
     * dispatcher is null and nothing is loaded.
     */
    public void dispatchAdSourceByChannelResult(AdSourceModel adSourceModel) {
        try {
            if (null != iMediationDispatcherInterface) {
                //根据当前广告源结果，继续请求下一个广告源
                List<AdSourceModel> adSourceModels = iMediationDispatcherInterface.dispatch(adSourceModel);
                calreTraMediationAdapterLoader.loaderAdSources(adSourceModels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchAdSourceByTimeOut() {
        try {
            if (null != iMediationDispatcherInterface) {
                AMPSLogUtil.d("amps_log_tag", TAG + " dispatchAdSourceByTimeOut 询价超时:");
                List<AdSourceModel> adSourceModels = iMediationDispatcherInterface.biddingTimeOut();
                calreTraMediationAdapterLoader.loaderAdSources(adSourceModels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行比价
     */
    public int comparePrice(AdSourceModel adSourceModel) {
        int compareResult = 0;
        try {
            if (null == mCalreTraMediationPriceComparator ||
                    null == adSourceModel ||
                    TextUtils.isEmpty(adSourceModel.getSpaceId())) {
                return compareResult;
            }
            uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_COMPARISON_CODE, "", "", 0);

            //判断当前广告源是否低价格过滤
            boolean floorEcpmFlag = isFloorECPMFilterPass(adSourceModel);

            if (floorEcpmFlag) {
                compareResult = mCalreTraMediationPriceComparator.getComparePriceResult(adSourceModel);
            } else {
                compareResult = 4;
            }
            AMPSLogUtil.d("amps_log_tag", "comparePrice channel:" + adSourceModel.getSeatId() + ",spaceId:" + adSourceModel.getSpaceId() + ",comparePriceResult:" + compareResult);
            adSourceModel.setAdComparePriceStatus(compareResult);
            if (compareResult == 1) {
                //描述为暂时未返回比价结果
                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_COMPARISON_WAIT_CODE, "", "", 0);
            } else if (compareResult == 4) {
                String msg = AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_COMPARISON_FAIL.getErrorMsg();
                if (!floorEcpmFlag) {
                    msg = AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_BIDDING_COMPARE_FAIL_LESS_FLOOR.getErrorMsg();
                }
                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_COMPARISON_FAIL_CODE, AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_COMPARISON_FAIL.getErrorCode(), msg, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compareResult;
    }

    /**
     * Queries the comparator with no floor filter, no logging and no status update, and returns 0
     * once destroy has nulled it.
     */
    public int getBiddingComparePriceResult(AdSourceModel adSourceModel) {
        if (null != mCalreTraMediationPriceComparator) {
            return mCalreTraMediationPriceComparator.getComparePriceResult(adSourceModel);
        }
        return 0;
    }

    /**
     * 回调广告位结果
     */
    public void handleCallbackAdSourceLoadResult() {
        try {
            AMPSLogUtil.d("amps_log_tag", TAG + " handleCallbackAdSourceLoadResult ");
            //是否是最高价
            if (null == mAMPSBaseAdapter && null != mCalreTraMediationPriceComparator) {
                AdSourceModel adSourceModel = mCalreTraMediationPriceComparator.getWinAdSourceModel();
                if (adSourceModel != null && !TextUtils.isEmpty(adSourceModel.getSpaceId())) {
                    callBackAdLoadSuccess(adSourceModel);
                    return;
                }
                if (!judgeIsHasNoResultAdSource()) {
                    callBackAdLoadFail(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_REQUEST_ERROR.getErrorCode(), AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_REQUEST_ERROR.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告位加载成功
     */
    public void callBackAdLoadSuccess(AdSourceModel adSourceModel) {
        try {
            if (null == loadAdResourceAdapters && null == adSourceModel) {
                return;
            }
            // Makes delivery one-shot: a winner, or status 1 or higher (delivered, shown or
            // failed), blocks any later call.
            if (null != mAMPSBaseAdapter || mSpaceAdStatus >= 1) {
                return;
            }
            String winSpaceId = adSourceModel.getSpaceId();
            if (TextUtils.isEmpty(winSpaceId)) {
                return;
            }

            mWinAdSourceModel = adSourceModel;
            // If the winner's adapter is not in the map or there is no listener, this returns with
            // mWinAdSourceModel set but status still 0, so a later call may still deliver.
            if (loadAdResourceAdapters.containsKey(winSpaceId)) {
                mAMPSBaseAdapter = loadAdResourceAdapters.get(winSpaceId);
            }
            if (null == mAMPSBaseAdapter || null == ampsLoadEventListener) {
                return;
            }

            mSpaceAdStatus = 1;

            //赢得广告源
            adSourceModel.setAdComparePriceStatus(3);
            // The comparator may adjust the winner's ecpm before it is copied into the reported
            // ecpm used by every later log of this source.
            mCalreTraMediationPriceComparator.updateAdSourceECPM(adSourceModel);


            adSourceModel.setReportEcpm(adSourceModel.getEcpm());

            // Only bidding winners get a win notice. Its price comes from the comparator given the
            // runner-up, which may be null, while winPrice is the winner's own ecpm. The
            // runner-up's ecpm, seat and space are recorded on the winner for the log.
            if (!"WF".equalsIgnoreCase(adSourceModel.getBiddingType())) {
                //竞价胜利方，获得广告位的第二名，封装bidResult
                AdSourceModel secondAdSourceModel = mCalreTraMediationPriceComparator.getSecondAdSourceModel();

                AMPSBidResult bidResult = new AMPSBidResult();
                int winNoticePrice = mCalreTraMediationPriceComparator.calcWinECPM(secondAdSourceModel);
                bidResult.setEcpm(winNoticePrice);
                bidResult.setChannelName(adSourceModel.getSeatId());
                bidResult.setBidType(adSourceModel.getBiddingType());
                bidResult.setWinPrice(mWinAdSourceModel.getEcpm());
                mAMPSBaseAdapter.sendWinNotice(bidResult);

                adSourceModel.setNoticePrice(String.valueOf(winNoticePrice));

                if (null != secondAdSourceModel) {
                    adSourceModel.setRealPrice(secondAdSourceModel.getEcpm() + "");
                    adSourceModel.setBidSeatId(secondAdSourceModel.getSeatId());
                    adSourceModel.setBidSpaceId(secondAdSourceModel.getSpaceId());
                }

                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_WIN_CODE, "", "", 0);
            }
            uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_COMPARISON_SUCCESS_CODE, "", "", 0);
            //广告源最终失败处理
            for (AdSourceModel item : loadAdResourceDatas.values()) {
                if (null != item && item.getAdStatus() == 5 && item.getAdComparePriceStatus() == 1) {
                    item.setAdComparePriceStatus(4);
                    uploadLog(item, AMPSEventReportCode.EVENT_ADSOURCE_COMPARISON_FAIL_CODE, AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_COMPARISON_FAIL.getErrorCode(), AMPSErrorCode.ReportLogErrorEnum.REPORT_LOG_ADSOURCE_COMPARISON_FAIL.getErrorMsg(), 0);
                }
            }

            AMPSLogUtil.d("amps_log_tag", TAG + " callBackAdLoadSuccess winAdSource:" + winSpaceId);

            // The fixed order here notifies the listener first, then caches other loaded waterfall
            // sources, drops the winner's cache entry, sends loss notices and cancels the timers.
            long useTime = System.currentTimeMillis() - mediationStartTime;
            uploadLog(null, AMPSEventReportCode.EVENT_MEDIATION_LOAD_SUCCESS_CODE, "", "", useTime);
            //回调成功
            convertAdLoadedListener();

            //开始缓存加载成功需要放缓存中的广告源
            startCacheLoadSuccessAdSource();

            //如果建立了缓存,将原有的缓存删除
            removeCacheAdSource(adSourceModel);

            //通告LOSS广告源
            sendLosNotice();

            //清除计时器
            if (null != mAmpsManagerTask) {
                mAmpsManagerTask.cancelBiddingTimerTask();
                mAmpsManagerTask.cancelDispatchFloorAdSourceTimerTask();
                mAmpsManagerTask.cancelRequestedTimerTask();
                mAmpsManagerTask = null;
            }

            // For banners every non-winner adapter is destroyed here. Other formats keep theirs
            // until destroy.
            if (ampsLoadEventListener instanceof AMPSBannerLoadEventListener) {
                if (null != loadAdResourceAdapters && loadAdResourceAdapters.size() > 0) {
                    for (Map.Entry<String, AMPSBaseAdapter> entry : loadAdResourceAdapters.entrySet()) {
                        AMPSBaseAdapter mAMPSBaseAdapter = entry.getValue();
                        if (null != mAMPSBaseAdapter && !isWinAdSource(mAMPSBaseAdapter)) {
                            mAMPSBaseAdapter.destroy();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调失败
     */
    public void callBackAdLoadFail(String errCode, String errMsg) {
        try {

            // The floor cache stands in only while no winner was delivered; after that, as for a
            // failed show, callBackAdLoadSuccess would return at once and the cached ad be lost.
            if (mIsFloorCache == 1 && null == mAMPSBaseAdapter && mSpaceAdStatus < 1){
                AMPSAdSourceCacheInfo adSourceCacheInfo = AMPSCacheController.getInstance().getFloorCache().getAdSourceCacheInfo(mSpaceId);
                if (null != adSourceCacheInfo) {
                    AMPSLogUtil.d("amps_log_tag", "trip cache ad success spaceId:" + adSourceCacheInfo.getSpaceId());
                    AMPSBaseAdapter mBaseAdapter = adSourceCacheInfo.getBaseAdapter();
                    AdSourceModel mAdSourceModel = adSourceCacheInfo.getAdSource();
                    // The cached source is flagged as cache and its adapter put under its space
                    // id, so the lookup in callBackAdLoadSuccess finds it. The floor cache entry
                    // is removed only after that call.
                    mAdSourceModel.setCache(true);
                    loadAdResourceAdapters.put(mAdSourceModel.getSpaceId(), mBaseAdapter);
                    callBackAdLoadSuccess(mAdSourceModel);
                    //使用后删除兜底缓存
                    AMPSCacheController.getInstance().getFloorCache().removeAdSourceCacheInfo(mSpaceId, mAdSourceModel.getSpaceId());
                    return;
                }
            }

            AMPSLogUtil.d("amps_log_tag", TAG + " callbackAdLoadFail code:" + errCode + "; message:" + errMsg);
            // The first failure before the request timeout, with floor caching off, loads the
            // floor sources and returns without telling the listener. If that produces no
            // callback, the failure surfaces only when the request timer fires and calls here with
            // isRequestTimeout set.
            if (!isDispatchFloorAdSource() && !isRequestTimeout() && mIsFloorCache == 0) {
                //没有分发过兜底广告源也没有超时分发兜底广告源
                setDispatchFloorAdSource(true);
                AMPSLogUtil.d("amps_log_tag", TAG + " callbackAdLoadFail 分发兜底广告源");
                List<AdSourceModel> floorAdSourceModels = iMediationDispatcherInterface.dispatchAdSourceByFloor();
                calreTraMediationAdapterLoader.loaderAdSources(floorAdSourceModels);
                return;
            }

            // Status 3 makes reporting one-shot. The following destroy logs still-pending sources
            // as failed and destroys every adapter.
            if (mSpaceAdStatus != 3) {
                //改为失败状态
                mSpaceAdStatus = 3;

                long useTime = System.currentTimeMillis() - mediationStartTime;
                uploadLog(null, AMPSEventReportCode.EVENT_MEDIATION_LOAD_FAIL_CODE, errCode, errMsg, useTime);

                if (null != ampsLoadEventListener) {
                    AMPSError error = new AMPSError(errCode, errMsg);
                    if (ampsLoadEventListener instanceof IAmpsAdFailedListener) {
                        ((IAmpsAdFailedListener) ampsLoadEventListener).onAmpsAdFailed(error);
                    }
                }
                //通告失败的Los
                sendLosNoticeByFail();

                destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true while any source is in status 1 to 4, meaning still awaiting a result. It
     * returns false when every source has loaded (5) or failed (6), when sources are at 0, or when
     * the map is empty.
     */
    private boolean judgeIsHasNoResultAdSource() {
        try {
            for (AdSourceModel adSourceModel : this.loadAdResourceDatas.values()) {
                if (adSourceModel != null && adSourceModel.getAdStatus() >= 1 && adSourceModel.getAdStatus() <= 4) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The space-level request event passes an empty space id; show and click pass the winner's.
     * Events are dropped once no filter exists.
     */
    public void addFilterEvent(String spaceId, String adEvent) {
        try {
            if (!TextUtils.isEmpty(adEvent)
                    && null != iCalreTraMediationFilterInterface) {
                iCalreTraMediationFilterInterface.addFilterEvent(new AMPSFrequencyEventModel(spaceId, adEvent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the winner from the ad-source cache under this space only when it has a non-empty
     * space id and app id.
     */
    private void removeCacheAdSource(AdSourceModel adSource) {
        try {
            String spaceId = adSource.getSpaceId();
            if (!TextUtils.isEmpty(spaceId) && null != adSource
                    && !TextUtils.isEmpty(adSource.getAppId())) {
                AMPSCacheController.getInstance().removeAdSourceCacheInfo(mSpaceId, spaceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始添加加载成功的需要缓存的广告源
     */
    private void startCacheLoadSuccessAdSource() {
        try {
            for (AdSourceModel adSource : loadAdResourceDatas.values()) {
                if (null == adSource) {
                    continue;
                }
                String adSourceSpace = adSource.getSpaceId();
                if (TextUtils.isEmpty(adSourceSpace)) {
                    continue;
                }
                if (adSource.getAdStatus() != 5) {
                    continue;
                }

                if (!"WF".equalsIgnoreCase(adSource.getBiddingType())) {
                    continue;
                }

                if (adSource.isCache()) {
                    continue;
                }

                if (null != mAMPSBaseAdapter) {
                    String mWinSpaceId = mAMPSBaseAdapter.getNetworkSpaceId();
                    if (!TextUtils.isEmpty(mWinSpaceId)
                            && mWinSpaceId.equalsIgnoreCase(adSourceSpace)) {
                        continue;
                    }
                }

                AMPSBaseAdapter mBaseAdapter = null;

                if (loadAdResourceAdapters.containsKey(adSourceSpace)) {
                    mBaseAdapter = loadAdResourceAdapters.get(adSourceSpace);
                }
                if (null == mBaseAdapter) {
                    continue;
                }
                AMPSCacheController.getInstance().addAdSourceCacheInfo(mSpaceModel, adSource, mBaseAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for collaborators holding this manager as their log listener; it goes straight
     * to uploadLog.
     */
    @Override
    public void callBackUpLoadLog(AdSourceModel adSourceModel, AMPSEventReportCode report, String errorCode, String errorMsg, long roundTripTime) {
        uploadLog(adSourceModel, report, errorCode, errorMsg, roundTripTime);
    }

    /**
     * 上报日志处理
     */
    public synchronized void uploadLog(AdSourceModel adSourceModel, AMPSEventReportCode report, String errorCode, String errorMsg, long roundTripTime) {
        try {
            AMPSCycleModel amspCycleModel = new AMPSCycleModel();
            amspCycleModel.setMediationAppId(AMPSSDKManager.getInstance().getAppId());
            amspCycleModel.setMediationSpaceId(mSpaceId);
            amspCycleModel.setSessionId(mSessionId);
            amspCycleModel.setErrorCode(errorCode);
            amspCycleModel.setErrorMsg(errorMsg);
            amspCycleModel.setRoundTripTime(roundTripTime);

            if (null != adSourceModel) {
                amspCycleModel.setAdSourceAppId(adSourceModel.getAppId());
                amspCycleModel.setAdSourceId(adSourceModel.getSeatId());
                amspCycleModel.setAdSourceSpaceId(adSourceModel.getSpaceId());
                amspCycleModel.setEcpm(adSourceModel.getReportEcpm() + "");
                amspCycleModel.setAdSourceCustomData(adSourceModel.getCustomData());
                amspCycleModel.setBidType(adSourceModel.getBiddingType());
                amspCycleModel.setFloorPrice(adSourceModel.getFloorEcpm() + "");

                AuctionStrategyModel auctionStrategyModel = adSourceModel.getAuctionStrategy();
                if (null != auctionStrategyModel) {
                    // Booleans are sent as the strings "1" and "0".
                    amspCycleModel.setIsHitAuction(auctionStrategyModel.isHit() ? "1" : "0");
                    amspCycleModel.setIsLastLook(auctionStrategyModel.isUseLastLook() ? "1" : "0");
                    amspCycleModel.setBidStrategyCustomData(auctionStrategyModel.getCustomData());
                }
                amspCycleModel.setNoticePrice(adSourceModel.getNoticePrice());
                amspCycleModel.setLossReason(adSourceModel.getLossReason());
                amspCycleModel.setRealPrice(adSourceModel.getRealPrice());
                amspCycleModel.setBidSeatId(adSourceModel.getBidSeatId());
                amspCycleModel.setBidSpaceId(adSourceModel.getBidSpaceId());
                amspCycleModel.setMinor(adSourceModel.getMinor());
            }

            if (null != mAMPSRequestParameters) {
                amspCycleModel.setLoadType(mAMPSRequestParameters.getLoadType());
                amspCycleModel.setAdCount(mAMPSRequestParameters.getAdCount() + "");
            }

            if (null != mSpaceModel) {
                amspCycleModel.setAdType(mSpaceModel.getAdType());
                amspCycleModel.setSpaceCustomData(mSpaceModel.getCustomData());
                amspCycleModel.setMaxWaitTime(mSpaceModel.getAdsTimeout() + "");
                amspCycleModel.setAdTimeOut(mSpaceModel.getAdTimeout() + "");
            }

            AMPSReportLoader.getInstance().reportAdLog(amspCycleModel, report.getCodeStr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向未胜出的竞价广告源发送LOSS通知
     */
    private void sendLosNotice() {
        try {
            for (AdSourceModel adSourceModel : loadAdResourceDatas.values()) {
                if (null == adSourceModel) {
                    continue;
                }
                //LOSS通知只发给竞价广告源
                if ("WF".equalsIgnoreCase(adSourceModel.getBiddingType())) {
                    continue;
                }
                String spaceId = adSourceModel.getSpaceId();
                if (TextUtils.isEmpty(spaceId)) {
                    continue;
                }

                String mWinSpaceId = mWinAdSourceModel != null ? mWinAdSourceModel.getSpaceId() : "";
                if (spaceId.equalsIgnoreCase(mWinSpaceId)) {
                    continue;
                }

                if (!loadAdResourceAdapters.containsKey(spaceId)) {
                    continue;
                }
                AMPSBaseAdapter mBaseAdapter = loadAdResourceAdapters.get(spaceId);
                if (null == mBaseAdapter) {
                    continue;
                }
                AMPSBidResult bidResult = new AMPSBidResult();
                int lossNoticePrice = mCalreTraMediationPriceComparator.calcLossECPM(adSourceModel);
                adSourceModel.setNoticePrice(String.valueOf(lossNoticePrice));

                if (null != mWinAdSourceModel) {
                    adSourceModel.setRealPrice(mWinAdSourceModel.getEcpm() + "");
                    adSourceModel.setBidSeatId(mWinAdSourceModel.getSeatId());
                    adSourceModel.setBidSpaceId(mWinAdSourceModel.getSpaceId());
                }

                bidResult.setEcpm(lossNoticePrice);
                // mWinAdSourceModel is set here because this runs only from callBackAdLoadSuccess
                // after the winner is assigned.
                bidResult.setChannelName(mWinAdSourceModel.getSeatId());
                bidResult.setBidType(mWinAdSourceModel.getBiddingType());
                if (adSourceModel.getEcpm() > 0) {
                    bidResult.setReason(1); //价格低
                    adSourceModel.setLossReason(String.valueOf(1));
                } else if (AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorCode().equals(adSourceModel.getErrorCode())) {
                    bidResult.setReason(3); //超时
                    adSourceModel.setLossReason(String.valueOf(3));
                } else {
                    bidResult.setReason(2); //其他原因
                    adSourceModel.setLossReason(String.valueOf(2));
                }
                mBaseAdapter.sendLossNotice(bidResult);
                uploadLog(adSourceModel, AMPSEventReportCode.EVENT_ADSOURCE_LOAD_LOSS_CODE, "", "", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告位失败时向加载失败的竞价广告源发送LOSS通知
     */
    private void sendLosNoticeByFail() {
        try {
            for (AdSourceModel adSourceModel : loadAdResourceDatas.values()) {
                if (null == adSourceModel) {
                    continue;
                }
                //LOSS通知只发给竞价广告源
                if ("WF".equalsIgnoreCase(adSourceModel.getBiddingType())) {
                    continue;
                }
                String spaceId = adSourceModel.getSpaceId();
                if (TextUtils.isEmpty(spaceId)) {
                    continue;
                }

                if (adSourceModel.getAdStatus() != 6) {
                    continue;
                }

                if (!loadAdResourceAdapters.containsKey(spaceId)) {
                    continue;
                }
                AMPSBaseAdapter mBaseAdapter = loadAdResourceAdapters.get(spaceId);
                if (null == mBaseAdapter) {
                    continue;
                }
                AMPSBidResult bidResult = new AMPSBidResult();
                bidResult.setEcpm(0);
                bidResult.setChannelName("9999");
                bidResult.setBidType("other");
                if (AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_REQUEST_TIMEOUT.getErrorCode().equals(adSourceModel.getErrorCode())) {
                    bidResult.setReason(3); //超时
                } else {
                    bidResult.setReason(2); //其他原因
                }
                mBaseAdapter.sendLossNotice(bidResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断广告源是C2S or S2S
     */
    public boolean isC2SOrS2SAdSource(String bidType) {
        // Case-insensitive match; null or any other value, such as "WF", gives false.
        if ("C2S".equalsIgnoreCase(bidType)
                || "S2S".equalsIgnoreCase(bidType)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否通过了底价过滤
     */
    private boolean isFloorECPMFilterPass(AdSourceModel adSourceModel) {
        // Waterfall sources always pass. A bidding source without a positive floor of its own uses
        // the space's bid floor, and an ecpm equal to the floor passes. Example: ecpm 100 against
        // floor 100 passes, 99 fails. Exceptions also yield a pass.
        try {
            if (isC2SOrS2SAdSource(adSourceModel.getBiddingType())) {
                int floorEcpm = adSourceModel.getFloorEcpm();
                //兜底逻辑
                if (floorEcpm <= 0) {
                    if (null != mSpaceModel) {
                        floorEcpm = mSpaceModel.getBidFloorEcpm();
                    }
                }
                if (adSourceModel.getEcpm() < floorEcpm) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public AdSourceModel getWinAdSourceModel() {
        return mWinAdSourceModel;
    }

    public AMPSBaseAdapter getWinAdSourceAdapter() {
        return mAMPSBaseAdapter;
    }

    /**
     * Later outer events, including ones from an already loaded winner, go to the new listener.
     */
    public void refreshListener(T listener) {
        this.ampsLoadEventListener = listener;
    }

    public int getAdAutoRefreshSwitch() {
        return mAdAutoRefreshSwitch;
    }

    public long getSpaceCachedOffersTimeout() {
        return mSpaceCachedOffersTimeout;
    }

    /**
     * Returns null after a winner is delivered or after destroy, because both drop the timer task.
     */
    public AMPSManagerTask getmAmpsManagerTask() {
        return mAmpsManagerTask;
    }

    public boolean isHasLoadingSuccess() {
        return isHasLoadingSuccess;
    }

    public boolean isDispatchFloorAdSource() {
        return isDispatchFloorAdSource;
    }

    public void setDispatchFloorAdSource(boolean dispatchFloorAdSource) {
        isDispatchFloorAdSource = dispatchFloorAdSource;
    }

    public boolean isRequestTimeout() {
        return isRequestTimeout;
    }

    public AMPSBaseAdapter getmAMPSBaseAdapter() {
        return mAMPSBaseAdapter;
    }

    public ICalreTraMediationFilterInterface getiCalreTraMediationFilterInterface() {
        return iCalreTraMediationFilterInterface;
    }

    /**
     * Swallows anything the view variant throws, such as a missing global model, so onAdShow
     * continues.
     */
    protected void saveWinAdSourceMaterial() {
        try {
            saveWinAdSourceMaterial(null);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sampling: a draw from AMPSRandomUtil.getRandomNum(100) saves material when it is at most the
     * configured value. Example: with a configured value of 30, a draw of 30 saves and 31 does
     * not. No material config means nothing is saved.
     */
    protected void saveWinAdSourceMaterial(View view) {
        AMPSGlobalModel globalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
        MaterialManagerModel materialManagerModel = globalModel.getConfigureResponseModel().getMaterialManager();
        if (null != materialManagerModel) {
            int randomNode = materialManagerModel.getRandom();
            int random = AMPSRandomUtil.getRandomNum(100);
            if (random <= randomNode) {
                AMPSUploadMaterial material = new AMPSUploadMaterial();
                material.setAppId(globalModel.getAppId());
                material.setSpaceId(mAMPSRequestParameters.getSpaceId());
                material.setSeatId(mWinAdSourceModel.getSeatId());
                material.setSeatAppId(mWinAdSourceModel.getAppId());
                material.setSeatSpaceId(mWinAdSourceModel.getSpaceId());
                material.setAdType(mWinAdSourceModel.getAdType());
                material.setStartId(globalModel.getStartId());
                material.setSessionId(mSessionId);
                material.setSaid(DeviceInfo.getInstance(mContext).getSdkid());

                // 有传入视图时使用传入的视图
                if (null != view) {
                    // A passed view replaces currentViewGroup for later saves as well.
                    currentViewGroup = view;
                }
                MaterialManager materialManager = new MaterialManager(mContext, currentViewGroup, material);
                materialManager.saveMaterial();
            }
        }
    }

    /**
     * Only the first matching listener type is called, checked in this order. For a cross-format
     * winner, item is re-read from the winner adapter here, replacing the one taken in onAdLoaded.
     * The unified-native listener accepts either adapter kind, and a listener of none of these
     * types hears nothing.
     */
    private void convertAdLoadedListener() {
        if (ampsLoadEventListener instanceof IAMPSAdLoadedListener) {
            if (!mWinAdSourceModel.getAdType().equals(mSpaceModel.getAdType()) && !mSpaceModel.getAdType().equals("9")) {
                item = ((AMPSUnifiedNativeAdapter) mAMPSBaseAdapter).getNativeListInfo().get(0);
            }
            ((IAMPSAdLoadedListener) ampsLoadEventListener).onAmpsAdLoaded();
        } else if (ampsLoadEventListener instanceof AMPSNativeLoadEventListener) {
            if (mAMPSBaseAdapter instanceof AMPSNativeAdapter) {
                ((AMPSNativeLoadEventListener) ampsLoadEventListener).onAmpsAdLoad(((AMPSNativeAdapter) mAMPSBaseAdapter).getNativeListInfo());
            }
        } else if (ampsLoadEventListener instanceof AMPSUnifiedNativeLoadEventListener) {
            if (mAMPSBaseAdapter instanceof AMPSUnifiedNativeAdapter) {
                ((AMPSUnifiedNativeLoadEventListener) ampsLoadEventListener).onAmpsAdLoad(((AMPSUnifiedNativeAdapter) mAMPSBaseAdapter).getNativeListInfo());
            } else if (mAMPSBaseAdapter instanceof AMPSNativeAdapter) {
                ((AMPSUnifiedNativeLoadEventListener) ampsLoadEventListener).onAmpsAdLoad(((AMPSNativeAdapter) mAMPSBaseAdapter).getNativeExpressListInfo());
            }
        } else if (ampsLoadEventListener instanceof AMPSRewardVideoLoadEventListener) {
            ((AMPSRewardVideoLoadEventListener) ampsLoadEventListener).onAmpsAdLoad();
        } else if (ampsLoadEventListener instanceof AMPSDrawLoadEventListener) {
            ((AMPSDrawLoadEventListener) ampsLoadEventListener).onAmpsAdLoad(((AMPSDrawAdAdapter) mAMPSBaseAdapter).getDrawListInfo());
        }
    }
}
