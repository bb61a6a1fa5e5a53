/*
 * Drives each service's order form through the UI under Robolectric, and checks the rules behind
 * it by calling ErrorMessages directly. The UI tests reset the app state to screen 1 and tap a
 * service card. They then fill fields by view id and tap continue, reading back either the error
 * text shown or the details of the quote built for the review. The direct tests pass OrderInfo
 * objects to buildOrderRequest, changing one field at a time so that each step trips the next rule
 * in turn, and pass hand-built pricing JSON to quotePrice. Expected errors are compared through
 * getErrorMessage, so they follow whatever text that method maps each code to.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.ApiException;
import app.order.ErrorMessages;
import app.order.OrderDetails;
import app.order.OrderInfo;
import app.order.PriceInfo;

import com.cydato.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The order form of each service kind, and the rules it rests on (buildOrderRequest, quotePrice, phones, amounts). */
public class OrderFormTest extends AppTestBase {

    /**
     * Resetting to screen 1 first means each call starts from the same screen, whatever form a
     * previous step left open.
     */
    private void open(int card) {
        activity.viewModel.resetTo(1);
        tap(activity.findViewById(card));
        idle();
    }

    /**
     * Sets the text directly instead of typing keys, then idles the main looper so that listeners
     * reacting to the change, such as the live price in dynamicAmount, have run before the test
     * reads anything.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps continue and returns the error the form shows ("" when it went on to the review). */
    private String next() {
        tap(activity.findViewById(R.id.continueButton));
        idle();
        // Screen type 5 is the review; on any other screen the form stayed open and its error text
        // is returned, which may itself be empty.
        if (activity.viewModel.screen.type == 5) return "";
        return text(R.id.formErrorText);
    }

    private static String message(String code) {
        // The second argument is false in every call in these tests.
        return ErrorMessages.getErrorMessage(code, false);
    }

    /** Picks row `index` of the open picker dialog and returns that row's label. */
    private String pick(int index) {
        // Reads the latest dialog Robolectric has recorded, so it must be called right after the
        // tap that opens the picker.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The label is taken from the adapter before the click, so it is the row as listed; for
        // localities the form then shows the code with +993 added, as the location test checks.
        String label = String.valueOf(list.getAdapter().getItem(index));
        list.performItemClick(null, index, index);
        idle();
        return label;
    }

    @Test
    public void phoneFormMethodsExtraPhonesPriceAndContinue() {
        launch();
        signIn("form@example.com");
        // Internet GB: the package prices show once the pricing has come, with no tap.
        open(R.id.serviceGb);
        // Passing texts() as the message prints every visible text if either package price is
        // missing.
        assertTrue(texts().toString(), texts().containsAll(java.util.List.of("55.56 RUB", "10 TMT")));
        open(R.id.servicePhone);
        assertEquals("FORM:phone", activity.viewModel.screen.describe());
        type(R.id.inputPhoneNumber, "61234567");
        type(R.id.inputAmount, "20");
        // With no method tapped yet, the price already shows, and 1.11 matches the terminal case
        // of quotePrice below for the same 2000 minor units.
        assertEquals("1.11 USDT", text(R.id.dynamicAmount));
        // Continue still refuses because no top-up method has been chosen.
        assertEquals(message("INVALID_TOPUP_METHOD"), next());
        tap(activity.findViewById(R.id.method0804Button));
        // Choosing method 0804 lowers the quote to 1.06, the 0804 case of quotePrice below.
        assertEquals("1.06 USDT", text(R.id.dynamicAmount));
        type(R.id.inputAmount, "0.05");
        // 0.05 passes the general amount check but falls under the 0804 minimum; buildOrderRequest
        // below accepts 0.10 and rejects 0.09.
        assertEquals(message("TMCELL_MINIMUM_AMOUNT"), next());
        type(R.id.inputAmount, "20");
        tap(activity.findViewById(R.id.addExtraPhoneButton));
        type(R.id.inputExtraPhone1, "+993 61 23 45 67");
        // The extra phone normalises to the main number +99361234567, and under method 0804 a copy
        // of the main phone is refused.
        assertEquals(message("INVALID_ADDITIONAL_PHONE"), next());
        type(R.id.inputExtraPhone1, "65123456");
        assertEquals("", next());
        JSONObject details = activity.viewModel.quote.details;
        // The quote details hold the normalised numbers: the main phone with +993 added, and the
        // extra phones as a JSON array.
        assertEquals("+99361234567", details.optString("phone"));
        assertEquals("0804", details.optString("topupMethod"));
        assertEquals("[\"+99365123456\"]", details.optJSONArray("additionalPhones").toString());
    }

