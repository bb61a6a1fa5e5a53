/*
 * Builds the signed-in order list screen from the orders in AppState, turns a draft order into an
 * OrderDetails request after per-service validation, and formats quotes and stored pricing as
 * text. buildOrderRequest and quoteOrder share one amount rule: the fixed amount for "gb", 100 for
 * "pubg", and the parsed text for every other service. Both use getRegionProducts to resolve PUBG
 * products. quoteOrder, describePrice and describeStatus feed the live price display.
 * formatPricing reads the "pricing" object stored on an order.
 */
package app.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cydato.app.MainActivity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import ui.DialogLayout;
import widget.AmountCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Order list screen, order validation and order pricing.
public abstract class ErrorMessages {
    /**
     * Whitelist checked first by buildOrderRequest. Every id except "pubg" has its own branch
     * there, so the final else branch only ever handles "pubg".
     */
    public static final String[] services = {"phone", "telecom", "astu", "gb", "alem", "film", "landline", "pubg"};
    public static final String[] currencies = {"USDT"};

    /**
     * Returns the dialog's root, not the inner list. When signed out, the root holds only the
     * login view, so the support card, order cards, error hint and refresh button are never added.
     */
    public static LinearLayout buildOrdersLayout(MainActivity activity) {
        ViewFactory factory = activity.uiFactory;
        AppState state = activity.viewModel;

        DialogLayout dialog = new DialogLayout(factory, activity.localize("Sargytlarym", "Мои заказы"), activity.localize("Ýagdaý we çekler", "Статусы и чеки"), false);
        boolean signedIn = state.isSignedIn();
        LinearLayout root = (LinearLayout) dialog.root;
        LinearLayout content = (LinearLayout) dialog.list;
        if (!signedIn) {
            buildLoginView(activity, content, new LoginCallback(6));
            return root;
        }
        content.addView(factory.createActionCard(activity.localize("Goldaw", "Поддержка"), activity.localize("Umumy soraglar üçin ýazmak", "Чат по общим вопросам"), 2131165327, new StateAction(state, 7)));
        factory.addSpacer(content, 10);

        LinearLayout list = factory.createVerticalLayout();
        list.setId(2131231086);
        content.addView(list, ViewFactory.fullWidthParams());

        // With no orders, a loading indicator appears while an "orders" request is in flight, and
        // empty-state text appears otherwise. The loop below then adds nothing.
        if (state.orders.length() == 0) {
            if (state.inFlight.contains("orders")) factory.addLoadingIndicator(list);
            else {
                factory.addSpacer(list, 25);
                list.addView(factory.createTitleText(activity.localize("Entek sargyt ýok", "Пока нет заказов"), 23));
                factory.addSecondaryText(list, activity.localize("Täze sargydyňyz we onuň ýagdaýy şu ýerde görüner.", "Новые заявки и их статусы появятся здесь."));
            }
        }
        for (int i = 0; i < state.orders.length(); i++) {
            JSONObject order = state.orders.optJSONObject(i);
            // Entries that are not JSON objects are skipped without leaving a gap or a placeholder
            // card.
            if (order == null) continue;
            String kind = getStringOrEmpty(order, "kind");
            AmountCard row = factory.createCard();
            LinearLayout cardContent = factory.addCardContent(row, 17);
            ViewGroup header = factory.createHorizontalLayout();
            header.addView(activity.appRegistry.createServiceIcon(kind), new LinearLayout.LayoutParams(factory.dp(41), factory.dp(41)));
            TextView title = factory.createTitleText(serviceTitle(kind, state.isRussian()), 16);
            LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            titleP.setMargins(factory.dp(12), 0, 0, 0);
            header.addView(title, titleP);
            String amountText = formatAmount(optObjectOrEmpty(order, "pricing"), state.isRussian());
            int accent = ViewFactory.colorAccent;
            header.addView(factory.createTextView(amountText, 15, accent));
            cardContent.addView(header);
            factory.addSpacer(cardContent, 12);
            factory.addLabelValueRow(cardContent, getStringOrEmpty(order, "code"), formatMessageTime(order.optLong("createdAt")));
            ViewGroup meta = factory.createHorizontalLayout();
            // Only the exact status "completed" gets the accent colour. Every other status,
            // including an empty one, uses the secondary text colour.
            meta.addView(factory.createTag(statusLabel(getStringOrEmpty(order, "status"), state.isRussian()), "completed".equals(getStringOrEmpty(order, "status")) ? accent : ViewFactory.colorTextSecondary));
            // optInt gives 0 when the field is missing, so the unread tag only shows for a
            // positive count.
            if (order.optInt("unreadMessages") > 0) {
                TextView unread = factory.createTag(order.optInt("unreadMessages") + activity.localize(" täze habar", " новых"), accent);
                LinearLayout.LayoutParams unreadP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                unreadP.setMargins(factory.dp(9), 0, 0, 0);
                meta.addView(unread, unreadP);
            }
            cardContent.addView(meta);
            row.setClickable(true);
            row.setOnClickListener(new OrderClickAction(state, order, 0));
            list.addView(row);
        }
        // The error hint goes into the outer content, below the whole list, and only when
        // errorFor() returns a non-empty value.
        if (!state.errorFor().isEmpty())
            factory.addHintText(content, getErrorMessage(state.errorFor(), state.isRussian()));

        dialog.addAction(factory.createButton(activity.localize("Täzelemek", "Обновить"), View.generateViewId(), false, new StateAction(state, 13)));
        return root;
    }

