/*
 * Lists the card-entry prompts a terminal can show and works out what each allows from its
 * constant name. The companion builds tap, swipe and insert sets by substring matching, with PHONE
 * and UNSUPPORTED_CARD placed in all three, and also a forced-PIN set. The instance methods only
 * test membership in these sets. describe turns a mode into translated prompt text,
 * noTapEquivalentCardPromptMode removes tapping from a proposed mode, and fallbackCardPromptMode
 * picks the next prompt after a presentation attempt.
 */
package com.melvavik.ono.common.modules.transaction.enums

import com.melvavik.ono.common.models.Translatable

enum class CardPromptMode {
    TAP_INSERT_SWIPE,
    TAP_INSERT_SWIPE_WITH_FORCED_PIN,
    TAP_INSERT_DIFFERENT_CARD,
    PHONE,
    UNSUPPORTED_CARD,

    INSERT_OR_SWIPE_WITH_FORCED_PIN,
    INSERT_OR_SWIPE,
    INSERT_ONLY,
    INCORRECT_PIN_INSERT_ONLY,
    SWIPE_ONLY,
    SWIPE_ONLY_WITH_FORCED_PIN,
    PIN_ONLY,
    ;

    companion object {
        /**
         * Matching is by substring, so any new constant whose name contains TAP joins this set.
         * For example, TAP_INSERT_DIFFERENT_CARD is in the set and INSERT_ONLY is not.
         */
        val tapEnabledPromptModes: Set<CardPromptMode> = values().toSet().filter {
            it.name.contains(other = "TAP", ignoreCase = true) ||
                it.name.contains(other = "PHONE", ignoreCase = true) ||
                it.name.contains(other = "UNSUPPORTED_CARD", ignoreCase = true)
        }.toSet()

        /**
         * Leaves out TAP_INSERT_DIFFERENT_CARD, INSERT_ONLY, INCORRECT_PIN_INSERT_ONLY and
         * PIN_ONLY, because none of those names contains SWIPE.
         */
        val swipeEnabledPromptModes: Set<CardPromptMode> = values().toSet().filter {
            it.name.contains(other = "SWIPE", ignoreCase = true) ||
                it.name.contains(other = "PHONE", ignoreCase = true) ||
                it.name.contains(other = "UNSUPPORTED_CARD", ignoreCase = true)
        }.toSet()

        /**
         * Includes INCORRECT_PIN_INSERT_ONLY and leaves out SWIPE_ONLY, SWIPE_ONLY_WITH_FORCED_PIN
         * and PIN_ONLY.
         */
        val insertEnabledPromptModes: Set<CardPromptMode> = values().toSet().filter {
            it.name.contains(other = "INSERT", ignoreCase = true) ||
                it.name.contains(other = "PHONE", ignoreCase = true) ||
                it.name.contains(other = "UNSUPPORTED_CARD", ignoreCase = true)
        }.toSet()

        /**
         * Holds exactly three modes: TAP_INSERT_SWIPE_WITH_FORCED_PIN,
         * INSERT_OR_SWIPE_WITH_FORCED_PIN and SWIPE_ONLY_WITH_FORCED_PIN.
         */
        val forcePinWhenSwipedModes: Set<CardPromptMode> = CardPromptMode.values().filter {
            it.name.contains(other = "WITH_FORCED_PIN", ignoreCase = true)
        }.toSet()

        /**
         * Each forced-PIN variant shows the same text as its plain mode, and the else branch
         * covers both SWIPE_ONLY and SWIPE_ONLY_WITH_FORCED_PIN.
         */
        fun describe(cardPromptMode: CardPromptMode): String {
            return when (cardPromptMode) {
                TAP_INSERT_SWIPE,
                TAP_INSERT_SWIPE_WITH_FORCED_PIN -> {
                    Translatable(
                        key = "onoSDK_insert_or_tap_card",
                        defaultValue = "Tap or insert card"
                    ).translated()
                }
                INSERT_OR_SWIPE,
                INSERT_OR_SWIPE_WITH_FORCED_PIN -> {
                    Translatable(
                        key = "onoSDK_insert_swipe",
                        defaultValue = "Insert or swipe card"
                    ).translated()
                }
                TAP_INSERT_DIFFERENT_CARD -> {
                    // The triple-quoted default text includes a line break, so it shows on two
                    // lines.
                    Translatable(
                        key = "onoSDK_insert_different_card",
                        defaultValue = """Tap or insert
a different card"""
                    ).translated()
                }
                INSERT_ONLY -> {
                    Translatable(
                        key = "onoSDK_insert_only",
                        defaultValue = "Insert card"
                    ).translated()
                }
                INCORRECT_PIN_INSERT_ONLY -> {
                    Translatable(
                        key = "onoSDK_incorrect_pin_insert",
                        defaultValue = """Incorrect PIN,
Insert card"""
                    ).translated()
                }
                PHONE -> {
                    Translatable(
                        key = "onoSDK_see_phone",
                        defaultValue = "Please See Phone"
                    ).translated()
                }
                UNSUPPORTED_CARD -> {
                    Translatable(
                        key = "onoSDK_unsupported_card",
                        defaultValue = """Card not supported,
try another card"""
                    ).translated()
                }
                PIN_ONLY -> {
                    Translatable(
                        key = "onoSDK_pin_only",
                        defaultValue = "Please enter PIN"
                    ).translated()
                }
                else -> {
                    Translatable(
                        key = "onoSDK_swipe_only",
                        defaultValue = "Swipe card"
                    ).translated()
                }
            }
        }

        /**
         * Example: INSERT_ONLY returns INSERT_ONLY, while TAP_INSERT_DIFFERENT_CARD, PHONE and
         * UNSUPPORTED_CARD return null because all three are in the tap set.
         */
        fun noTapEquivalentCardPromptMode(proposedPromptMode: CardPromptMode): CardPromptMode? {
            return when (proposedPromptMode) {
                TAP_INSERT_SWIPE -> INSERT_OR_SWIPE
                TAP_INSERT_SWIPE_WITH_FORCED_PIN -> INSERT_OR_SWIPE_WITH_FORCED_PIN
                else -> {
                    // any other mode that still allows tapping has no equivalent
                    proposedPromptMode.takeIf {
                        !it.canTapCard()
                    }
                }
            }
        }

        @JvmOverloads
        fun fallbackCardPromptMode(
            cardPromptMode: CardPromptMode?,
            presentationMode: PresentationMode,
            is55IsoRspCode: Boolean = false
        ): CardPromptMode {
            // A null cardPromptMode counts as having no forced PIN.
            val hasForcedPin: Boolean = cardPromptMode?.mustForceAskForPinOnSwipe() == true
            // This when has no else branch, so every PresentationMode value has to be listed here.
            return when (presentationMode) {
                PresentationMode.SWIPE -> {
                    // After a swipe, the result is INSERT_ONLY whether or not a PIN was forced.
                    INSERT_ONLY
                }
                PresentationMode.NFC,
                PresentationMode.NFC_FALLBACK_TO_CHIP -> {
                    // is55IsoRspCode is only consulted for NFC and NFC_FALLBACK_TO_CHIP.
                    if (is55IsoRspCode) {
                        INCORRECT_PIN_INSERT_ONLY
                    } else {
                        // Example: NFC with TAP_INSERT_SWIPE_WITH_FORCED_PIN and the flag false
                        // returns INSERT_OR_SWIPE_WITH_FORCED_PIN, while NFC with TAP_INSERT_SWIPE
                        // returns INSERT_ONLY.
                        if (hasForcedPin) {
                            INSERT_OR_SWIPE_WITH_FORCED_PIN
                        } else {
                            INSERT_ONLY
                        }
                    }
                }
                PresentationMode.CHIP,
                PresentationMode.CHIP_FALLBACK_TO_SWIPE -> {
                    // After chip or chip-to-swipe, the result is a swipe-only prompt that keeps
                    // any forced PIN.
                    if (hasForcedPin) {
                        SWIPE_ONLY_WITH_FORCED_PIN
                    } else {
                        SWIPE_ONLY
                    }
                }
                PresentationMode.PIN_ONLY -> PIN_ONLY
                PresentationMode.UNSUPPORTED_CARD -> UNSUPPORTED_CARD
                PresentationMode.PHONE -> PHONE
                // RETRY goes back to the full tap, insert and swipe prompt and drops any forced
                // PIN.
                PresentationMode.RETRY -> TAP_INSERT_SWIPE
            }
        }
    }

    fun mustForceAskForPinOnSwipe(): Boolean {
        return forcePinWhenSwipedModes.contains(this)
    }

    fun canTapCard(): Boolean {
        return this in tapEnabledPromptModes
    }

    fun canInsertCard(): Boolean {
        return this in insertEnabledPromptModes
    }

    fun canSwipeCard(): Boolean {
        return this in swipeEnabledPromptModes
    }

    /**
     * This is also true for PIN_ONLY, which is in neither the tap set nor the insert set, even
     * though canSwipeCard returns false for it.
     */
    fun isSwipeOnly(): Boolean = !canTapCard() && !canInsertCard()
}
