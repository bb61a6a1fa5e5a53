/*
 * Static helpers that build the order and support-chat screens of MainActivity and format the
 * values shown in them. The screen builders read AppState from a.viewModel and create views
 * through a.uiFactory. They also store the chat widgets they create in fields on MainActivity
 * (rightButton, recyclerView, titleView, topButton, bottomButton, subtitleView, searchField,
 * leftButton) for later use by updateChatScreen. The JSON helpers treat missing or null data as
 * empty, so detail rows and selection dialogs can be built from partly filled objects.
 */
package app.order;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;
import com.cydato.app.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members are declared here, so callers use the class name and never need an instance.
 */
public abstract class CatalogPanels {
    // Hint text for the chosen top-up method; the 0804 hint depends on the amount.
    public static String getTopupMethodHint(Long amount, String method, boolean ru) {
        // Any method other than "0804", including null, gets the terminal hint whatever the
        // amount. For "0804", 36000 gives the first warning, 30000 or 32000 the second, and 29999
        // or a null amount the general hint.
        if (!"0804".equals(method)) return ru ? "Любая сумма. Пополнение через терминал." : "Islendik möçber. Terminal arkaly dolduryş.";
        if (amount != null && amount > 35000L) return ru ? "На один номер сумма не поместится. Добавьте запасной номер или выберите терминал." : "Summa bir belgä sygmaýar. Goşmaça belgi goşuň ýa-da Terminal saýlaň.";
        if (amount != null && amount >= 30000L) return ru ? "Номер уже получал переводы сегодня? Можно добавить запасной номер." : "Belgi şu gün pul kabul etdimi? Goşmaça belgi goşup bilersiňiz.";
        return ru ? "Дешевле на 5%. Дневной лимит номера ограничен." : "5% arzan. Belginiň günlük limiti bar.";
    }

