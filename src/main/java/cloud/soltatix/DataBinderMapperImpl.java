/*
 * Resolves data binding objects for this module's layouts and converts between BR property ids and
 * their names. Both layout tables start empty, so the getDataBinder methods always return null and
 * getLayoutId always returns 0. Bindings therefore come from the two mappers that
 * collectDependencies lists, which the data binding library can also consult. convertBrIdToString
 * reads a table that mirrors the constants in BR.
 */
package cloud.soltatix;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout id to a local case number for the switches below. It starts empty and nothing in
   * this class adds to it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so 0 means this mapper does not handle the
    // layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // Once a layout is recognised, its root view must carry a tag for the switch to pick a
      // binding. A missing tag is an error, not a null result.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException(
            "view must have a tag");
      } else {
        switch (localizedLayoutId) {
        }
      }
    }
    // Null tells the caller that this mapper has no binding for the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null for a null or empty array before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // For a layout with several root views, only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException(
            "view must have a tag");
      } else {
        switch (localizedLayoutId) {
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets the same answer, 0, as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag gives 0, the same "not handled" value the layout lookup uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // For example, 2 returns "amountInCents". An id outside 0 to 82 finds no entry, and
    // SparseArray.get returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 fits exactly the two mappers added here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cloud.soltatix.payments.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Each put here must pair the same number and name as the matching constant in BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(83);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "address");
      sKeys.put(2, "amountInCents");
      sKeys.put(3, "amountResource");
      sKeys.put(4, "amountString");
      sKeys.put(5, "buttonId");
      sKeys.put(6, "canPrintReceipt");
      sKeys.put(7, "canSendReceipt");
      sKeys.put(8, "cardPresentationMode");
      sKeys.put(9, "cell");
      sKeys.put(10, "colorForItems");
      sKeys.put(11, "connectionError");
      sKeys.put(12, "connectionType");
      sKeys.put(13, "currency");
      sKeys.put(14, "delegate");
      sKeys.put(15, "destination");
      sKeys.put(16, "displayAmount");
      sKeys.put(17, "error");
      sKeys.put(18, "errorDescriptionVisible");
      sKeys.put(19, "errorDetails");
      sKeys.put(20, "fromError");
      sKeys.put(21, "hasPrinter");
      sKeys.put(22, "html");
      sKeys.put(23, "isAbortable");
      sKeys.put(24, "isAllocated");
      sKeys.put(25, "isBluetooth");
      sKeys.put(26, "isBusy");
      sKeys.put(27, "isCompleted");
      sKeys.put(28, "isLeftNavIconVisible");
      sKeys.put(29, "isPaired");
      sKeys.put(30, "isPrinting");
      sKeys.put(31, "isRefund");
      sKeys.put(32, "isRefundLayout");
      sKeys.put(33, "isResultButtonEnabled");
      sKeys.put(34, "isResultButtonVisible");
      sKeys.put(35, "isRightNavIconVisible");
      sKeys.put(36, "isTablet");
      sKeys.put(37, "isTitleVisible");
      sKeys.put(38, "isUnknown");
      sKeys.put(39, "isValidInput");
      sKeys.put(40, "manufacturer");
      sKeys.put(41, "minAmountError");
      sKeys.put(42, "model");
      sKeys.put(43, "name");
      sKeys.put(44, "navIcon");
      sKeys.put(45, "navIconResId");
      sKeys.put(46, "onSelected");
      sKeys.put(47, "paymentType");
      sKeys.put(48, "printError");
      sKeys.put(49, "progress");
      sKeys.put(50, "promptRemoveCard");
      sKeys.put(51, "receiptError");
      sKeys.put(52, "receiptInfo");
      sKeys.put(53, "receiptViewModel");
      sKeys.put(54, "receiptViewable");
      sKeys.put(55, "result");
      sKeys.put(56, "resultButtonResId");
      sKeys.put(57, "selected");
      sKeys.put(58, "selectedState");
      sKeys.put(59, "serialNumber");
      sKeys.put(60, "shortDestination");
      sKeys.put(61, "shouldShowAssuranceNote");
      sKeys.put(62, "shouldShowCancelFailed");
      sKeys.put(63, "shouldShowRetry");
      sKeys.put(64, "showTip");
      sKeys.put(65, "showingLink");
      sKeys.put(66, "state");
      sKeys.put(67, "stateMessage");
      sKeys.put(68, "status");
      sKeys.put(69, "success");
      sKeys.put(70, "terminal");
      sKeys.put(71, "terminalViewModel");
      sKeys.put(72, "tipInCents");
      sKeys.put(73, "title");
      sKeys.put(74, "titleResId");
      sKeys.put(75, "titleResource");
      sKeys.put(76, "totalInCents");
      sKeys.put(77, "transactionError");
      sKeys.put(78, "transactionViewModel");
      sKeys.put(79, "type");
      sKeys.put(80, "userDescription");
      sKeys.put(81, "viewModel");
      sKeys.put(82, "waitingForInsertOrSwipe");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Maps a tag to a layout id. It is created empty, so every lookup in getLayoutId falls back to
     * 0.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