    @Test
    public void locationFormsPickProvinceAndDistrictFromRecipients() {
        launch();
        signIn("where@example.com");
        open(R.id.serviceLandline);
        // Tapping the locality before any province is chosen shows INVALID_LOCATION.
        tap(activity.findViewById(R.id.localityCard));
        assertEquals(message("INVALID_LOCATION"), text(R.id.formErrorText));
        tap(activity.findViewById(R.id.provinceCard));
        // Row 1 of the province picker is Ahal, which then shows on the form.
        assertEquals("Ahal", pick(1));
        assertTrue(texts().contains("Ahal"));
        tap(activity.findViewById(R.id.localityCard));
        // The picker row shows the area code bare, while the form shows it with +993.
        assertEquals("Gökdepe · 137", pick(2));
        assertTrue(texts().contains("Gökdepe · +993 137"));
        // The account field is enabled once a locality is set.
        assertTrue(activity.findViewById(R.id.inputContactPhone).isEnabled());
        type(R.id.inputContactPhone, "1234");
        type(R.id.inputAmount, "10");
        assertEquals("0.59 USDT", text(R.id.dynamicAmount));
        // A four-digit local number after area code 137 is refused as a fixed phone; five digits
        // pass.
        assertEquals(message("INVALID_FIXED_PHONE"), next());
        type(R.id.inputContactPhone, "12345");
        // The account now passes, but the separate contact phone is still empty.
        assertEquals(message("INVALID_CONTACT"), next());
        type(R.id.field_contactPhone, "+993 61 234567");
        assertEquals("", next());
        // The account is stored as +993, then the area code 137, then the local 12345.
        assertEquals("+99313712345", activity.viewModel.quote.details.optString("account"));

        open(R.id.serviceAstu);
        // The astu form has no province picker and shows the Aşgabat city line with code 12
        // without any pick.
        assertNull(activity.findViewById(R.id.provinceCard));
        assertTrue(texts().contains("Aşgabat şäheri · +993 12"));
        open(R.id.serviceTelecom);
        // The telecom form has no contact field, and shows the label asserted here before any
        // locality is picked.
        assertNull(activity.findViewById(R.id.field_contactPhone));
        assertTrue(texts().contains("Saýlaň"));
    }

    @Test
    public void alemAndFilmFormsCheckAccountAndContact() {
        launch();
        signIn("tv@example.com");
        open(R.id.serviceAlem);
        tapText("Sputnik");
        // Choosing that mode sets the hint asserted here; below, three digits are refused and ten
        // pass.
        assertEquals("10 sanly abonent belgisi", ((TextView) activity.findViewById(R.id.inputContactPhone)).getHint().toString());
        type(R.id.inputContactPhone, "123");
        type(R.id.inputAmount, "18");
        // 18 units quote at 1.06, which matches the film case of quotePrice for 1800 minor units.
        assertEquals("1.06 USDT", text(R.id.dynamicAmount));
        assertEquals(message("INVALID_ALEM_ACCOUNT"), next());
        type(R.id.inputContactPhone, "1234567890");
        assertEquals(message("INVALID_CONTACT"), next());
        type(R.id.field_contactPhone, "+99361234567");
        assertEquals("", next());
        // The chosen mode reaches the details as tvMode satellite.
        assertEquals("satellite", activity.viewModel.quote.details.optString("tvMode"));

        open(R.id.serviceFilm);
        type(R.id.inputContactPhone, "12345");
        type(R.id.inputAmount, "5");
        // The film account must be a full eight-digit phone: five digits fail, while 71234567
        // passes and is stored with +993.
        assertEquals(message("INVALID_PHONE"), next());
        type(R.id.inputContactPhone, "71234567");
        type(R.id.field_contactPhone, "+99361234567");
        assertEquals("", next());
        assertEquals("+99371234567", activity.viewModel.quote.details.optString("account"));
    }

    /**
     * A valid contact is filled in so that each case fails only on the field it changes; serviceId
     * and amountText come from the caller.
     */
    private static OrderInfo form(String service, String amount) {
        OrderInfo f = new OrderInfo();
        f.serviceId = service;
        f.amountText = amount;
        f.contact = "+99361234567";
        return f;
    }

    /**
     * Returns the error code, or "" when buildOrderRequest accepts the input; the built request is
     * dropped.
     */
    private static String code(OrderInfo f, JSONObject where, JSONObject catalogue) {
        try {
            ErrorMessages.buildOrderRequest(f, where, catalogue);
            return "";
        } catch (ApiException e) {
            return e.errorCode;
        }
    }

