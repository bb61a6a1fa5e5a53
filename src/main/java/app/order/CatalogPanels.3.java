/*
 * Turns an error code string into one fixed user-facing sentence, in Russian or Turkmen, through a
 * single static lookup. Callers pass the code and the language flag and get the text back. Nothing
 * is stored between calls, so calls can come in any order. Any code without its own case gets a
 * generic connection message.
 */
package app.order;

/**
 * Holds only a static method, so callers use the class name and never need an instance.
 */
public abstract class CatalogPanels {

  // Maps a server error code to the message shown to the user: Russian when ru is set, Turkmen otherwise.
  public static String getErrorMessage(String code, boolean ru) {
    // A switch on a String matches with equals, so the match is exact and case-sensitive:
    // "rate_limit" does not hit the RATE_LIMIT case and falls to default. A null code throws
    // NullPointerException, because there is no case null. The default branch makes the expression
    // cover every input, so it always yields a string.
    return switch (code) {
      // Several codes share one label and therefore one message. Java rejects the same string
      // appearing in two labels, so each code can map to only one message.
      case "RATE_LIMIT", "TOO_MANY_ORDERS", "TOO_MANY_MESSAGES" -> ru
          ? "Слишком много попыток. Подождите и повторите."
          : "Synanyşyk köp boldy. Biraz garaşyp täzeden synanyşyň.";
      case "CONFIRM_REQUIRED" -> ru
          ? "Проверьте данные и отметьте подтверждение."
          : "Maglumatlary barlap, tassyklama belligini goýuň.";
      case "INVALID_ADDITIONAL_PHONE" -> ru
          ? "Проверьте дополнительные номера. Номера не должны повторяться."
          : "Goşmaça belgileri barlaň. Belgiler gaýtalanmaly däl.";
      // The accepted phone format exists here only as prose. If the allowed prefixes or digit
      // count change, edit both language strings together so they stay consistent.
      case "INVALID_PHONE" -> ru
          ? "Введите 8 цифр после +993, начиная с 61–65 или 71–72."
          : "+993-den soň 61–65 ýa-da 71–72 bilen başlaýan 8 san giriziň.";
      case "INVALID_FIXED_PHONE" -> ru
          ? "Номер абонента должен соответствовать коду района."
          : "Abonent belgisi etrap koduna gabat gelmeli.";
      case "INVALID_LOCATION" -> ru ? "Выберите регион и район." : "Welaýaty we etraby saýlaň.";
      // Covers two account shapes in one message: a 10-digit number for satellite and a dalem-
      // login for IPTV.
      case "INVALID_ALEM_ACCOUNT" -> ru
          ? "Для спутникового ТВ нужны 10 цифр, для IPTV — логин с dalem-."
          : "Sputnik üçin 10 san, IPTV üçin dalem- bilen başlaýan hasap giriziň.";
      // Differs from the other payment errors in that the user is asked to confirm again, not to
      // contact support.
      case "PRICE_CHANGED" -> ru
          ? "Цена изменилась. Проверьте новую цену и подтвердите ещё раз."
          : "Baha täzelendi. Täze bahany barlap, ýene tassyklaň.";
      // The amount range and the two-decimal limit are written into the text. Keep them in step
      // with whatever bounds the server applies.
      case "INVALID_AMOUNT" -> ru
          ? "Введите сумму от 0,01 до 100 000, не больше двух знаков после запятой."
          : "0-dan uly, 100 000-den uly bolmadyk möçberi giriziň. Iň köp 2 onluk san.";
      case "TX_PAYMENT_MISMATCH" -> ru
          ? "Не совпадают сеть, адрес или сумма. Напишите в поддержку с TxID."
          : "Tor, salgy ýa-da möçber gabat gelenok. TxID bilen goldawa ýazyň.";
      case "INVALID_TXID" -> ru
          ? "Введите полный корректный TxID."
          : "TxID-ni doly we dogry giriziň.";
      case "TOO_LARGE" -> ru
          ? "Файл или сообщение превышает допустимый размер."
          : "Faýl ýa-da habar rugsat edilen möçberden uly.";
      case "INVALID_PLAYER_ID" -> ru
          ? "Игрок не найден. Проверьте ID."
          : "Oýunçy tapylmady. ID-ni barlaň.";
      case "INVALID_DETAILS" -> ru
          ? "Проверьте данные получателя. Player ID: 5–20 цифр."
          : "Alyjynyň maglumatlaryny barlaň. Player ID 5–20 san bolmaly.";
      // Warns the user not to send money again. TX_PAYMENT_MISMATCH and TX_OUTSIDE_WINDOW instead
      // send the user to support, so keep these cases separate.
      case "CHAIN_UNAVAILABLE" -> ru
          ? "Сеть не ответила. Повторите проверку позже. Не отправляйте деньги снова."
          : "Toruň jogaby gelmedi. Biraz soň täzeläň. Gaýtadan pul ibermäň.";
      case "TX_OUTSIDE_WINDOW" -> ru
          ? "Перевод вне срока счёта. Напишите в поддержку."
          : "Geçirim hasabyň wagtyna gabat gelenok. Goldawa ýazyň.";
      case "SIGN_IN_REQUIRED" -> ru
          ? "Войдите в аккаунт, чтобы продолжить."
          : "Dowam etmek üçin hasabyňyza giriň.";
      case "INVALID_CODE" -> ru
          ? "Код неверный или истёк. Введите 6 цифр из письма."
          : "Kod nädogry ýa-da wagty gutardy. Poçta gelen 6 sanly kody giriziň.";
      case "INVALID_EMAIL" -> ru
          ? "Введите корректный адрес электронной почты."
          : "Dogry elektron poçta salgysyny giriziň.";
      case "INVALID_RECEIPT" -> ru
          ? "Не удалось открыть чек. Обратитесь в поддержку."
          : "Çeki açyp bolmady. Goldawa ýüz tutuň.";
      case "INVALID_PLAYER" -> ru
          ? "Проверьте Player ID и дождитесь имени игрока."
          : "Player ID-ni barlaň we oýundaky adyň tapylmagyna garaşyň.";
      case "EMAIL_NOT_CONFIGURED" -> ru
          ? "Вход по почте временно недоступен. Обратитесь в поддержку."
          : "Poçta arkaly giriş wagtlaýyn elýeterli däl. Goldawa ýüz tutuň.";
      // ORDER_NOT_FOUND and NOT_FOUND give the same answer. The message also covers an order that
      // belongs to another account, so it does not reveal which case applied.
      case "ORDER_NOT_FOUND", "NOT_FOUND" -> ru
          ? "Заказ не найден или недоступен этому аккаунту."
          : "Sargyt tapylmady ýa-da bu hasaba degişli däl.";
      // These three codes all tell the user to wait and resend, including when a quota is reached.
      case "UPLOAD_IN_PROGRESS", "UPLOAD_BUSY", "MEDIA_QUOTA_REACHED" -> ru
          ? "Подождите немного и отправьте снова."
          : "Biraz garaşyp, täzeden iberiň.";
      case "UPLOAD_RESELECT_REQUIRED" -> ru
          ? "Уберите файл и выберите его заново."
          : "Faýly aýryp, täzeden saýlaň.";
      case "MEDIA_TYPE_UNSUPPORTED" -> ru
          ? "Выберите фото JPEG, PNG, WEBP или видео MP4, WEBM, MOV."
          : "JPEG, PNG, WEBP surat ýa-da MP4, WEBM, MOV wideo saýlaň.";
      // The 8 MB photo and 20 MB video limits exist here only as text. Change both strings if the
      // limits move.
      case "MEDIA_TOO_LARGE" -> ru ? "Фото — до 8 МБ, видео — до 20 МБ." : "Surat iň köp 8 MB, wideo 20 MB bolmaly.";
      case "MEDIA_UPLOAD_FAILED", "MEDIA_UNAVAILABLE", "MEDIA_NOT_FOUND" -> ru
          ? "Не удалось открыть или отправить файл. Повторите попытку."
          : "Faýl açylmady ýa-da iberilmedi. Täzeden synanyşyň.";
      case "INVALID_CONTACT" -> ru
          ? "Укажите корректный контактный номер телефона."
          : "Habarlaşmak üçin dogry telefon belgisini giriziň.";
      case "INVALID_MESSAGE" -> ru
          ? "Введите сообщение длиной от 1 до 2000 символов."
          : "1-den 2000-e çenli nyşanly habar ýazyň.";
      // States the 0,10 manat minimum for 0804 top-ups, written with a decimal comma in both
      // languages.
      case "TMCELL_MINIMUM_AMOUNT" -> ru
          ? "Минимальная сумма для 0804 — 0,10 маната."
          : "0804 üçin iň az möçber 0,10 manat.";
      case "USDT_NOT_ENABLED" -> ru ? "Оплата USDT временно отключена." : "USDT tölegi wagtlaýyn ýapyk.";
      // The USDT minimum uses a comma in the Russian text and a point in the Turkmen text.
      case "INVALID_PAYMENT_PRICE" -> ru
          ? "Минимальная оплата — 0,10 USDT. Проверьте цену."
          : "Tölegiň iň az möçberi 0.10 USDT. Bahany barlaň.";
      case "INVALID_TOPUP_METHOD" -> ru
          ? "Выберите терминал или 0804."
          : "Terminal ýa-da 0804 saýlaň.";
      case "CHECK_TOO_SOON" -> ru
          ? "Подождите. Сервер продолжает проверку."
          : "Biraz garaşyň. Serwer barlagy dowam etdirýär.";
      case "RECEIPT_NOT_FOUND" -> ru
          ? "Чек ещё не добавлен. Обновите заказ немного позже."
          : "Çek entek goşulmady. Sargydy biraz soň täzeläň.";
      case "SESSION_STORAGE_UNAVAILABLE" -> ru
          ? "Не удалось сохранить вход. Перезапустите приложение и повторите."
          : "Girişi telefonda saklap bolmady. Programmany täzeden açyp synanyşyň.";
      // CHOOSE_PRODUCT and INVALID_PRODUCT both steer the user back to picking a PUBG product or
      // refreshing the catalog.
      case "CHOOSE_PRODUCT", "INVALID_PRODUCT" -> ru
          ? "Выберите товар PUBG или обновите каталог."
          : "PUBG önümini saýlaň ýa-da katalogy täzeläň.";
      case "PLAYER_LOOKUP_UNAVAILABLE" -> ru
          ? "Не удалось проверить имя. Попробуйте ещё раз."
          : "Ady barlap bolmady. Täzeden synanyşyň.";
      case "PLAYER_LOOKUP_UNCONFIRMED" -> ru
          ? "Не удалось подтвердить ID. Напишите в поддержку."
          : "ID tassyklanmady. Goldawa ýazyň.";
      case "PLAYER_LOOKUP_LIMIT" -> ru
          ? "Подождите немного и проверьте имя снова."
          : "Biraz garaşyp, ady ýene barlaň.";
      case "EMAIL_UNAVAILABLE" -> ru
          ? "Не удалось отправить письмо. Повторите позже."
          : "Hat iberilmedi. Biraz soň gaýtadan synanyşyň.";
      case "TX_ALREADY_USED" -> ru
          ? "Этот перевод уже использован."
          : "Bu geçirim eýýäm ulanyldy.";
      // Catches every code not listed above, including the empty string and any new code the
      // server starts sending. Such codes reach the user as a connectivity problem until a
      // matching case is added.
      default -> ru
          ? "Не удалось подключиться. Проверьте интернет и повторите."
          : "Baglanyşyk başa barmady. Interneti barlap, täzeden synanyşyň.";
    };
  }
}
