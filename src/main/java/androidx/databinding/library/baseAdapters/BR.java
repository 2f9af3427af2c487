package androidx.databinding.library.baseAdapters;

/**
 * The data-binding ids as the build merges them for every module of the app: the adapters' BR
 * holds the same ids as the payments SDK's, which declares all the variables its layouts use.
 */
public class BR extends com.melvavik.payments.sdk.BR {
}