    /**
     * Returns "" for null, and for any text holding characters other than +, digits, whitespace,
     * parentheses or hyphens. Otherwise it returns only the digits, and an 11-digit result
     * starting with 993 loses that prefix. For example, "+993 (12) 345678" gives 99312345678,
     * which becomes "12345678", while "12-34-56" gives "123456" unchanged.
     */
    public static String normalizePhone(String value) {
        String phone = value == null ? "" : value.trim();
        if(!phone.matches("[+\\d\\s()-]+")) return "";
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("993") ? digits.substring(3) : digits;
    }

    /**
     * Validates the draft branch by branch and throws ApiException with an error code and 400 on
     * the first failed rule. It returns the amount, a unit ("GB", "ITEM", "TMT" or, for legacy
     * PUBG products, "UC"), a details object and a product name, which is empty except for PUBG.
     */
    public static OrderDetails buildOrderRequest(OrderInfo draft, JSONObject locations, JSONObject catalogue) throws ApiException {
        if(!Arrays.asList(services).contains(draft.serviceId) || !Arrays.asList(currencies).contains("USDT")) throw new ApiException("INVALID_ORDER", 400);
        long rubMinor =
            "gb".equals(draft.serviceId) ? draft.amount :
            "pubg".equals(draft.serviceId) ? 100 :
            parseAmountCents(draft.amountText);
        String currency = "gb".equals(draft.serviceId) ? "GB" : "pubg".equals(draft.serviceId) ? "ITEM" : "TMT";
        String productName = "";
        JSONObject details;
        // "phone" and "gb" share phone normalisation through toTurkmenPhone, where a null result
        // means the number was rejected.
        if("phone".equals(draft.serviceId) || "gb".equals(draft.serviceId)) {
            String phone = toTurkmenPhone(draft.phone);
            if(phone == null) throw new ApiException("INVALID_PHONE", 400);
            // The gb amount must equal one of the four listed values exactly. Anything else, even
            // a close value, is rejected.
            if("gb".equals(draft.serviceId) && !Arrays.asList(new Long[] {25L, 150L, 400L, 2000L}).contains(rubMinor))
                throw new ApiException("INVALID_AMOUNT", 400);
            details = jsonOf("phone", phone);
            if("phone".equals(draft.serviceId)) {
                // Only the "0804" method enforces the minimum of 10, and only it reads the
                // additional phones. With "terminal", any additional phones are ignored.
                if(!"terminal".equals(draft.topupMethod) && !"0804".equals(draft.topupMethod))
                    throw new ApiException("INVALID_TOPUP_METHOD", 400);
                if("0804".equals(draft.topupMethod) && rubMinor < 10L)
                    throw new ApiException("TMCELL_MINIMUM_AMOUNT", 400);
                JSONArray additional = new JSONArray();
                // Seeding the set with the main phone makes an extra number equal to it count as a
                // duplicate.
                HashSet<String> seen = new HashSet<>();
                seen.add(phone);
                if("0804".equals(draft.topupMethod)) {
                    for(String item : draft.additionalPhones) {
                        if(item.trim().isEmpty()) continue;
                        String normalized = toTurkmenPhone(item);
                        // Blank entries are skipped before the limit check. The size check runs
                        // before put, so five valid extras are accepted and a sixth non-blank one
                        // throws.
                        if(normalized == null || !seen.add(normalized) || additional.length() >= 5)
                            throw new ApiException("INVALID_ADDITIONAL_PHONE", 400);
                        additional.put(normalized);
                    }
                }
                try {
                    details.put("topupMethod", draft.topupMethod);
                    if(additional.length() > 0) details.put("additionalPhones", additional);
                } catch(JSONException error) {
                    throw new ApiException("INVALID_DETAILS", 400);
                }
            }
            productName = "";
        } else if("telecom".equals(draft.serviceId) || "astu".equals(draft.serviceId) || "landline".equals(draft.serviceId)) {
            // The location is looked up by id in the "locations" array. For "astu" it must also be
            // in the province "ashgabat".
            JSONObject location = findJsonObjectById(arrayOrEmpty(locations, "locations"), draft.locationId);
            if(location == null || "astu".equals(draft.serviceId) && !"ashgabat".equals(getStringOrEmpty(location, "province")))
                throw new ApiException("INVALID_LOCATION", 400);
            boolean validCode = false;
            JSONArray codes = arrayOrEmpty(location, "codes");
            // The loop does not stop at the first match. It only records whether the area code
            // appears anywhere in the location's codes.
            for(int i = 0; i < codes.length(); i++) if(draft.areaCode.equals(codes.optString(i))) validCode = true;
            if(!validCode) throw new ApiException("INVALID_LOCATION", 400);
            String fixedPhone = null;
            // The area code must be 2 to 4 digits starting with 1 to 5, and the local number is
            // padded to 8 digits with it. For example, code "12" with account "345678" gives
            // "12345678" and then "+99312345678". An 8-digit account already starting with "12" is
            // used as it is.
            if(draft.areaCode != null && draft.areaCode.matches("[1-5]\\d{1,3}")) {
                String local = normalizePhone(draft.account);
                if(local.length() == 8 - draft.areaCode.length()) local = draft.areaCode + local;
                if(local.length() == 8 && local.startsWith(draft.areaCode)) fixedPhone = "+993" + local;
            }
            if(fixedPhone == null) throw new ApiException("INVALID_FIXED_PHONE", 400);
            // "astu" and "landline" need a valid contact phone, which is also stored in details.
            // "telecom" needs none.
            if(!"telecom".equals(draft.serviceId) && !isValidPhone(draft.contact))
                throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("locationId", draft.locationId, "areaCode", draft.areaCode, "account", fixedPhone);
            if(!"telecom".equals(draft.serviceId)) {
                try { details.put("phone", draft.contact.trim()); } catch(Exception ignored) {}
            }
        } else if("alem".equals(draft.serviceId)) {
            String account = draft.account.trim();
            // Satellite accounts must be exactly 10 digits. IPTV accounts must be "dalem-" plus 1
            // to 24 letters or digits in any case, and are then lowercased. Any other tvMode
            // fails.
            if("satellite".equals(draft.tvMode)) {
                if(!account.matches("\\d{10}")) throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
            } else if("iptv".equals(draft.tvMode)) {
                if(!account.matches("(?i)dalem-[a-z\\d]{1,24}")) throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
                account = account.toLowerCase(Locale.ROOT);
            } else throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
            if(!isValidPhone(draft.contact)) throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("tvMode", draft.tvMode, "account", account, "phone", draft.contact.trim());
        } else if("film".equals(draft.serviceId)) {
            // For "film" the account itself must be a phone number. It is stored normalised, next
            // to the trimmed contact.
            String phone = toTurkmenPhone(draft.account);
            if(phone == null) throw new ApiException("INVALID_PHONE", 400);
            if(!isValidPhone(draft.contact)) throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("account", phone, "phone", draft.contact.trim());
        } else {
            // The player id must be 5 to 20 digits after trimming, and the player name 1 to 80
            // characters after trimming.
            if(!draft.playerId.trim().matches("\\d{5,20}") || draft.playerName.trim().length() < 1 || draft.playerName.trim().length() > 80)
                throw new ApiException("INVALID_PLAYER", 400);
            JSONObject product = findJsonObjectById(getRegionProducts(catalogue, draft.region), draft.productId);
            if(product == null) throw new ApiException("CHOOSE_PRODUCT", 400);
            details = jsonOf("playerId", draft.playerId.trim(), "playerName", draft.playerName.trim(), "region", draft.region);
            productName = getStringOrEmpty(product, "name");
            // A legacy product replaces the amount with uc × 100, so uc 60 gives 6000 with unit
            // "UC", and no productId is sent. A non-legacy product keeps amount 100 and unit
            // "ITEM", and sends its id.
            if(product.optBoolean("legacy")) {
                rubMinor = product.optLong("uc") * 100;
                currency = "UC";
            } else try { details.put("productId", getStringOrEmpty(product, "id")); } catch(Exception ignored) {}
        }
        return new OrderDetails(draft.serviceId, rubMinor, currency, details, productName);
    }

