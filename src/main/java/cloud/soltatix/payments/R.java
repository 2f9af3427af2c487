package cloud.soltatix.payments;

public final class R {
    private R() {
    }
}
