/*
 * Base plugin for a workbench card form shown inside a parent page. It reads this card's settings,
 * the user's permission-filtered card info and the card-to-page map from the parent page's cache.
 * On new data it filters the card's config against the menu IDs the user may browse, then calls
 * refreshCard. Before binding it sets the title label and writes any defaulted title back to the
 * shared config. Cards pass events through an app cache keyed by the parent page ID:
 * addEventListener records which card IDs listen for an event, fireEvent runs the "handleevent"
 * operation on each listener's view, and afterDoOperation turns that into a handleEvent call.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.workbench.pojo.CardEntityInfo;
import kd.mpscmm.msbd.workbench.pojo.CardParams;
import kd.mpscmm.msbd.workbench.pojo.CardResult;
import kd.mpscmm.msbd.workbench.util.CardUtils;

public class GridCardPlugin extends AbstractFormPlugin {
    /**
     * 该插件标题（卡片配置标题）
     */
    public static final String CONFIGKEY_CARDTITLE = "cardtitle";
    /**
     * 缓存卡片标题属性key
     */
    public static final String PGCACHE_CARDTITLE_MAPENTRY = "cardTitleMapEntry";
    /**
     * 卡片标题
     */
    public static final String LBL_CARD_TITLE = "title";

    /**
     * Prefix of the app-cache key for the event registry; the parent page ID is appended, so each
     * parent page has its own registry.
     */
    public static final String CACHE_REGISTER_EVENTS = "cache_register_events";
    /**
     * Operation-option variable names used to carry an event's JSON parameters and ID from
     * fireEvent to afterDoOperation.
     */
    public static final String CACHE_EVENT_PARAMS = "cache_event_params";
    public static final String EVENTID = "eventid";
    public static final String HANDLEEVENT = "handleevent";

    /**
     * 默认的标题MapEntry串
     */
    protected String TITLE_MAPENTRYSTR_DEFAULT = "";
    /**
     * 默认的标题（卡片向导配置的标题）
     */
    protected String TITLE_DEFAULT = "";
    /**
     * 弹出修改标题窗口的返回
     */
    public static final String CLSBCK_MODIFYCARDCAPTION = "ModifyCardCaption";
    /**
     * 缓存默认标题的LocaleString
     */
    protected LocaleString lstrDefaultTitle = null;
    /**
     * 编辑标题图标
     */
    public static final String VECTOR_MODIFY_CARDTITLE = "vectorap";
    /** 卡片配置类型 **/
    public static final String CONFIGKEY_CARDTYPE = "cardType";
    private static Log Logger = LogFactory.getLog(GridCardPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        // Runs the registerEventListener hook during initialization, ahead of the data-creation
        // and binding events handled below.
        this.registerEventListener();
    }

    /**
     * 注册事件
     */
    protected void registerEventListener() {
    }


    /**
     * 获取父form的page缓存数据
     *
     * @return
     */
    protected IPageCache getParentPageCache() {
        // Returns null when no view exists under the parent page ID, so callers must handle a
        // missing cache.
        IPageCache pageCache = null;
        IFormView parentView = this.getView()
                .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            pageCache = (IPageCache)parentView.getService(IPageCache.class);
        }

        return pageCache;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Null when the form has no card ID; filterCardConfig then returns without change and
        // refreshCard receives null.
        Map<String, String> cardConfigMap = this.getCurCardConfigMap();
        try {
            // 获取用户卡片拥有的实体信息
            Map<String, CardResult> cardResultMap = this.getAllPermCardInfo();
            filterCardConfig(cardResultMap, this.getCardId(), cardConfigMap);
        } catch (Exception ex) {
            // Filtering errors are only logged, so refreshCard still runs with whatever the map
            // held when the error occurred.
            Logger.error("filterCardConfig error", ex);
        }
        this.refreshCard(cardConfigMap);

    }

    /**
     * 根据allPermCardInfoMap的内容来过滤cardConfigMap中的内容，变成需要用户看到的内容
     *
     * @param allPermCardInfoMap
     * @param cardId 卡实例ID
     * @param cardConfigMap
     */
    public void filterCardConfig(Map<String, CardResult> allPermCardInfoMap, String cardId, Map<String, String> cardConfigMap) {
        // Leaves cardConfigMap unchanged when either map is null, the card has no entry, or the
        // entry does not need handling.
        if (allPermCardInfoMap == null || cardConfigMap == null) {
            return;
        }
        CardResult cardResult = allPermCardInfoMap.get(cardId);
        if (cardResult == null) {
            return;
        }
        if (!cardResult.isNeedHandle()) {
            return;
        }
        CardParams cardParams = cardResult.getCardParams();
        List<CardEntityInfo> cardEntityInfos;
        if (cardParams != null){
            cardEntityInfos = cardParams.getCardEntityInfos();
        } else {
            // A card with no parameters yields an empty permission set, so doFilterCardConfig sees
            // no permitted menus.
            cardEntityInfos = new ArrayList<>();
        }
        // Duplicate menu IDs collapse, e.g. entity infos with menus A, A, B give {A, B}.
        Set<String> hasPermMenuIds =  cardEntityInfos.stream().map(CardEntityInfo::getMenuId).collect(Collectors.toSet());
        doFilterCardConfig(cardConfigMap, hasPermMenuIds);
    }

    /**
     * 实现此方法来过滤cardConfigMap中的内容
     *
     * @param cardConfigMap
     * @param hasPermMenuIds 用户拥有浏览权限的实体
     */
    public void doFilterCardConfig(Map<String, String> cardConfigMap, Set<String> hasPermMenuIds) {
    }

    /** 获取所有的卡信息
     * @return
     */
    private Map<String, CardResult> getAllPermCardInfo() {
        IPageCache pageCache = this.getParentPageCache();
        Map<String, CardResult> allPermCardInfoMap = new HashMap<>();
        if (pageCache != null) {
            // The value is a Base64-serialized map keyed by card ID; an empty map is returned when
            // there is no parent cache or no stored value.
            String allPermCardInfoStr = pageCache.get("pgCache_permFilterCardInfo");
            if (StringUtils.isNotEmpty(allPermCardInfoStr)) {
                allPermCardInfoMap = SerializationUtils.deSerializeFromBase64(allPermCardInfoStr);
            }
        }
        return allPermCardInfoMap;
    }

    @Override
    public void registerListener(EventObject e) {
        // Routes clicks on the edit-title icon to click().
        super.registerListener(e);
        // 编辑标题图标
        addClickListeners(VECTOR_MODIFY_CARDTITLE);
    }

    /**
     * 根据配置切换卡片
     *
     * @param cardConfigMap
     */
    protected void refreshCard(Map<String, String> cardConfigMap) {
        // The base version does not use cardConfigMap; it only shows the edit-title icon in
        // design-preview mode, and only if the form has that control.
        Control vectorapControl = this.getControl(VECTOR_MODIFY_CARDTITLE);
        if (vectorapControl != null) {
            this.getView().setVisible(this.isDesignMode(), new String[]{VECTOR_MODIFY_CARDTITLE});
        }
    }

    /**
     * 获取卡片标识
     *
     * @return
     */
    public String getCardId() {
        // The card ID comes from the custom parameters of the open style; null when there are no
        // parameters or no "cardId" key.
        Map<String, String> customParmMap = this.getView().getFormShowParameter().getOpenStyle().getCustParam();
        if (customParmMap == null){
            return null;
        }
        return customParmMap.get("cardId");
    }

    /**
     * 是否为设计界面的预览
     *
     * @return
     */
    public boolean isDesignMode() {
        Map<String, String> customParmMap = this.getView().getFormShowParameter().getOpenStyle().getCustParam();
        if (customParmMap == null){
            return false;
        }
        String strIfDesignMode = customParmMap.get("ifDesignMode");
        // Only the exact string "1" counts as design mode; a missing or other value means false.
        if ("1".equals(strIfDesignMode)) {
            return true;
        }
        return false;
    }

    /**
     * 获取父页面缓存的所有卡片配置
     *
     * @return
     */
    public Map<String, String> getAllCardConfigMap() {
        IPageCache pageCache = this.getParentPageCache();
        Map<String, String> allCardConfigMap = new HashMap<>(16);
        if (pageCache != null) {
            // The JSON map is keyed by card ID, and each value is itself a JSON string holding
            // that card's own config map.
            String allCardConfigStr = pageCache.get("cache_allCardConfig");
            if (StringUtils.isNotEmpty(allCardConfigStr)) {
                allCardConfigMap = SerializationUtils.fromJsonString(allCardConfigStr, Map.class);
            }
        }
        return allCardConfigMap;
    }

    /**
     * 获取卡片与页面的映射
     *
     * @return key：卡片ID，value：页面ID
     */
    public Map<String, String> getCardPageMap() {
        Map<String, String> result = new HashMap<String, String>(16);
        IPageCache pgCache = getParentPageCache();
        // JSON map from card ID to the page ID of that card's view; an empty map is returned when
        // nothing is stored.
        String cardPageMapStr = pgCache.get("cache_CardId_PageId_Map");
        if (!StringUtils.isEmpty(cardPageMapStr)) {
            result = SerializationUtils.fromJsonString(cardPageMapStr, Map.class);
        }

        return result;
    }

    /**
     * 封装当前表单的所有配置
     *
     * @return
     */
    public Map<String, String> getCurCardConfigMap() {
        String cardId = this.getCardId();
        // Returns null for a missing card ID but an empty map for a card with no stored config;
        // beforeBindData treats both as nothing to show.
        if (StringUtils.isEmpty(cardId)) {
            return null;
        }
        Map<String, String> allCardConfigMap = this.getAllCardConfigMap();
        Map<String, String> cardConfigMap = new HashMap<>(16);
        String curCardConfigStr = allCardConfigMap.get(cardId);
        if (StringUtils.isNotEmpty(curCardConfigStr)) {
            cardConfigMap = SerializationUtils.fromJsonString(curCardConfigStr, Map.class);
        }
        return cardConfigMap;
    }

    /**
     * 更新当前卡片动态表单的配置
     */
    public void updateCurCardConfigMap(Map<String, String> curCardConfigMap) {
        if (curCardConfigMap == null) {
            // A null config is stored as an empty map, so the card's entry is still written.
            curCardConfigMap = new HashMap<>();
        }
        String cardId = this.getCardId();
        Map<String, String> allCardConfigMap = this.getAllCardConfigMap();
        // The card's config is re-serialized as a nested JSON string, matching how
        // getCurCardConfigMap reads it back.
        allCardConfigMap.put(cardId, SerializationUtils.toJsonString(curCardConfigMap));
        IPageCache pageCache = this.getParentPageCache();
        // The whole map is written back and saved, so every card's settings in the parent cache go
        // through this one key.
        pageCache.put("cache_allCardConfig", SerializationUtils.toJsonString(allCardConfigMap));
        pageCache.saveChanges();
    }

    /**
     * 弹出修改标题的表单框
     */
    protected void showModifyCaptionForm() {
        // 从缓存读标题，计算标题的MapEntry格式串
        String cardTitleMapEntry = this.getPageCache().get(PGCACHE_CARDTITLE_MAPENTRY);
        // A title cached in this card's own page cache takes precedence; otherwise the default
        // MapEntry string is passed to the dialog.
        if (StringUtils.isEmpty(cardTitleMapEntry)) {
            cardTitleMapEntry = this.TITLE_MAPENTRYSTR_DEFAULT;
        }
        // 弹修改window
        CardUtils.showModifyCaptionForm(this.getView(), this, cardTitleMapEntry);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化卡片标题
        Map<String, String> curCardConfigMap = this.getCurCardConfigMap();
        // With no config, the title label keeps its current text and nothing is written back.
        if (curCardConfigMap == null || curCardConfigMap.isEmpty()) {
            return;
        }

        String cardTitleMapEntryStr = curCardConfigMap.get(CONFIGKEY_CARDTITLE);
        LocaleString ls = CardUtils.getLocaleStrFromMapEntryStr(cardTitleMapEntryStr);
        Label lblTitle = (Label)this.getControl(LBL_CARD_TITLE);
        if (lblTitle == null) {
            return;
        }
        // Parsed as a localized string: show the current-locale value and cache the raw MapEntry
        // string, with no write-back to the shared config.
        if (ls != null && ls.size() > 0) {
            String titleStr = ls.getLocaleValue();
            this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, cardTitleMapEntryStr); //将卡片向导配置的标题缓存
            lblTitle.setText(titleStr);
        } else {
            // Plain text other than "[]" is shown as-is and stored wrapped as a Chinese entry,
            // e.g. "Orders" becomes "[zh_CN=Orders]".
            if (StringUtils.isNotEmpty(cardTitleMapEntryStr) && !"[]".equals(cardTitleMapEntryStr)) {
            	lblTitle.setText(cardTitleMapEntryStr);
            	cardTitleMapEntryStr = "[zh_CN="+cardTitleMapEntryStr+"]";
            	curCardConfigMap.put(CONFIGKEY_CARDTITLE, cardTitleMapEntryStr);
            } else if (StringUtils.isNotEmpty(TITLE_DEFAULT)) {
                lblTitle.setText(TITLE_DEFAULT);
                curCardConfigMap.put(CONFIGKEY_CARDTITLE, TITLE_MAPENTRYSTR_DEFAULT);
            }
            // In every branch of this else, the page cache gets the default MapEntry string, not
            // the title that was just shown; the config is then saved to the parent cache.
            this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, TITLE_MAPENTRYSTR_DEFAULT);//缓存卡片的默认标题

            // 刷新配置的标题
            this.updateCurCardConfigMap(curCardConfigMap);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // 修改卡片标题
        if (CLSBCK_MODIFYCARDCAPTION.equals(actionId)) {
            // The modify-caption dialog returns the new title as a MapEntry string; nothing
            // changes when it returns no data.
            if (e.getReturnData() != null) {
                String titleMapEntryStr = e.getReturnData().toString();
                LocaleString lsTitle = CardUtils.getLocaleStrFromMapEntryStr(titleMapEntryStr);
                Label title = (Label)this.getControl(LBL_CARD_TITLE);
                title.setText(lsTitle.getLocaleValue());

                // Config is re-read from the parent cache so the update merges with the latest
                // stored settings before it is written back.
                Map<String, String> cardInfo = this.getCurCardConfigMap();
                cardInfo.put(CONFIGKEY_CARDTITLE, titleMapEntryStr);
                this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, titleMapEntryStr);
                this.updateCurCardConfigMap(cardInfo);
            }
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // The key stays empty for sources that are not controls, so the equals check below has a
        // non-null receiver.
        String key = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            key = ((Control)source).getKey();
        }
        if (key.equals(VECTOR_MODIFY_CARDTITLE)) {
            // 编辑卡片标题
            showModifyCaptionForm();
        }
    }

    /**
     * 发送事件
     *
     * @param eventId
     * @param params
     */
    public void fireEvent(String eventId, Map<String, Object> params) {
        IAppCache appCache = AppCache.get("msbd");
        String parentPageId = this.getView().getParentView().getPageId();
        String cacheKey = CACHE_REGISTER_EVENTS + "_" + parentPageId;
        // Registry JSON maps each event ID to the card IDs registered for it; with no registry or
        // no listeners, nothing is sent.
        String cacheRegisterEvents = appCache.get(cacheKey, String.class);
        if (StringUtils.isNotEmpty(cacheRegisterEvents)) {
            Map<String, List<String>> registerEventMap = SerializationUtils.fromJsonString(cacheRegisterEvents, Map.class);
            List<String> cardIds = registerEventMap.get(eventId);
            if (cardIds != null && !cardIds.isEmpty()) {
                Map<String, String> cardPageMap = this.getCardPageMap();
                // The loop does not skip the sending card, so it also receives its own event if it
                // registered for it; cards whose view is not found are skipped.
                for (String cardId : cardIds) {
                    String pageId = cardPageMap.get(cardId);
                    IFormView view = this.getView().getView(pageId);
                    if (view != null) {
                        // A fresh option per target carries the event ID and, when given, the
                        // parameters as JSON; afterDoOperation on the target reads them back.
                        OperateOption option = OperateOption.create();
                        if (params != null) {
                            option.setVariableValue(CACHE_EVENT_PARAMS, SerializationUtils.toJsonString(params));
                        }
                        option.setVariableValue(EVENTID, eventId);
                        view.invokeOperation(HANDLEEVENT, option);
                        // Pushes the target view's resulting changes to the client, since the
                        // operation ran on another view.
                        this.getView().sendFormAction(view);
                    }
                }
            }
        }
    }

    /**
     * 注册事件
     *
     * @param eventIds
     */
    protected void addEventListener(String... eventIds) {
        String lockPageId = this.getView().getFormShowParameter().getParentPageId();
        // Without a parent page ID there is nothing to lock on, so the card is not registered.
        if (StringUtils.isEmpty(lockPageId)) {
            return;
        }
        // The lock keyed by the parent page ID serializes this read-modify-write of the shared
        // registry, so cards registering at the same time do not overwrite each other's entries.
        DLock dLock = DLock.create(lockPageId);
        try {
            dLock.lock();

            IAppCache appCache = AppCache.get("msbd");
            String parentPageId = this.getView().getParentView().getPageId();
            String cacheKey = CACHE_REGISTER_EVENTS + "_" + parentPageId;
            String cacheRegisterEvents = appCache.get(cacheKey, String.class);
            Map<String, List<String>> cardEventMap = new HashMap<>(16);
            if (!StringUtils.isEmpty(cacheRegisterEvents)) {
                cardEventMap = SerializationUtils.fromJsonString(cacheRegisterEvents, Map.class);
            }
            String cardId = this.getCardId();
            for (String eventId : eventIds) {
                // Each event gets a list on first use, and a card ID is added only once per event
                // however often it registers.
                List<String> cardIds = cardEventMap.computeIfAbsent(eventId, key -> new ArrayList<>());
                if (!cardIds.contains(cardId)) {
                    cardIds.add(cardId);
                }
            }

            // The registry is stored with an expiry value of 12 * 60 * 60 = 43200.
            appCache.put(cacheKey, SerializationUtils.toJsonString(cardEventMap), 12 * 60 * 60);
        } finally {
            // Closing in finally releases the lock even when reading or writing the cache throws.
            dLock.close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Receiving side of fireEvent: only the "handleevent" operation is handled here, and other
        // operations are ignored.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HANDLEEVENT.equals(operateKey)) {
            FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
            String eventId = operate.getOption().getVariableValue(EVENTID);
            String eventParamStr = operate.getOption().getVariableValue(CACHE_EVENT_PARAMS);
            Map<String, Object> eventParams = new HashMap<>(16);
            // Missing parameters give handleEvent an empty map rather than null.
            if (StringUtils.isNotEmpty(eventParamStr)) {
                eventParams = SerializationUtils.fromJsonString(eventParamStr, Map.class);
            }
            this.handleEvent(eventId, eventParams);
        }
    }

    /**
     * 处理事件
     *
     * @param eventId
     * @param eventParams
     */
    protected void handleEvent(String eventId, Map<String, Object> eventParams) {

    }
}