    /**
     * Prices a draft without the validation done in buildOrderRequest, and hands quotePrice an
     * OrderDetails with an empty currency and product name. It never throws. A missing PUBG
     * product returns CHOOSE_PRODUCT, and any ApiException raised on the way returns ENTER_AMOUNT,
     * both with currency "USDT" and no amount.
     */
    public static PriceInfo quoteOrder(OrderInfo draft, JSONObject catalogue) {
        try {
            long amount = "gb".equals(draft.serviceId) ? draft.amount : "pubg".equals(draft.serviceId) ? 100 : parseAmountCents(draft.amountText);
            JSONObject details = jsonOf("region", draft.region, "topupMethod", draft.topupMethod);
            if("pubg".equals(draft.serviceId)) {
                JSONObject product = findJsonObjectById(getRegionProducts(catalogue, draft.region), draft.productId);
                if(product == null) {
                    PriceInfo missing = new PriceInfo();
                    missing.currency = "USDT";
                    missing.errorCode = "CHOOSE_PRODUCT";
                    return missing;
                }
                // The amount rule matches buildOrderRequest, so a quote for a legacy product uses
                // the same uc × 100 figure as the real order.
                if(product.optBoolean("legacy")) amount = product.optLong("uc") * 100;
                else try { details.put("productId", draft.productId); } catch(Exception ignored) {}
            }
            return quotePrice(new OrderDetails(draft.serviceId, amount, "", details, ""), catalogue);
        } catch(ApiException error) {
            PriceInfo empty = new PriceInfo();
            empty.currency = "USDT";
            empty.errorCode = "ENTER_AMOUNT";
            return empty;
        }
    }

