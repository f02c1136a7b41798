/*
 * Tests GridCardPlugin through SampleCard. Each test builds a workbench and opens card "c",
 * sometimes card "d" too. The checks cover filtering of "menu_" entries by permission, binding of
 * MapEntry and plain titles, the caption dialog and its callback, config kept in the parent's page
 * cache, and event registration and delivery. JUnit makes a new instance for each test, so every
 * test gets its own random page id, and the static view registry and the app-cache registrations
 * do not mix between tests.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.mpscmm.msbd.workbench.example.WorkbenchExample;
import kd.mpscmm.msbd.workbench.example.WorkbenchExample.SampleCard;
import kd.mpscmm.msbd.workbench.pojo.CardResult;
import kd.mpscmm.msbd.workbench.util.CardUtils;

/**
 * The jobs of GridCardPlugin, run by the host's part on the stand-in, and their rules.
 */
class GridCardPluginTest {
    private final String pageId = UUID.randomUUID().toString();
    private IFormView workbench;

    /** Opens card "c" with the config and permission info in a workbench that also holds card "d". */
    private SampleCard open(Map<String, String> config, CardResult perm, boolean designMode) {
        // Calling open again in the same test rebuilds the workbench under the same page id. The
        // new view replaces the old one in the registry, so later cards read the new cache.
        this.workbench = WorkbenchExample.openWorkbench(this.pageId, Map.of("c", config, "d", Map.of()),
                perm == null ? Map.of() : Map.of("c", perm));
        return this.openCard("c", designMode);
    }

    private SampleCard openCard(String cardId, boolean designMode) {
        SampleCard card = new SampleCard("Default");
        WorkbenchExample.openCard(this.workbench, cardId, designMode, card);
        return card;
    }

    private static String title(SampleCard card) {
        return ((Label)card.getControl("title")).getText();
    }

    @Test
    void openFiltersConfigByPermittedMenus() {
        SampleCard card = this.open(Map.of("menu_a", "A", "menu_b", "B"), WorkbenchExample.permittedMenus("menu_a"), true);
        assertEquals(Set.of("menu_a"), card.permMenuIds);
        assertEquals(Map.of("menu_a", "A"), card.shownConfig);
        assertTrue(card.getControl("vectorap").isVisible());
        // Card "d" opens outside design mode, so its edit icon is hidden.
        assertFalse(this.openCard("d", false).getControl("vectorap").isVisible());
    }

    @Test
    void bindShowsTitleByItsForm() {
        SampleCard card = this.open(Map.of("cardtitle", "[en_US=B, zh_CN=A]"), null, false);
        // The label shows the zh_CN text even when it is not the first entry, and the page cache
        // keeps the raw entry.
        assertEquals("A", title(card));
        assertEquals("[en_US=B, zh_CN=A]", card.getPageCache().get("cardTitleMapEntry"));

        SampleCard plain = this.open(Map.of("cardtitle", "Sales"), null, false);
        assertEquals("Sales", title(plain));
        // A plain title is shown as is and saved in MapEntry form, while the page cache's entry
        // falls back to the default.
        assertEquals("[zh_CN=Sales]", plain.getCurCardConfigMap().get("cardtitle"));
        assertEquals("[zh_CN=Default]", plain.getPageCache().get("cardTitleMapEntry"));

        SampleCard empty = this.open(Map.of("cardtitle", "[]"), null, false);
        // "[]" parses to no languages, so the default title is both shown and saved.
        assertEquals("Default", title(empty));
        assertEquals("[zh_CN=Default]", empty.getCurCardConfigMap().get("cardtitle"));
    }

    @Test
    void clickOnEditIconShowsCaptionDialog() {
        SampleCard card = this.open(Map.of("cardtitle", "[zh_CN=A]"), null, true);
        card.getControl("vectorap").click();
        FormShowParameter dialog = card.getView().getShownForm();
        assertEquals(CardUtils.FORM_MODIFY_CAPTION, dialog.getFormId());
        assertEquals("[zh_CN=A]", dialog.getOpenStyle().getCustParam().get(CardUtils.PARAM_CAPTION_MAPENTRY));
        // This is the action id CardUtils takes from GridCardPlugin.CLSBCK_MODIFYCARDCAPTION.
        assertEquals("ModifyCardCaption", dialog.getCloseCallBack().getActionId());
        assertSame(card, dialog.getCloseCallBack().getPlugin());

        // Without a bound title the dialog starts from the default entry.
        SampleCard untitled = this.open(Map.of(), null, true);
        untitled.getControl("vectorap").click();
        assertEquals("[zh_CN=Default]",
                untitled.getView().getShownForm().getOpenStyle().getCustParam().get(CardUtils.PARAM_CAPTION_MAPENTRY));
    }