    @Test
    public void buildOrderRequestGivesEachRuleItsCode() throws Exception {
        // Two locations: anew in province ahal with code 131, and ashgabat-city with code 12. The
        // location checks below match locationId and areaCode against these.
        JSONObject where = new JSONObject("{locations:[{id:'anew',province:'ahal',codes:['131']},{id:'ashgabat-city',province:'ashgabat',codes:['12']}]}");
        // An unknown service id gives INVALID_ORDER.
        assertEquals("INVALID_ORDER", code(form("taxi", "1"), where, null));
        OrderInfo p = form("phone", "0");
        p.phone = "60123456";
        // The amount is checked before the phone: with amount 0, the bad phone 60123456 is not
        // what gets reported.
        assertEquals("INVALID_AMOUNT", code(p, where, null));
        // 0,09 with a comma passes the amount check, so the invalid phone is reported next.
        p.amountText = "0,09";
        assertEquals("INVALID_PHONE", code(p, where, null));
        // Spaces, brackets and dashes around +993 are accepted.
        p.phone = "+993 (61) 23-45-67";
        assertEquals("INVALID_TOPUP_METHOD", code(p, where, null));
        p.topupMethod = "0804";
        // With method 0804, 0.09 is below the minimum; 0.10, set below, passes.
        assertEquals("TMCELL_MINIMUM_AMOUNT", code(p, where, null));
        p.amountText = "0.10";
        // A blank entry plus five distinct extra phones pass; the sixth phone added below is
        // refused.
        p.values.add(" ");
        for (int i = 1; i <= 5; i++) p.values.add("6500000" + i);
        assertEquals("", code(p, where, null));
        p.values.add("65000009");
        assertEquals("INVALID_ADDITIONAL_PHONE", code(p, where, null));
        // Trimming the list back to the blank and 65000001, then adding the main phone itself, is
        // refused as a duplicate under method 0804.
        p.values.subList(2, p.values.size()).clear();
        p.values.add("61234567");
        assertEquals("INVALID_ADDITIONAL_PHONE", code(p, where, null));
        // Under the terminal method, the same list, main phone included, passes.
        p.topupMethod = "terminal";
        assertEquals("", code(p, where, null));

        OrderInfo gb = form("gb", "");
        gb.phone = "71234567";
        gb.amount = 100;
        // For gb, the value 100 in amount with empty amountText and no catalogue gives
        // INVALID_AMOUNT.
        assertEquals("INVALID_AMOUNT", code(gb, where, null));

        OrderInfo astu = form("astu", "5");
        astu.locationId = "anew";
        astu.areaCode = "131";
        astu.account = "12345";
        // anew is refused for astu, even with its own code 131.
        assertEquals("INVALID_LOCATION", code(astu, where, null));
        astu.serviceId = "landline";
        astu.areaCode = "12";
        // For landline, code 12 is not one of anew's codes.
        assertEquals("INVALID_LOCATION", code(astu, where, null));
        astu.areaCode = "131";
        // The account starts with area code 131, and the contact 12-34-56 is not a valid phone.
        astu.account = "13112345";
        astu.contact = "12-34-56";
        assertEquals("INVALID_CONTACT", code(astu, where, null));
        astu.serviceId = "telecom";
        // telecom accepts the same input, so the bad contact does not stop it.
        assertEquals("", code(astu, where, null));
        astu.account = "1234567";
        // A seven-digit account gives INVALID_FIXED_PHONE.
        assertEquals("INVALID_FIXED_PHONE", code(astu, where, null));

        OrderInfo alem = form("alem", "5");
        alem.account = "DALEM-Ab1";
        // With no tvMode set, an account holding letters and a dash is refused.
        assertEquals("INVALID_ALEM_ACCOUNT", code(alem, where, null));
        alem.tvMode = "iptv";
        // In iptv mode the same account is accepted and lowercased, the amount text 5 becomes 500,
        // and the type is TMT.
        OrderDetails iptv = ErrorMessages.buildOrderRequest(alem, where, null);
        assertEquals("dalem-ab1", iptv.details.getString("account"));
        assertEquals(500, iptv.amount);
        assertEquals("TMT", iptv.type);
        alem.tvMode = "satellite";
        // satellite mode refuses that account again.
        assertEquals("INVALID_ALEM_ACCOUNT", code(alem, where, null));

        OrderInfo film = form("film", "5");
        film.account = "61234567";
        // film needs a contact, and an empty one fails.
        film.contact = "";
        assertEquals("INVALID_CONTACT", code(film, where, null));

        // A catalogue with one global product: 60 UC at rubMinor 9900.
        JSONObject manual = new JSONObject("{pubg:{global:[{uc:60,rubMinor:9900}]}}");
        OrderInfo pubg = form("pubg", "");
        pubg.playerId = "1234";
        pubg.nickname = "ShadowFox";
        pubg.region = "global";
        // A four-digit player id is refused.
        assertEquals("INVALID_PLAYER", code(pubg, where, manual));
        // Surrounding spaces are allowed on a valid id, so the missing product becomes the
        // failure.
        pubg.playerId = " 5123456789 ";
        assertEquals("CHOOSE_PRODUCT", code(pubg, where, manual));
        pubg.productId = "manual:global:60";
        // A manual:<region>:<uc> product id resolves against the catalogue, giving amount 6000,
        // type UC and requestId "60 UC"; productId is not copied into the details.
        OrderDetails legacy = ErrorMessages.buildOrderRequest(pubg, where, manual);
        assertEquals(6000, legacy.amount);
        assertEquals("UC", legacy.type);
        assertEquals("60 UC", legacy.requestId);
        assertFalse(legacy.details.has("productId"));
    }