    /**
     * A USDT quote shows its usdtAmount or an unavailable message. It never falls back to
     * rubAmount, and the " RUB" suffix from formatPrice is rewritten to " USDT".
     */
    public static String describePrice(PriceInfo price, boolean russian) {
        if(price == null) return russian ? "Цена уточняется" : "Baha garaşylýar";
        if("USDT".equals(price.currency)) {
            if(price.usdtAmount == null) return russian ? "Оплата пока недоступна" : "Töleg wagtlaýyn elýeterli däl";
            return formatPrice(price.usdtAmount, russian).replace(" RUB", " USDT");
        }
        return formatPrice(price.rubAmount, russian);
    }

    /**
     * The checks run in order, so "ENTER_AMOUNT" wins, and then any code containing "EXPIRED".
     * Every other non-empty code gets the generic message, and an empty code gives "".
     */
    public static String describeStatus(String errorCode, boolean russian) {
        if("ENTER_AMOUNT".equals(errorCode))
            return russian ? "Введите сумму" : "Möçberi giriziň";
        if(errorCode.contains("EXPIRED"))
            return russian ? "Нужно обновить цену или курс доллара. Сейчас не переводите реальные деньги." : "Baha ýa-da dollar kursy täzelenmeli. Häzir hakyky pul ugratmaň.";
        if(!errorCode.isEmpty())
            return russian ? "Цена временно недоступна. Нажмите «Обновить»." : "Baha wagtlaýyn elýeterli däl. Täzelemek düwmesine basyň.";
        return "";
    }

