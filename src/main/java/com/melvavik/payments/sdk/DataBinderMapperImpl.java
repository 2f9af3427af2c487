/*
 * Resolves Android data-binding requests for this module's layouts: it turns a layout resource id
 * plus an inflated root view into the matching binding object, turns a root view's tag string back
 * into a layout resource id, and turns a bindable-property number into its name. getDataBinder
 * maps the resource id through INTERNAL_LAYOUT_ID_LOOKUP to a dense constant from 1 to 45,
 * switches on it, and compares the view's tag against the folder variants that layout has to pick
 * the binding class. getLayoutId and convertBrIdToString read two nested static tables that fill
 * themselves on first access. All tables are static, filled once in static blocks, and the methods
 * shown only read them afterwards.
 */
package com.melvavik.payments.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.databinding.FragmentBluetoothTroubleshootingBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentBluetoothTroubleshootingBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentEmvAppSelectionBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentErrorBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentErrorSnackbarBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentHtmlReceiptBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentLoginBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentLoginBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentLoginBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentLoginBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentPrintBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentPrintErrorBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentReceiptBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentReceiptBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentReceiptBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentReceiptControlsBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentReceiptProgressBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundCompleteBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundCompleteBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundErrorBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentRefundErrorBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentSplashBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalConnectBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalConnectedBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalConnectedBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalInfoBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalInfoBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalOnInfoBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalOnInfoBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalSearchBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalSearchBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalSelectionBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalSelectionBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalTipBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalTipBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalUpdateBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTerminalUpdateBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTipsBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTipsBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTipsCustomAmountBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionErrorBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionErrorBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionErrorBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionProcessingBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionProcessingBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionRetryAuthBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionRetryAuthBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionSignatureBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionSignatureBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionSignatureBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionUnableToCancelBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionWarningBindingImpl;
import com.melvavik.payments.sdk.databinding.FragmentTransactionWarningBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.ItemEmvBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemReceiptBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemReceiptCompositeInputBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemReceiptInputBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemTerminalBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemTerminalSelectionCardBindingImpl;
import com.melvavik.payments.sdk.databinding.ItemTroubleshootingCardBindingImpl;
import com.melvavik.payments.sdk.databinding.LayoutEnterAmountBindingHdpiImpl;
import com.melvavik.payments.sdk.databinding.LayoutEnterAmountBindingMdpiImpl;
import com.melvavik.payments.sdk.databinding.LayoutNavigationBarBindingImpl;
import com.melvavik.payments.sdk.databinding.LayoutReceiptContainerBindingImpl;
import com.melvavik.payments.sdk.databinding.LayoutTerminalListBindingImpl;
import com.melvavik.payments.sdk.databinding.LayoutTerminalListBindingSw600dpImpl;
import com.melvavik.payments.sdk.databinding.LayoutTipButtonBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method overrides the androidx DataBinderMapper contract. In this class, null or 0
 * is the answer for layout ids and tags it does not list, while exceptions are kept for listed
 * layouts whose root view has no tag or an unlisted tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout numbers run from 1 to 45 without gaps, and 0 is never used. SparseIntArray.get
   * returns 0 for an absent key, and getDataBinder relies on that to recognise layouts it does not
   * own. A new layout needs the next number, a put in the static block below and a case in the
   * switch of getDataBinder.
   */
  private static final int LAYOUT_FRAGMENTBLUETOOTHTROUBLESHOOTING = 1;

  private static final int LAYOUT_FRAGMENTEMVAPPSELECTION = 2;

  private static final int LAYOUT_FRAGMENTERROR = 3;

  private static final int LAYOUT_FRAGMENTERRORSNACKBAR = 4;

  private static final int LAYOUT_FRAGMENTHTMLRECEIPT = 5;

  private static final int LAYOUT_FRAGMENTLOGIN = 6;

  private static final int LAYOUT_FRAGMENTPRINT = 7;

  private static final int LAYOUT_FRAGMENTPRINTERROR = 8;

  private static final int LAYOUT_FRAGMENTRECEIPT = 9;

  private static final int LAYOUT_FRAGMENTRECEIPTCONTROLS = 10;

  private static final int LAYOUT_FRAGMENTRECEIPTPROGRESS = 11;

  private static final int LAYOUT_FRAGMENTREFUND = 12;

  private static final int LAYOUT_FRAGMENTREFUNDCOMPLETE = 13;

  private static final int LAYOUT_FRAGMENTREFUNDERROR = 14;

  private static final int LAYOUT_FRAGMENTSPLASH = 15;

  private static final int LAYOUT_FRAGMENTTERMINALCONNECT = 16;

  private static final int LAYOUT_FRAGMENTTERMINALCONNECTED = 17;

  private static final int LAYOUT_FRAGMENTTERMINALINFO = 18;

  private static final int LAYOUT_FRAGMENTTERMINALONINFO = 19;

  private static final int LAYOUT_FRAGMENTTERMINALSEARCH = 20;

  private static final int LAYOUT_FRAGMENTTERMINALSELECTION = 21;

  private static final int LAYOUT_FRAGMENTTERMINALTIP = 22;

  private static final int LAYOUT_FRAGMENTTERMINALUPDATE = 23;

  private static final int LAYOUT_FRAGMENTTIPS = 24;

  private static final int LAYOUT_FRAGMENTTIPSCUSTOMAMOUNT = 25;

  private static final int LAYOUT_FRAGMENTTRANSACTION = 26;

  private static final int LAYOUT_FRAGMENTTRANSACTIONCOMPLETE = 27;

  private static final int LAYOUT_FRAGMENTTRANSACTIONERROR = 28;

  private static final int LAYOUT_FRAGMENTTRANSACTIONPROCESSING = 29;

  private static final int LAYOUT_FRAGMENTTRANSACTIONRETRYAUTH = 30;

  private static final int LAYOUT_FRAGMENTTRANSACTIONSIGNATURE = 31;

  private static final int LAYOUT_FRAGMENTTRANSACTIONUNABLETOCANCEL = 32;

  private static final int LAYOUT_FRAGMENTTRANSACTIONWARNING = 33;

  /**
   * The seven item_ layouts take 34 to 40, each with a single folder variant.
   */
  private static final int LAYOUT_ITEMEMV = 34;

  private static final int LAYOUT_ITEMRECEIPT = 35;

  private static final int LAYOUT_ITEMRECEIPTCOMPOSITEINPUT = 36;

  private static final int LAYOUT_ITEMRECEIPTINPUT = 37;

  private static final int LAYOUT_ITEMTERMINAL = 38;

  private static final int LAYOUT_ITEMTERMINALSELECTIONCARD = 39;

  private static final int LAYOUT_ITEMTROUBLESHOOTINGCARD = 40;

  /**
   * The layout_ files take 41 to 45, the last block of numbers.
   */
  private static final int LAYOUT_LAYOUTENTERAMOUNT = 41;

  private static final int LAYOUT_LAYOUTNAVIGATIONBAR = 42;

  private static final int LAYOUT_LAYOUTRECEIPTCONTAINER = 43;

  private static final int LAYOUT_LAYOUTTERMINALLIST = 44;

  private static final int LAYOUT_LAYOUTTIPBUTTON = 45;

  /**
   * Translates real R.layout resource ids, which are large and scattered, into the dense constants
   * above so that getDataBinder can switch on a small int. The initial capacity of 45 equals the
   * number of puts below, so the array is sized once and never has to grow.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(45);

  static {
    // Runs once when the class is initialised, so the table is full before any getDataBinder call
    // can read it. Each layout name appears once, so no put overwrites another. If two layouts
    // ever shared a constant, getDataBinder would build the wrong binding class for one of them.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bluetooth_troubleshooting, LAYOUT_FRAGMENTBLUETOOTHTROUBLESHOOTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emv_app_selection, LAYOUT_FRAGMENTEMVAPPSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_error, LAYOUT_FRAGMENTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_error_snackbar, LAYOUT_FRAGMENTERRORSNACKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_html_receipt, LAYOUT_FRAGMENTHTMLRECEIPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_print, LAYOUT_FRAGMENTPRINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_print_error, LAYOUT_FRAGMENTPRINTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_receipt, LAYOUT_FRAGMENTRECEIPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_receipt_controls, LAYOUT_FRAGMENTRECEIPTCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_receipt_progress, LAYOUT_FRAGMENTRECEIPTPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_refund, LAYOUT_FRAGMENTREFUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_refund_complete, LAYOUT_FRAGMENTREFUNDCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_refund_error, LAYOUT_FRAGMENTREFUNDERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_splash, LAYOUT_FRAGMENTSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_connect, LAYOUT_FRAGMENTTERMINALCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_connected, LAYOUT_FRAGMENTTERMINALCONNECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_info, LAYOUT_FRAGMENTTERMINALINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_on_info, LAYOUT_FRAGMENTTERMINALONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_search, LAYOUT_FRAGMENTTERMINALSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_selection, LAYOUT_FRAGMENTTERMINALSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_tip, LAYOUT_FRAGMENTTERMINALTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_terminal_update, LAYOUT_FRAGMENTTERMINALUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tips, LAYOUT_FRAGMENTTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tips_custom_amount, LAYOUT_FRAGMENTTIPSCUSTOMAMOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction, LAYOUT_FRAGMENTTRANSACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_complete, LAYOUT_FRAGMENTTRANSACTIONCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_error, LAYOUT_FRAGMENTTRANSACTIONERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_processing, LAYOUT_FRAGMENTTRANSACTIONPROCESSING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_retry_auth, LAYOUT_FRAGMENTTRANSACTIONRETRYAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_signature, LAYOUT_FRAGMENTTRANSACTIONSIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_unable_to_cancel, LAYOUT_FRAGMENTTRANSACTIONUNABLETOCANCEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transaction_warning, LAYOUT_FRAGMENTTRANSACTIONWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_emv, LAYOUT_ITEMEMV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_receipt, LAYOUT_ITEMRECEIPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_receipt_composite_input, LAYOUT_ITEMRECEIPTCOMPOSITEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_receipt_input, LAYOUT_ITEMRECEIPTINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_terminal, LAYOUT_ITEMTERMINAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_terminal_selection_card, LAYOUT_ITEMTERMINALSELECTIONCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_troubleshooting_card, LAYOUT_ITEMTROUBLESHOOTINGCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_enter_amount, LAYOUT_LAYOUTENTERAMOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_navigation_bar, LAYOUT_LAYOUTNAVIGATIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_receipt_container, LAYOUT_LAYOUTRECEIPTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_terminal_list, LAYOUT_LAYOUTTERMINALLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_tip_button, LAYOUT_LAYOUTTIPBUTTON);
  }

  /**
   * Builds the binding for one inflated root view. The resource id picks the layout, and the
   * root's tag picks the folder variant, because one layout name can come from the default, mdpi,
   * hdpi or sw600dp folder, and each listed variant has its own binding class. There are four
   * outcomes: a binding for a listed layout with a known tag, null for an unlisted layout,
   * RuntimeException for a tagless root, and IllegalArgumentException for an unknown tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that is not in the table yields 0 and falls straight to the null return at the end.
    // For example, R.layout.fragment_splash yields 15, which reaches the splash case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong to this mapper, so roots of
      // unlisted layouts are never checked for a tag here.
      final Object tag = view.getTag();
      // Without a tag, a listed layout's folder variants cannot be told apart, so the method stops
      // with a RuntimeException instead of choosing a binding class at random.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against the exact strings for that layout's folders. Those
      // strings are distinct, so the order of the checks inside a case never changes which class
      // is built. A tag that matches none of them reaches an IllegalArgumentException naming the
      // layout and the tag received.
      switch(localizedLayoutId) {
        // Constant 1 accepts two folders. "layout-sw600dp/fragment_bluetooth_troubleshooting_0"
        // builds the Sw600dp class, the default-folder tag builds the plain one, and an hdpi or
        // mdpi tag throws.
        case  LAYOUT_FRAGMENTBLUETOOTHTROUBLESHOOTING: {
          // The string literal is the receiver of equals, so a tag that is not a String simply
          // fails to match and ends in the exception instead of causing a cast error.
          if ("layout/fragment_bluetooth_troubleshooting_0".equals(tag)) {
            return new FragmentBluetoothTroubleshootingBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_bluetooth_troubleshooting_0".equals(tag)) {
            return new FragmentBluetoothTroubleshootingBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bluetooth_troubleshooting is invalid. Received: " + tag);
        }
        // Only the default-folder tag is accepted, so this layout only ever yields
        // FragmentEmvAppSelectionBindingImpl.
        case  LAYOUT_FRAGMENTEMVAPPSELECTION: {
          if ("layout/fragment_emv_app_selection_0".equals(tag)) {
            return new FragmentEmvAppSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_emv_app_selection is invalid. Received: " + tag);
        }
        // The only accepted tag is the mdpi one. It builds FragmentErrorBindingImpl, and any other
        // tag, including "layout/fragment_error_0", ends in the exception.
        case  LAYOUT_FRAGMENTERROR: {
          if ("layout-mdpi/fragment_error_0".equals(tag)) {
            return new FragmentErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_error is invalid. Received: " + tag);
        }
        // The error snackbar accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTERRORSNACKBAR: {
          if ("layout/fragment_error_snackbar_0".equals(tag)) {
            return new FragmentErrorSnackbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_error_snackbar is invalid. Received: " + tag);
        }
        // The HTML receipt accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTHTMLRECEIPT: {
          if ("layout/fragment_html_receipt_0".equals(tag)) {
            return new FragmentHtmlReceiptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_html_receipt is invalid. Received: " + tag);
        }
        // Login has four variants, the most of any layout together with transaction_complete. For
        // example, a root inflated from layout-hdpi carries "layout-hdpi/fragment_login_0" and
        // gets FragmentLoginBindingHdpiImpl, and a sw600dp tag gets the Sw600dp class.
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          if ("layout-mdpi/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingMdpiImpl(component, view);
          }
          if ("layout-hdpi/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingHdpiImpl(component, view);
          }
          if ("layout-sw600dp/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        // Print accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTPRINT: {
          if ("layout/fragment_print_0".equals(tag)) {
            return new FragmentPrintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_print is invalid. Received: " + tag);
        }
        // Print error accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTPRINTERROR: {
          if ("layout/fragment_print_error_0".equals(tag)) {
            return new FragmentPrintErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_print_error is invalid. Received: " + tag);
        }
        // Receipt lists only mdpi, sw600dp and hdpi tags and has no default-folder form, so a tag
        // of "layout/fragment_receipt_0" ends in the exception.
        case  LAYOUT_FRAGMENTRECEIPT: {
          if ("layout-mdpi/fragment_receipt_0".equals(tag)) {
            return new FragmentReceiptBindingMdpiImpl(component, view);
          }
          if ("layout-sw600dp/fragment_receipt_0".equals(tag)) {
            return new FragmentReceiptBindingSw600dpImpl(component, view);
          }
          if ("layout-hdpi/fragment_receipt_0".equals(tag)) {
            return new FragmentReceiptBindingHdpiImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_receipt is invalid. Received: " + tag);
        }
        // Receipt controls accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTRECEIPTCONTROLS: {
          if ("layout/fragment_receipt_controls_0".equals(tag)) {
            return new FragmentReceiptControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_receipt_controls is invalid. Received: " + tag);
        }
        // Receipt progress accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTRECEIPTPROGRESS: {
          if ("layout/fragment_receipt_progress_0".equals(tag)) {
            return new FragmentReceiptProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_receipt_progress is invalid. Received: " + tag);
        }
        // Refund has a sw600dp and a default variant, and each builds its own class. The sw600dp
        // check comes first, but because the strings differ this does not affect the result.
        case  LAYOUT_FRAGMENTREFUND: {
          if ("layout-sw600dp/fragment_refund_0".equals(tag)) {
            return new FragmentRefundBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_refund_0".equals(tag)) {
            return new FragmentRefundBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_refund is invalid. Received: " + tag);
        }
        // Refund complete accepts the default and sw600dp tags, here checked default first.
        case  LAYOUT_FRAGMENTREFUNDCOMPLETE: {
          if ("layout/fragment_refund_complete_0".equals(tag)) {
            return new FragmentRefundCompleteBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_refund_complete_0".equals(tag)) {
            return new FragmentRefundCompleteBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_refund_complete is invalid. Received: " + tag);
        }
        // Refund error accepts the sw600dp and default tags. Any density-folder tag throws.
        case  LAYOUT_FRAGMENTREFUNDERROR: {
          if ("layout-sw600dp/fragment_refund_error_0".equals(tag)) {
            return new FragmentRefundErrorBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_refund_error_0".equals(tag)) {
            return new FragmentRefundErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_refund_error is invalid. Received: " + tag);
        }
        // Splash accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTSPLASH: {
          if ("layout/fragment_splash_0".equals(tag)) {
            return new FragmentSplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_splash is invalid. Received: " + tag);
        }
        // Terminal connect has a single default-folder variant. Unlike its neighbour
        // terminal_connected, it has no sw600dp class.
        case  LAYOUT_FRAGMENTTERMINALCONNECT: {
          if ("layout/fragment_terminal_connect_0".equals(tag)) {
            return new FragmentTerminalConnectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_connect is invalid. Received: " + tag);
        }
        // Terminal connected accepts a sw600dp tag and a default tag, each with its own class.
        case  LAYOUT_FRAGMENTTERMINALCONNECTED: {
          if ("layout-sw600dp/fragment_terminal_connected_0".equals(tag)) {
            return new FragmentTerminalConnectedBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_terminal_connected_0".equals(tag)) {
            return new FragmentTerminalConnectedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_connected is invalid. Received: " + tag);
        }
        // Terminal info accepts the same two folders, sw600dp and default.
        case  LAYOUT_FRAGMENTTERMINALINFO: {
          if ("layout-sw600dp/fragment_terminal_info_0".equals(tag)) {
            return new FragmentTerminalInfoBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_terminal_info_0".equals(tag)) {
            return new FragmentTerminalInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_info is invalid. Received: " + tag);
        }
        // Terminal on-info accepts sw600dp and default tags.
        case  LAYOUT_FRAGMENTTERMINALONINFO: {
          if ("layout-sw600dp/fragment_terminal_on_info_0".equals(tag)) {
            return new FragmentTerminalOnInfoBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_terminal_on_info_0".equals(tag)) {
            return new FragmentTerminalOnInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_on_info is invalid. Received: " + tag);
        }
        // Terminal search accepts default and sw600dp tags.
        case  LAYOUT_FRAGMENTTERMINALSEARCH: {
          if ("layout/fragment_terminal_search_0".equals(tag)) {
            return new FragmentTerminalSearchBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_terminal_search_0".equals(tag)) {
            return new FragmentTerminalSearchBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_search is invalid. Received: " + tag);
        }
        // Terminal selection accepts default and sw600dp tags.
        case  LAYOUT_FRAGMENTTERMINALSELECTION: {
          if ("layout/fragment_terminal_selection_0".equals(tag)) {
            return new FragmentTerminalSelectionBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_terminal_selection_0".equals(tag)) {
            return new FragmentTerminalSelectionBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_selection is invalid. Received: " + tag);
        }
        // Terminal tip accepts default and sw600dp tags.
        case  LAYOUT_FRAGMENTTERMINALTIP: {
          if ("layout/fragment_terminal_tip_0".equals(tag)) {
            return new FragmentTerminalTipBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_terminal_tip_0".equals(tag)) {
            return new FragmentTerminalTipBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_tip is invalid. Received: " + tag);
        }
        // Terminal update accepts default and sw600dp tags.
        case  LAYOUT_FRAGMENTTERMINALUPDATE: {
          if ("layout/fragment_terminal_update_0".equals(tag)) {
            return new FragmentTerminalUpdateBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_terminal_update_0".equals(tag)) {
            return new FragmentTerminalUpdateBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terminal_update is invalid. Received: " + tag);
        }
        // Tips lists only hdpi and mdpi tags. A default-folder or sw600dp tag for fragment_tips
        // throws.
        case  LAYOUT_FRAGMENTTIPS: {
          if ("layout-hdpi/fragment_tips_0".equals(tag)) {
            return new FragmentTipsBindingHdpiImpl(component, view);
          }
          if ("layout-mdpi/fragment_tips_0".equals(tag)) {
            return new FragmentTipsBindingMdpiImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tips is invalid. Received: " + tag);
        }
        // The custom tip amount screen accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTTIPSCUSTOMAMOUNT: {
          if ("layout/fragment_tips_custom_amount_0".equals(tag)) {
            return new FragmentTipsCustomAmountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tips_custom_amount is invalid. Received: " + tag);
        }
        // Transaction accepts default and sw600dp tags.
        case  LAYOUT_FRAGMENTTRANSACTION: {
          if ("layout/fragment_transaction_0".equals(tag)) {
            return new FragmentTransactionBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_transaction_0".equals(tag)) {
            return new FragmentTransactionBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction is invalid. Received: " + tag);
        }
        // Transaction complete has four variants: sw600dp, hdpi, mdpi and default. For example,
        // "layout-mdpi/fragment_transaction_complete_0" reaches the third check and builds the
        // Mdpi class.
        case  LAYOUT_FRAGMENTTRANSACTIONCOMPLETE: {
          if ("layout-sw600dp/fragment_transaction_complete_0".equals(tag)) {
            return new FragmentTransactionCompleteBindingSw600dpImpl(component, view);
          }
          if ("layout-hdpi/fragment_transaction_complete_0".equals(tag)) {
            return new FragmentTransactionCompleteBindingHdpiImpl(component, view);
          }
          if ("layout-mdpi/fragment_transaction_complete_0".equals(tag)) {
            return new FragmentTransactionCompleteBindingMdpiImpl(component, view);
          }
          if ("layout/fragment_transaction_complete_0".equals(tag)) {
            return new FragmentTransactionCompleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_complete is invalid. Received: " + tag);
        }
        // Transaction error lists hdpi, mdpi and sw600dp tags with no default-folder form, so
        // "layout/fragment_transaction_error_0" throws.
        case  LAYOUT_FRAGMENTTRANSACTIONERROR: {
          if ("layout-hdpi/fragment_transaction_error_0".equals(tag)) {
            return new FragmentTransactionErrorBindingHdpiImpl(component, view);
          }
          if ("layout-mdpi/fragment_transaction_error_0".equals(tag)) {
            return new FragmentTransactionErrorBindingMdpiImpl(component, view);
          }
          if ("layout-sw600dp/fragment_transaction_error_0".equals(tag)) {
            return new FragmentTransactionErrorBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_error is invalid. Received: " + tag);
        }
        // Transaction processing accepts sw600dp and default tags.
        case  LAYOUT_FRAGMENTTRANSACTIONPROCESSING: {
          if ("layout-sw600dp/fragment_transaction_processing_0".equals(tag)) {
            return new FragmentTransactionProcessingBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_transaction_processing_0".equals(tag)) {
            return new FragmentTransactionProcessingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_processing is invalid. Received: " + tag);
        }
        // Retry-auth accepts sw600dp and default tags.
        case  LAYOUT_FRAGMENTTRANSACTIONRETRYAUTH: {
          if ("layout-sw600dp/fragment_transaction_retry_auth_0".equals(tag)) {
            return new FragmentTransactionRetryAuthBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_transaction_retry_auth_0".equals(tag)) {
            return new FragmentTransactionRetryAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_retry_auth is invalid. Received: " + tag);
        }
        // Signature lists hdpi, mdpi and sw600dp tags and has no default-folder form.
        case  LAYOUT_FRAGMENTTRANSACTIONSIGNATURE: {
          if ("layout-hdpi/fragment_transaction_signature_0".equals(tag)) {
            return new FragmentTransactionSignatureBindingHdpiImpl(component, view);
          }
          if ("layout-mdpi/fragment_transaction_signature_0".equals(tag)) {
            return new FragmentTransactionSignatureBindingMdpiImpl(component, view);
          }
          if ("layout-sw600dp/fragment_transaction_signature_0".equals(tag)) {
            return new FragmentTransactionSignatureBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_signature is invalid. Received: " + tag);
        }
        // Unable-to-cancel accepts only its default-folder tag.
        case  LAYOUT_FRAGMENTTRANSACTIONUNABLETOCANCEL: {
          if ("layout/fragment_transaction_unable_to_cancel_0".equals(tag)) {
            return new FragmentTransactionUnableToCancelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_unable_to_cancel is invalid. Received: " + tag);
        }
        // Transaction warning accepts sw600dp and default tags.
        case  LAYOUT_FRAGMENTTRANSACTIONWARNING: {
          if ("layout-sw600dp/fragment_transaction_warning_0".equals(tag)) {
            return new FragmentTransactionWarningBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_transaction_warning_0".equals(tag)) {
            return new FragmentTransactionWarningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_warning is invalid. Received: " + tag);
        }
        // Constants 34 to 40 are the item layouts, and each accepts exactly one default-folder
        // tag.
        case  LAYOUT_ITEMEMV: {
          if ("layout/item_emv_0".equals(tag)) {
            return new ItemEmvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_emv is invalid. Received: " + tag);
        }
        // Receipt item accepts only "layout/item_receipt_0".
        case  LAYOUT_ITEMRECEIPT: {
          if ("layout/item_receipt_0".equals(tag)) {
            return new ItemReceiptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_receipt is invalid. Received: " + tag);
        }
        // Composite receipt input accepts only its default-folder tag.
        case  LAYOUT_ITEMRECEIPTCOMPOSITEINPUT: {
          if ("layout/item_receipt_composite_input_0".equals(tag)) {
            return new ItemReceiptCompositeInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_receipt_composite_input is invalid. Received: " + tag);
        }
        // Receipt input accepts only its default-folder tag.
        case  LAYOUT_ITEMRECEIPTINPUT: {
          if ("layout/item_receipt_input_0".equals(tag)) {
            return new ItemReceiptInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_receipt_input is invalid. Received: " + tag);
        }
        // Terminal item accepts only its default-folder tag.
        case  LAYOUT_ITEMTERMINAL: {
          if ("layout/item_terminal_0".equals(tag)) {
            return new ItemTerminalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_terminal is invalid. Received: " + tag);
        }
        // Terminal selection card accepts only its default-folder tag.
        case  LAYOUT_ITEMTERMINALSELECTIONCARD: {
          if ("layout/item_terminal_selection_card_0".equals(tag)) {
            return new ItemTerminalSelectionCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_terminal_selection_card is invalid. Received: " + tag);
        }
        // Troubleshooting card accepts only its default-folder tag, which completes the item
        // block.
        case  LAYOUT_ITEMTROUBLESHOOTINGCARD: {
          if ("layout/item_troubleshooting_card_0".equals(tag)) {
            return new ItemTroubleshootingCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_troubleshooting_card is invalid. Received: " + tag);
        }
        // Enter amount lists hdpi and mdpi tags only, so inflating it from any other folder
        // throws.
        case  LAYOUT_LAYOUTENTERAMOUNT: {
          if ("layout-hdpi/layout_enter_amount_0".equals(tag)) {
            return new LayoutEnterAmountBindingHdpiImpl(component, view);
          }
          if ("layout-mdpi/layout_enter_amount_0".equals(tag)) {
            return new LayoutEnterAmountBindingMdpiImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_enter_amount is invalid. Received: " + tag);
        }
        // The navigation bar's only accepted tag is the mdpi one, and it builds
        // LayoutNavigationBarBindingImpl. A default-folder tag throws.
        case  LAYOUT_LAYOUTNAVIGATIONBAR: {
          if ("layout-mdpi/layout_navigation_bar_0".equals(tag)) {
            return new LayoutNavigationBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_navigation_bar is invalid. Received: " + tag);
        }
        // Receipt container accepts only its default-folder tag.
        case  LAYOUT_LAYOUTRECEIPTCONTAINER: {
          if ("layout/layout_receipt_container_0".equals(tag)) {
            return new LayoutReceiptContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_receipt_container is invalid. Received: " + tag);
        }
        // Terminal list accepts sw600dp and default tags.
        case  LAYOUT_LAYOUTTERMINALLIST: {
          if ("layout-sw600dp/layout_terminal_list_0".equals(tag)) {
            return new LayoutTerminalListBindingSw600dpImpl(component, view);
          }
          if ("layout/layout_terminal_list_0".equals(tag)) {
            return new LayoutTerminalListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_terminal_list is invalid. Received: " + tag);
        }
        // Constant 45, the last one, accepts only its default-folder tag.
        case  LAYOUT_LAYOUTTIPBUTTON: {
          if ("layout/layout_tip_button_0".equals(tag)) {
            return new LayoutTipButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_tip_button is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside INTERNAL_LAYOUT_ID_LOOKUP, because every one of the 45
    // cases either returns or throws.
    return null;
  }

  /**
   * Multi-root overload. A null or empty array returns null at once. For a listed layout, the
   * first root must carry a tag or a RuntimeException is thrown. Every path that does not throw
   * ends in null, because no branch here constructs a binding from several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first because views[0] below would throw on an empty array and dereference null on a
    // null one.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same lookup as in the single-view overload, with 0 for layouts this mapper does
    // not list.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is examined. The other roots in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returned for unlisted layouts and for listed layouts whose first root has a tag alike.
    return null;
  }

  /**
   * Reverse of the tag scheme: it takes the tag found on an inflated root view and returns the
   * shared R.layout id, so every folder variant of a layout gives the same id. For example,
   * "layout-hdpi/fragment_login_0" and "layout/fragment_login_0" both return
   * R.layout.fragment_login. Null and unlisted tags return 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early for null also avoids the first touch of InnerLayoutIdLookup, so its table is
    // not built for a null query.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys runs its static block, so the 75-entry map is
    // built lazily on the first non-null tag and only read afterwards.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test, because unboxing null would throw
    // NullPointerException. An unlisted tag therefore returns 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a bindable-property number to its name through InnerBrLookup. Numbers 0 to 82 are listed,
   * and any other number, negatives included, returns null because SparseArray.get returns null
   * for absent keys. For example, 2 gives "amountInCents" and 83 gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call here runs InnerBrLookup's static initialiser, and later calls only read the
    // table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a fresh one-element list on every call, holding a new base-adapters mapper instance.
   * The capacity of 1 matches that single entry, and this class keeps no reference to the list it
   * returns.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is required because the simple name DataBinderMapperImpl would
    // refer to this class, which would list the mapper as its own dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the property-name table. As a nested static class, its static block runs only on
   * the first access to sKeys, so the 83 strings are not created until convertBrIdToString is
   * first called.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 83 equals the keys 0 through 82 put below. It only presizes storage, since
     * SparseArray grows if more keys are added.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(83);

    static {
      // Key 0 maps to "_all". The other keys each hold one property name, numbered in ascending
      // string order of the names, so "_all" sorts first because the underscore comes before
      // lowercase letters.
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
      // This is the highest key, 82. Keys are dense from 0, so every number in that range resolves
      // to a name.
      sKeys.put(82, "waitingForInsertOrSwipe");
    }
  }

  /**
   * Holder for the tag-to-resource table used by getLayoutId, filled on first access like
   * InnerBrLookup. Keys have the form folder/name_0 and match exactly the strings getDataBinder
   * compares. Several keys share one value wherever a layout has several folder variants.
   */
  private static class InnerLayoutIdLookup {
    /**
     * There are 75 keys for 45 layouts, and the extra 30 are additional folder variants of the
     * same layouts. HashMap rounds a capacity of 75 up to 128, which holds 96 entries at the
     * default load factor, so filling the map never triggers a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(75);

    static {
      // Both bluetooth troubleshooting tags map to one id, so getLayoutId cannot report which
      // folder a view came from. Only getDataBinder, which reads the tag itself, distinguishes the
      // folders.
      sKeys.put("layout/fragment_bluetooth_troubleshooting_0", com.melvavik.payments.sdk.R.layout.fragment_bluetooth_troubleshooting);
      sKeys.put("layout-sw600dp/fragment_bluetooth_troubleshooting_0", com.melvavik.payments.sdk.R.layout.fragment_bluetooth_troubleshooting);
      sKeys.put("layout/fragment_emv_app_selection_0", com.melvavik.payments.sdk.R.layout.fragment_emv_app_selection);
      // Only the mdpi form is listed for fragment_error, so getLayoutId("layout/fragment_error_0")
      // returns 0.
      sKeys.put("layout-mdpi/fragment_error_0", com.melvavik.payments.sdk.R.layout.fragment_error);
      sKeys.put("layout/fragment_error_snackbar_0", com.melvavik.payments.sdk.R.layout.fragment_error_snackbar);
      sKeys.put("layout/fragment_html_receipt_0", com.melvavik.payments.sdk.R.layout.fragment_html_receipt);
      // The four login keys, default, mdpi, hdpi and sw600dp, all map to R.layout.fragment_login.
      sKeys.put("layout/fragment_login_0", com.melvavik.payments.sdk.R.layout.fragment_login);
      sKeys.put("layout-mdpi/fragment_login_0", com.melvavik.payments.sdk.R.layout.fragment_login);
      sKeys.put("layout-hdpi/fragment_login_0", com.melvavik.payments.sdk.R.layout.fragment_login);
      sKeys.put("layout-sw600dp/fragment_login_0", com.melvavik.payments.sdk.R.layout.fragment_login);
      sKeys.put("layout/fragment_print_0", com.melvavik.payments.sdk.R.layout.fragment_print);
      sKeys.put("layout/fragment_print_error_0", com.melvavik.payments.sdk.R.layout.fragment_print_error);
      // The receipt's three keys cover mdpi, sw600dp and hdpi. No default-folder key exists for
      // this layout.
      sKeys.put("layout-mdpi/fragment_receipt_0", com.melvavik.payments.sdk.R.layout.fragment_receipt);
      sKeys.put("layout-sw600dp/fragment_receipt_0", com.melvavik.payments.sdk.R.layout.fragment_receipt);
      sKeys.put("layout-hdpi/fragment_receipt_0", com.melvavik.payments.sdk.R.layout.fragment_receipt);
      sKeys.put("layout/fragment_receipt_controls_0", com.melvavik.payments.sdk.R.layout.fragment_receipt_controls);
      sKeys.put("layout/fragment_receipt_progress_0", com.melvavik.payments.sdk.R.layout.fragment_receipt_progress);
      sKeys.put("layout-sw600dp/fragment_refund_0", com.melvavik.payments.sdk.R.layout.fragment_refund);
      sKeys.put("layout/fragment_refund_0", com.melvavik.payments.sdk.R.layout.fragment_refund);
      sKeys.put("layout/fragment_refund_complete_0", com.melvavik.payments.sdk.R.layout.fragment_refund_complete);
      sKeys.put("layout-sw600dp/fragment_refund_complete_0", com.melvavik.payments.sdk.R.layout.fragment_refund_complete);
      sKeys.put("layout-sw600dp/fragment_refund_error_0", com.melvavik.payments.sdk.R.layout.fragment_refund_error);
      sKeys.put("layout/fragment_refund_error_0", com.melvavik.payments.sdk.R.layout.fragment_refund_error);
      sKeys.put("layout/fragment_splash_0", com.melvavik.payments.sdk.R.layout.fragment_splash);
      sKeys.put("layout/fragment_terminal_connect_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_connect);
      sKeys.put("layout-sw600dp/fragment_terminal_connected_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_connected);
      sKeys.put("layout/fragment_terminal_connected_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_connected);
      sKeys.put("layout-sw600dp/fragment_terminal_info_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_info);
      sKeys.put("layout/fragment_terminal_info_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_info);
      sKeys.put("layout-sw600dp/fragment_terminal_on_info_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_on_info);
      sKeys.put("layout/fragment_terminal_on_info_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_on_info);
      sKeys.put("layout/fragment_terminal_search_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_search);
      sKeys.put("layout-sw600dp/fragment_terminal_search_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_search);
      sKeys.put("layout/fragment_terminal_selection_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_selection);
      sKeys.put("layout-sw600dp/fragment_terminal_selection_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_selection);
      sKeys.put("layout/fragment_terminal_tip_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_tip);
      sKeys.put("layout-sw600dp/fragment_terminal_tip_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_tip);
      sKeys.put("layout/fragment_terminal_update_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_update);
      sKeys.put("layout-sw600dp/fragment_terminal_update_0", com.melvavik.payments.sdk.R.layout.fragment_terminal_update);
      // Tips has only hdpi and mdpi keys, matching the two branches of its case in getDataBinder.
      sKeys.put("layout-hdpi/fragment_tips_0", com.melvavik.payments.sdk.R.layout.fragment_tips);
      sKeys.put("layout-mdpi/fragment_tips_0", com.melvavik.payments.sdk.R.layout.fragment_tips);
      sKeys.put("layout/fragment_tips_custom_amount_0", com.melvavik.payments.sdk.R.layout.fragment_tips_custom_amount);
      sKeys.put("layout/fragment_transaction_0", com.melvavik.payments.sdk.R.layout.fragment_transaction);
      sKeys.put("layout-sw600dp/fragment_transaction_0", com.melvavik.payments.sdk.R.layout.fragment_transaction);
      // Transaction complete has four keys, the same four folders that getDataBinder accepts for
      // constant 27.
      sKeys.put("layout-sw600dp/fragment_transaction_complete_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_complete);
      sKeys.put("layout-hdpi/fragment_transaction_complete_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_complete);
      sKeys.put("layout-mdpi/fragment_transaction_complete_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_complete);
      sKeys.put("layout/fragment_transaction_complete_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_complete);
      // Transaction error's three keys match the three branches of constant 28, so a
      // default-folder tag is unknown here as well.
      sKeys.put("layout-hdpi/fragment_transaction_error_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_error);
      sKeys.put("layout-mdpi/fragment_transaction_error_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_error);
      sKeys.put("layout-sw600dp/fragment_transaction_error_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_error);
      sKeys.put("layout-sw600dp/fragment_transaction_processing_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_processing);
      sKeys.put("layout/fragment_transaction_processing_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_processing);
      sKeys.put("layout-sw600dp/fragment_transaction_retry_auth_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_retry_auth);
      sKeys.put("layout/fragment_transaction_retry_auth_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_retry_auth);
      // Signature's hdpi, mdpi and sw600dp keys mirror getDataBinder's three checks for constant
      // 31.
      sKeys.put("layout-hdpi/fragment_transaction_signature_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_signature);
      sKeys.put("layout-mdpi/fragment_transaction_signature_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_signature);
      sKeys.put("layout-sw600dp/fragment_transaction_signature_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_signature);
      sKeys.put("layout/fragment_transaction_unable_to_cancel_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_unable_to_cancel);
      sKeys.put("layout-sw600dp/fragment_transaction_warning_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_warning);
      sKeys.put("layout/fragment_transaction_warning_0", com.melvavik.payments.sdk.R.layout.fragment_transaction_warning);
      // The item layouts each contribute one default-folder key, which gives seven keys for seven
      // layouts.
      sKeys.put("layout/item_emv_0", com.melvavik.payments.sdk.R.layout.item_emv);
      sKeys.put("layout/item_receipt_0", com.melvavik.payments.sdk.R.layout.item_receipt);
      sKeys.put("layout/item_receipt_composite_input_0", com.melvavik.payments.sdk.R.layout.item_receipt_composite_input);
      sKeys.put("layout/item_receipt_input_0", com.melvavik.payments.sdk.R.layout.item_receipt_input);
      sKeys.put("layout/item_terminal_0", com.melvavik.payments.sdk.R.layout.item_terminal);
      sKeys.put("layout/item_terminal_selection_card_0", com.melvavik.payments.sdk.R.layout.item_terminal_selection_card);
      sKeys.put("layout/item_troubleshooting_card_0", com.melvavik.payments.sdk.R.layout.item_troubleshooting_card);
      // Enter amount contributes hdpi and mdpi keys only.
      sKeys.put("layout-hdpi/layout_enter_amount_0", com.melvavik.payments.sdk.R.layout.layout_enter_amount);
      sKeys.put("layout-mdpi/layout_enter_amount_0", com.melvavik.payments.sdk.R.layout.layout_enter_amount);
      // The navigation bar contributes just its mdpi key, consistent with the single branch of
      // constant 42.
      sKeys.put("layout-mdpi/layout_navigation_bar_0", com.melvavik.payments.sdk.R.layout.layout_navigation_bar);
      sKeys.put("layout/layout_receipt_container_0", com.melvavik.payments.sdk.R.layout.layout_receipt_container);
      sKeys.put("layout-sw600dp/layout_terminal_list_0", com.melvavik.payments.sdk.R.layout.layout_terminal_list);
      sKeys.put("layout/layout_terminal_list_0", com.melvavik.payments.sdk.R.layout.layout_terminal_list);
      // This is the final key. A tag added here must also appear in getDataBinder, and the reverse
      // also holds, or getLayoutId would accept a tag that getDataBinder rejects, or the other way
      // round.
      sKeys.put("layout/layout_tip_button_0", com.melvavik.payments.sdk.R.layout.layout_tip_button);
    }
  }
}
