/*
 * Links this module's layouts and bindable property ids to data binding objects, and passes on to
 * two other mappers through collectDependencies. The layout table is empty, so both getDataBinder
 * overloads return null for every layout id and getLayoutId returns 0 for every tag. This means
 * any binding the caller gets must come from the dependency mappers. convertBrIdToString reads the
 * id-to-name table in InnerBrLookup, which mirrors the constants in BR. The nested holder classes
 * fill their tables in static initializers, so the tables are built the first time they are used.
 */
package cloud.soltatix.payments;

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
     * This array is created empty and nothing in this class adds to it. Its get returns 0 for any
     * missing key, so localizedLayoutId is always 0 here.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A layout that is mapped here must come with a tag on its root view. Because the lookup
        // is always 0, this check never throws and the switch below falls through to default.
        if (localizedLayoutId > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so the tag check below can
        // never go out of bounds.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only the first view's tag is checked, since it stands in for the whole group of root
        // views.
        if (localizedLayoutId > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // The assignment inside the condition saves a second map lookup. A null tag or an unknown
        // tag returns 0, and because the map is empty, every tag ends up at 0.
        if (tag != null && (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) != null) {
            return tmpVal.intValue();
        }
        return 0;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a key that is missing. For example, 22 yields "html",
        // while 83 or -1 yields null, and that null is passed straight to the caller.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 2 matches the two mappers added below. The caller searches these
        // mappers for the layouts and ids that this class does not handle itself.
        List<DataBinderMapper> mappers = new ArrayList<>(2);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mappers.add(new com.melvavik.payments.sdk.DataBinderMapperImpl());
        return mappers;
    }

    private static class InnerBrLookup {
        /**
         * A capacity of 83 fits keys 0 through 82, which is exactly the range filled in the static
         * block.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(83);

        private InnerBrLookup() {
        }

        static {
            // Each entry repeats one BR constant with its value as the key and its field name as
            // the string, so the two files must change together.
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
         * This map is created empty and nothing adds to it, which is why getLayoutId can only
         * return 0.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<>(0);

        private InnerLayoutIdLookup() {
        }
    }
}
