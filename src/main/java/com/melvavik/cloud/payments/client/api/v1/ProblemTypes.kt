/*
 * Lists known problem type URIs and resolves a URI string back to its constant, falling back to
 * PROBLEM_TYPE_UNSPECIFIED for anything not listed.
 */
package com.melvavik.cloud.payments.client.api.v1

enum class ProblemTypes(val typeUri: String) {
    PROBLEM_TYPE_UNSPECIFIED("about:blank"),
    ENTITY_NOT_FOUND("https://yoco.dev/problems/entity-not-found"),
    UNAUTHORIZED_POS_DEVICE("https://yoco.dev/problems/unauthorized-pos-device"),
    UNABLE_TO_CANCEL_PAYMENT("https://yoco.dev/problems/unable-to-cancel-payment"),
    UNAUTHENTICATED("https://yoco.dev/problems/unauthenticated"),
    INVALID_CREDENTIALS("https://yoco.dev/problems/invalid-credentials"),
    TERMINAL_OFFLINE("https://yoco.dev/problems/terminal-offline"),
    INTERNAL_API_ERROR("https://yoco.dev/problems/internal-api-error"),
    TERMINAL_NOT_LINKED("https://yoco.dev/problems/terminal-not-linked"),
    TERMINAL_BUSY("https://yoco.dev/problems/terminal-busy"),
    DUPLICATE_REQUEST("https://yoco.dev/problems/duplicate-request"),
    TERMINAL_NOT_ALLOCATED("https://yoco.dev/problems/terminal-not-allocated"),
    INVALID_API_REQUEST("https://yoco.dev/problems/invalid-api-request"),
    ;

    companion object {
        /**
         * Built once from values(). associateBy would keep the last constant for a duplicated URI,
         * but every listed URI is distinct.
         */
        private val typeUriMappings = ProblemTypes.values().associateBy { it.typeUri }

        /**
         * Exact, case-sensitive lookup. A URI that differs only in letter case or a trailing slash
         * returns PROBLEM_TYPE_UNSPECIFIED, just as about:blank does.
         */
        fun fromTypeUri(typeUri: String): ProblemTypes =
            typeUriMappings[typeUri] ?: PROBLEM_TYPE_UNSPECIFIED
    }
}
