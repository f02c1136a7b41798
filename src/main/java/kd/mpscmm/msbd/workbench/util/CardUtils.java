/*
 * Parses card titles kept as MapEntry text into LocaleString and opens the modal dialog that edits
 * a card title. The dialog gets the current MapEntry text under PARAM_CAPTION_MAPENTRY, plus a
 * close callback to the plug-in under GridCardPlugin's action id, so the plug-in's closedCallBack
 * receives the edited text.
 */
package kd.mpscmm.msbd.workbench.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.mpscmm.msbd.workbench.formplugin.GridCardPlugin;

public class CardUtils {
    /**
     * 修改卡片标题的表单
     */
    public static final String FORM_MODIFY_CAPTION = "msbd_modifycardcaption";
    /**
     * 传给修改标题表单的标题MapEntry串
     */
    public static final String PARAM_CAPTION_MAPENTRY = "captionMapEntry";

    /**
     * 将MapEntry串（如[zh_CN=A, en_US=B]）解析为LocaleString，不是该格式时返回空的LocaleString
     *
     * @param mapEntryStr
     * @return
     */
    public static LocaleString getLocaleStrFromMapEntryStr(String mapEntryStr) {
        LocaleString localeString = new LocaleString();
        // null, "" and plain text such as "Sales" all end here with no entries.
        if (mapEntryStr == null || !mapEntryStr.startsWith("[") || !mapEntryStr.endsWith("]")) {
            return localeString;
        }
        // 只在下一项形如“语言=”处分隔，标题中的“, ”留在文本里
        for (String entry : mapEntryStr.substring(1, mapEntryStr.length() - 1).split(", (?=\\w+=)")) {
            int index = entry.indexOf('=');
            // A missing '=' or an empty language discards the whole result rather than keeping
            // part of it. "[Sales]" ends here, and so does "[]", whose empty inner text splits
            // into one empty entry.
            if (index <= 0) {
                return new LocaleString();
            }
            localeString.put(entry.substring(0, index), entry.substring(index + 1));
        }
        return localeString;
    }

    /**
     * 弹出修改卡片标题的模态窗口，关闭时回调插件
     *
     * @param view
     * @param plugin
     * @param cardTitleMapEntry 当前标题的MapEntry串
     */
    public static void showModifyCaptionForm(IFormView view, AbstractFormPlugin plugin, String cardTitleMapEntry) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_MODIFY_CAPTION);
        showParameter.setParentPageId(view.getPageId());
        // Modal, so the user closes the dialog before going back to the card.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, String> custParam = new HashMap<>();
        // The tests expect the plug-in to pass its default entry here when no title is bound.
        custParam.put(PARAM_CAPTION_MAPENTRY, cardTitleMapEntry);
        showParameter.getOpenStyle().setCustParam(custParam);
        // The action id lets the plug-in's closedCallBack tell this dialog's close from others.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, GridCardPlugin.CLSBCK_MODIFYCARDCAPTION));
        view.showForm(showParameter);
    }
}