    @Test
    void closingCaptionDialogAppliesTitleAndKeepsOtherConfig() {
        SampleCard card = this.open(Map.of("cardtitle", "[zh_CN=A]", "menu_a", "A"), null, true);
        card.getControl("vectorap").click();
        card.getView().closeShownForm("[zh_CN=N, en_US=M]");
        // The label takes the zh_CN text, and the menu_a entry survives the title update.
        assertEquals("N", title(card));
        assertEquals(Map.of("cardtitle", "[zh_CN=N, en_US=M]", "menu_a", "A"), card.getCurCardConfigMap());
        assertEquals("[zh_CN=N, en_US=M]", card.getPageCache().get("cardTitleMapEntry"));
    }

    @Test
    void cardConfigIsReadAndSavedInParentPage() {
        SampleCard card = this.open(Map.of("k", "v"), null, true);
        assertEquals("c", card.getCardId());
        assertTrue(card.isDesignMode());
        // Only "1" counts, so "true" turns design mode off. This put works only because openCard
        // copied the params into a HashMap.
        card.getView().getFormShowParameter().getOpenStyle().getCustParam().put("ifDesignMode", "true");
        assertFalse(card.isDesignMode());
        assertEquals(card.getView().getPageId(), card.getCardPageMap().get("c"));
        assertEquals("v", card.getCurCardConfigMap().get("k"));
        card.updateCurCardConfigMap(Map.of("k", "w"));
        assertEquals(Map.of("k", "w"), card.getCurCardConfigMap());
        // Card "d" still holds the "{}" that openWorkbench stored, so updating "c" leaves the
        // other cards' config alone.
        assertEquals("{}", card.getAllCardConfigMap().get("d"));
    }

    @Test
    void registeringAddsCardOncePerEvent() {
        SampleCard card = this.open(Map.of(), null, false);
        // orderChanged was already registered while the card opened; registering it again must not
        // add "c" a second time.
        card.addEventListener(WorkbenchExample.EVENT_ORDER_CHANGED, "other");
        String registered = AppCache.get("msbd").get("cache_register_events_" + this.pageId, String.class);
        assertEquals("{\"orderChanged\":[\"c\"],\"other\":[\"c\"]}", registered);
    }

    @Test
    void firedEventReachesRegisteredCards() {
        SampleCard sender = this.open(Map.of(), null, false);
        SampleCard receiver = this.openCard("d", false);
        // Both cards registered while opening, so "d" receives what "c" fires.
        sender.fireEvent(WorkbenchExample.EVENT_ORDER_CHANGED, Map.of("n", 1));
        assertEquals(WorkbenchExample.EVENT_ORDER_CHANGED, receiver.eventId);
        assertEquals(Map.of("n", 1), receiver.eventParams);
    }

    @Test
    void eventWithoutParamsArrivesAsEmptyMap() {
        SampleCard card = this.open(Map.of(), null, false);
        card.fireEvent(WorkbenchExample.EVENT_ORDER_CHANGED, null);
        // The card receives its own event, with null params turned into an empty map.
        assertEquals(Map.of(), card.eventParams);
    }

    @Test
    void permissionFilterRunsOnlyForCardsThatNeedHandling() {
        Map<String, String> config = Map.of("menu_a", "A");
        // With no permission entry, or a CardResult whose needHandle defaults to false, the filter
        // never runs and permMenuIds stays null.
        assertNull(this.open(config, null, false).permMenuIds);
        assertNull(this.open(config, new CardResult(), false).permMenuIds);

        CardResult withoutParams = new CardResult();
        withoutParams.setNeedHandle(true);
        SampleCard card = this.open(config, withoutParams, false);
        // needHandle without CardParams gives an empty permitted set, so every "menu_" key is
        // dropped.
        assertEquals(Set.of(), card.permMenuIds);
        assertEquals(Map.of(), card.shownConfig);
    }

    @Test
    void unparseableMapEntryGivesEmptyLocaleString() {
        for (String text : new String[] {null, "", "[]", "Sales", "[Sales]"}) {
            // Each input either fails the bracket check or yields an entry without a language; the
            // input is passed as the failure message.
            assertEquals(0, CardUtils.getLocaleStrFromMapEntryStr(text).size(), text);
        }
        // The map comparison ignores entry order, and the ", " inside zh_CN's text stays in the
        // text.
        assertEquals(Map.of("zh_CN", "A, B", "en_US", "C"), CardUtils.getLocaleStrFromMapEntryStr("[zh_CN=A, B, en_US=C]"));
    }
}
