/*
 * Builds a localized FAQ panel of expandable question-and-answer rows with a support button, and
 * looks up a JSON object by its "id" in a JSON array. Each text is passed to activity.localize as
 * a Turkmen and Russian pair.
 */
package app.order;

import android.widget.LinearLayout;
import com.cydato.app.MainActivity;
import com.cydato.app.R;
import ui.DialogLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly.
 */
public abstract class CatalogPanels {

	/**
	 * Rows go into the dialog body in the order they are written here, and the support button is
	 * added last.
	 */
	public static LinearLayout createFaqSection(MainActivity activity) {
		ReceiptUiFactory factory = activity.uiFactory;
		DialogLayout dialogLayout = new DialogLayout(factory, "FAQ", activity.localize("Soraglar we jogaplar", "Вопросы и ответы"), true);
		// The cast requires body to be a LinearLayout, or it throws ClassCastException.
		LinearLayout contentLayout = (LinearLayout) dialogLayout.body;
		addExpandableRow(activity, contentLayout, activity.localize("Nädip sargyt bermeli?", "Как оформить заказ?"), activity.localize("Hyzmaty saýlaň, alyjynyň maglumatlaryny we möçberi giriziň. Barlag ekranynda maglumatlary tassyklap, sargyt dörediň.", "Выберите услугу, укажите данные получателя и сумму. Проверьте данные на экране подтверждения и создайте заявку."));
		addExpandableRow(activity, contentLayout, activity.localize("Hakyky töleg alynýarmy?", "Списываются ли реальные деньги?"), activity.localize("Hyzmat üçin USDT tölegi ulanylýar. Sargytda görkezilen tory, salgyny we takyk möçberi barlaň.", "Используется оплата USDT. Проверьте сеть, адрес и точную сумму на странице заказа."));
		addExpandableRow(activity, contentLayout, activity.localize("Çek nirede görünýär?", "Где появится чек?"), activity.localize("Sargyt tamamlananda tassyknama şol sargydyň içinde görünýär. Ony şu programmada açyp, saklap ýa-da paýlaşyp bilersiňiz.", "После выполнения подтверждение появится внутри заказа. Его можно открыть, сохранить или отправить из приложения."));
		addExpandableRow(activity, contentLayout, activity.localize("Poçta kody gelmese näme etmeli?", "Что делать, если код не пришёл?"), activity.localize("Poçta salgysyny we Spam bukjasyny barlaň. Gaýtadan ibermek düwmesi açylandan soň täze kod sorap bilersiňiz.", "Проверьте адрес почты и папку «Спам». Когда станет доступна повторная отправка, запросите новый код."));
		addExpandableRow(activity, contentLayout, activity.localize("Öňki sargytlarym nirede?", "Где прежние заказы?"), activity.localize("Saýtda ulanan şol bir poçtaňyz bilen giriň. Telegram-daky telefon hasaby bilen poçta hasaby aýratyn hasaplardyr.", "Войдите с той же почтой, которую использовали на сайте. Телефонный аккаунт в Telegram и аккаунт с почтой остаются разными аккаунтами."));
		// The method reference evaluates activity.viewModel immediately, so a null viewModel
		// throws NullPointerException here rather than on tap.
		contentLayout.addView(factory.createButton(activity.localize("Goldawa ýazmak", "Написать в поддержку"), R.drawable.ic_support, true, activity.viewModel::openSupportChat));
		// Returns the dialog root rather than the body, so the caller gets the whole framed panel.
		return (LinearLayout) dialogLayout.root;
	}

	/**
	 * Linear scan where the first match wins. For [{"id":"a"}, 5, {"id":"a"}] and "a", it returns
	 * the first object, and the number is skipped because optJSONObject yields null for it.
	 */
	public static JSONObject findJsonObjectById(JSONArray array, String entryId) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			if (entry != null && entryId.equals(getStringOrEmpty(entry, "id")))
				return entry;
		}
		// Reached for an empty array or when no entry matches.
		return null;
	}
}
