package androidx.databinding;

/**
 * The component that the data-binding classes pass around. Every binding adapter of this app is
 * static, so it supplies no adapter instances and has no members.
 */
public interface DataBindingComponent {
}
