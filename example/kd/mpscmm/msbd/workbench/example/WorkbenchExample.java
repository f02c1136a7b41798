/*
 * Builds a workbench view whose page cache holds every card's config as JSON, each card's page id
 * and the users' permission results, then opens card views under it and drives them from main.
 * openWorkbench must run first: openCard names the workbench as the parent page, and a view can be
 * found by page id only after its constructor has run. Each card view gets a "title" label and a
 * "vectorap" control, and its plug-in runs through IFormView.open's events. main then clicks the
 * edit icon, closes the dialog with a new title and fires events between the two cards, printing
 * what each step leaves behind.
 */
package kd.mpscmm.msbd.workbench.example;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.mpscmm.msbd.workbench.formplugin.GridCardPlugin;
import kd.mpscmm.msbd.workbench.pojo.CardEntityInfo;
import kd.mpscmm.msbd.workbench.pojo.CardParams;
import kd.mpscmm.msbd.workbench.pojo.CardResult;

/**
 * The start: plays the host's part on the stand-in of stubs/, a workbench page with two cards,
 * and prints what each job of GridCardPlugin shows.
 */
public class WorkbenchExample {
    /** The event the sample cards register for */
    public static final String EVENT_ORDER_CHANGED = "orderChanged";

    /**
     * The caller's card: registers for an event, drops "menu_" config entries of menus the user
     * may not see, and keeps what it was shown and sent.
     */
    public static class SampleCard extends GridCardPlugin {
        /** The menus and config handed to doFilterCardConfig, null if it did not run */
        public Set<String> permMenuIds;
        public Map<String, String> shownConfig;
        /** The last event received and its params */
        public String eventId;
        public Map<String, Object> eventParams;

        /** A card with the default title. */
        public SampleCard(String titleDefault) {
            // The tests expect a card with no usable title to show this text.
            this.TITLE_DEFAULT = titleDefault;
            // For "Default" this gives "[zh_CN=Default]". The tests expect this entry as the saved
            // title of a "[]" title and as the dialog's starting text when no title is bound.
            this.TITLE_MAPENTRYSTR_DEFAULT = "[zh_CN=" + titleDefault + "]";
        }

        @Override
        protected void registerEventListener() {
            // The tests find this registration in the app cache as soon as the card is open, so no
            // further call is needed before another card fires.
            this.addEventListener(EVENT_ORDER_CHANGED);
        }

        @Override
        public void doFilterCardConfig(Map<String, String> cardConfigMap, Set<String> hasPermMenuIds) {
            this.permMenuIds = hasPermMenuIds;
            this.shownConfig = cardConfigMap;
            // Removing through keySet changes the caller's map, and shownConfig points at that
            // same map, so it reports the result after removal. With {cardtitle, menu_so, menu_do}
            // and permitted {menu_so}, only menu_do goes; cardtitle stays because only "menu_"
            // keys are filtered.
            cardConfigMap.keySet().removeIf(key -> key.startsWith("menu_") && !hasPermMenuIds.contains(key));
        }

        @Override
        protected void handleEvent(String eventId, Map<String, Object> eventParams) {
            this.eventId = eventId;
            // When the sender passes null params, the tests expect an empty map here.
            this.eventParams = eventParams;
        }
    }

    /**
     * Creates the workbench page and writes its page cache: the cards' configs, their page ids
     * (the workbench's page id + "/" + card id) and the permission info.
     */
    public static IFormView openWorkbench(String pageId, Map<String, Map<String, String>> cardConfigs,
            Map<String, CardResult> permCardInfo) {
        // The constructor registers the view under pageId, which is how card views later find it
        // as their parent.
        IFormView workbench = new IFormView(pageId, new FormShowParameter());
        Map<String, String> allCardConfig = new HashMap<>();
        Map<String, String> cardPageMap = new HashMap<>();
        // Each card's config becomes its own JSON string inside the outer JSON map; an empty
        // config is stored as "{}", which the tests read back for card "d".
        cardConfigs.forEach((cardId, config) -> {
            allCardConfig.put(cardId, SerializationUtils.toJsonString(config));
            // openCard must build the same page id, or this map and the card's own page id
            // disagree.
            cardPageMap.put(cardId, pageId + "/" + cardId);
        });
        IPageCache pageCache = (IPageCache)workbench.getService(IPageCache.class);
        pageCache.put("cache_allCardConfig", SerializationUtils.toJsonString(allCardConfig));
        pageCache.put("cache_CardId_PageId_Map", SerializationUtils.toJsonString(cardPageMap));
        // Stored by Java serialization, which is why CardResult, CardParams and CardEntityInfo
        // implement Serializable; writing would fail if any did not.
        pageCache.put("pgCache_permFilterCardInfo", SerializationUtils.serializeToBase64(new HashMap<>(permCardInfo)));
        return workbench;
    }

