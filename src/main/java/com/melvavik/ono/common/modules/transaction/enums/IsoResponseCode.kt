/*
 * Maps two-character ISO response codes from a payment switch to decisions about whether and how
 * to retry a card transaction. Each enum entry pairs its code with English fallback text and, for
 * some entries, the CardPromptMode to switch to. The derived properties and shouldFallback
 * classify an entry once it has been found, and the companion turns a raw code string into an
 * entry or into display text. The companion's map is keyed by plain strings, so it also covers
 * many codes that have no enum entry.
 */
package com.melvavik.ono.common.modules.transaction.enums

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode.*

enum class IsoResponseCode (val code: String, val fallbackMessage: String? = null, val fallbackCardPromptMode: CardPromptMode? = null) {
  // Kotlin identifiers cannot start with a digit, so entries for numeric codes carry a leading
  // underscore, which toString strips. Entries 00, 05, P0, P1, P2 and Z1 leave
  // fallbackCardPromptMode null, so callers reading it must handle null. _05 has fallback wording
  // in its message but no prompt mode of its own.
  _00_SUCCESSFUL_AUTHORIZATION("00", "Transaction authorization was approved"),
  _05_DO_NOT_HONOR("05", "Risk decline, fallback to Insert/Swipe"),
  _55_PIN_FAILED("55", "Incorrect PIN, fallback to Insert/Swipe", INCORRECT_PIN_INSERT_ONLY),
  _65_ACCOUNT_LIMIT_EXCEEDED("65", "Activity count limit exceeded, fallback to Insert/Swipe", INSERT_OR_SWIPE),

  N0_INSERT_CHIP_CARD("N0", "Please insert chip card to continue transaction", INSERT_ONLY),
  N2_SWIPE_CARD("N2", "Please swipe card to continue transaction", SWIPE_ONLY),
  N5_SWIPE_CARD_AND_ENTER_PIN("N5", "Please swipe card and enter PIN to continue transaction", SWIPE_ONLY_WITH_FORCED_PIN),
  N6_INSERT_OR_SWIPE_AND_ENTER_PIN("N6", "Please insert or swipe and enter PIN to continue transaction", INSERT_OR_SWIPE_WITH_FORCED_PIN),
  N7_TRY_ANOTHER_CARD("N7", "Please try a different card to continue transaction", TAP_INSERT_DIFFERENT_CARD),
  P0_AMOUNT_BELOW_MINIMUM("P0", "Transaction amount is too low"),
  P1_AMOUNT_ABOVE_MAXIMUM("P1", "Transaction amount is too high"),
  P2_RESTART_TRANSACTION("P2", "Please try again"),
  Z1_UPDATE_REQUIRED("Z1", "An update is required, please update your card machine"),
  N8_SINGLE_TAP_AND_PIN("N8", "PIN is required", PIN_ONLY);

  // True only for entries whose code starts with "N": N0, N2, N5, N6, N7 and N8. _55 and _65 also
  // fall back through shouldFallback, but they return false here because their codes are numeric.
  val isOnoSwitchFallbackCode get() = fallbackNcodes.contains(this)
  // Any entry other than 00 counts as not approved, including instruction codes such as N0 and
  // amount or update codes such as P1 and Z1.
  val isNotApprovedAuthorization get() = this != _00_SUCCESSFUL_AUTHORIZATION

  // Returns a Boolean saying whether the transaction should be retried with another card entry
  // method. The caller decides only the "05" case, through mustFallbackOn05. For example,
  // _05_DO_NOT_HONOR.shouldFallback(false) is false, while
  // N7_TRY_ANOTHER_CARD.shouldFallback(false) is true.
  fun shouldFallback(mustFallbackOn05: Boolean) = when (this) {
    // This group holds every entry with a non-null fallbackCardPromptMode, so a true result from
    // this branch always comes with a prompt mode to switch to.
    _55_PIN_FAILED,
    _65_ACCOUNT_LIMIT_EXCEEDED,
    N0_INSERT_CHIP_CARD,
    N2_SWIPE_CARD,
    N5_SWIPE_CARD_AND_ENTER_PIN,
    N6_INSERT_OR_SWIPE_AND_ENTER_PIN,
    N7_TRY_ANOTHER_CARD,
    N8_SINGLE_TAP_AND_PIN -> true
    // Risk declines fall back only when the caller asks for it. Even then fallbackCardPromptMode
    // is null for this entry, so the mode to use has to come from the caller.
    _05_DO_NOT_HONOR -> mustFallbackOn05
    else -> false
  }