    public static String formatPricing(JSONObject pricing, boolean russian) {
        if(pricing != null && pricing.has("usdtUc")) {
            // The USDT quote in "usdtUc" takes priority over the rub amount whenever the key is
            // present.
            JSONObject usdt = optObjectOrEmpty(pricing, "usdtUc");
            Long paid = optLongExact(usdt, "payableMinor");
            // A missing expiresAt defaults to 0 here, and the current time is always at least 0,
            // so a USDT quote without an expiry is shown as not payable.
            long expires = usdt.optLong("expiresAt", 0L);
            // An USDT quote with a reason or past its expiry is not payable.
            if(!getStringOrEmpty(usdt, "reason").isEmpty() || System.currentTimeMillis() >= expires) paid = null;
            return formatPrice(paid, russian).replace(" RUB", " USDT");
        }
        Long amount = null;
        if(pricing != null) {
            long expires = pricing.optLong("expiresAt", 0L);
            // In the rub branch the rule is reversed: an expiry of 0 or below, or a missing one,
            // means the quote never expires. For example, expiresAt 0 shows the amount, while a
            // past positive time shows formatPrice(null).
            if(expires <= 0L || System.currentTimeMillis() < expires) amount = optLongExact(pricing, "rubMinor");
        }
        return formatPrice(amount, russian);
    }

    /**
     * Keeps catalogue products whose "region" equals the given region exactly, in catalogue order.
     * A null catalogue gives an empty array.
     */
    public static JSONArray getRegionProducts(JSONObject catalogue, String region) {
        JSONArray products = new JSONArray();
        if(catalogue == null) return products;
        JSONArray source = arrayOrEmpty(catalogue, "products");
        int i;
        for(i = 0; i < source.length(); i++) {
            JSONObject product = source.optJSONObject(i);
            if(product != null && region.equals(getStringOrEmpty(product, "region"))) products.put(product);
        }
        // A connected catalogue with no product for the region returns the empty list. It never
        // falls back to the manual list.
        if(products.length() > 0 || catalogue.optBoolean("catalogueConnected")) return products;
        // Without a connected catalogue, fall back to the manual UC list of the region.
        JSONArray fallback = arrayOrEmpty(optObjectOrEmpty(catalogue, "pubg"), region);
        for(i = 0; i < fallback.length(); i++) {
            JSONObject item = fallback.optJSONObject(i);
            if(item == null) continue;
            JSONObject product = copyJson(item);
            try {
                // Each manual entry gets a synthetic id built from region and uc, such as
                // "manual:<region>:60" with name "60 UC". It is marked legacy, so orders and
                // quotes price it as uc × 100.
                product.put("id", "manual:" + region + ":" + item.optLong("uc"));
                product.put("name", item.optLong("uc") + " UC");
                product.put("group", "uc");
                product.put("legacy", true);
                product.put("region", region);
            } catch(Exception ignored) {}
            products.put(product);
        }
        return products;
    }

}
