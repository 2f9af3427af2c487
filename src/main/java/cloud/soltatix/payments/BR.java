/*
 * Defines the integer ids that data binding uses for bindable property names in this module,
 * numbered from 0 to 82 with one id per name. The names run in alphabetical order after _all, so
 * each name's position in the list is its value. DataBinderMapperImpl keeps the reverse table in
 * InnerBrLookup and turns any of these ids back into its name. The two listings have to agree
 * entry for entry, or convertBrIdToString will report the wrong name for an id.
 */
package cloud.soltatix.payments;

public class BR {
  /**
   * Id 0 is the data binding id that stands for every property at once, so a change sent with it
   * refreshes all bindings rather than one.
   */
  public static final int _all = 0;

  /**
   * Each id below must match the string stored under the same key in
   * DataBinderMapperImpl.InnerBrLookup, for example 1 maps to "address" there.
   */
  public static final int address = 1;

  public static final int amountInCents = 2;

  public static final int amountResource = 3;

  public static final int amountString = 4;

  public static final int buttonId = 5;

  public static final int canPrintReceipt = 6;

  public static final int canSendReceipt = 7;

  public static final int cardPresentationMode = 8;

  public static final int cell = 9;

  public static final int colorForItems = 10;

  public static final int connectionError = 11;

  public static final int connectionType = 12;

  public static final int currency = 13;

  public static final int delegate = 14;

  public static final int destination = 15;

  public static final int displayAmount = 16;

  public static final int error = 17;

  public static final int errorDescriptionVisible = 18;

  public static final int errorDetails = 19;

  public static final int fromError = 20;

  /**
   * Ids are dense with no gaps, so the value of each constant equals its index in the list, and 21
   * is the twenty-second name.
   */
  public static final int hasPrinter = 21;

  public static final int html = 22;

  public static final int isAbortable = 23;

  public static final int isAllocated = 24;

  public static final int isBluetooth = 25;

  public static final int isBusy = 26;

  public static final int isCompleted = 27;

  public static final int isLeftNavIconVisible = 28;

  public static final int isPaired = 29;

  public static final int isPrinting = 30;

  public static final int isRefund = 31;

  public static final int isRefundLayout = 32;

  public static final int isResultButtonEnabled = 33;

  public static final int isResultButtonVisible = 34;

  public static final int isRightNavIconVisible = 35;

  public static final int isTablet = 36;

  public static final int isTitleVisible = 37;

  public static final int isUnknown = 38;

  public static final int isValidInput = 39;

  public static final int manufacturer = 40;

  public static final int minAmountError = 41;

  public static final int model = 42;

  /**
   * Id 43 is returned as "name" by convertBrIdToString, which is one worked case of the lookup in
   * the other direction.
   */
  public static final int name = 43;

  public static final int navIcon = 44;

  public static final int navIconResId = 45;

  public static final int onSelected = 46;

  public static final int paymentType = 47;

  public static final int printError = 48;

  public static final int progress = 49;

  public static final int promptRemoveCard = 50;

  public static final int receiptError = 51;

  public static final int receiptInfo = 52;

  public static final int receiptViewModel = 53;

  public static final int receiptViewable = 54;

  public static final int result = 55;

  public static final int resultButtonResId = 56;

  public static final int selected = 57;

  public static final int selectedState = 58;

  public static final int serialNumber = 59;

  public static final int shortDestination = 60;

  public static final int shouldShowAssuranceNote = 61;

  public static final int shouldShowCancelFailed = 62;

  public static final int shouldShowRetry = 63;

  public static final int showTip = 64;

  public static final int showingLink = 65;

  public static final int state = 66;

  /**
   * Names that share a prefix, such as state and stateMessage, still get separate ids, so bindings
   * to them are refreshed one at a time.
   */
  public static final int stateMessage = 67;

  public static final int status = 68;

  public static final int success = 69;

  public static final int terminal = 70;

  public static final int terminalViewModel = 71;

  public static final int tipInCents = 72;

  public static final int title = 73;

  public static final int titleResId = 74;

  public static final int titleResource = 75;

  public static final int totalInCents = 76;

  public static final int transactionError = 77;

  public static final int transactionViewModel = 78;

  public static final int type = 79;

  public static final int userDescription = 80;

  public static final int viewModel = 81;

  /**
   * This is the highest id, 82, which is why InnerBrLookup sizes its table for 83 entries (0
   * through 82).
   */
  public static final int waitingForInsertOrSwipe = 82;
}