    /**
     * Opens a card form, with its title label and edit icon, in the workbench.
     */
    public static IFormView openCard(IFormView workbench, String cardId, boolean designMode, GridCardPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setParentPageId(workbench.getPageId());
        // Only "1" counts as design mode in the tests, where "true" gives false. The HashMap copy
        // keeps the params mutable, since the tests put into them and a Map.of map would throw.
        showParameter.getOpenStyle().setCustParam(new HashMap<>(Map.of("cardId", cardId, "ifDesignMode", designMode ? "1" : "0")));
        IFormView card = new IFormView(workbench.getPageId() + "/" + cardId, showParameter);
        card.addControl(new Label("title"));
        // Controls start visible; the tests expect "vectorap" hidden after opening outside design
        // mode.
        card.addControl(new Control("vectorap"));
        // The plug-in must be added before open, which only runs the events of plug-ins already
        // added.
        card.addPlugin(plugin);
        card.open();
        return card;
    }

    /**
     * The permission info of a card that needs handling, with the permitted menus.
     */
    public static CardResult permittedMenus(String... menuIds) {
        CardResult cardResult = new CardResult();
        // When needHandle is false, the tests find that doFilterCardConfig never runs.
        cardResult.setNeedHandle(true);
        cardResult.setCardParams(new CardParams());
        for (String menuId : menuIds) {
            CardEntityInfo info = new CardEntityInfo();
            // Ids are compared with whole config keys, so they carry the "menu_" prefix.
            info.setMenuId(menuId);
            cardResult.getCardParams().getCardEntityInfos().add(info);
        }
        return cardResult;
    }

    /**
     * Runs every job and prints what it shows.
     */
    public static void main(String[] args) {
        // Only sales has a permission result, permitting menu_so. Its menu_do entry is therefore
        // dropped, while purchase's config is not filtered at all.
        IFormView workbench = openWorkbench("workbench", Map.of(
                "sales", Map.of("cardtitle", "[zh_CN=XiaoShou, en_US=Sales]", "menu_so", "Orders", "menu_do", "Deliveries"),
                "purchase", Map.of("cardtitle", "Purchase")), Map.of("sales", permittedMenus("menu_so")));
        SampleCard sales = new SampleCard("Sales");
        SampleCard purchase = new SampleCard("Purchase");
        // Sales opens in design mode and purchase does not, so only sales shows its edit icon.
        IFormView salesView = openCard(workbench, "sales", true, sales);
        IFormView purchaseView = openCard(workbench, "purchase", false, purchase);
        Label salesTitle = (Label)salesView.getControl("title");
        System.out.println("1. Open: sales (design mode) filtered config " + sales.shownConfig + ", edit icon visible "
                + salesView.getControl("vectorap").isVisible() + "; purchase's " + purchaseView.getControl("vectorap").isVisible());
        System.out.println("2. Bind titles: sales '" + salesTitle.getText() + "'; purchase '"
                + ((Label)purchaseView.getControl("title")).getText() + "' saved as " + purchase.getCurCardConfigMap().get("cardtitle"));
        // The click opens the caption dialog, which stays in salesView until closeShownForm.
        salesView.getControl("vectorap").click();
        FormShowParameter dialog = salesView.getShownForm();
        System.out.println("3. Edit title: dialog " + dialog.getFormId() + " (" + dialog.getOpenStyle().getShowType()
                + ") handed " + dialog.getOpenStyle().getCustParam());
        // The return text reaches the plug-in's closedCallBack, which changes the label and the
        // workbench's cache_allCardConfig.
        salesView.closeShownForm("[zh_CN=XinBiaoTi, en_US=New title]");
        System.out.println("4. Apply title: '" + salesTitle.getText() + "', parent's cache_allCardConfig "
                + ((IPageCache)workbench.getService(IPageCache.class)).get("cache_allCardConfig"));
        System.out.println("5. Config: getCardId " + sales.getCardId() + ", isDesignMode " + sales.isDesignMode()
                + ", getCardPageMap " + sales.getCardPageMap() + ", getCurCardConfigMap " + sales.getCurCardConfigMap());
        // Registrations are keyed by "cache_register_events_" plus the workbench's page id in the
        // "msbd" app cache.
        System.out.println("6. Registered: " + AppCache.get("msbd").get("cache_register_events_workbench", String.class));
        // Sales registered for the same event, so it receives its own event as well as purchase.
        sales.fireEvent(EVENT_ORDER_CHANGED, Map.of("billno", "SO-001"));
        System.out.println("7. Fire: purchase received " + purchase.eventId + " " + purchase.eventParams);
        sales.fireEvent(EVENT_ORDER_CHANGED, null);
        System.out.println("8. Fire without params: purchase received " + purchase.eventId + " " + purchase.eventParams);
    }
}
