/*
 * Builds the screens of an order flow and prices orders. buildProductCatalog assembles a dialog
 * from the app state's pricing JSON: region chips, category filter chips and a grid of product
 * cards. buildReceiptPanel shows an exported receipt image, loaded on a background executor, with
 * share and save actions. quotePrice turns an order's type, amount and options into a PriceInfo by
 * looking up the bootstrap JSON and converting minor-unit amounts with BigDecimal. It sets a
 * reason code whenever no payable amount can be given. The UI builders read AppState and
 * ViewFactory from the passed MainActivity and return the dialog root for the caller to attach.
 */
package app.order;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.card.AmountCard;
import app.dialog.DialogLayout;
import app.listener.VisibilityToggleListener;
import app.widget.DynamicListView;
import com.google.android.material.chip.Chip;
import com.cydato.app.MainActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ErrorMessages {

    /**
     * Holds the single currency code "USDT", the same code quotePrice always assigns.
     */
    public static final String[] currencies = {"USDT"};

    /**
     * Returns the dialog root. A signed-out user gets only a login form. Otherwise the builder
     * adds, in order, region chips, category chips, the product grid, an optional error box and a
     * refresh footer button.
     */
    public static LinearLayout buildProductCatalog(MainActivity activity) {
        ViewFactory uiFactory = activity.uiFactory;
        AppState viewModel = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(uiFactory, "PUBG Mobile", activity.localize("Önümi saýlaň", "Выберите товар"), true);
        LinearLayout dialogRoot = (LinearLayout) dialogLayout.root;
        LinearLayout dialogScrollContent = (LinearLayout) dialogLayout.content;
        // The early return means no catalog content is built for a signed-out user.
        if (!viewModel.isSignedIn()) {
            buildLoginView(activity, dialogScrollContent, new LoginHandler("pubg", 3));
            return dialogRoot;
        }
        // The chip matching the order form's current region is preselected, and the
        // TextInputConsumer is handed the choice.
        addChoiceChips(activity, dialogScrollContent, new String[]{"global", "cis"}, new String[]{"Global", "CIS"}, viewModel.orderForm.region, new TextInputConsumer(2, viewModel));
        HorizontalScrollView filterScrollView = new HorizontalScrollView(activity);
        filterScrollView.setHorizontalScrollBarEnabled(false);
        uiFactory.beginChipRow();
        DynamicListView filterContainer = new DynamicListView(activity);
        filterContainer.setSingleLine(true);
        String[] categories = {"all", "uc", "prime", "passes", "crates", "other"};
        // Each chip's checked state, text colour and background all follow whether its category
        // equals orderFilter, so only the chip of the active filter is highlighted. If the filter
        // matches none of these six, no chip is.
        for (String category : categories) {
            Chip chip = new Chip(activity, null);
            chip.setText(getCategoryLabel(category, viewModel.isRussian()));
            chip.setCheckable(true);
            chip.setChecked(category.equals(viewModel.orderFilter));
            chip.setTextColor(category.equals(viewModel.orderFilter) ? ViewFactory.colorAccent : ViewFactory.colorTextPrimary);
            chip.setChipBackgroundColor(ColorStateList.valueOf(category.equals(viewModel.orderFilter) ? ViewFactory.colorSurfaceAlt : ViewFactory.colorBackground));
            chip.setOnClickListener(new ClickAction(1, viewModel, category));
            filterContainer.addView(chip);
        }
        filterScrollView.addView(filterContainer);
        dialogScrollContent.addView(filterScrollView, uiFactory.marginParams(3, 12));
        String region = viewModel.orderForm.region;
        JSONArray regionProducts = getRegionProducts(viewModel.pricingData, region);
        ArrayList<JSONObject> filteredProducts = new ArrayList<>();
        // The filter "all" keeps every product, and any other filter keeps products whose "group"
        // equals it exactly. Null entries in the array are skipped.
        for (int i = 0; i < regionProducts.length(); i++) {
            JSONObject product = regionProducts.optJSONObject(i);
            if (product != null && ("all".equals(viewModel.orderFilter) || viewModel.orderFilter.equals(getStringOrEmpty(product, "group")))) {
                filteredProducts.add(product);
            }
        }
        JSONObject pricingData = viewModel.pricingData;
        HashSet<String> inFlight = viewModel.inFlight;
        // The loading indicator shows while pricing is absent or a "pricing" request is in flight.
        // The empty message below is suppressed while in flight, so a running refresh does not
        // read as an empty catalog.
        if (pricingData == null || inFlight.contains("pricing")) {
            uiFactory.addLoadingIndicator(dialogScrollContent);
        }
        if (filteredProducts.isEmpty() && !inFlight.contains("pricing")) {
            uiFactory.addEmptyMessage(dialogScrollContent, activity.localize("Bu sebit we bölüm üçin önümler häzir elýeterli däl. Katalogy täzeläp görüň.", "В этом разделе пока нет товаров для выбранного региона. Попробуйте обновить каталог."));
        }
        // A font scale above 1.25 switches the grid to one card per row.
        boolean useSingleColumn = activity.getResources().getConfiguration().fontScale > 1.25f;
        LinearLayout currentRow = null;
        for (int i = 0; i < filteredProducts.size(); i++) {
            JSONObject product = filteredProducts.get(i);
            // In two-column mode even indexes open a new row. With three products, for example,
            // rows are [0,1] and [2].
            if (useSingleColumn || i % 2 == 0) {
                currentRow = uiFactory.horizontalRow();
                currentRow.setGravity(Gravity.TOP);
                dialogScrollContent.addView(currentRow, ViewFactory.matchWidthParams());
            }
            AmountCard productCard = uiFactory.createCard();
            LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // In a two-column row the left card gets a right margin and the right card a left
            // margin, each 5dp, giving a 10dp gutter. Single-column cards get no side margins.
            int leftMargin = (!useSingleColumn && i % 2 != 0) ? uiFactory.dp(5.0f) : 0;
            int topMargin = uiFactory.dp(5.0f);
            int rightMargin = (!useSingleColumn && i % 2 != 1) ? uiFactory.dp(5.0f) : 0;
            int bottomMargin = uiFactory.dp(5.0f);
            cardLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            productCard.setLayoutParams(cardLayoutParams);
            LinearLayout cardContent = uiFactory.cardContent(productCard, 13);
            View imageView = activity.appRegistry.createProductImage(product);
            cardContent.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiFactory.dp(107.0f)));
            uiFactory.addSpace(cardContent, 9);
            String categoryLabel = getCategoryLabel(getStringOrEmpty(product, "group"), viewModel.isRussian());
            cardContent.addView(uiFactory.coloredText(categoryLabel, 10.0f, ViewFactory.colorTextSecondary));
            uiFactory.addSpace(cardContent, 6);
            TextView description = uiFactory.titleText(getStringOrEmpty(product, "name"), 14.0f);
            description.setMinLines(2);
            cardContent.addView(description);
            uiFactory.addSpace(cardContent, 10);
            String priceText = formatPrice(product, viewModel.isRussian());
            cardContent.addView(uiFactory.coloredText(priceText, 15.0f, ViewFactory.colorSurfaceAlt));
            productCard.setClickable(true);
            productCard.setOnClickListener(new ProductClickListener(viewModel, product, 1));
            currentRow.addView(productCard);
            // When the count is odd, a weighted empty view fills the second slot of the last row.
            // This keeps the lone card at half width instead of stretching across the row.
            if (!useSingleColumn && i == filteredProducts.size() - 1 && i % 2 == 0) {
                View spacer = new View(activity);
                currentRow.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
        }
        if (!viewModel.errorFor().isEmpty()) {
            uiFactory.addErrorBox(dialogScrollContent, getErrorMessage(viewModel.errorFor(), viewModel.isRussian()));
        }
        dialogLayout.addFooterButton(uiFactory.button(activity.localize("Katalogy täzelemek", "Обновить каталог"), View.generateViewId(), false, new ActionListener(viewModel, 19)));
        return dialogRoot;
    }

    /**
     * "ITEM" always yields a fixed one-package label, and "GB" with quantity 25 is shown as "250
     * MB". Any other pair is formatAmount(quantity) plus a space and the id, so (5, "GB") gives
     * formatAmount(5) followed by " GB".
     */
    public static String formatQuantity(long quantity, String serviceItemId, boolean russian) {
        if ("ITEM".equals(serviceItemId)) return russian ? "1 пакет" : "1 paket";
        if ("GB".equals(serviceItemId) && quantity == 25L) return "250 MB";
        return formatAmount(quantity) + " " + serviceItemId;
    }

    public static void addExpandableRow(MainActivity activity, LinearLayout container, String title, String content) {
        ViewFactory uiFactory = activity.uiFactory;
        AmountCard card = uiFactory.createCard();
        LinearLayout cardLayout = uiFactory.cardContent(card, 18);
        cardLayout.addView(uiFactory.titleText(title, 15.0f));
        TextView contentView = uiFactory.coloredText(content, 14.0f, ViewFactory.colorTextSecondary);
        // The body starts hidden. The card's click listener receives this view, so tapping the
        // card is what reveals it.
        contentView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams contentParams = ViewFactory.matchWidthParams();
        contentParams.setMargins(0, uiFactory.dp(12.0f), 0, 0);
        cardLayout.addView(contentView, contentParams);
        card.setClickable(true);
        card.setOnClickListener(new VisibilityToggleListener(3, contentView));
        container.addView(card);
    }

    // Resolves the order's price from the bootstrap catalog; the quote is always in USDT.
    public static PriceInfo quotePrice(OrderDetails details, JSONObject bootstrap) {
        PriceInfo result = new PriceInfo();
        result.currency = "USDT";
        JSONObject pricingSnapshot = null;
        // A "pubg" order is priced from its options. Every other type starts from details.amount.
        if ("pubg".equals(details.type)) {
            JSONObject pubgSupply = details.options;
            String productId = getStringOrEmpty(pubgSupply, "productId");
            String region = getStringOrEmpty(pubgSupply, "region");
            JSONObject matchedProduct = null;
            // With a productId the product is looked up by id. Otherwise it is matched when its
            // "uc" times 100 equals the amount, so uc 60 matches amount 6000. The loop has no
            // break, so the last match wins.
            if (!productId.isEmpty()) {
                matchedProduct = findJsonObjectById(getRegionProducts(bootstrap, region), productId);
            } else {
                JSONObject pubgCatalog = optObjectOrEmpty(bootstrap, "pubg");
                JSONArray regionProducts = arrayOrEmpty(pubgCatalog, region);
                for (int i = 0; i < regionProducts.length(); i++) {
                    JSONObject product = regionProducts.optJSONObject(i);
                    if (product != null && product.optLong("uc") * 100L == details.amount) {
                        matchedProduct = product;
                    }
                }
            }
            if (matchedProduct == null) {
                result.reason = "PACKAGE_UNAVAILABLE";
                return result;
            }
            result.rubMinor = optLongExact(matchedProduct, "rubMinor");
            result.reason = getStringOrEmpty(matchedProduct, "reason");
            result.expiresAt = matchedProduct.optLong("expiresAt", 0L);
            // A "usdtUc" snapshot overrides the product's reason and expiry. rubMinor is cleared,
            // so the payable amount later comes from the snapshot's own payableMinor.
            if ("USDT".equals(result.currency) && matchedProduct.has("usdtUc")) {
                pricingSnapshot = optObjectOrEmpty(matchedProduct, "usdtUc");
                result.rubMinor = null;
                result.reason = getStringOrEmpty(pricingSnapshot, "reason");
                result.expiresAt = pricingSnapshot.optLong("expiresAt", 0L);
            }
            // An expiresAt of 0 means no expiry. Once the current time reaches it, the price is
            // dropped and PRICE_EXPIRED is set, which also blocks the USDT step below because
            // reason is no longer empty.
            if (result.expiresAt > 0L && System.currentTimeMillis() >= result.expiresAt) {
                result.rubMinor = null;
                result.reason = "PRICE_EXPIRED";
            }
            if (pricingSnapshot == null) {
                JSONObject fxData = optObjectOrEmpty(bootstrap, "fx");
                getStringOrEmpty(fxData, "value");
                fxData.optLong("observedAt");
            }
        } else {
            result.tmtMinor = details.amount;
            // For "gb" the amount is not a price. It selects the entry whose amountMinor equals
            // it, and tmtMinor stays null when none match.
            if ("gb".equals(details.type)) {
                result.tmtMinor = null;
                JSONArray gbProducts = arrayOrEmpty(bootstrap, "gb");
                for (int i = 0; i < gbProducts.length(); i++) {
                    JSONObject gbProduct = gbProducts.optJSONObject(i);
                    if (gbProduct != null && gbProduct.optLong("amountMinor") == details.amount) {
                        result.tmtMinor = optLongExact(gbProduct, "tmtMinor");
                    }
                }
            }
            // A null, zero or negative tmtMinor means no sellable package.
            if (result.tmtMinor != null && result.tmtMinor > 0) {
                if ("phone".equals(details.type)) {
                    // Phone pricing needs a "tmcell" block with version 1 in the bootstrap.
                    // Without it the quote fails with CATALOG_UNAVAILABLE.
                    boolean tmcellAvailable = bootstrap != null && optObjectOrEmpty(bootstrap, "tmcell").optInt("version") == 1;
                    if (tmcellAvailable) {
                        long tmtMinor = result.tmtMinor;
                        String provider = details.options.optString("topupMethod", "terminal");
                        // For example, tmtMinor 190 with the default "terminal" method gives
                        // 190*1000/190 = 1000. With "0804" it gives 190*1000/200 = 950, rounded
                        // half-up.
                        BigDecimal denominator = BigDecimal.valueOf("0804".equals(provider) ? 200L : 190L);
                        // longValueExact throws ArithmeticException if the rounded value does not
                        // fit in a long. That exception is not caught inside this method.
                        result.rubMinor = BigDecimal.valueOf(tmtMinor).multiply(BigDecimal.valueOf(1000L)).divide(denominator, 0, RoundingMode.HALF_UP).longValueExact();
                    } else {
                        result.reason = "CATALOG_UNAVAILABLE";
                    }
                } else {
                    // For other types, tmtMinor 180 gives 180*100/18 = 1000, rounded half-up.
                    BigDecimal numerator = BigDecimal.valueOf(result.tmtMinor).multiply(BigDecimal.valueOf(100L));
                    result.rubMinor = numerator.divide(BigDecimal.valueOf(18L), 0, RoundingMode.HALF_UP).longValueExact();
                }
            } else {
                result.reason = "PACKAGE_UNAVAILABLE";
            }
        }
        if ("RUB".equals(result.currency)) result.payableMinor = result.rubMinor;
        // Conversion happens only when there is a snapshot or a rubMinor and no reason has been
        // set.
        if ("USDT".equals(result.currency) && (pricingSnapshot != null || result.rubMinor != null) && result.reason.isEmpty()) {
            JSONObject paymentData = optObjectOrEmpty(bootstrap, "payment");
            result.usdtRate = getStringOrEmpty(paymentData, "usdtRub");
            result.revision = getStringOrEmpty(paymentData, "revision");
            // Payment must be enabled and carry a non-empty usdtRub rate, otherwise the quote
            // reports USDT_NOT_ENABLED.
            if (paymentData.optBoolean("enabled") && !result.usdtRate.isEmpty()) {
                try {
                    // Without a snapshot, rubMinor is divided by the rate and rounded up, so 1000
                    // at "95" gives 10.53, then 11. A non-numeric or zero rate throws, and the
                    // catch turns that into USDT_NOT_ENABLED with no payable amount.
                    result.payableMinor = (pricingSnapshot != null ? optLongExact(pricingSnapshot, "payableMinor").longValue() : BigDecimal.valueOf(result.rubMinor).divide(new BigDecimal(result.usdtRate), 0, RoundingMode.CEILING).longValueExact());
                } catch (Exception e) {
                    result.reason = "USDT_NOT_ENABLED";
                    result.payableMinor = null;
                }
            } else {
                result.reason = "USDT_NOT_ENABLED";
            }
        }
        return result;
    }

    /**
     * Returns a dialog showing the exported receipt image with share, open-elsewhere and save
     * actions. It shows only an error box when no receipt file exists.
     */
    public static LinearLayout buildReceiptPanel(MainActivity activity) {
        ViewFactory uiFactory = activity.uiFactory;
        AppState viewModel = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(uiFactory, activity.localize("Ýerine ýetiriş çeki", "Чек выполнения"), activity.localize("Ulaltmak üçin iki barmak bilen açyň", "Масштабируйте двумя пальцами"), true);
        File receiptFile = viewModel.exportFile;
        LinearLayout dialogRoot = (LinearLayout) dialogLayout.root;
        LinearLayout dialogScrollContent = (LinearLayout) dialogLayout.content;
        // A null path or one that is not a regular file yields RECEIPT_NOT_FOUND and no image
        // area.
        if (receiptFile == null || !receiptFile.isFile()) {
            uiFactory.addErrorBox(dialogScrollContent, getErrorMessage("RECEIPT_NOT_FOUND", viewModel.isRussian()));
            return dialogRoot;
        }
        File exportedFile = viewModel.exportFile;
        FrameLayout imageContainer = new FrameLayout(activity);
        imageContainer.setBackground(uiFactory.roundedBackground(ViewFactory.colorSurface, 20));
        // The container has a fixed height of 480dp. The status text is stacked over the zoomable
        // image in the same FrameLayout, and the loader is given both views.
        dialogScrollContent.addView(imageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiFactory.dp(480.0f)));
        ZoomImageView imageView = new ZoomImageView(activity);
        imageView.setContentDescription(activity.localize("Sargydyň çeki", "Чек заказа"));
        imageContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView statusView = uiFactory.coloredText(activity.localize("Çek açylýar…", "Открываем чек…"), 14.0f, ViewFactory.colorTextSecondary);
        statusView.setGravity(Gravity.CENTER);
        imageContainer.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout shareRow = uiFactory.horizontalRow();
        dialogScrollContent.addView(shareRow, uiFactory.marginParams(7, 7));
        // renderToken is incremented before use. Its new value and the current pendingScroll are
        // handed to the loader along with the views and the share row it may fill.
        int buttonId = ++activity.renderToken;
        int currentToken = activity.pendingScroll;
        BitmapLoaderTask imageLoader = new BitmapLoaderTask(viewModel, exportedFile, currentToken, activity, buttonId, statusView, imageView, uiFactory, shareRow);
        // Decoding runs on the app state's executor, so the dialog returns before the image is
        // ready.
        viewModel.executor.execute(imageLoader);
        dialogScrollContent.addView(uiFactory.button(activity.localize("Paýlaşmak", "Поделиться"), View.generateViewId(), false, new ContactClickListener(activity, 4)));
        dialogScrollContent.addView(uiFactory.button(activity.localize("Başga programmada açmak", "Открыть в другом приложении"), View.generateViewId(), false, new ContactClickListener(activity, 5)));
        // Saving is the footer action and the only button here created with the flag set to true.
        // Share and open-elsewhere stay in the scrolling content.
        dialogLayout.addFooterButton(uiFactory.button(activity.localize("Çeki telefonda saklamak", "Сохранить чек на телефоне"), View.generateViewId(), true, new ContactClickListener(activity, 6)));
        return dialogRoot;
    }
}
