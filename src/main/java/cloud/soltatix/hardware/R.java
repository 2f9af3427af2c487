package cloud.soltatix.hardware;

public final class R {
    private R() {
    }
}