  // Gives a log-friendly form such as "05_DO_NOT_HONOR(Risk decline, fallback to Insert/Swipe)".
  // Letter-prefixed names like N0_INSERT_CHIP_CARD have no underscore to strip and pass through
  // unchanged. Every shown entry supplies a message, so the "null" text does not appear for these
  // entries.
  override fun toString() = "${name.removePrefix("_")}($fallbackMessage)"

  // Holds lookups shared by every entry: the N-code list that isOnoSwitchFallbackCode reads,
  // parsing of raw codes, and display text for codes.
  companion object {
    // Codes starting with "N" are fallback instructions from the switch
    val fallbackNcodes = values().toSet().filter { it.code.startsWith("N", ignoreCase = true) }

    /**
     * Scans the entries in declaration order and matches the code exactly and case-sensitively. It
     * returns null for anything not declared. For example, "N8" gives N8_SINGLE_TAP_AND_PIN, but
     * "n8", "N1" and "51" all give null, even though "N1" and "51" have text in
     * responseCodeTranslatableMap.
     */
    fun maybeIsoResponseCodeFromCode(code: String): IsoResponseCode? = values().firstOrNull { it.code == code }

    /**
     * Display text for response codes, keyed by the raw code string rather than the enum, so codes
     * from the switch can be shown even when maybeIsoResponseCodeFromCode returns null. Each
     * Translatable pairs an "onoSDK_"-prefixed identifier with English text. A lookup with a code
     * that has no key, such as "48" or "97", gives null from the map's get, so callers need their
     * own default text. The keys are unique, so no entry overrides another. Some texts here differ
     * from the enum's fallbackMessage for the same code, so the text shown depends on which source
     * the caller reads.
     */
    val responseCodeTranslatableMap  = mapOf(
      "N0" to Translatable("onoSDK_N0_insert_card","Insert card"),
      "N1" to Translatable("onoSDK_N1_tap_card","Tap card"),
      "N2" to Translatable("onoSDK_N2_swipe_card","Swipe card"),
      "N3" to Translatable("onoSDK_N3_insert_or_tap_card","Insert or tap card"),
      "N4" to Translatable("onoSDK_N4_insert_or_swipe_card","Insert or swipe card"),
      "N5" to Translatable("onoSDK_N5_swipe_and_enter_pin","Swipe card and enter Pin"),
      "N6" to Translatable("onoSDK_N6_insert_or_swipe_and_enter_pin","Insert card or swipe and enter Pin"),
      "N7" to Translatable("onoSDK_N7_try_another_card","Try Another card"),
      "P0" to Translatable("onoSDK_P0_amount_below_minimum","Amount below minimum"),
      "P1" to Translatable("onoSDK_P1_amount_above_maximum","Amount above maximum"),
      "P2" to Translatable("onoSDK_P2_restart_transaction","Restart transaction"),
      "P3" to Translatable("onoSDK_P3_transaction_not_supported","Transaction not supported"),
      "P4" to Translatable("onoSDK_P4_stop_try_another_card","Card machine not allocated to this business. Please contact support at support@cardvendor.example"),
      "P5" to Translatable("onoSDK_P5_not_allowed","Not allowed"),
      "P6" to Translatable("onoSDK_P6_not_authenticated","Not authenticated"),
      "P7" to Translatable("onoSDK_P7_do_not_retry","Do not retry"),
      "U0" to Translatable("onoSDK_U0_request_timed_out","Request timed out"),
      "U1" to Translatable("onoSDK_U1_transaction_in_progress","Transaction in progress"),
      "U2" to Translatable("onoSDK_U2_reversal_out_of_order","Reversal out of order"),
      "U3" to Translatable("onoSDK_U3_service_unavailable","Service unavailable"),
      "U4" to Translatable("onoSDK_U4_invalid_card_data","Invalid card data"),
      "U5" to Translatable("onoSDK_U5_bank_request_timed_out","Bank request timed out"),
      "U9" to Translatable("onoSDK_U9_unexpected_error","Unexpected error"),
      "S1" to Translatable("onoSDK_S1_debi_check_failed","DebiCheck failed"),
      "Z1" to Translatable("onoSDK_Z1_terminal_update_required","Terminal update required"),
      "00" to Translatable("onoSDK_00_approved","Approved or completed successfully"),
      "01" to Translatable("onoSDK_01_refer_to_card_issuer","Refer to card issuer"),
      "02" to Translatable("onoSDK_02_refer_to_card_issuer_special_condition","Refer to card issuer, special condition"),
      "03" to Translatable("onoSDK_03_invalid_merchant","Invalid merchant"),
      "04" to Translatable("onoSDK_04_pick_up_card","Pick-up card"),
      "05" to Translatable("onoSDK_05_do_not_honor","Do not honor"),
      "06" to Translatable("onoSDK_06_error","Error"),
      "07" to Translatable("onoSDK_07_pick_up_card_special_condition","Pick-up card, special condition"),
      "08" to Translatable("onoSDK_08_honor_with_identification","Honor with identification"),
      "09" to Translatable("onoSDK_09_request_in_progress","Request in progress"),
      "10" to Translatable("onoSDK_10_approved_partial","Approved, partial"),
      "11" to Translatable("onoSDK_11_approved_vip","Approved, VIP"),
      "12" to Translatable("onoSDK_12_invalid_transaction","Invalid transaction"),
      "13" to Translatable("onoSDK_13_invalid_amount","Invalid amount"),
      "14" to Translatable("onoSDK_14_invalid_card_number","Invalid card number"),
      "15" to Translatable("onoSDK_15_no_such_issuer","No such issuer"),
      "16" to Translatable("onoSDK_16_approved_update_track3","Approved, update track 3"),
      "17" to Translatable("onoSDK_17_customer_cancellation","Customer cancellation"),
      "18" to Translatable("onoSDK_18_customer_dispute","Customer dispute"),
      "19" to Translatable("onoSDK_19_re_enter_transaction","Re-enter transaction"),
      "20" to Translatable("onoSDK_20_invalid_response","Invalid response"),
      "21" to Translatable("onoSDK_21_no_action_taken","No action taken"),
      "22" to Translatable("onoSDK_22_suspected_malfunction","Suspected malfunction"),
      "23" to Translatable("onoSDK_23_unacceptable_transaction_fee","Unacceptable transaction fee"),
      "24" to Translatable("onoSDK_24_file_update_not_supported","File update not supported"),
      "25" to Translatable("onoSDK_25_unable_to_locate_record","Unable to locate record"),
      "26" to Translatable("onoSDK_26_duplicate_record","Duplicate record"),
      "27" to Translatable("onoSDK_27_file_update_field_edit_error","File update field edit error"),
      "28" to Translatable("onoSDK_28_file_update_file_locked","File update file locked"),
      "29" to Translatable("onoSDK_29_file_update_failed","File update failed"),
      "30" to Translatable("onoSDK_30_format_error","Format error"),
      "31" to Translatable("onoSDK_31_bank_not_supported","Bank not supported"),
      "32" to Translatable("onoSDK_32_completed_partially","Completed partially"),
      "33" to Translatable("onoSDK_33_expired_card_pick_up","Expired card, pick-up"),
      "34" to Translatable("onoSDK_34_suspected_fraud_pick_up","Suspected fraud, pick-up"),
      "35" to Translatable("onoSDK_35_contact_acquirer_pick_up","Contact acquirer, pick-up"),
      "36" to Translatable("onoSDK_36_restricted_card_pick_up","Restricted card, pick-up"),
      "37" to Translatable("onoSDK_37_call_acquirer_security_pick_up","Call acquirer security, pick-up"),
      "38" to Translatable("onoSDK_38_pin_tries_exceeded_pick_up","PIN tries exceeded, pick-up"),
      "39" to Translatable("onoSDK_39_no_credit_account","No credit account"),
      "40" to Translatable("onoSDK_40_function_not_supported","Function not supported"),
      "41" to Translatable("onoSDK_41_lost_card_pick_up","Lost card, pick-up"),
      "42" to Translatable("onoSDK_42_no_universal_account","No universal account"),
      "43" to Translatable("onoSDK_43_stolen_card_pick_up","Stolen card, pick-up"),
      "44" to Translatable("onoSDK_44_no_investment_account","No investment account"),
      "45" to Translatable("onoSDK_45_account_closed","Account closed"),
      "46" to Translatable("onoSDK_46_identification_required","Identification required"),
      "47" to Translatable("onoSDK_47_identification_cross_check_required","Identification cross-check required"),
      "51" to Translatable("onoSDK_51_not_sufficient_funds","Not sufficient funds"),
      "52" to Translatable("onoSDK_52_no_check_account","No check account"),
      "53" to Translatable("onoSDK_53_no_savings_account","No savings account"),
      "54" to Translatable("onoSDK_54_expired_card","Expired card"),
      "55" to Translatable("onoSDK_55_incorrect_pin","Incorrect PIN"),
      "56" to Translatable("onoSDK_56_no_card_record","No card record"),
      "57" to Translatable("onoSDK_57_transaction_not_permitted_to_cardholder","Transaction not permitted to cardholder"),
      "58" to Translatable("onoSDK_58_transaction_not_permitted_on_terminal","Transaction not permitted on terminal"),
      "59" to Translatable("onoSDK_59_suspected_fraud","Suspected fraud"),
      "60" to Translatable("onoSDK_60_contact_acquirer","Contact acquirer"),
      "61" to Translatable("onoSDK_61_exceeds_withdrawal_limit","Exceeds withdrawal limit"),
      "62" to Translatable("onoSDK_62_restricted_card","Restricted card"),
      "63" to Translatable("onoSDK_63_security_violation","Security violation"),
      "64" to Translatable("onoSDK_64_original_amount_incorrect","Original amount incorrect"),
      "65" to Translatable("onoSDK_65_exceeds_withdrawal_frequency","Exceeds withdrawal frequency"),
      "66" to Translatable("onoSDK_66_call_acquirer_security","Call acquirer security"),
      "67" to Translatable("onoSDK_67_hard_capture","Hard capture"),
      "68" to Translatable("onoSDK_68_response_received_too_late","Response received too late"),
      "69" to Translatable("onoSDK_69_advice_received_too_late","Advice received too late"),
      "75" to Translatable("onoSDK_75_pin_tries_exceeded","PIN tries exceeded"),
      "77" to Translatable("onoSDK_77_intervene_bank_approval_required","Intervene, bank approval required"),
      "78" to Translatable("onoSDK_78_intervene_bank_approval_required_for_partial_amount","Intervene, bank approval required for partial amount"),
      "79" to Translatable("onoSDK_79_declined","Declined 79"),
      "80" to Translatable("onoSDK_80_declined","Declined 80"),
      "81" to Translatable("onoSDK_81_declined","Declined 81"),
      "82" to Translatable("onoSDK_82_declined","Declined 82"),
      "83" to Translatable("onoSDK_83_declined","Declined 83"),
      "84" to Translatable("onoSDK_84_declined","Declined 84"),
      "85" to Translatable("onoSDK_85_declined","Declined 85"),
      "86" to Translatable("onoSDK_86_declined","Declined 86"),
      "87" to Translatable("onoSDK_87_declined","Declined 87 (Invalid application)"),
      "88" to Translatable("onoSDK_88_declined","Declined 88"),
      "89" to Translatable("onoSDK_89_declined","Declined 89"),
      "90" to Translatable("onoSDK_90_cut_off_in_progress","Cut-off in progress"),
      "91" to Translatable("onoSDK_91_issuer_or_switch_inoperative","Issuer or switch inoperative"),
      "92" to Translatable("onoSDK_92_routing_error","Routing error"),
      "93" to Translatable("onoSDK_93_violation_of_law","Violation of law"),
      "94" to Translatable("onoSDK_94_duplicate_transaction","Duplicate transaction"),
      "95" to Translatable("onoSDK_95_reconcile_error","Reconcile error"),
      "96" to Translatable("onoSDK_96_system_malfunction","System malfunction"),
      "98" to Translatable("onoSDK_98_exceeds_cash_limit","Exceeds cash limit"),
      "A1" to Translatable("onoSDK_A1_atc_not_incremented","ATC not incremented"),
      "A2" to Translatable("onoSDK_A2_atc_limit_exceeded","ATC limit exceeded"),
      "A3" to Translatable("onoSDK_A3_atc_config_error","ATC configuration error"),
      "A4" to Translatable("onoSDK_A4_crv_check_error","CVR check failure"),
      "A5" to Translatable("onoSDK_A5_crv_config_error","CVR configuration error"),
      "A6" to Translatable("onoSDK_A6_tvr_check_error","TVR check failure"),
      "A7" to Translatable("onoSDK_A7_tvr_config_error","TVR configuration error"),
      "C0" to Translatable("onoSDK_C0_unacceptable_pin","Unacceptable PIN"),
      "C1" to Translatable("onoSDK_C1_pin_change_failed","PIN Change failed"),
      "C2" to Translatable("onoSDK_C2_pin_unblock_failed","PIN Unblock failed"),
      "D1" to Translatable("onoSDK_D1_mac_error","MAC Error"),
      "E1" to Translatable("onoSDK_E1_prepay_error","Prepay error"),
      "N8" to Translatable("onoSDK_N8_single_tap_and_pin", "Please enter pin")
    )
  }
}