    public static String formatMessageTime(long timestamp) {
        // Zero and negative timestamps are treated as unset and show a dash instead of a 1970
        // date.
        if (timestamp <= 0) return "—";
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat("dd.MM · HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatAmount(long amountMinor) {
        // The value is in minor units with scale 2: 12345 becomes 123.45, 1200 becomes 12.00 and
        // then "12", and -150 becomes "-1.5".
        BigDecimal value = BigDecimal.valueOf(amountMinor, 2);
        // Any zero is replaced with plain BigDecimal.ZERO, so the output is "0" and does not
        // depend on how stripTrailingZeros treats a zero that has a scale.
        if (value.signum() == 0) value = BigDecimal.ZERO;
        return value.stripTrailingZeros().toPlainString();
    }

    public static LinearLayout buildAttachmentView(MainActivity a) {
        // A receiptKey starting with "video/" selects the video player, otherwise the image
        // viewer; receiptKey must not be null here.
        AppState s = a.viewModel; ReceiptUiFactory f = a.uiFactory; boolean video = s.receiptKey.startsWith("video/");
        layouts.DialogLayout h = new layouts.DialogLayout(f, video ? a.localize("Wideo", "Видео") : a.localize("Surat", "Фото"), a.localize("Goldaw chatynyň faýly", "Файл из чата поддержки"), true);
        // If the file is missing or is not a regular file, the panel shows only the
        // MEDIA_NOT_FOUND message and returns early, so no player or loader is created.
        if (s.attachmentFile == null || !s.attachmentFile.isFile()) { f.addHintText((LinearLayout)h.content, getErrorMessage("MEDIA_NOT_FOUND", s.isRussian())); return (LinearLayout)h.root; }
        if (video) {
            VideoView v = new VideoView(a); v.setContentDescription(a.localize("Wideo", "Видео"));
            ((LinearLayout)h.content).addView(v, new LinearLayout.LayoutParams(-1, f.dp(420)));
            MediaController mc = new MediaController(a); mc.setAnchorView(v); v.setMediaController(mc);
            v.setVideoURI(Uri.fromFile(s.attachmentFile)); v.setOnPreparedListener(new VideoPreparedListener(v));
            // The attach-state listener on the root is given the VideoView, so playback is tied to
            // when the panel is attached or detached.
            v.setOnErrorListener(new VideoErrorListener(a)); ((LinearLayout)h.root).addOnAttachStateChangeListener(new listeners.AttachListener(1, v));
        } else { ZoomImageView z = new ZoomImageView(a); ((LinearLayout)h.content).addView(z, new LinearLayout.LayoutParams(-1, f.dp(480))); int t=++a.renderToken; int g=s.requestGeneration; File file=s.attachmentFile; s.executor.execute(new ImageLoadTask(file, a, t, s, g, z)); }
        return (LinearLayout)h.root;
    }

    public static LinearLayout buildChatScreen(MainActivity a) {
        ReceiptUiFactory f = a.uiFactory; AppState s = a.viewModel;
        // Signed-out users get a login view in a dialog layout instead of the chat. The current
        // screen param is passed on through ScreenState with 8.
        if (!s.isSignedIn()) { layouts.DialogLayout h = new layouts.DialogLayout(f,a.localize("Goldaw","Поддержка"),"",true); buildLoginView(a,(LinearLayout)h.content,new ScreenState(s.screen.param,8)); return (LinearLayout)h.root; }
        LinearLayout root = f.createVerticalLayout(); root.setBackgroundColor(ReceiptUiFactory.colorBackground); LinearLayout header=f.createHorizontalLayout(); header.setPadding(f.dp(8),f.dp(9),f.dp(17),f.dp(9));
        header.addView(f.createIconButton(R.drawable.ic_arrow_back_round,a.localize("Yza","Назад"),new ActionRunnable(s,14)),new LinearLayout.LayoutParams(f.dp(46),f.dp(46)));
        // The title is "Support" only when the screen param is exactly "support"; every other
        // value, including null, shows the order-chat title.
        LinearLayout titles=f.createVerticalLayout(); titles.addView(f.createTitleText("support".equals(s.screen.param)?a.localize("Goldaw","Поддержка"):a.localize("Sargyt boýunça chat","Чат по заказу"),20)); f.addSpacer(titles,5); titles.addView(f.createTextView(a.localize("Habarlar şu hasapda saklanýar","Переписка сохраняется в аккаунте"),11,ReceiptUiFactory.colorTextSecondary)); header.addView(titles,new LinearLayout.LayoutParams(0,-2,1));
        root.addView(header,ReceiptUiFactory.fullWidthParams());
        // a.rightButton holds the button that loads earlier messages (action 15).
        a.rightButton=f.createButton(a.localize("Öňki habarlary görkezmek","Показать предыдущие сообщения"),View.generateViewId(),false,new ActionRunnable(s,15)); ViewGroup.MarginLayoutParams rp=ReceiptUiFactory.fullWidthParams(); rp.setMargins(f.dp(16),0,f.dp(16),0); root.addView(a.rightButton,rp);
        // The message list takes the remaining height through weight 1 and height 0, which keeps
        // the header above it and the input row below it.
        a.recyclerView=new RecyclerView(a, null); a.recyclerView.setId(R.id.recyclerView); LinearLayoutManager lm=new LinearLayoutManager(LinearLayoutManager.VERTICAL); lm.e1(true); a.recyclerView.setLayoutManager(lm); a.messageAdapter=new MessageAdapter(a); a.recyclerView.setAdapter(a.messageAdapter); root.addView(a.recyclerView,new LinearLayout.LayoutParams(-1,0,1)); a.recyclerView.j(new ScrollListener(0,s));
        a.titleView=f.createTextView("",12,ReceiptUiFactory.colorError); a.titleView.setPadding(f.dp(20),f.dp(6),f.dp(20),f.dp(5)); root.addView(a.titleView,ReceiptUiFactory.fullWidthParams());
        LinearLayout attach=f.createVerticalLayout(); attach.setPadding(f.dp(16),0,f.dp(16),f.dp(4)); LinearLayout ab=f.createHorizontalLayout(); a.topButton=f.createButton(a.localize("＋ Surat / wideo","＋ Фото / видео"),R.id.topButton,false,new ActionRunnable2(a,7)); ab.addView(a.topButton,new LinearLayout.LayoutParams(0,-2,1)); a.bottomButton=f.createButton(a.localize("Aýyrmak","Убрать"),R.id.bottomButton,false,new ActionRunnable(s,16)); ab.addView(a.bottomButton); attach.addView(ab); a.subtitleView=f.createTextView("",12,ReceiptUiFactory.colorAccent); a.subtitleView.setId(R.id.subtitleView); attach.addView(a.subtitleView); attach.addView(f.createTextView(a.localize("Surat: 8 MB · Wideo: 20 MB","Фото: 8 МБ · Видео: 20 МБ"),10,ReceiptUiFactory.colorTextSecondary)); root.addView(attach,ReceiptUiFactory.fullWidthParams());
        // The message field is refilled from s.chatState, and the view's own state saving is
        // switched off so that AppState is the only source of the draft. Input is capped at 2000
        // characters and 4 visible lines.
        LinearLayout input=f.createHorizontalLayout(); input.setPadding(f.dp(16),f.dp(9),f.dp(16),f.dp(12)); input.setBackgroundColor(ReceiptUiFactory.colorSurface); a.searchField=new TextInputEditText(a, null); a.searchField.setId(R.id.searchField); a.searchField.setText(s.chatState); a.searchField.setHint(a.localize("Habar ýazyň…","Напишите сообщение…")); a.searchField.setTextColor(ReceiptUiFactory.colorTextPrimary); a.searchField.setHintTextColor(ReceiptUiFactory.colorTextSecondary); a.searchField.setTextSize(15); a.searchField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); a.searchField.setMaxLines(4); a.searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)}); a.searchField.setSaveEnabled(false); a.searchField.setBackground(f.roundedBackground(ReceiptUiFactory.colorSurfaceAlt,18)); a.searchField.setPadding(f.dp(14),f.dp(13),f.dp(12),f.dp(13)); input.addView(a.searchField,new LinearLayout.LayoutParams(0,-2,1)); a.leftButton=f.createIconButton(R.drawable.ic_send_round,a.localize("Ibermek","Отправить"),new ActionRunnable(s,8)); a.leftButton.setId(R.id.leftButton); ViewGroup.MarginLayoutParams sendParams=new LinearLayout.LayoutParams(f.dp(48),f.dp(48)); sendParams.setMargins(f.dp(9),0,0,0); input.addView(a.leftButton,sendParams); root.addView(input,ReceiptUiFactory.fullWidthParams());
        // The watcher is attached after setText, so restoring the draft does not trigger it.
        // updateChatScreen runs once all fields on MainActivity are set.
        a.searchField.addTextChangedListener(new ChatTextWatcher(s,a)); updateChatScreen(a); return root;
    }

    /**
     * A null target, or a key that is missing or not an object, gives a new empty JSONObject. That
     * object is not stored back into target.
     */
    public static JSONObject optObjectOrEmpty(JSONObject target, String key) { JSONObject v = target == null ? null : target.optJSONObject(key); return v != null ? v : new JSONObject(); }

    /**
     * values and labels must have the same length. Only the chip whose key equals selected is
     * checked and drawn in the accent colour; a null selected leaves all chips unchecked. Each
     * chip passes its key to select through ClickListener.
     */
    public static void addChoiceChips(MainActivity a, LinearLayout parent, String[] values, String[] labels, String selected, Consumer select) { widgets.ChipContainer g=new widgets.ChipContainer(a); g.setSingleSelection(true); g.setSelectionRequired(true); g.setChipSpacingHorizontal(a.uiFactory.dp(5)); for(int i=0;i<values.length;i++){String key=values[i];Chip c=new Chip(a, null);c.setText(labels[i]);c.setCheckable(true);c.setChecked(key.equals(selected));c.setEnsureMinTouchTargetSize(true);c.setTextColor(key.equals(selected)?ReceiptUiFactory.colorBackground:ReceiptUiFactory.colorTextPrimary);c.setChipBackgroundColor(ColorStateList.valueOf(key.equals(selected)?ReceiptUiFactory.colorAccent:ReceiptUiFactory.colorSurfaceAlt));c.setChipStrokeWidth(a.uiFactory.dp(1));c.setChipStrokeColor(ColorStateList.valueOf(ReceiptUiFactory.colorOutline));c.setOnClickListener(new ClickListener(select,1,key));g.addView(c);} parent.addView(g,a.uiFactory.marginParams(6,8)); }

    public static String getFieldLabel(String key, boolean ru) {
        switch (key) {
            case "areaCode": return ru ? "Код района" : "Etrap kody";
            case "productName": return ru ? "Товар" : "Önüm";
            case "account": return ru ? "Номер абонента" : "Abonent belgisi";
            case "provider": return ru ? "Поставщик" : "Üpjin ediji";
            case "province": return ru ? "Регион" : "Welaýat";
            case "region": return ru ? "Регион игры" : "Sebit";
            case "tvMode": return ru ? "Тип ТВ" : "TV görnüşi";
            case "phone": return ru ? "Телефон" : "Telefon";
            case "additionalPhones": return ru ? "Дополнительные номера" : "Goşmaça belgiler";
            case "district": return ru ? "Город / район" : "Şäher / etrap";
            case "topupMethod": return ru ? "Способ пополнения" : "Dolduryş usuly";
            case "playerId": return "Player ID";
            case "playerName": return ru ? "Никнейм" : "Oýundaky ady";
            // Unknown keys fall back to the key itself, so a new field still gets a label row.
            default: return key;
        }
    }

    /**
     * Rows follow the order of details.keys(), skipping locationId, productId and empty values.
     * Some keys are shown in a friendlier form: for example areaCode "12" shows as "+993 12", and
     * any tvMode other than "satellite" shows as IPTV. When the locationId matches a location,
     * district is shown as that location's name in the current language. If there is no district
     * key, a district row is still added at the end.
     */
    public static void addDetailRows(MainActivity a, LinearLayout parent, JSONObject details){ReceiptUiFactory f=a.uiFactory;JSONArray locations=arrayOrEmpty(a.viewModel.recipients,"locations");JSONObject location=findJsonObjectById(locations,getStringOrEmpty(details,"locationId"));for(Iterator<String> keys=details.keys();keys.hasNext();){String key=keys.next();if("locationId".equals(key)||"productId".equals(key))continue;String value=getStringOrEmpty(details,key);if(value.isEmpty())continue;if("topupMethod".equals(key))value="0804".equals(value)?a.localize("0804 · −5% arzan","0804 · −5% дешевле"):"Terminal";if("additionalPhones".equals(key)){JSONArray phones=arrayOrEmpty(details,key);StringBuilder joined=new StringBuilder();for(int i=0;i<phones.length();i++){if(i>0)joined.append(", ");joined.append(phones.optString(i));}value=joined.toString();}if("areaCode".equals(key))value="+993 "+value;if("district".equals(key)&&location!=null)value=getStringOrEmpty(location,a.viewModel.language);if("tvMode".equals(key))value="satellite".equals(value)?a.localize("Sputnik","Спутниковое ТВ"):"IPTV";f.addLabelValueRow(parent,getFieldLabel(key,a.viewModel.isRussian()),value);}if(location!=null&&!details.has("district"))f.addLabelValueRow(parent,getFieldLabel("district",a.viewModel.isRussian()),getStringOrEmpty(location,a.viewModel.language));}
    /**
     * Entries that are not objects, or that belong to a different province when filterProvince is
     * set, are skipped. items and labels grow together, so a tapped row index points to the same
     * entry in items. An item named "X" with codes ["12","13"] is listed as "X · 12".
     */
    public static void showCodeSelectionDialog(MainActivity a,String title,JSONArray source,String filterProvince,Consumer select){ArrayList<JSONObject>items=new ArrayList<>();ArrayList<String>labels=new ArrayList<>();for(int i=0;i<source.length();i++){JSONObject item=source.optJSONObject(i);if(item==null)continue;if(filterProvince!=null&&!filterProvince.equals(getStringOrEmpty(item,"province")))continue;String label=getStringOrEmpty(item,a.viewModel.language);JSONArray codes=arrayOrEmpty(item,"codes");if(codes.length()>0)label+=" · "+codes.optString(0);items.add(item);labels.add(label);}dialogs.AlertDialogBuilder builder=new dialogs.AlertDialogBuilder(a);alerts.DialogParams params=(alerts.DialogParams)builder.params;params.title=title;CharSequence[] rows=(CharSequence[])labels.toArray(new String[0]);DialogClickListener listener=new DialogClickListener(select,1,items);params.items=rows;params.itemClickListener=listener;params.negativeButtonText=a.localize("Ýatyrmak","Отмена");builder.create().show();}
    public static void addContactPhoneRow(MainActivity a, LinearLayout parent) {
        // The 20-character limit matches the maximum length that isValidPhone accepts.
        a.uiFactory.createTextInput(parent, R.id.field_contactPhone,
                a.localize("Habarlaşmak üçin telefon", "Контактный номер телефона"),
                a.viewModel.orderForm.contactPhone, "", InputType.TYPE_CLASS_PHONE, 20,
            new TextInputConsumer(3, a));
    }
    public static boolean isValidPhone(String value) {
        String phone = value == null ? "" : value.trim();
        // Only digits are counted. "+993 (12) 34-56-78" has 11 digits and 18 characters, so it
        // passes; "12-34-56" has 6 digits and fails.
        int digits = phone.replaceAll("\\D", "").length();
        // A null or blank value becomes "" and fails the pattern, because the pattern needs at
        // least one allowed character.
        return phone.matches("\\+?[\\d\\s()-]+") && digits >= 8 && digits <= 15 && phone.length() <= 20;
    }
    /**
     * The copy is deep because it is made by serializing to a string and parsing it back. A parse
     * failure is rethrown as IllegalArgumentException, and a null source throws
     * NullPointerException.
     */
    public static JSONObject copyJson(JSONObject source) { try { return new JSONObject(source.toString()); } catch (JSONException e) { throw new IllegalArgumentException("Invalid data", e); } }
}