    @Test
    public void phonesAmountsAndQuotePriceBranches() throws Exception {
        // toTurkmenPhone strips spaces, brackets and dashes and adds + to a 993 prefix. A 73
        // prefix, a letter or too many digits give null.
        assertEquals("+99361234567", ErrorMessages.toTurkmenPhone(" +993 (61) 23-45-67 "));
        assertEquals("+99371234567", ErrorMessages.toTurkmenPhone("99371234567"));
        assertNull(ErrorMessages.toTurkmenPhone("73123456"));
        assertNull(ErrorMessages.toTurkmenPhone("6123456a"));
        assertNull(ErrorMessages.toTurkmenPhone("9936123456789"));
        // parseAmountCents trims, takes a comma as the decimal mark and scales to cents, so 12,5
        // gives 1250; 100000 (10,000,000 cents) is the highest accepted.
        assertEquals(1250, ErrorMessages.parseAmountCents(" 12,5 "));
        assertEquals(10_000_000, ErrorMessages.parseAmountCents("100000"));
        // Each of these must throw INVALID_AMOUNT: zero, one cent over the top, three decimals, a
        // negative, empty text, and a number too large for a long.
        for (String bad : new String[] {"0", "100000.01", "1.234", "-3", "", "99999999999999999999"}) {
            try {
                ErrorMessages.parseAmountCents(bad);
                // AssertionError is not an ApiException, so an input that parses escapes the catch
                // and fails the test with that input as the message.
                throw new AssertionError(bad);
            } catch (ApiException e) {
                assertEquals("INVALID_AMOUNT", e.errorCode);
            }
        }

        // usdtRub 95 drives the USDT figures: each expected payable equals rubMinor/95 rounded up,
        // e.g. 10000/95 = 105.26 → 106 and 19444/95 = 204.67 → 205. expiresAt 1 makes the pubg
        // price expired.
        JSONObject pricing = new JSONObject("{tmcell:{version:1},payment:{enabled:true,usdtRub:'95'},gb:[{amountMinor:150,tmtMinor:3500}],"
                + "pubg:{global:[{uc:60,rubMinor:9900,expiresAt:1}]}}");
        assertPrice(10526L, 111L, "", "phone", 2000, "{topupMethod:'terminal'}", pricing);
        assertPrice(10000L, 106L, "", "phone", 2000, "{topupMethod:'0804'}", pricing);
        assertPrice(19444L, 205L, "", "gb", 150, "{}", pricing);
        // gb lists only a 150 package, so 400 has none.
        assertPrice(null, null, "PACKAGE_UNAVAILABLE", "gb", 400, "{}", pricing);
        assertPrice(10000L, 106L, "", "film", 1800, "{}", pricing);
        assertPrice(null, null, "PRICE_EXPIRED", "pubg", 6000, "{region:'global'}", pricing);
        // An unknown productId gives PACKAGE_UNAVAILABLE, even though the region's only price has
        // expired.
        assertPrice(null, null, "PACKAGE_UNAVAILABLE", "pubg", 100, "{region:'global',productId:'x'}", pricing);
        // These edits change the shared pricing object, so each later case also sees the earlier
        // edits.
        pricing.getJSONObject("payment").put("usdtRub", "0");
        // A zero rate keeps the RUB price but leaves payableMinor null, with USDT_NOT_ENABLED.
        assertPrice(10000L, null, "USDT_NOT_ENABLED", "film", 1800, "{}", pricing);
        pricing.getJSONObject("payment").put("enabled", false);
        assertPrice(10000L, null, "USDT_NOT_ENABLED", "film", 1800, "{}", pricing);
        // Without the tmcell section, phone gets no price at all.
        pricing.remove("tmcell");
        assertPrice(null, null, "CATALOG_UNAVAILABLE", "phone", 2000, "{}", pricing);
    }

    /**
     * A null expected value asserts that the field is null; the message names the case, so a
     * failure shows which row broke.
     */
    private static void assertPrice(Long rub, Long payable, String reason, String service, long amount, String details, JSONObject pricing) throws Exception {
        PriceInfo p = ErrorMessages.quotePrice(new OrderDetails(service, amount, "", new JSONObject(details), ""), pricing);
        String what = service + " " + amount + " " + details;
        assertEquals(what, rub, p.rubMinor);
        assertEquals(what, payable, p.payableMinor);
        assertEquals(what, reason, p.reason);
    }
}
